package im.crisp.client.ui.support;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Drawable rendering a bitmap as a rectangle, a circle or a rounded rectangle.
 */
public final class BitmapRoundDrawable extends Drawable {
    /**
     * Paint rendering the bitmap through a BitmapShader.
     */
    private final Paint paint;
    /**
     * Corner radius.
     */
    private final float radius;
    /**
     * Size of the drawable.
     */
    private final RectF bounds = new RectF();
    /**
     * Rectangular shape (default).
     */
    public static final int SHAPE_RECT = 0;
    /**
     * Circle shape.
     */
    public static final int SHAPE_CIRCLE = -1;

    /**
     * Small corner for avatar.
     * 10dp
     */
    public static final float CORNER_SMALL = ClientInfo.dpToPx(10);

    /**
     * Large image.
     * 64dp
     */
    public static final float SIZE_LARGE = ClientInfo.dpToPx(64);
    /**
     * Medium image.
     * 54dp
     */
    public static final float SIZE_MEDIUM = ClientInfo.dpToPx(54);

    /**
     * Small spacing.
     * 16dp
     */
    public static final float SPACING_SMALL = ClientInfo.dpToPx(16);

    /**
     * Dialog width.
     * 180dp
     */
    public static final float WIDTH_DIALOG = ClientInfo.dpToPx(180);

    /**
     * Small height.
     * 100dp
     */
    public static final float HEIGHT_SMALL = ClientInfo.dpToPx(100);

    /**
     * Padding.
     * 16dp
     */
    public static final float PADDING = ClientInfo.dpToPx(16);

    /**
     * Maximum width.
     * 300dp
     */
    public static final int MAX_WIDTH = (int) ClientInfo.dpToPx(300);

    /**
     * Minimum height.
     * 100dp
     */
    public static final int MIN_HEIGHT = (int) ClientInfo.dpToPx(100);

    /**
     * Constructor.
     *
     * @param bitmap to be turned into a Shader
     * @param radius for `canvas.drawRoundRect` - Use static `SHAPE_RECT` or `SHAPE_CIRCLE` or a custom value
     */
    public BitmapRoundDrawable(Bitmap bitmap, float radius) {
        // 0 draws a plain rectangle, -1 a circle, and any other value is a corner radius. A real
        // corner radius of exactly -1 therefore cannot be requested.
        this.radius = radius;
        // use the bitmap as the texture for the shape
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // initialize new paint that uses the bitmap for rendering
        paint = new Paint();
        paint.setAntiAlias(true);
        // The shader is not scaled: bitmap pixels map 1:1 from the top-left of the bounds. CLAMP
        // repeats the edge pixels wherever the bounds exceed the bitmap.
        paint.setShader(bitmapShader);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // is this a rectangle drawable?
        if (radius == SHAPE_RECT) {
            canvas.drawRect(bounds, paint);
        } else {
            // do we want a circle or a rounded rectangle?
            if (radius == SHAPE_CIRCLE) {
                // Radii of half the width and half the height. Square bounds give a circle; 100x60
                // bounds give an ellipse with radii 50 and 30.
                canvas.drawRoundRect(bounds, bounds.width() / 2, bounds.height() / 2, paint);
            } else {
                canvas.drawRoundRect(bounds, radius, radius, paint);
            }
        }
    }

    @Override
    public int getOpacity() {
        // Rounded corners and circles leave transparent areas.
        return radius == SHAPE_RECT ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }

    @Override
    public void onBoundsChange(@NonNull Rect bounds) {
        super.onBoundsChange(bounds);
        // Only the size is kept. The shape is drawn from the canvas origin, not from the bounds'
        // left and top.
        this.bounds.set(0, 0, bounds.width(), bounds.height());
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and color filter are applied through the shared paint.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
