/*
 * Binds one helpdesk article row: the row's root view is its title text, and a click hands the
 * bound article to the listener.
 */
package im.crisp.client.ui.helpdesk;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.socket.event.HelpdeskArticles;

public class ArticleViewHolder extends RecyclerView.ViewHolder {
    private final AppCompatTextView titleText;
    private final OnArticleClickListener listener;

    public ArticleViewHolder(@NonNull View itemView, OnArticleClickListener listener) {
        super(itemView);

        // The item layout's root must be a text view, or this cast throws.
        this.titleText = (AppCompatTextView) itemView;
        this.listener = listener;
    }

    public final void bind(@NonNull HelpdeskArticles.Article article) {
        titleText.setText(article.getTitle());
        // Rebinding replaces the click handler, so a click reports the latest article.
        if (listener != null) titleText.setOnClickListener(v -> listener.onArticleClick(article));
    }

    public interface OnArticleClickListener {
        void onArticleClick(HelpdeskArticles.Article article);
    }
}
