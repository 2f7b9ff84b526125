/*
 * Formats integers as four-digit hex words and turns a pulse array into a Pronto-style hex string,
 * where element 0 sets the carrier word and the rest are durations.
 */
package app.control;

public class CommandBuilder {
    /**
     * Left-pads to four hex digits; with swapBytes the two byte pairs trade places. Example: 0x1A
     * gives "001a", swapped "1a00".
     */
    protected static String toHex16(int value, boolean swapBytes) {
        String hex = Integer.toHexString(value);
        if (hex.length() == 3) {
            hex = "0" + hex;
        }
        if (hex.length() == 2) {
            hex = "00" + hex;
        }
        if (hex.length() == 1) {
            hex = "000" + hex;
        }
        if (!swapBytes) {
            return hex;
        }
        return hex.substring(2, 4) + hex.substring(0, 2);
    }

    // Pronto hex: carrier word, burst-pair count, then the pulse durations
    public String buildCommand(int[] pulses) {
        // Example: pulses[0] = 4000 gives 1000000/4000 = 250 (integer division), times 4.15 =
        // 1037.5, truncated to 1037, hex 040d.
        int carrierCode = (int) (1000000 / pulses[0] * 4.15);
        // Overwrites the last duration in the caller's array; after division by 25 it becomes the
        // word 0008.
        pulses[(pulses.length - 1)] = 200;

        // The pair count is (length-1)/2, e.g. 9 elements give 4.
        String str = "0000" + " " + toHex16(carrierCode, false) + " " + toHex16((pulses.length - 1) / 2, false);
        str += " 0000";
        for (int i = 1; i < pulses.length; i++) {
            // Each duration is divided by 25 with integer division before formatting.
            str += " " + toHex16(pulses[i] / 25, false);
        }
        return str;
    }
}
