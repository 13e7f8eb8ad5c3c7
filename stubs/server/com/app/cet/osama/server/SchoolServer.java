/*
 * SchoolServer: a test-time stand-in for the school's HTTP server (its PHP scripts under /CET/).
 *
 * It answers /CET/<name>.php on http://127.0.0.1:80 and https://127.0.0.1:443, whatever the host name,
 * and takes a password over https only (403 over http). While {@code down} is set it answers 503.
 * Its state lives in memory only, seeded from stubs/server/seed.txt (relative to the working directory);
 * reset() reloads the seed. Every reply is computed from that state, and writes (register, passwords,
 * chosen subjects, notifications, login tokens) change what later calls return. Plain JDK only.
 */
package com.app.cet.osama.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import javax.net.ssl.*;

public final class SchoolServer {

    private static final String SEED = "stubs/server/seed.txt";
    private static final String KEYSTORE = "target/school-server.p12";

    private static final class User {
        int id, type, sem, dep, firstLogin;
        String username, password, name, token = "";
        final List<Integer> chosen = new ArrayList<Integer>(); // sub_ids this student chose
    }

    private static final class Subject {
        int id, teacher, sem, dep;
        String name;
    }

    // In-memory state, in seed order (new records are appended). Users and subjects by id; the other
    // kinds (slot, news, book, notification) keep their split seed lines, so f[i] is field i of the
    // seed.txt header (f[0] is the kind).
    private static final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private static final Map<Integer, Subject> subjects = new LinkedHashMap<Integer, Subject>();
    private static final Map<String, List<String[]>> records = new HashMap<String, List<String[]>>();
    private static boolean started;
    public static volatile boolean down; // an outage: every request fails until reset()

    private SchoolServer() {
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        reset();
        try {
            SSLContext ctx = sslContext();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ctx));
            for (HttpServer server : new HttpServer[] {http, https}) {
                server.createContext("/", SchoolServer::serve);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "school-server");
                    t.setDaemon(true); // never keeps the JVM alive
                    return t;
                }));
            }
            // Started from a daemon thread so that the servers' dispatcher threads are daemons too.
            Thread starter = new Thread(() -> {
                http.start();
                https.start();
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
            // One handshake now, before Robolectric puts Conscrypt first among the security
            // providers: the JDK's TLS classes then set themselves up with the JDK's own providers.
            ((HttpsURLConnection) new URL("https://localhost/").openConnection()).getResponseCode();
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the school server", e);
        }
        started = true;
    }

    public static synchronized void reset() {
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(SEED), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SEED, e);
        }
        down = false;
        users.clear();
        subjects.clear();
        records.clear();
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if (f[0].equals("user")) {
                User u = new User();
                u.id = num(f[1]);
                u.username = f[2];
                u.password = f[3];
                u.name = f[4];
                u.type = num(f[5]);
                u.sem = num(f[6]);
                u.dep = num(f[7]);
                u.firstLogin = num(f[8]);
                users.put(u.id, u);
            } else if (f[0].equals("subject")) {
                Subject s = new Subject();
                s.id = num(f[1]);
                s.name = f[2];
                s.teacher = num(f[3]);
                s.sem = num(f[4]);
                s.dep = num(f[5]);
                subjects.put(s.id, s);
            } else if (f[0].equals("choice")) { // the user's line must come first
                users.get(num(f[1])).chosen.add(num(f[2]));
            } else {
                records(f[0]).add(f);
            }
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> p = new HashMap<String, String>();
            parseForm(exchange.getRequestURI().getRawQuery(), p);
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), p);
            String path = exchange.getRequestURI().getPath();
            if (down) {
                status = 503;
                body = "Service Unavailable";
            } else if (p.containsKey("password") && !(exchange instanceof HttpsExchange)) {
                status = 403;
                body = "Forbidden";
            } else {
                body = path.startsWith("/CET/") && path.endsWith(".php")
                        ? answer(path.substring(5, path.length() - 4), p) : null;
            }
            if (body == null) {
                status = 404;
                body = "Not Found";
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Returns the reply body for endpoint {@code name}, or null if there is no such endpoint. */
    private static synchronized String answer(String name, Map<String, String> p) {
        StringBuilder result = new StringBuilder();
        User user = users.get(num(p.get("id")));
        int subId = num(p.get("sub_id"));
        if (name.equals("fire_login")) {
            User u = userByName(str(p, "username"));
            if (u == null) {
                return "0";
            } else if (!u.password.equals(str(p, "password"))) {
                return "1";
            } else if (!str(p, "token").isEmpty()) {
                u.token = str(p, "token");
            }
            row(result, "id", u.id, "username", u.username, "name", u.name, "type", u.type,
                    "sem", u.sem, "dep", u.dep, "first_login", u.firstLogin);
        } else if (name.equals("regist")) {
            if (userByName(str(p, "username")) != null) {
                return "1062";
            }
            User u = new User();
            for (int id : users.keySet()) {
                u.id = Math.max(u.id, id + 1);
            }
            u.username = str(p, "username");
            u.password = str(p, "password");
            u.name = str(p, "name");
            u.sem = num(p.get("sem"));
            u.dep = num(p.get("dep"));
            users.put(u.id, u);
            return "1";
        } else if (name.equals("insert_info") || name.equals("change_pass")) {
            if (user == null) {
                return "";
            } else if (name.equals("insert_info")) {
                user.sem = num(p.get("sem"));
                user.dep = num(p.get("dep"));
            }
            user.password = str(p, "password");
            user.firstLogin = 1;
            return "1";
        } else if (name.equals("subjects")) {
            for (Subject s : subjects.values()) {
                if (s.sem == num(p.get("sem")) && s.dep == num(p.get("dep"))) {
                    row(result, "sub_id", s.id, "sub_name", s.name);
                }
            }
        } else if (name.equals("deletesub")) {
            if (user != null) {
                user.chosen.clear();
            }
            return "1";
        } else if (name.equals("addsub")) {
            if (user != null && subjects.containsKey(subId) && !user.chosen.contains(subId)) {
                user.chosen.add(subId);
            }
            return "1";
        } else if (name.equals("table")) {
            for (String[] t : records("slot")) { // slot|sub_id|start|end|room|group_num|day_id
                Subject s = subjects.get(num(t[1]));
                if (hasSubject(user, s)) {
                    User doc = users.get(s.teacher);
                    row(result, "sub_id", s.id, "sub_name", s.name, "doc_name", doc == null ? "" : doc.name,
                            "start", t[2], "end", t[3], "room", num(t[4]), "group_num", num(t[5]),
                            "sem_id", s.sem, "dep_id", s.dep, "day_id", num(t[6]));
                }
            }
        } else if (name.equals("notifications")) {
            for (String[] n : records("notification")) { // notification|id|sub_id|title|body|time
                if (hasSubject(user, subjects.get(num(n[2])))) {
                    row(result, "id", num(n[1]), "title", n[3], "body", n[4], "time", n[5]);
                }
            }
        } else if (name.equals("books")) {
            for (String[] b : records("book")) { // book|id|name|sem|dep|doc_name|link
                row(result, "id", num(b[1]), "name", b[2], "sem_id", num(b[3]), "dep_id", num(b[4]),
                        "doc_name", b[5], "link", b[6]);
            }
        } else if (name.equals("rooms")) {
            for (Subject s : subjects.values()) {
                if (hasSubject(users.get(num(p.get("user"))), s)) {
                    row(result, "id", s.id, "room_name", s.name, "sub_id", s.id);
                }
            }
        } else if (name.equals("news")) {
            for (String[] n : records("news")) { // news|n_id|title|body|picture|name|time
                row(result, "n_id", num(n[1]), "title", n[2], "body", n[3], "picture", n[4],
                        "name", n[5], "time", n[6]);
            }
        } else if (name.equals("islogged")) {
            return user == null ? "" : "1";
        } else if (name.equals("add_notify")) {
            int id = 1;
            for (String[] n : records("notification")) {
                id = Math.max(id, num(n[1]) + 1);
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            records("notification").add(new String[] {"notification", String.valueOf(id), String.valueOf(subId),
                str(p, "title"), str(p, "body"), time});
            return "1";
        } else if (name.equals("send_notify")) { // counts the push tokens it would send to
            int count = 0;
            for (User u : users.values()) {
                if (u.type != 1 && !u.token.isEmpty() && u.chosen.contains(subId)) {
                    count++;
                }
            }
            return String.valueOf(count);
        } else {
            return null;
        }
        return "{\"result\":[" + result + "]}";
    }

    private static List<String[]> records(String kind) {
        return records.computeIfAbsent(kind, k -> new ArrayList<String[]>());
    }

    private static User userByName(String username) {
        for (User u : users.values()) {
            if (u.username.equals(username)) {
                return u;
            }
        }
        return null;
    }

    /** A teacher's (type 1) subjects are the ones they teach; a student's are the ones they chose. */
    private static boolean hasSubject(User u, Subject s) {
        return u != null && s != null && (u.type == 1 ? s.teacher == u.id : u.chosen.contains(s.id));
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1; // missing or not a number: matches nothing
        }
    }

    private static String str(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key) : "";
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Appends one JSON object of key/value pairs; Integer values are written as bare numbers. */
    private static void row(StringBuilder sb, Object... keysAndValues) {
        sb.append(sb.length() == 0 ? "{" : ",{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            sb.append(i == 0 ? "" : ",").append(quote((String) keysAndValues[i])).append(':');
            sb.append(value instanceof Integer ? value.toString() : quote(String.valueOf(value)));
        }
        sb.append('}');
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /** A self-signed certificate for the server names (made once by keytool), trusted by this JVM. */
    private static SSLContext sslContext() throws Exception {
        File store = new File(KEYSTORE);
        if (!store.exists()) {
            store.getAbsoluteFile().getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=server.example", "-ext", "SAN=dns:server.example,dns:portal.example,"
                    + "dns:cet-server.example,dns:cet.example,dns:college-app.example,dns:app.example,dns:localhost",
                    "-storetype", "PKCS12", "-keystore", KEYSTORE, "-storepass", "changeit", "-keypass", "changeit")
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool could not create " + KEYSTORE);
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ctx;
    }
}
