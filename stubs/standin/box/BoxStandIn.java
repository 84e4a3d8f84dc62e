// Stand-in for the home storage box (the LAN device the app talks to): its state and its media
// folder. The ports are served by BoxWeb (80), BoxCommands (9001) and BoxShelf (9003).
package standin.box;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the home storage box. It listens on one address (a loopback address the run
 * chooses) and keeps its users, logins, disk state, its upload-account menu setting and shelf
 * reports in memory. Its disk is the media folder given at start: photos/, music/, videos/,
 * files/ (the folders all users share) and shelf/ below it, and public/NAME/ with the same four
 * for each user's own uploads and backups. On the wire that folder is the box path {@link #ROOT}.
 */
public class BoxStandIn {

    /** The box path of the media folder; it holds "/sd", which the app requires of every path. */
    static final String ROOT = "/mnt/sda/sda1";

    /**
     * The box path of the backup-history files, HISTORY/NAME/TYPE.xml for a user and a backup
     * type; each is built from that user's folders when it is fetched.
     */
    static final String HISTORY = ROOT + "/.backup";

    /** The folder key of the shared folders; followed by a name, or a name alone: that user's. */
    static final String ALL_USERS = "ALLUSERPUBLICFOLDER";

    private final InetAddress bindAddr;

    private final File mediaFolder;

    private final String adminPassword;

    private final List<String> users = new ArrayList<String>();

    private final Map<String, String> uids = new HashMap<String, String>();

    private final Set<String> loggedIn = new HashSet<String>();

    private final Map<String, Set<String>> shelfDownloaded = new HashMap<String, Set<String>>();

    private final List<Port> ports = new ArrayList<Port>();

    private int nextUid = 1001;

    private boolean formatted;

    private boolean selectMenu;

    private boolean uploadsHeld;

    public BoxStandIn(InetAddress bindAddr, File mediaFolder, String adminPassword) {
        this.bindAddr = bindAddr;
        this.mediaFolder = mediaFolder.getAbsoluteFile();
        this.adminPassword = adminPassword;
    }

    /** Opens the three ports; on failure the ports already open are closed again. */
    public synchronized void start() throws IOException {
        try {
            ports.add(new BoxWeb(this).open(80));
            ports.add(new BoxCommands(this).open(9001));
            ports.add(new BoxShelf(this).open(9003));
        } catch (IOException e) {
            stop();
            throw e;
        }
    }

    /** Closes the ports and every open connection. */
    public synchronized void stop() {
        for (Port port : ports) {
            port.close();
        }
        ports.clear();
    }

    public InetAddress getAddress() {
        return bindAddr;
    }

    public File getMediaFolder() {
        return mediaFolder;
    }

    String getAdminPassword() {
        return adminPassword;
    }

    /** Registers a user as command 3 does; a name already there is left alone. */
    public synchronized void addUser(String name) {
        register(name);
    }

    public synchronized List<String> getUsers() {
        return new ArrayList<String>(users);
    }

    public synchronized void setFormatted(boolean formatted) {
        this.formatted = formatted;
    }

    public synchronized boolean isFormatted() {
        return formatted;
    }

    /** Whether the box offers the menu to choose the account a phone backs up to. */
    public synchronized void setSelectMenu(boolean selectMenu) {
        this.selectMenu = selectMenu;
    }

    synchronized boolean isSelectMenu() {
        return selectMenu;
    }

    /** While held, the box takes uploads in but stores and answers none of them: a slow box. */
    public synchronized void holdUploads(boolean hold) {
        uploadsHeld = hold;
        notifyAll();
    }

    synchronized void awaitUploads() throws InterruptedException {
        while (uploadsHeld) {
            wait();
        }
    }

    /** Returns false when the name is taken. */
    synchronized boolean register(String name) {
        if (users.contains(name)) {
            return false;
        }
        users.add(name);
        uids.put(name, String.valueOf(nextUid++));
        return true;
    }

    /** Returns the user's uid, or null for a name that is not registered. */
    synchronized String login(String name) {
        String uid = uids.get(name);
        if (uid != null) {
            loggedIn.add(uid);
        }
        return uid;
    }

    synchronized void logout(String uid) {
        loggedIn.remove(uid);
    }

    synchronized boolean isLoggedIn(String uid) {
        return loggedIn.contains(uid);
    }

    /** The name of the user with this uid, or null. */
    synchronized String userName(String uid) {
        for (Map.Entry<String, String> e : uids.entrySet()) {
            if (e.getValue().equals(uid)) {
                return e.getKey();
            }
        }
        return null;
    }

    /** A user's own folder: public/NAME below the media folder. */
    File userFolder(String name) {
        return new File(mediaFolder, "public/" + name);
    }

    /**
     * The folder a command's folder key names: {@link #ALL_USERS} the shared folders (the media
     * folder itself), ALL_USERS followed by a name or the name alone that user's own folder.
     */
    File folder(String userKey) {
        if (userKey.equals(ALL_USERS)) {
            return mediaFolder;
        }
        return userFolder(userKey.startsWith(ALL_USERS) ? userKey.substring(ALL_USERS.length()) : userKey);
    }

    /**
     * Deletes a user as command 25 does (from any phone), with the user's folder and its files when
     * asked; returns false for a name not registered.
     */
    public synchronized boolean deleteUser(String name, boolean withFiles) {
        if (!users.remove(name)) {
            return false;
        }
        loggedIn.remove(uids.remove(name));
        if (withFiles) {
            deleteAll(userFolder(name));
        }
        return true;
    }

    /** Deletes a file, or a folder with all below it. */
    public static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /** The files of one kind in the shared folders, as {@link #media(File, String)}. */
    List<File> media(String kind) {
        return media(mediaFolder, kind);
    }

    /**
     * The files below one subfolder of a folder (recursively; hidden files and names without an
     * extension are left out), newest modification day first, then by path.
     */
    List<File> media(File folder, String kind) {
        List<File> files = new ArrayList<File>();
        collect(new File(folder, kind), files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int c = day(b).compareTo(day(a));
                return c != 0 ? c : a.getPath().compareTo(b.getPath());
            }
        });
        return files;
    }

    private static void collect(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.getName().startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                collect(f, out);
            } else if (f.getName().indexOf('.') > 0) {
                out.add(f);
            }
        }
    }

    /** The modification day, e.g. "2013-05-13". */
    static String day(File f) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(f.lastModified()));
    }

    /** The box path of a file in the media folder. */
    String boxPath(File f) {
        String rel = f.getAbsolutePath().substring(mediaFolder.getPath().length());
        return ROOT + rel.replace(File.separatorChar, '/');
    }

    /** The file behind a box path, or null when the path is not below {@link #ROOT}. */
    File toFile(String boxPath) {
        if (boxPath.equals(ROOT)) {
            return mediaFolder;
        }
        if (!boxPath.startsWith(ROOT + "/")) {
            return null;
        }
        return new File(mediaFolder, boxPath.substring(ROOT.length() + 1));
    }

    /** The shelf videos this phone reported downloaded (downloaded true) or not (false). */
    synchronized List<File> shelf(String imei, boolean downloaded) {
        Set<String> done = shelfDownloaded.get(imei);
        List<File> result = new ArrayList<File>();
        for (File f : media("shelf")) {
            boolean isDone = done != null && done.contains(boxPath(f));
            if (isDone == downloaded) {
                result.add(f);
            }
        }
        return result;
    }

    /** Whether a phone has reported the shelf video of this name downloaded. */
    public synchronized boolean isReportedDownloaded(String name) {
        String path = boxPath(new File(mediaFolder, "shelf/" + name));
        for (Set<String> done : shelfDownloaded.values()) {
            if (done.contains(path)) {
                return true;
            }
        }
        return false;
    }

    synchronized void reportDownloaded(String imei, String boxPath) {
        Set<String> done = shelfDownloaded.get(imei);
        if (done == null) {
            done = new HashSet<String>();
            shelfDownloaded.put(imei, done);
        }
        done.add(boxPath);
    }

    /**
     * One listening port: accepts connections and serves each on its own thread until the port is
     * closed.
     */
    abstract static class Port implements Runnable {

        protected final BoxStandIn box;

        private ServerSocket server;

        private Thread acceptor;

        private final Set<Socket> open = new HashSet<Socket>();

        Port(BoxStandIn box) {
            this.box = box;
        }

        /** Serves one connection; the socket is closed afterwards. */
        abstract void serve(Socket socket) throws IOException;

        Port open(int port) throws IOException {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(box.bindAddr, port));
            acceptor = new Thread(this, "box-" + port);
            acceptor.setDaemon(true);
            acceptor.start();
            return this;
        }

        @Override
        public void run() {
            while (true) {
                final Socket socket;
                try {
                    socket = server.accept();
                } catch (IOException e) {
                    return;
                }
                synchronized (open) {
                    open.add(socket);
                }
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            serve(socket);
                        } catch (IOException e) {
                            // the peer went away
                        } finally {
                            closeQuietly(socket);
                            synchronized (open) {
                                open.remove(socket);
                            }
                        }
                    }
                }, "box-conn-" + server.getLocalPort());
                t.setDaemon(true);
                t.start();
            }
        }

        /** Closes the port and its connections; returns once the port no longer listens. */
        void close() {
            try {
                server.close();
                acceptor.join(2000);
            } catch (IOException e) {
                // already closed
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            synchronized (open) {
                for (Socket s : open) {
                    closeQuietly(s);
                }
                open.clear();
            }
        }

        private static void closeQuietly(Socket s) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** Escapes text for an XML element. */
    static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
