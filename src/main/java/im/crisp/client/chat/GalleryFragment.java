/*
 * Shows the image files from ConfigStore as a full-screen gallery you can swipe through, with
 * previous, next, download, close and zoom-reset buttons. The pager's adapter reports each page's
 * top offset and zoom changes back through the ZoomListener callbacks, and the offsets are kept
 * per page so the controls' top margin follows the current page. currentPosition is the shared
 * index that page selection, the navigation buttons and the download all read. A download goes
 * through a storage permission request whose answer arrives in onResult; on Android 10 and later
 * it skips the request and goes straight to onResult.
 */
package im.crisp.client.chat;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.cache.ConfigStore;
import im.crisp.client.model2.File2;
import im.crisp.client.socket.ActionDispatcher;
import im.crisp.client.ui.gallery.ImagePagerAdapter;
import im.crisp.client.ui.gallery.ZoomableImageView;
import im.crisp.client.ui.support.ClientInfo;
import im.crisp.client.ui.support.GalleryPager;
import im.crisp.client.ui.support.PermissionManager;
import im.crisp.client.ui.support.ShapeDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GalleryFragment extends Fragment implements ZoomableImageView.ZoomListener, PermissionManager.Callback {

    /**
     * Links the permission request to its answer in onResult, which ignores any other request
     * code.
     */
    private static final int REQUEST_WRITE_STORAGE = 0x3000;

    /**
     * Read once when the fragment is built; every index used here, currentPosition and pageOffsets
     * alike, points into this list.
     */
    private final List<File2> items = ConfigStore.getInstance().getImageFiles();

    private int currentPosition;

    /**
     * One offset per item, all starting at 0, so pageOffsets.get(currentPosition) has a value
     * before the adapter reports a real one; three images start as [0, 0, 0].
     */
    private final List<Integer> pageOffsets = new ArrayList<>(Collections.nCopies(items.size(), 0));

    private GalleryPager viewPager;

    private AppCompatImageButton previousButton;

    private FrameLayout controlsContainer;

    private AppCompatImageButton downloadButton;

    private AppCompatImageButton closeButton;

    private AppCompatImageButton nextButton;

    private AppCompatImageButton zoomButton;

    /**
     * The image that is zoomed in, or null when none is; a non-null value locks the pager and
     * shows the zoom-reset button.
     */
    private ZoomableImageView zoomedImage;

    public GalleryFragment() {
        // With no selected item the gallery opens on the first image.
        this(null);
    }

    private GalleryFragment(File2 selectedItem) {
        // No item, or an item missing from the list (indexOf gives -1), falls back to position 0;
        // selecting the third image gives currentPosition 2.
        int selectedIndex = selectedItem != null ? items.indexOf(selectedItem) : -1;
        currentPosition = selectedIndex != -1 ? selectedIndex : 0;
    }

    public static GalleryFragment newInstance(File2 selectedItem) {
        return new GalleryFragment(selectedItem);
    }

    // Static entry points for shared click listeners

    public static void dispatchNextClick(GalleryFragment fragment, View view) {
        fragment.onNextClicked(view);
    }

    public static void dispatchPreviousClick(GalleryFragment fragment, View view) {
        fragment.onPreviousClicked(view);
    }

    /**
     * DispatchingClickListener uses this for id 0 to reach the private zoom-reset handler.
     */
    public static void dispatchZoomResetClick(GalleryFragment fragment, View view) {
        fragment.onZoomResetClicked(view);
    }

    public static void dispatchDownloadClick(GalleryFragment fragment, View view) {
        fragment.requestStoragePermission(view);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching, since the fragment's view is added to the container by the
        // fragment manager.
        View rootView = inflater.inflate(R.layout.crisp_fragment_gallery, container, false);

        // Images pager
        viewPager = new GalleryPager(inflater.getContext());
        // The fragment is passed as the adapter's listener, so page offsets and zoom changes come
        // back through onOffsetChanged and onZoomChanged.
        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(getContext(), items, this);
        viewPager.setAdapter(imagePagerAdapter);
        // Set after the adapter so the pager can open on the chosen image.
        viewPager.setCurrentItem(currentPosition);
        FrameLayout viewPagerContainer = rootView.findViewById(R.id.gallery_pager_placeholder);
        viewPagerContainer.addView(viewPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Buttons
        controlsContainer = rootView.findViewById(R.id.gallery_controls);
        previousButton = rootView.findViewById(R.id.gallery_previous);
        downloadButton = rootView.findViewById(R.id.gallery_download);
        closeButton = rootView.findViewById(R.id.gallery_close);
        nextButton = rootView.findViewById(R.id.gallery_next);
        zoomButton = rootView.findViewById(R.id.gallery_zoom);
        applyButtonBackgrounds();
        // Sets the navigation buttons for the starting position before any page-change event
        // arrives.
        updateNavigationButtons();

        // Listeners
        attachListeners();

        return rootView;
    }

    @Override
    public void onResult(int requestCode, String permission, int result) {
        // Only an answer for this request code and the write permission does anything;
        // requestStoragePermission also calls this directly with a granted result on Android 10
        // and later.
        if (requestCode == REQUEST_WRITE_STORAGE) {
            if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    // Downloads the image that is current when the answer arrives, which is read
                    // from currentPosition at that moment.
                    File2 file = items.get(currentPosition);
                    Uri downloadUri = Uri.parse(file.getUrl().toString());
                    String fileName = file.getName();

                    // Saves under the public Downloads directory with the file's own name and
                    // keeps a notification visible while the download runs and after it completes.
                    DownloadManager.Request request = new DownloadManager.Request(downloadUri)
                            .setTitle(fileName)
                            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

                    // Start download
                    DownloadManager manager = (DownloadManager) Crisp.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                    // The system download service runs the request from here on, apart from this
                    // fragment's lifecycle.
                    manager.enqueue(request);
                } else {
                    // A denied permission only shows a long toast; nothing is downloaded.
                    Toast.makeText(getActivity(), getResources().getText(R.string.crisp_permission_writeexternalstorage_failed), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Every page's offset is stored, but only the current page moves the controls, and an offset
     * change on it also brings hidden controls back.
     */
    @Override
    public void onOffsetChanged(int position, int offset) {
        // Update offset
        pageOffsets.set(position, offset);
        // Apply new offset only when it's changed on current page
        if (position == currentPosition) {
            applyTopMargin();
            showControls();
        }
    }

    /**
     * Stores the image the adapter reports and, from it, refreshes the pager lock, the controls
     * and the zoom button.
     */
    @Override
    public void onZoomChanged(ZoomableImageView zoomedImage) {
        this.zoomedImage = zoomedImage;
        updateViewState();
    }

    /**
     * Attach all required listeners for user actions
     */
    private void attachListeners() {
        if (items.size() > 1) {   // No need to setup pagination for less than 2 items
            // Only registered for two or more images; with one image the pager can't change page,
            // so currentPosition stays put.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Do nothing here as changes are applied once the page is selected
                }

                @Override
                public void onPageSelected(int position) {
                    // Must be updated before applyTopMargin and updateNavigationButtons, since
                    // both read it.
                    currentPosition = position;

                    applyTopMargin();
                    updateNavigationButtons();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Hide controls while the pager moves
                    switch (state) {
                        case ViewPager.SCROLL_STATE_IDLE:
                            showControls();
                            break;
                        case ViewPager.SCROLL_STATE_DRAGGING:
                        case ViewPager.SCROLL_STATE_SETTLING:
                            hideControls();
                            break;
                    }
                }
            });
        }
        // Previous and next are wired even for a single image, since updateNavigationButtons hides
        // both in that case.
        previousButton.setOnClickListener(this::onPreviousClicked);
        nextButton.setOnClickListener(this::onNextClicked);
        // The close button dispatches a reset through ActionDispatcher and removes the gallery from
        // the back stack.
        closeButton.setOnClickListener((v) -> {
            ActionDispatcher.getInstance().notifyReset();
            if (getFragmentManager() != null) {
                // Pops back to and including the back-stack entry named "Gallery", so the gallery
                // must be added to the back stack under that exact name.
                getFragmentManager().popBackStack("Gallery", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
        downloadButton.setOnClickListener(this::requestStoragePermission);
        zoomButton.setOnClickListener(this::onZoomResetClicked);
    }

    private void onPreviousClicked(View view) {
        // Has no bounds check of its own; the button is hidden at position 0, so the pager is not
        // asked for -1.
        viewPager.setCurrentItem(currentPosition - 1, true);
    }

    private void onNextClicked(View view) {
        // Has no bounds check of its own; the button is hidden on the last image.
        viewPager.setCurrentItem(currentPosition + 1, true);
    }

    private void requestStoragePermission(View view) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // From Android 10 the download manager saves to Downloads without a storage permission.
            onResult(REQUEST_WRITE_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            return;
        }
        // On older versions this fragment is the callback, so the user's answer arrives later in
        // onResult; the title and reason text shown with the request come from string resources.
        PermissionManager.getInstance().requestPermissions(getActivity(), REQUEST_WRITE_STORAGE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, getResources().getString(R.string.crisp_permission_writeexternalstorage_title), getResources().getString(R.string.crisp_permission_writeexternalstorage_why), this);
    }

    /**
     * Expects zoomedImage to be set; the zoom button that calls this is visible only while it is.
     */
    private void onZoomResetClicked(View view) {
        zoomedImage.resetZoom();
        // Cleared before updateViewState so that call unlocks the pager, shows the controls and
        // hides the zoom button.
        zoomedImage = null;

        updateViewState();
    }

    private void hideControls() {
        // Checked first so a visibility that is already in place is not set again.
        if (controlsContainer.getVisibility() != View.GONE) {
            controlsContainer.setVisibility(View.GONE);
        }
    }

    private void showControls() {
        if (controlsContainer.getVisibility() != View.VISIBLE) {
            controlsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates whether the pager is locked and if the zoom reset button should be visible.
     *
     * While an item is zoomed in, the pager is locked and the controls are hidden.
     */
    private void updateViewState() {
        if (zoomedImage != null) {
            viewPager.setEnabled(false);
            hideControls();
            zoomButton.setVisibility(View.VISIBLE);
        } else {
            viewPager.setEnabled(true);
            showControls();
            zoomButton.setVisibility(View.GONE);
        }
    }

    private void applyButtonBackgrounds() {
        int backgroundColor = getResources().getColor(R.color.crisp_chat_imagegallery_button_normal_background);
        // One drawable instance with a radius argument of 40 dp, converted to pixels, is shared by
        // all five buttons.
        ShapeDrawable backgroundDrawable = new ShapeDrawable(backgroundColor, (int) ClientInfo.dpToPx(40));

        previousButton.setBackgroundDrawable(backgroundDrawable);
        downloadButton.setBackgroundDrawable(backgroundDrawable);
        closeButton.setBackgroundDrawable(backgroundDrawable);
        nextButton.setBackgroundDrawable(backgroundDrawable);
        zoomButton.setBackgroundDrawable(backgroundDrawable);
    }

    /**
     * Moves the controls down by the current page's reported offset; an offset of 120 becomes a
     * top margin of 120 pixels.
     */
    private void applyTopMargin() {
        // As controls are in FrameLayout, it's safe to cast
        ((FrameLayout.LayoutParams) controlsContainer.getLayoutParams()).topMargin = pageOffsets.get(currentPosition);
    }

    /**
     * With three images, position 0 shows only next, 2 only previous and 1 both; with a single
     * image, position 0 takes the first branch and both buttons are hidden.
     */
    private void updateNavigationButtons() {
        if (currentPosition == 0) {
            // Only show next button if this is first item
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(items.size() > 1 ? View.VISIBLE : View.GONE);
        } else if (currentPosition == items.size() - 1) {
            // Only show previous button if this is last item
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
        } else {
            // Show both buttons when any other item is selected
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }
}
