/*
 * Shows the chat's messages in a RecyclerView backed by a MessagesAdapter. MessagesListener
 * updates that adapter and scrolls the list through static accessors. The adapter is built on
 * attach and set on each new view, and the listener is registered with ActionDispatcher only while
 * the fragment is started.
 */
package im.crisp.client.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.cache.ConfigStore;
import im.crisp.client.socket.ActionDispatcher;
import im.crisp.client.ui.message.holder.MessagesAdapter;

public final class MessagesFragment extends Fragment {
    /**
     * Built in onAttach, before onCreateView needs it. Date grouping is read from ConfigStore at
     * that point, so a later config change applies only after the next attach.
     */
    private MessagesAdapter messagesAdapter;
    private RecyclerView messagesList;
    private final ActionDispatcher.EventListener listener = new MessagesListener(this);

    // Accessors used by MessagesListener.
    public static MessagesAdapter getMessagesAdapter(MessagesFragment fragment) {
        return fragment.messagesAdapter;
    }

    /**
     * Targets the last index, which is the count minus one; with 12 messages it scrolls to
     * position 11.
     */
    private void scrollToBottom() {
        messagesList.scrollToPosition(messagesAdapter.getItemCount() - 1);
    }

    public static void scrollMessagesToBottom(MessagesFragment fragment) {
        fragment.scrollToBottom();
    }

    public static RecyclerView getMessagesList(MessagesFragment fragment) {
        return fragment.messagesList;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        final ConfigStore config = ConfigStore.getInstance();
        messagesAdapter = new MessagesAdapter(context, config.groupMessagesByDate());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.crisp_fragment_messages, container, false);
        messagesList = rootView.findViewById(R.id.fragment_messages);
        messagesList.setAdapter(messagesAdapter);
        // Every newly created view starts at the newest message.
        scrollToBottom();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered after onCreateView, so the list and adapter exist when callbacks arrive.
        ActionDispatcher.getInstance().addListener(listener);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActionDispatcher.getInstance().removeListener(listener);
    }

}
