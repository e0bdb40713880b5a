/*
 * Message row for the typing indicator: a themed bubble whose three dots bounce in turn, with an
 * avatar slot that keeps its space but is never shown. Both avatar setters call the base class
 * first and then force the avatar back to invisible, so the base class can't make it visible.
 * startDotAnimation colours the bubble and starts three repeating animators.
 */
package im.crisp.client.ui.message.holder;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

import androidx.cardview.widget.CardView;

import im.crisp.client.R;
import im.crisp.client.ui.support.ThemeHelper;

final class TypingIndicatorHolder extends MessageHolder {

    private final CardView messageContent;

    private final View dot1;

    private final View dot2;

    private final View dot3;

    public TypingIndicatorHolder(View view) {
        super(view);

        messageContent = view.findViewById(R.id.message_content);

        dot1 = view.findViewById(R.id.compose_dot_1);
        dot2 = view.findViewById(R.id.compose_dot_2);
        dot3 = view.findViewById(R.id.compose_dot_3);
    }

    private void applyBubbleColor() {
        messageContent.setCardBackgroundColor(ThemeHelper.ThemeColor.getThemeColor().getRegular());
    }

    @Override
    public void setAvatarVisible(boolean isAvatarVisible) {
        super.setAvatarVisible(isAvatarVisible);

        // Keep the avatar's space, but never show it

        avatarView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setOutgoing(boolean outgoing) {
        super.setOutgoing(outgoing);

        // Keep the avatar's space, but never show it

        avatarView.setVisibility(View.INVISIBLE);
    }

    public final void startDotAnimation() {
        // The colour is applied again on each start, so the bubble follows the current theme.
        applyBubbleColor();

        // In each cycle a dot rests for the first half, rises 5 pixels by three quarters and drops
        // back at the end; at 1500 ms that means resting until 750 ms, the top at 1125 ms and back
        // down at 1500 ms.
        PropertyValuesHolder pvhDots = PropertyValuesHolder.ofKeyframe("translationY",
                Keyframe.ofFloat(0f, 0),
                Keyframe.ofFloat(.5f, 0),
                Keyframe.ofFloat(.75f, -5),
                Keyframe.ofFloat(1f, 0)
        );

        // One values holder serves all three animators, and each animator applies it to its own
        // dot.
        ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(dot1, pvhDots);
        animator1.setDuration(1500);
        animator1.setRepeatCount(ValueAnimator.INFINITE);

        ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(dot2, pvhDots);
        animator2.setDuration(1500);
        // Start delays of 0, 250 and 500 ms put the dots out of phase, so they rise one after
        // another.
        animator2.setStartDelay(250);
        animator2.setRepeatCount(ValueAnimator.INFINITE);

        ObjectAnimator animator3 = ObjectAnimator.ofPropertyValuesHolder(dot3, pvhDots);
        animator3.setDuration(1500);
        animator3.setStartDelay(500);
        animator3.setRepeatCount(ValueAnimator.INFINITE);

        animator1.start();
        animator2.start();
        animator3.start();
    }
}
