// Stand-in for ksoap2: writes a SoapObject call into the body and reads the reply's body back as objects.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Writes the call's children in the method's (default) namespace, as .NET services expect. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first child of the reply's response element, or null if it has none. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject response = (SoapObject) bodyIn;
        return response == null || response.getPropertyCount() == 0 ? null : response.getProperty(0);
    }

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        String namespace = request.getNamespace();
        String childNamespace = dotNet ? namespace : "";
        writer.setPrefix(dotNet ? "" : "n0", namespace);
        writer.startTag(namespace, request.getName());
        for (int i = 0; i < request.getPropertyCount(); i++) {
            writer.startTag(childNamespace, request.getPropertyName(i));
            Object value = request.getProperty(i);
            if (value != null) {
                writer.text(value.toString());
            }
            writer.endTag(childNamespace, request.getPropertyName(i));
        }
        writer.endTag(namespace, request.getName());
    }

    @Override
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = readElement(parser, true);
    }

    /** An element with child elements (or the response element) becomes a SoapObject, any other a SoapPrimitive. */
    private static Object readElement(XmlPullParser parser, boolean asObject)
            throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                asObject = true;
                String name = parser.getName();
                object.addProperty(name, readElement(parser, false));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
        }
        return asObject ? object : new SoapPrimitive(object.getNamespace(), object.getName(), text.toString());
    }
}
