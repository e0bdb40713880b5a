package im.crisp.client.b.e.a.d;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.socket.event.HelpdeskArticles;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for helpdesk article rows; clicks are forwarded to the listener passed in.
 */
public class a extends RecyclerView.Adapter<b> {
    private List<HelpdeskArticles.Article> a = new ArrayList<>();
    private final b.a b;

    public a(b.a listener) {
        this.b = listener;
    }

    public final void a(@NonNull List<HelpdeskArticles.Article> articles) {
        // Keeps the given list by reference and refreshes every row.
        this.a = articles;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return a.size();
    }

    @Override
    public void onBindViewHolder(@NonNull b holder, int position) {
        final HelpdeskArticles.Article item = a.get(position);
        holder.a(item);
    }

    @NonNull
    @Override
    public b onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisp_row_helpdesk_article, parent, false);
        return new b(view, b);
    }
}
