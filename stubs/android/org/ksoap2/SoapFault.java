// Stand-in for ksoap2: a SOAP Fault answered by the service.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public String faultcode;
    public String faultstring;

    @Override
    public String getMessage() {
        return faultcode + ": " + faultstring;
    }
}
