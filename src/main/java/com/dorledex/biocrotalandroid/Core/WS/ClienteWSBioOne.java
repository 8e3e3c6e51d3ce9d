/*
 * Queries a SOAP 1.0 licence service through ksoap2 and maps the answer into a
 * ResultadoLicenciaWS. getLicencia builds a getLicense request with three string properties and
 * sends it over HTTP. It then reads either an error code or a row of three dates from the
 * response. ResultadoWS holds the error code, with -1 meaning none, and ResultadoLicenciaWS adds
 * the subscription start, subscription end and server date.
 */
package com.dorledex.biocrotalandroid.Core.WS;

import android.content.Context;

import com.dorledex.biocrotalandroid.Core.Comun.Utils;

import java.io.IOException;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class ClienteWSBioOne {
    public static final String OPERATION_CALL_GET_LICENSE = "getLicense";
    private static final String WSDL_TARGET_NAMESPACE = "urn:server";
    private static final String SOAP_ADDRESS = "https://licencias.example/ws/ws.php";
    private Context context;


    /**
     * Returns null when the call or XML parsing throws IOException or XmlPullParserException.
     * Other runtime exceptions, such as a failed cast or number parse, reach the caller.
     */
    public ResultadoLicenciaWS getLicencia(String key, String uid, String programId){
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_CALL_GET_LICENSE);

        SoapSerializationEnvelope envelope =new SoapSerializationEnvelope(SoapEnvelope.VER10);
        envelope.dotNet =false;
        envelope.setOutputSoapObject(request);

        HttpTransportSE HttpTransport = new HttpTransportSE(SOAP_ADDRESS);
        //Establecemos sus datos de entrada
        request.addProperty("key", key);
        request.addProperty("uid", uid);
        request.addProperty("idprog", programId);
        ResultadoLicenciaWS resultadoLicenciaWS = null;

        try {
            // The SOAP action is the namespace, '#' and the operation joined, giving
            // "urn:server#getLicense".
            HttpTransport.call(WSDL_TARGET_NAMESPACE + "#" + OPERATION_CALL_GET_LICENSE, envelope);
            SoapObject result=(SoapObject) envelope.getResponse();

            //Obtenemos el resutlado segun el tipo de dato en el propio webservice.
            resultadoLicenciaWS = new ResultadoLicenciaWS();

            // A response carrying an "error" property stores only that integer code, so all three
            // dates stay null.
            if(result.hasProperty("error"))
                resultadoLicenciaWS.setError(Integer.parseInt(result.getPropertyAsString("error")));
            else{
                // On success the dates come from the nested "row" object: date1 is the
                // subscription start, date2 the end and date3 the server's current date, each read
                // with the pattern yyyy-MM-dd.
                SoapObject row = (SoapObject)result.getProperty("row");
                resultadoLicenciaWS.setFechaInicioSuscripcion(Utils.obtenerFecha("yyyy-MM-dd", row.getPropertyAsString("date1")));
                resultadoLicenciaWS.setFechaFinSuscripcion(Utils.obtenerFecha("yyyy-MM-dd", row.getPropertyAsString("date2")));
                resultadoLicenciaWS.setFechaActualServidor(Utils.obtenerFecha("yyyy-MM-dd", row.getPropertyAsString("date3")));

                //desconectar
                ((HttpTransportSE) HttpTransport).getServiceConnection().disconnect();
            }

        } catch (IOException | XmlPullParserException exception) {
            exception.printStackTrace();
        }

        return resultadoLicenciaWS;
    }


    /**
     * mError starts at -1, and getExistenErrores is true for any code of 0 or more, so a server
     * error code of 0 still counts as an error.
     */
    public class ResultadoWS{
        private int mError = -1;

        public void setError(int error){
            mError = error;
        }

        public int getError(){
            return this.mError;
        }

        public boolean getExistenErrores(){
            return mError > -1;
        }
    }

    /**
     * An inner, non-static class, so each instance keeps a reference to the ClienteWSBioOne that
     * created it. Its date fields are public as well as reachable through the accessors.
     */
    public class ResultadoLicenciaWS extends ResultadoWS{
        public Date mFechaInicioSuscripcion;
        public Date mFechaFinSuscripcion;
        public Date mFechaActualServidor;

        public Date getFechaInicioSuscripcion() {
            return mFechaInicioSuscripcion;
        }

        public void setFechaInicioSuscripcion(Date fechaInicioSuscripcion) {
            mFechaInicioSuscripcion = fechaInicioSuscripcion;
        }

        public Date getFechaFinSuscripcion() {
            return mFechaFinSuscripcion;
        }

        public void setFechaFinSuscripcion(Date fechaFinSuscripcion) {
            mFechaFinSuscripcion = fechaFinSuscripcion;
        }

        public Date getFechaActualServidor(){
            return this.mFechaActualServidor;
        }

        public  void setFechaActualServidor(Date fechaActualServidor){
            mFechaActualServidor = fechaActualServidor;
        }
    }


}
