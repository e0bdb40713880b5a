/*
 * Message row that shows text with an optional link preview: a clickable title bar with an icon,
 * and an image that can carry a play button for videos. bindPreview fills or clears the preview
 * parts from a Link, bindText sets the text through Smiley.getSmiledString, and setOutgoing
 * recolours the bubble, text and title bar for the sender's side. Rows are recycled, so each bind
 * sets or resets every preview view instead of leaving earlier state behind.
 */
package im.crisp.client.ui.message.holder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ImageViewCompat;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.model.Link;
import im.crisp.client.ui.support.ClientInfo;
import im.crisp.client.ui.support.RemoteImageView;
import im.crisp.client.ui.support.ShapeDrawable;
import im.crisp.client.ui.support.Smiley;
import im.crisp.client.ui.support.ThemeHelper;

final class PreviewMessageHolder extends MessageHolder {

    private final LinearLayout titleContainer;

    private final AppCompatImageView titleIcon;

    private final AppCompatTextView titleText;

    private final FrameLayout imagePreviewContainer;

    private final RemoteImageView imagePreview;

    private final AppCompatImageView playButton;

    private final TextView messageText;

    private final CardView messageContent;

    public PreviewMessageHolder(Context context, View view) {
        super(view);

        messageContent = view.findViewById(R.id.message_content);

        messageText = view.findViewById(R.id.text_message);

        imagePreviewContainer = view.findViewById(R.id.image_preview_message);
        FrameLayout backgroundImagePreviewContainer = view.findViewById(R.id.background_image_preview_message_placeholder);
        imagePreview = new RemoteImageView(context);
        // The remote image view is created in code and fills the placeholder frame in both
        // directions, since -1 is MATCH_PARENT.
        backgroundImagePreviewContainer.addView(imagePreview, new ViewGroup.LayoutParams(-1, -1));
        playButton = view.findViewById(R.id.play_image_preview_message);

        titleContainer = view.findViewById(R.id.title_preview_message);
        titleIcon = view.findViewById(R.id.icon_title_preview_message);
        titleText = view.findViewById(R.id.text_title_preview_message);
    }

    public final void bindPreview(Context context, Link link) {
        // A null link hides the whole preview, removes its listeners and drops the text's minimum
        // width to 0; a link instead sets a minimum width of 180 dp.
        if (link == null) {

            // Reset title container

            titleContainer.setOnClickListener(null);
            titleContainer.setVisibility(View.GONE);

            titleIcon.setImageDrawable(null);
            titleIcon.setVisibility(View.GONE);

            titleText.setText(null);

            // Reset image preview

            imagePreviewContainer.setOnClickListener(null);
            imagePreviewContainer.setVisibility(View.GONE);
            imagePreview.setImageDrawable(null);
            playButton.setVisibility(View.GONE);

            // Reset text

            messageText.setMinWidth(0);

        } else {

            // Icon & title

            if (link.hasIcon()) {
                // The icon's visibility follows link.hasIcon() so a row reused from a link that
                // had an icon does not keep showing it.
                titleIcon.setImageResource(link.getIconRes());
                titleIcon.setVisibility(View.VISIBLE);

            } else {
                titleIcon.setImageDrawable(null);
                titleIcon.setVisibility(View.GONE);
            }

            titleText.setText(link.getTitle());

            // The title bar and the preview image open the same link with the context passed to
            // this bind.
            titleContainer.setOnClickListener(v -> link.open(context));
            titleContainer.setVisibility(View.VISIBLE);

            // Image preview

            if (link.hasPreview()) {
                imagePreview.setImageURL(link.getImage());
                // The play button is shown only for video links.
                playButton.setVisibility(link.isVideo() ? View.VISIBLE : View.GONE);

                imagePreviewContainer.setOnClickListener(v -> link.open(context));
                imagePreviewContainer.setVisibility(View.VISIBLE);
            } else {
                // A recycled row must not keep the image of the message it showed before.
                imagePreview.setImageURL(null);
                imagePreviewContainer.setOnClickListener(null);
                imagePreviewContainer.setVisibility(View.GONE);
            }

            // Text

            messageText.setMinWidth((int) ClientInfo.dpToPx(180));
        }
    }

    public final void bindText(String text) {
        messageText.setText(Smiley.getSmiledString(text));
    }

    @Override
    public void setOutgoing(boolean outgoing) {
        super.setOutgoing(outgoing);

        // Outgoing bubbles are raised with an elevation of 4 and incoming ones lie flat.
        messageContent.setCardElevation(outgoing ? 4 : 0);

        // Apply colors based on theme

        Resources resources = Crisp.getContext().getResources();
        ThemeHelper.ThemeColor themeColor = ThemeHelper.ThemeColor.getThemeColor();
        // The theme's 900 shade and the preview background colour form a pair that swaps by side:
        // an outgoing title bar gets the accent background with preview-coloured icon and text,
        // and an incoming one gets the reverse.
        int accentColor = themeColor.getShade900();
        int previewColor = resources.getColor(R.color.crisp_preview_background);

        // Outgoing bubbles use the fixed mine background colour; incoming ones use the theme's
        // regular colour.
        messageContent.setCardBackgroundColor(outgoing ? resources.getColor(R.color.crisp_chat_bubble_mine_background) : themeColor.getRegular());
        messageText.setTextColor(resources.getColor(outgoing ? R.color.crisp_chat_bubble_mine_foreground : R.color.crisp_chat_bubble_theirs_foreground));
        titleContainer.setBackgroundDrawable(new ShapeDrawable(outgoing ? accentColor : previewColor, ShapeDrawable.DEFAULT_CORNER_RADIUS));
        // A single empty state set matches every state, so the icon gets one tint whatever state
        // it is in.
        ImageViewCompat.setImageTintList(titleIcon, new ColorStateList(new int[][]{new int[]{}}, new int[]{outgoing ? previewColor : accentColor}));

        titleText.setTextColor(outgoing ? previewColor : accentColor);
    }
}
