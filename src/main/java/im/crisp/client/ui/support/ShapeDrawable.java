package im.crisp.client.ui.support;

import android.graphics.drawable.GradientDrawable;

/**
 * Colored shape drawable: either a rounded rectangle or a circle.
 */
public final class ShapeDrawable extends GradientDrawable {
    /**
     * 16dp converted to pixels once, at class initialization.
     */
    public static final float DEFAULT_CORNER_RADIUS = ClientInfo.dpToPx(16);

    /**
     * Rounded rectangle.
     *
     * @param color  of the rectangle
     * @param cornerRadius corner radius of the rectangle
     */
    public ShapeDrawable(int color, float cornerRadius) {
        // An int second argument selects the circle constructor; pass a float (e.g. 16f) to get
        // this rounded rectangle.
        setColor(color);
        setCornerRadius(cornerRadius);
    }

    /**
     * Circle.
     *
     * @param color  of the circle
     * @param diameter width and height of the circle
     */
    public ShapeDrawable(int color, int diameter) {
        setShape(GradientDrawable.OVAL);
        setColor(color);
        // Sets the intrinsic width and height; the full diameter, not half of it.
        setSize(diameter, diameter);
    }
}
