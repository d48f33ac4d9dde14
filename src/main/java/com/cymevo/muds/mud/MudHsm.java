/*
 * Runs one MUD connection as a hierarchical state machine that turns server output into display
 * lines and follows the login, registration and play phases. initMudConnection merges the strings
 * received within a short quiet gap into bursts, formats them, and dispatches each burst on the
 * Android main thread as a MUD_MSG_SIG event, while sendCmd dispatches user commands as
 * MUD_CMD_SIG. Each state parses a burst against its own set of link types and appends the results
 * to a shared buffer. flushOutputs then gives grouped lines a common column width and hands the
 * buffer to listeners through notify. Listeners also receive state changes as a state code plus an
 * extra int, and start supplies the session and site that the first state's entry needs to
 * connect.
 */
package com.cymevo.muds.mud;

import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import com.cymevo.muds.JniWrapper;
import com.cymevo.muds.data.DataManager;
import com.cymevo.muds.data.local.MudSession;
import com.cymevo.muds.data.local.PreferencesHelper;
import com.cymevo.muds.data.model.MudDisplayInfo;
import com.cymevo.muds.data.model.MudSite;
import com.cymevo.muds.data.model.MudUser;
import com.cymevo.muds.data.model.WulinRegEx;
import com.cymevo.muds.data.model.links.GeneralLinkItem;
import com.cymevo.muds.data.remote.RxMudClient;
import com.cymevo.muds.util.MudContentFormatter;
import com.cymevo.muds.util.hsm.QEvent;
import com.cymevo.muds.util.hsm.QHsm;
import com.cymevo.muds.util.hsm.RxAndroidQHsm;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

/**
 * Parent links come from each handler's default branch: mInitState, mGameOver and mConnectedState
 * fall to top; mLogin and mGaming fall to mConnectedState; mLoginPwd and mLoginRegister fall to
 * mLogin; mGamePaging falls to mGaming. A signal that a state does not handle goes to that parent.
 */
public class MudHsm extends RxAndroidQHsm {
    /**
     * State codes are sent as the first int of MSG_TYPE_STATE notifications. The second int is an
     * extra, such as the error code with STATE_ERROR or the ever-logged-in flag with STATE_LOGIN.
     */
    public static final int STATE_INIT = 1;
    public static final int STATE_FINISH = 2;
    public static final int STATE_ERROR = 3;

    public static final int STATE_LOGIN = 11;
    public static final int STATE_LOGIN_PWD = 12;
    public static final int STATE_LOGIN_PWD_EXIT = 13;
    public static final int STATE_LOGIN_REGISTER = 14;

    public static final int STATE_GAME_OVER = 100;

    public static final int STATE_GAMING = 10;
    public static final int STATE_BEEP = 20;

    public static final int STATE_ALIAS_R_ERR = 80;

    /**
     * MSG_TYPE_STATE notifications carry a state code and an extra int; MSG_TYPE_INFOS
     * notifications carry a list of MudDisplayInfo.
     */
    public static final int MSG_TYPE_STATE = 0;
    public static final int MSG_TYPE_INFOS = 1;

    private static final String TAG = "MudHsm";
    /**
     * Signal numbers for the events this machine dispatches. Of these, only mGameOver handles
     * MUD_RESET_SIG, and it restarts from mInitState.
     */
    protected static final int MUD_RESET_SIG = 4;
    protected static final int MUD_MSG_SIG = 5;
    protected static final int MUD_ERR_SIG = 7;
    protected static final int MUD_CMD_SIG = 6;

    /**
     * STRIP_GT_HINT removes a whole span element whose text begins with an escaped ">", for
     * example "<span class=x>&gt; hint</span>"; the lazy match stops at the first closing span.
     * STRIP_BR needs at least one whitespace character before the slash, so "<br />" is removed
     * and "<br/>" is left.
     */
    private static final Pattern STRIP_GT_HINT = Pattern.compile("<span [^>]+?>&gt;.*?</span>");
    private static final Pattern STRIP_BR = Pattern.compile("<br\\s+/>");

    private final DataManager mDataManager;
    private final PreferencesHelper mPreferencesHelper;
    private MudSession mMudSession;
    /**
     * Read once from preferences when the machine is built. It is updated in place through reset
     * only after a successful password step or registration.
     */
    private final MudUser mMudUser;
    private MudSite mMudSite;

    /**
     * Set by realSendMudCmd and cleared by the first burst that follows, so that burst plays no
     * notify sound.
     */
    private boolean isCmdPending;
    /**
     * Width of the last valid group that flushOutputs measured; mGamePaging copies it on entry.
     */
    private int mLastMaxColSize;


    public MudHsm(DataManager dataManager, PreferencesHelper preferencesHelper) {
        mDataManager = dataManager;
        mPreferencesHelper = preferencesHelper;
        mMudUser = mPreferencesHelper.getMudUser();
    }

    private boolean isStarted = false;

    /**
     * Only the first call has any effect; later calls are ignored even when they pass another
     * session or site. init(null) enters mInitState, whose entry opens the connection.
     */
    public void start(MudSession mudSession, MudSite mudSite) {
        if (!isStarted) {
            mMudSession = mudSession;
            mMudSite = mudSite;
            isStarted = true;
            init(null);
        }
    }

    /***************************************
     ***************************************
     **********   Hierarchical State Machine Definitions
     ***************************************
     ***************************************/

    static class QMudMsgEvent extends QEvent {

        /**
         * The non-empty lines of one burst, in arrival order.
         */
        final List<Spanned> mSpanneds;

        public QMudMsgEvent(List<Spanned> spanned) {
            super(MUD_MSG_SIG);
            mSpanneds = spanned;
        }
    }

    static class QMudCmdEvent extends QEvent {
        final String mCmd;

        public QMudCmdEvent(String cmd) {
            super(MUD_CMD_SIG);
            mCmd = cmd;
        }
    }

    /**
     * Dispatches at once into the current state. Only mConnectedState, mLoginPwd and mGamePaging
     * handle MUD_CMD_SIG; from mInitState and mGameOver it goes on to top.
     */
    public void sendCmd(String cmd) {
        dispatch(new QMudCmdEvent(cmd));
    }

    /**
     * An Observer, not a Subscriber: each subscribe wraps it in a new Subscriber, so a connection
     * opened after the old subscription was cleared still gets its output.
     */
    private final Observer<List<Spanned>> mObserver = new Observer<List<Spanned>>() {
        @Override
        public void onCompleted() {
            notifyStateChanged(STATE_FINISH, 0);
        }

        @Override
        public void onError(Throwable e) {
            Log.d(TAG, "onError: " + e.getMessage());
            // The error code becomes the extra of STATE_ERROR: 500 for a socket error, 700 for an
            // unsupported encoding, 600 for any other IOException and 400 for everything else.
            // SocketException is itself an IOException, so it must be tested first or it would get
            // 600.
            int errCode;
            if (e instanceof SocketException) {
                Log.d(TAG, "onError: SocketException:");
                errCode = 500;
            } else if (e instanceof UnsupportedEncodingException) {
                // checked before IOException, its superclass
                Log.d(TAG, "onError: UnsupportedEncodingException:");
                errCode = 700;
            } else if (e instanceof IOException) {
                Log.d(TAG, "onError: IOException:");
                errCode = 600;
            } else {
                Log.d(TAG, "onError:");
                errCode = 400;
            }
            notifyStateChanged(STATE_ERROR, errCode);
        }

        @Override
        public void onNext(List<Spanned> strings) {
            Log.d(TAG, "onNext: ------------ 开始准备发送");
            // Each burst becomes one event, so a state handler sees all lines that arrived
            // together.
            QMudMsgEvent msgEvent = new QMudMsgEvent(strings);
            MudHsm.this.dispatch(msgEvent);
        }
    };
    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    private void notifyStateChanged(int state, int extra) {
        notify(MSG_TYPE_STATE, state, extra);
    }

    private void notifyDisplayInfos(List<MudDisplayInfo> infoList) {
        Log.d(TAG, "notifyDisplayInfos: ---------- enter");
        // The list is copied because flushOutputs clears the buffer right after this call; a
        // listener that kept the original list would find it empty.
        List<MudDisplayInfo> dst = new ArrayList<>();
        dst.addAll(infoList);
        notify(MSG_TYPE_INFOS, dst);
        Log.d(TAG, "notifyDisplayInfos: Exit");
    }

    private void initMudConnection() {
        Log.d(TAG, "initMudConnection: ------------ Enter:host=" + mMudSite.host() + " port =" + mMudSite.port());
        // Each call builds a new client. mInitState's entry stops the old session and clears the
        // old subscription before calling this.
        RxMudClient rxMudClient = new RxMudClient(mMudSite.host(), mMudSite.port(), mMudSite.charset());
        PublishSubject<String> revPublish = rxMudClient.getRevSubject();
        /*
         * 将反馈合并后处理
         */
        Observable<String> debounced = revPublish.debounce(100, TimeUnit.MILLISECONDS);

        // concatMap handles one list at a time, so bursts stay in arrival order.
        Subscription subscription = revPublish.buffer(debounced)
                .concatMap(new Func1<List<String>, Observable<List<Spanned>>>() {
                    @Override
                    public Observable<List<Spanned>> call(List<String> strings) {
                        List<Spanned> spannedList = new ArrayList<>();
                        for (int i = 0, size = strings.size(); i < size; i++) {
                            String content = strings.get(i);

                            //处理内容
                            String dst = JniWrapper.JWC6D36E9E69171FAA31D54CA641BD32B8(content);

                            //去除内容特别标记
                            dst = STRIP_GT_HINT.matcher(dst).replaceAll("");
                            dst = STRIP_BR.matcher(dst).replaceAll("");

                            // Lines that are empty after stripping are dropped, so a burst can be
                            // shorter than the raw list, or even empty.
                            if (!TextUtils.isEmpty(dst)) {
                                Spanned item = MudContentFormatter.format(dst);

                                //判断r alias 错误
                                // mLastMudCmd may be a password, so its text is not logged
                                Log.d(TAG, "call: 检查 r alias 错误");
                                // The check runs only when the last non-empty command began with
                                // "r ". Each matching line raises its own STATE_ALIAS_R_ERR, and
                                // this happens before the burst is dispatched.
                                if (!TextUtils.isEmpty(mLastMudCmd) && mLastMudCmd.startsWith("r ")) {
                                    Log.d(TAG, "call: ----------- 1");
                                    if (WulinRegEx.getInstance().isAliasRErr(item)) {
                                        Log.d(TAG, "call: ----------- 2");
                                        notifyStateChanged(STATE_ALIAS_R_ERR, 0);
                                    }
                                }

                                spannedList.add(item);
                            }
                        }
                        return Observable.just(spannedList);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<Spanned>>() {
                    @Override
                    public void call(List<Spanned> spanneds) {
                        // Example: after sendCmd("look") sets the flag, the reply burst clears it
                        // without a sound; a later burst with no command before it plays the
                        // notify sound.
                        if (isCmdPending) {
                            isCmdPending = false;
                        } else {
                            //播放音效
                            mDataManager.playNotifyAuditory();
                        }
                    }
                })
                .subscribe(mObserver);
        // Kept here so that mInitState's entry can drop it with clear() before reconnecting.
        mCompositeSubscription.add(subscription);
        // Communication starts only after the subscription exists, because a PublishSubject
        // delivers only the items emitted after a subscriber joins.
        mMudSession.startMudCommunication(rxMudClient, mMudSite);
        Log.d(TAG, "initMudConnection: Exit");
    }

    /**
     * Holds the current burst until flushOutputs sends it. Group ranges are inclusive indexes into
     * this list, and the parsers build them from burst positions. These match buffer positions
     * only because the buffer is emptied, by a flush or clearOutputs, before each parse begins.
     */
    private final List<MudDisplayInfo> mBufferedMudDisplayInfos = new ArrayList<>();
    private final List<GroupRange> mGroupRanges = new ArrayList<>();

    private void clearOutputs() {
        mBufferedMudDisplayInfos.clear();
        mGroupRanges.clear();
    }

    private void flushOutputs() {
        Log.d(TAG, "flushOutputs: ------------ Enter");
        // This early return comes before clearOutputs, so any group ranges stay in place.
        if (mBufferedMudDisplayInfos.isEmpty()) {
            Log.w(TAG, "flushOutputs: -------缓存为空，退出");
            return;
        }
        // Each valid group gets the width of its widest line, and that width is then set on every
        // line in the group. If two groups overlap, the later one wins for the shared lines.
        int maxIndex = mBufferedMudDisplayInfos.size() - 1;
        Log.d(TAG, "flushOutputs: maxIndex = " + maxIndex);

        for (GroupRange groupRange : mGroupRanges) {

            // maxIndex is the last buffer index. For example, a small-map group 3..7 is skipped
            // when only six lines, 0..5, are buffered.
            if (!groupRange.isValid(maxIndex)) {    //范围非法的处理
                Log.w(TAG, "flushOutputs:  groupRange 非法");
                continue;
            }

            int start = groupRange.getStart();
            int end = groupRange.getEnd();
            Log.d(TAG, "flushOutputs: 开始计算组长度：" + "开始索引" + start + ", 结束索引：" + end);
            int maxCol = 0;
            for (int i = start; i <= end; i++) {
                MudDisplayInfo displayInfo = mBufferedMudDisplayInfos.get(i);
                String str = displayInfo.getSpanned().toString();

                int strLen = str.length();
                Log.d(TAG, "flushOutputs: 原字符串 = " + str + ",长度：" + strLen);

                // Characters in U+4E00 to U+9FA5 count as two columns and all other characters as
                // one. Example: "北京ab" has length 4, and "ab" without the CJK characters has
                // length 2, so its width is 2*(4-2)+2 = 6.
                String stripCn = str.replaceAll("[\\u4E00-\\u9FA5]", "");
                int stripCnLen = stripCn.length();
                Log.d(TAG, "flushOutputs: 去除中文后字符串 = " + stripCn + ",长度：" + stripCnLen);

                // 中文字符按两列计算
                int len = 2 * (strLen - stripCnLen) + stripCnLen;
                if (len > maxCol) {
                    maxCol = len;
                    Log.d(TAG, "flushOutputs: 最大值调整到：" + maxCol);
                }
            }

            Log.d(TAG, "flushOutputs: 最大列数 = " + maxCol);
            for (int i = start; i <= end; i++) {
                MudDisplayInfo displayInfo = mBufferedMudDisplayInfos.get(i);
                displayInfo.setMaxColSize(maxCol);
            }
            // After the loop this holds the width of the last valid group, which mGamePaging reads
            // when it is entered.
            mLastMaxColSize = maxCol;
        }
        notifyDisplayInfos(mBufferedMudDisplayInfos);
        clearOutputs();
    }


    private final WulinRegEx mWulinRegEx = WulinRegEx.getInstance();

    @Override
    public void init(QEvent e) {
        // Makes mInitState the initial state, so its entry runs and opens the connection.
        super.init_tran(mInitState);
    }

    /**
     * An empty command is still sent and still sets isCmdPending, but it does not replace
     * mLastMudCmd. For example, after "jack" and then "", mLastMudCmd is still "jack".
     */
    private void realSendMudCmd(String mudCmd) {
        mMudSession.sendMudCmd(mudCmd);
        if (!TextUtils.isEmpty(mudCmd)) {
            mLastMudCmd = mudCmd;
        }
        isCmdPending = true;
    }

    /**
     * Waits for the first burst that holds a LINK_TYPE_REGISTER line, then moves to mLogin.
     */
    private QState mInitState = new QState() {
        @Override
        public QState handler(QEvent e) {
            switch (e.sig) {
                case QHsm.ENTRY_SIG: {
                    Log.d(TAG, "进入========== mInitState");
                    // Order matters: the old session is stopped and its subscription cleared, so
                    // bursts from the old stream no longer reach dispatch. Only then are listeners
                    // told STATE_INIT and a new connection opened. The same entry runs again when
                    // mGameOver receives MUD_RESET_SIG.
                    clearOutputs();
                    mMudSession.stopMudCommunication();
                    mCompositeSubscription.clear();
                    notifyStateChanged(STATE_INIT, 0);
                    initMudConnection();
                    break;
                }
                case QHsm.EXIT_SIG: {
                    Log.d(TAG, "退出========== mInitState");
                    break;
                }
                case MUD_MSG_SIG: {
                    List<Spanned> spanneds = ((QMudMsgEvent) e).mSpanneds;
                    Log.d(TAG, "接收到消息列表==#######################3：" + spanneds.size());
                    boolean needTrans = false;
                    for (int i = 0, size = spanneds.size(); i < size; i++) {
                        Spanned spanned = spanneds.get(i);
                        // Only LINK_TYPE_REGISTER is requested for each line here.
                        MudDisplayInfo info = mWulinRegEx.getMudDisplayInfo(spanned, WulinRegEx.LINK_TYPE_REGISTER);
                        mBufferedMudDisplayInfos.add(info);
                        Log.d(TAG, " [" + i + "] 加入缓存列表:" + info.getSpanned().toString());
                        if (info.hasMode(WulinRegEx.LINK_TYPE_REGISTER)) {
                            Log.d(TAG, "======= [" + i + "] 准备进入登录状态");
                            needTrans = true;
                            // Parsing stops at the first line with LINK_TYPE_REGISTER. That line and
                            // everything before it form one column group, and the lines after it
                            // in this burst are not buffered.
                            mGroupRanges.add(new GroupRange(0, i));
                            break;
                        }
                    }
                    // The flush runs before the transition, so mLogin starts with an empty buffer.
                    flushOutputs();

                    if (needTrans) {
                        Log.d(TAG, "########### 进入登录状态");
                        Q_TRAN(mLogin);
                    }
                    break;
                }
                default: {
                    return top;
                }
            }
            return null;
        }
    };

    /**
     * The shared parent of the login and game states. It sends commands for every child that does
     * not handle MUD_CMD_SIG itself.
     */
    private QState mConnectedState = new QState() {
        @Override
        public QState handler(QEvent e) {
            switch (e.sig) {
                case MUD_CMD_SIG: {
                    String cmd = ((QMudCmdEvent) e).mCmd;
                    realSendMudCmd(cmd);
                    // the command may be a password (registration asks for two), so it is not logged
                    Log.d(TAG, "######## 发送命令");
                    break;
                }
                case ENTRY_SIG: {
                    Log.d(TAG, "进入========== mConnectedState");
                    // Resets the flag on entry, so bursts count as unprompted until the first
                    // command is sent from this state or a child.
                    isCmdPending = false;
                    break;
                }
                default: {
                    return top;
                }
            }
            return null;
        }
    };

    /**
     * The last non-empty command sent. The login and registration handlers read it as the user's
     * answer to the prompt that came before it.
     */
    private String mLastMudCmd;

    /**
     * Reads the login prompts; commands fall through to mConnectedState and are sent unchanged.
     */
    private QState mLogin = new QState() {
        @Override
        public QState handler(QEvent e) {
            switch (e.sig) {
                case MUD_MSG_SIG: {
                    List<Spanned> spanneds = ((QMudMsgEvent) e).mSpanneds;
                    // 0 means stay, 1 means a password prompt was seen (go to mLoginPwd), and 2
                    // means a new-user prompt was seen (go to mLoginRegister). A later matching
                    // line overwrites an earlier one: a burst with a password prompt at 1 and a
                    // new-user prompt at 3 ends with 2.
                    int needTrans = 0;
                    for (int i = 0, size = spanneds.size(); i < size; i++) {
                        Spanned spanned = spanneds.get(i);
                        MudDisplayInfo info = mWulinRegEx.getMudDisplayInfo(spanned,
                                WulinRegEx.LINK_TYPE_PWD,
                                WulinRegEx.LINK_TYPE_REQ_USER_ID
                        );
                        mBufferedMudDisplayInfos.add(info);
                        if (info.hasMode(WulinRegEx.LINK_TYPE_PWD)) {
                            // The password prompt follows the ID the user just sent, so
                            // mLastMudCmd holds that ID.
                            mBufferMudUser.setUserId(mLastMudCmd);
                            Log.d(TAG, "用户输入英文ID为：" + mLastMudCmd);
                            needTrans = 1;
                        } else if (info.hasMode(WulinRegEx.LINK_TYPE_REQ_USER_ID)) {
                            Log.d(TAG, "发现新建用户提示，切换状态到注册状态");
                            needTrans = 2;
                        }
                    }
                    flushOutputs();

                    //切换状态
                    if (needTrans == 1) {
                        Q_TRAN(mLoginPwd);
                    } else if (needTrans == 2) {
                        Q_TRAN(mLoginRegister);
                    }
                    break;
                }
                case ENTRY_SIG: {
                    Log.d(TAG, "进入========== mLogin");
                    clearOutputs();

                    // The login runs on a scratch copy of the saved user. The saved user is only
                    // updated after a successful password step or registration.
                    mBufferMudUser.reset(mMudUser);

                    // The extra is 1 when the saved user has ever logged in and 0 otherwise.
                    notifyStateChanged(STATE_LOGIN, mMudUser.isEverLogin() ? 1 : 0);
                    break;
                }
                default: {
                    return mConnectedState;
                }
            }
            return null;
        }
    };

    /**
     * A scratch user filled during login and registration. It is copied into mMudUser and
     * preferences only on success.
     */
    private final MudUser mBufferMudUser = new MudUser();

    private QState mLoginRegister = new QState() {
        @Override
        public QState handler(QEvent e) {
            switch (e.sig) {
                case MUD_MSG_SIG: {
                    List<Spanned> spanneds = ((QMudMsgEvent) e).mSpanneds;
                    for (int i = 0, size = spanneds.size(); i < size; i++) {
                        Spanned spanned = spanneds.get(i);
                        MudDisplayInfo info = mWulinRegEx.getMudDisplayInfo(spanned,
                                WulinRegEx.LINK_TYPE_CONFIRM_USER_ID,
                                WulinRegEx.LINK_TYPE_CN_SECOND_NAME,
                                WulinRegEx.LINK_TYPE_MANAGE_PWD,
                                WulinRegEx.LINK_TYPE_INPUT_PWD,
                                WulinRegEx.LINK_TYPE_EMAIL,
                                WulinRegEx.LINK_TYPE_GENDER,
                                WulinRegEx.LINK_TYPE_INVESTIGATION,
                                WulinRegEx.LINK_TYPE_REGISTER_SUCCESS
                        );
                        mBufferedMudDisplayInfos.add(info);
                        // Each prompt is recognised only after the user has answered the one
                        // before it, so mLastMudCmd goes into the previous step's field. The
                        // CONFIRM_USER_ID prompt stores the ID and CN_SECOND_NAME stores the
                        // surname. Each later prompt stores the answer before it, through
                        // INVESTIGATION, which stores the gender.
                        if (info.hasMode(WulinRegEx.LINK_TYPE_CONFIRM_USER_ID)) {
                            mBufferMudUser.setUserId(mLastMudCmd);
                            Log.d(TAG, "新建帐号用户英文ID = " + mLastMudCmd);
                        } else if (info.hasMode(WulinRegEx.LINK_TYPE_CN_SECOND_NAME)) {
                            mBufferMudUser.setChineseFirstName(mLastMudCmd);
                            Log.d(TAG, "新建帐号用户中文姓氏 = " + mLastMudCmd);
                        } else if (info.hasMode(WulinRegEx.LINK_TYPE_MANAGE_PWD)) {
                            mBufferMudUser.setChineseSecondName(mLastMudCmd);
                            Log.d(TAG, "新建帐号用户中文名 = " + mLastMudCmd);
                        } else if (info.hasMode(WulinRegEx.LINK_TYPE_INPUT_PWD)) {
                            mBufferMudUser.setManagePwd(mLastMudCmd);
                            Log.d(TAG, "新建帐号管理密码已设置");
                        } else if (info.hasMode(WulinRegEx.LINK_TYPE_EMAIL)) {
                            mBufferMudUser.setPwd(mLastMudCmd);
                            Log.d(TAG, "新建帐号普通密码已设置");
                        } else if (info.hasMode(WulinRegEx.LINK_TYPE_GENDER)) {
                            mBufferMudUser.setEmail(mLastMudCmd);
                            Log.d(TAG, "新建帐号邮箱地址 = " + mLastMudCmd);
                        } else if (info.hasMode(WulinRegEx.LINK_TYPE_INVESTIGATION)) {
                            mBufferMudUser.setGender(mLastMudCmd);
                            Log.d(TAG, "新建帐号用户角色 = " + mLastMudCmd);
                        } else if (info.hasMode(WulinRegEx.LINK_TYPE_REGISTER_SUCCESS)) {
                            Log.d(TAG, "新建用户流程结束，进入游戏状态 ");
                            // On success, the saved user and preferences take the scratch user,
                            // and the lines up to and including this one are flushed. The rest of
                            // the burst is then parsed as game output from an empty buffer before
                            // moving to mGaming. The early return skips the flush after the loop.
                            mMudUser.reset(mBufferMudUser);
                            mPreferencesHelper.setMudUser(mBufferMudUser);
                            flushOutputs();
                            if (i < size - 1) {
                                Log.d(TAG, "新建用户流程结束，剩余内容用游戏状态分析器分析 ");
                                gameParsing(spanneds.subList(i + 1, size));
                            }
                            Log.d(TAG, "切换到游戏状态 ");
                            Q_TRAN(mGaming);
                            return null;
                        }
                    }
                    flushOutputs();
                    break;
                }
                case ENTRY_SIG: {
                    Log.d(TAG, "========== 进入注册状态");
                    notifyStateChanged(STATE_LOGIN_REGISTER, 0);
                    break;
                }
                default: {
                    return mLogin;
                }
            }
            return null;
        }
    };

    /**
     * Handles the password step. The command sent here is the password, and the next bursts decide
     * between mGaming and mGameOver.
     */
    private QState mLoginPwd = new QState() {
        @Override
        public QState handler(QEvent e) {
            switch (e.sig) {
                // Sent on each exit, whether the step leads to mGaming or to mGameOver.
                case EXIT_SIG: {
                    notifyStateChanged(STATE_LOGIN_PWD_EXIT, 0);
                    break;
                }
                case MUD_CMD_SIG: {
                    String cmd = ((QMudCmdEvent) e).mCmd;
                    // Unlike mConnectedState, this handler stores the command in the scratch user
                    // as the password before sending it.
                    mBufferMudUser.setPwd(cmd);
                    realSendMudCmd(cmd);
                    break;
                }
                case MUD_MSG_SIG: {
                    List<Spanned> spanneds = ((QMudMsgEvent) e).mSpanneds;
                    // 0: a success line came first, 1: an error line (LINK_TYPE_ERR_PWD) did, -1: neither.
                    int result = loginPwdParsing(spanneds);
                    if (result == 0) {
                        Log.d(TAG, "登录成功，进入游戏");
                        // The saved user and preferences are updated only on success. An error
                        // stops the session in mGameOver; a burst with neither leaves the login
                        // waiting here for the server's answer.
                        mMudUser.reset(mBufferMudUser);
                        mPreferencesHelper.setMudUser(mBufferMudUser);
                        Q_TRAN(mGaming);
                    } else if (result == 1) {
                        Log.d(TAG, "密码输入错误，登录失败");
                        Q_TRAN(mGameOver);
                    }
                    break;
                }
                case ENTRY_SIG: {
                    Log.d(TAG, "进入========== mLoginPwd");

                    notifyStateChanged(STATE_LOGIN_PWD, 0);
                    break;
                }
                default: {
                    return mLogin;
                }
            }
            return null;
        }
    };

    /**
     * Entry stops the session but leaves the subscription in place. MUD_RESET_SIG is the only
     * signal this state handles to leave, and it goes through mInitState for a full reconnect.
     */
    private QState mGameOver = new QState() {
        @Override
        public QState handler(QEvent e) {
            switch (e.sig) {
                case ENTRY_SIG: {
                    mMudSession.stopMudCommunication();
                    notifyStateChanged(STATE_GAME_OVER, 0);
                    break;
                }
                case MUD_RESET_SIG: {
                    Q_TRAN(mInitState);
                    break;
                }
                default: {
                    return top;
                }
            }
            return null;
        }
    };

    private QState mGaming = new QState() {
        @Override
        public QState handler(QEvent e) {
            switch (e.sig) {
                case ENTRY_SIG: {
                    Log.d(TAG, "进入========== mGaming");
                    notifyStateChanged(STATE_GAMING, 0);
                    // Clears the buffer and group ranges on entry, so the first gameParsing call
                    // indexes from zero.
                    clearOutputs();
                    break;
                }
                case MUD_MSG_SIG: {
                    List<Spanned> spanneds = ((QMudMsgEvent) e).mSpanneds;
                    // A result of 1 means a continue prompt closed a map group, so the next bursts
                    // are pages of the same block.
                    int ret = gameParsing(spanneds);
                    switch (ret) {
                        case 1:
                            Q_TRAN(mGamePaging);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                default: {
                    return mConnectedState;
                }
            }
            return null;
        }
    };

    /**
     * Handles the pages after a continue prompt. It gives their lines the width of the group shown
     * before the prompt and returns to mGaming when the block ends or the user sends a new
     * command.
     */
    private QState mGamePaging = new QState() {
        // Copied from mLastMaxColSize on entry, so every page shares the width that was measured
        // before paging began.
        private int mColSize;

        @Override
        public QState handler(QEvent e) {
            switch (e.sig) {
                case ENTRY_SIG: {
                    mColSize = mLastMaxColSize;
                    break;
                }
                case MUD_MSG_SIG: {
                    List<Spanned> spanneds = ((QMudMsgEvent) e).mSpanneds;
                    boolean pageFinish = false;
                    boolean pageContinue = false;
                    for (int i = 0, size = spanneds.size(); i < size; i++) {
                        Spanned spanned = spanneds.get(i);
                        MudDisplayInfo info = mWulinRegEx.getMudDisplayInfo(spanned, WulinRegEx.LINK_TYPE_GROUP_BAR,
                                WulinRegEx.LINK_TYPE_CONTINUE_FINISH, WulinRegEx.LINK_TYPE_CONTINUE_CONFIRM);
                        // Once pageFinish or pageContinue is set, it stays set for the rest of the
                        // burst. Only lines before the first marker get mColSize: in [row, row,
                        // CONTINUE_CONFIRM, row], only the two first rows do.
                        if (info.hasMode(WulinRegEx.LINK_TYPE_GROUP_BAR) || info.hasMode(WulinRegEx.LINK_TYPE_CONTINUE_FINISH)) {
                            pageFinish = true;
                        } else if (info.hasMode(WulinRegEx.LINK_TYPE_CONTINUE_CONFIRM)) {
                            pageContinue = true;
                        }

                        if (!pageFinish && !pageContinue) {
                            info.setMaxColSize(mColSize);
                        }
                        mBufferedMudDisplayInfos.add(info);
                    }
                    flushOutputs();

                    // Stays in paging only when some line matched CONTINUE_CONFIRM without also
                    // matching a finish type; every other burst returns to mGaming.
                    if (!pageContinue) {
                        Q_TRAN(mGaming);
                    }
                    break;
                }
                case MUD_CMD_SIG: {
                    String cmd = ((QMudCmdEvent) e).mCmd;
                    realSendMudCmd(cmd);
                    // Every command is sent. "b" or an empty command keeps paging, and any other
                    // command returns to mGaming.
                    if (!TextUtils.isEmpty(cmd) && !"b".equals(cmd)) {
                        Q_TRAN(mGaming);
                    }
                    break;
                }
                default: {
                    return mGaming;

                }
            }
            return null;
        }
    };

    /**
     * Returns 0 when a line with LINK_TYPE_CUR_PERMISSION, LINK_TYPE_REPLACE_USER or
     * LINK_TYPE_RECONNECTED comes before any LINK_TYPE_ERR_PWD line, 1 when the error line comes
     * first, and -1 when the burst holds neither. The server asks whether to replace the same
     * character online (LINK_TYPE_REPLACE_USER) only after a right password.
     */
    private int loginPwdParsing(List<Spanned> spanneds) {
        // ret becomes true at the first error line. After that, lines are parsed with no link
        // types, so the success types are no longer looked for. For example, [ERR_PWD,
        // RECONNECTED] returns 1.
        boolean ret = false;

        for (int i = 0, size = spanneds.size(); i < size; i++) {
            Spanned spanned = spanneds.get(i);
            MudDisplayInfo info;
            if (ret) {
                info = mWulinRegEx.getMudDisplayInfo(spanned);
            } else {
                info = mWulinRegEx.getMudDisplayInfo(spanned,
                        WulinRegEx.LINK_TYPE_ERR_PWD,
                        WulinRegEx.LINK_TYPE_CUR_PERMISSION,
                        WulinRegEx.LINK_TYPE_REPLACE_USER,
                        WulinRegEx.LINK_TYPE_RECONNECTED
                );
                if (info.hasMode(WulinRegEx.LINK_TYPE_ERR_PWD)) {
                    ret = true;
                } else if (info.hasMode(WulinRegEx.LINK_TYPE_CUR_PERMISSION)) {
                    List<GeneralLinkItem> permissions = info.getLinkItems(WulinRegEx.LINK_TYPE_CUR_PERMISSION);
                    if (!permissions.isEmpty()) {
                        GeneralLinkItem permission = permissions.get(0);
                        // Only the first matched permission item is saved.
                        mPreferencesHelper.setCurPermission(permission.getMatchedText());
                        Log.d(TAG, "loginPwdParsing: 当前权限 ： " + permission.getMatchedText());
                    }
                    mBufferedMudDisplayInfos.add(info);
                    // The lines up to and including this one are flushed first, so gameParsing
                    // starts with an empty buffer and its indexes match buffer positions.
                    flushOutputs();
                    if (i < size - 1) {
                        gameParsing(spanneds.subList(i + 1, size));
                    }
                    return 0;
                } else if (info.hasMode(WulinRegEx.LINK_TYPE_REPLACE_USER)
                        || info.hasMode(WulinRegEx.LINK_TYPE_RECONNECTED)) {
                    mBufferedMudDisplayInfos.add(info);
                    flushOutputs();
                    if (i < size - 1) {
                        gameParsing(spanneds.subList(i + 1, size));
                    }
                    return 0;
                }
            }
            // Lines that are not success lines are buffered and sent with the final flush below.
            mBufferedMudDisplayInfos.add(info);
        }
        flushOutputs();
        return ret ? 1 : -1;
    }

    /**
     * Buffers one burst of game output and groups map lines by index so they share a column width.
     * Returns 1 when a LINK_TYPE_CONTINUE_CONFIRM line was seen inside a map group; otherwise it
     * returns 0.
     */
    private int gameParsing(List<Spanned> spanneds) {
        int ret = 0;


        // submode 0 is plain output, 1 is inside a small map and 2 is inside a map or
        // bar-delimited block. groupStart and groupEnd are inclusive burst indexes of the open
        // group, or -1 when no group is open.
        int groupStart = -1, groupEnd = -1;
        int submode = 0;
        for (int i = 0, size = spanneds.size(); i < size; i++) {
            Spanned spanned = spanneds.get(i);
            Log.d(TAG, "gameParsing: 开始分析：[" + i + "] =" + spanned.toString() + ", 长度：" + spanned.toString().length() + ", submode = " + submode);
            MudDisplayInfo info;
            switch (submode) {
                case 0: {    //不是地图匹配模式
                    info = mWulinRegEx.getMudDisplayInfo(spanned, WulinRegEx.LINK_TYPE_SCENE_BEGIN,
                            WulinRegEx.LINK_TYPE_PREV_SMALL_MAP,
                            WulinRegEx.LINK_TYPE_GROUP_BAR,
                            WulinRegEx.LINK_TYPE_BEEP,
                            WulinRegEx.LINK_TYPE_MAP_BEGIN
                    );
                    if (info.hasMode(WulinRegEx.LINK_TYPE_SCENE_BEGIN)) {
                        List<GeneralLinkItem> sceneBegins = info.getLinkItems(WulinRegEx.LINK_TYPE_SCENE_BEGIN);
                        for (GeneralLinkItem linkItem : sceneBegins) {
                            Log.d(TAG, "当前位置：" + linkItem.getMatchedText());
                        }
                    } else if (info.hasMode(WulinRegEx.LINK_TYPE_PREV_SMALL_MAP)) {
                        // A small map is the five lines after the marker, clipped to the burst. A
                        // marker at index 2 in a burst of 10 gives group 3..7; in a burst of 5 it
                        // gives 3..4. A marker on the last line opens a group that never closes,
                        // because the loop ends first.
                        submode = 1;
                        groupStart = i + 1;
                        groupEnd = groupStart + 4;
                        if (groupEnd > size - 1) {
                            groupEnd = size - 1;
                        }
                        Log.d(TAG, "gameParsing: 小地图开始：start = " + groupStart + ", 结束：" + groupEnd);
                    } else if (info.hasMode(WulinRegEx.LINK_TYPE_MAP_BEGIN) || info.hasMode(WulinRegEx.LINK_TYPE_GROUP_BAR)) {
                        Log.d(TAG, "gameParsing: 地图或分割栏开始");
                        // A map group includes the marker line itself and can run at most to the
                        // end of the burst. A marker on the last line adds no group.
                        submode = 2;
                        groupStart = i;
                        groupEnd = size - 1;
                    } else if (info.hasMode(WulinRegEx.LINK_TYPE_BEEP)) {
                        mDataManager.playBeepAudiory();
                    }
                    break;
                }

                case 1: {    //小地图匹配模式
                    Log.d(TAG, "gameParsing: 小地图模式 ： i = " + i + ", groupStart = " + groupStart + ", groupEnd = " + groupEnd);
                    if (i < groupStart || i > groupEnd) {
                        submode = 0;
                        info = mWulinRegEx.getMudDisplayInfo(spanned);
                        break;
                    }

                    // Lines inside the small map are parsed with getSceneMapMudDisplayInfo instead
                    // of the link-type matcher.
                    info = mWulinRegEx.getSceneMapMudDisplayInfo(spanned);
                    if (i == groupEnd) {
                        submode = 0;
                        Log.d(TAG, "gameParsing: 添加小地图分组: start = " + groupStart + ", end = " + groupEnd);
                        mGroupRanges.add(new GroupRange(groupStart, groupEnd));
                        groupStart = groupEnd = -1;
                    }
                    break;
                }

                case 2: {    //地图匹配模式
                    info = mWulinRegEx.getMudDisplayInfo(spanned, WulinRegEx.LINK_TYPE_CONTINUE_CONFIRM,
                            WulinRegEx.LINK_TYPE_GROUP_BAR
                    );
                    if (info.hasMode(WulinRegEx.LINK_TYPE_CONTINUE_CONFIRM)) {
                        // Once ret is 1 it stays 1 for the rest of the burst and is what the
                        // method returns.
                        ret = 1;
                    } else if (info.hasMode(WulinRegEx.LINK_TYPE_GROUP_BAR)) {
                        submode = 0;
                    }

                    // The group closes at a continue prompt, at a closing bar or at the last line.
                    // Example: a bar at 1 opens it and a bar at 5 closes it, so in a burst of 8
                    // the group is 1..5, both bars included.
                    if (ret == 1 || i == groupEnd || submode == 0 || i == (size - 1)) {
                        submode = 0;
                        GroupRange groupRange = new GroupRange(groupStart, i);
                        Log.d(TAG, "gameParsing: 添加分割栏分组: start = " + groupStart + ", end = " + i);
                        mGroupRanges.add(groupRange);
                        groupStart = groupEnd = -1;
                    }
                    break;
                }

                default: {
                    info = null;
                    break;
                }
            }

            if (info != null) {
                mBufferedMudDisplayInfos.add(info);
            }
        }

        // The flush measures every group added above and empties the buffer for the next burst.
        flushOutputs();
        return ret;
    }

    /**
     * An inclusive start and end index into mBufferedMudDisplayInfos for lines that share a column
     * width.
     */
    static class GroupRange {
        private int mStart;
        private int mEnd;

        /**
         * The default range (-1, -1) fails isValid for any maxIndex.
         */
        public GroupRange() {
            this(-1, -1);
        }

        public GroupRange(int start, int end) {
            mStart = start;
            mEnd = end;
        }

        /**
         * Valid when start >= 0, end >= start and end <= maxIndex. For example, (3, 7) with
         * maxIndex 5 is invalid, while (2, 2) describes one line and is valid.
         */
        public boolean isValid(int maxIndex) {
            boolean valid = true;
            if (mStart < 0 || mEnd < mStart || mEnd > maxIndex) {
                valid = false;
            }
            return valid;
        }

        public int getStart() {
            return mStart;
        }

        public void setStart(int start) {
            mStart = start;
        }

        public int getEnd() {
            return mEnd;
        }

        public void setEnd(int end) {
            mEnd = end;
        }


    }
}
