package app.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;

import com.ixveren.myav.AppStart;
import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.discovery.DeviceScanner;
import app.state.IrDatabaseHelper;
import app.state.NetworkState;
import devices.TcpDevice;
import devices.UdpDevice;

import static com.ixveren.myav.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The catalogue put to use: an IR code set from myIRDB sent through a network IR blaster, a receiver from
 * myDB loaded as the user picks it, the found list kept over a restart, a device's app list added and reset.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /** A device picked in the add menus, put in the found list as ActionClickHandler and MyAV store it. */
    static int pick(String id, String ip, String make, String type, String model, String mac, String fixed) {
        MyAV.selectedDeviceList.add(id);
        int pos = MyAV.selectedDeviceList.indexOf(id);
        MyAV.deviceIpList.set(pos, ip);
        MyAV.makeList.set(pos, make);
        MyAV.typeList.set(pos, type);
        MyAV.modelList.set(pos, model);
        MyAV.uniqueIdList.set(pos, mac);
        MyAV.typeTagList.set(pos, fixed);
        MyAV.channelNumList.set(pos, MyAV.currentProfile + type);
        MyAV.deviceProtocolList.set(pos, "Y");
        return pos;
    }

    static Cursor query(MyAV activity, String db, String sql) {
        return new IrDatabaseHelper(activity, db, null, 1).getReadableDatabase().rawQuery(sql, null);
    }

    @Test
    public void irCodeSetReceiverFoundListAndAppList() throws Exception {
        TcpDevice blaster = new TcpDevice(4998);
        TcpDevice receiver = new TcpDevice(50023);
        MyAV activity = AppStart.start();
        ViewGroup main = activity.findViewById(R.id.main);

        // "Search again" hears the IR blaster's beacon; the blaster is added and connected
        new DeviceScanner().runListeners(activity, activity, true);
        UdpDevice beacon = new UdpDevice(0, null);
        byte[] amx = "AMXB<-UUID=GlobalCache_000C1E012345><-Model=iTachIP2IR><-Revision=1.0>\r".getBytes(StandardCharsets.ISO_8859_1);
        // one beacon at a time, as a bridge sends them: none is still waiting to be heard when the lists are read back below
        for (int i = 0; i < 7 && !"^IRB".equals(MyAV.productTable[0][2]); i++) {
            beacon.send("239.255.250.250", 9131, amx);
            waitFor(() -> "^IRB".equals(MyAV.productTable[0][2]), 3000);
        }
        assertEquals("blaster", "^IRB", MyAV.productTable[0][2]);

        // the NOVARA TV code set from myIRDB becomes the screen; its keys go out through the blaster
        int tv = pick("IR1", null, "NOVARA", "TV", "1", "IR1", "YIR");
        new IrDeviceSetup().addIrDevice(activity, activity, "NOVARA", "TV", "1", true, "HDMI 1!HDMI1;HDMI 2!HDMI2", tv, "IR1");
        assertTrue(waitFor(() -> main.findViewWithTag("CHANNELUP") != null, 5000));
        main.findViewWithTag("POWER").performClick();
        assertTrue("NEC power code at 38 kHz", blaster.await("sendir,1:1,0,38028,1,1,342,171,21,21,21,64,", 5000));

        // the catalogue receiver: commands, repeating status queries and inputs; an AVR takes over the screen
        int avr = pick("0a:1b:2c:3d:4e:5f", "127.0.0.1", "KESTRAL", "AVR", "KR700", "0a:1b:2c:3d:4e:5f", "YMANIP");
        new DeviceLoader().loadDevice(activity, activity, "127.0.0.1", "KR700", "AVR", null, "0a:1b:2c:3d:4e:5f", null,
                "0a:1b:2c:3d:4e:5f", null, true, avr);
        assertTrue("queries", receiver.await("PWR?\r", 10000) && receiver.await("VOL?\r", 3000) && receiver.await("SI?\r", 3000));
        assertTrue(waitFor(() -> main.findViewWithTag("PWOFF") != null && main.findViewWithTag("VOLUP") != null, 5000));
        int slot = Integer.parseInt(MyAV.deviceRoleList.get(avr));
        StringBuilder queries = new StringBuilder();
        for (String[] q : MyAV.commandQueueTable[slot]) if (q[7] != null) queries.append(q[7]).append(q[4]).append(' ');
        assertEquals("every status query repeats", "AVR?POWER0 AVR?VOL0 AVR?MUTE0 AVR?INPUT0 ", queries.toString());
        StringBuilder inputs = new StringBuilder();
        for (int i = 0; i < NetworkState.callbacks.size(); i++)
            inputs.append(NetworkState.callbacks.get(i).getDefaultLabel()).append('=').append(NetworkState.callbacks.get(i).getAssignedTo()).append(' ');
        assertTrue(inputs.toString(), inputs.toString().startsWith("TV=SITV Blu-ray=SIBD Game=SIGAME "));
        // a model the catalogue does not have takes no slot
        int unknown = pick("cc", "127.0.0.1", "KESTRAL", "AVR", "KR999", "cc", null);
        new DeviceLoader().loadDevice(activity, activity, "127.0.0.1", "KR999", "AVR", null, "cc", null, "cc", null, false, unknown);
        assertEquals("[ITACHIP2IR, NOVARA@TV@1, KR700, null]", Arrays.asList(MyAV.productTable[0][1], MyAV.productTable[1][1],
                MyAV.productTable[2][1], MyAV.productTable[3][1]).toString());

        // restart: the found list is read back from products_found; only fixed entries keep their address
        new ProductFoundStore().saveProducts(activity, activity);
        MyAV.selectedDeviceList.clear();
        for (List<String> list : Arrays.asList(MyAV.deviceIpList, MyAV.modelList, MyAV.typeList)) for (int i = 0; i < 5; i++) list.set(i, null);
        new ProductFoundStore().loadProducts(activity, activity);
        assertEquals("[000C1E012345, IR1, 0a:1b:2c:3d:4e:5f, cc]", MyAV.selectedDeviceList.toString());
        assertEquals("[null, null, 127.0.0.1, null]", MyAV.deviceIpList.subList(0, 4).toString());
        assertEquals("[ITACHIP2IR, 1, KR700, KR999]", MyAV.modelList.subList(0, 4).toString());

        // the receiver's app list goes into user_channels under its own column, from id 9000, once;
        // resetting it drops the column and those rows and keeps the user's own channels
        SQLiteDatabase channels = new IrDatabaseHelper(activity, "user_channels", null, 1).getWritableDatabase();
        channels.execSQL("INSERT INTO channels(_id,name,type) VALUES (1,'News','TV')");
        JSONArray apps = new JSONArray("[{\"id\":\"radio\",\"title\":\"Radio\"},{\"id\":\"music\",\"title\":\"Music\"}]");
        String[] keys = "JSON----id----title".split("----");
        new ChannelImporter().importUserChannels(activity, activity, slot, null, null, null, apps, keys, 0);
        assertEquals("", new ChannelImporter().importUserChannels(activity, activity, slot, null, null, null, apps, keys, 0));
        Cursor rows = query(activity, "user_channels", "SELECT _id,name,APPS_KR700 FROM channels ORDER BY _id");
        StringBuilder list = new StringBuilder();
        while (rows.moveToNext()) list.append(rows.getInt(0)).append(rows.getString(1)).append(rows.getString(2)).append(' ');
        assertEquals("1Newsnull 9000Radioradio 9001Musicmusic ", list.toString());
        new TableMigrator().dropColumn(activity, "user_channels", "channels", "APPS_" + MyAV.productTable[slot][1].replace("%", "").replace("_", ""));
        rows = query(activity, "user_channels", "SELECT * FROM channels");
        assertTrue(rows.getCount() == 1 && rows.moveToFirst() && rows.getString(rows.getColumnIndex("name")).equals("News"));
        assertEquals(-1, rows.getColumnIndex("APPS_KR700"));
    }
}
