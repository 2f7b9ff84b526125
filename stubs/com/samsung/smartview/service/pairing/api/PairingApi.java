// Stand-in for the Samsung SmartView pairing library's PairingApi interface (the body
// encryption calls that its native pairing library implements).
package com.samsung.smartview.service.pairing.api;

public interface PairingApi {
    byte[] decryptbody1(byte[] res, byte[] hashtable, int length);

    byte[] encryptbody1(byte[] reqModify, byte[] hashtable, int length);
}
