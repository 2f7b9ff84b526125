/*
 * Checks a six-hex-digit code against a SHA-256 hash that binds the local and peer RSA keys of an
 * open TLS socket, and returns the hash in hex when they agree. getCertHash takes the local
 * certificate from the session or from a key store by alias, and the peer certificate from the
 * session. It hashes both keys with the code's last two bytes, then compares the digest's first
 * byte with the code's first byte.
 */
package app.crypto;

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
import app.util.HexCodec;

public class CertHexVerifier {
	
	/**
	 * Removes leading zero bytes so each key number is hashed as its magnitude, without the sign
	 * byte BigInteger.toByteArray can add.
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
	 * Returns null for a null socket, a code that is not six hex digits, a missing session or
	 * certificate chain, or a mismatch; otherwise returns the full digest in hex.
	 */
	public String getCertHash(String certHash, int certVer, SSLSocket socket, String aliasKey, int cmodeInt){
		String HexDigest = null;
        if (socket== null){
        	return null;
        } 
        if (certHash != null && certHash.length() != 6){
        	return null; 
        }
        //check if the certHash is in hex
        if (!certHash.matches("^[0-9a-fA-F]+$")){  
        	return null; 
        }
		SSLSession session = socket.getSession();
		
		if (session != null) {
			Certificate[] cchain = session.getLocalCertificates();
			if (cchain == null){
				try {
					// Used only when the session reports no local certificates; a key store error
					// leaves cchain null, which leads to a null result.
					cchain = KeyStoreHelper.keyStores[cmodeInt].getCertificateChain(aliasKey);
				} catch (KeyStoreException e) {
					e.printStackTrace();
				}
			}
			if (cchain != null &&  certHash.length()>5) {
				Certificate mycert = cchain[0];
				Certificate peercert = null;
				try {
					cchain = session.getPeerCertificates();
				} catch (SSLPeerUnverifiedException e) {
					e.printStackTrace();
					cchain = null;
				}

				if (cchain != null) {
					peercert = cchain[0];
					// For "7f0a1b", HashInt is 0x7f and ManInt is {0x0a, 0x1b}. Values above 0x7f
					// become negative bytes, matching the signed byte in digest[0], so the
					// comparison still holds.
					byte HashInt = (byte)Integer.parseInt(certHash.substring(0, 2), 16);
					byte[] ManInt = {
						(byte)Integer.parseInt(certHash.substring(2, 4), 16),
						(byte)Integer.parseInt(certHash.substring(4, 6), 16)
					};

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

					md.update(digest);
					md.update(digest2);
					md.update(digest3);
					md.update(digest4);
					// Both code bytes are appended after the four key numbers, in this order.
					md.update(ManInt);
					digest = md.digest();

					// Only the first of the 32 digest bytes is checked against the code.
					if (digest[0] != HashInt){
						return null; 
					}
					
					HexDigest = HexCodec.bytesToHex(digest);

				}//cchain
			}
		}
		return HexDigest;
	}//getCertHash
}
