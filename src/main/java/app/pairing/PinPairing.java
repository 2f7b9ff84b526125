/*
 * Pairs this app with a remote device over an already open TCP socket using a PIN-based J-PAKE
 * exchange, and can also AES-encrypt data and derive keys with PBKDF2. startPairing sends an
 * HTTP-style request, then runs three J-PAKE rounds. In each round it writes a hand-built binary
 * frame and polls the shared receive buffer for the peer's reply. It then cuts fields out of that
 * reply at fixed byte offsets and validates them with the J-PAKE participant. The session,
 * payloads and shared key are kept in static fields, so the round senders depend on startPairing
 * filling them first. A successful run returns an HMAC derived from the PIN and the agreed key.
 */
package app.pairing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.crypto.agreement.jpake.JPAKEPrimeOrderGroup;
import org.spongycastle.crypto.agreement.jpake.JPAKEParticipant;
import org.spongycastle.crypto.agreement.jpake.JPAKERound1Payload;
import org.spongycastle.crypto.agreement.jpake.JPAKERound2Payload;
import org.spongycastle.crypto.agreement.jpake.JPAKERound3Payload;

import org.spongycastle.crypto.CryptoException;

import app.util.HexCodec;
import app.crypto2.HashFunction;
import app.state.NetworkState;
import app.control.SocketSender;

/**
 * All pairing state is static, so concurrent pairings on different sockets would overwrite each
 * other's session and payloads.
 */
public class PinPairing {

    /**
     * Set by startPairing just before sendRound2 reads it, so sendRound2 must not be called
     * earlier.
     */
    public static JPAKERound2Payload round2Payload;
    /**
     * Replaced by each startPairing call, with deviceUuid as the participant id and the PIN as the
     * password.
     */
    public static JPAKEParticipant jpakeSession;
    /**
     * Keying material from calculateKeyingMaterial. It is used both for the round 3 MAC tags and
     * as the HMAC input for the returned value.
     */
    public static BigInteger sharedKey;
    public static JPAKERound3Payload round3Payload;
    /**
     * Decimal MAC tag cut from the peer's round 3 reply. It is set only when the reply carries no
     * failure message.
     */
    public static String remoteMacTag;
    /**
     * Holds the device UUID with dashes removed, for example 36 characters becoming 32.
     */
    public static String deviceUuid = "";

    public PinPairing() {

    }

    /**
     * Immutable holder whose constructor clones both arrays, so later changes by the caller do not
     * reach it. Passing a null array throws.
     */
    public static class CipherResult {
        public final byte[] ciphertext;
        public final byte[] iv;
        public CipherResult(byte[] ciphertext, byte[] iv) {
            this.ciphertext = ciphertext.clone();
            this.iv = iv.clone();
        }
    }

    /**
     * 使用 AES/CBC/PKCS5PADDING 加密，返回密文与 IV。
     *  - 获取 Cipher 失败时只打印异常，仍继续执行
     *  - 加密失败（IllegalBlockSize / BadPadding / InvalidKey）时返回 null
     */
    public static CipherResult encryptAes(byte[] plaintext, byte[] keyMaterial) {

        // The key bytes must have a valid AES length (16, 24 or 32). Otherwise init throws
        // InvalidKeyException and the method returns null.
        SecretKeySpec skeySpec = new SecretKeySpec(keyMaterial, "AES");
        Cipher cipher = null;

        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.getIV();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // 不 return，继续下面流程
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            // 继续执行
        }

        try {
            // Encrypt mode with no IV given lets the provider pick a random IV, which is why it is
            // read back from the cipher afterwards.
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

            byte[] cipherText = cipher.doFinal(plaintext);
            // In CBC mode the IV is 16 bytes. It must be kept with the ciphertext, because
            // decryption cannot work without it.
            byte[] iv = cipher.getIV();
            return new CipherResult(cipherText, iv);
        } catch (IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
            return null;
        }
    }

    // 读取 pos 处两个字节组成的大端长度值
    private int readHex(byte[] byteArray, int pos) {
        // Each byte is masked to 0-255 and padded to two hex digits before the two are joined. For
        // example, bytes 0x01 and 0x2C give "012c", which parses to 300. The result is always
        // between 0 and 65535.
        byte val = byteArray[pos];
        String hexString1 = Integer.toHexString(val & 0xFF);
        if (hexString1.length() == 1) {
            hexString1 = "0" + hexString1;
        }
        pos += 1;
        byte val2 = byteArray[pos];
        String hexString2 = Integer.toHexString(val2 & 0xFF);
        if (hexString2.length() == 1) {
            hexString2 = "0" + hexString2;
        }
        String hexString3 = hexString1 + hexString2;
        int length = Integer.parseInt(hexString3, 16);
        return length;
    }

    /**
     * Base64-encodes the password bytes, then runs PBKDF2 over those characters with 1000
     * iterations. It returns a 160-bit key, that is, 20 bytes.
     */
    public static byte[] deriveKey(byte[] passwordBytes, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Derive the key, given password and salt.
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1And8bit");
        String key2 = Base64.encodeToString(passwordBytes, Base64.NO_WRAP);
        KeySpec spec = new PBEKeySpec(key2.toCharArray(), salt, 1000, 160);
        SecretKey tmp = factory.generateSecret(spec);
        byte[] aeskey = tmp.getEncoded();
        return aeskey;
    }

    /**
     * Parses pairs of hex digits. An odd trailing character is dropped, so "0a1" gives one byte,
     * 0x0a. Any non-hex pair throws NumberFormatException.
     */
    protected static byte[] hexToBytes(String hex) {
        int len = hex.length() / 2;
        byte[] bytes = new byte[len];
        int i1 = 0;
        int i2 = 2;
        int i = 0;
        while(i < len) {
            // Pairs above 7f, such as "ff", parse to 255 and wrap to a negative byte when cast.
            bytes[i] = ((byte)Integer.parseInt(hex.substring(i1, i2), 16));
            i1 += 2;
            i2 += 2;
            ++i;
        }

        return bytes;
    }

    /**
     * Pads the hex of len to an even number of digits. For example, 5 becomes "05" (one byte) and
     * 925 becomes "039d" (two bytes). The caller's literal prefix must supply the remaining zero
     * bytes of the length field.
     */
    private String toHexByte(int len) {
        String hexLen = Integer.toHexString(len);
        int hexLN = hexLen.length() % 2;
        if (hexLN==1) {
            hexLen="0"+hexLen;
        }
        return hexLen;
    }

    /**
     * Sends this side's round 1 payload as four written chunks in one frame. Each value is sent as
     * the ASCII of its decimal string and preceded by a length. Field order is gx1, gx2,
     * participant id, then the two-element proofs for X1 and X2.
     */
    private void sendRound1(OutputStream outputStream, JPAKERound1Payload round1Payload) throws IOException {
        BigInteger[] X1 = round1Payload.getKnowledgeProofForX1();
        BigInteger[] X2 = round1Payload.getKnowledgeProofForX2();
        // The big numbers travel as decimal text, so their length is the digit count, not a byte
        // count of the value.
        String accountMaterial = round1Payload.getGx1().toString();
        String accountSalt = round1Payload.getGx2().toString();
        String deviceName = round1Payload.getParticipantId();

        String accountMaterialHex = HexCodec.bytesToHex(accountMaterial.getBytes());
        String accountSaltpos = "0b00030000";
        String accountSaltLen = toHexByte(accountSalt.length());
        // The literal ends in two zero bytes, so it assumes toHexByte returns four hex digits. For
        // a 925-digit number this gives the length bytes 00 00 03 9d.
        String zkpx2 = "800100010000001173656e64526f756e64315061796c6f6164000000010c00010b00020000" + toHexByte(accountMaterial.length())
                + accountMaterialHex + accountSaltpos + accountSaltLen;
        outputStream.write(hexToBytes(zkpx2));

        String accountSaltHex = HexCodec.bytesToHex(accountSalt.getBytes());
        String devicepos = "0b0001000000";
        String deviceLen = toHexByte(deviceName.length());
        String deviceNameHex = HexCodec.bytesToHex(deviceName.getBytes());
        String x1pos = "0f00040b000000020000";
        // For a participant id the prefix carries three zero bytes and toHexByte one byte. This
        // fits only when the id is shorter than 256 characters.
        String x1Len = toHexByte(X1[0].toString().length());
        zkpx2 = accountSaltHex + devicepos + deviceLen + deviceNameHex + x1pos + x1Len;
        outputStream.write(hexToBytes(zkpx2));

        String x1Hex = HexCodec.bytesToHex(X1[0].toString().getBytes());
        String zkpx1pos = "000000";
        String zkpx1Len = toHexByte(X1[1].toString().length());
        String zkpx1 = HexCodec.bytesToHex(X1[1].toString().getBytes());
        String x2pos = "0f00050b000000020000";
        String x2Len = toHexByte(X2[0].toString().length());
        zkpx2 = x1Hex + zkpx1pos + zkpx1Len + zkpx1 + x2pos + x2Len;
        outputStream.write(hexToBytes(zkpx2));

        String x2 = HexCodec.bytesToHex(X2[0].toString().getBytes());
        String zkpX2Len = "000000";
        String zkpX2ALen = toHexByte(X2[1].toString().length());
        // The two trailing zero bytes close the frame. The reply parser in startPairing skips the
        // same fixed framing.
        String zkpX2A = HexCodec.bytesToHex(X2[1].toString().getBytes()) + "0000";
        zkpx2 = x2 + zkpX2Len + zkpX2ALen + zkpX2A;
        System.out.println("TT===zkpX2=="+zkpx2);
        outputStream.write(hexToBytes(zkpx2));
        // The frame is split across several write calls and flushed only at the end. The receiver
        // therefore sees it as one stream.
        outputStream.flush();
    }

    /**
     * Serialises round2Payload as A, the participant id, and the two-element knowledge proof. The
     * framing matches sendRound1's scheme.
     */
    private void sendRound2(OutputStream outputStream) throws IOException {
        String accountMaterial = round2Payload.getA().toString();
        String accountSalt = round2Payload.getParticipantId();
        List<String> miterialarr = new ArrayList<>();
        // Only the first two proof values are used. A proof with fewer than two elements would
        // throw at get(1).
        for(BigInteger val : round2Payload.getKnowledgeProofForX2s()) {
            miterialarr.add(val.toString());
        }
        String x3 = miterialarr.get(0);
        String zkpx3 =  miterialarr.get(1);

        String accountMaterialHex = HexCodec.bytesToHex(accountMaterial.getBytes());
        String accountSaltpos = "0b0001000000";
        String accountSaltLen = toHexByte(accountSalt.length());
        String accountSaltHex = HexCodec.bytesToHex(accountSalt.getBytes());
        String devicepos = "0f00030b000000020000";
        String deviceLen = toHexByte(x3.length());
        // This first chunk runs from the frame header through the length of the first proof value.
        // The proof digits follow in the next write.
        String zkpx2 = "800100010000001173656e64526f756e64325061796c6f6164000000020c00010b00020000" + toHexByte(accountMaterial.length())
                + accountMaterialHex + accountSaltpos + accountSaltLen + accountSaltHex + devicepos + deviceLen;
        System.out.println("TT===hexy1=="+zkpx2);
        outputStream.write(hexToBytes(zkpx2));

        String deviceNameHex = HexCodec.bytesToHex(x3.getBytes());
        String x3pos = "000000";
        String x3Len = toHexByte(zkpx3.length());
        // Trailing zero bytes end the message, the same way sendRound1 ends it.
        String x1Hex = HexCodec.bytesToHex(zkpx3.getBytes()) + "0000";
        zkpx2 = deviceNameHex + x3pos + x3Len + x1Hex;
        System.out.println("TT===hexy2=="+zkpx2);
        outputStream.write(hexToBytes(zkpx2));

        outputStream.flush();
    }

    /**
     * Sends the round 3 MAC tag as decimal text, followed by the participant id. This needs
     * round3Payload to be set first.
     */
    private void sendRound3(OutputStream outputStream) throws IOException {
        String macTag = round3Payload.getMacTag().toString();
        String pid = round3Payload.getParticipantId();
        System.out.println("TT===macTag=="+macTag);
        System.out.println("TT===SendRound3 pid=="+pid);
        // The header literal has three zero bytes before the MAC tag length, so it assumes the
        // tag's decimal length fits in one byte.
        String zkpx2 = "800100010000001173656e64526f756e64335061796c6f6164000000030c00010b0002000000" + toHexByte(macTag.length())+ HexCodec.bytesToHex(macTag.getBytes())+
                "0b0001000000" + toHexByte(pid.length())+HexCodec.bytesToHex(pid.getBytes())+"0000";
        outputStream.write(hexToBytes(zkpx2));
        outputStream.flush();
    }

    /**
     * Returns null on bad input, a send failure, a missing reply or a failed round 1 or 2 check.
     * It returns "FAIL" when the MAC tag is rejected. Otherwise it returns the Base64 HMAC-SHA256
     * of the keying material, keyed with the PIN, or "" if that HMAC cannot be computed. It blocks
     * while polling, so it must not run on the UI thread.
     */
    public String startPairing(ComponentActivity actvty, Context ctx, int i, String pin) {
        System.out.println("ATVA==startPairing==PIN==****");
        // The PIN must be exactly four characters, and socket slot i must already hold a connected
        // socket.
        if (pin==null|| pin.length() != 4 || MyAV.tcpSockets[i] == null){
            return null;
        }

        // 开启 mDNS 自动发现并保存设置
        if (MyAV.mdnsAutoDiscovery != 1) {
            // Persists the discovery setting under "UserInfo" with commit, which writes
            // synchronously, so the setting survives a restart.
            MyAV.mdnsAutoDiscovery = 1;
            SharedPreferences settings;
            SharedPreferences.Editor editor;
            settings = actvty.getSharedPreferences("UserInfo", 0);
            editor = settings.edit();
            editor.putInt("MDNSAUTODISCOVERY", MyAV.mdnsAutoDiscovery);
            editor.commit();
        }

        InetAddress deviceToConnectTo = null;
        try {
            // Column 3 of the product row is resolved as the host. If it fails, deviceToConnectTo
            // stays null and is passed on as is.
            deviceToConnectTo = InetAddress.getByName(MyAV.productTable[i][3]);
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
        }

        deviceUuid = MyAV.deviceUuid;
        deviceUuid = deviceUuid.replace("-", "");
        // This header-only request opens the pairing service on the peer. The J-PAKE frames below
        // are written directly to the same socket afterwards.
        String cmdSendFastConnect = "POST /whisperlink HTTP/1.0\r\n" + "x-amzn-dev-uuid:" + deviceUuid + "\r\n" + "x-amzn-dev-name:MyAV(Android)\r\n"+"x-amzn-dev-type:0\r\n"+"x-amzn-dev-version:0\r\n"
                + "x-amzn-cli-app-id:com.amazon.storm.lightning.client.aosp\r\n" + "x-amzn-svc-uuid:amzn.jpake\r\n"+"x-amzn-svc-version:0\r\n" + "x-amzn-channel:inet\r\n" + "x-amzn-connection-id:2127\r\n"+"x-amzn-connection-version:0\r\n"+"x-amzn-ser-read-timeout:0\r\n\r\n";
        // Reuses the port of the existing socket i, so the request goes to the same endpoint the
        // pairing frames use.
        int portno = MyAV.tcpSockets[i].getPort();
        SocketSender.sendBytes(actvty, ctx,
                cmdSendFastConnect.getBytes(), i, 0, portno, deviceToConnectTo);

        // The fixed p, q and g define the prime-order group. Both peers must use identical values,
        // or round 1 validation fails.
        JPAKEPrimeOrderGroup group = new JPAKEPrimeOrderGroup(
                // p
                new BigInteger(
                        "90066455B5CFC38F9CAA4A48B4281F292C260FEEF01FD61037E56258A7795A1C7AD46076982CE6BB956936C6AB4DCFE05E6784586940CA544B9B2140E1EB523F009D20A7E7880E4E5BFA690F1B9004A27811CD9904AF70420EEFD6EA11EF7DA129F58835FF56B89FAA637BC9AC2EFAAB903402229F491D8D3485261CD068699B6BA58A1DDBBEF6DB51E8FE34E8A78E542D7BA351C21EA8D8F1D29F5D5D15939487E27F4416B0CA632C59EFD1B1EB66511A5A0FBF615B766C5862D0BD8A3FE7A0E0DA0FB2FE1FCB19E8F9996A8EA0FCCDE538175238FC8B0EE6F29AF7F642773EBE8CD5402415A01451A840476B2FCEB0E388D30D4B376C37FE401C2A2C2F941DAD179C540C1C8CE030D460C4D983BE9AB0B20F69144C1AE13F9383EA1C08504FB0BF321503EFE43488310DD8DC77EC5B8349B8BFE97C2C560EA878DE87C11E3D597F1FEA742D73EEC7F37BE43949EF1A0D15C3F3E3FC0A8335617055AC91328EC22B50FC15B941D3D1624CD88BC25F3E941FDDC6200689581BFEC416B4B2CB73",
                        16),
                // q
                new BigInteger(
                        "CFA0478A54717B08CE64805B76E5B14249A77A4838469DF7F7DC987EFCCFB11D",
                        16),
                // g
                new BigInteger(
                        "5E5CBA992E0A680D885EB903AEA78E4A45A469103D448EDE3B7ACCC54D521E37F84A4BDD5B06B0970CC2D2BBB715F7B82846F9A0C393914C792E6A923E2117AB805276A975AADB5261D91673EA9AAFFEECBFA6183DFCB5D3B7332AA19275AFA1F8EC0B60FB6F66CC23AE4870791D5982AAD1AA9485FD8F4A60126FEB2CF05DB8A7F0F09B3397F3937F2E90B9E5B9C9B6EFEF642BC48351C46FB171B9BFA9EF17A961CE96C7E7A7CC3D3D03DFAD1078BA21DA425198F07D2481622BCE45969D9C4D6063D72AB7A0F08B2F49A7CC6AF335E08C4720E31476B67299E231F8BD90B39AC3AE3BE0C6B6CACEF8289A2E2873D58E51E029CAFBD55E6841489AB66B5B4B9BA6E2F784660896AFF387D92844CCB8B69475496DE19DA2E58259B090489AC8E62363CDF82CFD8EF2A427ABCD65750B506F56DDE3B988567A88126B914D7828E2B63A6D7ED0747EC59E0E0A23CE7D8A74C1D2C2A7AFB6A29799620F00E11C33787F7DED3B30E1A22D09F1FBDA1ABBBFBF25CAE05A13F812E34563F99410E73B",
                        16));

        HashFunction digest = new HashFunction();
        SecureRandom random = new SecureRandom();
        // Uses the dash-free UUID as the participant id, and the four PIN characters as the shared
        // password.
        jpakeSession = new JPAKEParticipant(deviceUuid, pin.toCharArray(),
                group,
                digest, random);

        JPAKERound1Payload ownRound1Payload = jpakeSession.createRound1PayloadToSend();
        try {
            // Short pause so the peer can handle the connect request before round 1 arrives.
            Thread.sleep(150);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            // Only a round 1 write failure aborts. Later send failures are logged, and the code
            // goes on to wait for replies.
            sendRound1(MyAV.tcpSockets[i].getOutputStream(), ownRound1Payload);
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("TT==963 exception="+e);
            return null;
        }
        String msg;
        // The reply is located by searching the whole receive buffer, decoded as a string, for its
        // message name.
        int sendRound1PayloadPos = new String(NetworkState.packetBuffers[i].array()).indexOf("sendRound1Payload");
        // Polls every 100 ms until the name appears or pendingCount becomes 1. There is no timeout
        // besides that flag.
        while (sendRound1PayloadPos < 0 && NetworkState.pendingCount != 1) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendRound1PayloadPos = new String(NetworkState.packetBuffers[i].array()).indexOf("sendRound1Payload");
        }
        // Extra wait so the rest of the reply can arrive after its name is first seen.
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // 保留此时的缓冲区内容，后续轮次先在其中查找
        String readStr = new String(
                NetworkState.packetBuffers[i].array());
        System.out.println("TT==GETTING Round1Reply sendRound1PayloadPos="+sendRound1PayloadPos);
        byte[] rpl = new byte[5000];
        // A missing reply ends the pairing with null.
        if (sendRound1PayloadPos < 0) {
            return null;
        }
        // Copies from 9 bytes before the name. The buffer must hold at least 5000 bytes from
        // there, and the name must sit at offset 9 or later, or arraycopy throws.
        System.arraycopy(NetworkState.packetBuffers[i].array(),
                (sendRound1PayloadPos - 9), rpl, 0, 5000);
        msg = new String(rpl);
        System.out.println("TT==Round1Reply=="+ HexCodec.bytesToHex(rpl));
        // message name
        int startpos = 9 + readHex(rpl, 7);
        // Bytes 7 and 8 hold the name length, so startpos is the first byte after the name. For
        // example, the 17-character "sendRound1Payload" gives startpos 26.
        msg.substring(9, startpos);
        // accountMaterial
        int startRowPos = startpos + 12;
        // Skips 12 bytes of fixed framing to the low two bytes of the first value's length. The
        // value begins two bytes later. Offsets into msg are treated as byte offsets into rpl.
        int accountMaterialLen = readHex(rpl, startRowPos);
        int endpos = startRowPos + 2 + accountMaterialLen;
        String accountMaterial = msg.substring(startRowPos + 2,
                endpos);
        // accountSalt
        startRowPos = endpos + 5;
        // Each following string skips 5 bytes: a 3-byte field header and the high two length
        // bytes.
        int accountSaltLen = readHex(rpl, startRowPos);
        endpos = startRowPos + 2 + accountSaltLen;
        String accountSalt = msg.substring(
                startRowPos + 2, endpos);
        // X1
        startRowPos = endpos + 5;
        int x1len = readHex(rpl, startRowPos);
        endpos = startRowPos + 2 + x1len;
        String x1 = msg.substring(startRowPos + 2,
                endpos);
        // X2
        startRowPos = endpos + 10;
        // The 10-byte skips step over a list header as well. The 2-byte skips step to the next
        // element's length.
        int x2len = readHex(rpl, startRowPos);
        endpos = startRowPos + 2 + x2len;
        String x2 = msg.substring(startRowPos + 2,
                endpos);
        // zkpX1
        startRowPos = endpos + 2;
        int zkpx1len = readHex(rpl, startRowPos);
        endpos = startRowPos + 2 + zkpx1len;
        String zkpX1 = msg.substring(startRowPos + 2,
                endpos);
        // zkpX2
        startRowPos = endpos + 10;
        int zkpx2len = readHex(rpl, startRowPos);
        endpos = startRowPos + 2 + zkpx2len;
        String zkpX2 = msg.substring(startRowPos + 2,
                endpos);
        // zkpX2 second value
        startRowPos = endpos + 2;
        int zkpx2Part2len = readHex(rpl, startRowPos);
        endpos = startRowPos + 2 + zkpx2Part2len;
        String zkpX2Part2 = msg.substring(startRowPos + 2,
                endpos);

        BigInteger[] X1 = new BigInteger[2];
        if(x2.length()<1){
            return null;
        }
        // The fields are mapped in reply order. The fourth string and the fifth form the first
        // proof, and the sixth and seventh form the second. The first string is the participant
        // id, the second is gx1, and the third is gx2.
        X1[0] = new BigInteger(x2);
        X1[1] = new BigInteger(zkpX1);
        BigInteger[] X2 = new BigInteger[2];
        X2[0] = new BigInteger(zkpX2);
        X2[1] = new BigInteger(zkpX2Part2);

        JPAKERound1Payload round1Payload = new JPAKERound1Payload(accountMaterial,
                new BigInteger(accountSalt), new BigInteger(x1), X1, X2);
        try {
            // Validation throws CryptoException if the proofs fail or the peer reuses our
            // participant id, and pairing then returns null.
            jpakeSession.validateRound1PayloadReceived(round1Payload);
        } catch (CryptoException e) {
            e.printStackTrace();
            return null;
        }
        // Creating round 2 requires round 1 to have been validated first.
        round2Payload = jpakeSession.createRound2PayloadToSend();
        try {
            sendRound2(MyAV.tcpSockets[i].getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Searches the snapshot taken after round 1 first, so a round 2 reply that arrived early
        // is found without polling.
        int sendRound2PayloadPos = readStr.indexOf("sendRound2Payload");
        while (sendRound2PayloadPos < 0 && NetworkState.pendingCount != 1) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            System.out.println("TT==GETTING Round1Reply sendRound1PayloadPos="+sendRound1PayloadPos);
            readStr = new String(NetworkState.packetBuffers[i].array());
            sendRound2PayloadPos = readStr.indexOf("sendRound2Payload");
        }
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        byte[] rpl2 = new byte[5000];
        if (sendRound2PayloadPos < 0) {
            return null;
        }
        // The same preconditions on buffer size and offset apply here as for the round 1 copy.
        System.arraycopy(NetworkState.packetBuffers[i].array(),
                (sendRound2PayloadPos - 9), rpl2, 0, 5000);
        msg = new String(rpl2);

        // Round 2 layout: a participant id string, then A, then a two-element proof list reached
        // through a 10-byte skip.
        startpos = 9 + readHex(rpl2, 7);
        msg.substring(9, startpos);
        startRowPos = startpos + 12;
        accountMaterialLen = readHex(rpl2, startRowPos);
        endpos = startRowPos + 2 + accountMaterialLen;
        accountMaterial = msg.substring(startRowPos + 2,
                endpos);
        // accountSalt
        startRowPos = endpos + 5;
        accountSaltLen = readHex(rpl2, startRowPos);
        endpos = startRowPos + 2 + accountSaltLen;
        accountSalt = msg.substring(
                startRowPos + 2, endpos);
        // X1
        startRowPos = endpos + 10;
        x1len = readHex(rpl2, startRowPos);
        endpos = startRowPos + 2 + x1len;
        x1 = msg.substring(startRowPos + 2,
                endpos);
        // X2
        startRowPos = endpos + 2;
        x2len = readHex(rpl2, startRowPos);
        endpos = startRowPos + 2 + x2len;
        x2 = msg.substring(startRowPos + 2,
                endpos);
        BigInteger[] newmaterials = new BigInteger[2];
        // A non-digit value makes the BigInteger constructor throw NumberFormatException, which is
        // not caught here.
        newmaterials[0] = new BigInteger(x1);
        newmaterials[1] = new BigInteger(x2);

        // The first string of the reply becomes the participant id, and the second becomes A.
        JPAKERound2Payload receivedRound2Payload = new JPAKERound2Payload(accountMaterial,
                new BigInteger(accountSalt), newmaterials);

        try {
            jpakeSession.validateRound2PayloadReceived(receivedRound2Payload);
        } catch (CryptoException e) {
            e.printStackTrace();
            return null;
        }
        // The keying material can be calculated only after both rounds are validated.
        sharedKey = jpakeSession.calculateKeyingMaterial();
        // Builds our MAC tag from the keying material. The peer checks it against its own tag.
        round3Payload = jpakeSession.createRound3PayloadToSend(sharedKey);
        try {
            sendRound3(MyAV.tcpSockets[i].getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Starts from readStr, as it stood after round 2, before reading the buffer again. There
        // is no settling sleep before this copy.
        int sendRound3PayloadPos = readStr.indexOf("sendRound3Payload");
        while (sendRound3PayloadPos < 0 && NetworkState.pendingCount != 1) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendRound3PayloadPos = new String(NetworkState.packetBuffers[i]
                    .array()).indexOf("sendRound3Payload");
        }

        byte[] rpl3 = new byte[5000];
        if (sendRound3PayloadPos < 0) {
            return null;
        }
        // Like the earlier copies, this needs at least 5000 bytes in the buffer after the start
        // offset.
        System.arraycopy(NetworkState.packetBuffers[i].array(),
                (sendRound3PayloadPos - 9), rpl3, 0, 5000);
        msg = new String(rpl3);
        startpos = 9 + readHex(rpl3, 7);
        msg.substring(9, startpos);
        startRowPos = startpos + 12;
        int macTagMaterialLen = readHex(rpl3, startRowPos);
        endpos = startRowPos + 2 + macTagMaterialLen;
        String infoStr = msg.substring(startRowPos + 2,
                endpos);
        // The first string field carries the peer's status text. When the peer rejects our tag,
        // pairing returns "FAIL" without reading a tag.
        if (infoStr !=null && infoStr.contains("EXCEPTION: Partner MacTag validation failed")) {
            return "FAIL";
        }
        // The tag length sits 5 bytes past the status string. The tag itself fills the macTagLen
        // bytes that end at endpos + 7 + macTagLen.
        int macTagLen = readHex(rpl3, endpos + 5);
        endpos = endpos + 7 + macTagLen;
        remoteMacTag = msg.substring(endpos - macTagLen, endpos);
        try {
            // Uses the participant id from the round 2 reply. A bad or non-numeric tag returns
            // "FAIL".
            jpakeSession.validateRound3PayloadReceived(
                    new JPAKERound3Payload(accountMaterial, new BigInteger(remoteMacTag)), sharedKey);
        } catch (CryptoException | NumberFormatException e) {
            e.printStackTrace();
            return "FAIL";
        }
        String hmacSHA256 = "";
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            // The raw PIN bytes serve as the HMAC key. Both sides must use the same PIN and the
            // same signed big-endian bytes of the keying material to get matching output.
            SecretKeySpec secret_key = new SecretKeySpec(pin.getBytes(), "HmacSHA256");
            sha256_HMAC.init(secret_key);
            sha256_HMAC.update(sharedKey.toByteArray());
            byte[] mac_data = sha256_HMAC.doFinal();
            hmacSHA256 = Base64.encodeToString(mac_data, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        System.out.println("TT===send Pin== ****");
        // If HmacSHA256 is unavailable or the key is rejected, this returns the empty string, not
        // null.
        return hmacSHA256;
    }

}
