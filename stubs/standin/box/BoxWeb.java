// Stand-in for the home storage box: its web server on port 80 (the ATP web API, the media files,
// the backup history and the upload form).
package standin.box;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The box's HTTP/1.1 server, one request per connection. /api/system/... is the JSON web API;
 * paths below {@link BoxStandIn#ROOT} are the media folder (GET, POST and HEAD, with Range);
 * /mnt/.lighttpd/accept.php takes the multipart upload form.
 */
class BoxWeb extends BoxStandIn.Port {

    private static final String UPLOAD = "/mnt/.lighttpd/accept.php";

    private final SecureRandom random = new SecureRandom();

    private String csrfParam = "";

    private String csrfToken = "";

    BoxWeb(BoxStandIn box) {
        super(box);
    }

    @Override
    void serve(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        String[] request = readLine(in).split(" ");
        Map<String, String> headers = new HashMap<String, String>();
        for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        String length = headers.get("content-length");
        byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
        new DataInputStream(in).readFully(body);

        String method = request[0];
        String target = request.length > 1 ? request[1] : "/";
        int query = target.indexOf('?');
        String path = decode(query < 0 ? target : target.substring(0, query));
        if (path.startsWith("/api/system/")) {
            api(method, path, new String(body, "UTF-8"), out);
        } else if (path.equals(UPLOAD) && method.equals("POST")) {
            try {
                box.awaitUploads();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
            upload(headers.get("content-type"), body, out);
        } else if (path.startsWith(BoxStandIn.HISTORY + "/") && path.endsWith(".xml")) {
            String[] nameType = path.substring(BoxStandIn.HISTORY.length() + 1, path.length() - 4).split("/");
            byte[] history = history(nameType[0], nameType[1]);
            sendRange(method, headers.get("range"), history.length, null, history, "text/xml", out);
        } else {
            File file = box.toFile(path);
            if (file == null || !file.isFile()) {
                send(404, "Not Found", "text/plain", new byte[0], out);
            } else {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                sendRange(method, headers.get("range"), file.length(), file, null,
                        type == null ? "application/octet-stream" : type, out);
            }
        }
        out.flush();
    }

    /** The ATP web API: device info, guide state and the admin login used before formatting. */
    private void api(String method, String path, String json, OutputStream out) throws IOException {
        String reply;
        if (path.equals("/api/system/deviceinfo") && method.equals("GET")) {
            byte[] a = box.getAddress().getAddress();
            String serial = String.format("WS860S%02X%02X%02X%02X", a[0], a[1], a[2], a[3]);
            reply = "{\"DeviceName\":\"WS860s\",\"SerialNumber\":\"" + serial + "\"}";
        } else if (path.equals("/api/system/guide") && method.equals("GET")) {
            reply = "{\"guide\":true,\"ipaddress\":\"" + box.getAddress().getHostAddress() + "/255.255.255.0\"}";
        } else if (path.equals("/api/system/user_login") && method.equals("POST")) {
            reply = login(json);
        } else if (path.equals("/api/system/user_logout") && method.equals("POST")) {
            reply = csrfReply("ok");
        } else {
            send(404, "Not Found", "text/plain", new byte[0], out);
            return;
        }
        send(200, "OK", "application/json", reply.getBytes("UTF-8"), out);
    }

    /**
     * A login must carry the csrf pair of the box's previous reply; a first request (with empty
     * ones) just gets a pair. The password is Base64 of the lowercase hex SHA-256 of the admin
     * password, the way the app sends it. Every reply hands out a new pair.
     */
    private synchronized String login(String json) throws IOException {
        if (csrfToken.length() == 0 || !csrfToken.equals(field(json, "csrf_token"))
                || !csrfParam.equals(field(json, "csrf_param"))) {
            return csrfReply("csrf_error");
        }
        boolean ok = "admin".equals(field(json, "UserName"))
                && passwordHash(box.getAdminPassword()).equals(field(json, "Password"));
        return csrfReply(ok ? "ok" : "user_pass_err");
    }

    private synchronized String csrfReply(String errorCategory) {
        csrfParam = randomHex();
        csrfToken = randomHex();
        return "{\"csrf_param\":\"" + csrfParam + "\",\"csrf_token\":\"" + csrfToken
                + "\",\"errorCategory\":\"" + errorCategory + "\"}";
    }

    private String randomHex() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    private static String passwordHash(String password) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
            return Base64.getEncoder().encodeToString(hex(digest).getBytes("UTF-8"));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b & 0xFF));
        }
        return s.toString();
    }

    /** The string value of a JSON key, or null; the app's values hold no escapes but an escaped slash. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\/", "/") : null;
    }

    /**
     * The upload form: part "path" names the target folder (a box path), part "file[]" carries
     * the file, which is stored there under its file name.
     */
    private void upload(String contentType, byte[] body, OutputStream out) throws IOException {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        String folder = null;
        String name = null;
        int dataStart = 0;
        int dataEnd = 0;
        if (b.find()) {
            byte[] delimiter = ("--" + b.group(1)).getBytes("UTF-8");
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length + 2;
                int next = indexOf(body, delimiter, start);
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes("UTF-8"), start);
                if (next < 0 || headerEnd < 0 || headerEnd > next) {
                    break;
                }
                String partHeaders = new String(body, start, headerEnd - start, "UTF-8");
                Matcher n = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(partHeaders);
                Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(partHeaders);
                int end = next - 2; // the CRLF before the delimiter
                if (n.find() && n.group(1).equals("path")) {
                    folder = new String(body, headerEnd + 4, end - headerEnd - 4, "UTF-8").trim();
                } else if (fn.find()) {
                    name = fn.group(1);
                    dataStart = headerEnd + 4;
                    dataEnd = end;
                }
                at = next;
            }
        }
        File dir = folder == null ? null : box.toFile(folder.endsWith("/")
                ? folder.substring(0, folder.length() - 1) : folder);
        if (dir == null || name == null || name.length() == 0 || name.indexOf('/') >= 0) {
            send(400, "Bad Request", "text/plain", new byte[0], out);
            return;
        }
        dir.mkdirs();
        FileOutputStream file = new FileOutputStream(new File(dir, name));
        try {
            file.write(body, dataStart, dataEnd - dataStart);
        } finally {
            file.close();
        }
        send(200, "OK", "text/plain", new byte[0], out);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * A user's backup history of a backup type: the photos (1), songs (2), videos (3) and, for
     * type 0, files (0) now in the user's own folders. Types 4, 5 and 6 are photos and music,
     * photos and videos, music and videos.
     */
    private byte[] history(String name, String type) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
        String[] kinds = {"photos", "music", "videos", "files"};
        String[] types = {"1", "2", "3", "0"};
        String[] covered = {"0123", "0", "1", "2", "01", "02", "12"};
        for (int k = 0; k < kinds.length; k++) {
            if (covered[Integer.parseInt(type)].indexOf('0' + k) < 0) {
                continue;
            }
            for (File f : box.media(box.userFolder(name), kinds[k])) {
                xml.append("<item><_display_name>").append(BoxStandIn.xml(f.getName()))
                        .append("</_display_name><media_type>").append(types[k]).append("</media_type></item>");
            }
        }
        return xml.append("</root>").toString().getBytes("UTF-8");
    }

    /**
     * Sends a file (or bytes) whole with 200, or the part a "Range: bytes=a-b" asks for with 206
     * and Content-Range. HEAD sends the headers only.
     */
    private static void sendRange(String method, String range, long size, File file, byte[] bytes,
            String type, OutputStream out) throws IOException {
        long from = 0;
        long to = size - 1;
        boolean partial = false;
        if (range != null && range.startsWith("bytes=") && size > 0) {
            String spec = range.substring(6).split(",")[0].trim();
            int dash = spec.indexOf('-');
            String a = spec.substring(0, dash).trim();
            String b = spec.substring(dash + 1).trim();
            if (a.length() == 0) {
                from = Math.max(0, size - Long.parseLong(b));
            } else {
                from = Long.parseLong(a);
                if (b.length() > 0) {
                    to = Math.min(Long.parseLong(b), size - 1);
                }
            }
            if (from > to) {
                out.write(("HTTP/1.1 416 Requested Range Not Satisfiable\r\nContent-Range: bytes */" + size
                        + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
                return;
            }
            partial = true;
        }
        long count = to - from + 1;
        StringBuilder head = new StringBuilder(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        head.append("Content-Type: ").append(type).append("\r\nAccept-Ranges: bytes\r\n");
        if (partial) {
            head.append("Content-Range: bytes ").append(from).append('-').append(to).append('/').append(size)
                    .append("\r\n");
        }
        head.append("Content-Length: ").append(count).append("\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes("ISO-8859-1"));
        if (method.equals("HEAD")) {
            return;
        }
        if (bytes != null) {
            out.write(bytes, (int) from, (int) count);
            return;
        }
        RandomAccessFile data = new RandomAccessFile(file, "r");
        try {
            data.seek(from);
            byte[] buf = new byte[65536];
            while (count > 0) {
                int n = data.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                count -= n;
            }
        } finally {
            data.close();
        }
    }

    private static void send(int code, String reason, String type, byte[] body, OutputStream out)
            throws IOException {
        out.write(("HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        out.write(body);
    }

    /** One header line without its CRLF; "" at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    /** Percent-decodes a path as UTF-8 ('+' stays a plus). */
    private static String decode(String path) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c == '%' && i + 2 < path.length()) {
                bytes.write(Integer.parseInt(path.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                bytes.write(String.valueOf(c).getBytes("UTF-8"));
            }
        }
        return bytes.toString("UTF-8");
    }
}
