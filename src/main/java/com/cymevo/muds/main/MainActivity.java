/*
 * Home screen that lists sites from DataManager and opens the chosen one in MudActivity when the
 * device is online. onCreate binds views, injects DataManager and PreferencesHelper through an
 * activity component, and sets up the toolbar, banner ad and list adapter. onResume starts two
 * subscriptions, the site list feeding the adapter and connectivity updates feeding mNetworkState,
 * and onPause clears both through one CompositeSubscription, so they restart on each resume.
 * Clicks on a site consult mNetworkState, which stays null until the first connectivity event
 * arrives.
 */
package com.cymevo.muds.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.appx.BDBannerAd;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.mobstat.StatService;
import com.github.pierry.simpletoast.SimpleToast;
import com.github.pwittchen.reactivenetwork.library.Connectivity;
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork;
import com.cymevo.muds.BaseActivity;
import com.cymevo.muds.MainApplication;
import com.cymevo.muds.R;
import com.cymevo.muds.data.DataManager;
import com.cymevo.muds.data.local.PreferencesHelper;
import com.cymevo.muds.data.model.MudSite;
import com.cymevo.muds.injection.component.DaggerActivityComponent;
import com.cymevo.muds.injection.module.ActivityModule;
import com.cymevo.muds.mud.MudActivity;
import com.cymevo.muds.settings.SettingsActivity;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.List;

import javax.inject.Inject;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, BDBannerAd.BannerAdListener {

    private static final String TAG = "MainActivityTAG";
    private static final String SDK_APP_KEY = "YOUR_BAIDU_APP_KEY";
    private static final String SDK_BANNER_AD_ID = " ";

    @BindView(R.id.adview_container)
    LinearLayout mAdContainer;
    @BindView(R.id.mudsites_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Filled by MainActivity_MembersInjector during the inject call in onCreate, so it is null
     * before that call returns.
     */
    @Inject DataManager mDataManager;
    @Inject PreferencesHelper mPreferencesHelper;

    /**
     * The adapter also acts as the subscriber for the site list, so it must exist before
     * loadMudSites runs; onCreate builds it before onResume first runs.
     */
    protected MudSitesAdapter mMudSitesAdapter;
    /**
     * clear() in onPause unsubscribes everything added so far but leaves the container usable, so
     * onResume can add fresh subscriptions each time.
     */
    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * Last connectivity state seen; null means no event has arrived yet. It is not reset in
     * onPause, so the first event after resuming is compared with the value from before the pause.
     */
    private NetworkInfo.State mNetworkState = null;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        StatService.setOn(this, 1);
        MainApplication application = MainApplication.get(this);

        // Injection has to finish before anything reads mDataManager. The activity component draws
        // DataManager and PreferencesHelper from MainApplication's application component.
        DaggerActivityComponent.builder().activityModule(
                new ActivityModule(this)).applicationComponent(application.getComponent()).build().inject(this);

        initToolbar();
        initBannerAd();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mMudSitesAdapter = new MudSitesAdapter(new MudSitesAdapter.MudSiteClickListener() {
                @Override public void onClick(MudSite mudSite) {
                Log.d(TAG, "onClick: 点击站点为：" + mudSite.title());
                // A site opens only when the last reported state is CONNECTED; a null state before
                // the first connectivity event also counts as offline and shows the error toast.
                if (mNetworkState == NetworkInfo.State.CONNECTED) {
                    Intent intent = new Intent(MainActivity.this, MudActivity.class);
                    // The site travels in the Intent under KEY_MUD_SITE, which the receiving
                    // activity reads with that same key.
                    intent.putExtra(MudActivity.KEY_MUD_SITE, mudSite);
                    startActivity(intent);
                } else {
                    SimpleToast.error(MainActivity.this, "没有可用的网络连接！");
                }

            }

                @Override public boolean onLongClick(final MudSite mudSite) {
                Log.d(TAG, "onLongClick: 长按站点：" + mudSite.title());
                // Returning false reports the long press as unhandled, so the view's normal
                // long-click handling continues.
                return false;
            }
        });
        mRecyclerView.setAdapter(mMudSitesAdapter);
    }

    private void initBannerAd() {
        // The banner is created in code and added to mAdContainer, and this activity is its
        // listener, so the ad callbacks at the end of the class receive its events.
        BDBannerAd bannerview = new BDBannerAd(this, SDK_APP_KEY, SDK_BANNER_AD_ID);
        bannerview.setAdSize(1);
        //设置listener，以便接收广告消息
        bannerview.setAdListener(this);
        //添加该view到目的容器中
        mAdContainer.addView(bannerview);
        Log.d(TAG, "initBannerAd: 初始化广告条");
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Settings and About are handled here and report true; any other item falls through to the
     * superclass result.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case R.id.settings:
                showSettingsActivity();
                ret = true;
                break;
            case R.id.about:
                showAboutDialog();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void showSettingsActivity() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    private void showAboutDialog() {
        ViewHolder holder = new ViewHolder(R.layout.dialog_about);
        DialogPlus dialog = DialogPlus.newDialog(this).setContentHolder(holder).setPadding(16, 16, 16, 16).setContentBackgroundResource(R.drawable.dialog_background).setGravity(Gravity.CENTER).setCancelable(true).create();
        // @BindView doesn't work since the view is created dynamically
        TextView version = (TextView) holder.getInflatedView().findViewById(R.id.version);
        version.setText(getVersion());
        dialog.show();
    }

    /**
     * Returns the installed versionName, or the empty string it starts with if the package lookup
     * throws.
     */
    private String getVersion() {
        String version = "";
        PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.app_name);
        setSupportActionBar(mToolbar);
    }

    @Override protected void onPause() {
        super.onPause();
        // Stops the site list and connectivity subscriptions while paused, so no adapter updates
        // or toasts arrive in the background.
        mCompositeSubscription.clear();
    }

    @Override protected void onResume() {
        super.onResume();

        // Both streams start here rather than in onCreate because onPause clears them, so each
        // resume subscribes again.
        loadMudSites();
        observeNetworkConnectivity();
        BDAutoUpdateSDK.silenceUpdateAction(this);
    }

    private void loadMudSites() {
        // The DataManager query runs on the io scheduler and its results arrive on the main thread
        // at the adapter, whose call(List) replaces all rows.
        Subscription subscription = mDataManager.getMudSites().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(mMudSitesAdapter);
        mCompositeSubscription.add(subscription);
    }

    private void observeNetworkConnectivity() {
        // Connectivity is observed through the application context, and each reported state
        // reaches setNetworkState on the main thread.
        Subscription subscription = ReactiveNetwork.observeNetworkConnectivity(getApplicationContext()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Connectivity>() {
                @Override public void call(final Connectivity connectivity) {
                setNetworkState(connectivity.getState());
            }
        });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Decides whether a state change deserves a toast. Example: if the first event is DISCONNECTED
     * while mNetworkState is null, it is stored and the disconnected toast shows; if the first
     * event is CONNECTED, it is stored silently; a repeat of the stored state does nothing;
     * CONNECTED after DISCONNECTED shows the connected toast.
     */
    private void setNetworkState(final NetworkInfo.State state) {
        Log.d(TAG, "setNetworkState: Enter:" + state);
        boolean doNotify = false;
        if (mNetworkState == null) {
            mNetworkState = state;
            if (mNetworkState != NetworkInfo.State.CONNECTED) {
                doNotify = true;
            }
        } else if (mNetworkState != state) {
            mNetworkState = state;
            doNotify = true;
        }

        if (doNotify) {
            // Other states, such as SUSPENDED or UNKNOWN, are stored but match no case, so no
            // toast appears.
            switch (mNetworkState) {
                case CONNECTED:
                    SimpleToast.ok(this, "网络已连接");
                    break;
                case CONNECTING:
                    SimpleToast.info(this, "正在连接网络");
                    break;
                case DISCONNECTED:
                    SimpleToast.error(this, "网络已断开");
                    break;
                case DISCONNECTING:
                    SimpleToast.warning(this, "正在断开网络");
                    break;
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * Any denied permission shows an error toast and closes the activity.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        SimpleToast.error(this, "您需要允许所有权限才能正常运行！");
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onAdvertisementDataDidLoadSuccess() {
        Log.d(TAG, "onAdvertisementDataDidLoadSuccess: 成功加载广告");
    }

    @Override
    public void onAdvertisementDataDidLoadFailure() {
        Log.d(TAG, "onAdvertisementDataDidLoadFailure: 加载失败");
    }

    @Override
    public void onAdvertisementViewDidShow() {
        Log.d(TAG, "onAdvertisementViewDidShow: 广告开始显示");
    }

    @Override
    public void onAdvertisementViewDidClick() {
        Log.d(TAG, "onAdvertisementViewDidClick: 点击广告");
    }

    @Override
    public void onAdvertisementViewWillStartNewIntent() {
        Log.d(TAG, "onAdvertisementViewWillStartNewIntent: ------");
    }
}
