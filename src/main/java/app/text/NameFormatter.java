package app.text;

/**
 * Turns a product type code (product column 2, e.g. "AVR", "!LIGHTS") into the name shown in
 * headers such as "Multiple AV Receivers Found!".
 */
public class NameFormatter {

    public String format(String type) {
        if (type == null) {
            return "";
        }
        switch (type) {
            case "AVR": return "AV Receiver";
            case "AMP": return "Amplifier";
            case "SOUNDBAR": return "Soundbar";
            case "TV": return "Television";
            case "BDP": case "BD": return "Blu-Ray Player";
            case "DVD": return "DVD Player";
            case "CD": return "CD Player";
            case "HDR": return "HDR/STB";
            case "CABLE": return "Cable Box";
            case "SAT": return "Satellite Receiver";
            case "IPTV": return "IPTV STB";
            case "STREAMER": return "Streamer";
            case "BEACON": return "Beacon";
            case "!LIGHTS": return "Home Lighting System";
            case "!PROJECTOR": return "Projector";
        }
        // Other codes are shown as they are, without the "!", "$" or "^" marker.
        return type.replaceFirst("^[!$^]", "");
    }
}
