/*
 * Shows the smileys from Smiley.getList() in a grid, with a decoration that spaces the cells. Each
 * created view gets a new decoration along with its layout manager. SmileysListener calls
 * refreshSmileys, which runs prepareSmileys. The listener is registered with ActionDispatcher only
 * while the fragment is started.
 */
package im.crisp.client.chat;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.socket.ActionDispatcher;
import im.crisp.client.ui.support.ClientInfo;
import im.crisp.client.ui.support.Smiley;
import im.crisp.client.chat.picker.smiley.SmileysAdapter;

/**
 * Grid of smileys with SPAN_COUNT columns; the adapter is built in onAttach and reused by each new
 * view, which gets its own layout manager.
 */
public final class SmileysFragment extends Fragment {
    private static final String TAG = "h";
    /**
     * Columns per row; GridSpacingDecoration also divides adapter positions by this value to find
     * the row.
     */
    private static final int SPAN_COUNT = 8;
    /**
     * In dp; onCreateView converts it to pixels with ClientInfo.dpToPx and truncates the result to
     * int.
     */
    private static final int SPACING = 10;

    private SmileysAdapter smileysAdapter;
    private GridLayoutManager layoutManager;
    private final ActionDispatcher.EventListener listener = new SmileysListener(this);

    private void prepareSmileys() {

    }

    // Accessor used by SmileysListener.
    public static void refreshSmileys(SmileysFragment fragment) {
        fragment.prepareSmileys();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        smileysAdapter = new SmileysAdapter(Smiley.getList());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.crisp_fragment_smileys, container, false);
        final RecyclerView recyclerView = rootView.findViewById(R.id.recycler_smileys);
        layoutManager = new GridLayoutManager(inflater.getContext(), SPAN_COUNT);
        recyclerView.setLayoutManager(layoutManager);
        // Each call adds a decoration, but always to the RecyclerView just inflated for this view,
        // so decorations do not pile up.
        recyclerView.addItemDecoration(new GridSpacingDecoration((int) ClientInfo.dpToPx(SPACING)));
        recyclerView.setAdapter(smileysAdapter);
        prepareSmileys();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        ActionDispatcher.getInstance().addListener(listener);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActionDispatcher.getInstance().removeListener(listener);
    }

    /**
     * Gives each cell half the spacing on the left and on the right, so neighbours sit a full
     * spacing apart, and adds a full spacing above every row but the first.
     */
    public static final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // The first row gets no top spacing.
            final int top = (parent.getChildLayoutPosition(view) / SPAN_COUNT == 0) ? 0 : spacing;
            // The row is the position divided by SPAN_COUNT, so position 7 is in row 0 with no top
            // gap and position 8 starts row 1. Halving is integer division: a spacing of 15 px
            // gives 7 px per side and 14 px between neighbours.
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
            outRect.top = top;
            // The bottom offset stays 0, so the vertical gap comes only from the next row's top
            // offset.
            outRect.bottom = 0;
        }
    }

}
