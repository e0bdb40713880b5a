package im.crisp.client.b.e.a.c;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.cache.Analytics;
import im.crisp.client.model.Author;
import im.crisp.client.ui.support.ClientInfo;
import im.crisp.client.ui.support.ShapeDrawable;
import im.crisp.client.ui.support.ThemeHelper;

/**
 * Operator avatar cell that shows either a picture or a "N+" overflow badge, toggling visibility
 * because holders are recycled.
 */
final class c extends RecyclerView.ViewHolder {
    private final AppCompatTextView b_3;
    private final AppCompatImageView a_3;

    public c(@NonNull View itemView) {
        super(itemView);

        a_3 = itemView.findViewById(R.id.image_operator);
        b_3 = itemView.findViewById(R.id.text_more);
    }

    public final void a(int count) {
        a_3.setVisibility(View.GONE);
        b_3.setVisibility(View.VISIBLE);
        // Shows the total count given, e.g. 7 operators yield "7+".
        b_3.setText(count + "+");
        b_3.setBackgroundDrawable(new ShapeDrawable(ThemeHelper.ThemeColor.getThemeColor().getShade600(), 32));
    }

    public final void a(@NonNull Author operator) {
        b_3.setVisibility(View.GONE);
        a_3.setVisibility(View.VISIBLE);

        // Loads the operator avatar at 32dp converted to pixels.
        Analytics.getInstance().loadAvatar(a_3, (int) ClientInfo.dpToPx(32), operator);
    }
}
