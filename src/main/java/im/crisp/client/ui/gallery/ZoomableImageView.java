package im.crisp.client.ui.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import im.crisp.client.ui.support.ClientInfo;
import im.crisp.client.ui.support.RemoteImageView;

import java.lang.ref.WeakReference;

/**
 * Handles the image view to perform zooming
 */
public final class ZoomableImageView extends RemoteImageView {

    // Image alignment behave when the image is downscaled
    private final static int ALIGN_HORIZONTAL = 0;
    private final static int ALIGN_VERTICAL = 1;
    // Bottom inset used to obtain the available height
    private final static int BOTTOM_INSET = (int) ClientInfo.dpToPx(72);
    // Definition of zoom state changes
    public interface ZoomListener {
        /**
         * bottom is the pixel row of the fitted image's lower edge, tagged with the pager
         * position.
         */
        void onOffsetChanged(int position, int bottom);
        void onZoomChanged(final ZoomableImageView source);
    }
    // The main image bitmap
    private Bitmap bitmap;
    // Attributes to manage the image zoom
    private int bitmapWidth;
    private int bitmapHeight;
    private int viewWidth;
    private int viewHeight;
    private int availableHeight;
    private float fitScale;
    private float minScale;
    private float maxScale;
    private float scale;
    private float offsetX;
    private float offsetY;
    private boolean zoomed;
    private int alignMode;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    // Listener to image zoom changes
    private WeakReference<ZoomListener> listener;
    // The position in the view pager
    private int position;
    /**
     * Constructs an image view with zoomable capabilities
     *
     * @param context the related activity context
     */
    public ZoomableImageView(Context context) {
        super(context);
    }

    /**
     * Basic constructor which may be triggered by the XML inflater
     *
     * @param context the host context
     * @param attrs   the view attributes
     */
    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Basic constructor which may be triggered by the XML inflater
     *
     * @param context      the host context
     * @param attrs        the view attributes
     * @param defStyleAttr the attribute style
     */
    public ZoomableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Helper method to compute the downscale fit of the bitmap
     */
    private void computeFitScale() {
        // Reads the measured size, so it only gives usable values after layout.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // The bottom inset is reserved; fitting and centering use the height above it, while
        // minScale and panning use the full height.
        availableHeight = viewHeight - BOTTOM_INSET;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        // E.g. view 1080x1920 with a 216 px inset gives 1704 available; bitmap 2160x1704 gives
        // min(0.5, 1.0) = 0.5.
        fitScale = Math.min((float) viewWidth / bitmapWidth, (float) availableHeight / bitmapHeight);
        // Min and max scale and alignMode are set only for oversized bitmaps; otherwise no touch
        // listener is installed, so they are not used.
        if (fitScale < 1) {
            float minX = (float) viewWidth / bitmapWidth;
            float minY = (float) viewHeight / bitmapHeight;
            // For the example, minX 0.5 and minY about 1.13 give minScale 0.5 and
            // ALIGN_HORIZONTAL.
            minScale = Math.min(minX, minY);
            alignMode = minScale == minX ? ALIGN_HORIZONTAL : ALIGN_VERTICAL;
            // For the example, max(2.0, about 0.89) = 2.0.
            maxScale = Math.max((float) bitmapWidth / viewWidth, (float) bitmapHeight / viewHeight);
        }
    }

    /**
     * Helper method to translate the scaled image
     *
     * @param dx the shift amount over x
     * @param dy the shift amount over y
     */
    private void translateBy(float dx, float dy) {
        // Scroll distances are previous minus current, so they are subtracted. A wider image stays
        // within [viewWidth - w, 0], e.g. [-1080, 0] for w 2160; a narrower one stays inside the
        // view.
        float x = offsetX - dx;
        float y = offsetY - dy;
        int w = (int) (bitmapWidth * scale);
        if (w >= viewWidth) {
            // Check along X that we are not shifting too far away
            if (x >= 0) {
                x = 0;
            } else if (x < viewWidth - w) {
                x = viewWidth - w;
            }
        } else if (x <= 0) {
            x = 0;
        } else if (x > viewWidth - w) {
            x = viewWidth - w;
        }
        int h = (int) (bitmapHeight * scale);
        if (h >= viewHeight) {
            // Check along Y that we are not shifting too far away
            if (y >= 0) {
                y = 0;
            } else if (y < viewHeight - h) {
                y = viewHeight - h;
            }
        } else if (y <= 0) {
            y = 0;
        } else if (y > viewHeight - h) {
            y = viewHeight - h;
        }
        // The displayed bitmap is already pre-scaled, so the matrix carries only the translation.
        Matrix matrix = new Matrix();
        matrix.setTranslate(x, y);
        setImageMatrix(matrix);
        offsetX = x;
        offsetY = y;
    }

    /**
     * Helper method to scale the image at the given offset
     *
     * @param scale the new scale
     * @param x     focal point x
     * @param y     focal point y
     */
    private void scaleAt(float scale, float x, float y) {
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // A new scaled copy of the source bitmap is created on every scale step.
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false));
        // Keep the focal point in place while zooming
        int dx = (int) (x - offsetX);
        int dy = (int) (y - offsetY);
        float scaleX = offsetX - ((int) ((dx / this.scale) * scale) - dx);
        float scaleY = offsetY - ((int) ((dy / this.scale) * scale) - dy);
        // Clamp the offset along the aligned axis
        int w = (int) (bitmapWidth * scale);
        int h = (int) (bitmapHeight * scale);
        if (alignMode == ALIGN_HORIZONTAL) {
            if (scaleX < viewWidth - w) {
                scaleX = viewWidth - w;
            } else if (scaleX > 0) {
                scaleX = 0;
            }
        } else if (alignMode == ALIGN_VERTICAL) {
            if (scaleY < viewHeight - h) {
                scaleY = viewHeight - h;
            } else if (scaleY > 0) {
                scaleY = 0;
            }
        }
        matrix = new Matrix();
        matrix.setTranslate(scaleX, scaleY);
        setImageMatrix(matrix);
        // Updated only now because the focal math above needs the previous scale.
        this.scale = scale;
        offsetX = scaleX;
        offsetY = scaleY;
    }

    /**
     * Helper method to enable zooming when a gesture is performed
     */
    private void enableZoom() {
        // The first scale gesture turns on panning and notifies the listener once until resetZoom.
        zoomed = true;
        updateTouchListener();
        ZoomListener l = listener.get();
        if (l != null) {
            l.onZoomChanged(this);
        }
    }

    /**
     * Helper method to init image pan/zoom gestures
     *
     * @param context the host context
     */
    private void initGestures(final Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ZoomGestureListener());
        gestureDetector = new GestureDetector(context, new PanGestureListener());
    }

    /**
     * Helper method to notify about the fit scale offset
     */
    private void notifyPositionChanged() {
        ZoomListener l = listener.get();
        if (l != null) {
            // The fitted image's lower edge in the available area; for the example (1704 - 852) /
            // 2 + 852 = 1278.
            l.onOffsetChanged(position, (int) ((availableHeight - bitmapHeight * fitScale) / 2 + bitmapHeight * fitScale));
        }
    }

    /**
     * Helper method to install the touch callback for image zooming
     */
    private void updateTouchListener() {
        // Touch handling exists only for oversized bitmaps.
        if (fitScale < 1) {
            setOnTouchListener((v, e) -> {
                boolean handled = scaleDetector.onTouchEvent(e);
                // Non-short-circuit | so the pan detector still sees every event once zoomed, even
                // when scaling handled it.
                return zoomed ? handled | gestureDetector.onTouchEvent(e) : handled;
            });
        } else {
            setOnTouchListener(null);
        }
    }

    @Override
    public void init(Context context) {
        // ImageView applies setImageMatrix only with the MATRIX scale type.
        setScaleType(ImageView.ScaleType.MATRIX);
        initGestures(context);
    }

    /**
     * Method to reset the image zoom
     */
    public final void resetZoom() {
        zoomed = false;
        updateTouchListener();
        // Bitmaps smaller than the area are upscaled to fit, since fitScale may exceed 1.
        scale = fitScale;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false));
        // Center the image in the available area
        offsetX = (viewWidth - bitmapWidth * scale) / 2;
        offsetY = (availableHeight - bitmapHeight * scale) / 2;
        matrix = new Matrix();
        matrix.setTranslate(offsetX, offsetY);
        setImageMatrix(matrix);
        // Flag the image as displayed
        loaded = true;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Order matters: resetZoom and notifyPositionChanged both read the fit values computed
        // first.
        computeFitScale();
        resetZoom();
        notifyPositionChanged();
    }

    /**
     * Sets a listener for zoom changes
     *
     * @param listener the zoom callback
     */
    public final void setListener(ZoomListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Sets the current position in the view-pager
     *
     * @param position the current position
     */
    public final void setPosition(int position) {
        this.position = position;
    }

    public class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private ZoomGestureListener() {}

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (!zoomed) {
                enableZoom();
            }
            // Clamped to [minScale, maxScale], e.g. 1.8 * 1.5 = 2.7 becomes 2.0.
            float newScale = Math.max(minScale, Math.min(scale * detector.getScaleFactor(), maxScale));
            scaleAt(newScale, detector.getFocusX(), detector.getFocusY());
            return true;
        }
    }

    public class PanGestureListener extends GestureDetector.SimpleOnGestureListener {
        private PanGestureListener() {}

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            translateBy(distanceX, distanceY);
            return true;
        }
    }
}
