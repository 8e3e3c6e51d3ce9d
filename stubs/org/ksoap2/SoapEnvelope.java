/*
 * Stand-in for the ksoap2 library (not served by any registry here): only the members that
 * ClienteWSBioOne calls. Writes a SOAP 1.1 envelope and reads the answer's body into SoapObjects.
 */
package org.ksoap2;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

public abstract class SoapEnvelope {
    public static final int VER10 = 100;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public Object bodyIn;
    public Object bodyOut;

    /** The request as text: envelope, empty header and the body written by the subclass. */
    public String write() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
          .append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">");
        sb.append("<v:Header/><v:Body>");
        writeBody(sb);
        sb.append("</v:Body></v:Envelope>");
        return sb.toString();
    }

    protected abstract void writeBody(StringBuilder sb);

    /** Reads an answer: bodyIn becomes the body's first element, a SoapFault for a fault. */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        bodyIn = null;
        int event = parser.next();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && "Body".equals(parser.getName())) {
                while ((event = parser.next()) != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG) { }
                if (event == XmlPullParser.START_TAG) {
                    Object element = readElement(parser);
                    bodyIn = element instanceof SoapObject && "Fault".equals(((SoapObject) element).getName())
                            ? new SoapFault((SoapObject) element) : element;
                }
                return;
            }
            event = parser.next();
        }
        throw new XmlPullParserException("SOAP answer without Body");
    }

    /** An element with child elements becomes a SoapObject; one with text only, its text. */
    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        boolean hasChildren = false;
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                object.addProperty(name, readElement(parser));
                hasChildren = true;
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of the SOAP answer");
            }
        }
        return hasChildren ? object : text.toString();
    }
}
