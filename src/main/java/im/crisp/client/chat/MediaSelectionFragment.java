/*
 * Hosts a two-tab picker in which two checkboxes act as tab buttons, switching between a smileys
 * child fragment and a GIF picker child fragment that each sit in their own placeholder.
 * currentTab holds the selected tab, and applyTab makes the checkboxes and placeholder visibility
 * match it. The checkbox listeners change the tab, and so does MediaSelectionListener through
 * setTab followed by refreshTab. applyTheme colours the separator and tints the checkboxes from
 * the current theme, and the listener re-runs it on notifications. The listener is registered with
 * ActionDispatcher only between onStart and onStop.
 */
package im.crisp.client.chat;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import im.crisp.client.R;
import im.crisp.client.socket.ActionDispatcher;
import im.crisp.client.ui.support.ClientInfo;
import im.crisp.client.ui.support.ShapeDrawable;
import im.crisp.client.ui.support.ThemeHelper;

public final class MediaSelectionFragment extends Fragment {
    public enum Tab {SMILEYS, GIFS}

    private FrameLayout smileysContainer;
    private View separator;
    private AppCompatCheckBox smileysCheckBox;
    private AppCompatCheckBox gifsCheckBox;
    private FrameLayout smileysPlaceholder;
    private FrameLayout gifsPlaceholder;
    /**
     * Defaults to SMILEYS, which onCreateView applies before any user input.
     */
    private Tab currentTab = Tab.SMILEYS;
    /**
     * Created once with the fragment and kept for its whole life, so the same instance that
     * onStart adds is the one onStop removes.
     */
    private final ActionDispatcher.EventListener listener = new MediaSelectionListener(this);

    /**
     * Called only on first creation, because on recreation the child fragment manager restores
     * both children itself, and adding them again would put a second copy in each placeholder.
     */
    private void addChildFragments() {
        final FragmentManager manager = getChildFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        final SmileysFragment smileysFragment = new SmileysFragment();
        transaction.add(R.id.fragment_smileys_placeholder, smileysFragment);
        final GifPickerFragment gifsFragment = new GifPickerFragment();
        transaction.add(R.id.fragment_gifs_placeholder, gifsFragment);
        // commit schedules the transaction, so the children attach after this method returns
        // rather than inside it.
        transaction.commit();
    }

    // Accessors used by MediaSelectionListener.
    public static Tab setTab(MediaSelectionFragment fragment, Tab tab) {
        fragment.currentTab = tab;
        return tab;
    }

    /**
     * Called after the first applyTab in onCreateView, so that initial call cannot re-enter
     * through these listeners.
     */
    private void setupListeners() {
        smileysContainer.setOnClickListener(view -> ActionDispatcher.getInstance().notifyLoading(false));
        smileysCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only a change to checked acts, so the unchecked notification fired when applyTab
            // clears the other box is ignored.
            if (isChecked) {
                currentTab = Tab.SMILEYS;
                applyTab();
            }
        });
        gifsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                currentTab = Tab.GIFS;
                applyTab();
            }
        });
    }

    public static void refreshTab(MediaSelectionFragment fragment) {
        fragment.applyTab();
    }

    public static void refreshTheme(MediaSelectionFragment fragment) {
        fragment.applyTheme();
    }

    /**
     * The active tab's box is checked and disabled so it cannot be tapped off, which would leave
     * neither tab selected; the other box is unchecked and enabled. For a tap on GIFs, its
     * listener sets GIFS and calls this method. Unchecking smileys then fires that box's listener
     * with false, which is ignored, and checking GIFs again does not notify because it is already
     * checked.
     */
    private void applyTab() {
        switch (currentTab) {
            case SMILEYS:
                gifsCheckBox.setChecked(false);
                smileysCheckBox.setChecked(true);
                gifsCheckBox.setEnabled(true);
                smileysCheckBox.setEnabled(false);
                gifsPlaceholder.setVisibility(View.GONE);
                smileysPlaceholder.setVisibility(View.VISIBLE);
                return;

            case GIFS:
                smileysCheckBox.setChecked(false);
                gifsCheckBox.setChecked(true);
                gifsCheckBox.setEnabled(false);
                smileysCheckBox.setEnabled(true);
                smileysPlaceholder.setVisibility(View.GONE);
                gifsPlaceholder.setVisibility(View.VISIBLE);
                break;

            default:
                return;
        }
    }

    /**
     * Reads the theme on every call, so re-running it after a theme change updates the colours in
     * place.
     */
    private void applyTheme() {
        final ThemeHelper.ThemeColor theme = ThemeHelper.ThemeColor.getThemeColor();
        final int brandColor = theme.getRegular();
        final int whiteColor = getResources().getColor(R.color.crisp_white_regular);
        final int borderColor = theme.getShade600();

        separator.setBackgroundColor(borderColor);

        smileysCheckBox.setBackgroundDrawable(new ShapeDrawable(whiteColor, ClientInfo.dpToPx(2)));
        gifsCheckBox.setBackgroundDrawable(new ShapeDrawable(whiteColor, ClientInfo.dpToPx(2)));

        // Order matters here. A ColorStateList picks the first matching entry, and the empty set
        // matches any state, so it must come last. Checked boxes get the brand colour and all
        // other boxes get white.
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };
        final int[] colors = new int[]{
                brandColor,
                whiteColor
        };
        final ColorStateList stateList = new ColorStateList(states, colors);
        ViewCompat.setBackgroundTintList(smileysCheckBox, stateList);
        ViewCompat.setBackgroundTintList(gifsCheckBox, stateList);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.crisp_fragment_media_selection, container, false);
        smileysContainer = rootView.findViewById(R.id.background_media_selection);
        separator = rootView.findViewById(R.id.separator_media_selection);
        smileysCheckBox = rootView.findViewById(R.id.checkbox_smileys);
        gifsCheckBox = rootView.findViewById(R.id.checkbox_gifs);
        smileysPlaceholder = rootView.findViewById(R.id.fragment_smileys_placeholder);
        gifsPlaceholder = rootView.findViewById(R.id.fragment_gifs_placeholder);

        if (savedInstanceState == null) {
            addChildFragments();
        }
        // Tab and theme are applied on every view creation, because these views are new even when
        // the children were restored.
        applyTab();
        applyTheme();
        setupListeners();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events reach the fragment only while it is started, and onCreateView has already run by
        // then, so listener callbacks find the views set.
        ActionDispatcher.getInstance().addListener(listener);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActionDispatcher.getInstance().removeListener(listener);
    }

}
