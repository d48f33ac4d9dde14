/*
 * Drives the main screen under Robolectric through AppDriver. The tests cover what launch shows,
 * the site row read from the data layer, a tap on a site, network-state toasts, the options menu
 * and the permission result. setNetwork simulates a network change: it replaces the active
 * NetworkInfo, fires every registered callback and then runs the main looper, so each assertion
 * sees the app's reaction to that change.
 */
package com.cymevo.muds.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.appx.BDBannerAd;
import com.cymevo.muds.AppDriver;
import com.cymevo.muds.MainApplication;
import com.cymevo.muds.R;
import com.cymevo.muds.data.model.MudSite;
import com.cymevo.muds.mud.MudActivity;
import com.cymevo.muds.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static void setNetwork(NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every State passed here has a DetailedState constant of the same name, so valueOf maps
        // one onto the other; UNKNOWN has no such constant and would throw.
        NetworkInfo.DetailedState detailed = NetworkInfo.DetailedState.valueOf(state.name());
        NetworkInfo info = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0,
                true, state);
        // ReactiveNetwork compares the type names of successive states
        ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        ReflectionHelpers.setField(info, "mSubtypeName", "");
        shadowOf(cm).setActiveNetworkInfo(info);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            // onAvailable is fired with a null Network for every state, disconnects included; the
            // state itself travels only in the active NetworkInfo set above.
            callback.onAvailable(null);
        }
        // Running the looper lets the posted reaction, such as the toast that is checked next,
        // happen before the caller asserts.
        AppDriver.idle();
    }

    @Test
    public void launchShowsTheTitleTheBannerAndTheShippedSites() {
        MainActivity activity = AppDriver.launchMain().get();

        assertEquals("武林MUD", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // The banner view must be the container's first child.
        assertTrue(((ViewGroup) activity.findViewById(R.id.adview_container)).getChildAt(0) instanceof BDBannerAd);
        boolean toldNoAd = false;
        // No ad is served under the test, so the test looks for the failure callback in the
        // MainActivityTAG log instead of an ad being shown.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivityTAG")) {
            toldNoAd |= item.msg.startsWith("onAdvertisementDataDidLoadFailure");
        }
        assertTrue("no ad is served here", toldNoAd);
        // Exactly one row is expected, with its title text and address text joined by
        // AppDriver.rows.
        assertEquals(Collections.singletonList("武林MUD | 地址：127.0.0.1 端口：4000"),
                AppDriver.rows((RecyclerView) activity.findViewById(R.id.mudsites_recycler_view)));
        // a start on a connected network is silent
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void theSiteRowsComeFromTheDatabaseColumnByColumn() {
        // Reads from the data manager directly, blocking on the first emission, instead of reading
        // through the UI.
        List<MudSite> sites = MainApplication.get(RuntimeEnvironment.getApplication()).getComponent()
                .dataManager().getMudSites().toBlocking().first();

        assertEquals(1, sites.size());
        MudSite site = sites.get(0);
        assertEquals(1, site.id());
        assertEquals("武林MUD", site.title());
        assertEquals("127.0.0.1", site.host());
        assertEquals(4000, site.port());
        assertEquals("GBK", site.charset());
        assertEquals("http://www.17mud.com", site.bbsUrl());
        assertTrue(site.readonly());
    }

    @Test
    public void aTapOpensTheGameScreenWithThatSite() {
        MainActivity activity = AppDriver.launchMain().get();

        Intent intent = AppDriver.tapSite(activity, 0);

        assertEquals(MudActivity.class.getName(), intent.getComponent().getClassName());
        // The chosen site travels as a parcelable extra under MudActivity.KEY_MUD_SITE.
        MudSite site = intent.getParcelableExtra(MudActivity.KEY_MUD_SITE);
        assertEquals("武林MUD", site.title());
    }

    @Test
    public void networkChangesAreToastedAndWithoutNetworkNoSiteOpens() {
        MainActivity activity = AppDriver.launchMain().get();

        setNetwork(NetworkInfo.State.DISCONNECTED);
        assertEquals("网络已断开", ShadowToast.getTextOfLatestToast());

        // With no network, the tap starts no activity, so getNextStartedActivity returns null.
        assertNull(AppDriver.tapSite(activity, 0));
        assertEquals("没有可用的网络连接！", ShadowToast.getTextOfLatestToast());

        setNetwork(NetworkInfo.State.CONNECTING);
        assertEquals("正在连接网络", ShadowToast.getTextOfLatestToast());
        setNetwork(NetworkInfo.State.DISCONNECTING);
        assertEquals("正在断开网络", ShadowToast.getTextOfLatestToast());
        setNetwork(NetworkInfo.State.CONNECTED);
        assertEquals("网络已连接", ShadowToast.getTextOfLatestToast());
        // Comparing the toast count before and after catches a repeated toast that checking the
        // latest text alone would miss.
        int toasts = ShadowToast.shownToastCount();
        setNetwork(NetworkInfo.State.CONNECTED);
        assertEquals("an unchanged state is not toasted", toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void theMenuOpensSettingsAndTheAboutDialogWithTheVersion() {
        MainActivity activity = AppDriver.launchMain().get();

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.about));
        // Running the looper lets the about dialog appear before its version view is looked up
        // from the decor view.
        AppDriver.idle();
        TextView version = (TextView) activity.getWindow().getDecorView().findViewById(R.id.version);
        assertEquals("1.0", version.getText().toString());
    }

    @Test
    public void aDeniedPermissionClosesTheMainScreen() {
        MainActivity activity = AppDriver.launchMain().get();

        // The result is delivered directly with request code 1, with no permission dialog
        // involved.
        activity.onRequestPermissionsResult(1, new String[]{"android.permission.INTERNET"},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("您需要允许所有权限才能正常运行！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGrantedPermissionKeepsItOpen() {
        MainActivity activity = AppDriver.launchMain().get();

        activity.onRequestPermissionsResult(1, new String[]{"android.permission.INTERNET"},
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertFalse(activity.isFinishing());
    }
}
