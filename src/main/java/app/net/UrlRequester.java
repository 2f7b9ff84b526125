package app.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One HTTP(S) request with any method. Headers are "name,@value" entries.
 * keyName and keyPath are the device's user name and password, given when the device asks for
 * them (Basic or Digest). The result holds the body as its first list (one entry; upper-case hex
 * when hexReply is set) and the response headers ("name: value") as its second; null when the
 * request fails.
 */
public class UrlRequester {

    public ArrayList<List<String>> request(String body, String url, List<String> headers, List<String> params, String method, String keyName, String keyPath, int timeout, boolean hexReply) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (keyName != null) {
                final PasswordAuthentication credentials = new PasswordAuthentication(keyName, keyPath == null ? new char[0] : keyPath.toCharArray());
                connection.setAuthenticator(new Authenticator() {
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return credentials;
                    }
                });
            }
            if (timeout > 0) {
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
            }
            connection.setRequestMethod(method);
            if (headers != null) {
                for (String header : headers) {
                    String[] pair = header.split(",@");
                    if (pair.length > 1) {
                        connection.addRequestProperty(pair[0], pair[1]);
                    }
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    reply.write(buffer, 0, n);
                }
                in.close();
            }
            List<String> bodyList = new ArrayList<>();
            if (hexReply) {
                bodyList.add(app.util.HexCodec.bytesToHex(reply.toByteArray()).toUpperCase(Locale.US));
            } else {
                bodyList.add(new String(reply.toByteArray(), StandardCharsets.UTF_8));
            }
            List<String> headerList = new ArrayList<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    for (String value : header.getValue()) {
                        headerList.add(header.getKey() + ": " + value);
                    }
                }
            }
            connection.disconnect();
            ArrayList<List<String>> result = new ArrayList<>();
            result.add(bodyList);
            result.add(headerList);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
