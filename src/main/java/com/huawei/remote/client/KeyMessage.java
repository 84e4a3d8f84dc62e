/*
 * Defines named string constants for remote-control keys: digits, letters, arrow-pad moves, enter,
 * back, home, menu, a few function keys, media transport, volume and mouse touch down and up. Each
 * constant's value is exactly its own field name, so a key can be written and compared as plain
 * text. The class holds no state and no methods.
 */
package com.huawei.remote.client;

public class KeyMessage {

    /**
     * These are compile-time String constants, so Java copies their values into any class that
     * uses them; changing a value means recompiling those classes too.
     */
    public final static String KEY_0 = "KEY_0";

    public final static String KEY_1 = "KEY_1";

    public final static String KEY_2 = "KEY_2";

    public final static String KEY_3 = "KEY_3";

    public final static String KEY_4 = "KEY_4";

    public final static String KEY_5 = "KEY_5";

    public final static String KEY_6 = "KEY_6";

    public final static String KEY_7 = "KEY_7";

    public final static String KEY_8 = "KEY_8";

    public final static String KEY_9 = "KEY_9";

    public final static String KEY_A = "KEY_A";

    public final static String KEY_B = "KEY_B";

    public final static String KEY_BACK = "KEY_BACK";

    public final static String KEY_C = "KEY_C";

    public final static String KEY_D = "KEY_D";

    /**
     * The centre and the four arrow directions are distinct values, and centre is separate from
     * KEY_ENTER.
     */
    public final static String KEY_DPAD_CENTER = "KEY_DPAD_CENTER";

    public final static String KEY_DPAD_DOWN = "KEY_DPAD_DOWN";

    public final static String KEY_DPAD_LEFT = "KEY_DPAD_LEFT";

    public final static String KEY_DPAD_RIGHT = "KEY_DPAD_RIGHT";

    public final static String KEY_DPAD_UP = "KEY_DPAD_UP";

    public final static String KEY_E = "KEY_E";

    public final static String KEY_ENTER = "KEY_ENTER";

    public final static String KEY_F = "KEY_F";

    /**
     * Only F1, F2, F5 and F7 have constants; other function key names are not defined here.
     */
    public final static String KEY_F1 = "KEY_F1";

    public final static String KEY_F2 = "KEY_F2";

    public final static String KEY_F5 = "KEY_F5";

    public final static String KEY_F7 = "KEY_F7";

    public final static String KEY_G = "KEY_G";

    public final static String KEY_H = "KEY_H";

    public final static String KEY_HOME = "KEY_HOME";

    public final static String KEY_I = "KEY_I";

    public final static String KEY_J = "KEY_J";

    public final static String KEY_K = "KEY_K";

    public final static String KEY_L = "KEY_L";

    public final static String KEY_M = "KEY_M";

    /**
     * Fast forward, play/pause and rewind are the only media keys defined.
     */
    public final static String KEY_MEDIA_FAST_FORWARD = "KEY_MEDIA_FAST_FORWARD";

    public final static String KEY_MEDIA_PLAY_PAUSE = "KEY_MEDIA_PLAY_PAUSE";

    public final static String KEY_MEDIA_REWIND = "KEY_MEDIA_REWIND";

    public final static String KEY_MENU = "KEY_MENU";

    /**
     * Touch has a separate down value and up value rather than one tap value.
     */
    public final static String KEY_MOUSE_TOUCH_DOWN = "KEY_MOUSE_TOUCH_DOWN";

    public final static String KEY_MOUSE_TOUCH_UP = "KEY_MOUSE_TOUCH_UP";

    public final static String KEY_N = "KEY_N";

    public final static String KEY_O = "KEY_O";

    public final static String KEY_P = "KEY_P";

    public final static String KEY_Q = "KEY_Q";

    public final static String KEY_R = "KEY_R";

    public final static String KEY_S = "KEY_S";

    public final static String KEY_T = "KEY_T";

    public final static String KEY_U = "KEY_U";

    public final static String KEY_V = "KEY_V";

    /**
     * Volume has only down and up values, with no mute key defined.
     */
    public final static String KEY_VOLUME_DOWN = "KEY_VOLUME_DOWN";

    public final static String KEY_VOLUME_UP = "KEY_VOLUME_UP";

    public final static String KEY_W = "KEY_W";

    public final static String KEY_X = "KEY_X";

    public final static String KEY_Y = "KEY_Y";

    public final static String KEY_Z = "KEY_Z";

}
