package app.net;

import com.ixveren.myav.MyAV;

import app.state.NetworkState;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;

/**
 * HTTPS POST to a device (https://host + path, where path may start with ":port"), the secure
 * form of MyAV.httpPostRequest: the device's own certificate is accepted, headers are
 * "name,@value" entries joined by "%@" (NOREPLY sends without reading, SAVEHEADERRESPONSE appends
 * the response headers), and the reply goes to the product's message builder. A "Digest" header
 * template is answered with the product's stored "user...password:pass" credential.
 */
public class SecurePoster {

    public void sendSecurePost(String host, String path, String body, String headers, int index, int timeout, List<NameValuePair> nameValuePairs) {
        try {
            HttpPost post = new HttpPost("https://" + host + path);
            boolean replyRequested = true;
            boolean getheaders = false;
            CredentialsProvider credentials = new BasicCredentialsProvider();
            if (headers != null && !headers.startsWith("NOHEADERS")) {
                for (String header : headers.split("%@")) {
                    String[] pair = header.split(",@");
                    if (pair[0].equals("NOREPLY")) {
                        replyRequested = false;
                    } else if (pair[0].equals("SAVEHEADERRESPONSE")) {
                        getheaders = true;
                    } else if (pair.length > 1 && pair[0].equals("Authorization") && pair[1].startsWith("Digest")) {
                        String cookie = index < 100 ? MyAV.productTable[index][38] : null;
                        if (cookie != null && cookie.contains("password:")) {
                            String[] userPass = cookie.split("password:");
                            credentials.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(userPass[0], userPass[1].replace("\"", "")));
                        }
                    } else if (pair.length > 1) {
                        post.addHeader(pair[0], pair[1]);
                    }
                }
            }
            post.setEntity(new StringEntity(body, "UTF-8"));
            RequestConfig.Builder config = RequestConfig.custom();
            if (timeout > 0) {
                config.setConnectTimeout(timeout).setSocketTimeout(timeout);
            }
            CloseableHttpClient client = HttpClients.custom()
                    .setSSLContext(SSLContexts.custom().loadTrustMaterial(TrustAllStrategy.INSTANCE).build())
                    .setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE)
                    .setDefaultCredentialsProvider(credentials)
                    .setDefaultRequestConfig(config.build())
                    .build();
            HttpResponse response = client.execute(post);
            if (replyRequested) {
                String responseString = EntityUtils.toString(response.getEntity());
                if (getheaders && responseString != null) {
                    for (Header header : response.getAllHeaders()) {
                        responseString += "%@" + header.toString();
                    }
                }
                if (responseString != null && index < 100 && NetworkState.messageBuilders[index] != null) {
                    NetworkState.messageBuilders[index].append(responseString);
                }
            }
            client.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
