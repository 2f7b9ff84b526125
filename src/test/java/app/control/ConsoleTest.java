package app.control;

import android.view.View;
import android.view.ViewGroup;

import com.ixveren.myav.AppStart;
import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import app.clicks.AddDeviceTest;
import devices.HttpDevice;
import devices.UdpDevice;

import static com.ixveren.myav.AppStart.waitFor;
import static org.junit.Assert.assertTrue;

/**
 * A games console on UDP (MICROSOFT XBOXONE on 127.0.0.1:5050), added by IP: its first key finds the
 * console by broadcast; the console answers with its certificate, whose name the app keeps and its
 * power-on request carries.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {

    /** The console's answer to the search: its model at 14, its id at 24, its certificate from 67. */
    static String discoveryAnswer(String name) throws Exception {
        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
        ec.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair pair = ec.generateKeyPair();
        X500Name subject = new X500Name("CN=" + name);
        byte[] cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(subject, BigInteger.ONE,
                new Date(), new Date(System.currentTimeMillis() + 86400000L), subject, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withECDSA").build(pair.getPrivate()))).getEncoded();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0xDD, 0x01, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7});
        out.write("XboxOne\0\0\0".getBytes(StandardCharsets.ISO_8859_1));
        out.write("de305d54-75b4-431b-adb2-eb6b9e546014\0\0\0\0\0\0\0".getBytes(StandardCharsets.ISO_8859_1));
        out.write(cert);
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void aKeyFindsTheConsoleWhoseNamePowersItOn() throws Exception {
        try (UdpDevice console = new UdpDevice(5050, null).reply("\u00dd\0\0\n", discoveryAnswer("FD0012345678"));
             HttpDevice upnp = new HttpDevice(50096).answer("/description.xml", "text/xml",
                     AddDeviceTest.description("Den", "XBOXONE", "5b0c0000-0000-4000-8000-00a0de123456"))) {
            MyAV activity = AppStart.start();
            ViewGroup main = activity.findViewById(R.id.main);
            // added, the room's screen is built again with the console in it, before its remote: with its settings key
            AtomicBoolean roomScreen = new AtomicBoolean();
            main.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                public void onChildViewAdded(View parent, View child) {
                    if (child.findViewWithTag("SETTINGS-ADV") != null) roomScreen.set(true);
                }

                public void onChildViewRemoved(View parent, View child) {
                }
            });
            AddDeviceTest.addByIp(activity, "PC,GAME", "MICROSOFT", "XBOXONE", "SHORTCUT-50109-cust1");
            assertTrue("the room's screen with the settings key", roomScreen.get());
            int slot = MyAV.currentLayout;
            main.findViewWithTag("SHORTCUT-50109-cust1").performClick();
            AddDeviceTest.awaitTag(main, "HOME", 5000).performClick();
            waitFor("the console searched for and found",
                    () -> console.received().startsWith("\u00dd\0\0\n") && activity.getSharedPreferences("UserInfo", 0).getString("AUTHCOOKIE", "").contains("127.0.0.1====FD0012345678"));
            waitFor("the connect request", () -> console.received().contains("\u00cc\0\0b"));
            waitFor("the search socket closed once the console is found", () -> PlaylistRefresher.sockets[slot].isClosed());

            main.findViewWithTag("PWON").performClick();
            waitFor("the power-on request names the console", () -> console.received().contains("\u00dd\u0002\0\u000f\0\0\0\u000cFD0012345678\0"));
        }
    }
}
