/*
 * Runs one SOAP 1.1 call off the main thread to a fixed operation of the configured web service
 * and hands the response's text to the subclass's onPostExecute on the main thread. Subclasses
 * only supply onPostExecute. An IO or XML parsing error is printed and turns into a null result.
 */
package be.jaltetec.collecto.network.soap;

import android.os.AsyncTask;

import be.jaltetec.collecto.MyApplication;
import be.jaltetec.collecto.R;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapRequest extends AsyncTask<Void, Void, String> {
    public SoapRequest() {
        //Do nothing
    }

    private static String makeRequest() {
        //Create SoapObject
        SoapObject request = new SoapObject("urn:WS_Collecto", "pgGetCollectoStopsIfNeeded");
        request.addProperty("inciVersion", 31);

        //Create soap envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet makes ksoap2 encode the request in the form .NET web services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        //Create transport
        HttpTransportSE httpTransport = new HttpTransportSE(MyApplication.getContext().getString(R.string.config_soap_url));

        //Call web service
        SoapPrimitive response = null;
        try {
            // The SOAP action is the namespace plus operation name, matching the SoapObject built
            // above.
            httpTransport.call("urn:WS_Collecto/pgGetCollectoStopsIfNeeded", envelope);
            // The body is cast to SoapPrimitive, so a single simple value is expected back.
            response = (SoapPrimitive) envelope.getResponse();
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        }

        // A null result tells onPostExecute that the call failed.
        return response != null ? response.toString() : null;
    }

    @Override
    protected String doInBackground(Void... params) {
        return makeRequest();
    }

    @Override
    protected abstract void onPostExecute(String result);
}
