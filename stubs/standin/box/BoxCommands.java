// Stand-in for the home storage box: its command channel on TCP 9001 (users, disk, capabilities,
// the media lists of the shared or a user's folders, deleting items and each user's backup folders).
package standin.box;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

/**
 * The box's command channel. Request frames are 0xFF, a u16 big-endian length, the UTF-8 payload
 * and 0xFE; the payload is '#'-joined, starting "seq#command#". Each request gets one reply frame:
 * 0xFF, u32 length (7 + XML bytes), u32 seq, u8 command, u16 status, the XML and 0xFE. The TCP
 * urgent byte the app sends before each command is dropped by the socket.
 */
class BoxCommands extends BoxStandIn.Port {

    private static final int OK = 100;

    private static final int FAILED = 101;

    private static final int NOT_LOGGED_IN = 105;

    private static final int NOT_REGISTERED = 106;

    private static final int BAD_FORMAT = 108;

    private static final int NAME_TAKEN = 110;

    private static final int FORMATTED = 122;

    private static final int UNFORMATTED = 123;

    BoxCommands(BoxStandIn box) {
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
            byte[] payload = new byte[in.readUnsignedShort()];
            in.readFully(payload);
            in.read(); // tail 0xFE
            String text = new String(payload, "UTF-8");
            String[] f = text.split("#", -1);
            int seq = 0;
            int cmd = 0;
            int status;
            StringBuilder xml = new StringBuilder();
            try {
                seq = Integer.parseInt(f[0]);
                cmd = Integer.parseInt(f[1]);
                status = handle(cmd, f, text, xml);
            } catch (RuntimeException e) {
                xml.setLength(0);
                status = BAD_FORMAT;
            }
            out.write(frame(seq, cmd, status, xml.toString()));
            out.flush();
        }
    }

    private static byte[] frame(int seq, int cmd, int status, String body) throws IOException {
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + body + "</root>")
                .getBytes("UTF-8");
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

    /** Runs one command, appends its reply XML and returns the status. */
    private int handle(int cmd, String[] f, String text, StringBuilder xml) {
        switch (cmd) {
            case 1:
                xml.append(tag("harddisk_status", String.valueOf(box.isFormatted() ? FORMATTED : UNFORMATTED)));
                return OK;
            case 2:
                for (String name : box.getUsers()) {
                    xml.append(tag("username", name));
                }
                return OK;
            case 3: // s#3#1111#name#password#password#
                return box.register(f[3]) ? OK : NAME_TAKEN;
            case 4: { // s#4#name#password#12111111#
                String uid = box.login(f[2]);
                if (uid == null) {
                    return NOT_REGISTERED;
                }
                xml.append(tag("uid", uid));
                return OK;
            }
            case 5: // s#5#uid#
                box.logout(f[2]);
                return OK;
            case 26:
                box.setFormatted(true);
                return OK;
            case 27:
                capabilities(xml);
                return OK;
            default:
                break;
        }
        // The rest act for a logged-in user: the uid follows the command.
        if (f.length < 3 || !box.isLoggedIn(f[2])) {
            return NOT_LOGGED_IN;
        }
        switch (cmd) {
            case 25: // s#25#uid#deleteFiles#name
                return box.deleteUser(rest(text, 4), "1".equals(f[3])) ? OK : NOT_REGISTERED;
            case 10: // s#C#uid#userKey#type#browse
            case 11:
            case 12:
            case 28:
                folders(box.folder(f[3]), kind(cmd), f.length > 5 ? f[5] : "1", xml);
                return OK;
            case 13: // s#13#uid#userKey#browse#[title:from:to]...
                photoPages(box.folder(f[3]), f[4], f[5], xml);
                return OK;
            case 14: // s#C#uid#userKey#type#from#to
            case 15:
            case 29:
                page(box.folder(f[3]), cmd, Integer.parseInt(f[5]), Integer.parseInt(f[6]), xml);
                return OK;
            case 21: // s#21#uid#userKey#[path][path]...
                return delete(rest(text, 4)) ? OK : FAILED;
            case 17: // s#17#uid#type#0#dir[#account]
            case 18: { // s#18#uid#dir#0#dir#count[#account]
                int at = cmd == 17 ? 6 : 7;
                String name = f.length > at && f[at].length() > 0 ? f[at] : box.userName(f[2]);
                if (!box.getUsers().contains(name)) {
                    return NOT_REGISTERED;
                }
                folderPaths(name, cmd == 17 ? Integer.parseInt(f[3]) : 0, xml);
                return OK;
            }
            default:
                return FAILED;
        }
    }

    private static String kind(int cmd) {
        switch (cmd) {
            case 10:
            case 13:
                return "photos";
            case 11:
            case 14:
                return "music";
            case 12:
            case 15:
                return "videos";
            default:
                return "files";
        }
    }

    /** The folder title of a file for a browse type: 1 day, 2 month, 3 year. */
    private static String title(File f, String browse) {
        String day = BoxStandIn.day(f);
        if ("3".equals(browse)) {
            return day.substring(0, 4);
        }
        if ("2".equals(browse)) {
            return day.substring(0, 7);
        }
        return day;
    }

    /** Commands 10, 11, 12, 28: one item per date folder with its first file and its count. */
    private void folders(File folder, String kind, String browse, StringBuilder xml) {
        String element = "3".equals(browse) ? "year" : "2".equals(browse) ? "month" : "date";
        List<File> files = box.media(folder, kind);
        int i = 0;
        while (i < files.size()) {
            String title = title(files.get(i), browse);
            int count = 0;
            while (i + count < files.size() && title.equals(title(files.get(i + count), browse))) {
                count++;
            }
            String thumb = "photos".equals(kind) ? box.boxPath(files.get(i)) : "";
            xml.append("<item>").append(tag(element, title)).append(tag("thumb", thumb))
                    .append(tag("count", String.valueOf(count))).append("</item>");
            i += count;
        }
    }

    /** Command 13: for each [title:from:to] the photos from..to (1-based) of that folder. */
    private void photoPages(File folder, String browse, String params, StringBuilder xml) {
        List<File> photos = box.media(folder, "photos");
        for (String part : params.split("\\[")) {
            String[] p = part.replace("]", "").split(":");
            if (p.length != 3) {
                continue;
            }
            int from = Integer.parseInt(p[1]);
            int to = Integer.parseInt(p[2]);
            int n = 0;
            for (File photo : photos) {
                if (!p[0].equals(title(photo, browse))) {
                    continue;
                }
                n++;
                if (n >= from && n <= to) {
                    String path = box.boxPath(photo);
                    xml.append("<item>").append(tag("_data", path)).append(tag("thumb", path))
                            .append(tag("date", p[0])).append(tag("orientation", "0")).append("</item>");
                }
            }
        }
    }

    /** Commands 14, 15, 29: items from..to (1-based, inclusive) of the whole list. */
    private void page(File folder, int cmd, int from, int to, StringBuilder xml) {
        List<File> files = box.media(folder, kind(cmd));
        for (int i = Math.max(from, 1); i <= to && i <= files.size(); i++) {
            File f = files.get(i - 1);
            xml.append("<item>").append(tag("_data", box.boxPath(f)));
            if (cmd == 29) {
                xml.append(tag("size", String.valueOf(f.length())));
            } else {
                xml.append(tag("thumb", ""));
                if (cmd == 14) {
                    xml.append(tag("artist", "")).append(tag("album", ""));
                }
                xml.append(tag("duration", "0"));
            }
            xml.append(tag("date", BoxStandIn.day(f))).append("</item>");
        }
    }

    /**
     * Command 21: deletes each bracketed path; '|' escapes a following '#', '[' or ']'. Returns
     * false when a file could not be deleted.
     */
    private boolean delete(String params) {
        boolean ok = true;
        StringBuilder path = null;
        for (int i = 0; i < params.length(); i++) {
            char c = params.charAt(i);
            if (c == '|' && i + 1 < params.length() && "#[]".indexOf(params.charAt(i + 1)) >= 0) {
                if (path != null) {
                    path.append(params.charAt(i + 1));
                }
                i++;
            } else if (c == '[') {
                path = new StringBuilder();
            } else if (c == ']' && path != null) {
                File file = box.toFile(path.toString());
                ok &= file != null && file.isFile() && file.delete();
                path = null;
            } else if (path != null) {
                path.append(c);
            }
        }
        return ok;
    }

    /**
     * Commands 17 and 18: the user's upload folders and the backup-history file of the backup
     * type (0 all, 1 photos, 2 music, 3 videos, 4 photos and music, 5 photos and videos, 6 music
     * and videos).
     */
    private void folderPaths(String name, int type, StringBuilder xml) {
        String root = box.boxPath(box.userFolder(name));
        xml.append(tag("image_upload", root + "/photos")).append(tag("audio_upload", root + "/music"))
                .append(tag("video_upload", root + "/videos")).append(tag("file_upload", root + "/files"))
                .append(tag("backup_history", BoxStandIn.HISTORY + "/" + name + "/" + type + ".xml"));
    }

    /** Command 27: what the box offers. */
    private void capabilities(StringBuilder xml) {
        String media = tag("picture_enabled", "1") + tag("video_enabled", "1") + tag("music_enabled", "1")
                + tag("folder_enabled", "1");
        xml.append("<mycubic>").append(media).append("</mycubic><myphone>").append(media).append("</myphone>")
                .append("<file_backup>").append(tag("manual_enabled", "1")).append(tag("auto_enabled", "1"))
                .append(tag("select_menu_enabled", box.isSelectMenu() ? "1" : "0")).append("</file_backup>")
                .append(tag("pocket_cinema_enabled", "1"));
    }

    /** The text after the n-th '#'. */
    private static String rest(String text, int n) {
        int i = -1;
        for (int k = 0; k < n; k++) {
            i = text.indexOf('#', i + 1);
            if (i < 0) {
                return "";
            }
        }
        return text.substring(i + 1);
    }

    /** An element holding the escaped text. */
    private static String tag(String name, String text) {
        return "<" + name + ">" + BoxStandIn.xml(text) + "</" + name + ">";
    }
}
