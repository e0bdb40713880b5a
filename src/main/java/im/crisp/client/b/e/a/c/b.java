package im.crisp.client.b.e.a.c;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.model.Channels;

import java.util.ArrayList;

/**
 * Adapter for the fixed channel buttons; the list passed in is used by reference.
 */
public final class b extends RecyclerView.Adapter<a> {

    private final Activity a;
    private final ArrayList<Channels.Channel> b;

    public b(
            @NonNull Activity activity,
            @NonNull ArrayList<Channels.Channel> channels
    ) {
        this.a = activity;
        this.b = channels;
    }

    @Override
    public int getItemCount() {
        return b.size();
    }

    @Override
    public void onBindViewHolder(@NonNull a holder, int position) {
        final Channels.Channel channel = b.get(position);
        // The activity is passed through because a channel needs it to open its target when
        // clicked.
        holder.a(a, channel);
    }

    @NonNull
    @Override
    public a onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.crisp_row_channel,
                parent,
                false
        );
        return new a(view);
    }
}
