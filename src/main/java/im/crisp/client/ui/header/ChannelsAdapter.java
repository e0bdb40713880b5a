/*
 * Adapts a fixed list of channels to the header's button row. Each position inflates
 * crisp_row_channel and binds its channel together with the stored activity, which the button
 * passes to channel.open on tap.
 */
package im.crisp.client.ui.header;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.model.Channels;

import java.util.ArrayList;

public final class ChannelsAdapter extends RecyclerView.Adapter<ChannelViewHolder> {

    /**
     * Passed to every bind so that a tapped channel can open from it.
     */
    private final Activity activity;
    /**
     * Held by reference and never changed here. If the caller edits the list, it has to notify the
     * adapter itself.
     */
    private final ArrayList<Channels.Channel> channels;

    public ChannelsAdapter(
            @NonNull Activity activity,
            @NonNull ArrayList<Channels.Channel> channels
    ) {
        this.activity = activity;
        this.channels = channels;
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
        final Channels.Channel channel = channels.get(position);
        holder.bind(activity, channel);
    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.crisp_row_channel,
                parent,
                false
        );
        return new ChannelViewHolder(view);
    }
}
