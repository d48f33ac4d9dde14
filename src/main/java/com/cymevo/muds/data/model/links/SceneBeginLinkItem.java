package com.cymevo.muds.data.model.links;

/**
 * 房间/地点的开始标志
 * 用来给前端显示识别出来的房间名称或地点
 */
public final class SceneBeginLinkItem extends GeneralLinkItem {
    private final boolean isRoom; //是否是房间

    public SceneBeginLinkItem(String matchedText, int start, int end, boolean isRoom) {
        // Scene markers always use link type 1 and an empty command, so they carry text and a
        // range but nothing to send.
        super(1, matchedText, "", start, end);
        this.isRoom = isRoom;
    }

    public boolean isRoom() {
        return isRoom;
    }
}
