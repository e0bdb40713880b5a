/*
 * Feeds a RecyclerView with GIF rows. Each item inflates crisp_row_gif into a GifViewHolder and
 * binds the Link at its position.
 */
package im.crisp.client.chat.picker.gif;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.model2.Link;

import java.util.ArrayList;
import java.util.List;

public class GifsAdapter extends RecyclerView.Adapter<GifViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 until setGifs is called.
     */
    private List<Link> gifs = new ArrayList<>();

    @NonNull
    @Override
    public GifViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisp_row_gif, parent, false);
        return new GifViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GifViewHolder holder, int position) {
        final Link gif = gifs.get(position);
        holder.bind(gif);
    }

    public final void setGifs(@NonNull List<Link> gifs) {
        // The list is kept by reference, not copied. The full data-change notice makes every
        // visible row rebind.
        this.gifs = gifs;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return gifs.size();
    }
}
