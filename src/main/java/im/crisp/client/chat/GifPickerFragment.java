/*
 * Shows a grid of animated images in five columns with a search box, asking ActionDispatcher for
 * matching results as the user types. Each text change records the query and restarts a 100 ms
 * timer; only when the timer fires is searchAnimations called, so quick typing sends one search. A
 * GifPickerListener, registered between onStart and onStop, feeds results into gifAdapter and may
 * start searches itself. The timer is cancelled in onDestroy.
 */
package im.crisp.client.chat;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.socket.ActionDispatcher;
import im.crisp.client.chat.picker.gif.GifsAdapter;
import im.crisp.client.ui.support.ClientInfo;

import java.util.Timer;
import java.util.TimerTask;

public final class GifPickerFragment extends Fragment {
    private static final String TAG = "d";

    /**
     * Columns in the grid; the spacing decoration also uses it to find the first row.
     */
    private static final int SPAN_COUNT = 5;
    /**
     * Debounce delay: typing "a" then "ab" within 100 ms cancels the first task and sends one
     * search for "ab".
     */
    private static final int SEARCH_DELAY_MS = 100;
    private static final String DEFAULT_QUERY = "";
    private static final int PADDING_DP = 5;
    private static final int ITEM_SPACING_DP = 3;

    private SearchView searchView;
    GifsAdapter gifAdapter;
    /**
     * Written on the UI thread by the text listener and read by SearchTask on the timer thread.
     */
    private String query = DEFAULT_QUERY;
    /**
     * One Timer thread per fragment instance, cancelled in onDestroy. SearchTask runs on that
     * thread, not the UI thread, so it reads the query field from there.
     */
    private final Timer searchTimer = new Timer();
    private TimerTask searchTask;
    /**
     * Set by the listener once results arrive; while true, session changes don't start new
     * searches.
     */
    private boolean awaitingResults;
    private GridLayoutManager layoutManager;

    private void setupSearchView() {
        /* Consume clicks. */
        searchView.setOnClickListener(null);
        // Both callbacks return false, leaving SearchView's own handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                query = newText;
                scheduleSearch();
                return false;
            }
        });
    }

    /**
     * Clears the box without submitting and resets the stored query to match.
     */
    void resetQuery() {
        searchView.setQuery(DEFAULT_QUERY, false);
        query = DEFAULT_QUERY;
    }


    void setupLayout() {
    }

    boolean isAwaitingResults() {
        return awaitingResults;
    }

    void setAwaitingResults(boolean awaitingResults) {
        this.awaitingResults = awaitingResults;
    }

    /**
     * Cancelling the pending task before scheduling keeps at most one search waiting. After
     * onDestroy the timer is cancelled, and Timer.schedule then throws IllegalStateException, so
     * this must not run after destruction.
     */
    void scheduleSearch() {
        if (searchTask != null) {
            searchTask.cancel();
            searchTask = null;
        }
        searchTask = new SearchTask();
        searchTimer.schedule(searchTask, SEARCH_DELAY_MS);
    }

    /**
     * Runs on the timer thread and reads query at fire time, so it searches the latest text, not
     * the text when it was scheduled.
     */
    private class SearchTask extends TimerTask {
        @Override
        public void run() {
            ActionDispatcher.getInstance().searchAnimations(query);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The adapter is created once per attach, and onCreateView reuses it, so a recreated view
        // gets the same adapter and its items.
        gifAdapter = new GifsAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.crisp_fragment_gifs, container, false);

        searchView = root.findViewById(R.id.search_gifs);
        RecyclerView recyclerView = root.findViewById(R.id.recycler_gifs);
        // A layout manager serves one list only, so each new view gets its own.
        layoutManager = new GridLayoutManager(inflater.getContext(), SPAN_COUNT);
        recyclerView.setLayoutManager(layoutManager);
        // Padding and spacing are given in dp and turned into whole pixels here.
        recyclerView.addItemDecoration(
                new GridSpacingItemDecoration((int) ClientInfo.dpToPx(PADDING_DP), (int) ClientInfo.dpToPx(ITEM_SPACING_DP))
        );
        recyclerView.setAdapter(gifAdapter);

        setupLayout();
        setupSearchView();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        ActionDispatcher.getInstance().addListener(eventListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        ActionDispatcher.getInstance().removeListener(eventListener);
    }

    /**
     * Stops the timer thread and drops any waiting search.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        searchTimer.cancel();
    }

    /**
     * Splits the horizontal gap evenly on both sides of each cell and adds a top gap to every row
     * except the first.
     */
    public static final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int horizontalSpacing;

        private final int verticalSpacing;

        public GridSpacingItemDecoration(int horizontalSpacing, int verticalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {

            int above;

            // Rows come from the layout position: with five columns, position 7 is in row 1 and
            // gets the vertical gap on top, while positions 0 to 4 get none.
            int position = parent.getChildLayoutPosition(view);
            int row = position / SPAN_COUNT;
            // Integer halving: a 5 px gap gives 2 px on each side, so neighbours sit 4 px apart.
            outRect.right = horizontalSpacing / 2;
            outRect.bottom = 0;
            outRect.left = horizontalSpacing / 2;

            if (row == 0) {
                above = 0;
            } else {
                above = verticalSpacing;
            }

            outRect.top = above;
        }
    }

    private final ActionDispatcher.EventListener eventListener = new GifPickerListener(this);
}
