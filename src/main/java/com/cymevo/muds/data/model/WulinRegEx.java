/*
 * Classifies MUD server text by running precompiled regular expressions over the plain string of a
 * Spanned, and records each hit as a link item with its character range in a MudDisplayInfo that
 * wraps the original text. A single eagerly built instance compiles every pattern into a
 * SparseArray keyed by an int link type. getMudDisplayInfo tests only the link types the caller
 * requests, and for each one decides which groups become items. getSceneMapMudDisplayInfo instead
 * collects every exit match in the text. isAliasRErr only reports whether one specific message
 * appears.
 */
package com.cymevo.muds.data.model;

import android.text.Spanned;
import android.util.Log;
import android.util.SparseArray;

import com.cymevo.muds.data.model.links.GeneralLinkItem;
import com.cymevo.muds.data.model.links.SceneBeginLinkItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WulinRegEx {
    private static final String TAG = "WulinRegEx";
    /**
     * Created when the class loads, and the constructor is private, so every caller shares one
     * pattern table that is only read after construction.
     */
    private static WulinRegEx sInstance = new WulinRegEx();

    public static final int LINK_NORMAL = 0;
    public static final int LINK_TYPE_SCENE_BEGIN = 1;


    /**
     * Group 1 is the run of non-space characters just before " - (", and group 2 is the text after
     * the fixed prefix. For example, "客栈 - (你目前在扬州)" gives group 1 "客栈" and group 2 "扬州".
     */
    private static final String LINK_SCENE_BEGIN_REGEX = "([^ ]*) - \\(你目前在(.+)\\)";
    public static final int LINK_TYPE_PREV_SMALL_MAP = 2;
    private static final String LINK_PREV_SMALL_MAP_REGEX = "这里.*出口是";

    public static final int LINK_TYPE_SMALL_MAP = 3;
    /**
     * Java's \w matches only ASCII word characters by default, so the name must end in an ASCII
     * letter, digit or underscore right before "(". The \b after each alternative makes the
     * alternation keep trying. For "(se)", "s" fails at the boundary, so "se" is chosen and
     * becomes group 1.
     */
    private static final String LINK_SMALL_MAP_REGEX = "\\w+\\((\\be\\b|\\bs\\b|\\bw\\b|\\bn\\b|\\bse\\b|\\bsw\\b|\\bne\\b|\\bnw\\b|\\beu\\b|\\bsu\\b|\\bwu\\b|\\bnu\\b|\\bed\\b|\\bsd\\b|\\bwd\\b|\\bnd\\b|\\benter\\b|\\bout\\b|\\bup\\b|\\bdown\\b)\\)";

    public static final int LINK_TYPE_REGISTER = 4;
    /**
     * Group 1 captures the standalone word "new", which becomes the link text for the register
     * item.
     */
    private static final String LINK_REGISTER_REGEX = "您的英文名字.*(\\bnew\\b)";


    public static final int LINK_TYPE_PWD = 6;
    private static final String LINK_PWD_REGEX = "请输入该角色的密码";
    public static final int LINK_TYPE_ERR_PWD = 7;
    private static final String LINK_ERR_PWD_REGEX = "密码错误！";

    public static final int LINK_TYPE_REQ_USER_ID = 8;
    private static final String LINK_REQ_USER_ID_REGEX = "新建账号首先请输入";
    public static final int LINK_TYPE_CONFIRM_USER_ID = 9;
    private static final String LINK_CONFIRM_USER_ID_REGEX = "使用.+这个名字将会创造一个新的人物";

    public static final int LINK_TYPE_CN_SECOND_NAME = 11;
    private static final String LINK_CN_SCREEN_NAME_REGEX = "您的中文名字";

    public static final int LINK_TYPE_MANAGE_PWD = 12;
    private static final String LINK_MANAGE_PWD_REGEX = "请设定您的管理密码";
    public static final int LINK_TYPE_INPUT_PWD = 13;
    private static final String LINK_INPUT_PWD_REGEX = "请输入你的普通密码";
    public static final int LINK_TYPE_EMAIL = 14;
    private static final String LINK_EMAIL_REGEX = "下面请务必正确登记你的电子邮件";

    public static final int LINK_TYPE_GENDER = 15;
    private static final String LINK_GENDER_REGEX = "世界里所扮演角色的性别";

    public static final int LINK_TYPE_INVESTIGATION = 16;
    private static final String LINK_INVESTIGATION_REGEX = "进行一个小调查";

    public static final int LINK_TYPE_REGISTER_SUCCESS = 18;
    private static final String LINK_REGISTER_SUCCESS_REGEX = "一道金光.*无影无踪";

    public static final int LINK_TYPE_BEEP = 30;
    private static final String LINK_TYPE_BEEP_REGEX = "只听「叮叮叮叮」响个不停";

    public static final int LINK_TYPE_CUR_PERMISSION = 100;
    /**
     * The greedy .* backtracks to the last "(" that is followed by letters or spaces and ")". For
     * example, "目前权限：玩家(player)" gives group 1 "player".
     */
    private static final String LINK_CUR_PERMISSION_REGEX = "目前权限：.*\\(([a-z\\sA-Z]+)\\)";

    public static final int LINK_TYPE_REPLACE_USER = 101;
    private static final String LINK_REPLACE_USER_REGEX = "相同人物.*取而代之吗？";

    public static final int LINK_TYPE_RECONNECTED = 102;
    private static final String LINK_RECONNECTED_REGEX = "重新连线完毕";
    public static final int LINK_TYPE_GROUP_BAR = 105;
    private static final String LINK_GROUP_BAR_REGEX = "≡[─]+≡";


    public static final int LINK_TYPE_MAP_BEGIN = 120;

    private static final String LINK_MAP_BEGIN_REGEX = "【.*图】";
    public static final int LINK_TYPE_CONTINUE_CONFIRM = 130;
    /**
     * The three groups are the three choices on the paging prompt. getMudDisplayInfo attaches the
     * commands "", "q" and "b" to them in that order.
     */
    private static final String LINK_CONTINUE_CONFIRM_REGEX = "未完继续.*(继续下一页).+(离开).+(前一页)";
    public static final int LINK_TYPE_CONTINUE_FINISH = 131;
    private static final String LINK_CONTINUE_FINISH_REGEX = "输入时暂存讯息";

    public static final int ALIAS_R_ERR = 80;
    private static final String ALIAS_R_ERR_REGEX = "你发现这里有点古怪.+魔幻兽好象不能进来";


    /**
     * Keyed by link type. LINK_NORMAL has no entry, so asking for it makes get return null, and
     * the lookup is logged and skipped.
     */
    private final SparseArray<Pattern> mPatternSparseArray = new SparseArray<>();


    /**
     * Compiles every pattern once, here, so the lookups later in this class never compile
     * anything.
     */
    private WulinRegEx() {

        mPatternSparseArray.put(LINK_TYPE_SCENE_BEGIN, Pattern.compile(LINK_SCENE_BEGIN_REGEX));
        mPatternSparseArray.put(LINK_TYPE_PREV_SMALL_MAP, Pattern.compile(LINK_PREV_SMALL_MAP_REGEX));
        mPatternSparseArray.put(LINK_TYPE_SMALL_MAP, Pattern.compile(LINK_SMALL_MAP_REGEX));

        mPatternSparseArray.put(LINK_TYPE_REGISTER, Pattern.compile(LINK_REGISTER_REGEX));

        mPatternSparseArray.put(LINK_TYPE_PWD, Pattern.compile(LINK_PWD_REGEX));
        mPatternSparseArray.put(LINK_TYPE_ERR_PWD, Pattern.compile(LINK_ERR_PWD_REGEX));
        mPatternSparseArray.put(LINK_TYPE_REQ_USER_ID, Pattern.compile(LINK_REQ_USER_ID_REGEX));
        mPatternSparseArray.put(LINK_TYPE_CONFIRM_USER_ID, Pattern.compile(LINK_CONFIRM_USER_ID_REGEX));

        mPatternSparseArray.put(LINK_TYPE_CN_SECOND_NAME, Pattern.compile(LINK_CN_SCREEN_NAME_REGEX));
        mPatternSparseArray.put(LINK_TYPE_MANAGE_PWD, Pattern.compile(LINK_MANAGE_PWD_REGEX));
        mPatternSparseArray.put(LINK_TYPE_INPUT_PWD, Pattern.compile(LINK_INPUT_PWD_REGEX));
        mPatternSparseArray.put(LINK_TYPE_EMAIL, Pattern.compile(LINK_EMAIL_REGEX));
        mPatternSparseArray.put(LINK_TYPE_GENDER, Pattern.compile(LINK_GENDER_REGEX));
        mPatternSparseArray.put(LINK_TYPE_INVESTIGATION, Pattern.compile(LINK_INVESTIGATION_REGEX));
        mPatternSparseArray.put(LINK_TYPE_REGISTER_SUCCESS, Pattern.compile(LINK_REGISTER_SUCCESS_REGEX));
        mPatternSparseArray.put(LINK_TYPE_BEEP, Pattern.compile(LINK_TYPE_BEEP_REGEX));
        mPatternSparseArray.put(LINK_TYPE_CUR_PERMISSION, Pattern.compile(LINK_CUR_PERMISSION_REGEX));
        mPatternSparseArray.put(LINK_TYPE_REPLACE_USER, Pattern.compile(LINK_REPLACE_USER_REGEX));
        mPatternSparseArray.put(LINK_TYPE_RECONNECTED, Pattern.compile(LINK_RECONNECTED_REGEX));
        mPatternSparseArray.put(LINK_TYPE_GROUP_BAR, Pattern.compile(LINK_GROUP_BAR_REGEX));
        mPatternSparseArray.put(LINK_TYPE_MAP_BEGIN, Pattern.compile(LINK_MAP_BEGIN_REGEX));
        mPatternSparseArray.put(LINK_TYPE_CONTINUE_CONFIRM, Pattern.compile(LINK_CONTINUE_CONFIRM_REGEX));
        mPatternSparseArray.put(LINK_TYPE_CONTINUE_FINISH, Pattern.compile(LINK_CONTINUE_FINISH_REGEX));

        mPatternSparseArray.put(ALIAS_R_ERR, Pattern.compile(ALIAS_R_ERR_REGEX));
    }


    public static WulinRegEx getInstance() {
        return sInstance;
    }

    /**
     * find() succeeds if the message occurs anywhere in the text, not only when it fills the whole
     * line.
     */
    public boolean isAliasRErr(Spanned spanned) {
        String str = spanned.toString();
        Pattern pattern = mPatternSparseArray.get(ALIAS_R_ERR);

        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }

    /**
     * Returns a MudDisplayInfo with no items when linkTypes is null or empty. Otherwise every
     * requested type is tried in the order given, with no early exit. Each type contributes items
     * from at most its first match, so several types can add items for the same text.
     */
    public MudDisplayInfo getMudDisplayInfo(Spanned spanned, int... linkTypes) {
        MudDisplayInfo mudDisplayInfo = new MudDisplayInfo(spanned);
        if (linkTypes == null || linkTypes.length == 0) {
            return mudDisplayInfo;
        }

        String str = spanned.toString();
        // Spaces are shown as X in the log so that runs of spaces are visible.
        Log.d(TAG, "getMudDisplayInfo: str = " + str.replaceAll(" ", "X"));
        Matcher matcher;
        for (int linkType : linkTypes) {
            Pattern pattern = mPatternSparseArray.get(linkType);
            if (pattern == null) {
                Log.w(TAG, "getMudDisplayInfo: 未知模式 " + linkType);
                continue;
            }
            matcher = pattern.matcher(str);
            if (!matcher.find()) {
                Log.d(TAG, " 不匹配模式: " + linkType + ", 继续检查");
                continue;
            }
            Log.d(TAG, " ====== 匹配模式 " + linkType);


            // The pattern's groups decide how many items a match yields and which command each
            // item carries.
            switch (linkType) {
                case LINK_TYPE_SCENE_BEGIN:
                    addSceneBeginLinkItems(mudDisplayInfo, matcher);
                    break;
                case LINK_TYPE_REGISTER:
                case LINK_TYPE_CUR_PERMISSION:
                    // Only group 1 becomes a link, with an empty command. For a register prompt,
                    // that link is just the word "new".
                    addGeneralLinkItemWithGroup(mudDisplayInfo, linkType, matcher, 1, "");
                    break;
                case LINK_TYPE_CONTINUE_CONFIRM:
                    addGeneralLinkItemWithGroup(mudDisplayInfo, linkType, matcher, 1, "");
                    // Group 2 gets the command "q" and group 3 gets "b". Group 1 got an empty
                    // command on the line above.
                    addGeneralLinkItemWithGroup(mudDisplayInfo, linkType, matcher, 2, "q");
                    addGeneralLinkItemWithGroup(mudDisplayInfo, linkType, matcher, 3, "b");
                    break;
                // Any other type links its whole match with an empty command.
                default:
                    addGeneralLinkItem(mudDisplayInfo, linkType, matcher);
            }

        }


        return mudDisplayInfo;
    }

    /**
     * Unlike getMudDisplayInfo, this adds an item for every non-overlapping exit match in the
     * text, and uses the captured direction as each item's command.
     */
    public MudDisplayInfo getSceneMapMudDisplayInfo(Spanned spanned) {
        MudDisplayInfo mudDisplayInfo = new MudDisplayInfo(spanned);
        Pattern pattern = mPatternSparseArray.get(LINK_TYPE_SMALL_MAP);
        String str = spanned.toString();
        Log.d(TAG, "getSceneMapMudDisplayInfo: str = " + str.replaceAll(" ", "X"));

        Matcher matcher = pattern.matcher(str);
        // The do-while loop runs its body once per successful find(), moving left to right through
        // the string.
        if (matcher.find()) {
            do {
                String matched = matcher.group();
                int start = matcher.start();
                int end = matcher.end();
                String mudcmd = matcher.group(1);
                Log.d(TAG, "-- matchd:" + matched + ", start = " + start + ", end = " + end + ", mudcmd = " + mudcmd);
                GeneralLinkItem linkItem = new GeneralLinkItem(LINK_TYPE_SMALL_MAP, matched, mudcmd, start, end);
                mudDisplayInfo.addLinkItem(LINK_TYPE_SMALL_MAP, linkItem);
            } while (matcher.find());
        }


        return mudDisplayInfo;
    }


    /**
     * Adds two items for one scene header: the room name, flagged true, then the location, flagged
     * false. Their ranges come from groups 1 and 2.
     */
    private void addSceneBeginLinkItems(MudDisplayInfo mudDisplayInfo, Matcher matcher) {

        int start = matcher.start(1);
        int end = matcher.end(1);
        String matchedStr = matcher.group(1);
        Log.d(TAG, "addSceneBeginLinkItems: RoomName = " + matchedStr);
        mudDisplayInfo.addLinkItem(LINK_TYPE_SCENE_BEGIN, new SceneBeginLinkItem(matchedStr, start, end, true));

        start = matcher.start(2);
        end = matcher.end(2);
        matchedStr = matcher.group(2);

        Log.d(TAG, "addSceneBeginLinkItems: LocationName = " + matchedStr);
        mudDisplayInfo.addLinkItem(LINK_TYPE_SCENE_BEGIN, new SceneBeginLinkItem(matchedStr, start, end, false));
    }

    /**
     * @param linkType  匹配到的类型
     * @param matcher   匹配器
     */
    private void addGeneralLinkItem(MudDisplayInfo mudDisplayInfo, int linkType, Matcher matcher) {
        // The offsets index into spanned.toString(), which has the same characters and indices as
        // the Spanned the items will mark.
        int start = matcher.start();
        int end = matcher.end();
        String matchedStr = matcher.group();
        mudDisplayInfo.addLinkItem(linkType, new GeneralLinkItem(linkType, matchedStr, "", start, end));
    }

    /**
     * Each group passed here is a required part of its pattern, so after a successful find() its
     * start and end are real offsets, never -1.
     */
    private void addGeneralLinkItemWithGroup(MudDisplayInfo mudDisplayInfo, int linkType, Matcher matcher, int group, String mudCmd) {
        int start = matcher.start(group);
        int end = matcher.end(group);
        String matchedStr = matcher.group(group);
        mudDisplayInfo.addLinkItem(linkType, new GeneralLinkItem(linkType, matchedStr, mudCmd, start, end));
    }
}
