/*
 * Immutable value pairing an inclusive 1-based position range with optional command parameters;
 * the two-argument constructor leaves the parameters null.
 */
package com.huawei.android.ttshare.magicbox.info;

/**
 * The range of list positions (1-based, inclusive) that one page command asked for, and the
 * command's parameters when the reply must be matched against them.
 */
public class CommandPageInfo {
    private int mBeginIndex;

    private int mEndIndex;

    private String mParams;

    /**
     * A command asking for positions 1 to 20 gives begin 1 and end 20, which covers twenty items.
     */
    public CommandPageInfo(int beginIndex, int endIndex) {
        this(beginIndex, endIndex, null);
    }

    public CommandPageInfo(int beginIndex, int endIndex, String params) {
        mBeginIndex = beginIndex;
        mEndIndex = endIndex;
        mParams = params;
    }

    public int getmBeginIndex() {
        return mBeginIndex;
    }

    public int getmEndIndex() {
        return mEndIndex;
    }

    public String getParams() {
        return mParams;
    }
}
