package app.control;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.ConsumerIrManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixveren.myav.AppStart;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.NoteListener;
import com.ixveren.myav_trial.R;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.click.RemoteKeyClickListener;
import app.data.DeviceLoader;
import app.data.IrDeviceSetup;
import devices.HttpDevice;
import devices.TcpDevice;
import devices.UdpDevice;
import devices.WebSocketDevice;

import static app.clicks.AddDeviceTest.awaitTag;
import static com.ixveren.myav.AppStart.waitFor;
import static com.ixveren.myav.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Keys of devices loaded from the catalogue reach those devices, on 127.0.0.1, by each transport
 * the catalogue gives them (raw TCP, UDP text, HTTP, the phone's IR blaster, a network IR bridge),
 * and the power jobs (Wake-on-LAN, all off, sleep timer) and app launch do what the user asked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ControlTest.Blaster.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ControlTest {

    /** The phone's IR blaster: it has one and keeps what it was asked to transmit. */
    @Implements(ConsumerIrManager.class)
    public static class Blaster {
        static final List<String> sent = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected void __constructor__(Context context) {
        }

        @Implementation
        protected boolean hasIrEmitter() {
            return true;
        }

        @Implementation
        protected void transmit(int carrierFrequency, int[] pattern) {
            sent.add(carrierFrequency + " " + Arrays.toString(pattern));
        }
    }

    static final String MAC = "00:11:22:33:44:55", BRIDGE = "00:0C:1E:00:49:98";
    static MyAV app;
    static TcpDevice receiver, bridge;
    static UdpDevice player;
    static HttpDevice tv;
    static int receiverSlot, playerSlot, tvSlot, irTvSlot = -1;

    /** The IR TV of the catalogue, added as the user adds an IR device (its keys go out by IR). */
    static int irTv() throws Exception {
        if (irTvSlot < 0) {
            new IrDeviceSetup().addIrDevice(app(), app, "NOVARA", "TV", "1", false, "HDMI 1!HDMI1;HDMI 2!HDMI2", 3, "IR3");
            irTvSlot = slotOf("NOVARA@TV@1");
            idle(500);
        }
        return irTvSlot;
    }

    static MyAV app() throws Exception {
        if (app == null) {
            receiver = new TcpDevice(50023).reply("BAS?", "BAS05\r");
            player = new UdpDevice(50033, null);
            tv = new HttpDevice(50090);
            bridge = new TcpDevice(4998);
            app = AppStart.start();
            receiverSlot = load("KR950", "AVR", MAC, 0);
            playerSlot = load("OB20", "BDP", "00:11:22:33:44:20", 1);
            tvSlot = load("OB30", "TV", "00:11:22:33:44:30", 2);
        }
        return app;
    }

    static int load(String model, String type, String mac, int profileSlot) throws Exception {
        new DeviceLoader().loadDevice(app, app, "127.0.0.1", model, type, null, null, null, mac, null, false, profileSlot);
        idle(1500);
        return slotOf(model);
    }

    static int slotOf(String model) {
        for (int i = 0; i < 20; i++) if (model.equals(MyAV.productTable[i][1])) return i;
        throw new AssertionError(model + " not loaded");
    }

    /** Presses a key of a device as the screen's keys do: the command in the tag, the device in the description. */
    static void press(int slot, String command) {
        View key = new View(app);
        key.setTag(command);
        key.setContentDescription("" + slot);
        new RemoteKeyClickListener().onClick(key);
    }

    @Test
    public void a_keyOnTheScreenReachesTheReceiverOverTcp() throws Exception {
        View volumeUp = app().findViewById(R.id.main).findViewWithTag("VOLUP");
        volumeUp.performClick();
        assertTrue(receiver.received(), receiver.await("VOL+\r", 6000));
    }

    @Test
    public void b_twoStateKeySendsItsStatesInTurn() throws Exception {
        View mute = app().findViewById(R.id.main).findViewWithTag("MUTE");
        for (int i = 0; i < 3; i++) {
            int from = receiver.received().length();
            mute.performClick();
            String expected = i == 1 ? "MUT0\r" : "MUT1\r";
            assertTrue(waitFor(() -> receiver.received().indexOf(expected, from) >= 0, 6000));
        }
    }

    @Test
    public void b2_levelKeysStepFromTheLevelTheReceiverReports() throws Exception {
        app();
        int asked = receiver.received().split("BAS\\?", -1).length;
        assertTrue(waitFor(() -> receiver.received().split("BAS\\?", -1).length > asked + 1, 5000));
        press(receiverSlot, "BASS");
        assertTrue(receiver.received(), receiver.await("BAS=6;\r", 6000));
        press(receiverSlot, "BASSDOWN");
        assertTrue(receiver.received(), receiver.await("BAS=4;\r", 6000));
    }

    @Test
    public void c_powerOnWakesTheReceiverThenSwitchesItOn() throws Exception {
        UdpDevice wakePort = new UdpDevice(7, null);
        try {
            app().findViewById(R.id.main).findViewWithTag("PWON").performClick();
            assertTrue(receiver.await("PWR1\r", 6000));
            assertTrue(waitFor(() -> wakePort.received().length() > 0, 6000));
            byte[] magic = new byte[6 + 16 * 6];
            Arrays.fill(magic, 0, 6, (byte) 0xff);
            for (int i = 6; i < magic.length; i += 6) System.arraycopy(new byte[]{0, 0x11, 0x22, 0x33, 0x44, 0x55}, 0, magic, i, 6);
            assertTrue(wakePort.received().startsWith(new String(magic, "ISO-8859-1")));
        } finally {
            wakePort.close();
        }
    }

    @Test
    public void d_playerKeyGoesOutAsADatagram() throws Exception {
        app();
        press(playerSlot, "PLAY");
        assertTrue(waitFor(() -> player.received().contains("PLAY\r"), 6000));
    }

    @Test
    public void e_tvKeysGoOutAsHttpGetAndPost() throws Exception {
        app();
        press(tvSlot, "VOLUP");
        assertTrue(tv.requests(), tv.await("GET /key?name=VolumeUp", 6000));
        press(tvSlot, "PWOFF");
        assertTrue(tv.requests(), tv.await("POST /power\n{\"power\":\"off\"}", 6000));
    }

    @Test
    public void f_appLaunchAsksTheTvForTheApp() throws Exception {
        app();
        new AppLauncher().launchApp(app, app, "CHSENDAPP---0---tv.video---0---Video Player", tvSlot);
        assertTrue(tv.requests(), tv.await("POST /apps/tv.video\n{\"app\":\"tv.video\",\"hex\":\"74762e766964656f\",\"title\":\"Video Player\"}", 6000));
    }

    @Test
    public void f2_channelNumberGoesDigitByDigitThenEnter() throws Exception {
        app();
        new CommandHandler().dispatch(app, app, "CHSEND---0---012", tvSlot);
        assertTrue(tv.requests(), tv.await("GET /key?name=Enter", 6000));
        String asked = tv.requests();
        int one = asked.indexOf("GET /key?name=Digit1"), two = asked.indexOf("GET /key?name=Digit2"), enter = asked.indexOf("GET /key?name=Enter");
        assertTrue(asked, one >= 0 && one < two && two < enter);
    }

    @Test
    public void f3_streamerKeyGoesOutAsAWebsocketFrame() throws Exception {
        app();
        WebSocketDevice streamer = new WebSocketDevice(50070, null);
        try {
            int slot = load("OB40", "STREAMER", "00:11:22:33:44:40", 4);
            press(slot, "PLAY");
            assertTrue(streamer.received(), streamer.await("{\"key\":\"play\"}\n", 6000));
        } finally {
            streamer.close();
        }
    }

    @Test
    public void g_irKeyGoesOutOfThePhonesBlaster() throws Exception {
        int irTvSlot = irTv();
        Blaster.sent.clear();
        press(irTvSlot, "VOLUP");
        assertTrue(waitFor(() -> !Blaster.sent.isEmpty(), 6000));
        String sent = Blaster.sent.get(0);
        assertTrue(sent, sent.startsWith("38028 [8550, 4275, 525, 525, 525, 1600, "));
    }

    @Test
    public void h_irKeysGoThroughTheBridgeChosenOfThoseFoundBySearch() throws Exception {
        int irTvSlot = irTv();
        View main = app.findViewById(R.id.main);
        // "Search again" while an iTach announces itself and a Broadlink (type 0x2737) answers the hello
        byte[] key = "session-key-0123".getBytes(StandardCharsets.ISO_8859_1), hello = new byte[0x40], session = new byte[32];
        hello[0x34] = 0x37;
        hello[0x35] = 0x27;
        for (int i = 0; i < 6; i++) hello[0x3a + i] = (byte) (0x70 - i);
        System.arraycopy(new byte[]{1, 2, 3, 4}, 0, session, 0, 4);
        System.arraycopy(key, 0, session, 4, 16);
        byte[] authorised = Arrays.copyOf(new byte[0x38], 0x38 + 32);
        System.arraycopy(aes(Cipher.ENCRYPT_MODE, BroadlinkRemote.KEY, session), 0, authorised, 0x38, 32);
        String latin = "ISO-8859-1";
        try (UdpDevice broadlink = new UdpDevice(80, null).reply("7'e\u0000", new String(authorised, latin)).reply("7'j\u0000", new String(authorised, latin))
                .reply("\u0000\u0000\u0006\u0000", new String(hello, latin)); UdpDevice beacon = new UdpDevice(0, null)) {
            press(receiverSlot, "SETTINGS-ADV");
            awaitTag(main, "GENERAL", 5000).performClick();
            awaitTag(main, "MANSEARCH", 5000).performClick();
            byte[] announce = "AMXB<-UUID=GlobalCache_000C1E004998><-Make=GlobalCache><-Model=iTachIP2IR>\r".getBytes(latin);
            waitFor("both bridges found", () -> {
                try { beacon.send("239.255.250.250", 9131, announce); } catch (IOException e) { throw new RuntimeException(e); }
                return MyAV.makeList.contains("GLOBALCACHE") && MyAV.makeList.contains("BROADLINK");
            });
            awaitTag(main, "AVHOME", 5000).performClick();
            new IrDeviceSetup().addIrDevice(app, app, "NOVARA", "TV", "1", false, "HDMI 1!HDMI1;HDMI 2!HDMI2", 6, "IR6");
            int secondTv = -1;
            for (int i = 0; i < 20; i++) if (i != irTvSlot && "NOVARA@TV@1".equals(MyAV.productTable[i][1])) secondTv = i;

            // its settings offer each bridge: through the iTach its keys go out as Global Caché sendir text
            Blaster.sent.clear();
            press(secondTv, "SETTINGS-ADV");
            awaitTag(main, "DEVICE", 5000).performClick();
            awaitTag(main, "USEIR-GBH!" + BRIDGE + "!1", 5000).performClick();
            press(secondTv, "MUTE");
            assertTrue(bridge.received(), bridge.await(",38028,1,1,342,171,21,21,", 6000));
            assertTrue(bridge.received().startsWith("sendir,1:1,"));
            assertTrue(Blaster.sent.isEmpty());

            // through the Broadlink: authorised with the default key, then the code as its IR data under the session key
            awaitTag(main, "USEIR-BRL!6b:6c:6d:6e:6f:70!1", 5000).performClick();
            press(secondTv, "MUTE");
            assertTrue(waitFor(() -> AppStart.count(broadlink.received(), "Z\u00a5\u00aaUZ\u00a5\u00aaU") == 2, 6000));
            byte[] sent = broadlink.received().substring(broadlink.received().lastIndexOf("Z\u00a5\u00aaUZ")).getBytes(latin);
            assertEquals(0x6a, sent[0x26]);
            String data = HexFormat.of().formatHex(aes(Cipher.DECRYPT_MODE, key, Arrays.copyOfRange(sent, 0x38, sent.length)));
            assertTrue(data, data.startsWith("0200000026") && data.substring(16).startsWith("0001128911111133") && data.matches(".*0d05(00)*"));
            main.findViewWithTag("AVHOME").performClick();
        }
    }

    static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(BroadlinkRemote.IV));
        return aes.doFinal(data);
    }

    @Test
    public void i_allOffFromTheNotificationSwitchesEveryDeviceOff() throws Exception {
        irTv();
        Blaster.sent.clear();
        Intent off = new Intent(app, NoteListener.class).putExtra("do_action", "ALLPOWEROFF");
        new NoteListener().onReceive(app, off);
        assertTrue(receiver.received(), receiver.await("PWR0\r", 6000));
        assertTrue(tv.requests(), tv.await("POST /power", 6000));
        assertTrue(waitFor(() -> !Blaster.sent.isEmpty(), 6000));
    }

    @Test
    public void i2_allOnFromTheNotificationWakesAndSwitchesEveryDeviceOn() throws Exception {
        irTv();
        UdpDevice wakePort = new UdpDevice(7, null);
        try {
            Blaster.sent.clear();
            int from = receiver.received().length();
            Intent on = new Intent(app, NoteListener.class).putExtra("do_action", "ALLPOWERON");
            new NoteListener().onReceive(app, on);
            assertTrue(waitFor(() -> receiver.received().indexOf("PWR1\r", from) >= 0, 5000));
            assertTrue(waitFor(() -> wakePort.received().contains("\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u0000\u0011"), 6000));
            assertTrue(waitFor(() -> !Blaster.sent.isEmpty(), 6000));
        } finally {
            wakePort.close();
        }
    }

    @Test
    public void j_sleepTimerShowsTheTimeAndSetsTheAlarm() throws Exception {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        SleepTimer.startSleepTimer(app, app);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog, 6000));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
        picker.updateTime(hour, 30);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertTrue(waitFor(() -> !alarms.getScheduledAlarms().isEmpty(), 6000));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        String shown = String.format("%02d:30", hour);
        assertEquals(shown, ((TextView) app.findViewById(129545)).getText().toString());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(shown, String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        assertEquals(MyAV.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
