/*
 * Every message is built by passing one of these patterns with its arguments to String.format. A
 * new-format message is a complete request on its own. An old-format message is built in two
 * steps: format the XML body first, ending it with a getSeq() value, then format HEAD (or
 * HEAD_GET_INFO_FROM_APP) with that body's length and send the header before the body. The body
 * has to exist before the header, because the header needs its length.
 */
package com.huawei.remote.liveroom.impl;

/**
 * The messages sent to the box, as String.format patterns. The new format is an HTTP-style request
 * per message; the old one is an XML body behind HEAD (or HEAD_GET_INFO_FROM_APP), whose %d is the
 * body length, and ends with the sequence number from getSeq(). The box answers each message.
 */
public class SendMessage {

    /* new format */

    /** key (KeyMessage name or Android key code), action */
    public static final String KEY_EVENT_NEW = "POST /key HTTP/1.1\r\nkey: %s\r\naction: %d\r\n\r\n";

    /** dx, dy */
    public static final String MOUSE_EVENT_NEW = "POST /mouse HTTP/1.1\r\ndx: %d\r\ndy: %d\r\n\r\n";

    /** x, y, action */
    public static final String ABS_MOUSE_EVENT_NEW =
            "POST /absmouse HTTP/1.1\r\nx: %d\r\ny: %d\r\naction: %d\r\n\r\n";

    /** x1, y1, x2, y2, action */
    public static final String ABS_MOUSE_EVENT_MULTI = "POST /absmouse HTTP/1.1\r\nx: %d\r\ny: %d\r\n"
            + "x2: %d\r\ny2: %d\r\naction: %d\r\n\r\n";

    /** mode (insert or override), length of the body "text: ...\n" that follows */
    public static final String TEXT_EVENT_NEW =
            "POST /text HTTP/1.1\r\nmode: %s\r\nContent-Length: %d\r\n\r\n";

    /** interval in seconds; answered with "HTTP/1.1 200 OK" */
    public static final String HEART_BEAT = "GET /heartbeat HTTP/1.1\r\ninterval: %d\r\n\r\n";

    /** volume 0-100 */
    public static final String SET_VOLUME = "POST /volume HTTP/1.1\r\nvolume: %d\r\n\r\n";

    /** answered with a line "volume:N" */
    public static final String GET_VOLUME = "GET /volume HTTP/1.1\r\n\r\n";

    /** answered with a line "text: ..." */
    public static final String GET_TEXT = "GET /text HTTP/1.1\r\n\r\n";

    /** package name */
    public static final String STRAT_APP = "POST /app/start HTTP/1.1\r\napp: %s\r\n\r\n";

    /** app, type, data */
    public static final String POST_APP_CONTROL =
            "POST /app/control HTTP/1.1\r\napp: %s\r\ntype: %s\r\ndata: %s\r\n\r\n";

    /** app, type; answered with a line "info: ..." */
    public static final String GET_APP_INFO = "GET /app/info HTTP/1.1\r\napp: %s\r\ntype: %s\r\n\r\n";

    /** this phone's IP and the port where it listens for the box's commands */
    public static final String POST_REVERSE_CHANNEL =
            "POST /reverse_channel HTTP/1.1\r\nip: %s\r\nport: %d\r\n\r\n";

    /** type (begin, middle, end or full), length of the bytes that follow; answered "HTTP/1.1 200 OK" */
    public static final String PUT_APK = "PUT /apk HTTP/1.1\r\ntype: %s\r\nContent-Length: %d\r\n\r\n";

    /* old format */

    /** body length */
    public static final String HEAD = "POST / HTTP/1.1\r\nContent-Length: %d\r\n\r\n";

    /** timeout in ms, body length */
    public static final String HEAD_GET_INFO_FROM_APP =
            "POST / HTTP/1.1\r\ntimeout: %d\r\nContent-Length: %d\r\n\r\n";

    /** phone IP, phone port, seq; answered with "HTTP/1.1 200 OK" */
    public static final String CONNECT_LIVE =
            "<connect><ip>%s</ip><port>%d</port><seq>%d</seq></connect>\n";

    /** phone IP, phone port, extra "<key>value</key>\n" lines, seq */
    public static final String CONNECT_LIVE_EXTENSION =
            "<connect><ip>%s</ip><port>%d</port>\n%s<seq>%d</seq></connect>\n";

    /** key, action, seq */
    public static final String KEY_EVENT =
            "<key><code>%s</code><action>%d</action><seq>%d</seq></key>\n";

    /** dx, dy, seq */
    public static final String MOUSE_EVENT = "<mouse><dx>%d</dx><dy>%d</dy><seq>%d</seq></mouse>\n";

    /** x, y, action, seq */
    public static final String ABS_MOUSE_EVENT =
            "<absmouse><x>%d</x><y>%d</y><action>%d</action><seq>%d</seq></absmouse>\n";

    /** text, mode (insert or override), seq */
    public static final String TEXT_EVENT =
            "<text><value>%s</value><mode>%s</mode><seq>%d</seq></text>\n";

    /** url, app, position in ms, session id, seq */
    public static final String SYNC_TO_SCREEN = "<play><url>%s</url><app>%s</app>"
            + "<position>%d</position><session>%s</session><seq>%d</seq></play>\n";

    /** app, position in ms, session id, seq */
    public static final String SEEK_TO = "<seek><app>%s</app><position>%d</position>"
            + "<session>%s</session><seq>%d</seq></seek>\n";

    /** app, state, session id, seq */
    public static final String PLAY_CONTROL = "<control><app>%s</app><state>%s</state>"
            + "<session>%s</session><seq>%d</seq></control>\n";

    /** app, request (e.g. get_position), seq; answered with a line "<status>value</status>" */
    public static final String GET_INFO_FROM_APP =
            "<info><app>%s</app><request>%s</request><seq>%d</seq></info>\n";

    /**
     * Shared by every old-format message in the process; it is read and changed only inside the
     * synchronized getSeq, so two threads never get the same number.
     */
    private static int sSeq = 0;

    /**
     * The next sequence number for an old-format message.
     */
    public static synchronized int getSeq() {
        // Pre-increment makes the first number 1. For example, MOUSE_EVENT formatted with dx 5, dy
        // -3 and seq 7 gives a 49-character body, and HEAD then carries Content-Length 49. After
        // Integer.MAX_VALUE the counter wraps to negative numbers.
        return ++sSeq;
    }
}
