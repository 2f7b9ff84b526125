/*
 * Declares the pairing steps and the body encryption and decryption as native methods backed by
 * the Pairing and crypto libraries. A failed load is caught and discarded, and a Pairing failure
 * means crypto is never attempted.
 */
package com.samsung.smartview.service.pairing.api;

public final class SecurePairingApi implements PairingApi{

    public void loadLibraries(){
        try{
            System.loadLibrary("Pairing");
            System.loadLibrary("crypto");
        } catch (UnsatisfiedLinkError err) {
        }
    }

    public native String clientstep2(String step1Data, String pinCode);

    public native String clientstep1(String clientData);
    
    public native String clientstep3(String afterHandshake);

    @Override
    public native byte[] decryptbody1(byte[] res, byte[] hashtable, int length);

    @Override
    public native byte[] encryptbody1(byte[] reqModify, byte[] hashtable, int length);
}
