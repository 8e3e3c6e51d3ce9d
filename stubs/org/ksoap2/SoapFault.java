/*
 * Stand-in for the ksoap2 library: the fault that getResponse throws when the server answers
 * with a SOAP Fault.
 */
package org.ksoap2;

import org.ksoap2.serialization.SoapObject;

import java.io.IOException;

public class SoapFault extends IOException {
    public SoapFault(SoapObject fault) {
        super(fault.hasProperty("faultstring") ? fault.getPropertyAsString("faultstring") : "SOAP fault");
    }
}
