/*
 * Runs the screen for one MUD game site, judging by its code. It binds to the MudSession service
 * when asked and hands the session to MudPresenter. It shows game output through MudOutputAdapter.
 * Commands reach the presenter from four sources: the keyboard, the quick buttons, the paths
 * dialog and links tapped in output rows. The presenter drives the screen back through the
 * MudContract.View methods: it supplies content, starts and stops the session, and switches the
 * login buttons. Every Rx subscription goes into mCompositeSubscription, which onDestroy clears
 * after unsubscribing the presenter.
 */
package com.cymevo.muds.mud;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.pierry.simpletoast.SimpleToast;
import com.cymevo.muds.BaseActivity;
import com.cymevo.muds.MainApplication;
import com.cymevo.muds.R;
import com.cymevo.muds.data.local.MudSession;
import com.cymevo.muds.data.local.PreferencesHelper;
import com.cymevo.muds.data.model.MudDisplayInfo;
import com.cymevo.muds.data.model.MudSite;
import com.cymevo.muds.data.model.WulinConst;
import com.cymevo.muds.data.model.links.GeneralLinkItem;
import com.cymevo.muds.injection.component.DaggerMudComponent;
import com.cymevo.muds.injection.module.MudModule;
import com.cymevo.muds.widget.MudTextView;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Acts as the presenter's View. It also acts as the link listener that MudOutputAdapter attaches
 * to each output row, so taps on links in game text arrive at onLinkItemClicked.
 */
public class MudActivity extends BaseActivity implements MudContract.View, MudTextView.OnLinkItemClickListener {

    /**
     * Intent extra key for the Parcelable MudSite that onCreate reads; whoever starts this
     * activity must put the site under this key.
     */
    public static final String KEY_MUD_SITE = "MudSite";

    private static final String TAG = "MudActivityTAG";

    /**
     * Single theme attribute, so obtainStyledAttributes returns the theme's list divider at index
     * 0; the paths dialog uses it.
     */
    private static final int[] ATTRS = new int[] {
            android.R.attr.listDivider
    };


    /**
     * Both fields stay null until the Dagger inject call in onCreate, so nothing may use them
     * before that call.
     */
    @Inject MudPresenter mPresenter;
    @Inject PreferencesHelper mPreferencesHelper;

    @BindView(R.id.mud_output_recycler) RecyclerView mRecyclerView;
    @BindView(R.id.cmd_new) TextView mRegister;
    @BindView(R.id.cmd_auto_login) TextView mAutoLogin;
    @BindView(R.id.cmd_look) TextView mLook;
    @BindView(R.id.cmd_i) TextView mI;
    @BindView(R.id.cmd_hp) TextView mHp;
    @BindView(R.id.cmd_cls) TextView mCls;
    @BindView(R.id.cmd_score) TextView mScore;
    @BindView(R.id.cmd_news) TextView mNews;
    @BindView(R.id.cmd_help_here) TextView mHelpHere;
    @BindView(R.id.goto_forum) TextView mGotoForum;
    @BindView(R.id.display_paths) TextView mDisplayPaths;
    @BindView(R.id.mud_input) EditText mMudInput;

    /**
     * Read from the theme at the end of onCreate and applied to the paths dialog's ListView each
     * time that dialog opens.
     */
    Drawable mListDividerDrawable;

    /**
     * Taken from the starting intent; its title appears in the back-press toast, and getMudSite
     * returns it to the presenter.
     */
    private MudSite mMudSite;

    private MudOutputAdapter mAdapter;

    private String mUserId; // 登录用户的用户名
    private String mPwd; // 登录用户的密码

    /**
     * True for 3.5 seconds after a first back press; a second press inside that window really goes
     * back.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * True from a successful bindService until unbind: the binding stays registered before the
     * service connects and after it disconnects, so stopMudSession unbinds it then too.
     */
    private boolean isServiceBunded = false;

    /**
     * Collects every click, editor and timer subscription, so onDestroy can stop them all at once.
     */
    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife.bind, because bind looks up every @BindView id
        // in the content view.
        setContentView(R.layout.activity_mud);

        ButterKnife.bind(this);
        // Injects mPresenter and mPreferencesHelper, with MudModule given this activity. It must
        // run before the preference reads below.
        DaggerMudComponent.builder()
                .applicationComponent(MainApplication.get(this).getComponent())
                .mudModule(new MudModule(this))
                .build()
                .inject(this);
        // The site travels as a Parcelable extra under KEY_MUD_SITE.
        mMudSite = getIntent().getParcelableExtra(KEY_MUD_SITE);
        assert mMudSite != null;

        mUserId = mPreferencesHelper.getUserId();

        mPwd = mPreferencesHelper.getPwd();

        // Setup recycler view info
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps at most getDisplayCount() rows. Passing this routes link taps in every
        // row back to onLinkItemClicked.
        mAdapter = new MudOutputAdapter(this, mPreferencesHelper.getDisplayCount());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .marginResId(R.dimen.divider_horizontal_margin)
                .build());

        initQuickButtons();
        initSoftKeyboardInput();
        // Called after the adapter and buttons are set up, so any View callback the presenter
        // makes from here finds them ready.
        mPresenter.subscribe();

        // Setup divider drawable for show paths
        final TypedArray typedArray = obtainStyledAttributes(ATTRS);
        // Index 0 matches the only entry of ATTRS; recycle releases the TypedArray once the
        // drawable has been taken out.
        mListDividerDrawable = typedArray.getDrawable(0);
        typedArray.recycle();
    }

    /**
     * Reacts only to IME_ACTION_SEND; other editor actions are logged and ignored. The field is
     * emptied after each send.
     */
    private void initSoftKeyboardInput() {
        Subscription subscription = RxTextView.editorActions(mMudInput)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer actionId) {
                        Log.d(TAG, "call: ========== actionId = " + actionId);
                        if (actionId == EditorInfo.IME_ACTION_SEND) {
                            String mudCmd = mMudInput.getText().toString();
                            // A command equal to WulinConst.MUD_CLS, ignoring case, clears the
                            // local output first and is then still sent. Empty input skips the
                            // clear but is still passed to sendMudCmd as an empty string.
                            if (!TextUtils.isEmpty(mudCmd) && WulinConst.MUD_CLS.equalsIgnoreCase(mudCmd)) {
                                clearContent();
                            }
                            mPresenter.sendMudCmd(mudCmd);
                            // the command may be a password, so its text is not logged
                            Log.d(TAG, "call: ========发送命令");
                            mMudInput.setText("");
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * The views and cmds arrays are paired by index: views[0] (mRegister) sends cmds[0] (MUD_REG),
     * and so on. Both arrays must keep the same length and order.
     */
    private void initQuickButtons() {
        View[] views = {mRegister, mLook, mHelpHere, mHp, mI, mScore, mNews, mCls};
        String[] cmds = {WulinConst.MUD_REG, WulinConst.MUD_LOOK, WulinConst.MUD_HELP_HERE, WulinConst.MUD_HP,
                WulinConst.MUD_I, WulinConst.MUD_SCORE, WulinConst.MUD_NEWS, WulinConst.MUD_CLS};
        for (int i = 0; i < views.length; ++i) {
            // Each pass makes a final copy, so each button's listener captures its own command
            // rather than the loop variable.
            final String mudCmd = cmds[i];
            // throttleFirst lets the first click through and drops the rest for two seconds; three
            // taps within one second send the command once.
            Subscription subscription = RxView.clicks(views[i])
                    .throttleFirst(2, TimeUnit.SECONDS)
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            // Unlike the keyboard path, this match is exact, so only the cls
                            // button itself clears the screen before sending.
                            if (TextUtils.equals(mudCmd, WulinConst.MUD_CLS)) {
                                clearContent();
                            }
                            mPresenter.sendMudCmd(mudCmd);
                        }
                    });
            mCompositeSubscription.add(subscription);
        }

        // Opens the game's forum site in an external browser through an ACTION_VIEW intent.
        Subscription subscription = RxView.clicks(mGotoForum)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        Uri uri = Uri.parse("http://www.17mud.com");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
        mCompositeSubscription.add(subscription);

        subscription = RxView.clicks(mDisplayPaths)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        showPathsDialog();
                    }
                });
        mCompositeSubscription.add(subscription);

        // The presenter performs the login; this button is visible only when showLoginUI passes
        // canAutoLogin as true.
        subscription = RxView.clicks(mAutoLogin)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        mPresenter.autoLogin();
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Each common path carries its steps as one string separated by ';', which is split and sent
     * as a batch. For example, "n;e;s" becomes ["n","e","s"], while "n;e;" becomes ["n","e"]
     * because split drops trailing empty strings.
     */
    private void showPathsDialog() {
        List<WulinConst.WulinCommonPath> paths = WulinConst.getCommonPaths();
        Holder holder = new ListHolder();
        PathsArrayAdapter adapter = new PathsArrayAdapter(this, paths);
        OnItemClickListener listener = new OnItemClickListener() {
            @Override
            public void onItemClick(DialogPlus dialogPlus, Object item, View view, int position) {
                Log.d(TAG, "onItemClick: " + item.getClass().getName());
                if (item instanceof WulinConst.WulinCommonPath) {
                    WulinConst.WulinCommonPath commonPath = (WulinConst.WulinCommonPath) item;
                    Log.d(TAG, "路径名称：" + commonPath.getDisplay() + ", 路径：" + commonPath.getCmds());
                    String[] cmds = commonPath.getCmds().split(";");
                    // split never yields an empty array for a non-null string; an empty getCmds()
                    // still gives [""], which is then sent.
                    if (cmds != null && cmds.length > 0) {
                        mPresenter.sendPathsCmd(cmds);
                    }
                }
                // The dialog closes on every tap, whether or not the item was a path.
                dialogPlus.dismiss();
            }
        };

        DialogPlus dialog = DialogPlus.newDialog(this)
                .setContentHolder(holder)
                .setAdapter(adapter)
                .setOnItemClickListener(listener)
                .setCancelable(true)
                .setContentBackgroundResource(R.drawable.dialog_background)
                .setGravity(Gravity.CENTER)
                .create();
        // The cast holds because a ListHolder was set as the content holder. The divider has to be
        // set between create() and show().
        ListView listView = (ListView)dialog.getHolderView();
        listView.setDivider(mListDividerDrawable);
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 基本菜单项由Activity处理
        return super.onOptionsItemSelected(item);
    }

    /**
     * On the first press it shows a toast and starts a 3.5-second timer that resets the flag. The
     * timer result is observed on the main thread, so the flag is only written on the UI thread. A
     * second press before the reset calls super.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            Log.d(TAG, "onBackPressed: ----------- 1");
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            SimpleToast.info(this, "再按一次退出" + mMudSite.title());

            Subscription subscription = Observable.timer(3500, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            doubleBackToExitPressedOnce = false;
                        }
                    });
            mCompositeSubscription.add(subscription);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: --------------- 2");

        // Stops the presenter before the view's own subscriptions are dropped.
        mPresenter.unsubscribe();

        mCompositeSubscription.clear();
    }

    /**
     * When the service connects, the binder is cast to MudSessionBinder, so the bound service must
     * return that type. The session is then handed to the presenter. A disconnect notifies the
     * presenter and closes the screen.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MudSession.MudSessionBinder binder = (MudSession.MudSessionBinder)service;
            isServiceBunded = true;

            mPresenter.onServiceConnected(binder.getSession());
            Log.d(TAG, "onServiceConnected: " + "连接成功");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mPresenter.onServiceDisconnected();

            Log.d(TAG, "onServiceDisconnected: " + "连接断开，直接退出MUD游戏界面");
            finish();
        }
    };


    /**
     * Scrolls to the last index after appending. For example, with a cap of 200 and the list full,
     * the new line sits at index 199.
     */
    @Override
    public void showContent(MudDisplayInfo mudDisplayInfo) {
        mAdapter.append(mudDisplayInfo);

        if (mPreferencesHelper.isScrollToBottom()) {
            mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
        }
    }

    /**
     * Appends the whole batch before scrolling, so a batch costs one scroll instead of one per
     * line.
     */
    @Override
    public void showContents(List<MudDisplayInfo> mudDisplayInfos) {
        mAdapter.addpendAll(mudDisplayInfos);

        if (mPreferencesHelper.isScrollToBottom()) {
            mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void clearContent() {
        mAdapter.clear();
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not running. onServiceConnected arrives later
     * on the main thread, not during this call.
     */
    @Override
    public void startMudSession() {
        Log.d(TAG, "startMudSession: " + "绑定服务");
        Intent intent = new Intent(this, MudSession.class);
        isServiceBunded = bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Guarded because unbindService throws IllegalArgumentException for a connection that is not
     * registered, so a second stop does nothing.
     */
    @Override
    public void stopMudSession() {
        if (isServiceBunded) {
            Log.d(TAG, "stopMudSession: " + "解绑服务");
            // The flag is cleared here, by the unbind, and nowhere else.
            unbindService(mServiceConnection);

            isServiceBunded = false;
        }

    }

    /**
     * The presenter arrives through field injection in onCreate, so the argument here is not
     * stored.
     */
    @Override
    public void setPresenter(MudContract.Presenter presenter) {

    }

    /**
     * Maps each MudContract TYPE_ code to a toast style; any other code shows nothing.
     */
    @Override
    public void showMessage(int type, String msg) {
        switch (type) {
            case MudContract.TYPE_OK:
                SimpleToast.ok(this, msg);
                break;

            case MudContract.TYPE_INFO:
                SimpleToast.info(this, msg);
                break;

            case MudContract.TYPE_WARN:
                SimpleToast.warning(this, msg);
                break;

            case MudContract.TYPE_ERR:
                SimpleToast.error(this, msg);
                break;
        }
    }

    /**
     * After changing the input type, it forces the soft keyboard for mMudInput, but only when
     * isActive() reports that no view is active in the input method.
     */
    @Override
    public void setInputType(int inputType) {
        mMudInput.setInputType(inputType);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (!imm.isActive()) {
            // 显示软键盘
            imm.showSoftInput(mMudInput, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public MudSite getMudSite() {
        return mMudSite;
    }

    /**
     * The register button always shows; the auto-login button shows only when canAutoLogin is
     * true.
     */
    @Override
    public void showLoginUI(boolean canAutoLogin) {
        mRegister.setVisibility(View.VISIBLE);
        mAutoLogin.setVisibility(canAutoLogin ? View.VISIBLE : View.GONE); // 没有保存用户名、密码的话，不显示自动登录按钮
    }

    @Override
    public void hideLoginUI() {
        mRegister.setVisibility(View.GONE);
        mAutoLogin.setVisibility(View.GONE);
    }

    /**
     * Toggles the nine game buttons together; mRegister and mAutoLogin are left out because the
     * login methods control them.
     */
    @Override
    public void showHideAlwaysVisibleButton(boolean show) {
        mLook.setVisibility(show ? View.VISIBLE : View.GONE);
        mHelpHere.setVisibility(show ? View.VISIBLE : View.GONE);
        mHp.setVisibility(show ? View.VISIBLE : View.GONE);
        mI.setVisibility(show ? View.VISIBLE : View.GONE);
        mDisplayPaths.setVisibility(show ? View.VISIBLE : View.GONE);
        mGotoForum.setVisibility(show ? View.VISIBLE : View.GONE);
        mNews.setVisibility(show ? View.VISIBLE : View.GONE);
        mCls.setVisibility(show ? View.VISIBLE : View.GONE);
        mScore.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends the link's command straight to the presenter, without the cls check the keyboard and
     * button paths apply.
     */
    @Override
    public void onLinkItemClicked(GeneralLinkItem generalLinkItem) {
        String mudCmd = generalLinkItem.getMudCmd();
        Log.d(TAG, "onLinkItemClicked: ========= 命令为：" + mudCmd);
        mPresenter.sendMudCmd(mudCmd);
    }
}
