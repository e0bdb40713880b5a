package im.crisp.client.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.cache.Analytics;
import im.crisp.client.cache.ConfigStore;
import im.crisp.client.model.Author;
import im.crisp.client.socket.ActionDispatcher;
import im.crisp.client.socket.event.ChatEvent;
import im.crisp.client.socket.event.ConnectionEvent;
import im.crisp.client.b.e.a.c.b;
import im.crisp.client.b.e.a.c.d;
import im.crisp.client.ui.support.ClientInfo;
import im.crisp.client.ui.support.DateUtils;
import im.crisp.client.ui.support.ThemeHelper;
import im.crisp.client.ui.support.TileDrawable;

/**
 * Header with two layouts. The opened layout shows a title, a status line and operator avatars.
 * The ongoing layout shows one operator, their status and the channel list. Both are rebuilt from
 * ConfigStore on every bindHeader call.
 */
public final class ChatHeaderFragment extends Fragment {

    private AppCompatTextView openedTitle;
    private LinearLayout openedContainer;
    private AppCompatTextView openedStatus;
    private AppCompatTextView ongoingFrom;
    private AppCompatTextView ongoingStatus;
    private AppCompatImageView ongoingAvatar;
    private RecyclerView operatorAvatars;
    private RecyclerView channelsList;
    private LinearLayout ongoingContainer;
    private FrameLayout tileContainer;

    @SuppressLint("StringFormatInvalid")
    private String buildStatusText(Context context, ConnectionEvent session, boolean isOngoing, boolean showAnalytics) {

        boolean sessionAway = !session.isUsersAvailable();
        Resources r = context.getResources();

        if (!isOngoing && showAnalytics) {
            return sessionAway
                    ? r.getString(R.string.crisp_chat_chat_header_ongoing_status_last,
                    DateUtils.format(context, session.getLastAvailable()))
                    : r.getString(R.string.crisp_chat_chat_header_ongoing_status_metrics,
                    DateUtils.format(context, session.getResponseMetrics().getMean()));
        }

        return r.getString(sessionAway
                ? R.string.crisp_chat_chat_header_ongoing_status_away
                : R.string.crisp_chat_chat_header_ongoing_status_online);
    }

    /**
     * Nothing happens without stored settings, and with settings but no session only the
     * background is set. A null anchor means the fragment's own view, which is what the listeners
     * pass.
     */
    void bindHeader(Activity activity, View anchor) {
        ConfigStore configStore = ConfigStore.getInstance();
        ChatEvent settings = configStore.loadSettings();
        ConnectionEvent session = configStore.loadSession();
        Author operator = configStore.loadOperator();

        if (settings != null) {
            if (anchor == null) {
                anchor = getView();
            }

            ThemeHelper.ThemeColor themeColor = ThemeHelper.ThemeColor.getThemeColor();
            int regular = themeColor.getRegular();
            int shade900 = themeColor.getShade900();

            String tile = settings.config.tile;
            // Tile names map to drawable resources with dashes replaced, so "a-b" looks up
            // crisp_tile_a_b. A null tile or an unknown name gives id 0.
            int tileId = tile != null
                    ? ClientInfo.getDrawableId(new StringBuilder()
                    .append("crisp_tile_").append(tile.replace('-', '_'))
                    .toString())
                    : 0;

            // "default" and unresolved tiles fall back to a flat regular colour. tileContainer is
            // not touched on this branch, so it keeps any background set earlier.
            if ("default".equals(tile) || tileId == 0) {
                anchor.setBackgroundColor(regular);
            } else {
                // Diagonal gradient from regular to shade900, with the tile drawable repeated on
                // tileContainer.
                anchor.setBackground(
                        new GradientDrawable(
                                GradientDrawable.Orientation.TL_BR,
                                new int[]{regular, shade900}
                        )
                );
                Drawable tileBitmap = ContextCompat.getDrawable(activity, tileId);
                tileContainer.setBackground(
                        new TileDrawable(tileBitmap, Shader.TileMode.REPEAT)
                );
            }

            if (session != null) {
                // A stored operator selects the ongoing layout, otherwise the opened layout is
                // shown.
                if (operator != null) {
                    /* Show ongoing header */
                    ongoingAvatar.setVisibility(View.VISIBLE);
                    ongoingContainer.setVisibility(View.VISIBLE);
                    openedContainer.setVisibility(View.GONE);

                    ongoingFrom.setText(operator.nickname);
                    ongoingStatus.setText(buildStatusText(activity, session, true, settings.config.activityMetrics));
                    // Avatar size is 42 dp converted to pixels.
                    Analytics.getInstance().loadAvatar(ongoingAvatar, (int) ClientInfo.dpToPx(42), operator);

                    // A new adapter is built on each bind, so the channel list matches the current
                    // settings.
                    RecyclerView.Adapter channelAdapter = new b(activity, settings.channels.getChannels());
                    channelsList.setAdapter(channelAdapter);
                } else {
                    /* Show opened header */
                    openedContainer.setVisibility(View.VISIBLE);
                    ongoingAvatar.setVisibility(View.GONE);
                    ongoingContainer.setVisibility(View.GONE);

                    String textTheme = settings.config.textTheme;
                    // The title string is looked up by name from the text theme. An unresolved
                    // name (id 0) falls back to the default chat title.
                    int stringId =
                            ClientInfo.getStringId("crisp_theme_text_" + textTheme + "_chat");
                    openedTitle.setText(stringId == 0
                            ? R.string.crisp_theme_text_default_chat
                            : stringId
                    );

                    openedStatus.setText(buildStatusText(activity, session, false, settings.config.activityMetrics));

                    RecyclerView.Adapter operatorAdapter =
                            new d(settings.operators);
                    operatorAvatars.setAdapter(operatorAdapter);
                }
            }
        }
    }

    private void bindCloseButton(View root) {
        View closeView = root.findViewById(R.id.button_chat_header_close);
        closeView.setOnClickListener(this::onCloseClicked);
    }

    private void onCloseClicked(View view) {
        Activity chatActivity = getActivity();
        // Closing finishes the hosting activity. When the fragment is detached the click does
        // nothing.
        if (chatActivity != null) {
            chatActivity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.crisp_fragment_header, container, false);

        tileContainer = root.findViewById(R.id.tile_chat_header);
        openedContainer = root.findViewById(R.id.chat_header_opened);
        openedTitle = root.findViewById(R.id.text_chat_header_opened_text);
        openedStatus = root.findViewById(R.id.text_chat_header_opened_status);
        operatorAvatars = root.findViewById(R.id.recycler_chat_header_operator_avatar);
        ongoingContainer = root.findViewById(R.id.chat_header_ongoing);
        ongoingAvatar = root.findViewById(R.id.image_chat_header_ongoing_operator_avatar);
        ongoingFrom = root.findViewById(R.id.text_chat_header_ongoing_from);
        ongoingStatus = root.findViewById(R.id.text_chat_header_ongoing_status);
        channelsList = root.findViewById(R.id.recycler_chat_header_channels);

        // root is passed directly because getView() stays null until onCreateView returns.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            bindHeader(activity, root);
        }

        bindCloseButton(root);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        ActionDispatcher.getInstance().addListener(eventListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        ActionDispatcher.getInstance().removeListener(eventListener);
    }

    /**
     * Registered in onStart and removed in onStop, so the header refreshes only while the fragment
     * is started.
     */
    private final ActionDispatcher.EventListener eventListener
            = new ChatHeaderListener(this);
}
