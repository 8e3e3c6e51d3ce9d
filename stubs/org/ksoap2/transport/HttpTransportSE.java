/*
 * Stand-in for the ksoap2 library: posts the envelope over HTTP(S) and reads the answer into it.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {
    private final String url;
    private ServiceConnection serviceConnection;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = envelope.write().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        serviceConnection = new ServiceConnection(connection);
        connection.setConnectTimeout(ServiceConnection.DEFAULT_TIMEOUT);
        connection.setReadTimeout(ServiceConnection.DEFAULT_TIMEOUT);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        // This stub always sends text/xml, whatever the envelope's SOAP version, unlike ksoap2,
        // which sends application/soap+xml for SOAP 1.2 envelopes.
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        connection.setFixedLengthStreamingMode(request.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request);
        }
        // A SOAP fault comes with status 500 and its envelope in the error stream.
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null)
            throw new IOException("HTTP " + connection.getResponseCode());
        try {
            envelope.parse(in);
        } finally {
            in.close();
        }
    }

    public ServiceConnection getServiceConnection() {
        return serviceConnection;
    }
}
