/*
 * Switches power for up to 20 products listed in the shared MyAV product and command tables.
 * runTimedPowerOn sends every PWOFF and CEC power-off row of each product. A product with no PWOFF
 * row but a POWER toggle gets the toggle instead when column 69 is "1" and column 19 records PWON.
 * When prodid is true it waits five seconds first and resets shared loop flags afterwards.
 * startPowerThread works the other way on a background thread: wake-on-LAN for listed network
 * devices, stored IR codes while paused, then PWON and CEC power-on rows or, for products recorded
 * as PWOFF, the toggle.
 */
package app.control;

import android.content.Context;
import android.view.View;

import androidx.activity.ComponentActivity;

import app.device.StatusPoller;
import app.state.NetworkState;

import com.ixveren.myav.MyAV;

public class PowerScheduler {
    /**
     * prodid is a boxed Boolean, so null throws on unboxing at the first check.
     */
    public void runTimedPowerOn(ComponentActivity activity, Context context, Boolean prodid) {
        System.out.println("TIMED== START== prodpicked==" + MyAV.productTable);
        if (prodid) {
            try {
                // The delay only applies when prodid is true; an interrupt is printed and the
                // sequence continues.
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (MyAV.productTable != null) {
            // Products are read from index 0 and the first one with a null column 2 ends the scan.
            for (int product = 0; product < 20; product++) {
                System.out.println("TIMED==   prod=" + MyAV.productTable[product][1] + " powerstat=" + MyAV.productTable[product][19] + "34=" + MyAV.productTable[product][34]);
                if (MyAV.productTable[product][2] == null) {
                    break;
                }
                int onpos = -1;
                int offpos = -1;
                for (int i = 0; i < 400; i++) {
                    if (MyAV.commandTable[product][2][i] != null) {
                        // Each match is sent as column 5 prefix + command + column 6 suffix, 250
                        // ms apart. Only plain PWOFF is recorded in offpos, so a product with just
                        // CEC power-off rows can still get the toggle fallback.
                        if (MyAV.commandTable[product][2][i].equals("PWOFF") || MyAV.commandTable[product][2][i].equals("CECTVPWOFF") || MyAV.commandTable[product][2][i].equals("CECBDPWOFF")) {
                            if (MyAV.commandTable[product][2][i].equals("PWOFF")) {
                                offpos = i;
                            }
                            CommandSender.send(MyAV.mainActivity, context, MyAV.productTable[product][5] + MyAV.commandTable[product][0][i] + MyAV.productTable[product][6], product, MyAV.commandTable[product][0][i], i, null, null);
                            try {
                                Thread.sleep(250L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // If several POWER rows exist, the last one is kept as the toggle.
                        if (MyAV.commandTable[product][2][i].equals("POWER")) {
                            onpos = i;
                        }

                    } else {
                        break;
                    }
                }
                // The toggle is sent only when column 19 says PWON, so a product already recorded
                // as off is not toggled back on.
                final String prodfeat54 = MyAV.productTable[product][69];
                if (offpos < 0 && onpos >= 0) {
                    if (prodfeat54 != null && prodfeat54.equals("1")) {
                        if (MyAV.productTable[product][19] != null && MyAV.productTable[product][19].equals("PWON")) {
                            CommandSender.send(activity, context, MyAV.productTable[product][5] + MyAV.commandTable[product][0][onpos] + MyAV.productTable[product][6], product, MyAV.commandTable[product][0][onpos], onpos, null, null);
                            try {
                                Thread.sleep(250L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        if (prodid) {
            // These shared flags are changed only after a run with prodid true: resume marked in
            // progress, loopState 0, networkState 1, socket loop and StatusPoller.running false.
            MyAV.resumeInProgress = true;
            MyAV.loopState = 0;
            MyAV.networkState = 1;
            MyAV.socketLoopFlag = false;
            StatusPoller.running = false;
        }
    }

    public void startPowerThread(final ComponentActivity activity, final Context context, final View view) {
        //Thread to power on and wake selected devices
        new Thread(new Runnable() {
            public void run() {
                // Indexes into deviceOptionList, uniqueIdList and channelNumList are bounded by
                // selectedDeviceList's size, so those lists must be at least as long.
                if (MyAV.isStarted) {
                    for (int num = 0; num < MyAV.selectedDeviceList.size(); num++) {
                        final String devip = MyAV.deviceOptionList.get(num);
                        final String devmac = MyAV.uniqueIdList.get(num);
                        if (devip != null) {
                            String profile = MyAV.channelNumList.get(num);
                            // A device matches when it has no profile or its profile string starts
                            // with the current profile number; with startsWith, profile 1 also
                            // matches "12".
                            boolean notOrSelProfile = (profile == null || profile.startsWith("" + MyAV.currentProfile));
                            if (notOrSelProfile) {
                                new WakeOnLan();
                                WakeOnLan.wake(activity, context, devip, 7, null, num);
                                try {
                                    Thread.sleep(200L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // IR codes are replayed only when irFoundState is 2 and isPaused is set; each
                // stored code is split on "--" and sent with 999 for both index arguments.
                if (MyAV.irFoundState == 2 && MyAV.isPaused) {
                    for (int irnum = 0; irnum < MyAV.selectedDeviceList.size(); irnum++) {
                        final String ircode = MyAV.deviceStateList.get(irnum);
                        if (ircode != null) {
                            String profile = MyAV.channelNumList.get(irnum);
                            String icon = MyAV.deviceServiceList.get(irnum);
                            String profpos = profile;
                            boolean notOrGlobalProfile = (profpos == null || profpos.startsWith("" + MyAV.currentProfile));
                            if (notOrGlobalProfile) {
                                String[] data = ircode.split("--");
                                // Wait until available
                                while (NetworkState.pendingCount != 1) {
                                    if (UdpCodeSender.sending) {
                                        try {
                                            Thread.sleep(100L);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        break;
                                    }
                                }
                                IrSender.send(activity, context, data, 999, 999, irnum, view);
                            }
                        }
                    }
                }

                // Same product scan as the timed run, for power-on. PWON rows are sent at once and
                // CEC power-on rows after a 200 ms pause. The last POWER row is kept as the
                // toggle.
                for (int product = 0; product < 20; product++) {
                    if (MyAV.productTable[product][2] == null) {
                        break;
                    }
                    int onpos = -1;
                    int offpos = -1;
                    for (int i = 0; i < 400; i++) {
                        if (MyAV.commandTable[product][2][i] != null) {
                            if (MyAV.commandTable[product][2][i].equals("PWON")) {
                                CommandSender.send(activity, context, MyAV.productTable[product][5] + MyAV.commandTable[product][0][i] + MyAV.productTable[product][6], product, MyAV.commandTable[product][0][i], i, view, null);
                                try {
                                    Thread.sleep(200L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                onpos = i;
                            }
                            if (MyAV.commandTable[product][2][i].equals("CECTVPWON") || MyAV.commandTable[product][2][i].equals("CECBDPWON")) {
                                try {
                                    Thread.sleep(200L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                CommandSender.send(activity, context, MyAV.productTable[product][5] + MyAV.commandTable[product][0][i] + MyAV.productTable[product][6], product, MyAV.commandTable[product][0][i], i, view, null);
                            }
                            if (MyAV.commandTable[product][2][i].equals("POWER")) {
                                offpos = i;
                            }
                        } else {
                            break;
                        }
                    }
                    final String prodfeat54 = MyAV.productTable[product][69];
                    // The fallback mirrors the off case: only when there is no PWON row, column 69
                    // is "1" and column 19 records PWOFF.
                    if (onpos < 0 && offpos >= 0) {
                        if (prodfeat54 != null && prodfeat54.equals("1")) {
                            if (MyAV.productTable[product][19] != null && MyAV.productTable[product][19].equals("PWOFF")) {
                                CommandSender.send(activity, context, MyAV.productTable[product][5] + MyAV.commandTable[product][0][offpos] + MyAV.productTable[product][6], product, MyAV.commandTable[product][0][offpos], offpos, null, null);
                                try {
                                    Thread.sleep(250L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    Thread.sleep(200L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }).start();
    }
}
