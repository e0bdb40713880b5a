package im.crisp.client.b.e.a.d;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.socket.event.HelpdeskArticles;

/**
 * Article row whose root view is the text view itself.
 */
public class b extends RecyclerView.ViewHolder {
    private final AppCompatTextView a;
    private final a b;

    public b(@NonNull View itemView, a listener) {
        super(itemView);

        this.a = (AppCompatTextView) itemView;
        this.b = listener;
    }

    public final void a(@NonNull HelpdeskArticles.Article article) {
        a.setText(article.getTitle());
        // With a null listener no click handler is set, though a recycled row may keep an earlier
        // one.
        if (b != null) a.setOnClickListener(v -> b.a(article));
    }

    public interface a {
        void a(HelpdeskArticles.Article article);
    }
}
