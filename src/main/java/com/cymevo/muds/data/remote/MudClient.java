/*
 * Connects to a MUD server over telnet and runs two threads per session. The writer thread
 * connects and then drains a command queue. The reader thread reads lines and hands each to
 * onMessageReceived. Every state change goes through setState, which posts it to a handler so
 * onConnectionStateChanged runs on the handler's thread. requestConnect starts a session only from
 * IDLE or RESET. resetConnection sets RESET, and handling that state queues EXIT, joins both
 * threads and calls requestConnect again. sendCmd accepts commands only while connected, but EXIT
 * is queued in any state so a session can always be stopped.
 */
package com.cymevo.muds.data.remote;

import android.os.Message;
import android.util.Log;

import com.cymevo.muds.util.WeakReferenceHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.net.telnet.EchoOptionHandler;
import org.apache.commons.net.telnet.InvalidTelnetOptionException;
import org.apache.commons.net.telnet.SuppressGAOptionHandler;
import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.TelnetNotificationHandler;
import org.apache.commons.net.telnet.TerminalTypeOptionHandler;

/**
 * MUD 客户端，可以直接连接到MUD服务器，并处理网络事件
 * 发送和接收是两个线程，接收是没有超时的
 */
public abstract class MudClient implements Runnable, TelnetNotificationHandler {
    /**
     * Matched by prefix in the writer and turned into a telnet Are-You-There request; the text
     * itself is never written to the socket.
     */
    public static final String CMD_AYT = "AYT" + '\n'; //心跳测试
    /**
     * Never written to the socket: the writer leaves both of its loops when it takes this.
     */
    public static final String CMD_EXIT = "EXIT" + '\n'; //内部命令，用来关闭连接,结束循环
    public static int STATE_IDLE = 0;
    public static int STATE_CONNECTING = 1;
    public static int STATE_CONNECTED = 2;
    public static int STATE_RESET = 3; //语义上是复位的，但是实际上还没有完成连接
    private static final String TAG = "MudClient";
    /**
     * Carries state changes from whichever thread calls setState to onConnectionStateChanged.
     */
    private final UIHandler mUIHandler = new UIHandler(this);
    private final String mIp;
    private final int mPort;
    private final String mCharset;
    /**
     * Replaced by each new ConnectThread and read by the reader thread that the ConnectThread
     * starts, so both threads share one session's client.
     */
    private TelnetClient mTelnetClient = null;
    /**
     * Read by the UI, writer and reader threads; written only through the synchronized setState.
     */
    private volatile int mState = STATE_IDLE;
    /**
     * The ConnectThread of the current session; it is set to null only after being joined during
     * reset handling.
     */
    private Thread mWriterThread = null;
    private Thread mReaderThread = null;
    /**
     * Unbounded, so add never blocks callers, while take in the writer blocks until a command
     * arrives.
     */
    private final LinkedBlockingQueue<String> mCmdQueue = new LinkedBlockingQueue<String>();

    public MudClient(String ip, int port, String charset) {
        mIp = ip;
        mPort = port;
        mCharset = charset;
    }

    /**
     * 请求连接，如果已连接则直接返回
     */
    public void requestConnect() {
        Log.d(TAG, "requestConnect: Enter" + "   mState = " + mState);
        // From CONNECTING or CONNECTED the call does nothing, so repeated calls never start a
        // second writer.
        if (mState == STATE_IDLE || mState == STATE_RESET) {
            setState(STATE_CONNECTING);
            // The queue is cleared before the writer starts, so commands left from an earlier
            // session are never sent on the new one, while an EXIT queued by a reset during the
            // connect attempt is kept.
            mCmdQueue.clear();
            mWriterThread = new ConnectThread();
            mWriterThread.start();
            Log.d(TAG, "requestConnect: mWriterThread 开始启动");
        }
        Log.d(TAG, "requestConnect: Exit");
    }

    public boolean isConnected() {
        return mState == STATE_CONNECTED;
    }

    /**
     * 发送命令到远程终端
     *
     * @param cmd 命令
     * @return 成功与否
     */
    public boolean sendCmd(String cmd) {
        boolean result = false;
        // While idle, connecting or resetting, the command is dropped and false is returned; it is
        // not kept for later.
        if (isConnected()) {
            result = mCmdQueue.add(cmd);
        } else {
            Log.w(TAG, "sendCmd: 没有连接上或解码错误");
        }
        return result;
    }

    public boolean sendAYT() {
        return sendCmd(CMD_AYT);
    }

    public boolean sendExit() {
        //NOTE 不要使用 sendCmd() 来加
        return mCmdQueue.add(CMD_EXIT);
    }

    /**
     * 重置连接，对应的异步方法为 requestConnect
     */
    public void resetConnection() {
        // Only changes the state; the restart happens later in onConnectionStateChanged when the
        // handler delivers RESET. A second call while already RESET posts nothing, so it triggers
        // no second restart.
        setState(STATE_RESET);
    }

    @Override
    public void receivedNegotiation(int negotiation_code, int option_code) {
        String negoStr = "";
        // Only logs the negotiation; codes outside the five known ones are logged as their number.
        switch (negotiation_code) {
            case TelnetNotificationHandler.RECEIVED_DO:
                negoStr = "DO";
                break;
            case TelnetNotificationHandler.RECEIVED_DONT:
                negoStr = "DONT";
                break;
            case TelnetNotificationHandler.RECEIVED_WILL:
                negoStr = "WILL";
                break;
            case TelnetNotificationHandler.RECEIVED_WONT:
                negoStr = "WONT";
                break;
            case TelnetNotificationHandler.RECEIVED_COMMAND:
                negoStr = "COMMAND";
                break;
            default:
                negoStr = Integer.toString(negotiation_code);
                break;
        }
        Log.d(TAG, "[receivedNegotiation]接收到协商命令：" + negoStr + ", 操作码：" + option_code);
    }

    /**
     * 处理接收到的信息
     *
     * @param revMsg 收到的文本信息，不包含控制字符
     */
    protected void onMessageReceived(String revMsg) {

    }

    /**
     * 处理异常
     *
     * @param e 异常
     */
    protected void onError(Exception e) {

    }

    /**
     * 接收线程的代码
     */
    @Override
    public void run() {
        //循环读取数据
        try {
            // Runs on the reader thread started by ConnectThread after connect succeeds, using
            // that session's client.
            InputStream inputStream = mTelnetClient.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, mCharset));
            String msg;
            // readLine blocks with no timeout. The loop ends at end of stream, which follows the
            // writer's disconnect, or when an IOException breaks out of the loop.
            while ((msg = reader.readLine()) != null) {
                Log.d(TAG, "接收到消息：" + msg);
                onMessageReceived(msg);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //断开当前连接
        try {
            // The writer may have disconnected already, so the check avoids a second disconnect;
            // errors here are only logged.
            if (mTelnetClient.isAvailable()) {
                mTelnetClient.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "run: 关闭 Telnet 时发生异常: " + e.getMessage());
        }
    }

    /**
     * 修改连接状态
     *
     * @param state 要修改的状态
     */
    private synchronized void setState(int state) {
        // Equal states are ignored, so listeners see each change once. The lock pairs this check
        // with the RESET check in ConnectThread.
        if (mState != state) {
            mState = state;
            // The new state travels in arg1. Posting means onConnectionStateChanged runs later on
            // the handler's thread, not on the caller's.
            mUIHandler.obtainMessage(UIHandler.NOTIFY_STATE_CHANGED, state, 0).sendToTarget();
        }
    }

    /**
     * 连接状态变化之后，抛出事件，处理在UI线程中
     *
     * @param newState 修改之后的状态
     */
    protected void onConnectionStateChanged(int newState) {
        //当连接状态切换为RESET时，自动启动连接
        if (newState == STATE_RESET) {
            // The order matters. EXIT makes the writer disconnect and end; that ends the reader's
            // readLine, so joining the writer and then the reader returns. Both joins block the
            // handler's thread until the threads finish.
            try {
                // If no writer was ever started, there is nothing to stop and the code goes
                // straight to reconnecting.
                if (mWriterThread != null) {
                    Log.d(TAG, "onConnectionStateChanged: 通知发送线程结束");
                    sendExit();
                    mWriterThread.join();
                    Log.d(TAG, "onConnectionStateChanged: 发送线程结束");
                    if (mReaderThread != null) {
                        Log.d(TAG, "onConnectionStateChanged: 等待接收线程结束");
                        mReaderThread.join();
                        Log.d(TAG, "onConnectionStateChanged: 接收线程结束");
                        mReaderThread = null;
                    }
                    mWriterThread = null;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Reached even after an interrupt; requestConnect accepts RESET, moves to CONNECTING
            // and starts a fresh writer.
            requestConnect();
        }
    }

    /**
     * 连接命令线程
     * 该线程内，在连接成功之后，会启动一个读线程，用于接收信息
     */
    private class ConnectThread extends Thread {
        @Override
        public void run() {
            Log.d(TAG, "run: ConnectThread 开始");
            mTelnetClient = new TelnetClient();
            // Connection attempts give up after 15000 ms and land in the outer catch.
            mTelnetClient.setConnectTimeout(15000);
            // Handlers are registered before connect so they take part in option negotiation from
            // the start; a failure to add one is only printed.
            TerminalTypeOptionHandler ttopt = new TerminalTypeOptionHandler("VT100", false, false, true, false);
            EchoOptionHandler echoopt = new EchoOptionHandler(true, false, true, false);
            SuppressGAOptionHandler gaopt = new SuppressGAOptionHandler(true, true, true, true);
            try {
                mTelnetClient.addOptionHandler(ttopt);
                mTelnetClient.addOptionHandler(echoopt);
                mTelnetClient.addOptionHandler(gaopt);
            } catch (InvalidTelnetOptionException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            boolean force_exit = false;
            // force_exit is set only by EXIT or by an exception. An interrupt ends just the inner
            // loop, so the outer loop connects again with the same TelnetClient.
            while (!force_exit) {
                try {
                    boolean end_loop = false;
                    mTelnetClient.connect(mIp, mPort);
                    // A reset asked for while connecting keeps its state, so its queued EXIT ends
                    // this session and the reconnect follows.
                    synchronized (MudClient.this) {
                        if (mState != STATE_RESET) {
                            setState(STATE_CONNECTED);
                        }
                    }
                    // The reader runs MudClient.run against this session's client, while this
                    // thread keeps the writing side.
                    mReaderThread = new Thread(MudClient.this);
                    mReaderThread.start();
                    OutputStream outstr = mTelnetClient.getOutputStream();
                    while (!end_loop) {
                        String cmd = null;
                        try {
                            Log.d(TAG, "connect: 等待命令----------------- ");
                            cmd = mCmdQueue.take();
                            // the command may be a password, so its text is not logged
                            Log.d(TAG, "connect: 收到命令-----------------");
                            // Prefix match: a command such as "AYT\nlook" is handled as a
                            // heartbeat and its rest is not sent.
                            if (cmd.startsWith(CMD_AYT)) {
                                try {
                                    // Waits up to 5000 ms for the reply. A failure is only logged
                                    // and the loop keeps taking commands.
                                    mTelnetClient.sendAYT(5000);
                                } catch (IOException e) {
                                    Log.w(TAG, "发送AYT命令出现异常:" + e.getMessage());
                                }
                            } else if (cmd.startsWith(CMD_EXIT)) {
                                end_loop = true;
                                force_exit = true;
                                Log.d(TAG, "准备退出循环");
                            } else {
                                // Encoded in the server charset and written as given; no newline
                                // is added here, so each command string must end itself.
                                byte[] bytes = cmd.getBytes(mCharset);
                                outstr.write(bytes);
                                outstr.flush();
                                Log.d(TAG, "发送用户命令");
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            end_loop = true;
                        }
                    }
                    // Disconnecting also ends the reader's readLine, which lets the join in
                    // onConnectionStateChanged return.
                    try {
                        if (mTelnetClient.isAvailable()) {
                            mTelnetClient.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "run: 连接异常退出");
                    onError(e);
                    force_exit = true;
                }
            }
            // A pending RESET is kept so requestConnect will accept it; otherwise the client drops
            // back to IDLE.
            if (mState != STATE_RESET) {
                setState(STATE_IDLE);
            }
        }
    }

    /**
     * 封装UI线程执行的代码
     */
    private class UIHandler extends WeakReferenceHandler<MudClient> {
        /**
         * Message code for a state change, with the new state in arg1.
         */
        static final int NOTIFY_STATE_CHANGED = 1;

        public UIHandler(MudClient parent) {
            super(parent);
        }

        @Override
        protected void handleMessage(Message msg, MudClient parent) {
            // Other message codes are ignored.
            switch (msg.what) {
                case NOTIFY_STATE_CHANGED:
                    parent.onConnectionStateChanged(msg.arg1);
                    break;
            }
        }
    }
}
