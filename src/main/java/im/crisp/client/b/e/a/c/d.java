package im.crisp.client.b.e.a.c;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.model.Author;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows at most four cells: the first three operators, then a count badge in the fourth.
 */
public final class d extends RecyclerView.Adapter<c> {
    private static final int a = 3;
    private final ArrayList<Author> b;

    public d(List<Author> authors) {
        // Copies the list so later changes by the caller do not alter the item count.
        this.b = new ArrayList<>(authors);
    }

    @Override
    public int getItemCount() {
        // With four or fewer authors the count equals the list size, but index 3 still becomes the
        // badge.
        return Math.min(b.size(), 4);
    }

    @Override
    public void onBindViewHolder(@NonNull c holder, int position) {
        if (position < a) {
            holder.a(b.get(position));
        } else {
            // the last slot shows the total operator count
            holder.a(b.size());
        }
    }

    @NonNull
    @Override
    public c onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.crisp_row_operator,
                parent,
                false
        );
        return new c(view);
    }
}
