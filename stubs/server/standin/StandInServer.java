/*
 * Stand-in for the app's backend, which can't be had: a small working HTTP(S) server written from
 * the app's own calls. It answers on 127.0.0.1 port 80 and, with the self-signed key of
 * stubs/stand-in.p12, port 443; the app's host names reach it through stubs/hosts, named by the
 * JVM setting jdk.net.hosts.file. It keeps its state in memory, starting from the JSON file that
 * the setting standin.data names (stubs/data.json by default), and computes every answer from
 * that state and from what the app sends. Uploaded files, and the media files shipped under
 * stubs/files (the setting standin.files names another folder), are served under their paths on
 * every host. Not part of the app.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer {

    /** One request's parameters: form or multipart fields (the last value of a key wins) and files. */
    public static class Request {
        public final Map<String, String> fields = new HashMap<>();
        public final Map<String, Upload> files = new HashMap<>();

        public String get(String key) {
            String value = fields.get(key);
            return value == null ? "" : value;
        }
    }

    public static class Upload {
        public String fileName;
        public String contentType;
        public byte[] bytes;
    }

    public interface Api {
        Object answer(Request request);
    }

    static final Gson GSON = new Gson();
    static final Map<String, Api> ROUTES = new HashMap<>();
    static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());
    static JsonObject db;
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        String dataPath = System.getProperty("standin.data", "stubs/data.json");
        try (Reader reader = new FileReader(dataPath, StandardCharsets.UTF_8)) {
            db = new JsonParser().parse(reader).getAsJsonObject();
        }
        Account.register();
        Answers.register();
        Ratings.register();
        Profile.register();
        // The newest version of the app and where to download it, from the data's "version" entry.
        ROUTES.put("/TeacherAPP25/Version/index", request -> db.get("version"));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", StandInServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        started = true;
        log("stand-in server on 127.0.0.1:80 and :443, data " + dataPath);
    }

    public static void main(String[] args) throws Exception {
        start();
    }

    /** Sets the version number that Version/index offers, for tests of the app's update check. */
    public static synchronized void offerVersion(String version) {
        db.getAsJsonObject("version").addProperty("version", version);
    }

    /** Lines the server has written, such as the text messages it would have sent. */
    public static List<String> log() {
        synchronized (LOG) {
            return new ArrayList<>(LOG);
        }
    }

    static void log(String line) {
        LOG.add(line);
        System.out.println("[stand-in] " + line);
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.key", "stubs/stand-in.p12"))) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        // Under Robolectric, Conscrypt becomes the first security provider and can't describe
        // every curve that the JDK's TLS lists when it first starts, so TLS starts here without it.
        Provider[] providers = Security.getProviders();
        Security.removeProvider("Conscrypt");
        try {
            context.createSSLEngine();
        } finally {
            for (int i = 0; i < providers.length; i++) {
                if (providers[i].getName().equals("Conscrypt")) {
                    Security.insertProviderAt(providers[i], i + 1);
                }
            }
        }
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] file = FILES.get(path.substring(1));
            File shipped = new File(System.getProperty("standin.files", "stubs/files"), path);
            if (file == null && shipped.isFile() && !path.contains("..")) {
                file = Files.readAllBytes(shipped.toPath());
            }
            Api api = ROUTES.get(path);
            if (file != null) {
                reply(exchange, 200, file);
            } else if (api != null) {
                Request request = parse(exchange);
                Object answer;
                synchronized (StandInServer.class) {
                    answer = api.answer(request);
                }
                String json = answer instanceof String ? (String) answer : GSON.toJson(answer);
                log(path + " " + request.fields + " -> " + json);
                reply(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        parseForm(exchange.getRequestURI().getRawQuery(), request);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), request);
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), request);
        }
        return request;
    }

    private static void parseForm(String form, Request request) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            request.fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName == null) {
                request.fields.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                Upload upload = new Upload();
                upload.fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
                int type = headers.toLowerCase().indexOf("content-type:");
                upload.contentType = type < 0 ? "application/octet-stream" : headers.substring(type + 13).split("\r\n")[0].trim();
                upload.bytes = content;
                request.files.put(name, upload);
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- state helpers shared by the areas ----

    static JsonArray table(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    /** A field of a row as text; "" for a missing row or field. */
    static String text(JsonObject row, String key) {
        JsonElement value = row == null ? null : row.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static JsonObject find(String table, String key, String value) {
        for (JsonElement row : table(table)) {
            JsonElement field = row.getAsJsonObject().get(key);
            if (field != null && !field.isJsonNull() && field.getAsString().equals(value)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** Stores an uploaded file and returns the relative path it is served under. */
    static String store(String folder, Upload upload) {
        String name = "upload/" + folder + "/" + System.nanoTime() + "_" + upload.fileName;
        FILES.put(name, upload.bytes);
        return name;
    }

    static Map<String, Object> result(String result, Object msg) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("result", result);
        answer.put("msg", msg);
        return answer;
    }
}
