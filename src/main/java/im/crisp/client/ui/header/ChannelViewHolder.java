/*
 * Renders one channel button in the header. bind sets the icon, sizes the button through
 * applyLayout, colours it from the theme and opens the channel on tap. Helpdesk channels get
 * padding and inverted colours compared with the other channels. The colouring is skipped when
 * Crisp returns no context.
 */
package im.crisp.client.ui.header;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.model.Channels;
import im.crisp.client.ui.support.ClientInfo;
import im.crisp.client.ui.support.ShapeDrawable;
import im.crisp.client.ui.support.ThemeHelper;

final class ChannelViewHolder extends RecyclerView.ViewHolder {
    /**
     * These sizes are in dp and are turned into pixels by ClientInfo.dpToPx in applyLayout.
     */
    private static final int SIZE_DP = 30;
    private static final int PADDING_DP = 4;
    private static final int MARGIN_DP = 6;

    private final AppCompatImageButton channelButton;

    public ChannelViewHolder(@NonNull View itemView) {
        super(itemView);
        channelButton = itemView.findViewById(R.id.image_channel);
    }

    /**
     * Sizes the channel button and puts the padding on the leading side, swapping margins when
     * ClientInfo.isRtl() is true so right-to-left layouts mirror correctly.
     */
    private void applyLayout(boolean padded) {
        // Each call builds fresh LayoutParams: a 30dp square with a 6dp margin on one side and 4dp
        // (helpdesk) or 0 on the other.
        final int sizeInPx = (int) ClientInfo.dpToPx(SIZE_DP);
        final int marginPx = (int) ClientInfo.dpToPx(MARGIN_DP);
        final int paddingPx = (int) ClientInfo.dpToPx(padded ? PADDING_DP : 0);
        final RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(sizeInPx, sizeInPx);
        if (ClientInfo.isRtl()) {
            layoutParams.setMargins(paddingPx, 0, marginPx, 0);
        } else {
            layoutParams.setMargins(marginPx, 0, paddingPx, 0);
        }
        channelButton.setLayoutParams(layoutParams);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void bind(@NonNull Activity activity, @NonNull Channels.Channel channel) {
        final int icon = channel.getIconResId();
        // A zero id means there is no icon, so whatever image the reused button already holds
        // stays.
        if (icon != 0) this.channelButton.setImageResource(icon);
        applyLayout(channel.getType() == Channels.ChannelType.HELPDESK);

        final Context context = Crisp.getContext();
        if (context != null) {
            final int white = context.getResources().getColor(R.color.crisp_white_regular);
            final int themeShade = ThemeHelper.ThemeColor.getThemeColor().getShade600();

            // The pressed state comes first because ColorStateList takes the first matching set,
            // and the empty set matches every state.
            final int[][] states = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}};
            int[] mainColors, altColors;

            final ShapeDrawable imageBackground = new ShapeDrawable(white, 30);

            this.channelButton.setBackgroundDrawable(imageBackground);

            // Helpdesk shows a theme-shade icon on white, which turns into a white icon on theme
            // shade when pressed. Other channels start with a white icon on theme shade and swap
            // when pressed.
            if (channel.getType() == Channels.ChannelType.HELPDESK) {
                mainColors = new int[]{white, themeShade};
                altColors = new int[]{themeShade, white};
            } else {
                mainColors = new int[]{themeShade, white};
                altColors = new int[]{white, themeShade};
            }

            final ColorStateList channelForeground = new ColorStateList(states, mainColors);
            ImageViewCompat.setImageTintList(this.channelButton, channelForeground);

            final ColorStateList channelBackground = new ColorStateList(states, altColors);
            ViewCompat.setBackgroundTintList(this.channelButton, channelBackground);
        }

        // The listener captures this bind's channel and activity, so each rebind replaces it.
        this.channelButton.setOnClickListener(v -> {
            channel.open(activity);
        });
    }
}
