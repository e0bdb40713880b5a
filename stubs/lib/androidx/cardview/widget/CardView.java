// Stand-in for androidx.cardview's CardView: a FrameLayout drawn as a rounded card (background
// colour, corner radius, elevation), from code or from the app:card* attributes of a layout.
package androidx.cardview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baozi.o_sase.R;

public class CardView extends FrameLayout {
    private final GradientDrawable mBackground = new GradientDrawable();

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CardView);
        mBackground.setColor(a.getColor(R.styleable.CardView_cardBackgroundColor, Color.WHITE));
        mBackground.setCornerRadius(a.getDimension(R.styleable.CardView_cardCornerRadius, 0));
        setElevation(a.getDimension(R.styleable.CardView_cardElevation, 0));
        a.recycle();
        setBackground(mBackground);
        setClipToOutline(true);
    }

    public void setCardBackgroundColor(int color) {
        mBackground.setColor(color);
        invalidate();
    }

    public void setCardElevation(float elevation) {
        setElevation(elevation);
    }
}
