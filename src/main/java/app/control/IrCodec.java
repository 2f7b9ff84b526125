/*
 * Captures and sends IR codes through a device that takes "RAW:" text commands over CommandSender.
 * captureIrTiming starts a learn request and polls the device's shared message builder every 500
 * ms until a "sendir" reply appears. It parses the reply into an array of timings, then sends the
 * stop command. sendIr converts a Pronto hex code into a comma list and sends it as a sendir line
 * tagged with the port and a running sequence number.
 */
package app.control;

import android.content.Context;

import app.state.NetworkState;
import com.ixveren.myav.MyAV;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class IrCodec {
    /**
     * Starts at 0 and is incremented after each sendIr call.
     */
    public int sequence;

    public static int[] captureIrTiming(Context context, int deviceIndex) {
        int next = 1;
        int[] timings = new int[1];
        CommandSender.send(null, context, "RAW:get_IRL\r\n", deviceIndex, "RAW:get_IRL\r\n", 9999, null, null);
        int bufferSize;
        try {
            bufferSize = Integer.parseInt(MyAV.productTable[deviceIndex][15]);
        } catch (NumberFormatException e) {
            System.out.println("Buffersize isn't a number???");
            bufferSize = 54321;
        }
        // 54321 marks an unparsable buffer size; the existing builder is kept then
        if (bufferSize != 54321) {
            // The capacity is the buffer size plus 10% plus 100, so 1000 gives 1200. Replacing the
            // builder drops any text received earlier.
            NetworkState.messageBuilders[deviceIndex] = new StringBuilder(bufferSize + (int) (bufferSize * 0.1d) + 100);
        }
        String[] responseParts = null;
        int attempt = 1;
        // With attempt running from 1 to 19, there are up to 19 polls, about 9.5 s. After "sendir"
        // is seen, one more 500 ms wait passes before the text is split.
        while (true) {
            if (attempt >= 20) {
                break;
            }
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
            String received = NetworkState.messageBuilders[deviceIndex].toString();
            if (received != null && received.contains("sendir")) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e3) {
                    e3.printStackTrace();
                }
                responseParts = NetworkState.messageBuilders[deviceIndex].toString().split("sendir");
                break;
            } else {
                attempt++;
            }
        }
        if (responseParts != null && responseParts.length > 1) {
            // The text after the first "sendir" has ";#" removed and is split on commas. Slot 0
            // gets values[3]; values[8] onward, times 25, fill slots 1 and up. Twelve values give
            // an array of 5. Unparsable entries are skipped, which leaves trailing zeros.
            String[] values = responseParts[1].replace(";#", "").split(",");
            timings = new int[values.length - 7];
            try {
                timings[0] = Integer.parseInt(values[3]);
            } catch (NumberFormatException e4) {
                System.out.println("Buffersize isn't a number???");
            }
            for (int k = 8; k < values.length; k++) {
                try {
                    timings[next] = Integer.parseInt(values[k]) * 25;
                    next++;
                } catch (NumberFormatException e5) {
                }
            }
        }
        CommandSender.send(null, context, "RAW:stop_IRL\r\n", deviceIndex, "RAW:stop_IRL\r\n", 9999, null, null);
        // When no reply arrived, the result is the one-element array {0}.
        return timings;
    }

    /**
     * The first Pronto word is dropped, the second is the hex frequency code, and the next two are
     * dropped. The rest are turned from hex into decimal. The result is frequency, repeat, offset,
     * then the values. For example, "0000 006D 0000 0001 0010 0020" with offset and repeat of 1
     * gives "38028,1,1,16,32", since 1000000/(109*0.241246) truncates to 38028.
     */
    protected String convertPronto(String pronto, int offset, int repeat) {
        List values = new ArrayList<>(Arrays.asList(pronto.split(" ")));
        values.remove(0);
        int frequencyCode = Integer.parseInt((String) values.remove(0), 16);
        values.remove(0);
        values.remove(0);
        for (int k = 0; k < values.size(); k++) {
            values.set(k, Integer.toString(Integer.parseInt((String) values.get(k), 16)));
        }
        values.add(0, Integer.toString((int) (1000000.0d / (frequencyCode * 0.241246d))));
        String result = "";
        values.add(1, "" + offset);
        values.add(1, "" + repeat);
        Iterator iterator = values.iterator();
        while (iterator.hasNext()) {
            result = result + ((String) iterator.next()) + ",";
        }
        return result.substring(0, result.length() - 1);
    }

    /**
     * For example, port 2 with sequence 0 and the Pronto above sends
     * "RAW:sendir,1:2,0,38028,1,1,16,32\r\n".
     */
    public void sendIr(Context context, int i, int j, String pronto, int port, int deviceIndex) {
        String converted = convertPronto(pronto, 1, 1);
        StringBuilder sb = new StringBuilder();
        sb.append("RAW:sendir,1:");
        sb.append(port);
        sb.append(",");
        sb.append(this.sequence);
        sb.append(",");
        sb.append(converted);
        sb.append("\r\n");
        String command = sb.toString();
        CommandSender.send(null, context, command, deviceIndex, command, 9999, null, null);
        this.sequence++;
    }
}
