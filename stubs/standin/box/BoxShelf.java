// Stand-in for the home storage box: its video shelf on TCP 9003 (the videos in the shelf/
// subfolder of its media folder, which phones list, download and delete).
package standin.box;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The box's video shelf. Request frames are 0xFF, a u32 big-endian length, the UTF-8 payload
 * "seq|cmd|imei[|type|xml]" and 0xFE. Commands: 0 test, 1 the videos this phone has not reported
 * downloaded, 2 those it has, 3 with type 1 reports the items of the XML downloaded, with type 3
 * deletes them from the shelf. Each request gets one reply frame: 0xFF, u32 length (7 + XML bytes),
 * u32 seq, u8 command, u16 status (200) and the XML of &lt;item&gt;s, then 0xFE.
 */
class BoxShelf extends BoxStandIn.Port {

    private static final Pattern PATH = Pattern.compile("<path>(.*?)</path>", Pattern.DOTALL);

    BoxShelf(BoxStandIn box) {
        super(box);
    }

    @Override
    void serve(Socket socket) throws IOException {
        socket.setOOBInline(false);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        while (true) {
            int head = in.read();
            if (head < 0) {
                return;
            }
            if (head != 0xFF) {
                continue;
            }
            byte[] payload = new byte[in.readInt()];
            in.readFully(payload);
            in.read(); // tail 0xFE
            String[] f = new String(payload, "UTF-8").split("\\|", 5);
            int seq = 0;
            int cmd = 0;
            int status = 200;
            StringBuilder xml = new StringBuilder();
            try {
                seq = Integer.parseInt(f[0]);
                cmd = Integer.parseInt(f[1]);
                String imei = f[2];
                if (cmd == 1 || cmd == 2) {
                    list(box.shelf(imei, cmd == 2), xml);
                } else if (cmd == 3) {
                    Matcher m = PATH.matcher(f[4]);
                    while (m.find()) {
                        String path = unescape(m.group(1));
                        if ("1".equals(f[3])) {
                            box.reportDownloaded(imei, path);
                        } else if ("3".equals(f[3]) && path.startsWith(BoxStandIn.ROOT + "/shelf/")) {
                            box.toFile(path).delete();
                        }
                    }
                } else if (cmd != 0) {
                    status = 400;
                }
            } catch (RuntimeException e) {
                xml.setLength(0);
                status = 400;
            }
            out.write(frame(seq, cmd, status, xml.toString()));
            out.flush();
        }
    }

    private void list(List<File> videos, StringBuilder xml) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm");
        for (File f : videos) {
            xml.append("<item><path>").append(BoxStandIn.xml(box.boxPath(f))).append("</path><size>")
                    .append(f.length()).append("</size><date>").append(format.format(new Date(f.lastModified())))
                    .append("</date></item>");
        }
    }

    private static byte[] frame(int seq, int cmd, int status, String body) throws IOException {
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + body + "</root>").getBytes("UTF-8");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(0xFF);
        out.writeInt(7 + xml.length);
        out.writeInt(seq);
        out.write(cmd);
        out.writeShort(status);
        out.write(xml);
        out.write(0xFE);
        return bytes.toByteArray();
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }
}
