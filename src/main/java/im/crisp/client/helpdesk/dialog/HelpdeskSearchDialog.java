/*
 * Shows a full-screen helpdesk search: text typed into the search field is debounced on a
 * background Timer and sent through the ActionDispatcher singleton. Results and the suggestion
 * come back through a listener that is registered only between onStart and onStop, and its updates
 * are posted to the UI thread. Tapping a result switches the same view from the search layout to
 * an article layout that loads the article page in a WebView, and links whose base differs from
 * the shown page are handed to an external browser. The query and the open article URL are saved
 * in the instance state and restored when the view is re-created.
 */
package im.crisp.client.helpdesk.dialog;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.cache.ConfigStore;
import im.crisp.client.model.Channels;
import im.crisp.client.model.Message;
import im.crisp.client.model.Settings;
import im.crisp.client.model2.File2;
import im.crisp.client.model2.Link;
import im.crisp.client.socket.ActionDispatcher;
import im.crisp.client.socket.event.BucketUrlEvent;
import im.crisp.client.socket.event.ChatEvent;
import im.crisp.client.socket.event.ConnectionEvent;
import im.crisp.client.socket.event.HelpdeskArticles;
import im.crisp.client.socket.event.HelpdeskSuggestEvent;
import im.crisp.client.socket.event.MediaAnimationEvent;
import im.crisp.client.ui.helpdesk.ArticleViewHolder;
import im.crisp.client.ui.helpdesk.ArticlesAdapter;
import im.crisp.client.ui.support.ClientInfo;
import im.crisp.client.ui.support.InputValidator;
import im.crisp.client.ui.support.ShapeDrawable;
import im.crisp.client.ui.support.Smiley;
import im.crisp.client.ui.support.ThemeHelper;
import im.crisp.client.ui.support.Utils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Dialog used to search the helpdesk.
 */
public final class HelpdeskSearchDialog extends DialogFragment implements ArticleViewHolder.OnArticleClickListener {

    /**
     * Debounce window: each new query cancels the one still pending, so typing "a" then "ab"
     * within 200 ms sends only the search for "ab".
     */
    private static final int SEARCH_DELAY_MS = 200;
    private static final String SEARCH_QUERY_KEY = "searchQuery";
    private static final String ARTICLE_URL_KEY = "articleURL";
    /**
     * Loaded into the WebView when returning to the search layout; currentUrl is set to the same
     * value at that moment.
     */
    private static final String BLANK_URL = "about:blank";

    /**
     * One Timer thread runs every scheduled search for the life of the fragment; it is cancelled
     * in onDestroy.
     */
    private final Timer searchTimer = new Timer();
    /**
     * The search still waiting to run, or null; scheduleSearch cancels and replaces it on each
     * call.
     */
    private TimerTask searchTask;
    /**
     * Spins the loader icon; it is built in onCreateView, started or resumed by startLoader and
     * paused by stopLoader.
     */
    private ObjectAnimator loaderAnimator;
    /**
     * Created in onAttach, which runs before onCreateView, so the results list is given a non-null
     * adapter when it is bound.
     */
    private ArticlesAdapter resultsAdapter;
    /**
     * URL the WebView was last told to show; shouldOverrideUrlLoading compares each link's base
     * against it to decide what stays in the WebView.
     */
    private String currentUrl;

    private LinearLayout searchBar;
    private AppCompatImageButton searchCloseButton;
    private AppCompatImageView searchIcon;
    private AppCompatImageView searchLoader;
    private AppCompatEditText searchField;
    private AppCompatTextView suggestText;
    private FrameLayout articleBar;
    private AppCompatImageButton articleBackButton;
    private AppCompatImageButton articleOpenButton;
    private RecyclerView resultsList;
    private AppCompatTextView noResultText;
    private FrameLayout articleContainer;
    private WebView articleWebView;
    private ProgressBar articleProgress;
    private LinearLayout bottomBar;
    private AppCompatImageView bottomBarIcon;
    private AppCompatTextView bottomBarText;

    // ------------------------
    // Public utility methods
    // ------------------------

    /**
     * Creates a new instance.
     *
     * @return A new instance of dialog helper class.
     */
    @NonNull
    public static HelpdeskSearchDialog newInstance() {
        return new HelpdeskSearchDialog();
    }

    // ------------------------
    // DialogFragment lifecycle
    // ------------------------

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before DialogFragment builds the dialog, or it does
        // not apply.
        setStyle(STYLE_NORMAL, ThemeHelper.getDialogStyle());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removes the window title; a window feature must be requested before the content is set,
        // which DialogFragment does only after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.crisp_fragment_dialog_helpdesk, container, false);

        searchBar = view.findViewById(R.id.helpdesk_search_bar);
        searchCloseButton = view.findViewById(R.id.helpdesk_search_close);
        searchIcon = view.findViewById(R.id.helpdesk_search_icon);
        searchLoader = view.findViewById(R.id.helpdesk_search_loader);
        searchField = view.findViewById(R.id.helpdesk_search_field);
        suggestText = view.findViewById(R.id.helpdesk_search_suggest);
        articleBar = view.findViewById(R.id.helpdesk_article_bar);
        articleBackButton = view.findViewById(R.id.helpdesk_article_back);
        articleOpenButton = view.findViewById(R.id.helpdesk_article_open);
        resultsList = view.findViewById(R.id.helpdesk_search_results);
        resultsList.setAdapter(resultsAdapter);
        noResultText = view.findViewById(R.id.helpdesk_search_noresult);
        articleContainer = view.findViewById(R.id.helpdesk_article);
        articleWebView = view.findViewById(R.id.helpdesk_article_content);
        articleWebView.getSettings().setJavaScriptEnabled(true);
        articleProgress = view.findViewById(R.id.helpdesk_article_progress);
        bottomBar = view.findViewById(R.id.helpdesk_bottombar);
        bottomBarIcon = view.findViewById(R.id.helpdesk_bottombar_icon);
        bottomBarText = view.findViewById(R.id.helpdesk_bottombar_text);
        bottomBarText.setText(InputValidator.fromHtml(bottomBarText.getText().toString()));

        // One full turn per second, with a linear interpolator and infinite repeat, gives a
        // constant spin until stopLoader pauses it.
        loaderAnimator = ObjectAnimator.ofFloat(searchLoader, "rotation", 0f, 360f);
        loaderAnimator.setDuration(1000);
        loaderAnimator.setInterpolator(new LinearInterpolator());
        loaderAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        // Listeners are attached before the state is restored, so setting the saved query below
        // fires the text watcher and schedules its search.
        applyTheme();
        attachListeners();

        // On re-creation the saved query is put back in the field, which triggers a search for it
        // through the watcher, and a saved article URL then reopens the article layout. The direct
        // empty search runs only when no query was stored, since onSaveInstanceState always stores
        // a string.
        if (savedInstanceState != null) {
            String query = savedInstanceState.getString(SEARCH_QUERY_KEY);
            if (query != null) {
                searchField.setText(query);
            } else {
                scheduleSearch("");
            }

            String articleUrl = savedInstanceState.getString(ARTICLE_URL_KEY);
            if (articleUrl != null) {
                showArticle(articleUrl);
            }
        } else {
            // First display: an empty query is searched once the debounce delay has passed,
            // without waiting for input.
            scheduleSearch("");
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // The article URL is stored only while the article layout is visible, so a null entry
        // restores the search layout.
        String articleUrl = null;
        if (articleContainer.getVisibility() == View.VISIBLE) {
            articleUrl = articleWebView.getUrl();
        }
        outState.putString(ARTICLE_URL_KEY, articleUrl);

        Editable queryEditable = searchField.getText();
        // An absent Editable is stored as an empty string, so restoring always takes the setText
        // path rather than the direct empty search.
        String query = queryEditable != null ? queryEditable.toString() : "";
        outState.putString(SEARCH_QUERY_KEY, query);
    }

    // -----------------------------
    // DialogFragment backend events
    // -----------------------------

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        resultsAdapter = new ArticlesAdapter(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Search results reach this dialog only while it is started; events dispatched after
        // onStop are not received here.
        ActionDispatcher.getInstance().addListener(searchListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActionDispatcher.getInstance().removeListener(searchListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the timer thread with the dialog.
        searchTimer.cancel();
    }

    // ----------------------
    // Article listener (implementation)
    // ----------------------

    @Override
    public void onArticleClick(@NonNull HelpdeskArticles.Article selectedArticle) {
        // Builds the article address from the helpdesk channel's base URI, the article locale and
        // its slug: base B, locale "en" and slug "reset" give "B/en/article/reset". If the
        // settings, the channel or its URI is null, the click does nothing.
        ChatEvent config = ConfigStore.getInstance().loadSettings();
        if (config != null) {
            Channels.Channel channel = config.channels.getHelpdeskChannel(true);
            if (channel != null) {
                Uri baseUri  = channel.getUri();
                if (baseUri != null) {
                    String url = baseUri.toString() + "/" + selectedArticle.getLocale() + "/article/" + selectedArticle.getSlug();
                    showArticle(url);
                }
            }
        }
    }

    // ------------------
    // Private internals
    // ------------------

    private void applyTheme() {
        int themeColor = ThemeHelper.ThemeColor.getThemeColor().getRegular();
        // circleWhite is one drawable instance shared by the back and close buttons, while the
        // loader and open button each get their own theme-colored shape.
        int backButtonColor = getResources().getColor(R.color.crisp_helpdesksearch_backbutton_background);
        ShapeDrawable circleWhite = new ShapeDrawable(backButtonColor, ClientInfo.dpToPx(2));
        searchLoader.setBackgroundDrawable(new ShapeDrawable(themeColor, ClientInfo.dpToPx(26)));
        articleOpenButton.setBackgroundDrawable(new ShapeDrawable(themeColor, ClientInfo.dpToPx(2)));
        articleBackButton.setBackgroundDrawable(circleWhite);
        searchCloseButton.setBackgroundDrawable(circleWhite);
        bottomBarText.setTextColor(themeColor);
        // A ColorStateList whose only state set is empty matches every state, so the icon is
        // tinted with the theme color whatever state it is in.
        ImageViewCompat.setImageTintList(bottomBarIcon, new ColorStateList(
                new int[][]{
                new int[]{}
                },
                new int[]{
                themeColor
                }
        ));
        // SRC_IN keeps the spinner's shape and replaces its pixels' colors with the theme color.
        articleProgress.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Returns to the search layout; loading the blank page and clearing the history drops the
     * previous article, and currentUrl is reset together with it.
     */
    private void showSearch() {
        articleBar.setVisibility(View.GONE);
        searchBar.setVisibility(View.VISIBLE);
        articleContainer.setVisibility(View.GONE);
        currentUrl = BLANK_URL;
        articleWebView.loadUrl(BLANK_URL);
        articleWebView.clearHistory();
        resultsList.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to the article layout; currentUrl is updated before loading so link checks compare
     * against this article. The open-in-browser button is rebound on every call, so it opens the
     * article currently shown rather than an earlier one.
     */
    private void showArticle(@NonNull String url) {
        searchBar.setVisibility(View.GONE);
        articleBar.setVisibility(View.VISIBLE);
        resultsList.setVisibility(View.GONE);
        articleContainer.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
        currentUrl = url;
        articleWebView.loadUrl(url);

        articleOpenButton.setOnClickListener(v -> onOpenInBrowserClick(url, v));
    }

    private void onOpenInBrowserClick(String url, View view) {
        openInBrowser(url);
    }

    private void onResetClick(View view) {
        showSearch();
    }

    private void onOpenChatClick(View view) {
        // The chat is under this dialog: closing the dialog returns to it.
        dismiss();
    }

    /**
     * Debounces searches: any pending task is cancelled and a new one runs SEARCH_DELAY_MS later
     * on the timer thread. When it runs it posts the loader start to the UI thread, where views
     * may be changed, then asks the dispatcher for results; the listener stops the loader when a
     * response arrives. If the fragment has no activity by then, the search is still sent but no
     * loader is shown.
     */
    private void scheduleSearch(@NonNull String query) {
        if (searchTask != null) {
            searchTask.cancel();
            searchTask = null;
        }

        searchTask = new TimerTask() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> startLoader());
                }
                ActionDispatcher.getInstance().searchHelpdeskArticles(query);
            }
        };
        searchTimer.schedule(searchTask, SEARCH_DELAY_MS);

        // An empty query clears the suggestion at once rather than waiting for a response.
        if (query.isEmpty()) {
            suggestText.setText(null);
        }
    }

    private void attachListeners() {
        searchCloseButton.setOnClickListener(this::onCloseClick);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including text set by code while restoring state, goes through the
                // same debounce.
                scheduleSearch(s.toString());
            }
        });

        // The keyboard's search action re-runs the current query through the debounce; returning
        // false leaves the editor's default handling for that action in place.
        searchField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Editable queryEditable = searchField.getText();
                String query = queryEditable != null ? queryEditable.toString() : "";
                scheduleSearch(query);
            }
            return false;
        });

        bottomBar.setOnClickListener(this::onOpenChatClick);
        articleBackButton.setOnClickListener(this::onResetClick);

        articleWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                articleProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                articleProgress.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link whose base, as returned by Utils.getUrlBase, differs from currentUrl is
                // opened outside and not loaded here; returning false lets the WebView load the
                // rest itself.
                String urlBase = Utils.getUrlBase(url);
                if (!urlBase.equals(currentUrl)) {
                    openInBrowser(url);
                    return true;
                }
                return false;
            }
        });
    }

    private void startLoader() {
        searchIcon.setVisibility(View.GONE);
        searchLoader.setVisibility(View.VISIBLE);
        // stopLoader pauses rather than ends the animation, so later searches resume it from the
        // same angle; start covers the first run.
        if (loaderAnimator.isPaused()) {
            loaderAnimator.resume();
        } else {
            loaderAnimator.start();
        }
    }

    private void stopLoader() {
        searchLoader.setVisibility(View.GONE);
        searchIcon.setVisibility(View.VISIBLE);
        loaderAnimator.pause();
    }

    private void openInBrowser(@NonNull String url) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The intent is started only when some app can handle it, so startActivity does not
            // throw when no browser is installed.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Static entry point that dismisses the given dialog through its private close handler.
     */
    public static void onViewClicked(HelpdeskSearchDialog dialog, View view) {
        dialog.onCloseClick(view);
    }

    private void onCloseClick(View view) {
        this.dismiss();
    }

    /**
     * Only onArticleSearched and onArticleSuggested act on events; every other callback of this
     * listener is empty.
     */
    private final ActionDispatcher.EventListener searchListener = new ActionDispatcher.EventListener() {
        @Override
        public void onDisconnected() {

        }

        @Override
        public void onError(Throwable exception) {

        }

        @Override
        public void onLoading(boolean isConnection) {}

        @Override
        public void onAcknowledged(List<Long> pairingIds) {

        }

        @Override
        public void onConnected() {

        }

        @Override
        public void onMessageUpdated(Message message) {

        }

        @Override
        public void onMessageSent(Message message) {

        }

        @Override
        public void onMessageReceived(Message message) {

        }

        @Override
        public void onMessageComposeReceived(Message message) {

        }

        @Override
        public void onTypingStopped(Message message) {

        }

        @Override
        public void onMessageRemoved(Message message) {

        }

        @Override
        public void onFile(File2 visibilityEvent) {

        }

        @Override
        public void onChannelChanged(Link chatStateEvent) {

        }

        @Override
        public void onArticleSearched(HelpdeskArticles articlesEvent) {
            // The update is posted to the UI thread and dropped when the fragment is no longer
            // attached to an activity.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    List<HelpdeskArticles.Article> articles = articlesEvent.getResults();
                    // With no results the list is hidden and the no-result text shown, while the
                    // adapter keeps its previous articles; the loader stops in both branches.
                    if (articles.isEmpty()) {
                        resultsList.setVisibility(View.GONE);
                        noResultText.setVisibility(View.VISIBLE);
                    } else {
                        noResultText.setVisibility(View.GONE);
                        resultsList.setVisibility(View.VISIBLE);
                        resultsAdapter.setArticles(articles);
                    }
                    stopLoader();
                });
            }
        }

        @Override
        public void onArticleSuggested(HelpdeskSuggestEvent suggestEvent) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    // A suggestion also stops the loader, so whichever of the two responses
                    // arrives first ends the spin.
                    suggestText.setText(suggestEvent.getFirstResult());
                    stopLoader();
                });
            }
        }

        @Override
        public void onNotification(ChatEvent chatEvent) {}

        @Override
        public void onBucketUrlGenerated(BucketUrlEvent event) {}

        @Override
        public void onMediaAnimation(MediaAnimationEvent event) {}

        @Override
        public void onSessionChanged(ConnectionEvent event) {}

        @Override
        public void onIdentityType(Settings.IdentityType identityType) {}

        @Override
        public void onSmiley(Smiley smiley) {}

        @Override
        public void onRefresh() {}

        @Override
        public void onRefreshAll() {}
    };
}
