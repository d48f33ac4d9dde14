/*
 * Drives one MUD game session for the view: once the service hands over a MudSession, it builds a
 * MudHsm state machine, listens to its messages on the main thread, and turns state codes into
 * login, input-type and button changes on the view. Every command goes through sendMudCmd, which
 * re-arms two timers: a heartbeat that sends a look command after an idle period, and a response
 * timeout that rebuilds the whole connection if the machine emits nothing in time. Any message
 * from the machine cancels that timeout. Multi-step path commands and auto-login are carried
 * across messages in mPathsCmd and isAutoLogin, and both are cleared whenever the connection is
 * reset.
 */
package com.cymevo.muds.mud;

import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;

import com.cymevo.muds.data.DataManager;
import com.cymevo.muds.data.local.MudSession;
import com.cymevo.muds.data.local.PreferencesHelper;
import com.cymevo.muds.data.model.MudDisplayInfo;
import com.cymevo.muds.data.model.MudSite;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public final class MudPresenter implements MudContract.Presenter{

    private static final String TAG = "MudPresenter";

    private static final String HEART_BEAT_CMD = "look\n";

    private final MudContract.View mView;

    private final DataManager mDataManager;

    private final PreferencesHelper mPreferencesHelper;

    /**
     * Set by onServiceConnected, nulled on disconnect, and passed to each new MudHsm when it
     * starts.
     */
    private MudSession mMudSession;

    /**
     * Replaced on each reset; the previous machine is quit first, so one machine at a time sends
     * and emits.
     */
    private MudHsm mMudHsm;

    private Subscription mMessageSubscription;

    /**
     * Re-armed by every sendMudCmd, so it fires only after a full period with no command sent.
     */
    private Subscription mHeartBeatSubscription;

    /**
     * Pending response timeout; any message from mMudHsm cancels it and each command re-arms it.
     */
    private Subscription mCmdRespSubscription;

    /**
     * Set after autoLogin sends the user id. STATE_LOGIN_PWD reads it, sends the stored password and
     * clears it.
     */
    private boolean isAutoLogin = false;

    /**
     * Path steps for the current walk; null means no walk is running, and element 0 has already
     * been sent once this is set.
     */
    private String[] mPathsCmd = null;

    @Inject
    public MudPresenter(DataManager dataManager, PreferencesHelper preferencesHelper, MudContract.View view) {
        this.mDataManager = dataManager;
        this.mPreferencesHelper = preferencesHelper;
        this.mView = view;
    }

    @Override
    public void subscribe() {
        // Only asks the view to start the session; the state machine is built later, in
        // onServiceConnected.
        mView.startMudSession();
    }

    @Override
    public void unsubscribe() {
        Log.d(TAG, "unsubscribe: 调用mView.stopMudSession");
        mView.stopMudSession();
        // Cancels the timers and quits the machine here as well, right after asking the view to
        // stop.
        onServiceDisconnected();
    }

    @Override
    public void onServiceConnected(MudSession session) {
        mMudSession = session;
        Log.d(TAG, "onServiceConnected: ---- 开始创建状态机并初始化");
        // Each new session gets a fresh state machine for the view's current site.
        resetMudConnection(mView.getMudSite());
    }

    @Override
    public void onServiceDisconnected() {
        // Cancelled first so no timer or message callback runs against a quit machine or a null
        // session.
        cancleSubscription(mHeartBeatSubscription);
        cancleSubscription(mCmdRespSubscription);
        cancleSubscription(mMessageSubscription);

        Log.d(TAG, "onServiceDisconnected: ------ Disconnected");
        if (mMudHsm != null) {
            mMudHsm.quit();
        }
        mMudSession = null;
    }

    @Override
    public void sendMudCmd(String cmd) {
        // the command may be a password, so its text is not logged
        Log.d(TAG, "sendMudCmd: 发送命令");
        // Commands sent before onServiceConnected are dropped with only a warning.
        if (mMudHsm == null) {
            Log.w(TAG, "sendMudCmd: 状态机还没有初始化");
            return;
        }

        mMudHsm.sendCmd(cmd);

        // Cancelling before re-arming keeps at most one heartbeat pending.
        cancleSubscription(mHeartBeatSubscription);
        int heartbeat = mPreferencesHelper.getHeartBeatTime();
        Log.d(TAG, "sendMudCmd: 心跳时间：" + heartbeat);
        // The callback calls sendMudCmd, which re-arms this timer, so with a 30 s heartbeat an
        // idle session sends the look command at 30, 60 and 90 s.
        mHeartBeatSubscription = Observable.timer(heartbeat, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        Log.d(TAG, "call: 发送心跳命令========");
                        sendMudCmd(HEART_BEAT_CMD);
                    }
                });

        cancleSubscription(mCmdRespSubscription);
        int cmdTimeout = mPreferencesHelper.getCmdTimeout();
        Log.d(TAG, "sendMudCmd: 命令超时时间：" + cmdTimeout);
        // With a 10 s timeout, a command sent at t=0 forces a full reconnect at t=10 unless a
        // message from the machine cancels this timer first.
        mCmdRespSubscription = Observable.timer(cmdTimeout, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        //开始重新建立连接
                        resetMudConnection(mView.getMudSite());
                        mView.showMessage(MudContract.TYPE_INFO, "服务器无响应，尝试重新连接");
                    }
                });
    }

    @Override
    public void sendPathsCmd(String[] cmds) {
        // The remaining steps go out after the next MSG_TYPE_INFOS, so the first step is answered
        // before the rest are sent.
        mPathsCmd = cmds;
        sendMudCmd(mPathsCmd[0]);
    }

    private boolean isPathsCmdBegin() {
        return mPathsCmd != null;
    }

    /**
     * Sends index 1 onward back to back without waiting for replies; each send re-arms the timers,
     * so only the last step's timeout and heartbeat remain. Clearing the array stops a later INFOS
     * message from sending the steps again.
     */
    private void sendRestPaths(){
        if (isPathsCmdBegin()) {
            for (int index = 1; index < mPathsCmd.length; index++) {
                sendMudCmd(mPathsCmd[index]);
            }
            //移除
            mPathsCmd = null;
        }
    }

    @Override
    public void autoLogin() {
        final String userId = mPreferencesHelper.getUserId();
        Log.d(TAG, "autoLogin: ===== userId = " + userId);

        // The user id goes out as a plain command; the flag lets STATE_LOGIN_PWD answer with the
        // stored password.
        sendMudCmd(userId);
        isAutoLogin = true;
    }

    private void resetMudConnection(MudSite mudSite) {
        Log.d(TAG, "resetMudConnection: Enter");
        // Everything tied to the old machine is dropped, including pending path steps and the
        // auto-login flag, so no stale timeout or step acts on the new connection.
        cancleSubscription(mHeartBeatSubscription);
        cancleSubscription(mCmdRespSubscription);
        cancleSubscription(mMessageSubscription);

        mPathsCmd = null;
        isAutoLogin = false;

        if (mMudHsm != null) {
            Log.d(TAG, "resetMudConnection: mMudHsm.quit()");
            mMudHsm.quit();
        }

        mMudHsm = new MudHsm(mDataManager, mPreferencesHelper);

        // Subscribed before start so the handler is in place when the new machine begins emitting;
        // delivery on the main thread keeps view calls and field updates on the same thread as the
        // timers.
        mMessageSubscription = mMudHsm.messages()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Message>() {
                    @Override
                    public void call(Message message) {
                        Log.d(TAG, "call: ================ 接收到消息：" + message);
                        //接收到消息(正常或异常响应) 取消 命令超时 Observer
                        cancleSubscription(mCmdRespSubscription);
                        // MSG_TYPE_STATE carries a state code in arg1. MSG_TYPE_INFOS carries a
                        // List<MudDisplayInfo> in obj. Other values only cancel the timeout.
                        switch (message.what) {
                            case MudHsm.MSG_TYPE_STATE:
                                Log.d(TAG, "onNext: 收到状态变化通知消息：" + message.arg1);
                                handleGameState(message.arg1);
                                break;
                            case MudHsm.MSG_TYPE_INFOS:
                                Log.d(TAG, "onNext: 收到Mud信息列表");
                                // The unchecked cast relies on MudHsm putting a
                                // List<MudDisplayInfo> in obj for this message type.
                                final List<MudDisplayInfo> infoList = (List<MudDisplayInfo>) message.obj;
                                mView.showContents(infoList);

                                //发送剩余命令
                                if (isPathsCmdBegin()) {
                                    sendRestPaths();
                                }
                                break;
                        }
                    }
                });

        // The session may be null here if the service has already disconnected.
        mMudHsm.start(mMudSession, mudSite);
    }

    /**
     * Does nothing for null or already unsubscribed subscriptions, so callers need no checks of
     * their own.
     */
    private void cancleSubscription(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Maps each MudHsm state code to view changes; codes not listed are only logged.
     */
    private void handleGameState(int state) {
        Log.d(TAG, "handleGameState: Enter:" + state);
        switch (state) {
            case MudHsm.STATE_INIT:
                Log.d(TAG, "handleGameState: STATE_INIT");
                mView.clearContent();
                mView.hideLoginUI();
                mView.showHideAlwaysVisibleButton(false);
                break;
            case MudHsm.STATE_LOGIN:
                Log.d(TAG, "handleGameState: STATE_LOGIN");
                String userId = mPreferencesHelper.getUserId();
                String pwd = mPreferencesHelper.getPwd();
                // TextUtils.isEmpty treats null and "" alike, so auto-login is offered only when
                // both the stored id and the password are non-empty.
                boolean autoLogin = !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(pwd);
                mView.showLoginUI(autoLogin);
                break;
            case MudHsm.STATE_LOGIN_PWD:
                mView.hideLoginUI();
                // After autoLogin sent the id, the stored password answers this prompt; otherwise
                // the user types it.
                if (isAutoLogin) {
                    sendMudCmd(mPreferencesHelper.getPwd());
                    isAutoLogin = false;
                } else {
                    Log.d(TAG, "handleGameState: STATE_LOGIN_PWD");
                    // A numeric password field for manual entry; STATE_LOGIN_PWD_EXIT switches it
                    // back to text.
                    mView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                }
                break;
            case MudHsm.STATE_LOGIN_PWD_EXIT:
                Log.d(TAG, "handleGameState: STATE_LOGIN_PWD_EXIT");
                mView.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case MudHsm.STATE_GAMING:
                Log.d(TAG, "handleGameState: STATE_GAMING");
                mView.showHideAlwaysVisibleButton(true);
                break;
            case MudHsm.STATE_LOGIN_REGISTER:
                mView.hideLoginUI();
                mView.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case MudHsm.STATE_GAME_OVER:
                Log.d(TAG, "handleGameState: STATE_GAME_OVER");
                //关闭session
                mView.stopMudSession();
                break;
            case MudHsm.STATE_ALIAS_R_ERR:
                Log.d(TAG, "handleGameState: STATE_ALIAS_R_ERR #########");
                //如果是paths命令，清除剩余命令
                if (isPathsCmdBegin()) {
                    Log.d(TAG, "handleGameState: ########### 清除剩余命令");
                    mPathsCmd = null;
                }
                break;
        }
        Log.d(TAG, "handleGameState: Exit");
    }


}
