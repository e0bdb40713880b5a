/*
 * A RecyclerView adapter that draws one helpdesk article row per item of its current list, and
 * gives every holder it creates the same click listener. setArticles replaces the backing list and
 * redraws all rows. Until setArticles is called, the list is empty and no rows are shown.
 */
package im.crisp.client.ui.helpdesk;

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
public class ArticlesAdapter extends RecyclerView.Adapter<ArticleViewHolder> {
    /**
     * Starts as an empty list, so getItemCount returns zero before any articles arrive.
     */
    private List<HelpdeskArticles.Article> articles = new ArrayList<>();
    private final ArticleViewHolder.OnArticleClickListener listener;

    public ArticlesAdapter(ArticleViewHolder.OnArticleClickListener listener) {
        this.listener = listener;
    }

    public final void setArticles(@NonNull List<HelpdeskArticles.Article> articles) {
        // Keeps the given list by reference and refreshes every row.
        this.articles = articles;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ArticleViewHolder holder, int position) {
        final HelpdeskArticles.Article item = articles.get(position);
        holder.bind(item);
    }

    @NonNull
    @Override
    public ArticleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisp_row_helpdesk_article, parent, false);
        // The listener may be null, and ArticleViewHolder then sets no click handler.
        return new ArticleViewHolder(view, listener);
    }
}
