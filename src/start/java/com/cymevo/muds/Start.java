package com.cymevo.muds;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.cymevo.muds.main.MainActivity;
import com.cymevo.muds.mud.MudActivity;

import mudserver.WulinMudServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app under Robolectric, its Android here, as a user starts it, prints the main
 * screen, opens the first site against the stand-in game server and prints the game screen.
 * Asserts nothing; `mvn -q test-compile exec:exec@start` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Runs the test through JUnit so it can start from a plain main. Exit code is 0 only when the
     * run succeeded, and each failure's trace is printed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Started before the app launches and stopped in finally, so the port is freed even when
        // the run fails.
        WulinMudServer server = new WulinMudServer(WulinMudServer.DEFAULT_PORT);
        server.start();
        try {
            MainActivity main = AppDriver.launchMain().get();
            System.out.println("== 主界面 ==");
            System.out.println(((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
            for (String row : AppDriver.rows((RecyclerView) main.findViewById(R.id.mudsites_recycler_view))) {
                System.out.println(row);
            }

            Intent intent = AppDriver.tapSite(main, 0);
            MudActivity mud = AppDriver.launchMud(intent).get();
            // The name prompt shows that the server's greeting was received and shown.
            AppDriver.waitForLine(mud, "英文名字");
            System.out.println("== 游戏界面 ==");
            for (String line : AppDriver.screen(mud)) {
                System.out.println(line);
            }
        } finally {
            server.stop();
        }
    }
}
