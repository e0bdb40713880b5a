/*
 * Builds the header's row of operator avatars from a copy of the author list. It has at most four
 * slots: the first three bind individual operators, and a fourth slot, when present, shows the
 * total count.
 */
package im.crisp.client.ui.header;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.model.Author;

import java.util.ArrayList;
import java.util.List;

public final class OperatorsAdapter extends RecyclerView.Adapter<OperatorViewHolder> {
    private static final int SHOWN_OPERATORS = 3;
    private final ArrayList<Author> operators;

    public OperatorsAdapter(List<Author> authors) {
        // Copying keeps the item count steady if the caller later changes its own list.
        this.operators = new ArrayList<>(authors);
    }

    @Override
    public int getItemCount() {
        // For example, 5 operators give 4 items: three avatars, then a count of 5. With 4
        // operators, the fourth slot shows the count 4. 2 operators give just two avatars.
        return Math.min(operators.size(), 4);
    }

    @Override
    public void onBindViewHolder(@NonNull OperatorViewHolder holder, int position) {
        if (position < SHOWN_OPERATORS) {
            holder.bindOperator(operators.get(position));
        } else {
            // the last slot shows the total operator count
            holder.bindCount(operators.size());
        }
    }

    @NonNull
    @Override
    public OperatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.crisp_row_operator,
                parent,
                false
        );
        return new OperatorViewHolder(view);
    }
}
