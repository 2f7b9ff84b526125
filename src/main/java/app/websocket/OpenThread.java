/*
 * Runs once the socket connects: it sizes the device's message builder, sends up to two delayed
 * commands taken from the listener's message, then marks the device's command queue as open.
 * MessageThread appends to the builder made here.
 */
package app.websocket;

import com.ixveren.myav.MyAV;

import app.state.NetworkState;

class OpenThread extends Thread {
    final WebSocketListener l;

    @Override
    public void run() {
        // Capacity is 100 plus the number in column 15; if that column is empty no builder is made
        // and incoming frames are not stored.
        int bufferLength = 100;
        String buffer = MyAV.productTable[l.deviceId][15];
        if (buffer != null) {
            bufferLength += Integer.parseInt(buffer);
            NetworkState.messageBuilders[l.deviceId] = new StringBuilder(bufferLength);//this is used by messaging
        }

        //we execute some command to the samsung wss
        if (l.message != null) {
            l.pool.counters[l.deviceId] = 0;
            // The message holds delay and text pairs split by "----": "500----A----1000----B"
            // sleeps 500 ms and sends A, then sleeps 1000 ms and sends B if the slot is still
            // connecting.
            String[] messagePieces = l.message.split("----");

            if (messagePieces.length > 1) {
                long delay = Integer.parseInt(messagePieces[0]);
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    l.pool.sockets[l.currentIndexCurrent].send(messagePieces[1]);
                } catch (NullPointerException e) {
                    // socket is gone; nothing to send to
                }

            }

            if (messagePieces.length > 3) {
                long delay = Integer.parseInt(messagePieces[2]);
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (l.pool.connecting[l.currentIndexCurrent]){
                    try {
                        l.pool.sockets[l.currentIndexCurrent].send(messagePieces[3]);
                    } catch (NullPointerException e) {
                        if (l.pool.sockets[l.currentIndexCurrent] != null){
                            l.pool.sockets[l.currentIndexCurrent].disconnect();
                        }
                        l.pool.connecting[l.currentIndexCurrent] = false;
                    }
                }

            }
            // Set on both branches; a non-numeric delay above throws first and leaves it unset.
            MyAV.commandQueueTable[l.deviceId][0][11] = "1";//we allow the queue to be executed!
        } else {
            //we anyway put it as unlocked for placing commands (to samsung at least)
            MyAV.commandQueueTable[l.deviceId][0][11] = "1";
        }

    }

    OpenThread(WebSocketListener l) {
        super();
        this.l = l;
    }
}
