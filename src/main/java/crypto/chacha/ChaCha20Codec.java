/*
 * Encrypts and decrypts byte arrays with ChaCha20-Poly1305 through the JCE Cipher, using keys and
 * counters held in static arrays with one slot per index tn (0 to 99). When no nonce is passed,
 * each call builds a 12-byte nonce from that slot's counter and then increments it. Encryption and
 * decryption keep separate counters, so each must advance in step with the peer's. Optional
 * additional authenticated data is fed in before the payload. A slot with no key, or any cipher
 * failure, yields null.
 */
package crypto.chacha;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.util.HexCodec;

public class ChaCha20Codec {

    /**
     * Callers must store a key in a slot before using it; an empty slot makes the matching method
     * return null without touching its counter.
     */
    static public SecretKeySpec[] encryptKeys=new SecretKeySpec[100];
    static public SecretKeySpec[] decryptKeys=new SecretKeySpec[100];

    /**
     * Counters start at 0 and change only when a nonce is generated here.
     */
    static public int[] encryptNonces=new int[100];
    static public int[] decryptNonces=new int[100];



       public byte[]  decrypt (byte[]  text,byte[] nonce,int tn,byte[] apd)
         {
             byte[]         output=null;
             if (decryptKeys[tn]!=null) {


                 if (nonce == null) {
                     // 12-byte nonce: 4 zero bytes followed by the little-endian counter
                     nonce = new byte[12];
                     // The buffer is 8 bytes but putInt fills only its first 4, so nonce bytes 4
                     // to 7 hold the counter and bytes 8 to 11 stay zero. Example: counter 1 gives
                     // 00 00 00 00 01 00 00 00 00 00 00 00.
                     byte[] counter = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(decryptNonces[tn]).array();
                  System.arraycopy(counter, 0, nonce, 4, counter.length);
                     // The counter advances before decryption is attempted, so a message that
                     // fails authentication still uses up its nonce.
                     decryptNonces[tn]++;
                 }
                 IvParameterSpec iv = new IvParameterSpec(nonce);
                 try {
                     final Cipher cipher = Cipher.getInstance("ChaCha20-Poly1305");
                     cipher.init(Cipher.DECRYPT_MODE, decryptKeys[tn],iv);
                     if (apd!=null) {

                         cipher.updateAAD(apd);
                         // doFinal checks the Poly1305 tag; on a mismatch it throws
                         // AEADBadTagException, a BadPaddingException caught below, and output
                         // stays null.
                         output = cipher.doFinal(text);
                     }
                     else

                     output = cipher.doFinal(text);
                 } catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
                     e.printStackTrace();
                     System.out.println("APPLETV==chacha decode ERROR ="+e);
                 } catch (InvalidAlgorithmParameterException e) {
                     e.printStackTrace();
                 } catch (InvalidKeyException e) {
                     e.printStackTrace();
                 }
             }
             return output;
         }

     public byte[]  encrypt (byte[]  text,byte[] nonce,int tn,byte[] apd)
     {
         byte[]         output=null;
         if (encryptKeys[tn]!=null) {
             if (nonce==null)
             {
                 int l=12;
                 nonce=new byte[12];

                 // Builds the same layout as in decrypt: an 8-byte buffer, only 4 of which are
                 // written, copied into bytes 4 to 11.
                 byte[] counter=ByteBuffer.allocate(l - 4).order(ByteOrder.LITTLE_ENDIAN).putInt(encryptNonces[tn]).array();

                 System.arraycopy(counter, 0, nonce, 4, counter.length);

                    System.out.println("APPLETV==tn="+tn+"nonce="+HexCodec.bytesToHex(nonce));

                 // Advanced before the cipher runs, so a failed encryption still uses up this
                 // nonce value.
                 encryptNonces[tn]++;
             }


             try {
                 final Cipher cipher = Cipher.getInstance("ChaCha20-Poly1305");
                 IvParameterSpec    iv = new IvParameterSpec(nonce);
                 cipher.init(Cipher.ENCRYPT_MODE, encryptKeys[tn], iv);

                 if (apd!=null) {
                  cipher.updateAAD(apd);
                  // The result is the ciphertext followed by the 16-byte Poly1305 tag.
                  output = cipher.doFinal(text);
                 }
                 else
                  output = cipher.doFinal(text);

             } catch (NoSuchAlgorithmException | IllegalBlockSizeException | BadPaddingException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException e) {
                 e.printStackTrace();
             }
         }
         return output;
     }
}
