package app.discovery;

import android.os.Looper;
import android.view.ViewGroup;

import com.ixveren.myav.AppStart;
import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import devices.HttpDevice;
import devices.TcpDevice;
import devices.UdpDevice;

import static com.ixveren.myav.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Devices that answer the app's SSDP search and announce themselves over mDNS. */
@RunWith(RobolectricTestRunner.class)
public class SsdpMdnsTest {

    static final String KR = "4b523730-0000-0000-0000-000000000001", ZX = "5a583100-0000-0000-0000-000000000002";

    /** The types of the found entries with these ids. */
    static String types(String... ids) {
        List<String> types = new ArrayList<>();
        for (String id : ids) {
            int i = MyAV.selectedDeviceList.indexOf(id);
            types.add(i < 0 ? null : MyAV.typeList.get(i));
        }
        return types.toString();
    }

    static String description(String model, String uuid) {
        return "<?xml version=\"1.0\"?><root><device><deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
                + "<friendlyName>Living room</friendlyName><manufacturer>Kestral</manufacturer><modelName>" + model
                + "</modelName><UDN>uuid:" + uuid + "</UDN></device></root>";
    }

    static UdpDevice ssdpDevice(String location, String uuid) throws Exception {
        return new UdpDevice(1900, "239.255.255.250").reply("M-SEARCH", "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nLOCATION: "
                + location + "\r\nST: upnp:rootdevice\r\nUSN: uuid:" + uuid + "::upnp:rootdevice\r\n\r\n");
    }

    static void name(ByteArrayOutputStream out, String name) {
        for (String label : name.split("\\.")) {
            out.write(label.length());
            out.writeBytes(label.getBytes(StandardCharsets.UTF_8));
        }
        out.write(0);
    }

    static void record(ByteArrayOutputStream out, String name, int type, byte[] data) {
        name(out, name);
        out.writeBytes(new byte[]{0, (byte) type, (byte) 0x80, 1, 0, 0, 0x11, (byte) 0x94, (byte) (data.length >> 8), (byte) data.length});
        out.writeBytes(data);
    }

    /** An mDNS answer for an AirPlay service: PTR, SRV (port 7000) and TXT records. */
    static byte[] airplayAnswer(String instance, String... txt) {
        String service = "_airplay._tcp.local";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{0, 0, (byte) 0x84, 0, 0, 0, 0, 3, 0, 0, 0, 0});
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        name(data, instance + "." + service);
        record(out, service, 12, data.toByteArray());
        data = new ByteArrayOutputStream();
        data.writeBytes(new byte[]{0, 0, 0, 0, 0x1b, 0x58});
        name(data, "kr700.local");
        record(out, instance + "." + service, 33, data.toByteArray());
        data = new ByteArrayOutputStream();
        for (String entry : txt) {
            data.write(entry.length());
            data.writeBytes(entry.getBytes(StandardCharsets.UTF_8));
        }
        record(out, instance + "." + service, 16, data.toByteArray());
        return out.toByteArray();
    }

    @Test
    public void ssdpFindsTheReceiverAndItsOtherAnswersAreMergedIntoIt() throws Exception {
        TcpDevice receiver = new TcpDevice(50023);
        HttpDevice web = new HttpDevice().answer("/kr700.xml", "text/xml", description("KR-700", KR))
                .answer("/zx1.xml", "text/xml", description("ZX-1", ZX));
        ssdpDevice(web.base() + "/kr700.xml", KR);
        ssdpDevice(web.base() + "/zx1.xml", ZX);
        UdpDevice mdns = new UdpDevice(5353, "224.0.0.251");
        UdpDevice iscp = new UdpDevice(60128, null).reply("!xECNQSTN", "ISCP!1ECNKR-700/60128/XX/0A1B2C3D4E5F\r\n");
        MyAV activity = AppStart.start();
        ViewGroup main = activity.findViewById(R.id.main);

        // the M-SEARCH answer leads to the description, whose model is in the catalogue; on the first start
        // the eISCP search runs too and the same receiver answers it: it is loaded and polled once, and the
        // two entries are folded into one (the other is marked "$"), both with the receiver's MAC
        assertTrue("the receiver is polled", receiver.await("PWR?\r", 30000));
        assertTrue(waitFor(() -> main.findViewWithTag("PWON") != null, 5000));
        assertTrue("eISCP", waitFor(() -> types(KR, "0A1B2C3D4E5F").equals("[AVR, $AVR]") || types(KR, "0A1B2C3D4E5F").equals("[$AVR, AVR]"), 20000));
        assertTrue(iscp.received().startsWith("ISCP"));
        int kr = MyAV.selectedDeviceList.indexOf(KR);
        assertEquals("KESTRAL KR700 127.0.0.1 0a:1b:2c:3d:4e:5f", MyAV.makeList.get(kr) + " " + MyAV.modelList.get(kr) + " "
                + MyAV.deviceIpList.get(kr).replace("$", "") + " " + MyAV.uniqueIdList.get(kr));
        // a model the catalogue does not know is kept as NOTFOUND and not loaded
        assertTrue(waitFor(() -> types(ZX).equals("[NOTFOUND]"), 10000));

        // its mDNS announcement (an answer to the app's query) is folded in as well
        assertTrue("mDNS query", waitFor(() -> mdns.received().contains("_airplay"), 15000));
        mdns.send("224.0.0.251", 5353, airplayAnswer("Living Room", "deviceid=0A:1B:2C:3D:4E:5F", "model=KR-700", "PI=kr700-pi", "srcvers=1"));
        assertTrue("merged", waitFor(() -> types("kr700-pi").equals("[$AVR]"), 15000));
        int receivers = 0;
        for (String[] product : MyAV.productTable) if ("AVR".equals(product[2])) receivers++;
        assertEquals(1, receivers);
    }
}
