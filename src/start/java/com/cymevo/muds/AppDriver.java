package com.cymevo.muds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymevo.muds.data.local.MudSession;
import com.cymevo.muds.main.MainActivity;
import com.cymevo.muds.mud.MudActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric as Android would, doing only the system's part: it launches the
 * manifest's launcher activity, hands MudActivity the MudSession binder, and runs the main looper
 * while the app's background threads work. The start and the tests drive the app through it.
 */
public final class AppDriver {

    /**
     * How long waitFor runs the main looper before it fails, in milliseconds (15 seconds).
     */
    private static final long WAIT_MILLIS = 15000;

    private AppDriver() {
    }

    public static ActivityController<MainActivity> launchMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final RecyclerView sites = (RecyclerView) controller.get().findViewById(R.id.mudsites_recycler_view);
        // The site list fills asynchronously, so this waits until at least one row is there.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sites.getAdapter().getItemCount() > 0;
            }
        });
        return controller;
    }

    /**
     * Does the system's part for MudSession (the binder that bindService hands over), then starts
     * the game screen with the intent the main screen sent.
     */
    public static ActivityController<MudActivity> launchMud(Intent intent) {
        // Robolectric binds no service by itself. The binder is registered before the activity is
        // set up, so its bindService call receives this session's binder.
        MudSession session = Robolectric.buildService(MudSession.class).create().get();
        IBinder binder = session.onBind(intent);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MudSession.class), binder);
        return Robolectric.buildActivity(MudActivity.class, intent).setup();
    }

    /**
     * Taps the site row at the position and returns the intent the main screen started.
     */
    public static Intent tapSite(MainActivity activity, int position) {
        RecyclerView sites = (RecyclerView) activity.findViewById(R.id.mudsites_recycler_view);
        // Laid out so the list has child views. getChildAt counts only laid-out children, so the
        // position must fall within the 1080x1920 screen.
        layout(sites);
        sites.getChildAt(position).performClick();
        idle();
        // Null when the tap started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts of the rows of a list, each row's texts joined by " | ". */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (View row : rowViews(list)) {
            rows.add(texts(row));
        }
        return rows;
    }

    /** A view for each row of the list, bound as the list binds it. */
    public static List<View> rowViews(RecyclerView list) {
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creates and binds fresh holders instead of reading children, so every row is
            // covered, including rows that are off screen or not laid out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    /** The lines the game screen shows. */
    public static List<String> screen(Activity mudActivity) {
        return rows((RecyclerView) mudActivity.findViewById(R.id.mud_output_recycler));
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        try {
            // The condition is checked before the first idle. The 20 ms sleep gives background
            // threads time to post their results.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                idle();
                Thread.sleep(20);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until a line of the game screen contains the text. */
    public static void waitForLine(final Activity mudActivity, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String line : screen(mudActivity)) {
                    if (line.contains(text)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = texts(group.getChildAt(i));
                // Skips empty texts, so no separator stands alone. Example: "a", "", "b" gives "a
                // | b".
                if (!text.isEmpty()) {
                    texts.append(texts.length() > 0 ? " | " : "").append(text);
                }
            }
        }
        return texts.toString();
    }
}
