// Stand-in for ksoap2: a text-only element of a reply; toString() gives its text.
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String mNamespace;
    private final String mName;
    private final String mValue;

    public SoapPrimitive(String namespace, String name, String value) {
        mNamespace = namespace;
        mName = name;
        mValue = value;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
