// DictServer.java: a small working stand-in for the Russian dictionary app's backend and audio host,
// for local runs and tests. JDK 17 only, no libraries, one file.
//
// Start:  java stubs/server/DictServer.java [port] [dataDir]
//   port 8765 by default, 0 = any free port; dataDir defaults to a new temp folder.
//   It binds 127.0.0.1 only and first prints "DictServer listening on http://127.0.0.1:<port>/".
// Beside this file: words.tsv (dictionary entries) and settings.properties (version + online params).
// In dataDir: users.tsv, tokens.tsv, colls.tsv, feedback.tsv, wrong.tsv, settings.properties (optional
// overrides), apk/<file>, pack/<file>, listen/<type>/<name>.mp3 (generated when missing).
// JSON answers: {"errorCode":int,"errorMsg":string|null,"data":...}; success is errorCode 200.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import static java.nio.charset.StandardCharsets.UTF_8;

public class DictServer {
    record Resp(int status, String type, byte[] body) {}
    record Raw(String json) {}                         // already-rendered JSON, written verbatim
    record User(int id, String name, String nick, String salt, String hash) {}
    record Coll(int id, int uid, int words, long ctime, String coll) {}

    static Path src, data;
    static String base;
    static final Map<String, User> byName = new HashMap<>();
    static final Map<Integer, User> byId = new HashMap<>();
    static final Map<String, Integer> tokens = new HashMap<>();
    static final List<Coll> colls = new ArrayList<>();
    static final Map<String, String[]> dict = new HashMap<>();   // indexword or form -> words.tsv row
    static final SecureRandom rnd = new SecureRandom();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        data = args.length > 1 ? Path.of(args[1]) : Files.createTempDirectory("dictserver");
        Files.createDirectories(data);
        String sf = System.getProperty("jdk.launcher.sourcefile");
        src = sf != null ? Path.of(sf).toAbsolutePath().getParent() : Path.of("stubs", "server");
        load();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", DictServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.out.println("DictServer listening on " + base);
        System.out.println("data in " + data.toAbsolutePath());
        System.out.flush();
    }

    // ---- startup: read the dictionary and the stored accounts, tokens and backups
    static void load() throws IOException {
        Pattern cell = Pattern.compile("<td>([^<]+)</td>");
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(src.resolve("words.tsv"), UTF_8)) {
            String[] c = line.split("\t", -1);
            for (int i = 0; i < c.length; i++) c[i] = unescape(c[i]);   // "\n" in a field is a line break
            if (!line.startsWith("#") && c.length >= 7) { rows.add(c); index(c[1], c); }
        }
        for (String[] c : rows) {                     // inflected forms find their entry too
            for (Matcher m = cell.matcher(c[5]); m.find(); )
                for (String f : m.group(1).split("/")) if (f.matches("[а-яё]{2,}")) index(f, c);
        }
        for (String[] c : tsv("users.tsv")) {
            User u = new User(Integer.parseInt(c[0]), c[1], c[2], c[3], c[4]);
            byName.put(u.name, u); byId.put(u.id, u);
        }
        for (String[] c : tsv("tokens.tsv")) tokens.put(c[0], Integer.parseInt(c[1]));
        for (String[] c : tsv("colls.tsv"))
            colls.add(new Coll(Integer.parseInt(c[0]), Integer.parseInt(c[1]), Integer.parseInt(c[2]), Long.parseLong(c[3]), c[4]));
    }

    static void index(String key, String[] row) {
        dict.putIfAbsent(key, row);
        dict.putIfAbsent(key.replace('ё', 'е'), row);
    }

    // ---- HTTP plumbing: build the answer under a lock, send it outside, always with Content-Length
    static void handle(HttpExchange ex) throws IOException {
        Resp r;
        try {
            synchronized (DictServer.class) { r = route(ex); }
        } catch (Exception e) {
            r = env(500, 500, "服务器错误: " + e, null);
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (var out = ex.getResponseBody()) { out.write(r.body); }
    }

    static Resp route(HttpExchange ex) throws Exception {
        // getPath() is already %-decoded, so "/%2Fapk%2Fx.apk" and "/apk/x.apk" both become "apk/x.apk".
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        q.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
        String[] p = path.split("/");
        switch (path) {
            case "user/register": return register(q.getOrDefault("userName", ""), q.getOrDefault("nickName", ""), q.getOrDefault("pwd", ""));
            case "user/login": return login(q.getOrDefault("username", ""), q.getOrDefault("password", ""));
            case "user/retoken": { User u = user(q); return u == null ? expired() : ok(info(u, q.get("token"))); }
            case "user/vip": { User u = user(q); return u == null ? expired() : env(200, 300, "余额不足，请先充值", info(u, q.get("token"))); }
            case "user/bcoll": return backup(q);
            case "user/fcoll": case "user/fcollid": case "user/fcolls": return restore(path, q);
            case "feedback/api/feedback/user":
                append("feedback.tsv", Instant.now().toString(), q.get("msg"), q.get("addr"), q.get("type")); return ok("提交成功");
            case "feedback/api/feedback/word/wrong":
                append("wrong.tsv", Instant.now().toString(), q.get("key"), q.get("errormsg"), q.get("msg")); return ok("提交成功");
            case "word/api/searchx": return search(q.getOrDefault("key", ""));
            case "file/api/tts": {
                String key = q.getOrDefault("key", "").trim();
                return key.isEmpty() ? env(400, 400, "缺少参数key", null) : new Resp(200, "audio/wav", tone(key));
            }
            case "toolapp/version": return version();
            case "app/online/params": return ok(new Raw(settings().getProperty("params", "{}").replace("{base}", base)));
        }
        if (p.length == 6 && path.startsWith("music/down/limit/")) {          // music/down/limit/{uid}/db/1
            return byId.containsKey(num(p[3])) ? ok(encode(base + "pack/")) : env(200, 401, "请先登录", null);
        }
        if (p.length == 5 && path.startsWith("music/down/")) {                 // music/down/{uid}/{type}/{id}
            if (!byId.containsKey(num(p[2]))) return env(200, 401, "请先登录", null);
            return safe(p[3] + p[4]) ? ok(p[3] + p[4]) : env(200, 404, "未找到", null);
        }
        if (p.length == 2 && p[0].equals("apk") && safe(p[1])) return file(data.resolve("apk").resolve(p[1]), "application/vnd.android.package-archive");
        if (p.length == 2 && p[0].equals("pack") && safe(p[1])) return file(data.resolve("pack").resolve(p[1]), "application/octet-stream");
        if (p.length == 4 && path.startsWith("app/listen/") && safe(p[2]) && p[3].endsWith(".mp3") && safe(p[3])) {
            Path f = data.resolve("listen").resolve(p[2]).resolve(p[3]);
            if (!Files.exists(f)) {                                            // made once, then served as stored
                Files.createDirectories(f.getParent());
                Files.write(f, tone(p[3].substring(0, p[3].length() - 4)));
            }
            return file(f, "audio/wav");
        }
        return env(404, 404, "未找到", null);
    }

    // ---- accounts
    static Resp register(String name, String nick, String pwd) throws IOException {
        if (name.isBlank() || pwd.isEmpty()) return err("用户名和密码不能为空");
        if (byName.containsKey(name)) return err("用户名已存在");
        int id = byId.keySet().stream().max(Integer::compare).orElse(0) + 1;
        String salt = hex(16);
        User u = new User(id, name, nick.isBlank() ? name : nick, salt, sha256(salt + ":" + pwd));
        byName.put(name, u); byId.put(id, u);
        append("users.tsv", "" + id, u.name, u.nick, salt, u.hash);
        return ok(info(u, newToken(u)));
    }

    static Resp login(String name, String pwd) throws IOException {
        User u = byName.get(name);
        if (u == null || !u.hash.equals(sha256(u.salt + ":" + pwd))) return err("用户名或密码错误");
        return ok(info(u, newToken(u)));
    }

    static String newToken(User u) throws IOException {
        String t = hex(16);
        tokens.put(t, u.id);
        append("tokens.tsv", t, "" + u.id);
        return t;
    }

    static User user(Map<String, String> q) { Integer id = tokens.get(q.getOrDefault("token", "")); return id == null ? null : byId.get(id); }

    static Resp expired() { return env(200, 402, "登录已过期，请重新登录", null); }

    static Map<String, Object> info(User u, String token) {        // UserInfo; never a VIP here
        return obj("id", u.id, "userName", u.name, "nickName", u.nick, "money", "0", "token", token,
                "vip", 0, "vipStart", 0, "vipEnd", 0, "sysTime", System.currentTimeMillis());
    }

    // ---- vocabulary backups
    static Resp backup(Map<String, String> q) throws IOException {
        User u = user(q);
        if (u == null) return expired();
        String coll = q.getOrDefault("coll", "");
        if (coll.isEmpty()) return err("备份内容为空");
        Coll c = new Coll(colls.size() + 1, u.id, num(q.get("words")), System.currentTimeMillis(), coll);
        colls.add(c);
        append("colls.tsv", "" + c.id, "" + c.uid, "" + c.words, "" + c.ctime, c.coll);
        return ok("备份成功");
    }

    static Resp restore(String path, Map<String, String> q) {
        User u = user(q);
        if (u == null) return expired();
        List<Object> mine = new ArrayList<>();
        for (int i = colls.size() - 1; i >= 0; i--) {                  // newest first
            Coll c = colls.get(i);
            if (c.uid == u.id && (!path.endsWith("fcollid") || c.id == num(q.get("id"))))
                mine.add(obj("id", c.id, "coll", c.coll, "words", c.words, "ctime", c.ctime));
        }
        if (path.endsWith("fcolls")) return ok(mine);
        return mine.isEmpty() ? env(200, 404, "没有找到备份", null) : ok(mine.get(0));
    }

    // ---- dictionary, version, audio
    static Resp search(String key) {
        String k = key.toLowerCase(Locale.ROOT).replace("\u0301", "").replace("^", "").trim();
        String[] c = dict.getOrDefault(k, dict.get(k.replace('ё', 'е')));
        if (c == null) return env(200, 404, "未找到", null);
        return ok(encode(js(obj("id", num(c[0]), "indexword", c[1], "word", c[2], "translation", c[3],
                "shuangyu", c[4], "bianhua", c[5], "m", num(c[6])))));
    }

    static Resp version() throws IOException {
        Properties s = settings();
        return ok(obj("version", num(s.getProperty("version")), "versionName", s.getProperty("versionName", ""),
                "appName", s.getProperty("appName", ""), "downurl", base + "apk/" + s.getProperty("apk", "app.apk"),
                "downweb", s.getProperty("downweb", "").replace("{base}", base), "downfrom", "", "desc", s.getProperty("desc", "")));
    }

    static Properties settings() throws IOException {      // defaults beside the source, dataDir file on top
        Properties p = new Properties();
        for (Path f : List.of(src.resolve("settings.properties"), data.resolve("settings.properties")))
            if (Files.isRegularFile(f)) try (Reader r = Files.newBufferedReader(f, UTF_8)) { p.load(r); }
        return p;
    }

    // WAV, 8 kHz mono 16-bit: 0.1 s of sine per character, pitch taken from its code point.
    static byte[] tone(String text) {
        int[] cps = text.codePoints().toArray();
        int per = 800, n = cps.length * per;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(UTF_8)).putInt(36 + 2 * n).put("WAVEfmt ".getBytes(UTF_8)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(UTF_8)).putInt(2 * n);
        for (int cp : cps) {
            double hz = 220 + (cp % 48) * 15;
            for (int i = 0; i < per; i++) {
                double fade = Math.min(1, Math.min(i, per - i) / 80.0);   // no clicks between letters
                b.putShort((short) (Math.sin(2 * Math.PI * hz * i / 8000) * 9000 * fade));
            }
        }
        return b.array();
    }

    // Inverse of the app's TextCodec.decodeText: UTF-8 bytes +10, interleave by seven, Base64 without wrapping.
    static String encode(String text) {
        byte[] b = text.getBytes(UTF_8);
        for (int i = 0; i < b.length; i++) b[i] += 10;
        byte[] out = b.clone();                        // the last length % 7 bytes stay where they are
        int k = b.length / 7;
        for (int i = 0; i < k; i++) for (int j = 0; j < 7; j++) out[7 * i + j] = b[k * j + i];
        return Base64.getEncoder().encodeToString(out);
    }

    // ---- small helpers: envelopes, JSON, forms, files
    static Resp ok(Object d) { return env(200, 200, null, d); }
    static Resp err(String msg) { return env(200, 300, msg, null); }
    static Resp env(int status, int code, String msg, Object d) {
        return new Resp(status, "application/json; charset=utf-8",
                js(obj("errorCode", code, "errorMsg", msg, "data", d)).getBytes(UTF_8));
    }

    static Resp file(Path f, String type) throws IOException {
        return Files.isRegularFile(f) ? new Resp(200, type, Files.readAllBytes(f)) : env(404, 404, "未找到", null);
    }

    static boolean safe(String name) { return name.matches("[A-Za-z0-9_.-]+") && !name.startsWith("."); }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String js(Object o) {
        if (o == null) return "null";
        if (o instanceof Raw r) return r.json;
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, v) -> j.add(js(k) + ":" + js(v)));
            return j.toString();
        }
        if (o instanceof List<?> l) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            l.forEach(v -> j.add(js(v)));
            return j.toString();
        }
        StringBuilder s = new StringBuilder("\"");
        for (char c : o.toString().toCharArray()) {
            if (c == '"' || c == '\\') s.append('\\').append(c);
            else if (c == '\n') s.append("\\n");
            else if (c < 0x20) s.append(String.format("\\u%04x", (int) c));
            else s.append(c);                           // non-ASCII stays as is (UTF-8 on the wire)
        }
        return s.append('"').toString();
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int e = pair.indexOf('=');
            if (e > 0) m.put(URLDecoder.decode(pair.substring(0, e), UTF_8), URLDecoder.decode(pair.substring(e + 1), UTF_8));
        }
        return m;
    }

    static int num(String s) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; } }

    // TSV files in dataDir: one record a line; tabs, newlines and backslashes in fields are escaped.
    static void append(String name, String... fields) throws IOException {
        StringJoiner j = new StringJoiner("\t", "", "\n");
        for (String f : fields) j.add(f == null ? "" : f.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r"));
        Files.writeString(data.resolve(name), j.toString(), UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    static List<String[]> tsv(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        Path f = data.resolve(name);
        if (!Files.exists(f)) return rows;
        for (String line : Files.readAllLines(f, UTF_8)) {
            if (line.isEmpty()) continue;
            String[] c = line.split("\t", -1);
            for (int i = 0; i < c.length; i++) c[i] = unescape(c[i]);
            rows.add(c);
        }
        return rows;
    }

    static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 == s.length()) { b.append(c); continue; }
            char n = s.charAt(++i);
            b.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
        }
        return b.toString();
    }

    static String sha256(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(UTF_8)));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static String hex(int n) { byte[] b = new byte[n]; rnd.nextBytes(b); return HexFormat.of().formatHex(b); }
}
