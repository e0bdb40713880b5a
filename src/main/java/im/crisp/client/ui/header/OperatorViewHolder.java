/*
 * Shows one row of the chat header's operator strip, either as an operator's avatar or as an "N+"
 * count badge. Each bind method hides the other mode's view, so a recycled row never shows both.
 */
package im.crisp.client.ui.header;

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

final class OperatorViewHolder extends RecyclerView.ViewHolder {
    private final AppCompatTextView moreText;
    private final AppCompatImageView operatorImage;

    public OperatorViewHolder(@NonNull View itemView) {
        super(itemView);

        operatorImage = itemView.findViewById(R.id.image_operator);
        moreText = itemView.findViewById(R.id.text_more);
    }

    /**
     * The count is followed by "+" (3 gives "3+") and drawn on a disc in the theme's 600 shade.
     */
    public final void bindCount(int count) {
        operatorImage.setVisibility(View.GONE);
        moreText.setVisibility(View.VISIBLE);
        moreText.setText(count + "+");
        moreText.setBackgroundDrawable(new ShapeDrawable(ThemeHelper.ThemeColor.getThemeColor().getShade600(), 32));
    }

    public final void bindOperator(@NonNull Author operator) {
        moreText.setVisibility(View.GONE);
        operatorImage.setVisibility(View.VISIBLE);

        // loadAvatar tags the view with the avatar's key, so an image that arrives after this row
        // is bound to another operator is dropped.
        Analytics.getInstance().loadAvatar(operatorImage, (int) ClientInfo.dpToPx(32), operator);
    }
}
