/*
 * Holds one matched link: its type, matched text, the command it sends, and its start and end
 * within the text.
 */
package com.cymevo.muds.data.model.links;

/**
 * 链接内容的基类
 */
public class GeneralLinkItem extends LinkItemBase {
    public GeneralLinkItem(int type, String matchedText, String cmd, int start, int end) {
        super(type);
        setMatchedText(matchedText);
        setMudCmd(cmd);
        setStart(start);
        setEnd(end);
    }
}
