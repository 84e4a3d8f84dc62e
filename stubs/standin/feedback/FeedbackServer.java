// Stand-in for the feedback server behind https://service.example:443/osg/feedbackAction!addQuestion.htm
// (com.huawei.multiscreen.feedback.Feedback), which cannot be had here. It runs on a loopback address.
package standin.feedback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS server that takes the app's multipart feedback form, keeps every submission it could read
 * and answers {"status":0}, or {"status":1} when the question is empty or a required part is
 * missing.
 */
public class FeedbackServer {

    /** Path the app posts its form to. */
    public static final String PATH = "/osg/feedbackAction!addQuestion.htm";

    /** Parts the app always sends; contactAddress and the log zip are left out when empty. */
    private static final String[] REQUIRED = {
            "deviceType", "sysVersion", "deviceID", "question", "questionType", "versionID"
    };

    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");

    private final HttpsServer server;

    private final List<Map<String, String>> submissions = new CopyOnWriteArrayList<Map<String, String>>();

    /**
     * @param keyStore PKCS12 key store holding the server's key and certificate
     * @param password password of the key store and of its key
     */
    public FeedbackServer(InetAddress address, int port, InputStream keyStore, char[] password)
            throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(keyStore, password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(address, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext(PATH, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The submissions received so far, oldest first, each a map from part name to value. Text
     * parts are decoded as UTF-8; a file part (the "log" zip) holds its bytes as ISO-8859-1 chars.
     */
    public List<Map<String, String>> getSubmissions() {
        return Collections.unmodifiableList(submissions);
    }

    private void answer(HttpExchange exchange) throws IOException {
        if (!PATH.equals(exchange.getRequestURI().getPath())) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher m = BOUNDARY.matcher(type == null ? "" : type);
        Map<String, String> fields = null;
        if (type != null && type.regionMatches(true, 0, "multipart/form-data", 0, 19) && m.find()) {
            fields = parseForm(readAll(exchange.getRequestBody()), m.group(1));
        }
        if (fields == null) {
            exchange.sendResponseHeaders(400, -1);
            return;
        }
        submissions.add(Collections.unmodifiableMap(fields));
        int status = 0;
        for (String name : REQUIRED) {
            String value = fields.get(name);
            if (value == null || value.trim().length() == 0) {
                status = 1;
            }
        }
        byte[] body = ("{\"status\":" + status + "}").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    /**
     * Splits a multipart/form-data body into its parts; null when it does not end with the
     * closing delimiter.
     */
    private static Map<String, String> parseForm(byte[] body, String boundary) throws IOException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        byte[] delimiter = ("\r\n--" + boundary).getBytes("ISO-8859-1");
        // The first delimiter has no line break before it.
        int pos = indexOf(body, ("--" + boundary).getBytes("ISO-8859-1"), 0) - 2;
        while (pos >= -2) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                return fields;
            }
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, "ISO-8859-1");
            String name = param(headers, "name");
            boolean file = param(headers, "filename") != null;
            if (name != null) {
                fields.put(name, new String(body, headersEnd + 4, next - headersEnd - 4,
                        file ? "ISO-8859-1" : "UTF-8"));
            }
            pos = next;
        }
        return null;
    }

    private static String param(String headers, String key) {
        Matcher m = Pattern.compile("(?i);\\s*" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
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
