/*
 * Base for link items found in received text: a fixed link type plus settable matched text,
 * command and range. Subclasses fill the fields through the setters right after calling this
 * constructor.
 */
package com.cymevo.muds.data.model.links;

public abstract class LinkItemBase {
    /**
     * Fixed at construction. Only the getter reads it, so the type can't change once the item
     * exists.
     */
    private final int mLinkType;
    private String mMatchedText; //实际匹配到的文本
    private String mMudCmd; //命令内容
    private int mStart; //在所属文本内容中的起始位置
    /**
     * Set separately from mStart, so nothing here checks that start comes before end.
     */
    private int mEnd; //终点位置

    public LinkItemBase(int linkType) {
        mLinkType = linkType;
    }

    public int getEnd() {
        return mEnd;
    }

    public void setEnd(int end) {
        mEnd = end;
    }

    public int getLinkType() {
        return mLinkType;
    }

    public String getMatchedText() {
        return mMatchedText;
    }

    public void setMatchedText(String matchedText) {
        mMatchedText = matchedText;
    }

    public String getMudCmd() {
        return mMudCmd;
    }

    public void setMudCmd(String mudCmd) {
        this.mMudCmd = mudCmd;
    }

    public int getStart() {
        return mStart;
    }

    public void setStart(int start) {
        mStart = start;
    }
}
