/*
 * Message row that shows a poll's text in a themed bubble with a picker list below it. Each bind
 * recolours the bubble, sets the text and gives the list a new IdentityPickerAdapter built from
 * the poll and the session time. The spacing decoration is added once in the constructor.
 */
package im.crisp.client.ui.message.holder;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.model2.Poll;
import im.crisp.client.ui.support.ClientInfo;
import im.crisp.client.ui.support.Smiley;
import im.crisp.client.ui.support.ThemeHelper;

final class TextMessageHolder extends MessageHolder {

    private final TextView messageText;

    private final CardView messageContent;

    private final RecyclerView pickerRecycler;

    /**
     * 8 dp converted to pixels once and shared by every holder as the gap between picker rows.
     */
    private static final int itemSpacing = (int) ClientInfo.dpToPx(8);

    private IdentityPickerAdapter pickerAdapter;

    public static final class TopSpacingDecoration extends RecyclerView.ItemDecoration {

        private final int verticalSpacingHeight;

        public TopSpacingDecoration(int height) {
            this.verticalSpacingHeight = height;
        }

        @Override
        public void getItemOffsets(Rect outRect,
                                   View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = 0;
            // Only the first child has no gap above it, so n rows get n-1 gaps; three rows at 8 dp
            // get two 8 dp gaps.
            if (parent.getChildLayoutPosition(view) == 0) {
                // Top spacing should be 0 for first item
                outRect.top = 0;
            } else {
                outRect.top = verticalSpacingHeight;
            }
        }
    }

    public TextMessageHolder(View view) {
        super(view);

        messageContent = view.findViewById(R.id.message_content);
        messageText = view.findViewById(R.id.text_message);
        pickerRecycler = view.findViewById(R.id.picker_message);

        // Added once here and not in bind, since each decoration that is added adds its offsets
        // again.
        pickerRecycler.addItemDecoration(new TopSpacingDecoration(itemSpacing));
    }

    private void applyBubbleColor() {
        messageContent.setCardBackgroundColor(ThemeHelper.ThemeColor.getThemeColor().getRegular());
    }

    public final void bind(Poll poll, long sessionTime) {

        applyBubbleColor();

        messageText.setText(Smiley.getSmiledString(poll.getText()));

        // A new adapter on every bind keeps a recycled row from showing the previous poll's
        // choices.
        pickerAdapter = new IdentityPickerAdapter(poll, sessionTime);
        pickerRecycler.setAdapter(pickerAdapter);
    }
}
