package im.crisp.client.ui.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import im.crisp.client.cache.Analytics;

import java.net.URL;

/**
 * An image view that shows the image at a URL, fetched in the background.
 */
public class RemoteImageView extends AppCompatImageView {
    protected boolean loaded;

    private URL url;

    public RemoteImageView(Context context) {
        super(context);
        init(context);
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RemoteImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
    }

    public void setImageURL(URL url) {
        this.url = url;
        loaded = false;
        setImageDrawable(null);
        if (url == null) {
            return;
        }
        final URL requested = url;
        Analytics.getInstance().loadBitmap(url, url.toString(), bitmap -> {
            if (isLaidOut()) {
                show(requested, bitmap);
            } else {
                // The view is given the image once it has its size, which the gallery fits it to.
                addOnLayoutChangeListener(new OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(android.view.View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                        removeOnLayoutChangeListener(this);
                        show(requested, bitmap);
                    }
                });
            }
        });
    }

    private void show(URL requested, Bitmap bitmap) {
        // A row bound to another URL meanwhile keeps its own image.
        if (requested.equals(this.url)) {
            loaded = true;
            setBitmap(bitmap);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }
}
