// Stands in for the app's own servers (api/cdn/port1/stats/upload/book hosts) and the online config service: one loopback HTTP server, reached as proxy or host.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accepts absolute request URIs (proxy form) and plain paths with a Host header. Every listener in
 * one JVM shares the same {@link StandInData}, so what one request writes the next one reads.
 */
public class StandInServer {

    private final HttpServer server;
    private final ExecutorService pool;

    private StandInServer(HttpServer server, ExecutorService pool) {
        this.server = server;
        this.pool = pool;
    }

    public static StandInServer start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService pool = Executors.newCachedThreadPool();
            server.setExecutor(pool);
            server.createContext("/", new Handler(StandInData.get()));
            server.start();
            return new StandInServer(server, pool);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Starts one listener per port argument (none: any free port) and keeps running. */
    public static void main(String[] args) {
        String[] ports = args.length == 0 ? new String[]{"0"} : args;
        for (String p : ports) {
            StandInServer s = start(Integer.parseInt(p.trim()));
            System.out.println("stand-in server on 127.0.0.1:" + s.port());
        }
    }

    /** One request: host, normalised path, query and form parameters, uploaded files. */
    static final class Req {
        String method;
        String host;
        String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();
        byte[] body = new byte[0];

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    /** An uploaded file of a multipart form. */
    static final class Part {
        String field;
        String fileName;
        String type;
        byte[] data;
    }

    /** A reply: status, content type, body, extra headers. */
    static final class Res {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<>();

        static Res of(int code, String type, byte[] body) {
            Res r = new Res();
            r.code = code;
            r.type = type;
            r.body = body;
            return r;
        }

        static Res json(String json) {
            return of(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        static Res html(String html) {
            return of(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final class Handler implements HttpHandler {
        private final StandInData data;

        Handler(StandInData data) {
            this.data = data;
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                Req req = read(ex);
                Res res;
                try {
                    res = data.handle(req);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    res = Res.of(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
                if ("GET".equals(req.method) || "HEAD".equals(req.method)) {
                    res = ranged(req, res);
                }
                write(ex, req, res);
            } finally {
                ex.close();
            }
        }
    }

    static Req read(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) {
                req.headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
            }
        }
        // The raw request target: "http://host/path?q" through the proxy, "/path?q" with a Host header.
        String target = ex.getRequestURI().toString();
        String host = req.header("host");
        int scheme = target.indexOf("://");
        if (scheme > 0 && scheme < 6) {
            String rest = target.substring(scheme + 3);
            int slash = indexOfAny(rest, "/?");
            host = slash < 0 ? rest : rest.substring(0, slash);
            target = slash < 0 ? "/" : rest.substring(slash);
        }
        if (host != null && host.indexOf(':') > 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        req.host = host == null ? "" : host.toLowerCase(Locale.ROOT);
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        if (q >= 0) {
            parseForm(target.substring(q + 1), req.params);
        }
        path = decode(path).replaceAll("/{2,}", "/");
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        req.path = path.isEmpty() ? "/" : path;
        req.body = readAll(ex.getRequestBody());
        String type = req.header("content-type");
        if (type != null && req.body.length > 0) {
            String lower = type.toLowerCase(Locale.ROOT);
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(req.body, StandardCharsets.UTF_8), req.params);
            } else if (lower.startsWith("multipart/")) {
                parseMultipart(type, req);
            }
        }
        return req;
    }

    private static int indexOfAny(String s, String chars) {
        for (int i = 0; i < s.length(); i++) {
            if (chars.indexOf(s.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }

    static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decodeForm(k), decodeForm(v));
        }
    }

    private static String decodeForm(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String decode(String path) {
        return decodeForm(path.replace("+", "%2B"));
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Splits a multipart body: text parts go to params, parts with a file name to files. */
    static void parseMultipart(String contentType, Req req) {
        Matcher b = BOUNDARY.matcher(contentType);
        if (!b.find()) {
            return;
        }
        // ISO-8859-1 maps every byte to one char, so offsets in the string are offsets in the body.
        String all = new String(req.body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + b.group(1);
        int pos = all.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (all.startsWith("--", start)) {
                break;
            }
            int headEnd = all.indexOf("\r\n\r\n", start);
            int next = all.indexOf("\r\n" + delimiter, start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = all.substring(start, headEnd);
            byte[] content = all.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            Matcher n = NAME.matcher(head);
            Matcher f = FILE_NAME.matcher(head);
            String field = n.find() ? n.group(1) : "";
            if (f.find()) {
                Part part = new Part();
                part.field = field;
                part.fileName = f.group(1);
                Matcher t = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
                part.type = t.find() ? t.group(1).trim() : "application/octet-stream";
                part.data = content;
                req.files.add(part);
            } else {
                req.params.put(field, new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    /** Answers "Range: bytes=a-b", "a-" and "-n" on successful replies with 206 and Content-Range. */
    static Res ranged(Req req, Res res) {
        res.headers.put("Accept-Ranges", "bytes");
        String range = req.header("range");
        if (res.code != 200 || range == null) {
            return res;
        }
        Matcher m = RANGE.matcher(range.trim());
        long len = res.body.length;
        if (!m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            return res;
        }
        long from;
        long to;
        if (m.group(1).isEmpty()) {
            from = Math.max(0, len - Long.parseLong(m.group(2)));
            to = len - 1;
        } else {
            from = Long.parseLong(m.group(1));
            to = m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(m.group(2)));
        }
        if (from >= len || from > to) {
            Res bad = Res.of(416, "text/plain", new byte[0]);
            bad.headers.put("Content-Range", "bytes */" + len);
            return bad;
        }
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(res.body, (int) from, part, 0, part.length);
        Res out = Res.of(206, res.type, part);
        out.headers.putAll(res.headers);
        out.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + len);
        return out;
    }

    private static void write(HttpExchange ex, Req req, Res res) throws IOException {
        ex.getResponseHeaders().set("Content-Type", res.type);
        for (Map.Entry<String, String> h : res.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        if ("HEAD".equals(req.method)) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(res.body.length));
            ex.sendResponseHeaders(res.code, -1);
            return;
        }
        ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
        if (res.body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(res.body);
            out.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
