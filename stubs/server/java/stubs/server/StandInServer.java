// Stand-in for the translation, speech and management servers the app calls (reached through stubs/hosts).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * 一个本地 HTTP 服务，按请求作答：
 * 翻译接口把原文标上目标语言返回（如 "[en] 你好"）；语音识别把请求体按 UTF-8 当作识别结果；
 * 闪屏信息、图片和升级信息来自数据目录（系统属性 stubs.server.data，默认 stubs/server/data）；
 * 意见反馈保存在内存中。
 * 同一处理也以 https 在 127.0.0.1:443 上作答（旅行箱安装包 https://downloads.example/ins-mobile/Suitcase.apk），
 * 证书是 downloads.example 的自签名证书，存于 stubs/server/downloads.example.p12（测试 JVM 经 javax.net.ssl.trustStore 信任它）。
 */
public class StandInServer {

    /** downloads.example 的密钥库及其口令，密钥也用此口令 */
    private static final String KEYSTORE = "stubs/server/downloads.example.p12";
    private static final char[] KEYSTORE_PASSWORD = "stand-in".toCharArray();

    /**
     * Holds both the http and the https server so stop() shuts each down; stop(0) does not wait
     * for exchanges in progress.
     */
    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    /**
     * Each server runs its handler on its own thread, so feedback may be added from two threads at
     * once; feedback() hands out a copy.
     */
    private final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());

    /** http 在 127.0.0.1:port 上，https 在 127.0.0.1:443 上 */
    public static StandInServer start(int port) throws IOException, GeneralSecurityException {
        StandInServer stub = new StandInServer();
        // A backlog of 0 lets the system pick the queue length.
        stub.serve(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        stub.serve(https);
        return stub;
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    private void serve(HttpServer server) {
        // Every path goes through handle. Any exception it throws becomes a 500 whose body is the
        // exception text, and the exchange is closed either way.
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
        servers.add(server);
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(KEYSTORE))) {
            keys.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Only key managers are supplied; the null trust managers and null random source make the
        // context use the platform defaults for those.
        ssl.init(factory.getKeyManagers(), null, null);
        return ssl;
    }

    /** 收到的意见反馈（submitInfo 解码后：邮箱 + "/n" + 反馈内容），按到达顺序 */
    public List<String> feedback() {
        // A copy, so callers can iterate or change it while requests keep arriving.
        return new ArrayList<String>(feedback);
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        // Without an argument it listens on port 80 for http.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port);
        System.out.println("Stand-in server on 127.0.0.1:" + port + " and https on 443, data " + dataDir().toAbsolutePath());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // The body is read once, before parsing, so it can serve both as form parameters and as
        // the speech payload.
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> raw = rawParams(exchange.getRequestURI().getRawQuery());
        // Speech requests carry the utterance as the body, so only other POSTs have their body
        // parsed. putAll lets a body parameter override a query parameter of the same name.
        if ("POST".equals(exchange.getRequestMethod()) && !path.startsWith("/speech-api/")) {
            // 表单 POST：参数也可能在请求体中
            raw.putAll(rawParams(new String(body, StandardCharsets.UTF_8)));
        }
        // The decoded values go into p, while raw keeps the undecoded values for the feedback
        // case.
        Map<String, String> p = new HashMap<String, String>();
        for (Map.Entry<String, String> e : raw.entrySet()) {
            p.put(e.getKey(), decode(e.getValue()));
        }

        switch (path) {
            case "/translate/google": {
                // NewTranslateResp：result 为 0 时 validate() 成功
                String tl = p.get("tl");
                // For sl=zh-CN, tl=de and sText=早上好 the reply has tText "[de] 早上好", escaped to
                // ASCII by str.
                json(exchange, "{\"result\":0,\"response\":{\"sl\":" + str(p.get("sl")) + ",\"tl\":" + str(tl)
                        + ",\"sText\":" + str(p.get("sText")) + ",\"tText\":" + str(mark(tl, p.get("sText"))) + "}}");
                return;
            }
            case "/lvxingxiang/translate_a.html": {
                // text 为 UTF-8 文本的 Base64，再经 URL 编码
                String text = p.get("text") == null ? "" : new String(Base64.getMimeDecoder().decode(p.get("text")), StandardCharsets.UTF_8);
                json(exchange, "{\"trans\":" + str(mark(p.get("tl"), text)) + "}");
                return;
            }
            case "/api/trans/vip/translate": {
                // A missing q gives src "" and dst "[to] ".
                String q = p.get("q") == null ? "" : p.get("q");
                json(exchange, "{\"from\":" + str(p.get("from")) + ",\"to\":" + str(p.get("to"))
                        + ",\"trans_result\":[{\"src\":" + str(q) + ",\"dst\":" + str(mark(p.get("to"), q)) + "}]}");
                return;
            }
            case "/speech-api/v1/recognize": {
                // The body is trimmed, so one holding only whitespace also counts as no speech.
                String utterance = new String(body, StandardCharsets.UTF_8).trim();
                if (utterance.isEmpty()) {
                    // 没有语音：status 非 0，无 hypotheses
                    json(exchange, "{\"status\":5,\"hypotheses\":[]}");
                } else {
                    json(exchange, "{\"status\":0,\"hypotheses\":[{\"utterance\":" + str(utterance) + "}]}");
                }
                return;
            }
            case "/mgr/loadingPic":
                // The file is sent unchanged; if it cannot be read, the IOException becomes a 500.
                send(exchange, 200, "application/json; charset=UTF-8", Files.readAllBytes(dataDir().resolve("loading_pic.json")));
                return;
            case "/mgr/feedback": {
                // submitInfo = 邮箱 + "/n" + URL 编码的反馈内容；参数是原样拼进 URL 的，故按原始值拆分
                String info = raw.get("submitInfo") == null ? "" : raw.get("submitInfo");
                int cut = info.lastIndexOf("/n");
                String email = cut < 0 ? "" : decode(info.substring(0, cut));
                String text = decode(cut < 0 ? info : info.substring(cut + 2));
                // Blank feedback is answered with rstCode 0 and is not stored.
                if (text.trim().isEmpty()) {
                    json(exchange, "{\"rstCode\":\"0\"}");
                } else {
                    feedback.add(email + "/n" + text);
                    json(exchange, "{\"rstCode\":\"1\"}");
                }
                return;
            }
            case "/mgr/checkUpdate": {
                String info = new String(Files.readAllBytes(dataDir().resolve("update.json")), StandardCharsets.UTF_8);
                String upgradeUrl = field(info, "upgradeUrl");
                // The path of upgradeUrl, minus its leading slash, is looked up in the data
                // directory, so /apk/app.apk maps to apk/app.apk. An empty upgradeUrl has an empty
                // path, so substring(1) throws and the reply is a 500.
                Path apk = dataDir().resolve(URI.create(upgradeUrl).getPath().substring(1));
                // A missing package reports length 0 rather than failing.
                long length = Files.exists(apk) ? Files.size(apk) : 0;
                // An update is offered only when latestVersion is strictly greater. A missing
                // version parameter compares as 0, so latest 1.0 against none gives true.
                boolean update = compareVersions(field(info, "latestVersion"), p.get("version")) > 0;
                json(exchange, "[{\"updateOrNot\":" + update + ",\"remarksUpdate\":" + str(field(info, "remarksUpdate"))
                        + ",\"contentLength\":" + str(String.valueOf(length)) + ",\"upgradeUrl\":" + str(upgradeUrl) + "}]");
                return;
            }
            default:
                break;
        }

        // 闪屏图片、升级包与旅行箱安装包
        if (path.startsWith("/pics/") || path.startsWith("/apk/") || path.startsWith("/ins-mobile/")) {
            Path file = dataDir().resolve(path.substring(1));
            if (Files.isRegularFile(file)) {
                send(exchange, 200, path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive", Files.readAllBytes(file));
                return;
            }
        }
        // Any other path, or a file that is not there, gets 404.
        send(exchange, 404, "text/plain; charset=UTF-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
    }

    private static Path dataDir() {
        // The relative default resolves against the JVM's working directory.
        return Paths.get(System.getProperty("stubs.server.data", "stubs/server/data"));
    }

    private static String mark(String tl, String text) {
        // Null parts become empty, so mark(null, null) is "[] ".
        return "[" + (tl == null ? "" : tl) + "] " + (text == null ? "" : text);
    }

    /** 查询串拆成参数，值保持原样 */
    private static Map<String, String> rawParams(String query) {
        Map<String, String> map = new HashMap<String, String>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        // Pairs without '=' or with an empty name are dropped, and a later duplicate replaces an
        // earlier one.
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    private static String decode(String value) {
        // '+' becomes a space, and a malformed percent escape throws IllegalArgumentException,
        // which serve turns into a 500.
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    /** 扁平 JSON 数据文件中的字符串字段 */
    private static String field(String json, String name) {
        // Only quoted string values match and the first occurrence wins; a missing or non-string
        // field gives "".
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    /** 按点分数字比较版本号，如 "2.0.0" > "1.0" */
    private static int compareVersions(String a, String b) {
        String[] x = (a == null ? "" : a).split("\\.");
        String[] y = (b == null ? "" : b).split("\\.");
        // Missing parts count as 0, so "1.0" and "1" are equal. For "2.0.0" against "1.0", the
        // first parts, 2 and 1, decide.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        // Non-digits are stripped, so "3b" reads as 3 and "rc" as 0. A part too long for an int
        // throws NumberFormatException.
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** JSON 字符串；非 ASCII 字符写成 \\uXXXX，回复与读取方的默认字符集无关 */
    private static String str(String s) {
        if (s == null) {
            // A null value is written as JSON null, not as a string.
            return "null";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static void json(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpExchange there is no body; otherwise the exact byte count is
        // declared before the write.
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream os = exchange.getResponseBody();
            os.write(bytes);
        }
    }
}
