/*
 * Turns MudClient callbacks into one RxJava PublishSubject stream. Each received line becomes
 * onNext and a connection error becomes onError. quit, or a drop to IDLE, completes the stream.
 * After completion, onMessageReceived and onError drop further events, since a completed subject
 * takes none. prevHandleMsgReceived turns a raw line into HTML through a native call and strips
 * the "> " prompt span.
 */
package com.cymevo.muds.data.remote;

import android.text.TextUtils;
import android.util.Log;

import com.cymevo.muds.JniWrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import rx.Subscriber;
import rx.Subscription;
import rx.subjects.PublishSubject;

public class RxMudClient extends MudClient {
    /**
     * A game command, so unlike EXIT it is written to the server.
     */
    private static final String CMD_QUIT = "quit" + '\n'; //用于退出游戏的命令
    private static final String TAG = "RxMudClient";
    //用来剔除类似 '> ' 这样的提示，同时保留原本的样式和动作
    private static final Pattern STRIP_GT_HINT = Pattern.compile("<span [^>]+?>&gt; </span>");
    private final PublishSubject<String> mRevSubject;
    /**
     * Emptied when the connection falls back to IDLE.
     */
    private final Map<Subscriber<String>, Subscription> mRegisteredMap;

    public RxMudClient(String ip, int port, String charset) {
        super(ip, port, charset);
        mRevSubject = PublishSubject.create();
        mRegisteredMap = new HashMap<>();
    }

    /**
     * 直接退出Mud游戏
     * 使用这个方法，会触发 onCompleted 事件，断开连接逻辑将放在 onConnectionStateChanged 中处理
     */
    public void quit() {
        Log.d(TAG, "quit: ##############");
        //NOTE 必须先发送游戏退出命令，因为这个命令是发给远程主机的
        sendCmd(CMD_QUIT);
        // Queued behind quit, so the writer sends quit first and then stops. The subject completes
        // at once, so any reply lines that arrive afterwards are dropped.
        sendExit();
        mRevSubject.onCompleted();
    }

    public PublishSubject<String> getRevSubject() {
        return mRevSubject;
    }

    @Override
    protected void onConnectionStateChanged(int newState) {
        // super runs first so a RESET still restarts the connection; only IDLE ends the stream.
        super.onConnectionStateChanged(newState);
        if (MudClient.STATE_IDLE == newState) {
            mRevSubject.onCompleted();
            mRegisteredMap.clear();
        }
    }

    /**
     * 预处理一下消息，在此处处理每一行的数据结构，相当于是额外的信息
     *
     * @param received 接收到的消息
     * @return 处理完成之后的消息
     */
    protected String prevHandleMsgReceived(String received) {
        // Hands the raw line to the native JniWrapper call; the result is treated as HTML from
        // here on.
        String html = JniWrapper.JWC6D36E9E69171FAA31D54CA641BD32B8(received);
        //删除开始的 > 符号
        Log.d(TAG, "prevHandleMsgReceived: 转化成HTML字符串：" + html);
        if (!TextUtils.isEmpty(html)) {
            // Example: <span class="p">&gt; </span>Hello becomes Hello. A bare &gt; outside such a
            // span, or a span with no attributes, is left as it is.
            html = STRIP_GT_HINT.matcher(html).replaceAll("");
        }
        return html;
    }

    /**
     * Synchronized with onError: the reader and the writer thread call them, and the subject
     * takes one event at a time.
     */
    @Override
    protected synchronized void onMessageReceived(String received) {
        Log.d(TAG, "onMessageReceived: " + received);
        // A completed subject takes no more events, so lines received after quit or IDLE are
        // dropped.
        if (!mRevSubject.hasCompleted()) {
            mRevSubject.onNext(received);
        }
    }

    @Override
    protected synchronized void onError(Exception e) {
        // Errors after completion are dropped, for the same reason as in onMessageReceived.
        super.onError(e);
        if (!mRevSubject.hasCompleted()) {
            mRevSubject.onError(e);
        }
    }
}
