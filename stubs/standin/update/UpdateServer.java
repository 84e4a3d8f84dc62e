// Stand-in for the update server behind http://query.update.example/RuMate/v2/check.action?latest=true
// (com.huawei.multiscreen.update.UpdateManager), which cannot be had here. It runs on a loopback address.
package standin.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP server that offers one APK with the version the run sets: the JSON version check, the
 * component's full/filelist.xml and full/changelog.xml, and the APK itself with Range support.
 */
public class UpdateServer {

    /** Path of the version check. */
    public static final String CHECK_PATH = "/RuMate/v2/check.action";

    /** Path of the offered component; its url in the check's answer ends here. */
    public static final String COMPONENT_PATH = "/RuMate/component/";

    private static final Pattern RULES = Pattern.compile("\"rules\"\\s*:\\s*\\{([^}]*)\\}");

    private static final Pattern STRING_PAIR = Pattern
            .compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final HttpServer server;

    private final List<Map<String, String>> checks = new CopyOnWriteArrayList<Map<String, String>>();

    private volatile int versionCode;

    private volatile String versionName;

    private volatile File apk;

    private volatile List<String> features = new ArrayList<String>();

    private volatile List<String> featuresEn = new ArrayList<String>();

    public UpdateServer(InetAddress address, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.createContext(CHECK_PATH, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answerCheck(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.createContext(COMPONENT_PATH, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answerFile(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    /** The version offered; the check answers status 1 (nothing offered) until it and the APK are set. */
    public void setVersion(int versionCode, String versionName) {
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    /** The APK offered; its name is the spath and dpath of the file list. */
    public void setApk(File apk) {
        this.apk = apk;
    }

    /** Lines of changelog.xml: features for Chinese, featuresEn for other languages. */
    public void setChangeLog(List<String> features, List<String> featuresEn) {
        this.features = new ArrayList<String>(features);
        this.featuresEn = new ArrayList<String>(featuresEn);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The string fields of each check's "rules" object (PackageName, PackageVersionCode, ...), oldest first. */
    public List<Map<String, String>> getChecks() {
        return Collections.unmodifiableList(checks);
    }

    private void answerCheck(HttpExchange exchange) throws IOException {
        if (!CHECK_PATH.equals(exchange.getRequestURI().getPath())) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            return;
        }
        Matcher rules = RULES.matcher(new String(readAll(exchange.getRequestBody()), "UTF-8"));
        File file = apk;
        String name = versionName;
        Map<String, String> fields = null;
        if (rules.find()) {
            fields = new LinkedHashMap<String, String>();
            Matcher pair = STRING_PAIR.matcher(rules.group(1));
            while (pair.find()) {
                fields.put(pair.group(1), pair.group(2).replaceAll("\\\\(.)", "$1"));
            }
            checks.add(Collections.unmodifiableMap(fields));
        }
        StringBuilder json = new StringBuilder();
        if (fields != null && file != null && name != null) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
            }
            String packageName = fields.containsKey("PackageName") ? fields.get("PackageName") : "";
            json.append("{\"status\":0,\"components\":[{\"name\":").append(quote(packageName))
                    .append(",\"description\":").append(quote(join(featuresEn)))
                    .append(",\"version\":").append(quote(name))
                    .append(",\"versionID\":").append(quote(String.valueOf(versionCode)))
                    .append(",\"createTime\":").append(quote(new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(file.lastModified()))))
                    .append(",\"url\":").append(quote("http://" + host + COMPONENT_PATH))
                    .append("}]}");
        } else {
            json.append("{\"status\":1}");
        }
        send(exchange, 200, "application/json;charset=utf-8", json.toString());
    }

    private void answerFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(COMPONENT_PATH.length());
        File file = apk;
        if (file == null || versionName == null) {
            exchange.sendResponseHeaders(404, -1);
        } else if ("full/filelist.xml".equals(path)) {
            String packageName = "";
            if (!checks.isEmpty()) {
                String asked = checks.get(checks.size() - 1).get("PackageName");
                packageName = asked == null ? "" : asked;
            }
            send(exchange, 200, "text/xml;charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<filelist><file>"
                    + "<spath>" + escape(file.getName()) + "</spath>"
                    + "<dpath>" + escape(file.getName()) + "</dpath>"
                    + "<size>" + file.length() + "</size>"
                    + "<md5>" + md5(file) + "</md5>"
                    + "<operation>update</operation>"
                    + "<packageName>" + escape(packageName) + "</packageName>"
                    + "<versionName>" + escape(versionName) + "</versionName>"
                    + "<versionCode>" + versionCode + "</versionCode>"
                    + "</file></filelist>\n");
        } else if ("full/changelog.xml".equals(path)) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<changelog><features>");
            for (String line : features) {
                xml.append("<feature>").append(escape(line)).append("</feature>");
            }
            xml.append("</features><features_en>");
            for (String line : featuresEn) {
                xml.append("<feature_en>").append(escape(line)).append("</feature_en>");
            }
            send(exchange, 200, "text/xml;charset=utf-8", xml.append("</features_en></changelog>\n").toString());
        } else if (("full/" + file.getName()).equals(path) && file.isFile()) {
            sendFile(exchange, file);
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    /** Sends the file from the start of a "bytes=N-" range: 200 for all of it, 206 for the rest. */
    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        long size = file.length();
        long from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = RANGE.matcher(range == null ? "" : range);
        if (m.matches()) {
            from = Long.parseLong(m.group(1));
        }
        if (from > 0 && from >= size) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
            exchange.sendResponseHeaders(416, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (size - 1) + "/" + size);
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, size == 0 ? -1 : size - from);
        RandomAccessFile in = new RandomAccessFile(file, "r");
        OutputStream os = exchange.getResponseBody();
        try {
            in.seek(from);
            byte[] buffer = new byte[32768];
            int len;
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        } finally {
            in.close();
            os.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] body = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    private static String md5(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e.getMessage());
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String join(List<String> lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(sb.length() == 0 ? "" : "\n").append(line);
        }
        return sb.toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
