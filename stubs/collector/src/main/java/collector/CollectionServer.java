/*
 * Stand-in for the collection server (not part of the SDK): a small HTTP server on 127.0.0.1
 * that accepts every request, answers 200 and writes each request's method, path, headers and
 * body to standard output (and to a file when one is given), and keeps them for a test to read.
 *
 * Run: java -cp stubs/collector/target/classes collector.CollectionServer PORT [FILE]
 */
package collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class CollectionServer {
    /** One request as it reached the server. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String path, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(method).append(' ').append(path).append('\n');
            for (Map.Entry<String, String> e : headers.entrySet()) {
                sb.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
            }
            return sb.append('\n').append(body).append('\n').toString();
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<Request>();
    private final PrintStream out;

    private CollectionServer(int port, PrintStream out) throws IOException {
        this.out = out;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1 at the given port (0 for a free one). */
    public static CollectionServer start(int port, PrintStream out) throws IOException {
        return new CollectionServer(port, out);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** host:port, as the SDK's endpoint settings take it. */
    public String getAddress() {
        return "127.0.0.1:" + getPort();
    }

    public synchronized List<Request> getRequests() {
        return new ArrayList<Request>(requests);
    }

    /** Waits up to timeoutMs until at least count requests have arrived. */
    public synchronized List<Request> await(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (requests.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return getRequests();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            headers.put(e.getKey(), String.join(",", e.getValue()));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                headers, new String(body.toByteArray(), StandardCharsets.UTF_8));
        synchronized (this) {
            requests.add(request);
            if (out != null) {
                out.println(request);
                out.flush();
            }
            notifyAll();
        }
        byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream os = exchange.getResponseBody();
        os.write(answer);
        os.close();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        PrintStream out = args.length > 1 ? new PrintStream(new FileOutputStream(args[1], true), true, "UTF-8") : System.out;
        CollectionServer server = start(port, out);
        System.out.println("collection server stand-in listening on " + server.getAddress());
    }
}
