/*
 * Turns any drawable into a bitmap shader and fills the canvas with it, so the image repeats in
 * the given tile mode. The constructor does all the work once: a BitmapDrawable lends its own
 * bitmap, and any other drawable is first drawn into a new bitmap of its intrinsic size. After
 * that, draw, setAlpha and setColorFilter only act on the one Paint.
 */
package im.crisp.client.ui.support;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Draws the image of a drawable repeated over its whole bounds.
 */
public final class TileDrawable extends Drawable {
    private final Paint paint = new Paint();

    public TileDrawable(Drawable drawable, Shader.TileMode mode) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Drawables with no intrinsic size report -1, and createBitmap rejects sizes below 1,
            // so each side is raised to at least 1 pixel; a plain color becomes a 1x1 tile.
            bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        paint.setShader(new BitmapShader(bitmap, mode, mode));
    }

    @Override
    public void draw(Canvas canvas) {
        // drawPaint fills the canvas's whole clip rather than getBounds(), so the tiles cover
        // whatever area the caller lets the canvas draw.
        canvas.drawPaint(paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
