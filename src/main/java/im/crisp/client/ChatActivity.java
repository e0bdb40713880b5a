/*
 * Hosts the Crisp chat screen. onCreate requires Crisp.configure to have set a website id first,
 * stores the application context, applies the no-action-bar theme and, on a fresh start only, adds
 * a ChatFragment to its placeholder. The root layout pads itself for the side and bottom system
 * insets and passes only the top inset down to its children. On destroy it returns control to
 * Crisp, which applies deferred configuration and clears the stored context.
 */
package im.crisp.client;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import im.crisp.client.chat.ChatFragment;
import im.crisp.client.ui.support.PermissionManager;
import im.crisp.client.ui.support.ThemeHelper;

public final class ChatActivity extends AppCompatActivity {
    private void addChatFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ChatFragment chatFragment = new ChatFragment();
        fragmentTransaction.add(R.id.fragment_chat_placeholder, chatFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is an AssertionError, so callers that catch only Exception will not catch it.
        if (Crisp.getWebsiteId() == null) {
            throw new AssertionError("Crisp ChatBox SDK has not been configured yet. Please make sure to call Crisp.configure(String websiteID) first!");
        }

        Crisp.setContext(this.getApplicationContext());

        int theme = ThemeHelper.getNoActionBarStyle();
        setTheme(theme);
        setContentView(R.layout.crisp_activity_chat);

        FrameLayout rootView = findViewById(R.id.content_chat);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, insets) -> {
            rootView.setPadding(insets.getSystemWindowInsetLeft(),
                    0,
                    insets.getSystemWindowInsetRight(),
                    insets.getSystemWindowInsetBottom());
            // Only the top inset is passed on to the children
            return insets.replaceSystemWindowInsets(0, insets.getSystemWindowInsetTop(), 0, 0);
        });

        // Add fragment to content
        if (savedInstanceState == null) {
            // Skipped on recreation because the fragment manager restores the existing
            // ChatFragment, and adding another would stack a second one.
            addChatFragment();
        }
    }

    private void updateSystemUiVisibility() {
        // Lays the content out behind the system bars, which the insets listener offsets with
        // padding; it is reapplied on every resume and every focus change.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Apply the configuration and state of Crisp that were put off while the chat was open
        Crisp.restorePendingState();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        PermissionManager.getInstance().cancelRequests(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSystemUiVisibility();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        updateSystemUiVisibility();
    }
}
