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
import im.crisp.client.ui.support.f;
import im.crisp.client.ui.support.k;
import im.crisp.client.ui.support.o;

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
        final int sizeInPx = (int) f.a(a_3);
        final int marginPx = (int) f.a(b);
        final int paddingPx = (int) f.a(padded ? c_2 : 0);
        final RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(sizeInPx, sizeInPx);
        if (f.f()) {
            layoutParams.setMargins(paddingPx, 0, marginPx, 0);
        } else {
            layoutParams.setMargins(marginPx, 0, paddingPx, 0);
        }
        d.setLayoutParams(layoutParams);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void a(@NonNull Activity activity, @NonNull im.crisp.client.b.b.a.b channel) {
        final int icon = channel.a();
        // A zero icon means no resource, so the previous image is kept.
        if (icon != 0) this.d.setImageResource(icon);
        a(channel.b() == im.crisp.client.b.b.a.c.HELPDESK);

        final Context context = Crisp.a();
        // Without a context no colours are applied and the button keeps its layout defaults.
        if (context != null) {
            final int white = context.getResources().getColor(R.color.crisp_white_regular);
            final int themeShade = o.a.getThemeColor().getShade600();

            // Pressed state is listed first because ColorStateList picks the first matching entry;
            // the empty set is the fallback.
            final int[][] states = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}};
            int[] mainColors, altColors;

            final k imageBackground = new k(white, 30);

            this.d.setBackgroundDrawable(imageBackground);

            if (channel.b() == im.crisp.client.b.b.a.c.HELPDESK) {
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
            channel.a(activity);
        });
    }
}
