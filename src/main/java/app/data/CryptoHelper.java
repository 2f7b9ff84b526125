package app.data;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import app.state.IrDatabaseHelper;

import com.ixveren.myav.MyAV;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding helpers for files and for the stored button codes.
 */
public class CryptoHelper {

    /**
     * Reads from the asset when assetfile is set, or from the file path when sdcardfile is set
     * (which wins if both are set), and writes to the Uri when it is given, otherwise to
     * outputfile. Returns true once the output is fully written; on a failure it returns false
     * and removes the output file it began.
     */
    public boolean cryptFile(Activity activity, Context context, String assetfile, String sdcardfile, String outputfile, String key, String iv, boolean encrypt, Uri uri) {

        // 32 Byte key array
        byte[] keyarray = new byte[32];
        // The key's bytes fill a 32-byte array from the start and the rest stays zero; a key
        // longer than 32 bytes throws ArrayIndexOutOfBoundsException.
        for (int z=0;z<key.getBytes().length;z++) {keyarray[z] = (byte) key.getBytes()[z];}

        // assign input stream
        InputStream in = null;
        // output stream
        OutputStream outputStream = null;
        FileOutputStream out = null;

        try {

            if (assetfile != null) {
                in = activity.getAssets().open(assetfile);
                int length = (int) activity.getAssets().openFd(assetfile).getLength();
            }

            if (sdcardfile != null) {
                in = new FileInputStream(sdcardfile);
            }

            // CHOOSE THE OUTPUT
            if (uri != null) {

                // define output stream
                outputStream = MyAV.contentResolver
                        .openOutputStream(uri);

            } else {

                // create the output file
                File sdout = new File(outputfile);
                sdout.createNewFile();
                sdout.setWritable(true);

                out = new FileOutputStream(sdout);

            }

            // PREPARE THE CIPHER /////////////////////////////////////////////////////
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");

            // With CBC the IV must be 16 bytes, so iv has to encode to exactly 16 bytes.
            c.init(((encrypt==true) ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE), new SecretKeySpec(keyarray, "AES"),new IvParameterSpec(iv.getBytes()));

            // DEFINE BUFFER
            byte[] buffer = new byte[1024];
            // in.read returns -1 at end of stream, which ends the loop; reads of 0 bytes keep it
            // going.
            int len = in.read(buffer);

            // CRYPT TO OUTPUT //////////////////////////////////
            while (len >= 0) {

                if (uri != null) {

                    //  FOR URI'S
                    outputStream.write(c.update(buffer, 0, len));

                } else {

                    out.write(c.update(buffer, 0, len));

                }

                len = in.read(buffer);

            }

            // CIPHER FINALIZE

            if (uri != null) {

                 //  FOR URI'S
                 outputStream.write(c.doFinal());
                 outputStream.flush();
                 outputStream.close();

            } else {

                // doFinal emits the last padded block, so output is always a multiple of 16 bytes
                // when encrypting.
                out.write(c.doFinal());
                out.flush();
                out.close();

            }

            in.close();

            if (outputfile != null && new File(outputfile).exists() == true) {
                // output file found
            }
            return true;

        } catch (IOException ioe) {

            // Failures are printed; the partial output file is removed below.
            System.out.println("UPDATEPF=ENCRYPT== ERROR IO"+ioe);

            ioe.printStackTrace();

        } catch (Exception ioe) {

            System.out.println("UPDATEPF=ENCRYPT== ERROR IO"+ioe);

            ioe.printStackTrace();

        }
        if (out != null) {
            try { out.close(); } catch (IOException e) { e.printStackTrace(); }
            new File(outputfile).delete();
        }
        return false;
    }

    /**
     * Copies the large logo asset to savepath, then replaces each button's code with its encrypted
     * Base64 form.
     */
    public void migrateButtons(Activity activity, Context context, String dbname, String savepath, String key, String iv) {

        CryptoHelper crypthelp = this;

        try {

            // copy the logo image from the assets
            InputStream inputStream = activity.getAssets().open("images/logolarge.jpg");

            // Create a file
            FileOutputStream fOut = new FileOutputStream(savepath);

            int read; byte[] bytes = new byte[1024];

            // Read an image from the assets
            while ((read = inputStream.read(bytes)) > 0) {
                fOut.write(bytes, 0, read);
            }

            fOut.flush();
            fOut.close();

            // Close the input
            inputStream.close();

        } catch (IOException err) {err.printStackTrace(); }

        // create an instance of the database
        IrDatabaseHelper irdbh = new IrDatabaseHelper(activity, dbname, null, 1);

        Cursor c = irdbh.getWritableDatabase().rawQuery("SELECT code,_id FROM buttons", null);
        int buttoncount = c.getCount();
        // loop through all buttons
        if (buttoncount>0) {

            c.moveToFirst();

            // moveToNext past the last row sets the position to buttoncount, which ends the loop.
            while (c.getPosition()<buttoncount)	{

                int i = c.getPosition();
                int onlybuttoncodecol= c.getColumnIndex("code");

                String buttonname = c.getString(onlybuttoncodecol);
                int buttonid = c.getInt(1);

                // if button has a code
                if (buttonname!=null) {

                    // try to encrypt
                    try {

                        int buttoncodecol= c.getColumnIndex("code");

                        byte[] codelaw = c.getBlob(buttoncodecol);

                        // the stored code without its last byte
                        int searchlength = codelaw.length;
                        // The last byte of the stored code is dropped before encryption, e.g. 10
                        // bytes become 9; an empty blob makes copyOfRange throw, which the catch
                        // below absorbs.
                        byte[] session = Arrays.copyOfRange(codelaw, 0, searchlength-1);

                        // encrypt
                        byte[] sessionclear = crypthelp.aesCrypt(session, key, iv, true, "UTF-8", "AES/CBC/PKCS5Padding", "AES");

                        // store the encrypted code as base64
                        String code = Base64.encodeToString(sessionclear, Base64.DEFAULT).trim();
                        // The Base64 alphabet has no single quote, so the value can sit inside
                        // quotes; trim removes the newline that Base64.DEFAULT appends.
                        irdbh.getWritableDatabase().execSQL("UPDATE buttons SET code='" + code + "' WHERE _id=" + buttonid + ";");

                    } catch (Exception e) {e.printStackTrace();}

                }
                c.moveToNext();
            }

        }

        // close the connection
        c.close();
        irdbh.close();

    }

    public byte[] aesCrypt(byte[] input, String key, String iv, boolean encrypt, String encoding, String cipher, String algorithm) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,    IllegalBlockSizeException, NoSuchPaddingException {

        byte[] keyarray = new byte[32];
        for (int z=0;z<key.getBytes().length;z++) {keyarray[z] = (byte) key.getBytes()[z];}

        int cipher_mode = ((encrypt==true) ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE);

        Cipher c = Cipher.getInstance(cipher);

        if (encoding==null) {
            // When encoding is null the IV uses the platform default charset.
            c.init(cipher_mode, new SecretKeySpec(keyarray, algorithm),new IvParameterSpec(iv.getBytes()));
        } else {
            c.init(cipher_mode, new SecretKeySpec(keyarray, algorithm),new IvParameterSpec(iv.getBytes(encoding)));
        }
        return c.doFinal(input);

    }

}
