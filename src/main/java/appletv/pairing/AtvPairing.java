/*
 * Runs a PIN-based pairing exchange with the TV on connection index tvInt. Received bytes are read
 * from NetworkState.packetBuffers, and keys are placed in static ChaCha20Crypt slots for that
 * index. pairDevice takes a salt and a 384-byte public value from the first reply, derives a
 * session key and proof with SrpClient, and sends the proof. It then sends an encrypted, signed
 * identity record, decrypts the reply, reads three TLV records from it and verifies the device's
 * signature. Success returns both public keys in hex joined by a hyphen, and every other path
 * returns FAIL.
 */
package appletv.pairing;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.activity.ComponentActivity;

import app.util.HexCodec;
import com.ixveren.myav.MyAV;
import app.control.TcpWriter;
import app.pairing3.KeyExchange;
import app.pairing3.SrpClient;
import app.crypto.SignedKeyEncryptor;
import app.state.NetworkState;

import java.nio.Buffer;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

public class AtvPairing {
    public AtvPairing() {
    }

    /**
     * Each stage continues only when its expected marker is found in the shared buffer; otherwise
     * control falls through to the final FAIL.
     */
    public String pairDevice(ComponentActivity activity, Context con, int tvInt, String hexPin) {

        byte[] workingBuffer=null;


        System.out.println("APPLETV==sendingPINSTART==");
        // Saves the discovery flag as 1 before pairing, and writes it only when the value changes;
        // commit writes synchronously.
        if(MyAV.mdnsAutoDiscovery!=1)
        {
            MyAV.mdnsAutoDiscovery=1;

            SharedPreferences sharedPref = activity.getSharedPreferences(
                    "UserInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();

            editor.putInt("MDNSAUTODISCOVERY", 	MyAV.mdnsAutoDiscovery);

            editor.commit();

        }
        int inpos=0;

        inpos=new KeyExchange().waitForMarker(tvInt, "040001a4", null);

        if(inpos>=0)
        {
        int inpos2=0;
        byte[] searchFor = HexCodec.hexToBytes("040001a4");

        // The same array is read again in later steps without being fetched again.
        workingBuffer = NetworkState.packetBuffers[tvInt].array();
        inpos2=new KeyExchange().indexOf(workingBuffer  ,searchFor ,0);

        // Both the marker and buffer bytes beyond it are needed before any salt or key bytes are
        // copied.
        if((inpos2>=0)&&(workingBuffer.length>inpos2+384))
        {
            // The salt starts 17 bytes after the marker start and is 16 bytes long; the public
            // value starts 18 bytes after the salt start.
            inpos=	inpos2+17;

            byte[] salt = Arrays.copyOfRange(workingBuffer,inpos,inpos+16);
            byte[] remotepublickey = new byte[384];
            // The value arrives in two records: 255 bytes, then a 2-byte header, then 129 more.
            // The second copy overwrites from index 255 with bytes taken from 257 past the first
            // chunk's start, skipping that header (255 + 129 = 384).
            System.arraycopy(workingBuffer,inpos+18,remotepublickey,0,384);
            System.arraycopy(workingBuffer,inpos+257+18,remotepublickey,255,129);

            // The PIN string's bytes are used as they are, in the platform default charset.
            final byte[] pin = hexPin.getBytes();

            SignedKeyEncryptor.KeyPairHolder keyPair = null;
            try {
                keyPair = SignedKeyEncryptor.KeyPairHolder.generate();
            } catch( GeneralSecurityException e )
            {
                e.printStackTrace();
            }

            byte[] clientPublicKey = keyPair.getFirst();
            byte[] clientPrivateKey=keyPair.getSecond();

            String clientPublicKeyString = HexCodec.bytesToHex(clientPublicKey);

            String clientPrivateSeedString = HexCodec.bytesToHex(clientPrivateKey);
            clientPrivateKey=HexCodec.hexToBytes(clientPrivateSeedString);
            clientPublicKey=HexCodec.hexToBytes(clientPublicKeyString);

            // clientverify is the client public value sent to the device, aes_key_set is the
            // shared session key, and m12ret2 is the proof computed from salt, both public values
            // and that key.
            byte[] clientverify = new SrpClient().modPowPublic(clientPublicKey);
            byte[] aes_key_set = new SrpClient().srpClientSession(clientverify, clientPublicKey, remotepublickey,  "Pair-Setup".getBytes(),salt,pin);
            byte[] m12ret2 =new SrpClient().pairSetupHash(salt, remotepublickey,clientverify,aes_key_set);

            String clientverifyString = HexCodec.bytesToHex(clientverify);

            // The hex is split at 510 characters, which is 255 bytes, so the rest of clientverify
            // follows a second header; substring(510) throws if clientverify is shorter than 255
            // bytes.
            String sRequest2 = "040001dee3435f706492c90106010303ff"+clientverifyString.substring(0,510)+"0381"+clientverifyString.substring(510)+"0440"+HexCodec.bytesToHex(m12ret2)+"455f7077547909425f7831eadd";

            byte[]  byteRequest2 =HexCodec.hexToBytes(sRequest2);


            System.out.println("APPLETV==msgConfirmProof=="+ HexCodec.bytesToHex(byteRequest2));
            String ip="";

            new TcpWriter().writeTcp(activity,con,byteRequest2,ip+49153,tvInt,0);

            // Waits for either of two reply markers; only a position above zero moves on to key
            // building.
            inpos=new KeyExchange().waitForMarker(tvInt, "0400004ce1435f706491450601040440", "0400000ce1435f7064760701020601");
            //See if it is success or fail
            System.out.println("APPLETV==SuccessORFailpos=="+inpos);
            if(inpos>0)
            {

                byte[] tester=Arrays.copyOfRange(workingBuffer, inpos,workingBuffer.length);
                System.out.println("APPLETV==tester=="+HexCodec.bytesToHex(tester));

                // The device proof is read as 64 bytes starting 16 bytes past the reply marker.
                inpos=inpos+0x10;
                byte[] atvproof=Arrays.copyOfRange(workingBuffer, inpos,inpos+64);

                System.out.println("APPLETV==atvProof=="+HexCodec.bytesToHex(atvproof));


                // From the returned array, res[1] becomes the encryption key and res[3] the
                // signature sent to the device.
                byte[][] res=new KeyExchange().buildKeys("Pair-Setup-Controller-Sign-Salt","Pair-Setup-Controller-Sign-Info","Pair-Setup-Encrypt-Salt","Pair-Setup-Encrypt-Info",aes_key_set,MyAV.deviceUuid ,  clientPrivateKey,   clientPublicKey);


                byte[] ms = res[0];
                System.out.println("APPLETV==ms==<redacted>");

                byte[] key2 = res[1];
                System.out.println("APPLETV==ms==sessionKey2=<redacted>");

                byte[] clientuuidb=MyAV.deviceUuid.getBytes();
                byte[] signed=res[3];
                System.out.println("APPLETV==signed=="+HexCodec.bytesToHex(signed));


                ("MyAV-"+MyAV.deviceModel.replace("-","")+"               ").substring(0,11).getBytes();
                // The record is the device UUID bytes, the client key and the signature, each
                // behind its own header, followed by fixed bytes.
                String s="0124"+HexCodec.bytesToHex(clientuuidb)+
                        "0320"+HexCodec.bytesToHex(clientPrivateKey)+
                        "0a40"+HexCodec.bytesToHex(signed)+
                        "1185e646616c7449524b802d54e07a882a656e11ab82762d2725c5496163636f756e744944612444433641374342362d434131412d344246342d383830442d413631423731373831344442456d6f64656c4a4170706c655456362c3247776966694d41437640ffa18fa1b9446e616d654b4d794156416e64726f6964436d61637640c4ff8fb199";
                byte[] appLen=HexCodec.hexToBytes(s);

                byte[]encrypted = null;
                try {
                    ChaCha20Crypt chaCha20 = new ChaCha20Crypt();
                    // The key goes into the static slot for tvInt, and encrypt receives the same
                    // index.
                    ChaCha20Crypt.encKeys[tvInt] = new SecretKeySpec(key2, "ChaCha20");
                    // The nonce is a fixed 12-byte value.
                    encrypted = chaCha20.encrypt(appLen, HexCodec.hexToBytes("0000000050532d4d73673035") , tvInt,null);
                    System.out.println("APPLETV==Encrypted=="+HexCodec.bytesToHex(encrypted));
                    String encryptedString = HexCodec.bytesToHex(encrypted);

                    // As with the proof request, the ciphertext is split after 255 bytes, so it
                    // must be at least that long.
                    String sRequest3 = "0400013d"+"e3435f706492"+"28"+"01"+"06"+"01"+"05"+"05"+"ff"+encryptedString.substring(0,510)+"0522"+encryptedString.substring(510)+"455f7077547909425f7831ab8d";


                    byte[]  byteRequest3 = HexCodec.hexToBytes(sRequest3);


                    ((Buffer) NetworkState.packetBuffers[tvInt]).clear();
                    // Clears the buffer, zero-fills 10000 bytes and clears it again, so bytes from
                    // the earlier reply cannot match the next marker search; put throws if
                    // capacity is below 10000.
                    NetworkState.packetBuffers[tvInt].put(new byte[10000]);
                    ((Buffer) NetworkState.packetBuffers[tvInt]).clear();

                    new TcpWriter().writeTcp(activity,con,byteRequest3,ip+49153,tvInt,0);

                    String startPattern="0400";
                    String skip=null;

                    // Takes the first occurrence of the short start pattern as the reply.
                    inpos=new KeyExchange().waitForMarker(tvInt, startPattern, skip);

                    System.out.println("APPLETV==step3 reply pos=="+inpos);


                    if(inpos>=0)
                    {
                        byte[] encryptedreply;
                        // The length byte sits 13 bytes past the marker. A value of 255 means the
                        // data continues in a second record whose length byte is 257 further on
                        // (255 data bytes plus 2 header bytes). For example, 255 and 40 give a
                        // 295-byte array.
                        inpos=inpos+13;
                        //Check if we have 257 data or less!
                        int reportedlen=(int) (workingBuffer[inpos] & 0xff);
                        int reportedlen2=0;
                        if(reportedlen==255)
                        {
                            reportedlen2 = (int) (workingBuffer[inpos+257] & 0xff );
                        }
                        encryptedreply = new byte[reportedlen+reportedlen2];
                        System.out.println("APPLETV==step3 reply len=="+reportedlen);
                        System.out.println("APPLETV==step3 reply len2=="+reportedlen2);

                        System.arraycopy(workingBuffer,inpos+1,encryptedreply,0,reportedlen);
                        if(reportedlen2>0) {
                            System.arraycopy(workingBuffer, inpos + 258, encryptedreply, 255, reportedlen2);
                        }
                        System.out.println("APPLETV==step3 reply encryptedReply=="+HexCodec.bytesToHex(encryptedreply));
                        byte[] decryptedReply;
                        // Decryption uses the same key2 but its own slot, and a nonce that differs
                        // from the encryption nonce only in the last byte.
                        ChaCha20Crypt.decKeys[tvInt] = new SecretKeySpec( key2, "ChaCha20");

                        ChaCha20Crypt cp = new ChaCha20Crypt();

                        decryptedReply= cp.decrypt(encryptedreply ,   HexCodec.hexToBytes("0000000050532d4d73673036"),tvInt,null);

                        System.out.println("APPLETV==step3 reply decryptedReply=="+HexCodec.bytesToHex(decryptedReply));

                        byte[] atvIdentifier;
                        byte[] atvSignature;
                        byte[] atvPublicKey;

                        //with TV remember this is a list of tlv8 records

                        int tlvpos=1;

                        // tlvpos points at a record's length byte; since each record is type,
                        // length, value, the next length byte is at tlvpos+2+length. For example,
                        // a 36-byte identifier puts the next length at 1+2+36=39. Records are read
                        // in fixed order without checking their types.
                        int length = (int) (decryptedReply[tlvpos] & 0xff);
                        atvIdentifier=new byte[length];
                        System.arraycopy(decryptedReply, tlvpos+1, atvIdentifier, 0,length);
                        System.out.println("APPLETV==step3 atvIdentifier=="+ HexCodec.bytesToHex(atvIdentifier));
                        tlvpos=tlvpos+2+length;
                        length = (int) (decryptedReply[tlvpos] & 0xff);
                        atvPublicKey=new byte[length];
                        System.arraycopy(decryptedReply, tlvpos+1, atvPublicKey, 0,length);
                        System.out.println("APPLETV==step3 atvPubKey=="+ HexCodec.bytesToHex(atvPublicKey));
                        tlvpos=tlvpos+2+length;
                        length = (int) (decryptedReply[tlvpos] & 0xff);
                        atvSignature=new byte[length];
                        System.arraycopy(decryptedReply, tlvpos+1, atvSignature, 0,length);
                        System.out.println("APPLETV==step3 atvSignature=="+ HexCodec.bytesToHex(atvSignature));

                        String tst1=HexCodec.bytesToHex(atvPublicKey);
                        String tst2=HexCodec.bytesToHex(clientPublicKey);

                        // The device signs its HKDF-derived AccessoryX, identifier and long-term key.
                        byte[] accessoryX = new KeyExchange().hkdfDerive("Pair-Setup-Accessory-Sign-Salt".getBytes(), "Pair-Setup-Accessory-Sign-Info".getBytes(), aes_key_set, 32);
                        // The signed message is accessoryX, then the identifier, then the device
                        // public key, concatenated through hex; a failed check returns FAIL.
                        if (!SignedKeyEncryptor.verify(atvPublicKey, HexCodec.hexToBytes(HexCodec.bytesToHex(accessoryX) + HexCodec.bytesToHex(atvIdentifier) + tst1), atvSignature)) {
                            return "FAIL";
                        }

                        // Device public key hex, then a hyphen, then client public key hex.
                        String returnVal=tst1+"-"+tst2;
                        return returnVal;

                    }
                } catch( Exception e ) {
                    // Any exception in the encrypted stage is logged, and the method then returns
                    // FAIL.
                    System.out.println("APPLETV==Exception"+e);
                    e.printStackTrace();
                }


            }
        }
        }

        // Reached when a marker is missing, the first reply is too short, or the second-stage
        // reply position is not above zero.
        return "FAIL";

    }


}
