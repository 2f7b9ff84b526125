package devices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A device on this machine with an HTTP interface (UPnP description and SOAP control, web APIs): it
 * keeps each request ("METHOD path" and body) and answers a path with the body set for the longest
 * matching path prefix, else 404.
 */
public class HttpDevice implements AutoCloseable {

    private final HttpServer server;
    private final StringBuffer requests = new StringBuffer();
    private final Map<String, String[]> answers = new LinkedHashMap<>();

    public HttpDevice() throws IOException {
        this(0);
    }

    /** Listens on 127.0.0.1:port (0 = any free port), as a catalogue row that names the port needs. */
    public HttpDevice(int port) throws IOException {
        this("127.0.0.1", port);
    }

    /** Listens on host:port; any 127.x.y.z address is this machine, as another device's address. */
    public HttpDevice(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 10);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    /** Answers requests under pathPrefix with body, sent as contentType. */
    public HttpDevice answer(String pathPrefix, String contentType, String body) {
        answers.put(pathPrefix, new String[]{contentType, body});
        return this;
    }

    public String requests() {
        return requests.toString();
    }

    public boolean await(String text, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!requests.toString().contains(text) && System.currentTimeMillis() < end) Thread.sleep(20);
        return requests.toString().contains(text);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().toString();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.append(exchange.getRequestMethod()).append(' ').append(path).append('\n').append(body).append('\n');
        String[] answer = null;
        int best = -1;
        for (Map.Entry<String, String[]> e : answers.entrySet()) {
            if (path.startsWith(e.getKey()) && e.getKey().length() > best) {
                best = e.getKey().length();
                answer = e.getValue();
            }
        }
        byte[] out = answer == null ? new byte[0] : answer[1].getBytes(StandardCharsets.UTF_8);
        if (answer != null) exchange.getResponseHeaders().set("Content-Type", answer[0]);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream o = exchange.getResponseBody()) {
            o.write(out);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
