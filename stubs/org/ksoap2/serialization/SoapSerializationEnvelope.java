/*
 * Stand-in for the ksoap2 library: an RPC request body from a SoapObject, and its response.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

import java.util.Vector;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    private final int version;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * Here dotNet and version change nothing, and every property is typed d:string, while ksoap2
     * types each value by its class and drops type attributes when dotNet is set.
     */
    @Override
    protected void writeBody(StringBuilder sb) {
        SoapObject request = (SoapObject) bodyOut;
        sb.append("<n0:").append(request.getName()).append(" xmlns:n0=\"").append(request.getNamespace())
          .append("\" v:encodingStyle=\"").append(ENC).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.getPropertyName(i);
            sb.append('<').append(name).append(" i:type=\"d:string\">")
              .append(escape(String.valueOf(request.getProperty(i)))).append("</").append(name).append('>');
        }
        sb.append("</n0:").append(request.getName()).append('>');
    }

    /** The response element's single child; null if it has none, a Vector if it has several. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault)
            throw (SoapFault) bodyIn;
        if (!(bodyIn instanceof SoapObject))
            return null;
        SoapObject response = (SoapObject) bodyIn;
        if (response.getPropertyCount() == 0)
            return null;
        if (response.getPropertyCount() == 1)
            return response.getProperty(0);
        Vector<Object> all = new Vector<>();
        for (int i = 0; i < response.getPropertyCount(); i++)
            all.add(response.getProperty(i));
        return all;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
