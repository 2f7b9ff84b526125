package app.pairing3;

import com.ixveren.myav.AppStart;
import com.ixveren.myav.MyAV;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.crypto.CryptoException;
import org.spongycastle.crypto.agreement.jpake.JPAKEParticipant;
import org.spongycastle.crypto.agreement.jpake.JPAKEPrimeOrderGroups;
import org.spongycastle.crypto.agreement.jpake.JPAKERound1Payload;
import org.spongycastle.crypto.agreement.jpake.JPAKERound2Payload;
import org.spongycastle.crypto.agreement.jpake.JPAKERound3Payload;
import org.spongycastle.crypto.digests.SHA1Digest;

import app.crypto.SignedKeyEncryptor;
import app.pairing2.AppleTvPairer;
import app.state.NetworkState;
import app.clicks.AddDeviceTest;
import devices.HttpDevice;
import devices.UdpDevice;
import app.util.HexCodec;

import static com.ixveren.myav.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {

    static final BigInteger N = new BigInteger(1, SrpClient.GROUP_PRIME);
    static final BigInteger G = BigInteger.valueOf(5);
    static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Pairing with the PIN a streamer shows, the user's way: the MERIDEL MS4K (a stand-in on
     * 127.0.0.1:49153 doing its side of pair-setup by the published algorithms: SRP-6a 3072-bit
     * SHA-512, HKDF-SHA512, ChaCha20-Poly1305, Ed25519) is added by IP and asks for the PIN; a wrong
     * PIN fails at the proof and the screen asks again; the right one gives a credential whose key
     * signs as the controller the streamer stored, and the link, opened again, starts the encrypted
     * session. iTunes / Apple TV "Remote" pairing (DACP): the app announces itself by mDNS and waits
     * on :65170; the TV, once its user typed the code, calls in, and the app logs in on the TV's
     * :3689 and keeps its id.
     */
    @Test
    public void pairingWithTvs() throws Exception {
        try (ServerSocket server = new ServerSocket(49153, 5, InetAddress.getLoopbackAddress());
             HttpDevice upnp = new HttpDevice(50087).answer("/description.xml", "text/xml",
                     AddDeviceTest.description("Lounge", "MS-4K", "4d533400-0000-4000-8000-00a0de123456"))) {
            AppleTv tv = new AppleTv("1234");
            tv.listen(server);
            MyAV activity = AppStart.start();
            AddDeviceTest.connect(activity, "STREAMER,IPTV", "MERIDEL", "MS4K");
            enterCode(activity, "9999", () -> tv.starts == 1);
            waitFor("the proof refused, asked again", () -> tv.starts == 2 && activity.findViewById(50010) != null);
            assertFalse("no M5 after a refused proof", tv.controllerSigned);
            enterCode(activity, "1234", () -> true);
            waitFor("paired, the session started", () -> tv.verifyStarted && activity.findViewById(50010) == null);
            assertTrue("the streamer accepted the proof and the controller's signature", tv.controllerSigned);
            String[] parts = MyAV.productTable[MyAV.currentLayout][38].split("-");
            assertEquals(HexCodec.bytesToHex(tv.ownKey), parts[0]);
            byte[] probe = "pair-verify".getBytes(StandardCharsets.UTF_8);
            assertTrue(verify(tv.controllerKey, probe, new SignedKeyEncryptor(HexCodec.hexToBytes(parts[1])).sign(probe)));

            remotePairingByDacp(activity);
        }
    }

    /** The DACP "Remote" pairing: mDNS announcement, the TV's call on :65170, the login on its :3689. */
    private static void remotePairingByDacp(MyAV activity) throws Exception {
        try (UdpDevice mdns = new UdpDevice(5353, "224.0.0.251"); HttpDevice itunes = new HttpDevice(3689)) {
            itunes.answer("/login", "application/x-dmap-tagged", "mlog\0\0\0\14mlid\0\0\0\4\u0012\u0034\u0056\u0078");
            MyAV.productTable[12][3] = "127.0.0.1";
            NetworkState.messageBuilders[12] = new StringBuilder();
            new AppleTvPairer().startPairing(activity, activity, 12);
            long end = System.currentTimeMillis() + 5000;
            while (!mdns.received().contains("_touch-remote") && System.currentTimeMillis() < end) Thread.sleep(20);
            assertTrue(mdns.received().contains("\15_touch-remote\4_tcp\5local"));
            String reply;
            try (Socket itunesCall = new Socket(InetAddress.getLoopbackAddress(), 65170)) {
                itunesCall.getOutputStream().write("GET /pair?pairingcode=0AB1C2D3&servicename=0123456789ABCDEF HTTP/1.1\r\n\r\n".getBytes());
                byte[] buffer = new byte[1024];
                reply = new String(buffer, 0, itunesCall.getInputStream().read(buffer), StandardCharsets.ISO_8859_1);
            }
            assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK") && reply.contains("cmpa") && reply.contains("cmty\0\0\0\7Android"));
            while (MyAV.productTable[12][38] == null && System.currentTimeMillis() < end + 5000) Thread.sleep(20);
            assertEquals("" + 0x12345678, MyAV.productTable[12][38]);
            assertTrue(itunes.requests().contains("GET /login?pairing-guid=0x"));
        }
    }

    /** Types code into the pairing screen, once ready says it may, and presses OK. */
    static void enterCode(MyAV activity, String code, java.util.function.BooleanSupplier ready) throws Exception {
        waitFor("the pairing screen", () -> activity.findViewById(50010) != null && activity.findViewById(60001) != null && ready.getAsBoolean());
        ((EditText) activity.findViewById(60001)).setText(code);
        AppStart.find(activity.findViewById(50010), v -> "PIN".equals(v.getTag()) && !(v instanceof EditText)).performClick();
    }

    /**
     * The Fire TV's side: whisperlink's J-PAKE service (spongycastle's JPAKEParticipant), thrift-binary
     * calls answered in kind; each whisperlink request on its link is a new attempt.
     */
    static class FireTv {
        final String pin;
        volatile String received = "";
        volatile int attempts;
        volatile BigInteger keyingMaterial;

        FireTv(String pin) {
            this.pin = pin;
        }

        void listen(ServerSocket server) {
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    OutputStream out = s.getOutputStream();
                    while (true) {
                        String request = "";
                        while (!request.endsWith("\r\n\r\n")) request += (char) in.readByte();
                        received += request;
                        attempts++;
                        pair(in, out);
                    }
                } catch (java.io.EOFException | java.net.SocketException closed) {
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        }

        void pair(DataInputStream in, OutputStream out) throws Exception {
            JPAKEParticipant tv = new JPAKEParticipant("firetv", pin.toCharArray(), JPAKEPrimeOrderGroups.NIST_3072, new SHA1Digest(), RANDOM);
            out.write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
            JPAKERound1Payload own1 = tv.createRound1PayloadToSend();
            Object[] r1 = call(in);
            tv.validateRound1PayloadReceived(new JPAKERound1Payload((String) r1[1], big(r1[2]), big(r1[3]),
                    bigs(r1[4]), bigs(r1[5])));
            out.write(reply("sendRound1Payload", own1.getParticipantId(), own1.getGx1().toString(), own1.getGx2().toString(),
                    strings(own1.getKnowledgeProofForX1()), strings(own1.getKnowledgeProofForX2())));
            JPAKERound2Payload own2 = tv.createRound2PayloadToSend();
            Object[] r2 = call(in);
            tv.validateRound2PayloadReceived(new JPAKERound2Payload((String) r2[1], big(r2[2]), bigs(r2[3])));
            out.write(reply("sendRound2Payload", own2.getParticipantId(), own2.getA().toString(), strings(own2.getKnowledgeProofForX2s())));
            Object[] r3 = call(in);
            BigInteger keying = tv.calculateKeyingMaterial();
            JPAKERound3Payload own3 = tv.createRound3PayloadToSend(keying);
            try {
                tv.validateRound3PayloadReceived(new JPAKERound3Payload((String) r3[1], big(r3[2])), keying);
            } catch (CryptoException e) {
                out.write(reply("sendRound3Payload", "EXCEPTION: Partner MacTag validation failed", ""));
                return;
            }
            keyingMaterial = keying;
            out.write(reply("sendRound3Payload", "OK", own3.getMacTag().toString()));
        }

        /** Reads one thrift-binary call; returns its argument struct's fields by id. */
        static Object[] call(DataInputStream in) throws Exception {
            in.readInt();
            in.readFully(new byte[in.readInt()]);
            in.readInt();
            in.readByte();
            in.readShort();
            Object[] fields = new Object[8];
            for (int type = in.readByte(); type != 0; type = in.readByte()) {
                short id = in.readShort();
                if (type == 0x0b) {
                    fields[id] = string(in);
                } else {
                    in.readByte();
                    String[] list = new String[in.readInt()];
                    for (int i = 0; i < list.length; i++) list[i] = string(in);
                    fields[id] = list;
                }
            }
            in.readByte();
            return new Object[]{null, fields[1], fields[2], fields[3], fields[4], fields[5]};
        }

        static String string(DataInputStream in) throws Exception {
            byte[] text = new byte[in.readInt()];
            in.readFully(text);
            return new String(text, StandardCharsets.US_ASCII);
        }

        /** A thrift-binary reply (after one byte of framing) whose struct holds the fields in order. */
        static byte[] reply(String method, Object... fields) throws Exception {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
            out.writeByte(0);
            out.writeInt(0x80010002);
            out.writeInt(method.length());
            out.writeBytes(method);
            out.writeInt(0);
            out.writeByte(0x0c);
            out.writeShort(0);
            for (int i = 0; i < fields.length; i++) {
                String[] values = fields[i] instanceof String ? new String[]{(String) fields[i]} : (String[]) fields[i];
                out.writeByte(fields[i] instanceof String ? 0x0b : 0x0f);
                out.writeShort(i + 1);
                if (!(fields[i] instanceof String)) {
                    out.writeByte(0x0b);
                    out.writeInt(values.length);
                }
                for (String value : values) {
                    out.writeInt(value.length());
                    out.writeBytes(value);
                }
            }
            out.writeShort(0);
            return bytes.toByteArray();
        }

        static BigInteger big(Object text) {
            return new BigInteger((String) text);
        }

        static BigInteger[] bigs(Object texts) {
            return Arrays.stream((String[]) texts).map(BigInteger::new).toArray(BigInteger[]::new);
        }

        static String[] strings(BigInteger[] values) {
            return Arrays.stream(values).map(BigInteger::toString).toArray(String[]::new);
        }
    }

    /**
     * The streamer's side of pair-setup M2..M6, on each link it is opened: a start frame is answered
     * with its salt and key (the same on that link), then the proof and the exchange follow; a
     * verify-start frame on a later link starts the paired session.
     */
    static class AppleTv {
        final String pin;
        volatile int starts;
        volatile boolean controllerSigned, verifyStarted;
        byte[] controllerKey;
        final byte[] ownKey;
        final SignedKeyEncryptor ownSigner;

        AppleTv(String pin) throws Exception {
            this.pin = pin;
            SignedKeyEncryptor.KeyPairHolder own = SignedKeyEncryptor.KeyPairHolder.generate();
            ownKey = own.getSecond();
            ownSigner = new SignedKeyEncryptor(own.getFirst());
        }

        void listen(ServerSocket server) {
            new Thread(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket s = server.accept();
                        new Thread(() -> serve(s)).start();
                    } catch (Exception e) {
                        return;
                    }
                }
            }).start();
        }

        void serve(Socket s) {
            try (Socket link = s) {
                DataInputStream in = new DataInputStream(link.getInputStream());
                OutputStream out = link.getOutputStream();
                byte[] salt = random(16), m2 = null, A = null, m1 = null, K = null;
                BigInteger b = new BigInteger(1, random(32));
                BigInteger v = G.modPow(new BigInteger(1, sha512(salt, sha512(("Pair-Setup:" + pin).getBytes()))), N);
                BigInteger k = new BigInteger(1, sha512(pad(N), pad(G)));
                byte[] B = pad(k.multiply(v).add(G.modPow(b, N)).mod(N));
                while (true) {
                    byte[] frame = frame(in);
                    if (frame[0] == 5) verifyStarted = true;
                    if (frame[0] == 3) {
                        if (m2 == null) {
                            starts++;
                            m2 = concat(HexCodec.hexToBytes("040001a4e1435f7064929901060102" + "0210"), salt, HexCodec.hexToBytes("03ff"),
                                    Arrays.copyOfRange(B, 0, 255), HexCodec.hexToBytes("0381"), Arrays.copyOfRange(B, 255, 384), new byte[3]);
                        }
                        out.write(m2);
                    }
                    if (frame[0] == 4 && frame[14] == 3) {
                        A = concat(Arrays.copyOfRange(frame, 17, 272), Arrays.copyOfRange(frame, 274, 403));
                        m1 = Arrays.copyOfRange(frame, 405, 469);
                        BigInteger u = new BigInteger(1, sha512(A, B));
                        BigInteger S = new BigInteger(1, A).multiply(v.modPow(u, N)).modPow(b, N);
                        K = sha512(unsigned(S));
                        byte[] hNg = sha512(unsigned(N));
                        byte[] hG = sha512(unsigned(G));
                        for (int i = 0; i < hNg.length; i++) hNg[i] ^= hG[i];
                        if (!Arrays.equals(m1, sha512(hNg, sha512("Pair-Setup".getBytes()), salt, A, B, K))) {
                            out.write(HexCodec.hexToBytes("0400000ce1435f7064760701020601"));
                            continue;
                        }
                        Thread.sleep(200); // a streamer takes its time to check a proof, and the app reads its buffer meanwhile
                        out.write(concat(HexCodec.hexToBytes("0400004ce1435f706491450601040440"), sha512(A, m1, K)));
                    }
                    if (frame[0] == 4 && frame[14] == 5) {
                        byte[] key = hkdf(K, "Pair-Setup-Encrypt-Salt", "Pair-Setup-Encrypt-Info");
                        byte[] tlv = chacha(Cipher.DECRYPT_MODE, key, "PS-Msg05",
                                concat(Arrays.copyOfRange(frame, 17, 272), Arrays.copyOfRange(frame, 274, 308)));
                        byte[] id = Arrays.copyOfRange(tlv, 2, 2 + tlv[1]);
                        controllerKey = Arrays.copyOfRange(tlv, 40, 72);
                        byte[] signature = Arrays.copyOfRange(tlv, 74, 138);
                        byte[] signed = concat(hkdf(K, "Pair-Setup-Controller-Sign-Salt", "Pair-Setup-Controller-Sign-Info"), id, controllerKey);
                        controllerSigned = tlv[0] == 1 && tlv[38] == 3 && tlv[72] == 0x0a && verify(controllerKey, signed, signature);
                        byte[] m6 = chacha(Cipher.ENCRYPT_MODE, key, "PS-Msg06", concat(HexCodec.hexToBytes("0110"),
                                "AppleTV-test-id1".getBytes(), HexCodec.hexToBytes("0320"), ownKey, HexCodec.hexToBytes("0a40"),
                                ownSigner.sign(concat(hkdf(K, "Pair-Setup-Accessory-Sign-Salt", "Pair-Setup-Accessory-Sign-Info"), "AppleTV-test-id1".getBytes(), ownKey))));
                        out.write(concat(HexCodec.hexToBytes("04000090e1435f7064928800058" + "6"), m6));
                    }
                }
            } catch (java.io.EOFException | java.net.SocketException closed) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static byte[] frame(DataInputStream in) throws Exception {
        byte[] header = new byte[4];
        in.readFully(header);
        byte[] body = new byte[((header[1] & 0xff) << 16) | ((header[2] & 0xff) << 8) | (header[3] & 0xff)];
        in.readFully(body);
        return concat(header, body);
    }

    static boolean verify(byte[] rawKey, byte[] data, byte[] signature) throws Exception {
        Signature verifier = Signature.getInstance("Ed25519");
        verifier.initVerify(KeyFactory.getInstance("Ed25519").generatePublic(
                new X509EncodedKeySpec(concat(HexCodec.hexToBytes("302a300506032b6570032100"), rawKey))));
        verifier.update(data);
        return verifier.verify(signature);
    }

    static byte[] hkdf(byte[] ikm, String salt, String info) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA512");
        mac.init(new SecretKeySpec(salt.getBytes(), "HmacSHA512"));
        byte[] prk = mac.doFinal(ikm);
        mac.init(new SecretKeySpec(prk, "HmacSHA512"));
        return Arrays.copyOf(mac.doFinal(concat(info.getBytes(), new byte[]{1})), 32);
    }

    static byte[] chacha(int mode, byte[] key, String nonce, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("ChaCha20-Poly1305");
        cipher.init(mode, new SecretKeySpec(key, "ChaCha20"), new IvParameterSpec(concat(new byte[4], nonce.getBytes())));
        return cipher.doFinal(data);
    }

    static byte[] sha512(byte[]... parts) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-512");
        for (byte[] part : parts) digest.update(part);
        return digest.digest();
    }

    static byte[] pad(BigInteger value) {
        byte[] raw = unsigned(value);
        return concat(new byte[384 - raw.length], raw);
    }

    static byte[] unsigned(BigInteger value) {
        byte[] raw = value.toByteArray();
        return raw[0] == 0 && raw.length > 1 ? Arrays.copyOfRange(raw, 1, raw.length) : raw;
    }

    static byte[] random(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }
}
