// Stand-in for ksoap2: posts a SOAP 1.1 envelope over HTTP and reads the reply into it.
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {
    private static final int TIMEOUT_MS = 20000;

    private final String mUrl;

    public HttpTransportSE(String url) {
        mUrl = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        XmlSerializer writer = Xml.newSerializer();
        writer.setOutput(request, "UTF-8");
        writer.startDocument("UTF-8", null);
        envelope.write(writer);
        writer.endDocument();
        byte[] body = request.toByteArray();

        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            // This stub always wraps soapAction in quotes, so a null action is sent as "null";
            // ksoap2's HttpTransportSE sends the action as given and uses an empty quoted action
            // ("") when it is null.
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            // A SOAP 1.1 service answers a fault with an HTTP error and the fault in the body.
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                try {
                    // Android's parser is namespace aware and keeps character references such
                    // as &#13; in the text, while raw line ends are folded to \n.
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(in, null);
                    envelope.parse(parser);
                } catch (XmlPullParserException e) {
                    if (status < 400) {
                        throw e;
                    }
                } finally {
                    in.close();
                }
            }
            if (envelope.bodyIn instanceof SoapFault) {
                throw (SoapFault) envelope.bodyIn;
            }
            if (status >= 400) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
        } finally {
            connection.disconnect();
        }
    }
}
