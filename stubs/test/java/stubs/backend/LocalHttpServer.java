// Stand-in part: the small HTTP/1.1 server under the local stand-ins of the app's servers
// (BackendServer, MapsWebServer). The JDK's com.sun.net.httpserver refuses request lines that are
// not strict URIs, and the app's static-map URL carries raw "|" and polyline characters, so this
// one reads the request line as it comes. One request per connection ("Connection: close").
package stubs.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves HTTP/1.1 on a random loopback port: a daemon accept loop hands each socket to a pooled
 * worker, which parses the request line, query, headers and a length-delimited or chunked body
 * into a Request, passes it to the Handler and writes the Reply with Connection: close. Unlike
 * com.sun.net.httpserver, it takes request targets that are not strict URIs.
 */
public final class LocalHttpServer {

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    public static final class Request {
        public String method;
        /** Percent-decoded path, without the query. */
        public String path;
        /** Decoded query parameters; the first value wins. */
        public final Map<String, String> query = new LinkedHashMap<>();
        /** Header names in lower case. */
        public final Map<String, String> headers = new LinkedHashMap<>();
        public String body = "";
    }

    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body == null ? new byte[0] : body;
        }

        public static Reply json(int status, String json) {
            return new Reply(status, "application/json; charset=UTF-8",
                    json == null ? null : json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final ServerSocket socket;
    private final ExecutorService workers;
    private final Handler handler;
    private volatile boolean running = true;

    public LocalHttpServer(final String name, Handler handler) throws IOException {
        this.handler = handler;
        this.socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        this.workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
        workers.execute(this::acceptLoop);
    }

    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        workers.shutdownNow();
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Socket s = socket.accept();
                workers.execute(() -> serve(s));
            } catch (IOException e) {
                if (running) {
                    System.err.println("LocalHttpServer accept: " + e);
                }
            }
        }
    }

    private void serve(Socket s) {
        try (Socket c = s) {
            InputStream in = c.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            Request r = new Request();
            String[] parts = requestLine.split(" ");
            r.method = parts[0].toUpperCase(Locale.US);
            String target = parts.length > 1 ? parts[1] : "/";
            int q = target.indexOf('?');
            r.path = decode(q < 0 ? target : target.substring(0, q), false);
            if (q >= 0) {
                for (String pair : target.substring(q + 1).split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String k = decode(eq < 0 ? pair : pair.substring(0, eq), true);
                    String v = eq < 0 ? "" : decode(pair.substring(eq + 1), true);
                    if (!r.query.containsKey(k)) r.query.put(k, v);
                }
            }
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    // A repeated header keeps its last value, whereas the query map keeps the
                    // first.
                    r.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }
            byte[] body;
            if ("chunked".equalsIgnoreCase(r.headers.get("transfer-encoding"))) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int size;
                // A size line that is not hex, or an early end of stream, throws a runtime
                // exception that the outer catch logs, so the client gets no reply.
                while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                    out.write(readFully(in, size));
                    readLine(in);
                }
                while ((line = readLine(in)) != null && !line.isEmpty()) {
                    // trailers
                }
                body = out.toByteArray();
            } else {
                String length = r.headers.get("content-length");
                body = readFully(in, length == null ? 0 : Integer.parseInt(length));
            }
            r.body = new String(body, StandardCharsets.UTF_8);

            Reply reply;
            try {
                reply = handler.handle(r);
            } catch (Exception e) {
                e.printStackTrace();
                reply = Reply.json(500, "{\"code\":500,\"message\":\"" + e.getClass().getSimpleName() + "\"}");
            }
            write(c.getOutputStream(), r.method, reply);
        } catch (IOException | RuntimeException e) {
            if (running) {
                System.err.println("LocalHttpServer: " + e);
            }
        }
    }

    private static void write(OutputStream out, String method, Reply reply) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(reply.status).append(' ').append(reason(reply.status)).append("\r\n");
        boolean noBody = reply.status == 204 || reply.status == 304;
        if (!noBody) {
            head.append("Content-Type: ").append(reply.contentType).append("\r\n");
            head.append("Content-Length: ").append(reply.body.length).append("\r\n");
        }
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!noBody && !"HEAD".equals(method)) {
            out.write(reply.body);
        }
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 201: return "Created";
            case 204: return "No Content";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 409: return "Conflict";
            default: return status < 400 ? "OK" : "Error";
        }
    }

    private static String decode(String s, boolean plusIsSpace) {
        try {
            // Outside the query a '+' stays literal because it is escaped first, since URLDecoder
            // would turn it into a space; malformed escapes leave the text undecoded.
            return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                break;
            }
            line.write(b);
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        String s = new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int off = 0;
        while (off < length) {
            int n = in.read(data, off, length - off);
            if (n < 0) throw new IOException("body ended early");
            off += n;
        }
        return data;
    }
}
