/*
 * Plays the game screen end to end against a WulinMudServer on this machine. Each test opens the
 * screen as a user would: it launches the main screen, taps the first site, starts MudActivity
 * with the resulting intent and waits for the server's name prompt. One server on its default port
 * serves the whole class, and after each test leave makes it talk again and tears the activity
 * down. The helpers send typed commands, run the looper until a visibility, the input type or a
 * screen line matches, and find a line's view to tap or to click a span in. PreferencesHelper is
 * used to check what a login or registration stored and to change timing and sound settings.
 */
package com.cymevo.muds.mud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.ToneGenerator;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevo.muds.AppDriver;
import com.cymevo.muds.R;
import com.cymevo.muds.data.local.PreferencesHelper;
import com.cymevo.muds.widget.MudTextView;
import com.cymevo.muds.widget.TouchableSpan;

import mudserver.WulinMudServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The game screen as a user plays it, against the stand-in game server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    /**
     * Shared by every test; it is started once before the class and stopped after it.
     */
    private static WulinMudServer sServer;

    private ActivityController<MudActivity> mController;
    private MudActivity mMud;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new WulinMudServer(WulinMudServer.DEFAULT_PORT);
        sServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        sServer.stop();
    }

    @After
    public void leave() {
        sServer.setSilent(false);
        // Skips teardown when no screen was opened or the activity is already destroyed, so
        // destroy is never driven twice.
        if (mController != null && !mMud.isDestroyed()) {
            mController.pause().stop().destroy();
        }
    }

    private void open() {
        mController = AppDriver.launchMud(AppDriver.tapSite(AppDriver.launchMain().get(), 0));
        mMud = mController.get();
        // Waiting for this prompt means the server has connected and greeted before any test
        // types.
        AppDriver.waitForLine(mMud, "英文名字");
    }

    private PreferencesHelper prefs() {
        return new PreferencesHelper(RuntimeEnvironment.getApplication());
    }

    private View view(int id) {
        return mMud.findViewById(id);
    }

    private void type(String cmd) {
        EditText input = (EditText) view(R.id.mud_input);
        input.setText(cmd);
        // Submits the text through the editor action, as the keyboard's send key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    private void waitVisible(final int id, final boolean visible) {
        AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Because the visibility is compared with the wanted flag, the same helper waits
                // for a view either to appear or to go; GONE and INVISIBLE both count as not
                // visible.
                return (view(id).getVisibility() == View.VISIBLE) == visible;
            }
        });
    }

    private void waitInputType(final int inputType) {
        AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((EditText) view(R.id.mud_input)).getInputType() == inputType;
            }
        });
    }

    private void waitLine(String text) {
        AppDriver.waitForLine(mMud, text);
    }

    private int count(String text) {
        int n = 0;
        for (String line : AppDriver.screen(mMud)) {
            // A line is counted once however often the text occurs in it, so a prompt shown twice
            // gives 2.
            n += line.contains(text) ? 1 : 0;
        }
        return n;
    }

    private MudTextView lineView(String text) {
        RecyclerView list = (RecyclerView) view(R.id.mud_output_recycler);
        List<View> rows = AppDriver.rowViews(list);
        // Searching from the bottom returns the newest matching line when the text occurs more
        // than once; every row must be a MudTextView or the cast throws.
        for (int i = rows.size() - 1; i >= 0; i--) {
            MudTextView line = (MudTextView) rows.get(i);
            if (line.getText().toString().contains(text)) {
                return line;
            }
        }
        throw new AssertionError("no line with " + text);
    }

    /** A finger down and up on the line where its layout puts the text. */
    private static void tap(MudTextView line, String text) {
        // Laying the view out at 1080x1920 gives it a Layout to measure against.
        AppDriver.layout(line);
        Layout layout = line.getLayout();
        int start = line.getText().toString().indexOf(text);
        int row = layout.getLineForOffset(start);
        float x = 0;
        // Moves x right one pixel at a time until the offset nearest x is past start, which puts x
        // inside the text's first character instead of before it.
        while (layout.getOffsetForHorizontal(row, x) <= start) {
            x++;
        }
        x += line.getTotalPaddingLeft();
        // One pixel below the line's top keeps y on that line; the padding is added because the
        // movement method subtracts it again.
        float y = layout.getLineTop(row) + 1 + line.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        // Down and up share the same point with no move in between, so the span pressed on down is
        // the one clicked on up.
        line.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        line.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Clicks the link on the text, as the movement method does on release (Robolectric's legacy
     * text layout cannot place CJK text, so a finger is not aimed at it).
     */
    private static void click(MudTextView line, String text) {
        int start = line.getText().toString().indexOf(text);
        Spanned spanned = (Spanned) line.getText();
        // Takes the first TouchableSpan that covers the text's first character; the index throws
        // if there is none.
        spanned.getSpans(start, start + 1, TouchableSpan.class)[0].onClick(line);
    }

    private void login() {
        type(WulinMudServer.KNOWN_ID);
        // The password prompt is recognised by the input turning into a numeric password field.
        waitInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        type(WulinMudServer.KNOWN_PWD);
        // The look button appearing and the square's room line together mark a finished login.
        waitVisible(R.id.cmd_look, true);
        waitLine("扬州广场 - (你目前在扬州)");
    }

    @Test
    public void theServersOutputIsDecodedAndShownInItsColours() {
        open();

        List<String> screen = AppDriver.screen(mMud);
        assertEquals("武林MUD 欢迎您光临！", screen.get(0));
        assertEquals("请输入您的英文名字（新玩家请输入 new 注册）：", screen.get(1));
        Spanned greeting = (Spanned) lineView("欢迎您").getText();
        // The greeting's first five characters must carry the colour from the server's escape
        // codes, as an opaque ARGB value.
        ForegroundColorSpan[] colours = greeting.getSpans(0, 5, ForegroundColorSpan.class);
        assertEquals(0xFFFFFF55, colours[0].getForegroundColor());
    }

    @Test
    public void aTypedIdAndPasswordLogIn() {
        open();
        assertTrue(view(R.id.cmd_new).getVisibility() == View.VISIBLE);
        assertEquals("no saved user, no auto-login", View.GONE, view(R.id.cmd_auto_login).getVisibility());
        assertEquals(View.GONE, view(R.id.cmd_look).getVisibility());

        login();

        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) view(R.id.mud_input)).getInputType());
        assertEquals(View.GONE, view(R.id.cmd_new).getVisibility());
        PreferencesHelper prefs = prefs();
        assertEquals(WulinMudServer.KNOWN_ID, prefs.getUserId());
        assertEquals(WulinMudServer.KNOWN_PWD, prefs.getPwd());
        assertEquals("player", prefs.getCurPermission());
        // Every log entry is scanned, so any code path that logs the password fails the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse("the password is not logged", item.msg.contains(WulinMudServer.KNOWN_PWD));
        }
    }

    @Test
    public void aReplyWithoutAVerdictKeepsTheLoginAskingForThePassword() {
        open();
        type(WulinMudServer.KNOWN_ID);
        waitInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // An empty reply brings the password prompt back, so it shows twice and the input must
        // still accept the password afterwards.
        type("");
        AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count("请输入该角色的密码") == 2;
            }
        });

        type(WulinMudServer.KNOWN_PWD);

        waitVisible(R.id.cmd_look, true);
        waitLine("扬州广场 - (你目前在扬州)");
        assertEquals(WulinMudServer.KNOWN_PWD, prefs().getPwd());
    }

    @Test
    public void aWrongPasswordEndsTheSession() {
        open();
        type(WulinMudServer.KNOWN_ID);
        waitLine("请输入该角色的密码");
        type("000000");

        waitLine("密码错误");
        AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An unbound service connection shows that the session ended after the wrong
                // password.
                return !shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty();
            }
        });
        // The rejected password is not kept, so the stored one stays empty.
        assertEquals("", prefs().getPwd());
    }

    @Test
    public void autoLoginSendsTheSavedIdThenTheSavedPassword() {
        PreferencesHelper prefs = prefs();
        // Saving an id and password before opening is what makes the auto-login button appear.
        prefs.setUserId(WulinMudServer.KNOWN_ID);
        prefs.setPwd(WulinMudServer.KNOWN_PWD);
        open();
        waitVisible(R.id.cmd_auto_login, true);

        view(R.id.cmd_auto_login).performClick();

        waitVisible(R.id.cmd_look, true);
        waitLine("扬州广场 - (你目前在扬州)");
    }

    @Test
    public void registrationRecordsAndKeepsTheNewCharacter() {
        open();
        view(R.id.cmd_new).performClick();
        // Each pair holds a prompt fragment to wait for and the reply to type; they run in the
        // order the server asks.
        String[][] steps = {{"新建账号", "newbie"}, {"使用 newbie", "y"}, {"中文姓氏", "李"}, {"中文名字", "四"},
                {"管理密码", "888"}, {"普通密码", "654321"}, {"电子邮件", "li@example.com"}, {"性别", "m"},
                {"小调查", "朋友"}};
        for (String[] step : steps) {
            waitLine(step[0]);
            type(step[1]);
        }

        waitLine("无影无踪");
        waitVisible(R.id.cmd_look, true);
        PreferencesHelper prefs = prefs();
        assertEquals("newbie", prefs.getUserId());
        assertEquals("李", prefs.getCnFirst());
        assertEquals("四", prefs.getCnSecond());
        assertEquals("888", prefs.getManagePwd());
        assertEquals("654321", prefs.getPwd());
        assertEquals("m", prefs.getGender());
    }

    @Test
    public void typedCommandsAndQuickButtonsReachTheServer() {
        open();
        login();

        type("hp");
        waitLine("气血");
        view(R.id.cmd_score).performClick();
        waitLine("门派");

        view(R.id.cmd_cls).performClick();
        // Waiting for the server's reply first makes sure the clear has taken effect before the
        // count.
        waitLine("什么？");
        assertEquals(0, count("气血"));
    }

    @Test
    public void aTapOnASmallMapExitMovesThatWay() {
        open();
        login();

        // A real touch on the exit name, rather than a direct span click, exercises the touch
        // path.
        tap(lineView("beidajie(n)"), "beidajie(n)");

        waitLine("北大街 - (你目前在扬州)");
    }

    @Test
    public void pagesKeepTheFirstPagesColumnWidthAndThePagingLinksWork() {
        open();
        login();
        // The size of a line outside paging, kept for comparison with the paged lines.
        float unpaged = lineView("扬州广场 - ").getTextSize();

        type("news");
        waitLine("未完继续");
        float firstPage = lineView("第1条").getTextSize();
        // An empty command shows the next page.
        type("");
        waitLine("第5条");
        assertEquals(firstPage, lineView("第5条").getTextSize(), 0f);
        // Later pages keep the first page's size, and that size differs from the unpaged one.
        assertNotEquals(unpaged, firstPage, 0f);

        // "b" pages back and keeps paging
        type("b");
        AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Paging back shows page one again, so its line is on screen twice.
                return count("第1条") == 2;
            }
        });
        assertEquals(firstPage, lineView("第1条").getTextSize(), 0f);

        // Clicked rather than tapped because this text is CJK.
        click(lineView("未完继续"), "离开");
        waitLine("输入时暂存讯息");

        // any other command leaves paging: the room is laid out on its own again
        type("look");
        AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count("扬州广场 - ") == 2;
            }
        });
        assertEquals(unpaged, lineView("扬州广场 - ").getTextSize(), 0f);
    }

    private void choosePath(String name) {
        view(R.id.display_paths).performClick();
        AppDriver.idle();
        // The first ListView found depth-first under the decor view is taken as the path list.
        ListView paths = findListView(mMud.getWindow().getDecorView());
        for (int i = 0; i < paths.getAdapter().getCount(); i++) {
            View row = paths.getAdapter().getView(i, null, paths);
            if (name.equals(((TextView) row).getText().toString())) {
                // Clicking the matching row chooses the path; a name not in the list fails the
                // test.
                paths.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no path " + name);
    }

    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aPathSendsItsFirstStepThenTheRestAfterTheNextOutput() {
        open();
        login();

        choosePath("戚长发 狂风使者"); // r gc;e;e;e;s

        waitLine("东大街 - (你目前在扬州)");
        // Exactly three of these replies after reaching the new street show that the remaining
        // steps were sent after later output arrived.
        AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count("这个方向没有出路") == 3;
            }
        });
    }

    @Test
    public void anAliasErrorStopsTheRestOfThePath() throws Exception {
        open();
        login();

        choosePath("峨嵋金顶日出"); // r emei;wu;...

        waitLine("魔幻兽好象不能进来");
        // The looper keeps running for about 1.5 s so that any further path steps would have time
        // to be sent and answered before the count.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            AppDriver.idle();
            Thread.sleep(50);
        }
        assertEquals(0, count("什么？"));
    }

    @Test
    public void anIdleConnectionSendsTheHeartbeat() {
        open();
        login();
        // A heartbeat setting of 1 keeps the idle wait short; the room appearing again with no
        // further command is the heartbeat's result.
        prefs().setHearBeatTime(1);

        type("i");
        waitLine("布衣");

        AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count("扬州广场 - ") >= 2;
            }
        });
    }

    @Test
    public void aSilentServerIsReconnected() {
        open();
        login();
        // The command timeout is stored as a string and written with commit, so it is saved before
        // the command goes out.
        RuntimeEnvironment.getApplication().getSharedPreferences(PreferencesHelper.PREF_FILE_NAME,
                Context.MODE_PRIVATE).edit().putString("pref_cmd_timeout", "1").commit();
        // With the server silent, hp gets no reply, and the timeout brings the reconnect toast.
        sServer.setSilent(true);

        type("hp");

        AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "服务器无响应，尝试重新连接".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        waitLine("英文名字");
        // After the reconnect, the screen shows the name prompt and no room line from the earlier
        // session.
        assertEquals(0, count("扬州广场"));
    }

    @Test
    public void unaskedOutputPlaysTheNotifySoundAndTheBeepLineTheBeep() {
        open();
        login();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication()
                .getSystemService(Context.VIBRATOR_SERVICE);
        // Clearing the tones recorded during login means the counts cover only this command's
        // output.
        ShadowToneGenerator.reset();

        type("say hi");
        waitLine("你说道：hi");
        waitLine("店小二");
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(ToneGenerator.TONE_PROP_ACK, ShadowToneGenerator.getPlayedTones().get(0).type());
        assertTrue(shadowOf(vibrator).isVibrating());

        ShadowToneGenerator.reset();
        type("beep");
        waitLine("叮叮叮叮");
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(ToneGenerator.TONE_PROP_BEEP2, ShadowToneGenerator.getPlayedTones().get(0).type());
    }

    @Test
    public void soundAndVibrationFollowTheirSettings() {
        open();
        login();
        PreferencesHelper prefs = prefs();
        // With both settings off, the beep line plays no tone and leaves the vibrator idle.
        prefs.setAuditoryEnabled(false);
        prefs.setHapticEnabled(false);
        ShadowToneGenerator.reset();

        type("beep");
        waitLine("叮叮叮叮");

        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication()
                .getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void forumBackTwiceAndALostServiceLeaveTheScreen() {
        open();

        view(R.id.goto_forum).performClick();
        Intent browser = shadowOf(mMud).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.17mud.com", browser.getDataString());

        // The first back press only warns; the second finishes the activity.
        mMud.onBackPressed();
        assertEquals("再按一次退出武林MUD", ShadowToast.getTextOfLatestToast());
        assertFalse(mMud.isFinishing());
        mMud.onBackPressed();
        assertTrue(mMud.isFinishing());
    }

    @Test
    public void aLostServiceClosesTheScreen() {
        open();

        // Simulates the system dropping the service by calling the screen's bound connection
        // callback directly.
        shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0)
                .onServiceDisconnected(null);

        assertTrue(mMud.isFinishing());
    }
}
