package im.crisp.client.b.e.a.c;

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

final class a extends RecyclerView.ViewHolder {
    private static final int a_3 = 30;
    private static final int c_2 = 4;
    private static final int b = 6;

    private final AppCompatImageButton d;

    public a(@NonNull View itemView) {
        super(itemView);
        d = itemView.findViewById(R.id.image_channel);
    }

    /**
     * Sizes the channel button and puts the padding on the leading side, swapping margins when
     * f.f() is true so right-to-left layouts mirror correctly.
     */
    private void a(boolean padded) {
        final int sizeInPx = (int) ClientInfo.dpToPx(a_3);
        final int marginPx = (int) ClientInfo.dpToPx(b);
        final int paddingPx = (int) ClientInfo.dpToPx(padded ? c_2 : 0);
        final RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(sizeInPx, sizeInPx);
        if (ClientInfo.isRtl()) {
            layoutParams.setMargins(paddingPx, 0, marginPx, 0);
        } else {
            layoutParams.setMargins(marginPx, 0, paddingPx, 0);
        }
        d.setLayoutParams(layoutParams);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void a(@NonNull Activity activity, @NonNull Channels.Channel channel) {
        final int icon = channel.getIconResId();
        // A zero icon means no resource, so the previous image is kept.
        if (icon != 0) this.d.setImageResource(icon);
        a(channel.getType() == Channels.ChannelType.HELPDESK);

        final Context context = Crisp.getContext();
        // Without a context no colours are applied and the button keeps its layout defaults.
        if (context != null) {
            final int white = context.getResources().getColor(R.color.crisp_white_regular);
            final int themeShade = ThemeHelper.ThemeColor.getThemeColor().getShade600();

            // Pressed state is listed first because ColorStateList picks the first matching entry;
            // the empty set is the fallback.
            final int[][] states = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}};
            int[] mainColors, altColors;

            final ShapeDrawable imageBackground = new ShapeDrawable(white, 30);

            this.d.setBackgroundDrawable(imageBackground);

            if (channel.getType() == Channels.ChannelType.HELPDESK) {
                // Foreground and background arrays are mirrored so pressing swaps the two colours.
                mainColors = new int[]{white, themeShade};
                altColors = new int[]{themeShade, white};
            } else {
                mainColors = new int[]{themeShade, white};
                altColors = new int[]{white, themeShade};
            }

            final ColorStateList channelForeground = new ColorStateList(states, mainColors);
            ImageViewCompat.setImageTintList(this.d, channelForeground);

            final ColorStateList channelBackground = new ColorStateList(states, altColors);
            ViewCompat.setBackgroundTintList(this.d, channelBackground);
        }

        this.d.setOnClickListener(v -> {
            channel.open(activity);
        });
    }
}
