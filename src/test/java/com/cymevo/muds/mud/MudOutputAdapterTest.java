package com.cymevo.muds.mud;

import static org.junit.Assert.assertEquals;

import android.text.SpannedString;
import android.widget.FrameLayout;

import com.cymevo.muds.data.model.MudDisplayInfo;
import com.cymevo.muds.widget.MudTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The game screen keeps only the newest lines, as many as the display count.
 */
@RunWith(RobolectricTestRunner.class)
public class MudOutputAdapterTest {

    private static MudDisplayInfo line(int n) {
        return new MudDisplayInfo(new SpannedString("line " + n));
    }

    /**
     * Reads a position the way the list would: it creates a holder of view type 0 under a
     * throwaway FrameLayout, binds it, and takes the text of its item view, which must be a
     * MudTextView.
     */
    private static String textAt(MudOutputAdapter adapter, int position) {
        MudOutputAdapter.MudItemHolder holder =
                adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(holder, position);
        return ((MudTextView) holder.itemView).getText().toString();
    }

    @Test
    public void theOldestLinesGoOnceTheCountIsPassed() {
        // The second argument is the line limit.
        MudOutputAdapter adapter = new MudOutputAdapter(null, 64);
        for (int i = 0; i < 64; i++) {
            adapter.append(line(i));
        }
        assertEquals(64, adapter.getItemCount());
        assertEquals("line 0", textAt(adapter, 0));

        adapter.append(line(64));
        assertEquals(64, adapter.getItemCount());
        assertEquals("line 1", textAt(adapter, 0));

        List<MudDisplayInfo> burst = new ArrayList<>();
        for (int i = 65; i < 75; i++) {
            burst.add(line(i));
        }
        adapter.addpendAll(burst);
        assertEquals(64, adapter.getItemCount());
        assertEquals("line 11", textAt(adapter, 0));
        assertEquals("line 74", textAt(adapter, 63));
    }
}
