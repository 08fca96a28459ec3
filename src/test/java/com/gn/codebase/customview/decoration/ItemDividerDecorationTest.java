/*
 * Checks that ItemDividerDecoration, given an AdapterWrapper over StickyHeaderCallbacks, reserves
 * one header's height above the first row of each section and binds one header per section. A
 * five-row adapter of 50 px rows and header callbacks both read the mutable headerIds list, so
 * changing that list and notifying the adapter regroups the sections. headerSpace turns the
 * laid-out child positions into per-row extra space, and the bound list records which header binds
 * happened. The test lays the list out in a real activity, then changes the ids and lays it out
 * again.
 */
package com.gn.codebase.customview.decoration;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gn.codebase.customview.header.AdapterWrapper;
import com.gn.codebase.customview.header.DecorationPosition;
import com.gn.codebase.customview.header.StickyHeaderCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ItemDividerDecorationTest {
    /**
     * Header views are 30 px tall, distinct from the 50 px rows, so a header's gap cannot be
     * mistaken for a row.
     */
    private static final int HEADER_HEIGHT = 30;

    /**
     * Header id per adapter position, giving section 0 for rows 0 to 1 and section 1 for rows 2 to
     * 4; a section starts wherever the id differs from the previous row's.
     */
    private final List<Long> headerIds = new ArrayList<>(Arrays.asList(0L, 0L, 1L, 1L, 1L));
    /**
     * One entry per header bind, as "section <id> at <position>", so the test can check both which
     * sections got headers and at which row.
     */
    private final List<String> bound = new ArrayList<>();

    /**
     * Row count follows headerIds, so the adapter and the header callbacks always agree on
     * positions.
     */
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> rows = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return headerIds.size();
        }
    };

    /**
     * createHeaderView returns null; the headers used here come from createHeaderViewHolder and
     * bindHeaderView.
     */
    private final StickyHeaderCallbacks headers = new StickyHeaderCallbacks() {
        @Override
        public long getHeaderId(int position) {
            return headerIds.get(position);
        }

        @Override
        public View createHeaderView(ViewGroup parent) {
            return null;
        }

        @Override
        public void bindHeaderView(RecyclerView.ViewHolder holder, int position) {
            bound.add("section " + headerIds.get(position) + " at " + position);
        }

        @Override
        public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HEADER_HEIGHT));
            return new RecyclerView.ViewHolder(view) { };
        }
    };

    /** The space above each row beyond the plain divider gap: a header's height where a section starts. */
    private static List<Integer> headerSpace(RecyclerView list) {
        List<Integer> gaps = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            gaps.add(list.getChildAt(i).getTop() - (i == 0 ? 0 : list.getChildAt(i - 1).getBottom()));
        }
        int divider = Collections.min(gaps.subList(1, gaps.size()));
        for (int i = 1; i < gaps.size(); i++) {
            gaps.set(i, gaps.get(i) - divider);
        }
        return gaps;
    }

    @Test
    public void eachSectionGetsOneHeaderAboveItsFirstRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        ItemDividerDecoration decoration = new ItemDividerDecoration(activity,
                new AdapterWrapper(list, headers, false), false, DecorationPosition.UnderItems);
        decoration.setAdapter(rows);
        list.addItemDecoration(decoration);
        list.setAdapter(rows);
        activity.setContentView(list);
        // Idling the main looper runs the pending layout pass, so the children and header binds
        // exist before the assertions.
        shadowOf(getMainLooper()).idle();

        assertEquals(5, list.getChildCount());
        // Sections start at rows 0 and 2, so only those two rows get the 30 px above them.
        assertEquals(Arrays.asList(HEADER_HEIGHT, 0, HEADER_HEIGHT, 0, 0), headerSpace(list));
        assertEquals(Arrays.asList("section 0 at 0", "section 1 at 2"), bound);

        // A change of the rows regroups them and binds the headers again.
        bound.clear();
        // The ids become [0, 1, 1, 2, 2], so sections now start at rows 0, 1 and 3, which matches
        // the second set of assertions.
        headerIds.set(1, 1L);
        headerIds.set(3, 2L);
        headerIds.set(4, 2L);
        rows.notifyDataSetChanged();
        shadowOf(getMainLooper()).idle();

        assertEquals(Arrays.asList(HEADER_HEIGHT, HEADER_HEIGHT, 0, HEADER_HEIGHT, 0), headerSpace(list));
        assertEquals(Arrays.asList("section 0 at 0", "section 1 at 1", "section 2 at 3"), bound);
    }
}
