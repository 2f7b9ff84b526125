/*
 * Builds a Base64 SHA-256 fingerprint that binds the local RSA key to the peer's RSA key on an
 * open TLS socket, plus one byte from a four-digit hex code. getCertHashBase64 takes the local
 * certificate from the session, or from a key store by alias if the session has none, and the peer
 * certificate from the session. It then hashes both keys' modulus and exponent, each normalized by
 * stripLeadingZeros, and encodes the digest.
 */
package app.crypto;

import android.util.Base64;

import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import app.tls.KeyStoreHelper;

public class CertBase64Verifier {
		
	/**
	 * Drops leading zero bytes, so {0x00, 0x80, 0x01} becomes {0x80, 0x01}. BigInteger.toByteArray
	 * adds such a byte when the top bit is set, so each number is hashed as its bare magnitude.
	 */
	private byte[] stripLeadingZeros(byte[] a) { 
	   int firstNonZero = 0; 
	   // non-short-circuit '&': an all-zero array runs past its end
	   while (firstNonZero < a.length & a[firstNonZero] == 0) { 
	      firstNonZero++; 
	   } 
	   byte[] result = new byte[a.length - firstNonZero]; 
	   for (int i = firstNonZero; i < a.length; i++) { 
	      result[i - firstNonZero] = a[i]; 
	   } 
	   return result; 
	} //stripLeadingZeros
	
	/**
	 * Returns "" for a null socket or a code that is not exactly four hex digits, null when the
	 * session or a certificate chain is missing, and otherwise the Base64 hash.
	 */
	public String getCertHashBase64(String certHash, int certVer, SSLSocket socket, String aliasKey, int cmodeInt){
		String HexDigest = null;
        if (socket== null)return "";
        if (certHash != null && certHash.length() != 4)return "";
        //check if the certHash is in hex
        if (!certHash.matches("^[0-9a-fA-F]+$")) return "";

		SSLSession session = socket.getSession();
		if (session != null)	{
			System.out.println("ATV===session==" + session + " Alias==" + aliasKey);
			Certificate[] cchain = session.getLocalCertificates();
			if (cchain == null){
				try {
					// The fallback chain comes from the key store chosen by cmodeInt, under
					// aliasKey; a store error leaves cchain null, and the method then returns
					// null.
					cchain = KeyStoreHelper.keyStores[cmodeInt].getCertificateChain(aliasKey);
				} catch (KeyStoreException e) {
					e.printStackTrace();
				}
			}
			if (cchain != null && certHash.length()>3){
				Certificate mycert = cchain[0];
				Certificate peercert = null;
				try {
					cchain = session.getPeerCertificates();
				} catch (SSLPeerUnverifiedException e) {
					e.printStackTrace();
					cchain = null;
				}

				if (cchain != null){
					peercert = cchain[0];
					// The code "0a1b" yields {0x0a, 0x1b}; only the second byte, 0x1b, enters the
					// hash.
					byte[] ManInt = {(byte)Integer.parseInt(certHash.substring(0, 2), 16),
								(byte)Integer.parseInt(certHash.substring(2, 4), 16)};
					
					PublicKey mypubkey = mycert.getPublicKey();
					PublicKey peerpubkey = peercert.getPublicKey();
					RSAPublicKey cl = (RSAPublicKey) mypubkey;
					RSAPublicKey co = (RSAPublicKey) peerpubkey;
					
					MessageDigest md = null;
					byte[] digest;
					try {
						md = MessageDigest.getInstance("SHA-256");
					} catch (NoSuchAlgorithmException e) {}

					digest = stripLeadingZeros(cl.getModulus().abs().toByteArray());
					byte[] digest2 = stripLeadingZeros(cl.getPublicExponent().abs().toByteArray());
					byte[] digest3 = stripLeadingZeros(co.getModulus().abs().toByteArray());
					byte[] digest4 = stripLeadingZeros(co.getPublicExponent().abs().toByteArray());
					
					// The digest depends on this exact order: local modulus, local exponent, peer
					// modulus, peer exponent, then the code byte.
					md.update(digest);
					md.update(digest2);
					md.update(digest3);
					md.update(digest4);
					md.update(ManInt[1]);

					byte[] sha256_hash = md.digest();
					// Base64.DEFAULT inserts line breaks, which are removed so the result is one
					// line.
					HexDigest = Base64.encodeToString(sha256_hash, Base64.DEFAULT).replace("\n", "");
					
				}//cchain
			}
		}
		return HexDigest;
	}//getCertHashBase64

}
