package com.cymevo.muds.data.model.links;

import com.cymevo.muds.data.model.WulinRegEx;

/**
 * 房间/地点的开始标志
 * 用来给前端显示识别出来的房间名称或地点
 */
public final class SceneBeginLinkItem extends GeneralLinkItem {
    private final boolean isRoom; //是否是房间

    public SceneBeginLinkItem(String matchedText, int start, int end, boolean isRoom) {
        // Scene markers always use LINK_TYPE_SCENE_BEGIN and an empty command, so they carry text
        // and a range but nothing to send.
        super(WulinRegEx.LINK_TYPE_SCENE_BEGIN, matchedText, "", start, end);
        this.isRoom = isRoom;
    }

    public boolean isRoom() {
        return isRoom;
    }
}
