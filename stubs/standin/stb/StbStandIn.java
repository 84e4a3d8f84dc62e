// Stand-in for the set-top box that the remote control drives: its discovery answer (UDP 8081),
// its control port (TCP) and its reverse channel to the phone.
package standin.stb;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the set-top box. It answers the discovery query on UDP bindAddr:8081 with
 * "{Name:..,IP:..,Port:..,version:2.0,feature:..}" behind the answer prefix, and serves the
 * announced TCP port: each message is a request line, "name: value" headers, a blank line and
 * Content-Length body, and gets one reply. Key, mouse, absolute-mouse and text events are kept
 * for a run to read. The name must not hold ',', ':', '{' or '}'.
 */
public class StbStandIn {

    private static final String QUERY = "Huawei Remote Query";

    private static final String ANSWER = "Huawei Remote Answer";

    private static final String OK = "HTTP/1.1 200 OK\r\n\r\n";

    /** One event the box received. */
    public static class Event {
        /** "key", "mouse", "absmouse" or "text" */
        public final String kind;
        /** key: the key as sent (KeyMessage name or Android key code) */
        public final String key;
        /** key and absmouse: the action as sent (KeyEvent / MotionEvent action) */
        public final int action;
        /** mouse: the move; absmouse: the position */
        public final int dx;
        public final int dy;
        /** text: the text typed */
        public final String text;

        Event(String kind, String key, int action, int dx, int dy, String text) {
            this.kind = kind;
            this.key = key;
            this.action = action;
            this.dx = dx;
            this.dy = dy;
            this.text = text;
        }

        @Override
        public String toString() {
            if ("key".equals(kind)) {
                return "key " + key + " " + action;
            } else if ("text".equals(kind)) {
                return "text " + text;
            }
            return kind + " " + dx + "," + dy + ("absmouse".equals(kind) ? " " + action : "");
        }
    }

    private final InetAddress bindAddr;

    private final String name;

    private final List<Event> events = new ArrayList<Event>();

    private final List<Socket> clients = new ArrayList<Socket>();

    private DatagramSocket udp;

    private ServerSocket server;

    private int volume = 50;

    private String text = "";

    private String reverseIp;

    private int reversePort;

    public StbStandIn(InetAddress bindAddr, String name) {
        this.bindAddr = bindAddr;
        this.name = name;
    }

    /** Opens the control port (a free one) and the discovery port 8081 on bindAddr. */
    public synchronized void start() throws IOException {
        final ServerSocket tcp = new ServerSocket(0, 50, bindAddr);
        final DatagramSocket query = new DatagramSocket(new InetSocketAddress(bindAddr, 8081));
        server = tcp;
        udp = query;
        final String answer = ANSWER + ": {Name:" + name + ",IP:" + bindAddr.getHostAddress()
                + ",Port:" + tcp.getLocalPort() + ",version:2.0,feature:remote}\n";
        daemon(new Runnable() {
            public void run() {
                acceptLoop(tcp);
            }
        });
        daemon(new Runnable() {
            public void run() {
                discoveryLoop(query, answer);
            }
        });
    }

    /** Closes every port and connection, so the phone loses the box. */
    public synchronized void stop() {
        close(udp);
        close(server);
        for (Socket s : clients) {
            close(s);
        }
        clients.clear();
    }

    public synchronized List<Event> getEvents() {
        return new ArrayList<Event>(events);
    }

    public synchronized void clearEvents() {
        events.clear();
    }

    /**
     * Asks the phone for its keyboard over the reverse channel it announced. Returns false when
     * it announced none or a non-loopback one.
     */
    public boolean requestKeyboard() throws IOException {
        String ip;
        int port;
        synchronized (this) {
            ip = reverseIp;
            port = reversePort;
        }
        if (ip == null || !InetAddress.getByName(ip).isLoopbackAddress()) {
            return false;
        }
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(ip, port), 2000);
            // the phone parses each read as one XML document and looks at its root's <cmd>s
            s.getOutputStream().write("<stb><cmd>SHOW_SOFT_KEYBOARD</cmd></stb>".getBytes("UTF-8"));
            s.getOutputStream().flush();
        } finally {
            s.close();
        }
        return true;
    }

    private static void discoveryLoop(DatagramSocket socket, String answer) {
        byte[] buf = new byte[1024];
        try {
            while (true) {
                DatagramPacket query = new DatagramPacket(buf, buf.length);
                socket.receive(query);
                if (new String(buf, 0, query.getLength(), "UTF-8").startsWith(QUERY)) {
                    byte[] data = answer.getBytes("UTF-8");
                    socket.send(new DatagramPacket(data, data.length, query.getSocketAddress()));
                }
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    private void acceptLoop(final ServerSocket serverSocket) {
        try {
            while (true) {
                final Socket s = serverSocket.accept();
                synchronized (this) {
                    if (serverSocket.isClosed()) {
                        close(s);
                        return;
                    }
                    clients.add(s);
                }
                daemon(new Runnable() {
                    public void run() {
                        serve(s);
                    }
                });
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    /** Reads message after message and writes one reply to each, in a single write. */
    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            String head;
            while ((head = readHead(in)) != null) {
                String[] lines = head.split("\r\n");
                String[] request = lines[0].split(" ");
                Map<String, String> headers = new HashMap<String, String>();
                for (int i = 1; i < lines.length; i++) {
                    int colon = lines[i].indexOf(':');
                    if (colon > 0) {
                        headers.put(lines[i].substring(0, colon).trim().toLowerCase(),
                                lines[i].substring(colon + 1).trim());
                    }
                }
                int length = toInt(headers.get("content-length"));
                String path = request.length > 1 ? request[1] : "";
                String body;
                if ("/apk".equals(path)) {
                    // PUT_APK counts bytes; the file is not kept
                    in.readFully(new byte[length]);
                    body = "";
                } else {
                    body = readChars(in, length);
                }
                out.write(reply(request[0], path, headers, body).getBytes("UTF-8"));
                out.flush();
            }
        } catch (IOException e) {
            // connection closed
        } finally {
            close(s);
            synchronized (this) {
                clients.remove(s);
            }
        }
    }

    private synchronized String reply(String method, String path, Map<String, String> h,
            String body) {
        if ("/key".equals(path)) {
            events.add(new Event("key", h.get("key"), toInt(h.get("action")), 0, 0, null));
        } else if ("/mouse".equals(path)) {
            events.add(new Event("mouse", null, 0, toInt(h.get("dx")), toInt(h.get("dy")), null));
        } else if ("/absmouse".equals(path)) {
            events.add(new Event("absmouse", null, toInt(h.get("action")), toInt(h.get("x")),
                    toInt(h.get("y")), null));
        } else if ("/text".equals(path) && "POST".equals(method)) {
            // the body is "text: <t>\n"
            String typed = body.startsWith("text: ") ? body.substring(6) : body;
            if (typed.endsWith("\n")) {
                typed = typed.substring(0, typed.length() - 1);
            }
            text = "override".equals(h.get("mode")) ? typed : text + typed;
            events.add(new Event("text", null, 0, 0, 0, typed));
        } else if ("/text".equals(path)) {
            return OK + "text: " + text + "\n";
        } else if ("/volume".equals(path) && "POST".equals(method)) {
            volume = toInt(h.get("volume"));
        } else if ("/volume".equals(path)) {
            return OK + "volume:" + volume + "\n";
        } else if ("/reverse_channel".equals(path)) {
            reverseIp = h.get("ip");
            reversePort = toInt(h.get("port"));
        }
        return OK;
    }

    /** The bytes up to and without the blank line, or null at the end of the stream. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int last = 0;
        int b;
        while ((b = in.read()) >= 0) {
            head.write(b);
            last = (last << 8) | b;
            if (last == 0x0d0a0d0a) {
                String s = head.toString("UTF-8");
                return s.substring(0, s.length() - 4);
            }
        }
        return null;
    }

    /** Reads UTF-8 until count chars (as String.length() counts them) are complete. */
    private static String readChars(InputStream in, int count) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int chars = 0;
        int pending = 0;
        while (chars < count || pending > 0) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("closed inside a message");
            }
            body.write(b);
            if ((b & 0xc0) == 0x80) {
                pending--;
            } else {
                chars += b >= 0xf0 ? 2 : 1;
                pending = b >= 0xf0 ? 3 : b >= 0xe0 ? 2 : b >= 0xc0 ? 1 : 0;
            }
        }
        return body.toString("UTF-8");
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stb-standin");
        t.setDaemon(true);
        t.start();
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
