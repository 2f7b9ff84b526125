/*
 * Provides per-TV ChaCha20-Poly1305 encryption and decryption, with keys and message counters kept
 * in static arrays indexed by tvInt from 0 to 99. Callers must first put a key in encKeys or
 * decKeys; without one, both methods return null. With a null nonce, the TV's counter supplies the
 * nonce and is incremented, so each such call uses up one counter value even if the cipher later
 * fails.
 */
package appletv.pairing;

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

public class ChaCha20Crypt {

    /**
     * Static, so every new ChaCha20Crypt() shares the same keys and counters.
     */
    public static SecretKeySpec[] encKeys=new SecretKeySpec[100];
    public static SecretKeySpec[] decKeys=new SecretKeySpec[100];
    public static int[] encNonces=new int[100];
    public static int[] decNonces=new int[100];

   /**
    * Returns the plaintext after the Poly1305 tag is checked, or null on a missing key or any
    * cipher error, including a tag mismatch.
    */
   public   byte[] decrypt(byte[] bArr,  byte[] nonce, int tvInt, byte[] aad  ) {

        if(decKeys[tvInt]!=null)
        {
        if(nonce==null)
        {
            // No nonce given: build one from this TV's running counter
            int nonceInt=decNonces[tvInt];

            nonce = new byte[12];

                // The counter goes little-endian into bytes 0 to 3 and bytes 4 to 11 stay zero;
                // counter 2 gives 02 00 00 00 followed by eight zero bytes.
                System.arraycopy(ByteBuffer. allocate(8). order(ByteOrder.LITTLE_ENDIAN).putInt(nonceInt).array(),0,nonce,0,8);

            decNonces[tvInt]=decNonces[tvInt]+1;
        }
            IvParameterSpec realIv = new IvParameterSpec(nonce);
        try {

            Cipher instance = Cipher.getInstance("ChaCha20-Poly1305");
            instance.init(Cipher.DECRYPT_MODE, decKeys[tvInt],realIv);
            // When given, aad must be supplied before doFinal; the app-list fetcher passes the 4
            // record header bytes here.
            if(aad!=null)
            {
                instance.updateAAD(aad);
                return instance.doFinal(bArr);
            }
            else {
                return instance.doFinal(bArr);
            }

        } catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
            System.out.println("APPLETV==chacha decode ERROR ="+e);
            return null;
        } catch (InvalidAlgorithmParameterException e1) {
            e1.printStackTrace();
            return null;
        } catch (InvalidKeyException e1) {
            e1.printStackTrace();
            return null;
        }

    }
        else {
            return null;
        }
    }

    /**
     * Returns the ciphertext with its tag appended, or null without a key or on any cipher error.
     */
    public   byte[] encrypt(byte[] bArr,  byte[] nonce, int tvInt, byte[] aad  ) {

        if(encKeys[tvInt]!=null)
        {


            try {


                Cipher instance;
                if (nonce == null) {
                    // No nonce given: build one from this TV's running counter
                    int nonceInt = encNonces[tvInt];

                    nonce = new byte[12];

                    // Same nonce layout as decrypt, but from the separate encNonces counter.
                    System.arraycopy(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(nonceInt).array(), 0, nonce, 0, 8);

                    encNonces[tvInt] = encNonces[tvInt] + 1;
                }
                instance = Cipher.getInstance("ChaCha20-Poly1305");

                IvParameterSpec realIv = new IvParameterSpec(nonce);
                instance.init(Cipher.ENCRYPT_MODE, encKeys[tvInt], realIv);

                if(aad!=null)
                {
                    instance.updateAAD(aad);
                    return instance.doFinal(bArr);
                }
                else {
                    return instance.doFinal(bArr);
                }

            } catch (NoSuchAlgorithmException | IllegalBlockSizeException | BadPaddingException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException e) {
                e.printStackTrace();
                return null;
            }

        }
        else
        {
            return null;
        }
    }

}
