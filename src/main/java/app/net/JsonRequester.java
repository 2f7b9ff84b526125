package app.net;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One okhttp request. Headers are "name,@value" entries (or the numbered map of [name, value]
 * lists). A body goes out as JSON unless a Content-Type header names another type. Returns the
 * unread response, or null when the request fails.
 */
public class JsonRequester {

    private static final OkHttpClient client = new OkHttpClient();

    public Response sendRequest(String url, Map<String, List<String>> headerMap, List<String> params, List<String> formFields, String contentType, String body, String method) {
        List<String> headers = null;
        if (headerMap != null) {
            headers = new ArrayList<>();
            for (List<String> pair : headerMap.values()) {
                headers.add(pair.get(0) + ",@" + pair.get(1));
            }
        }
        return sendRequest(url, headers, params, formFields, contentType, body, method);
    }

    public Response sendRequest(String url, List<String> headers, List<String> params, List<String> formFields, String contentType, String body, String method) {
        try {
            Request.Builder request = new Request.Builder().url(url);
            if (headers != null) {
                for (String header : headers) {
                    String[] pair = header.split(",@");
                    if (pair.length > 1) {
                        request.addHeader(pair[0], pair[1]);
                        if (contentType == null && pair[0].equalsIgnoreCase("Content-Type")) {
                            contentType = pair[1];
                        }
                    }
                }
            }
            RequestBody requestBody = null;
            if (body != null) {
                requestBody = RequestBody.create(body, MediaType.parse(contentType != null ? contentType : "application/json; charset=utf-8"));
            } else if (method.equals("POST") || method.equals("PUT")) {
                requestBody = RequestBody.create(new byte[0], null);
            }
            request.method(method, requestBody);
            return client.newCall(request.build()).execute();
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
