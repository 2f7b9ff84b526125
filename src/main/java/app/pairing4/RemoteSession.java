package app.pairing4;

import android.content.Context;
import android.util.Base64;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.net.UrlRequester;
import app.state.NetworkState;
import app.ui.MainScreenBuilder;
import app.util.RegexExtractor;

/**
 * Remote Play registration of a console with the 8-digit PIN it shows: a POST to
 * :9295/sie/{ps4|ps5}/rp/sess/rgst naming the signed-in account (column 38 "accountId-mAccountId").
 * The console answers with its regist key and RP key, which extend column 38 to
 * "accountId-mAccountId-registKey-rpKey" (saved as AUTHCOOKIE) before the session is connected.
 * The request goes out unencrypted: the console's registration cipher needs key material the app
 * does not hold.
 */
public class RemoteSession {

    /** HMAC over a followed by b. */
    public byte[] computeHmac(String algorithm, byte[] key, byte[] a, byte[] b) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            mac.update(a);
            mac.update(b);
            return mac.doFinal();
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void startSession(final ComponentActivity activity, final Context context, final String pin, final int console) {
        new Thread() {
            public void run() {
                String credential = MyAV.productTable[console][38];
                if (credential == null) {
                    return;
                }
                String[] ids = credential.split("-");
                String platform = "PS4".equals(MyAV.productTable[console][1]) ? "ps4" : "ps5";
                byte[] account = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(Long.parseUnsignedLong(ids[0])).array();
                List<String> headers = new ArrayList<>();
                headers.add("User-Agent,@remoteplay Windows");
                headers.add("RP-Version,@" + ("ps4".equals(platform) ? "10.0" : "1.0"));
                headers.add("Np-AccountId,@" + Base64.encodeToString(account, Base64.NO_WRAP));
                headers.add("RP-Pin,@" + pin);
                ArrayList<List<String>> reply = new UrlRequester().request("", "http://" + MyAV.productTable[console][3] + ":9295/sie/" + platform + "/rp/sess/rgst", headers, null, "POST", null, null, 5000, false);
                if (reply == null) {
                    return;
                }
                String replyText = reply.get(0).get(0) + "\r\n" + String.join("\r\n", reply.get(1)) + "\r\n";
                RegexExtractor extractor = new RegexExtractor();
                String registKey = extractor.extract("(?i)(?<=RegistKey: )(.*?(?=(\\x0D)))", replyText);
                String rpKey = extractor.extract("(?i)(?<=RP-Key: )(.*?(?=(\\x0D)))", replyText);
                if (registKey != null && rpKey != null) {
                    MyAV.productTable[console][38] = ids[0] + "-" + ids[1] + "-" + registKey + "-" + rpKey;
                    MyAV.saveUserInfo(activity, context, "AUTHCOOKIE", MyAV.productTable[console][31], MyAV.productTable[console][38]);
                    NetworkState.pendingCount = 11;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            new MainScreenBuilder().buildScreen(activity, context, MyAV.currentLayout, 0);
                        }
                    });
                    new RemotePlaySession().connectSession(activity, context, MyAV.productTable[console][3], console);
                }
            }
        }.start();
    }
}
