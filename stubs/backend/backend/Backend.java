/*
 * Stand-in for the app's backend, which cannot be had: a plain HTTP server on port 80 of this machine
 * (stubs/hosts points every host name of the app's URLs at 127.0.0.1). It holds no data of its own:
 * each POST is decrypted with the app's own Encryption classes and logged, and answered with the reply
 * that a test or the start registered for its path, encrypted the way the app reads it; a GET serves the
 * bytes registered for its path; anything unregistered answers 404.
 */
package backend;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend implements HttpHandler {

    /** One request as the app sent it: its path, the decrypted alldata, and an uploaded file's name. */
    public static class Call {
        public final String path;
        public final JSONObject data;
        public final String fileName;

        Call(String path, JSONObject data, String fileName) {
            this.path = path;
            this.data = data;
            this.fileName = fileName;
        }
    }

    private static HttpServer server;
    private static final Map<String, LinkedList<String>> replies = new HashMap<String, LinkedList<String>>();
    private static final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private static final List<Call> calls = new ArrayList<Call>();

    /** Starts the server once, and forgets all replies and calls of before. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            // Listens where the app's host names point (stubs/hosts: this machine).
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.app.example"), 80), 0);
            server.createContext("/", new Backend());
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        replies.clear();
        files.clear();
        calls.clear();
    }

    /** Stops listening, as when the backend cannot be reached; start() listens again. */
    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    private static String key(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /** Registers the replies to the POSTs of a path, in turn; the last one stays. */
    public static synchronized void reply(String path, String... json) {
        LinkedList<String> list = new LinkedList<String>();
        for (String j : json) {
            list.add(j);
        }
        replies.put(key(path), list);
    }

    /** Registers the bytes that a GET of the path serves. */
    public static synchronized void serve(String path, byte[] bytes) {
        files.put(key(path), bytes);
    }

    /** Registers the replies of a JSON file: {"path": reply, ...}. */
    public static void load(File file) throws Exception {
        JSONObject all = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        Iterator<String> paths = all.keys();
        while (paths.hasNext()) {
            String path = paths.next();
            reply(path, all.get(path).toString());
        }
    }

    public static synchronized List<Call> calls() {
        return new ArrayList<Call>(calls);
    }

    /** The last call of a path, or null. */
    public static synchronized Call last(String path) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).path.equals(key(path))) {
                return calls.get(i);
            }
        }
        return null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = key(exchange.getRequestURI().getPath());
        byte[] answer = null;
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                byte[] body = readAll(exchange.getRequestBody());
                Map<String, String> fields = new HashMap<String, String>();
                String fileName = type.startsWith("multipart/") ? multipart(body, type, fields) : form(body, fields);
                JSONObject data = fields.containsKey("alldata")
                        ? new JSONObject(StringUtils.DES.decrypt(Base64.decode(fields.get("alldata")))) : new JSONObject();
                String reply;
                synchronized (Backend.class) {
                    calls.add(new Call(path, data, fileName));
                    LinkedList<String> list = replies.get(path);
                    reply = list == null ? null : list.size() > 1 ? list.removeFirst() : list.getFirst();
                }
                if (reply != null) {
                    JSONObject wrapped = new JSONObject();
                    wrapped.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(reply.getBytes("UTF-8"))));
                    answer = wrapped.toString().getBytes("UTF-8");
                    exchange.getResponseHeaders().add("Content-Type", "application/json");
                }
            } else {
                synchronized (Backend.class) {
                    answer = files.get(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        }
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String form(byte[] body, Map<String, String> fields) throws IOException {
        for (String pair : new String(body, "UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return null;
    }

    /** Reads the text parts into fields; returns the file name of the part "file". */
    private static String multipart(byte[] body, String type, Map<String, String> fields) throws IOException {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, "ISO-8859-1");
        String fileName = null;
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            if (file.find()) {
                if ("file".equals(name.group(1))) {
                    fileName = file.group(1);
                }
            } else {
                fields.put(name.group(1), new String(value.getBytes("ISO-8859-1"), "UTF-8"));
            }
        }
        return fileName;
    }
}
