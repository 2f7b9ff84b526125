package app.browse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixveren.myav.AppStart;
import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.click.RemoteKeyClickListener;
import app.data.DeviceLoader;
import app.search.SourceSelector;
import app.state.NetworkState;
import devices.HttpDevice;
import devices.TcpDevice;
import devices.UdpDevice;

import static com.ixveren.myav.AppStart.idle;
import static com.ixveren.myav.AppStart.longPress;
import static com.ixveren.myav.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The receivers' own network browsers: the ONKYO NET list (ISCP) and the FENTERIX Net Audio list (HTTP). */
@RunWith(RobolectricTestRunner.class)
public class NetBrowseTest {

    // NET status, which the receiver sends on its own while its NET screen is shown: screen F1, play state,
    // repeat, 8 more characters, list layer 01
    static String status(char play) {
        return "!1NST" + "F1" + play + "0" + "00000000" + "01" + "\r";
    }

    @Test
    public void browseTheReceiversNetworkLists() throws Exception {
        // The ONKYO receiver, on raw TCP, answers the app's eISCP search at its first start and is added.
        TcpDevice onkyo = new TcpDevice(50061).reply("NTCTOP", status('0'))
                .reply("NLAL", "!1NLAX0000<items offset=\"0000\" totalitems=\"0002\"><item title=\"Music\" icontype=\"F\"/>"
                        + "<item title=\"Radio_One\" icontype=\"M\"/></items>\r");
        UdpDevice iscp = new UdpDevice(60128, null).reply("!xECNQSTN", "ISCP!1ECNOX-600/50061/XX/001122334488\r\n");
        MyAV activity = AppStart.start();
        ViewGroup main = activity.findViewById(R.id.main);
        AppStart.waitFor("found and added", () -> NetworkState.callbacks != null && NetworkState.callbacks.size() > 0 && main.findViewWithTag("SETTINGS-MYAV") != null);

        // J7: the sleep key (a menu key) offers its choices on a long press; the one tapped is sent.
        main.findViewWithTag("SHORTCUT-50109-cust1").performClick();
        idle(100);
        longPress(main.findViewWithTag("[SLEEP]"));
        View options = MyAV.popupWindow.getContentView();
        assertEquals("[30 min, 60 min, Off]", texts(options).subList(texts(options).size() - 3, texts(options).size()).toString());
        options.findViewWithTag("SLP60").performClick();
        assertTrue(onkyo.await("!1SLP60\r", 5000));

        // J9: its Network input opens the NET screen (NTCTOP); the receiver reports a list screen, which is read and shown.
        selectInput(activity, 0, "[SLI2A]");
        assertTrue(onkyo.await("!1NTCTOP\r", 5000));
        assertTrue(waitFor(() -> texts(activity.findViewById(50100)).contains("Radio One"), 10000));
        assertEquals("[Music, Radio One]", texts(activity.findViewById(50100)).toString());
        assertTrue(onkyo.received().contains("!1NLAL00000100000019\r"));

        // J10, J11, J12: a tapped item is opened; the receiver plays it and sends its titles (shown as album,
        // artist, title) before it has any art; opened again, it sends its art.
        onkyo.reply("NLAI", "!1NATBand;\r!1NTISong;\r!1NALAlbum;\r" + status('2'));
        main.findViewWithTag("01").performClick();
        assertTrue(onkyo.await("!1NLAI000001----\r", 5000));
        assertTrue(waitFor(() -> "Album - Band - Song".equals(((TextView) activity.findViewById(50104)).getText().toString()), 10000));
        assertEquals("Album - Band - Song", ((TextView) activity.findViewById(50104)).getText().toString());
        onkyo.reply("NLAI", "!1NJA00" + "00000403000000" + "\r");
        main.findViewWithTag("01").performClick();
        assertTrue(waitFor(() -> activity.findViewById(50105).getBackground() instanceof BitmapDrawable, 5000));
        assertTrue(activity.findViewById(50105).getBackground() instanceof BitmapDrawable);

        // The NET search dialog (play state 4): a search from the keyboard sends the query once.
        new SourceSelector().show(activity, activity, 0, "ONKYO");
        AlertDialog netSearch = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(netSearch).getView()).setText("jazz");
        ((EditText) shadowOf(netSearch).getView()).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(onkyo.await("!1NKYjazz\r", 5000));
        idle(1000);
        assertEquals(1, AppStart.count(onkyo.received(), "NKYjazz"));
        netSearch.dismiss();

        // J13: the FENTERIX receiver's Network input shows its Net Audio list.
        HttpDevice denon = new HttpDevice();
        denon.answer("/goform/AppCommand.xml", "text/xml", netAudio(2, "<item class=\"d1\">Albums</item><item class=\"p1\">Song A</item>"));
        denon.answer("/NetAudio/art", "image/vnd.wap.wbmp", "\0\0\4\3\0\0\0");
        new Thread(() -> new DeviceLoader().loadDevice(activity, activity, "127.0.0.1:" + denon.port(), "FX500", "AVR", null, null, null,
                "00:11:22:33:44:77", null, false, 1)).start();
        AppStart.waitFor("loaded", () -> MyAV.primaryLayout == 1 && NetworkState.callbacks.size() > 0 && "[SINET]".equals(NetworkState.callbacks.get(0).getCommand()));
        idle(100);
        selectInput(activity, 1, "[SINET]");
        assertTrue(denon.requests(), denon.await("GET /goform/formiPhoneAppDirect.xml?SINET", 5000));
        assertTrue(waitFor(() -> texts(activity.findViewById(50100)).size() == 2, 10000));
        // (each row is built on a thread of its own, so the rows may come in any order)
        assertEquals("[Albums, Song A]", sorted(texts(activity.findViewById(50100))));

        // J14: a playable item: the receiver's cursor is moved to it (1 line down), opened, and its art shown.
        main.findViewWithTag("1----p1").performClick();
        assertTrue(denon.await("?CurRight", 5000));
        String sent = denon.requests();
        assertTrue(sent, sent.contains("SetNetAudioLineScroll</cmd>\n<direction>0</direction>\n<value>1</value>"));
        assertTrue(waitFor(() -> denon.requests().contains("GET /NetAudio/art.asp-jpg") && activity.findViewById(50105).getBackground() instanceof BitmapDrawable, 10000));
        assertTrue(activity.findViewById(50105).getBackground() instanceof BitmapDrawable);
        // A folder opens: the list is read again and shows the folder's items.
        denon.answer("/goform/AppCommand.xml", "text/xml", netAudio(2, "<item class=\"p1\">Track X</item><item class=\"ds$\">Search</item>"));
        main.findViewWithTag("0----d1").performClick();
        assertTrue(waitFor(() -> texts(activity.findViewById(50100)).contains("Search"), 10000));
        assertEquals("[Search, Track X]", sorted(texts(activity.findViewById(50100))));

        // J15: the search item asks for a query and sends it to the receiver.
        main.findViewWithTag("1----ds$").performClick();
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
        AlertDialog search = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(search).getView()).setText("jazz & blues");
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(denon.await("<accountid>jazz &amp; blues</accountid>", 5000));
    }

    /** What an input button of the input list does when tapped (InputButtonContent). */
    static void selectInput(MyAV activity, int product, String command) throws Exception {
        for (int i = 0; i < NetworkState.callbacks.size(); i++) {
            if (command.equals(NetworkState.callbacks.get(i).getCommand())) {
                View input = new View(activity);
                input.setTag(command);
                input.setContentDescription(product + "%-%" + NetworkState.callbacks.get(i).getPriority());
                new RemoteKeyClickListener().onClick(input);
                idle(100);
                return;
            }
        }
        throw new AssertionError("no input " + command);
    }

    static String netAudio(int total, String items) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><rx><cmd><functionname>NetAudio</functionname><playstatus>0</playstatus>"
                + "<layer>1</layer><totalitems>" + total + "</totalitems><listposition>1</listposition><playcontents>0</playcontents>"
                + "<text id=\"title\">Shelf</text><path>Network</path><path>Media Server</path><path>Shelf</path><path>Music</path>"
                + items + "</cmd></rx>";
    }

    static String sorted(java.util.List<String> list) {
        java.util.Collections.sort(list);
        return list.toString();
    }

    /** The texts of the rows in a list grid. */
    static java.util.List<String> texts(View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
