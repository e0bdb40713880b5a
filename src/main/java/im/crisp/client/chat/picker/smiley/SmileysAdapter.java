/*
 * Feeds a list of smileys to a RecyclerView, inflating one row layout for each holder and binding
 * the smiley at each position through SmileyViewHolder.
 */
package im.crisp.client.chat.picker.smiley;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.ui.support.Smiley;

import java.util.List;

public class SmileysAdapter extends RecyclerView.Adapter {

    /**
     * Stored by reference, so the list's size at each call sets the item count.
     */
    private final List<Smiley> smileys;

    public SmileysAdapter(List<Smiley> smileys) {

        this.smileys = smileys;
    }

    @Override
    public int getItemCount() {
        return smileys.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding is handled by specific holder
        ((SmileyViewHolder) holder).bind(smileys.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View messageRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisp_row_smiley, parent, false);
        return new SmileyViewHolder(messageRowView);
    }
}
