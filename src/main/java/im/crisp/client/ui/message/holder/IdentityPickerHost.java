/*
 * Binds one poll choice to a checkbox row and reports a pick to a listener. While the question is
 * unanswered, the row is centred and evenly padded, and checking it calls onOptionSelected. Once
 * answered, the row is disabled and shows whether its choice was selected. It is then
 * start-aligned with padding that mirrors under right-to-left layout.
 */
package im.crisp.client.ui.message.holder;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.model2.Poll;
import im.crisp.client.ui.support.ClientInfo;
import im.crisp.client.ui.support.ShapeDrawable;
import im.crisp.client.ui.support.Smiley;

public class IdentityPickerHost extends RecyclerView.ViewHolder {

    /**
     * Paddings in pixels, converted from dp once when the class loads.
     */
    private static final int verticalPadding = (int) ClientInfo.dp(8);
    private static final int horizontalPadding = (int) ClientInfo.dp(16);
    private static final int smallHorizontalPadding = (int) ClientInfo.dp(8);
    private static final int largeHorizontalPadding = (int) ClientInfo.dp(16);

    private final OnIdentityPickListener listener;

    private final AppCompatCheckBox checkBox;

    public IdentityPickerHost(View view, OnIdentityPickListener listener) {
        super(view);
        // The inflated row layout's root must itself be the checkbox, or this cast fails.
        checkBox = (AppCompatCheckBox) view;
        this.listener = listener;
    }

    public final void bind(Poll.Choice option, boolean answered) {
        checkBox.setText(Smiley.getSmiledString(option.getLabel()));

        final Resources resources = Crisp.getContext().getResources();
        final int normalBackgroundColor = resources.getColor(R.color.crisp_chat_messages_picker_theirs_button_normal_background);
        final int disabledBackgroundColor = resources.getColor(R.color.crisp_chat_messages_picker_theirs_button_disabled_background);

        // Unanswered rows are live buttons; answered rows become a read-only record of the result.
        if (!answered) {
            checkBox.setBackgroundDrawable(new ShapeDrawable(normalBackgroundColor, ClientInfo.dp(2)));
            checkBox.setGravity(Gravity.CENTER_HORIZONTAL);
            checkBox.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            // Only a check to true reports a pick; unchecking is ignored.
            checkBox.setOnCheckedChangeListener((v, checked) -> {
                if (checked) {
                    listener.onOptionSelected(option);
                }
            });
            // Clearing a recycled row's check runs the new listener with false, which it ignores,
            // so no pick is sent.
            checkBox.setChecked(false);
            checkBox.setEnabled(true);
        } else {
            checkBox.setEnabled(false);
            // The listener is removed before setChecked so that showing an already selected choice
            // is not reported as a new pick.
            checkBox.setOnCheckedChangeListener(null);

            final boolean selected = option.isSelected();
            checkBox.setChecked(selected);
            // The selected choice keeps the normal colour and every other choice turns to the
            // disabled colour.
            checkBox.setBackgroundDrawable(new ShapeDrawable(selected ? normalBackgroundColor : disabledBackgroundColor, ClientInfo.dp(2)));
            checkBox.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            boolean rtl = ClientInfo.isRtl();
            // setPadding takes left then right. In left-to-right layout this gives 8dp left and
            // 16dp right, and right-to-left swaps them, so the larger gap is always on the end
            // side.
            checkBox.setPadding(rtl ? largeHorizontalPadding : smallHorizontalPadding, verticalPadding, rtl ? smallHorizontalPadding : largeHorizontalPadding, verticalPadding);
        }
    }

    /**
     * Callback for a checked row; the adapter either implements it itself or passes a caller's
     * listener through.
     */
    public interface OnIdentityPickListener {
        void onOptionSelected(Poll.Choice option);
    }

}
