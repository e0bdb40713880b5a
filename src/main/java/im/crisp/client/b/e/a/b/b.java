package im.crisp.client.b.e.a.b;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.model2.Link;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the GIF picker rows; the list is replaced wholesale rather than diffed.
 */
public class b extends RecyclerView.Adapter<a> {

    private List<Link> a = new ArrayList<>();

    @NonNull
    @Override
    public a onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisp_row_gif, parent, false);
        return new a(view);
    }

    @Override
    public void onBindViewHolder(@NonNull a holder, int position) {
        final Link gif = a.get(position);
        holder.a(gif);
    }

    public final void a(@NonNull List<Link> gifs) {
        // Keeps the caller's list by reference, so later changes to it show only after another
        // notify.
        this.a = gifs;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return a.size();
    }
}
