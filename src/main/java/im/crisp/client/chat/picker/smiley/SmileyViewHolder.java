/*
 * Row holder for one smiley in the picker list: it shows the smiley's drawable and, on tap, passes
 * the smiley to ActionDispatcher.
 */
package im.crisp.client.chat.picker.smiley;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.socket.ActionDispatcher;
import im.crisp.client.ui.support.Smiley;

final class SmileyViewHolder extends RecyclerView.ViewHolder {

    private final AppCompatImageView smileyImage;

    public SmileyViewHolder(View itemView) {
        super(itemView);

        smileyImage = itemView.findViewById(R.id.image_smiley);
    }

    public final void bind(Smiley smiley) {
        smileyImage.setImageResource(smiley.getDrawableResId());
        // The listener is replaced on every bind, so a recycled row reports the smiley it shows
        // now.
        smileyImage.setOnClickListener(view -> ActionDispatcher.getInstance().notifySmiley(smiley));
    }
}
