package app.control;

import android.content.Context;

import androidx.activity.ComponentActivity;

import app.state.NetworkState;
import app.util.HexCodec;

import com.ixveren.myav.MyAV;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PlaylistRefresher {
    public static int sequences[] = new int[40];
    public static byte aesKeys[][] = new byte[40][0];
    public static byte sendKeys[][] = new byte[40][0];
    public static byte hmacKeys[][] = new byte[40][0];
    public static String xboxNames[] = new String[40];
    public static byte channelIds[][] = new byte[40][0];
    public static byte channelIdsAlt[][] = new byte[40][0];

    public static byte tvChannelIds[][] = new byte[40][0];

    public static byte connectionIds[][] = new byte[40][0];
    public static long lastHeartbeats[] = new long[40];

    DatagramPacket outPacket;
    public static DatagramSocket sockets[] = new DatagramSocket[40];
    public static boolean sendPending[] = new boolean[40];
    public static boolean discovering = false;
    public static boolean busy = false;
    byte header[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 67, 33, 0, 0, 0, 8};
    byte clientId[] = {0x01, (byte) 0x8D, (byte) 0xF8, (byte) 0x90, 0x1C, (byte) 0xCF, 0x4F, 0x71, (byte) 0xA9, 0x57, (byte) 0xED, 0x07, (byte) 0xB8, 0x32, 0x49, 0x0E};
    boolean xboxFound = false;
    boolean stopped = false;
    boolean heartbeatRunning = false;
    volatile int heartbeatGen = 0;

    int sentCount = 0;
    int buttonCode = 999;


    public static byte[] hmacSha256(byte[] key, byte[] data)
            throws NoSuchAlgorithmException,
            InvalidKeyException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }

    private void stopHeartbeat(final int tunerNum, final InetAddress inetAddr) {
        if (tunerNum >= 40) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    if (NetworkState.pendingCount == 1) {
                        break;
                    }
                    if (new Date().getTime() - lastHeartbeats[tunerNum] > 5000L || MyAV.resumeInProgress) {
                        System.out.println("xboxy===heartbeat ending ispaused==" + MyAV.resumeInProgress);
                        if (tunerNum < 40 && MyAV.resumeInProgress && connectionIds != null && connectionIds[tunerNum].length >= 0) {
                            System.out.println("xbox===heartbeat sending disconnect=");
                            byte[] disconnect = HexCodec.hexToBytes("d00d001c0000000600000000000000bca0270000000000000000");//disconnect
                            disconnect[7] = (byte) sequences[tunerNum];
                            if (tunerNum < 40 && tunerNum >= 0 && connectionIds != null && connectionIds[tunerNum].length > 0 && connectionIds.length >= 0) {
                                disconnect[15] = connectionIds[tunerNum][0];
                                byte[] disconnect2 = HexCodec.hexToBytes("000000FB00000000fa20b8ca66fb46e0adb60b978a59d35f0000000004040404");
                                byte[] encDisconnect = encryptPacket(disconnect, disconnect2, sendKeys[tunerNum], aesKeys[tunerNum], hmacKeys[tunerNum]);
                                if (encDisconnect != null) {
                                    outPacket = new DatagramPacket(encDisconnect, encDisconnect.length, inetAddr, 5050);
                                    DatagramSocket dgSock = MyAV.udpDataSockets[tunerNum];
                                    if (dgSock != null) {
                                        try {
                                            dgSock.send(outPacket);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        sequences[tunerNum]++;
                                    }

                                }
                                byte[] disconnect3 = HexCodec.hexToBytes("d00d00080000000100000000000000d7802a0000000000000000");
                                disconnect3[7] = (byte) sequences[tunerNum];
                                if (tunerNum < 40 && connectionIds != null && connectionIds.length > 0 && connectionIds[tunerNum].length >= 0) {
                                    disconnect3[15] = connectionIds[tunerNum][0];
                                    byte[] disconnect4 = HexCodec.hexToBytes("00000000000000000808080808080808");
                                    byte[] encDisconnect2 = encryptPacket(disconnect3, disconnect4, sendKeys[tunerNum], aesKeys[tunerNum], hmacKeys[tunerNum]);
                                    if (encDisconnect2 != null) {
                                        outPacket = new DatagramPacket(encDisconnect2, encDisconnect2.length, inetAddr, 5050);
                                        try {
                                            DatagramSocket dgSock = MyAV.udpDataSockets[tunerNum];
                                            if (dgSock != null) {
                                                dgSock.send(outPacket);
                                                System.out.println("xboxx===disconnect==SENT");
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            }
                        }
                        aesKeys[tunerNum] = new byte[0];
                        connectionIds[tunerNum] = new byte[0];
                        sequences[tunerNum] = 0;
                        channelIds[tunerNum] = new byte[0];
                        channelIdsAlt[tunerNum] = new byte[0];
                        lastHeartbeats[tunerNum] = new Date().getTime();
                        System.out.println("xbox===heartbeat ending=");
                        heartbeatRunning = false;
                        sendPending[tunerNum] = false;
                        stopped = true;
                        if (MyAV.screenMode == 0) {

                        }
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    private void startHeartbeat(final int tunerNum, final InetAddress inetAddr) {
        if (tunerNum >= 40 || heartbeatRunning) {
            return;
        }
        stopHeartbeat(tunerNum, inetAddr);
        final int gen = ++heartbeatGen;
        System.out.println("xboxx= heartbeat started==");
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendPending[tunerNum] = false;
                while (true) {
                    if (NetworkState.pendingCount == 1 || stopped || gen != heartbeatGen) {
                        break;
                    }
                    heartbeatRunning = true;
                    if (connectionIds[tunerNum].length > 0) {//once a connection id is known, send the heartbeat packet
                        byte header[] = HexCodec.hexToBytes("d00d000c000000150000000000000020a0010000000000000000");
                        header[7] = (byte) sequences[tunerNum];
                        header[15] = connectionIds[tunerNum][0];
                        byte[] mssg = HexCodec.hexToBytes("00000014000000000000000004040404");//heartbeat
                        int seq = sequences[tunerNum];
                        sentCount++;
                        mssg[3] = (byte) (seq - 1);
                        sequences[tunerNum]++;

                        System.out.println("xbox===heartbeat sending===H=" + HexCodec.bytesToHex(header) + " B=" + HexCodec.bytesToHex(mssg));
                        sendPending[tunerNum] = true;
                        byte[] encHBeat = encryptPacket(header, mssg, sendKeys[tunerNum], aesKeys[tunerNum], hmacKeys[tunerNum]);
                        if (encHBeat != null) {
                            outPacket = new DatagramPacket(encHBeat, encHBeat.length, inetAddr, 5050);

                            try {
                                DatagramSocket dgSock = MyAV.udpDataSockets[tunerNum];
                                if (dgSock != null) {
                                    dgSock.send(outPacket);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                heartbeatRunning = false;
            }
        }).start();
    }

    private void startReceiving(final int tunerNum, final InetAddress inetAddr) {
        if (tunerNum >= 40) {
            return;
        }
        new Thread(new ReceiveLoop(this, tunerNum, inetAddr)).start();
    }

    public ECPublicKey parsePublicKey(byte[] bKey) throws InvalidKeySpecException {
        X509EncodedKeySpec publicKeySpec;
        final KeyFactory keyFactory;
        try {
            keyFactory = KeyFactory.getInstance("EC");
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException("EC key factory not present in runtime");
        }
        publicKeySpec = new X509EncodedKeySpec(bKey);
        return (ECPublicKey) keyFactory.generatePublic(publicKeySpec);

    }

    public byte[] decryptPacket(byte data[], byte[] sendKey, byte[] aesKey, byte[] hmacKey, int tuner) {
        byte hLen[] = new byte[]{0};
        byte first2[] = Arrays.copyOfRange(data, 0, 2);
        byte validFirst2[] = new byte[]{(byte) 0xCC, 0x01};
        byte validFirst2b[] = new byte[]{(byte) 0xD0, 0x0D};
        if (Arrays.equals(first2, validFirst2)) {
            if (data.length < 24 + 32 || !macMatches(data, hmacKey)) {
                return null;
            }
            byte iv[] = Arrays.copyOfRange(data, 8, 24);
            byte body[] = Arrays.copyOfRange(data, 24, data.length);
            byte[] bodyDec = aesCrypt(body, iv, aesKey, false);
            if (bodyDec == null || bodyDec.length < 8) {
                return null;
            }
            hLen = Arrays.copyOfRange(bodyDec, 0, 8);
            connectionIds[tuner] = (new byte[]{hLen[7]});
        } else if (Arrays.equals(first2, validFirst2b)) {
            if (data.length < 26 + 32 || !macMatches(data, hmacKey)) {
                return null;
            }
            int hlnLength = (int) data[3] & 255;
            byte hData[] = Arrays.copyOfRange(data, 0, 16);
            byte initBytes[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            byte tempKeys[] = aesCrypt(hData, initBytes, sendKey, true);
            byte msgBody[] = Arrays.copyOfRange(data, 26, data.length);
            byte decKeys[] = aesCrypt(msgBody, tempKeys, aesKey, false);
            if (decKeys != null && hlnLength <= decKeys.length) {
                hLen = Arrays.copyOfRange(decKeys, 0, hlnLength);
                if (hLen.length >= 12) {
                    if (hLen[3] == (byte) 250) {
                        channelIds[tuner] = Arrays.copyOfRange(hLen, 10, 12);
                    }
                    if (hLen[3] == (byte) 251) {
                        channelIdsAlt[tuner] = Arrays.copyOfRange(hLen, 10, 12);
                    }
                    if (hLen[3] == (byte) 239) {
                        tvChannelIds[tuner] = Arrays.copyOfRange(hLen, 10, 12);
                        System.out.println("xbox===TVChannellID=" + HexCodec.bytesToHex(tvChannelIds[tuner]));
                    }
                }
            }
        }
        return hLen;
    }

    private boolean macMatches(byte[] data, byte[] hmacKey) {
        if (hmacKey == null || hmacKey.length == 0 || data.length < 32) {
            return false;
        }
        int macStart = data.length - 32;
        byte[] expected = computeMac(Arrays.copyOfRange(data, 0, macStart), hmacKey);
        return MessageDigest.isEqual(expected, Arrays.copyOfRange(data, macStart, data.length));
    }

    public java.security.KeyPair generateKeyPair() {
        java.security.KeyPairGenerator generator = null;
        try {
            generator = java.security.KeyPairGenerator.getInstance("EC");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        ECGenParameterSpec genParameterSpec = new ECGenParameterSpec("prime256v1");
        try {
            generator.initialize(genParameterSpec);
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        java.security.KeyPair clientKeys = generator.generateKeyPair();
        java.security.KeyPair clientKeys2 = generator.generateKeyPair();
        System.out.println("xbox===generateClientPublicKey==Key" + HexCodec.bytesToHex(clientKeys.getPublic().getEncoded()));
        return clientKeys;
    }

    public byte[] deriveSecret(ECPublicKey publicKeyOfRemote, byte[] localPrivateKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
        final KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH");
        final KeyFactory keyFactory = KeyFactory.getInstance("EC");
        final PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(localPrivateKey);
        final PrivateKey privateKey = keyFactory.generatePrivate(privateKeySpec);

        keyAgreement.init(privateKey);
        keyAgreement.doPhase(publicKeyOfRemote, true);

        return keyAgreement.generateSecret();
    }

    public byte[] computeMac(byte[] authenticatedData, byte[] hmacKey) {
        byte[] computedMac = new byte[0];
        try {
            computedMac = hmacSha256(hmacKey, authenticatedData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return computedMac;
    }

    public byte[] encryptPacket(byte[] header, byte[] data, byte[] cipherKey, byte[] aesKey, byte[] hmacKey) {
        byte[] headerSection = Arrays.copyOfRange(header, 0, 16);
        byte[] initBytes = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] iv = aesCrypt(headerSection, initBytes, cipherKey, true);
        byte encryptedBytes[] = aesCrypt(data, iv, aesKey, true);
        if (encryptedBytes == null) {
            return null;
        }

        int totalLength = header.length + encryptedBytes.length;
        ByteBuffer packetBuilder = ByteBuffer.allocate(totalLength);
        packetBuilder.put(header);
        packetBuilder.put(encryptedBytes);

        byte[] computedMac = new byte[0];
        try {
            computedMac = hmacSha256(hmacKey, packetBuilder.array());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ByteBuffer macBuilder = ByteBuffer.allocate(totalLength + computedMac.length);
        macBuilder.put(packetBuilder.array());
        macBuilder.put(computedMac);
        return macBuilder.array();
    }


    public byte[] aesCrypt(byte[] msg, byte[] iv, byte[] aesKey, Boolean doEnc) {
        if(aesKey == null){
            return null;
        }else if(aesKey.length == 0){
            return null;
        }
        Cipher c = null;
        try {
            IvParameterSpec ivKeys = new IvParameterSpec(iv);
            SecretKeySpec akeys = new SecretKeySpec(aesKey, "AES");
            c = Cipher.getInstance("AES/CBC/nopadding");
            if (doEnc) {
                c.init(Cipher.ENCRYPT_MODE, akeys, ivKeys);
            } else {
                c.init(Cipher.DECRYPT_MODE, akeys, ivKeys);
            }
            return (c.doFinal(msg));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            System.out.println("xbox=== BadPaddingException==" + e);
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            System.out.println("xbox=== IllegalBlockSizeException==" + e);
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            System.out.println("xbox=== InvalidAlgorithmParameterException==" + e);
            e.printStackTrace();
        }
        return null;
    }

    public void startDiscovery(final ComponentActivity act, final Context con, final int tunerNum, final int tunThread, final InetAddress inetAddr) {
        if (tunerNum >= 40) {
            return;
        }
        if (!discovering && (aesKeys[tunerNum].length == 0 || channelIds[tunerNum] == null || channelIds[tunerNum].length == 0)) {
            new Thread(new Runnable() {
                                             public void run() {
                                                 if(tunerNum>=40 ){
                                                     return;
                                                 }
                                                 System.out.println("xboxy= xboxDiscovery starting==" + MyAV.networkState);
                                                 discovering = true;
                                                 xboxFound = false;
                                                 channelIds[tunerNum] = null;
                                                 sequences[tunerNum] = 0;

                                                 System.out.println("xbox===heartbeat ending=");
                                                 heartbeatRunning = false;
                                                 sendPending[tunerNum] = false;
                                                 stopped = true;

                                                 try {
                                                     sockets[tunerNum] = new DatagramSocket(null);
                                                     InetSocketAddress inetAddr = new InetSocketAddress(49975);
                                                     sockets[tunerNum].setReuseAddress(true);
                                                     sockets[tunerNum].setBroadcast(true);
                                                     sockets[tunerNum].bind(inetAddr);
                                                 } catch (SocketException e) {
                                                     e.printStackTrace();
                                                 }
                                                 while (true) {
                                                     if (MyAV.networkState != 1) {
                                                         break;
                                                     }
                                                     try {
                                                         Thread.sleep(180);
                                                     } catch (InterruptedException e) {
                                                         e.printStackTrace();
                                                     }
                                                 }
                                                 System.out.println("xboxy= 130==multicastallow==" + MyAV.networkState);

                                                 long startTime = new Date().getTime();
                                                 try {
                                                     while (true) {
                                                         if (sockets[tunerNum] == null || sockets[tunerNum].isClosed()) {
                                                             break;
                                                         }
                                                         if (MyAV.networkState == 10) {
                                                             break;
                                                         }
                                                         if (MyAV.networkState == 0) {//scanning for xbox
                                                             System.out.println("XBOX===LISTENING==");
                                                             byte[] buf = new byte[1024];
                                                             DatagramPacket incomingPacket = new DatagramPacket(buf, buf.length);
                                                             sockets[tunerNum].receive(incomingPacket);


                                                             final int len = incomingPacket.getLength();
                                                             ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                                             byteArrayOutputStream.write(buf, 0, len);
                                                             final byte respBytes[] = byteArrayOutputStream.toByteArray();
                                                             String respStr = new String(respBytes, "ISO-8859-1");
                                                             String sModel = respStr.substring(14, 21).toUpperCase(Locale.US);
                                                             String sSCID = respStr.substring(24, 60);
                                                             String sIP = incomingPacket.getAddress() + "";
                                                             sIP = sIP.replace("/", "");
                                                             System.out.println("xbox5===incoming==" + HexCodec.bytesToHex(respBytes));
                                                             System.out.println("xboxx===model==" + sModel + " IP=" + sIP + " uuid=" + sSCID);

                                                             if (sIP.equals(MyAV.productTable[tunerNum][3])) {//discover xbox one on network
                                                                 xboxFound = true;
                                                                 // found: the search socket is done with, which also ends the broadcast thread
                                                                 sockets[tunerNum].close();
                                                                 final byte[] pByte = new byte[respBytes.length - 67];
                                                                 System.arraycopy(respBytes, 67, pByte, 0, pByte.length);
                                                                 CertificateFactory etf = CertificateFactory.getInstance("X.509");
                                                                 ByteArrayInputStream in = new ByteArrayInputStream(pByte);
                                                                 X509Certificate cert = (X509Certificate) etf.generateCertificate(in);
                                                                 String xboxName = cert.getSubjectDN().toString();
                                                                 xboxName = xboxName.replace("CN=", "").trim();
                                                                 xboxNames[tunerNum] = xboxName;
                                                                 MyAV.productTable[tunerNum][38] = MyAV.productTable[tunerNum][3].trim() + "====" + xboxName.trim();
                                                                 MyAV.saveUserInfo(act, con, "AUTHCOOKIE", MyAV.productTable[tunerNum][31], MyAV.productTable[tunerNum][38]);

                                                                 byte[] pubKey = cert.getPublicKey().getEncoded();
                                                                 try {
                                                                     java.security.interfaces.ECPublicKey recPubKey = parsePublicKey(pubKey);
                                                                     java.security.KeyPair clientKeys = generateKeyPair();
                                                                     byte[] clientPublicBit = clientKeys.getPublic().getEncoded(); //last 64 bytes
                                                                     byte[] clientPrivateBit = clientKeys.getPrivate().getEncoded();
                                                                     byte[] sharedSecret = deriveSecret(recPubKey, clientPrivateBit);
                                                                     // salt placeholders, prepended and appended to the shared secret
                                                                     byte[] seed1 = {0, 0, 0, 0, 0, 0, 0, 0};
                                                                     byte[] clientSH = {0, 0, 0, 0, 0, 0, 0, 0};
                                                                     byte[] hmac384Data = new byte[clientSH.length + sharedSecret.length + seed1.length];
                                                                     ByteBuffer shaBuilder = ByteBuffer.allocate(hmac384Data.length);
                                                                     shaBuilder.put(seed1);
                                                                     shaBuilder.put(sharedSecret);
                                                                     shaBuilder.put(clientSH);
                                                                     MessageDigest md = MessageDigest.getInstance("SHA-512");
                                                                     md.reset();
                                                                     md.update(shaBuilder.array());
                                                                     byte[] shaKeys = md.digest();
                                                                     aesKeys[tunerNum] = Arrays.copyOfRange(shaKeys, 0, 16);
                                                                     sendKeys[tunerNum] = Arrays.copyOfRange(shaKeys, 16, 32);
                                                                     hmacKeys[tunerNum] = Arrays.copyOfRange(shaKeys, 32, 64);
                                                                     clientPublicBit = Arrays.copyOfRange(clientPublicBit, 27, 91);

                                                                     byte msgA[] = HexCodec.hexToBytes("cc00006200120002");
                                                                     byte msgB[] = HexCodec.hexToBytes("0000000000000000000000000000000000010e0e0e0e0e0e0e0e0e0e0e0e0e0e");
                                                                     byte msgEnc[] = aesCrypt(msgB, sendKeys[tunerNum], aesKeys[tunerNum], true);

                                                                     ByteBuffer bb = ByteBuffer.allocate(msgA.length + clientId.length + 2 + clientPublicBit.length + sendKeys[tunerNum].length + msgEnc.length);
                                                                     bb.put(msgA);
                                                                     bb.put(clientId);
                                                                     bb.put((byte) (0x0));
                                                                     bb.put((byte) (0x0));
                                                                     bb.put(clientPublicBit);
                                                                     bb.put(sendKeys[tunerNum]);
                                                                     bb.put(msgEnc);
                                                                     byte[] finMsg = bb.array();
                                                                     byte hmac[] = computeMac(finMsg, hmacKeys[tunerNum]);
                                                                     ByteBuffer macBuilder = ByteBuffer.allocate(finMsg.length + hmac.length);
                                                                     macBuilder.put(finMsg);
                                                                     macBuilder.put(hmac);
                                                                     byte[] packet = macBuilder.array();
                                                                     connectionIds[tunerNum] = new byte[0];
                                                                     long lastH = lastHeartbeats[tunerNum];


                                                                     startReceiving(tunerNum, inetAddr);//start receiving
                                                                     PacketSender sender = new PacketSender();
                                                                     sender.sendPacket(act, con, null, packet, "5050", "UDP", tunThread, tunerNum, inetAddr);

                                                                     while (true) {
                                                                         if (NetworkState.pendingCount == 1) {
                                                                             break;
                                                                         }
                                                                         if (MyAV.udpDataSockets[tunerNum] == null) {
                                                                             break;
                                                                         }
                                                                         if (connectionIds[tunerNum].length > 0) {
                                                                             break;
                                                                         }
                                                                         try {
                                                                             Thread.sleep(100);
                                                                         } catch (InterruptedException e) {
                                                                             e.printStackTrace();
                                                                         }
                                                                     }

                                                                     byte hyb[] = HexCodec.hexToBytes("d00d001c0000000600000000000000bca0260000000000000000");
                                                                     hyb[7] = (byte) sequences[tunerNum];
                                                                     hyb[15] = connectionIds[tunerNum][0];
                                                                     byte[] bytes = HexCodec.hexToBytes("000000FB00000000fa20b8ca66fb46e0adb60b978a59d35f0000000004040404");
                                                                     byte[] encPacket = encryptPacket(hyb, bytes, sendKeys[tunerNum], aesKeys[tunerNum], hmacKeys[tunerNum]);
                                                                     if (encPacket != null) {
                                                                         outPacket = new DatagramPacket(encPacket, encPacket.length, inetAddr, 5050);
                                                                         MyAV.udpDataSockets[tunerNum].send(outPacket);
                                                                         sequences[tunerNum] += 1;
                                                                     }

                                                                     byte key7[] = HexCodec.hexToBytes("d00d001c0000000600000000000000bca0260000000000000000");
                                                                     key7[7] = (byte) sequences[tunerNum];
                                                                     key7[15] = connectionIds[tunerNum][0];
                                                                     byte[] keyOne = HexCodec.hexToBytes("000000EF00000000d451e3b360bb4c71b3dbf994b1aca3a70000000004040404");
                                                                     sequences[tunerNum] += 1;
                                                                     encPacket = encryptPacket(key7, keyOne, sendKeys[tunerNum], aesKeys[tunerNum], hmacKeys[tunerNum]);
                                                                     if (encPacket != null) {
                                                                         outPacket = new DatagramPacket(encPacket, encPacket.length, inetAddr, 5050);
                                                                         MyAV.udpDataSockets[tunerNum].send(outPacket);
                                                                     }

                                                                     byte hybD[] = HexCodec.hexToBytes("d00d001c0000000600000000000000bca0260000000000000000");
                                                                     hybD[7] = (byte) sequences[tunerNum];
                                                                     hybD[15] = connectionIds[tunerNum][0];
                                                                     byte[] bytesD = HexCodec.hexToBytes("00000004000000007af3e6a2488b40cba93179c04b7da3a00000000004040404");
                                                                     sequences[tunerNum] += 1;
                                                                     byte[] encPacket1 = encryptPacket(hybD, bytesD, sendKeys[tunerNum], aesKeys[tunerNum], hmacKeys[tunerNum]);
                                                                     outPacket = new DatagramPacket(encPacket1, encPacket1.length, inetAddr, 5050);
                                                                     MyAV.udpDataSockets[tunerNum].send(outPacket);

                                                                     byte hybB[] = HexCodec.hexToBytes("d00d001c0000000600000000000000bca0260000000000000000");
                                                                     hybB[7] = (byte) sequences[tunerNum];
                                                                     hybB[15] = connectionIds[tunerNum][0];
                                                                     byte[] bytesB = HexCodec.hexToBytes("0000000500000000b6a117d8f5e245d7862e8fd8e31564760000000004040404");
                                                                     sequences[tunerNum] += 1;
                                                                     byte[] encPacketB = encryptPacket(hybB, bytesB, sendKeys[tunerNum], aesKeys[tunerNum], hmacKeys[tunerNum]);
                                                                     outPacket = new DatagramPacket(encPacketB, encPacketB.length, inetAddr, 5050);
                                                                     MyAV.udpDataSockets[tunerNum].send(outPacket);
                                                                     byte hybA[] = HexCodec.hexToBytes("d00d001c0000000600000000000000bca0260000000000000000");
                                                                     hybA[7] = (byte) sequences[tunerNum];
                                                                     hybA[15] = connectionIds[tunerNum][0];
                                                                     byte[] bytesA = HexCodec.hexToBytes("000000FA0000000048a9ca24eb6d4e128c43d57469edd3cd0000000004040404");
                                                                     sequences[tunerNum] += 1;
                                                                     byte[] encPacketA = encryptPacket(hybA, bytesA, sendKeys[tunerNum], aesKeys[tunerNum], hmacKeys[tunerNum]);
                                                                     outPacket = new DatagramPacket(encPacketA, encPacketA.length, inetAddr, 5050);
                                                                     MyAV.udpDataSockets[tunerNum].send(outPacket);

                                                                     stopped = false;
                                                                     startHeartbeat(tunerNum, inetAddr);//heartbeat here

                                                                     // packet built for the alternate channel id; it is prepared but not sent here
                                                                     byte channelHeader[] = HexCodec.hexToBytes("D00D00220000004300000000000000028F0A000000000000");
                                                                     byte[] channelBody = HexCodec.hexToBytes("000000005D5F86E400000000000000000000000000000000000000000000000000000E0E0E0E0E0E0E0E0E0E0E0E0E0E");
                                                                     channelHeader[7] = (byte) sequences[tunerNum];
                                                                     channelHeader[15] = connectionIds[tunerNum][0];
                                                                     sequences[tunerNum] += 1;
                                                                     ByteBuffer channelBuilder = ByteBuffer.allocate(26);
                                                                     channelBuilder.put(channelHeader);
                                                                     channelBuilder.put(channelIdsAlt[tunerNum]);
                                                                     byte[] encChannel = encryptPacket(channelBuilder.array(), channelBody, sendKeys[tunerNum], aesKeys[tunerNum], hmacKeys[tunerNum]);
                                                                     outPacket = new DatagramPacket(encChannel, encChannel.length, inetAddr, 5050);

                                                                     long currentTime = new Date().getTime();
                                                                     long timeToWait = currentTime - lastH;
                                                                     if (timeToWait < 10000) {
                                                                         timeToWait = 11000 - timeToWait;
                                                                     }
                                                                     if (timeToWait > 10000) {
                                                                         timeToWait = 1000;
                                                                     }

                                                                     System.out.println("xboxxx===timeToWait=" + timeToWait);
                                                                     if (timeToWait>1000){
                                                                         MyAV.showWaitDialog(act,con,"Connecting to Xbox...",true);
                                                                     }
                                                                     try {
                                                                         Thread.sleep(timeToWait);
                                                                     } catch (InterruptedException e) {
                                                                         e.printStackTrace();
                                                                     }
                                                                     System.out.println("xboxxx===finished=");
                                                                     discovering = false;
                                                                     System.out.println("xboxy= xboxDiscovery ending==" + MyAV.networkState);
                                                                     break;
                                                                 } catch (InvalidKeySpecException e) {
                                                                     e.printStackTrace();
                                                                 } catch (Exception e) {
                                                                     e.printStackTrace();
                                                                 }
                                                                 break;
                                                             }

                                                         }
                                                     }

                                                 } catch (SocketException e) {
                                                     e.printStackTrace();
                                                     return;
                                                 } catch (IOException e) {
                                                     e.printStackTrace();
                                                     return;
                                                 } catch (CertificateException e) {
                                                     e.printStackTrace();
                                                     return;
                                                 }
                                             }
                                         }
            ).start();

            new Thread(new Runnable() {
                public void run() {

                    while (MyAV.networkState == 1) {
                        try {
                            Thread.sleep(150);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        if (MyAV.firstRunFlag) {
                            try {
                                Thread.sleep(650);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            Thread.sleep(550);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        long startTime = new Date().getTime();
                        byte[] broadcast = {(byte) 0xDD, 0x00, 0x00, 0x0A, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x08, 0x00, 0x00, 0x00, 0x02};
                        while (true) {
                            if (sockets[tunerNum] == null) {
                                break;
                            }
                            if (sockets[tunerNum].isClosed()) {
                                break;
                            }
                            if (MyAV.networkState == 10) {
                                break;
                            }
                            if (MyAV.networkState == 0 && !xboxFound) {
                                InetAddress ia = InetAddress.getByName("255.255.255.255");
                                DatagramPacket dgpSend = new DatagramPacket(broadcast, broadcast.length, ia, 5050);
                                sockets[tunerNum].send(dgpSend);
                                Thread.sleep(2000);
                                if (new Date().getTime() - startTime > 5000 && sockets[tunerNum] != null) {

                                    if (MyAV.packageName.indexOf("xbox") < 0) {
                                        sockets[tunerNum].close();
                                        sockets[tunerNum] = null;
                                        discovering = false;

                                    }

                                    break;
                                }
                            } else {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    } catch (SocketException e) {
                        System.err.println(e);
                    } catch (IOException | InterruptedException e) {
                        e.printStackTrace();
                    }
                    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                }
            }).start();


        }

    }

    public void sendButton(ComponentActivity act, Context con, byte[] data, int tThread, int tunNum, InetAddress inetAddr, int bCode) {
        if (tunNum >= 40) {
            return;
        }
        System.out.println("xboxx=== sbutton pressed= udpsox[tn]==" + MyAV.udpDataSockets[tunNum]);
        if (MyAV.udpDataSockets[tunNum] != null) {
            System.out.println("xboxx=== sbutton pressed= udpsox[tn].isbound==" + MyAV.udpDataSockets[tunNum].isBound() + " connected=" + MyAV.udpDataSockets[tunNum].isConnected() + " closed=" + MyAV.udpDataSockets[tunNum].isClosed());
        }

        if (!discovering) {
            startDiscovery(act, con, tunNum, tThread, inetAddr);
        }

        if (sockets[tunNum] != null && (data.length > 2)) {

            if (sequences[tunNum] == 255) {
                sequences[tunNum] = 0;
            }
            if (connectionIds[tunNum].length == 0 || discovering || !sendPending[tunNum]) {
                String sKeys = NetworkState.localHost;
            }
            while (true) {
                if (!(connectionIds[tunNum].length == 0) && !discovering && sendPending[tunNum]) {
                    break;
                }
                if (NetworkState.pendingCount == 1) {
                    break;
                }
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            discovering = true;
            buttonCode = 999;
            int xNum = (int) data[16] & 0xff;
            int xNumB = (int) data[17] & 0xff;
            if (xNum == 80 && xNumB == 57) {
                byte[] startData = Arrays.copyOf(data, 27);
                byte[] endData = Arrays.copyOfRange(data, 43, data.length);
                byte[] pairBytes = xboxNames[tunNum].getBytes();
                ByteBuffer pBuffer = ByteBuffer.allocate(pairBytes.length + 27 + 14);
                pBuffer.put(startData);
                pBuffer.put(pairBytes);
                pBuffer.put(endData);
                data = pBuffer.array();
            }
            System.out.println("xbox===mssgIn[16]=" + xNum);
            int useKey = (int) data[25] & 0xff;
            if (channelIds[tunNum] != null && channelIds[tunNum].length > 0) {
                int totalx = 24 + 2;
                ByteBuffer xSender = ByteBuffer.allocate(totalx);
                byte[] sHeader = new byte[24];
                System.arraycopy(data, 0, sHeader, 0, 24);
                sHeader[7] = (byte) sequences[tunNum];
                sHeader[15] = connectionIds[tunNum][0];
                sequences[tunNum] += 1;
                xSender.put(sHeader);

                if (useKey == 250) {
                    xSender.put(channelIds[tunNum]);
                } else if (useKey == 251) {
                    xSender.put(channelIdsAlt[tunNum]);
                } else {
                    xSender.put((byte) 0);
                    xSender.put((byte) 0);
                }
                byte[] sHeaderB = xSender.array();
                byte[] sBody = new byte[data.length - 26];
                System.arraycopy(data, 26, sBody, 0, data.length - 26);
                byte[] encPacket = encryptPacket(sHeaderB, sBody, sendKeys[tunNum], aesKeys[tunNum], hmacKeys[tunNum]);
                PacketSender sender = new PacketSender();
                sender.sendPacket(act, con, null, encPacket, "5050", "UDP", tThread, tunNum, inetAddr);

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            discovering = false;
        } else {
            buttonCode = bCode;
        }
    }




}
