package app.dlna.ui;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixveren.myav.AppStart;
import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.data.DeviceLoader;
import app.discovery.DescriptionFetcher;
import app.state.ImagePagerAdapter;
import devices.HttpDevice;

import static com.ixveren.myav.AppStart.count;
import static com.ixveren.myav.AppStart.idle;
import static com.ixveren.myav.AppStart.longPress;
import static com.ixveren.myav.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DLNA: a media server's folders on the phone, its tracks played on a UPnP renderer. */
@RunWith(RobolectricTestRunner.class)
public class DlnaTest {

    static final String AUDIO = "&lt&ptobject.item.audioItem.musicTrack";

    @Test
    public void browseTheServerAndPlayItsTracksOnTheRenderer() throws Exception {
        MyAV activity = AppStart.start();
        ViewGroup main = activity.findViewById(R.id.main);
        HttpDevice server = new HttpDevice(), renderer = new HttpDevice();
        int p = server.port();
        server.answer("/desc.xml", "text/xml", description("Shelf", "srv-1"));
        server.answer("/cd", "text/xml", browse("<container id=\"1\" parentID=\"0\" childCount=\"1\"><dc:title>Music</dc:title>"
                + "<upnp:class>object.container</upnp:class></container>" + track("11", "0", "Song A", p) + track("12", "0", "Song B", p), 3));
        server.answer("/art", "image/vnd.wap.wbmp", "\0\0\4\3\0\0\0");
        renderer.answer("/av", "text/xml", state("PLAYING"));
        found(activity, server, "srv-1");
        // The KH-300 player, found with a UPnP renderer (AVTransport) on this machine.
        new DeviceLoader().loadDevice(activity, activity, "127.0.0.1", "KH300", "BDP", null, "uuid:player", null,
                "00:11:22:33:44:66", ":" + renderer.port() + "/av", false, 1);
        waitFor("the server is registered", () -> registered("srv-1"));
        waitFor("the DLNA key", () -> main.findViewWithTag("NOCODE-DLNA") != null);

        // J1: the DLNA key lists the servers; picking one shows its root folder.
        main.findViewWithTag("NOCODE-DLNA").performClick();
        assertTrue(waitFor(() -> main.findViewWithTag("PRODUCTPICKED-999-0") != null, 5000));
        main.findViewWithTag("PRODUCTPICKED-999-0").performClick();
        assertTrue(waitFor(() -> main.findViewWithTag("12" + AUDIO) != null, 5000));
        assertEquals("Music|Song A|Song B|", texts(activity.findViewById(50100)));

        // J3: a tapped track plays on the renderer, with its title and art on screen.
        tap(main.findViewWithTag("11" + AUDIO));
        assertTrue(renderer.await("<u:Play", 5000));
        assertTrue(renderer.requests().contains("SetAVTransportURI") && renderer.requests().contains("<CurrentURI>http://127.0.0.1:" + p + "/11.mp3</CurrentURI>"));
        assertTrue(renderer.requests().contains("&lt;dc:title&gt;Song A&lt;/dc:title&gt;"));
        assertTrue(waitFor(() -> ((TextView) activity.findViewById(50104)).getText().toString().contains("Song A"), 3000));
        assertEquals("Artist:Band -    Title:Song A\n   Album:Album", ((TextView) activity.findViewById(50104)).getText().toString());
        assertTrue(waitFor(() -> activity.findViewById(50105).getBackground() != null, 3000));
        Drawable art = activity.findViewById(50105).getBackground();
        assertTrue(art instanceof BitmapDrawable && art.getIntrinsicWidth() > art.getIntrinsicHeight());

        // J5: the playlist page lists the folder's tracks; a row plays its track.
        ListView playlist = (ListView) ((ImagePagerAdapter) ((ViewPager) activity.findViewById(50109)).getAdapter()).getView(2);
        assertTrue(waitFor(() -> playlist.getAdapter() != null && playlist.getAdapter().getCount() == 2, 3000));
        assertEquals("Song B", playlist.getAdapter().getItem(1));
        playlist.performItemClick(playlist.getAdapter().getView(1, null, playlist), 1, 1);
        assertTrue(renderer.await("/12.mp3</CurrentURI>", 5000));

        // J3: when the renderer stops, the next track is sent (after the last track, the first).
        renderer.answer("/av", "text/xml", state("STOPPED"));
        assertTrue(waitFor(() -> count(renderer.requests(), "/11.mp3</CurrentURI>") == 2, 15000));
        renderer.answer("/av", "text/xml", state("PLAYING"));
        assertEquals(2, count(renderer.requests(), "/11.mp3</CurrentURI>"));

        // J4: the viewer's transport keys skip and stop.
        main.findViewWithTag("skipforward").performClick();
        assertTrue(waitFor(() -> count(renderer.requests(), "/12.mp3</CurrentURI>") == 2, 5000));
        assertEquals(2, count(renderer.requests(), "/12.mp3</CurrentURI>"));
        main.findViewWithTag("Stop").performClick();
        assertTrue(renderer.await("<u:Stop", 5000));

        // J6: a long press shows the track; "Add to current playlist" appends it.
        longPress(main.findViewWithTag("12" + AUDIO));
        String menu = AppStart.describe(MyAV.popupWindow.getContentView());
        assertTrue(menu, menu.contains("text=\"Song B\"") && menu.contains("Artist :Band\nAlbum:Album"));
        MyAV.popupWindow.getContentView().findViewWithTag("ADDTOPLAYLIST-12&lt&pt0").performClick();
        assertEquals(3, playlist.getAdapter().getCount());
        assertEquals("Song B", playlist.getAdapter().getItem(2));

        // J2: a folder opens (from the server), Back returns to the parent (from the cache).
        server.answer("/cd", "text/xml", browse(track("21", "1", "Inner C", p), 1));
        tap(main.findViewWithTag("1&lt&ptobject.container"));
        assertTrue(waitFor(() -> main.findViewWithTag("21" + AUDIO) != null, 5000));
        assertEquals("Inner C|", texts(activity.findViewById(50100)));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(waitFor(() -> main.findViewWithTag("12" + AUDIO) != null, 5000));
        assertEquals("Music|Song A|Song B|", texts(activity.findViewById(50100)));
        assertEquals(2, count(server.requests(), "<u:Browse"));

        // J6: "Make this folder the default folder": the next DLNA start opens it.
        longPress(main.findViewWithTag("1&lt&ptobject.container"));
        MyAV.popupWindow.getContentView().findViewWithTag("DEFDLNAFOLDER-1").performClick();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(waitFor(() -> main.findViewWithTag("NOCODE-DLNA") != null, 5000));
        main.findViewWithTag("NOCODE-DLNA").performClick();
        assertTrue(waitFor(() -> main.findViewWithTag("21" + AUDIO) != null, 5000));
        String browsed = server.requests();
        assertTrue(browsed.substring(browsed.lastIndexOf("<ObjectID>")).startsWith("<ObjectID>1</ObjectID>"));

        // J7: the settings key opens the device settings; "Change DLNA server" lists the servers
        // again, and the one picked is browsed.
        HttpDevice attic = new HttpDevice();
        attic.answer("/desc.xml", "text/xml", description("Attic", "srv-2"));
        attic.answer("/cd", "text/xml", browse(track("31", "0", "Attic D", attic.port())
                + track("32", "0", "Rock &amp; Roll", attic.port()).replace(".mp3", ".mp3?a=1&amp;b=2"), 2));
        found(activity, attic, "srv-2");
        waitFor("the second server is registered", () -> registered("srv-2"));
        main.findViewWithTag("SETTINGS-MYAV").performClick();
        View change = main.findViewWithTag("CHANGEDLNASERVER");
        assertNotNull("the device settings offer another server", change);
        change.performClick();
        String atticKey = "PRODUCTPICKED-999-" + MyAV.selectedDeviceList.indexOf("srv-2");
        waitFor("the server list", () -> main.findViewWithTag(atticKey) != null);
        main.findViewWithTag(atticKey).performClick();
        waitFor("the other server's root folder", () -> main.findViewWithTag("31" + AUDIO) != null);
        assertEquals("Attic D|Rock & Roll|", texts(activity.findViewById(50100)));

        // J3: a title with "&" reaches the renderer as XML; the address, escaped once already, goes as it came.
        tap(main.findViewWithTag("32" + AUDIO));
        assertTrue(renderer.await("?a=1&amp;b=2</CurrentURI>", 5000));
        assertTrue(renderer.requests(), renderer.requests().contains("&lt;dc:title&gt;Rock &amp;amp; Roll&lt;/dc:title&gt;"));
    }

    static String description(String name, String udn) {
        return "<root><device><friendlyName>" + name + "</friendlyName><modelName>NAS1</modelName><UDN>uuid:" + udn
                + "</UDN><serviceList><service><serviceType>urn:schemas-upnp-org:service:ContentDirectory:1"
                + "</serviceType><controlURL>/cd</controlURL></service></serviceList></device></root>";
    }

    /** The server answers the phone's search: discovery reads its description. */
    static void found(MyAV activity, HttpDevice server, String udn) {
        new DescriptionFetcher().fetchDescription(activity, 3000, "HTTP/1.1 200 OK\r\nLOCATION: " + server.base()
                + "/desc.xml\r\nUSN: uuid:" + udn + "::upnp:rootdevice\r\n", "/127.0.0.1", null);
    }

    /** Whether discovery has registered the server udn (its slot has both entries). */
    static boolean registered(String udn) {
        int i = MyAV.selectedDeviceList.indexOf(udn);
        return i >= 0 && MyAV.contentDirectoryList.get(i) != null && MyAV.typeList.get(i) != null;
    }

    static String track(String id, String parent, String title, int port) {
        return "<item id=\"" + id + "\" parentID=\"" + parent + "\"><dc:title>" + title + "</dc:title><upnp:class>object.item.audioItem.musicTrack"
                + "</upnp:class><upnp:artist>Band</upnp:artist><upnp:album>Album</upnp:album><upnp:albumArtURI>http://127.0.0.1:" + port
                + "/art" + id + "</upnp:albumArtURI><res protocolInfo=\"http-get:*:audio/mpeg:*\">http://127.0.0.1:" + port + "/" + id + ".mp3</res></item>";
    }

    static String browse(String items, int total) {
        String didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" "
                + "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">" + items + "</DIDL-Lite>";
        return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<u:BrowseResponse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\"><Result>"
                + didl.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                + "</Result><NumberReturned>" + total + "</NumberReturned><TotalMatches>" + total + "</TotalMatches></u:BrowseResponse></s:Body></s:Envelope>";
    }

    static String state(String s) {
        return "<s:Envelope><s:Body><u:GetTransportInfoResponse><CurrentTransportState>" + s + "</CurrentTransportState></u:GetTransportInfoResponse></s:Body></s:Envelope>";
    }

    static String texts(ViewGroup group) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) out.append(((TextView) group.getChildAt(i)).getText()).append('|');
        return out.toString();
    }

    static void tap(View v) throws Exception {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(100);
    }
}
