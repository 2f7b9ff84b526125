package app.net;

import android.security.keystore.KeyGenParameterSpec;

import com.ixveren.myav.AppStart;
import com.ixveren.myav.MyAV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import javax.crypto.CipherSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.net.ssl.SSLServerSocket;
import javax.security.auth.x500.X500Principal;
import javax.net.ssl.SSLSocket;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import app.crypto.CertBase64Verifier;
import app.state.NetworkState;
import app.tls.TlsConnection;
import app.tls.TlsSender;
import app.util.HexCodec;
import app.websocket.SocketPool;
import app.websocket.WebSocketPool;
import devices.WebSocketDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetTest {

    /** ws:// devices: the start messages go out once open, the queue unlocks, the device's messages are kept. */
    @Test
    public void websocketDevicesTalkBothWays() throws Exception {
        try (WebSocketDevice tv = new WebSocketDevice(0, null)) {
            MyAV.productTable[4][0] = "ACME";
            MyAV.productTable[4][7] = "2020";
            MyAV.productTable[4][15] = "400";
            new SocketPool(null, null, "ws://127.0.0.1:" + tv.port() + "/remote", 4, "50----hello----50----world", 4);
            assertTrue(tv.received(), tv.await("world", 5000));
            assertTrue(tv.received().contains("Cookie: session=abcd") && tv.received().contains("hello\nworld\n"));
            waitFor(() -> "1".equals(MyAV.commandQueueTable[4][0][11]));
            tv.send("POWER:ON");
            waitFor(() -> NetworkState.messageBuilders[4].toString().contains("POWER:ON"));
            // a second open for the same slot while it is open does nothing
            new SocketPool(null, null, "ws://127.0.0.1:" + tv.port() + "/remote", 4, "0----again", 4);
            Thread.sleep(300);
            assertFalse(tv.received().contains("again"));
        }

        // a Samsung 2014 TV: the socket.io session id from :8000 fills the websocket address
        try (WebSocketDevice samsung = new WebSocketDevice(8000, null)) {
            samsung.httpAnswer("4ac1e5c9:60:60:websocket,xhr-polling");
            MyAV.productTable[5][0] = "SAMSUNG";
            MyAV.productTable[5][3] = "127.0.0.1";
            MyAV.productTable[5][7] = "2014";
            new SocketPool(null, null, "ws://127.0.0.1:8000/socket.io/1/websocket/<samsungsocketurl>", 5, null, 5);
            assertTrue(samsung.received(), samsung.await("GET /socket.io/1/websocket/4ac1e5c9 ", 5000));
            assertTrue(samsung.received().contains("GET /socket.io/1/?t="));
        }

        // wss:// devices with their own certificate, through WebSocketPool with the product's headers
        try (WebSocketDevice secure = new WebSocketDevice(0, WebSocketDevice.selfSigned())) {
            MyAV.productTable[6][15] = "400";
            new WebSocketPool(null, null, "wss://127.0.0.1:" + secure.port() + "/api", 6, "0----{\"method\":\"ms.remote.control\"}", 6,
                    Arrays.asList("Origin,@myav"));
            assertTrue(secure.received(), secure.await("ms.remote.control", 5000));
            assertTrue(secure.received().contains("Origin: myav"));
            secure.send("{\"event\":\"ms.channel.connect\"}");
            waitFor(() -> NetworkState.messageBuilders[6] != null && NetworkState.messageBuilders[6].toString().contains("ms.channel.connect"));
        }
    }

    /**
     * A TLS device (protocol TCPSSL-6466): the app sends the command over TLS with its client
     * certificate from the phone's keystore and keeps the reply; the pairing secret it derives from
     * the code the TV shows (Android TV style) is the one the TV computes. The app makes new client
     * certificates only until 24 April 2025 (their end date); the phone keeps one made before then.
     */
    @Test
    public void tlsDeviceGetsTheClientCertificateAndTheCommand() throws Exception {
        phoneHoldsAClientCertificate("6466-client");
        MyAV activity = AppStart.start();
        StringBuffer got = new StringBuffer();
        X509Certificate[] client = new X509Certificate[1];
        SSLServerSocket tv = (SSLServerSocket) WebSocketDevice.selfSigned().getServerSocketFactory()
                .createServerSocket(0, 1, InetAddress.getLoopbackAddress());
        tv.setWantClientAuth(true);
        new Thread(() -> {
            try (SSLSocket s = (SSLSocket) tv.accept()) {
                s.startHandshake();
                client[0] = (X509Certificate) s.getSession().getPeerCertificates()[0];
                byte[] buffer = new byte[256];
                int n = s.getInputStream().read(buffer);
                got.append(new String(buffer, 0, n, StandardCharsets.ISO_8859_1));
                s.getOutputStream().write("READY".getBytes());
                Thread.sleep(3000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        int slot = 9;
        new TlsSender().send(activity, activity, "TCPSSL-6466", "HELLO".getBytes(), slot, "127.0.0.1", tv.getLocalPort(), false);
        waitFor(() -> got.toString().equals("HELLO"));
        assertEquals("CN=MyAV Phone", client[0].getSubjectX500Principal().getName());
        waitFor(() -> NetworkState.messageBuilders[slot] != null && NetworkState.messageBuilders[slot].toString().contains("READY"));

        // the TV shows hex(hash[0]) + hex(nonce) with hash = SHA-256(client n, e, server n, e, nonce)
        RSAPublicKey c = (RSAPublicKey) client[0].getPublicKey();
        RSAPublicKey t = (RSAPublicKey) TlsConnection.sockets[slot].getSession().getPeerCertificates()[0].getPublicKey();
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        for (BigInteger part : new BigInteger[]{c.getModulus(), c.getPublicExponent(), t.getModulus(), t.getPublicExponent()}) {
            byte[] raw = part.toByteArray();
            sha.update(raw, raw[0] == 0 ? 1 : 0, raw[0] == 0 ? raw.length - 1 : raw.length);
        }
        byte[] hash = sha.digest(new byte[]{0x5c});
        String code = HexCodec.bytesToHex(new byte[]{hash[0], 0x5c}).toUpperCase();
        assertEquals(Base64.getEncoder().encodeToString(hash),
                new CertBase64Verifier().getCertHashBase64(code, slot, TlsConnection.sockets[slot], "6466-client", slot));
        tv.close();
    }

    /** The phone's keystore, holding the client certificate under alias that the app made before its end date. */
    public static void phoneHoldsAClientCertificate(String alias) throws Exception {
        Security.addProvider(new PhoneKeyStore());
        KeyPairGenerator made = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        made.initialize(new KeyGenParameterSpec.Builder(alias, 4).setCertificateSubject(new X500Principal("CN=MyAV Phone"))
                .setCertificateNotBefore(new Date(1700000000000L)).setCertificateNotAfter(new Date(1745452800000L)).build());
        made.generateKeyPair();
    }

    /**
     * The phone's keystore ("AndroidKeyStore"), which Robolectric does not have: keys live in
     * memory, a generated RSA pair gets a self-signed certificate from its KeyGenParameterSpec, its
     * private key is not exported (no encoding) and the keystore does the raw RSA with it, as on a
     * phone.
     */
    public static class PhoneKeyStore extends Provider {
        static final Map<String, Object[]> entries = new java.util.concurrent.ConcurrentHashMap<>();

        public PhoneKeyStore() {
            super("AndroidKeyStore", "1.0", "the phone's keystore");
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyPairGenerator.RSA", Generator.class.getName());
            put("Cipher.RSA/ECB/NoPadding", RawRsa.class.getName());
        }

        public static class RawRsa extends CipherSpi {
            RSAPrivateKey key;
            final java.io.ByteArrayOutputStream input = new java.io.ByteArrayOutputStream();

            protected void engineSetMode(String mode) {
            }

            protected void engineSetPadding(String padding) {
            }

            protected int engineGetBlockSize() {
                return 0;
            }

            protected int engineGetOutputSize(int inputLen) {
                return (key.getModulus().bitLength() + 7) / 8;
            }

            protected byte[] engineGetIV() {
                return null;
            }

            protected java.security.AlgorithmParameters engineGetParameters() {
                return null;
            }

            protected void engineInit(int opmode, Key k, SecureRandom random) {
                key = (RSAPrivateKey) k;
                input.reset();
            }

            protected void engineInit(int opmode, Key k, AlgorithmParameterSpec params, SecureRandom random) {
                engineInit(opmode, k, random);
            }

            protected void engineInit(int opmode, Key k, java.security.AlgorithmParameters params, SecureRandom random) {
                engineInit(opmode, k, random);
            }

            protected byte[] engineUpdate(byte[] in, int offset, int len) {
                input.write(in, offset, len);
                return new byte[0];
            }

            protected int engineUpdate(byte[] in, int offset, int len, byte[] out, int outOffset) {
                input.write(in, offset, len);
                return 0;
            }

            protected byte[] engineDoFinal(byte[] in, int offset, int len) {
                if (in != null) input.write(in, offset, len);
                byte[] raw = new BigInteger(1, input.toByteArray()).modPow(key.getPrivateExponent(), key.getModulus()).toByteArray();
                input.reset();
                byte[] out = new byte[engineGetOutputSize(0)];
                int n = Math.min(raw.length, out.length);
                System.arraycopy(raw, raw.length - n, out, out.length - n, n);
                return out;
            }

            protected int engineDoFinal(byte[] in, int offset, int len, byte[] out, int outOffset) {
                byte[] result = engineDoFinal(in, offset, len);
                System.arraycopy(result, 0, out, outOffset, result.length);
                return result.length;
            }
        }

        public static class Generator extends KeyPairGeneratorSpi {
            KeyGenParameterSpec spec;

            public void initialize(int keysize, SecureRandom random) {
            }

            public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
                spec = (KeyGenParameterSpec) params;
            }

            public KeyPair generateKeyPair() {
                try {
                    KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
                    rsa.initialize(2048);
                    KeyPair pair = rsa.generateKeyPair();
                    X500Name subject = new X500Name(spec.getCertificateSubject().getName());
                    Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(subject,
                            spec.getCertificateSerialNumber(), spec.getCertificateNotBefore(), spec.getCertificateNotAfter(), subject,
                            pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
                    RSAPrivateKey full = (RSAPrivateKey) pair.getPrivate();
                    RSAPrivateKey kept = new RSAPrivateKey() {
                        public BigInteger getPrivateExponent() { return full.getPrivateExponent(); }
                        public BigInteger getModulus() { return full.getModulus(); }
                        public String getAlgorithm() { return "RSA"; }
                        public String getFormat() { return null; }
                        public byte[] getEncoded() { return null; }
                    };
                    entries.put(spec.getKeystoreAlias(), new Object[]{kept, new Certificate[]{cert}});
                    return new KeyPair(pair.getPublic(), kept);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        public static class Store extends KeyStoreSpi {
            public Key engineGetKey(String alias, char[] password) {
                Object[] e = entries.get(alias);
                return e == null ? null : (Key) e[0];
            }

            public Certificate[] engineGetCertificateChain(String alias) {
                Object[] e = entries.get(alias);
                return e == null || e[0] == null ? null : (Certificate[]) e[1];
            }

            public Certificate engineGetCertificate(String alias) {
                Object[] e = entries.get(alias);
                return e == null ? null : ((Certificate[]) e[1])[0];
            }

            public Date engineGetCreationDate(String alias) {
                return new Date();
            }

            public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
                entries.put(alias, new Object[]{key, chain});
            }

            public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
                throw new UnsupportedOperationException();
            }

            public void engineSetCertificateEntry(String alias, Certificate cert) {
                entries.put(alias, new Object[]{null, new Certificate[]{cert}});
            }

            public void engineDeleteEntry(String alias) {
                entries.remove(alias);
            }

            public Enumeration<String> engineAliases() {
                return Collections.enumeration(new ArrayList<>(entries.keySet()));
            }

            public boolean engineContainsAlias(String alias) {
                return entries.containsKey(alias);
            }

            public int engineSize() {
                return entries.size();
            }

            public boolean engineIsKeyEntry(String alias) {
                return entries.containsKey(alias) && entries.get(alias)[0] != null;
            }

            public boolean engineIsCertificateEntry(String alias) {
                return entries.containsKey(alias) && entries.get(alias)[0] == null;
            }

            public String engineGetCertificateAlias(Certificate cert) {
                for (Map.Entry<String, Object[]> e : entries.entrySet()) {
                    if (((Certificate[]) e.getValue()[1])[0].equals(cert)) return e.getKey();
                }
                return null;
            }

            public void engineStore(OutputStream stream, char[] password) {
            }

            public void engineStore(KeyStore.LoadStoreParameter param) {
            }

            public void engineLoad(InputStream stream, char[] password) {
            }
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(20);
        assertTrue("timed out", condition.getAsBoolean());
    }
}
