package app.pairing3;

import com.ixveren.myav.AppStart;
import com.ixveren.myav.MyAV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import app.clicks.AddDeviceTest;
import app.net.NetTest;
import app.tls.TlsConnection;
import app.tls.TlsSender;
import app.util.HexCodec;
import devices.HttpDevice;
import devices.WebSocketDevice;

import static com.ixveren.myav.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Pairing the NOVARA NS20 over TLS (a stand-in on 127.0.0.1:6466), added by IP: the app offers its
 * client certificate and sends the pairing request; the streamer shows a code made of the first byte
 * of SHA-256(client modulus, exponent, its own modulus, exponent, a 2-byte nonce) and the nonce; the
 * secret the app sends for the code typed is that hash, and the streamer's certificate is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidTvPairingTest {

    static final byte[] NONCE = {0x5c, 0x01};

    @Test
    public void pairsWithTheCodeTheStreamerShows() throws Exception {
        // the app makes new client certificates only until their end date (24 April 2025): the phone holds one made
        // before for this streamer (its id: its uuid, 127.0.0.1 gives no MAC)
        NetTest.phoneHoldsAClientCertificate("6466uuid4e533230-0000-4000-8000-00a0de123456-client");
        SSLServerSocket server = (SSLServerSocket) WebSocketDevice.selfSigned().getServerSocketFactory()
                .createServerSocket(6466, 5, InetAddress.getLoopbackAddress());
        server.setWantClientAuth(true);
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        String[] code = new String[1];
        byte[][] hash = new byte[1][];
        new Thread(() -> {
            try (SSLSocket s = (SSLSocket) server.accept()) {
                s.startHandshake();
                RSAPublicKey c = (RSAPublicKey) s.getSession().getPeerCertificates()[0].getPublicKey();
                RSAPublicKey t = (RSAPublicKey) s.getSession().getLocalCertificates()[0].getPublicKey();
                MessageDigest sha = MessageDigest.getInstance("SHA-256");
                for (BigInteger part : new BigInteger[]{c.getModulus(), c.getPublicExponent(), t.getModulus(), t.getPublicExponent()}) {
                    byte[] raw = part.toByteArray();
                    sha.update(raw, raw[0] == 0 ? 1 : 0, raw[0] == 0 ? raw.length - 1 : raw.length);
                }
                hash[0] = sha.digest(NONCE);
                InputStream in = s.getInputStream();
                byte[] buffer = new byte[256];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    received.write(buffer, 0, n);
                    if (received.size() >= 20 && code[0] == null) code[0] = HexCodec.bytesToHex(new byte[]{hash[0][0], NONCE[0], NONCE[1]}).toUpperCase();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        try (HttpDevice upnp = new HttpDevice(50089).answer("/description.xml", "text/xml",
                AddDeviceTest.description("Den", "NS-20", "4e533230-0000-4000-8000-00a0de123456"))) {
            MyAV activity = AppStart.start();
            AddDeviceTest.connect(activity, "STREAMER,IPTV", "NOVARA", "NS20");
            waitFor("the pairing request, the code shown", () -> code[0] != null);
            PairingTest.enterCode(activity, code[0], () -> true);
            waitFor("paired", () -> received.size() >= 20 + 43 && activity.findViewById(50010) == null);
            assertEquals("13080210c801520c0a046d7961761204" + HexCodec.bytesToHex("MyAV".getBytes())
                    + "2a080210c801c202220a20" + HexCodec.bytesToHex(hash[0]), HexCodec.bytesToHex(received.toByteArray()));
            String mac = MyAV.productTable[MyAV.currentLayout][31];
            assertEquals(code[0] + "%@" + mac, activity.getSharedPreferences("UserInfo", 0).getString("AUTHCOOKIE", ""));
            KeyStore phone = KeyStore.getInstance("AndroidKeyStore");
            phone.load(null);
            assertTrue("the streamer's certificate is kept", phone.containsAlias("6466" + mac.replace(":", "") + "-server"));

            // paired, the link opened again trusts the certificate kept
            ByteArrayOutputStream again = new ByteArrayOutputStream();
            new Thread(() -> {
                try (SSLSocket s = (SSLSocket) server.accept()) {
                    again.write(s.getInputStream().read());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            int slot = MyAV.currentLayout;
            TlsConnection.sockets[slot].close();
            new TlsSender().send(activity, activity, "TCPSSL-6466", "K".getBytes(), slot, "127.0.0.1", 6466, false);
            waitFor("the key on the new link", () -> again.size() == 1);
        } finally {
            server.close();
        }
    }
}
