// Stand-in for ksoap2: a named element in a namespace with its named child values, in order.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String mNamespace;
    private final String mName;
    private final List<String> mPropertyNames = new ArrayList<>();
    private final List<Object> mProperties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        mNamespace = namespace;
        mName = name;
    }

    public SoapObject addProperty(String name, Object value) {
        mPropertyNames.add(name);
        mProperties.add(value);
        return this;
    }

    /**
     * Package-private here, while ksoap2's SoapObject makes these getters public and adds lookup
     * by name.
     */
    String getNamespace() {
        return mNamespace;
    }

    String getName() {
        return mName;
    }

    int getPropertyCount() {
        return mProperties.size();
    }

    String getPropertyName(int index) {
        return mPropertyNames.get(index);
    }

    Object getProperty(int index) {
        return mProperties.get(index);
    }
}
