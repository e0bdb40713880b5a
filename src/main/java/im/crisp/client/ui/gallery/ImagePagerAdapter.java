package im.crisp.client.ui.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import im.crisp.client.model2.File2;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Maintains a view pager for image gallery
 */
public class ImagePagerAdapter extends PagerAdapter {
    // Host context
    private final Context context;
    // List of files to navigate
    private final List<File2> items;
    // Callback for image zooming changes
    private final WeakReference<ZoomableImageView.ZoomListener> listenerRef;
    /**
     * Constructs a new image pager adapter
     *
     * @param context the host context
     * @param items   the image files
     */
    public ImagePagerAdapter(Context context, List<File2> items, ZoomableImageView.ZoomListener listener) {
        super();
        this.context = context;
        this.items = items;
        // Held weakly; once collected, new pages get a reference to null and skip notifications.
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fresh view per page; destroyed pages are removed, never reused.
        ZoomableImageView view = new ZoomableImageView(context);
        // The position tells the listener which page reported its offset.
        view.setPosition(position);
        view.setListener(listenerRef.get());
        view.setImageURL(items.get(position).getUrl());
        // MATCH_PARENT makes the measured size equal the page, which the fit computation reads.
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the view itself, so identity is enough.
        return view == object;
    }
}
