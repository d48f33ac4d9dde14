/*
 * Runs MudHsm under Robolectric against the first configured site, records every Message it
 * publishes in mMessages, and polls that list with AppDriver.waitFor until a wanted state or text
 * appears. hasState and hasLine scan from a given index, so a test can note mMessages.size()
 * before an action and accept only messages that come after it. The tests cover a refused
 * connection, a subscriber that takes only the first message, and a login, game over and reset
 * against a locally started WulinMudServer.
 */
package com.cymevo.muds.mud;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import com.cymevo.muds.AppDriver;
import com.cymevo.muds.MainApplication;
import com.cymevo.muds.data.local.MudSession;
import com.cymevo.muds.data.model.MudDisplayInfo;
import com.cymevo.muds.data.model.MudSite;
import com.cymevo.muds.injection.component.ApplicationComponent;
import com.cymevo.muds.util.hsm.QEvent;

import mudserver.WulinMudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's state machine as the presenter drives it, on the shipped site (127.0.0.1:4000).
 */
@RunWith(RobolectricTestRunner.class)
public class MudHsmTest {

    /**
     * Filled only by the subscription made in startHsm; JUnit builds a new instance for each test,
     * so each test starts with an empty list.
     */
    private final List<Message> mMessages = new ArrayList<>();

    /**
     * The subscription is made before start so that messages published from start onward are
     * recorded.
     */
    private MudHsm startHsm() {
        ApplicationComponent component = MainApplication.get(RuntimeEnvironment.getApplication()).getComponent();
        // toBlocking().first() blocks until the first site list is emitted; get(0) throws if that
        // list is empty.
        MudSite site = component.dataManager().getMudSites().toBlocking().first().get(0);
        MudHsm hsm = new MudHsm(component.dataManager(), component.preferencesHelper());
        hsm.messages().subscribe(message -> mMessages.add(message));
        hsm.start(Robolectric.buildService(MudSession.class).create().get(), site);
        return hsm;
    }

    /**
     * from is an index into mMessages; subList throws if it is larger than the current size.
     */
    private boolean hasState(int state, int from) {
        for (Message message : mMessages.subList(from, mMessages.size())) {
            if (message.what == MudHsm.MSG_TYPE_STATE && message.arg1 == state) {
                return true;
            }
        }
        return false;
    }

    /**
     * The cast assumes every MSG_TYPE_INFOS message carries a List of MudDisplayInfo in obj;
     * anything else fails with ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private boolean hasLine(String text, int from) {
        for (Message message : mMessages.subList(from, mMessages.size())) {
            if (message.what == MudHsm.MSG_TYPE_INFOS) {
                for (MudDisplayInfo info : (List<MudDisplayInfo>) message.obj) {
                    // Matches a substring of the plain text, so spans and styling do not affect
                    // the match.
                    if (info.getSpanned().toString().contains(text)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Test
    public void aRefusedConnectionReportsItsErrorCode() {
        startHsm(); // no server listens

        AppDriver.waitFor(() -> hasState(MudHsm.STATE_ERROR, 0));
        // Every recorded message with arg1 equal to STATE_ERROR must carry 500 in arg2.
        for (Message message : mMessages) {
            if (message.arg1 == MudHsm.STATE_ERROR) {
                assertEquals("a socket error", 500, message.arg2);
            }
        }
    }

    @Test
    public void aSubscriberMayLeaveWhileItIsNotified() {
        MudHsm hsm = startHsm();
        List<Message> firstOnly = new ArrayList<>();
        // first() ends this subscription from inside its own first notification; the later wait
        // still reaching the error state shows that delivery to the other subscriber goes on.
        hsm.messages().first().subscribe(message -> firstOnly.add(message));

        AppDriver.waitFor(() -> hasState(MudHsm.STATE_ERROR, 0));
        assertEquals(1, firstOnly.size());
    }

    @Test
    public void aResetAfterGameOverConnectsAgainAndShowsTheServersOutput() throws Exception {
        // stop runs in the finally block, so a failing wait does not leave the server holding its
        // port.
        WulinMudServer server = new WulinMudServer(WulinMudServer.DEFAULT_PORT);
        server.start();
        try {
            MudHsm hsm = startHsm();
            AppDriver.waitFor(() -> hasState(MudHsm.STATE_LOGIN, 0));
            hsm.sendCmd(WulinMudServer.KNOWN_ID);
            AppDriver.waitFor(() -> hasState(MudHsm.STATE_LOGIN_PWD, 0));
            // With this password the machine is expected to reach STATE_GAME_OVER rather than a
            // playing state.
            hsm.sendCmd("000000");
            AppDriver.waitFor(() -> hasState(MudHsm.STATE_GAME_OVER, 0));
            // Everything from this index on was published after the reset.
            int before = mMessages.size();

            hsm.dispatch(new QEvent(MudHsm.MUD_RESET_SIG));

            // Both the login prompt text and STATE_LOGIN must appear after the reset, showing that
            // the machine reconnected.
            AppDriver.waitFor(() -> hasLine("英文名字", before));
            AppDriver.waitFor(() -> hasState(MudHsm.STATE_LOGIN, before));
        } finally {
            server.stop();
        }
    }
}
