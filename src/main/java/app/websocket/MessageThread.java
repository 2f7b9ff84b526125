/*
 * Handles one incoming text frame on its own thread: it appends the frame, or text parsed from it,
 * to the device's shared message builder, then waits for the exchange to settle and may drop the
 * connection. A per-device counter lets each thread tell whether a newer frame arrived after it
 * started.
 */
package app.websocket;

import com.ixveren.myav.MyAV;

import app.crypto.DlnaSessionState;
import app.state.NetworkState;

import java.util.Date;

    class MessageThread extends Thread {
        final WebSocketListener l;
        final String message;

        MessageThread(WebSocketListener l, String message) {
            super();
            this.l = l;
            this.message = message;
        }

        @Override
        public void run() {

            // Each frame bumps the device's counter and keeps its own value; a later frame makes
            // the two differ, which ends this thread's wait and stops it from disconnecting.
            int mycounter = (++l.pool.counters[l.deviceId]);//we put this on the local side

            if (message != null) {
                if (message.contains("receiveCommon")) {
                    String mym = message.replace("5::/com.samsung.companion:", "");
                    if (mym != null && mym.contains(":")) {
                        String[] mymp = mym.split(":");
                        if (mymp.length > 2) {
                            // After the prefix is stripped and the text is split on colons, the
                            // third piece, minus quotes and closing braces, goes to
                            // DlnaSessionState; a piece equal to the fixed marker is not appended.
                            String mypg = mymp[2].replace("\"", "").replace("}", "");
                            if (!mypg.equals("[{\\plugin\\")) {
                                DlnaSessionState confDLNA = new DlnaSessionState();
                                String mess1 = confDLNA.parseMessage(mypg);

                                if (NetworkState.messageBuilders[l.deviceId] != null) {
                                    NetworkState.messageBuilders[l.deviceId].append(mess1);
                                }
                            }

                        }

                    }

                } else {
                    if (NetworkState.messageBuilders[l.deviceId] != null) {
                        NetworkState.messageBuilders[l.deviceId].append(message);
                    }
                }

            }

            long mycurtm = new Date().getTime();
            //we check here if it was disconnected or not or parsed here
            while (true) {
                // Polls once a second for at most 25 seconds, stopping early when pendingCount
                // becomes 1 or 9 or a newer frame arrives.
                if ((NetworkState.pendingCount != 1 && NetworkState.pendingCount != 9) && mycurtm + 25000 > new Date().getTime() && mycounter == l.pool.counters[l.deviceId]) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
            // Only the thread for the newest frame disconnects, and only for SAMSUNG products with
            // version 2014 or 2015 whose slot is still connecting and whose pendingCount never
            // reached 1 or 9.
            if (l.pool.connecting[l.currentIndexCurrent] != null) {

                if (MyAV.productTable[l.deviceId][0] != null) {
                    if (MyAV.productTable[l.deviceId][0].equals("SAMSUNG")) {
                        if (l.version >= 2014 && l.version < 2016) {

                            if (mycounter == l.pool.counters[l.deviceId]) {
                                if (l.pool.connecting[l.currentIndexCurrent]) {
                                    if (NetworkState.pendingCount != 9 && NetworkState.pendingCount != 1) {

                                        if (l.pool.sockets != null) {
                                            l.pool.sockets[l.currentIndexCurrent].disconnect();
                                        }
                                        l.pool.connecting[l.currentIndexCurrent] = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
