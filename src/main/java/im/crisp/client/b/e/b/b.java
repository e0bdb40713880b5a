package im.crisp.client.b.e.b;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import im.crisp.client.R;
import im.crisp.client.cache.ConfigStore;
import im.crisp.client.helpdesk.dialog.AttachmentDialog;
import im.crisp.client.model.Message;
import im.crisp.client.model.Settings;
import im.crisp.client.model2.File2;
import im.crisp.client.model2.Link;
import im.crisp.client.model2.TextContent;
import im.crisp.client.network.FileUploadTask;
import im.crisp.client.socket.ActionDispatcher;
import im.crisp.client.socket.event.BucketUrlEvent;
import im.crisp.client.socket.event.ChatEvent;
import im.crisp.client.socket.event.ConnectionEvent;
import im.crisp.client.socket.event.HelpdeskArticles;
import im.crisp.client.socket.event.HelpdeskSuggestEvent;
import im.crisp.client.socket.event.MediaAnimationEvent;
import im.crisp.client.socket.request.FileUpload;
import im.crisp.client.ui.support.Smiley;

/**
 * The compose area of the chat: a text field with its send button, a smiley/GIF button that
 * toggles the media selection and an attach button. Typing is reported as composing, a chosen
 * smiley is inserted at the cursor and a chosen file is uploaded and sent as a file message.
 */
public final class b extends Fragment implements ActionDispatcher.EventListener {
    private static final int REQUEST_ATTACHMENT = 0x1000;
    private static final int REQUEST_PICK = 0x1001;

    private EditText text;
    private View send;
    private boolean composing;
    /**
     * True while the attachment dialog is open: the dialog sends a cancel after every choice,
     * which is ignored once a choice has been taken.
     */
    private boolean choosing;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.crisp_fragment_compose, container, false);
        text = view.findViewById(R.id.compose_text);
        send = view.findViewById(R.id.compose_send);
        send.setEnabled(false);
        send.setOnClickListener(v -> onSendClick());
        view.findViewById(R.id.compose_media).setOnClickListener(v -> ActionDispatcher.getInstance().notifyLoading(true));
        view.findViewById(R.id.compose_attach).setOnClickListener(v -> onAttachClick());
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onComposeChanged(s.toString());
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        ActionDispatcher.getInstance().addListener(this);
    }

    @Override
    public void onStop() {
        ActionDispatcher.getInstance().removeListener(this);
        setComposing(false);
        super.onStop();
    }

    private void onComposeChanged(String value) {
        boolean typing = !value.trim().isEmpty();
        send.setEnabled(typing);
        if (typing) {
            composing = true;
            ActionDispatcher.getInstance().setComposing(value, true);
        } else {
            setComposing(false);
        }
    }

    private void setComposing(boolean typing) {
        if (composing && !typing) {
            composing = false;
            ActionDispatcher.getInstance().setComposing("", false);
        }
    }

    private void onSendClick() {
        String value = text.getText().toString().trim();
        if (value.isEmpty()) {
            return;
        }
        if (ActionDispatcher.getInstance().sendMessageImmediate(Message.createFromUser(new TextContent(value)))) {
            text.setText("");
        }
    }

    private void onAttachClick() {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            AttachmentDialog dialog = AttachmentDialog.newInstance();
            dialog.setTargetFragment(this, REQUEST_ATTACHMENT);
            choosing = true;
            dialog.show(manager, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == REQUEST_ATTACHMENT) {
            if (!choosing || resultCode == AttachmentDialog.RESULT_CANCELED) {
                choosing = false;
                return;
            }
            choosing = false;
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.setType(resultCode == AttachmentDialog.RESULT_PHOTO ? "image/*" : "*/*");
            startActivityForResult(pick, REQUEST_PICK);
        } else if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            FileUpload upload = FileUpload.fromUri(requireContext(), data.getData());
            if (upload != null) {
                ActionDispatcher.getInstance().sendFileUpload(upload);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBucketUrlGenerated(BucketUrlEvent payload) {
        final ConfigStore store = ConfigStore.getInstance();
        final FileUpload upload = store.loadUpload();
        final Activity activity = getActivity();
        if (upload == null || activity == null || !payload.hasSignedUrl() || !payload.getId().equals(upload.getUploadId())) {
            return;
        }
        store.updateUpload(upload, payload.getResourceUrl());
        activity.runOnUiThread(() -> new FileUploadTask(activity, upload.getUri(), payload.getSignedUrl(),
                upload.getMimeType(), upload.getSize(), new FileUploadTask.UploadCallback() {
            @Override
            public void onSuccess() {
                File2 file = new File2(upload.getName(), upload.getMimeType(), payload.getResourceUrl());
                ActionDispatcher.getInstance().sendMessageImmediate(Message.createFromUser(file));
                store.clearUpload();
            }

            @Override
            public void onError(int code) {
                store.clearUpload();
            }
        }).execute());
    }

    @Override
    public void onSmiley(Smiley smiley) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                int start = Math.max(text.getSelectionStart(), 0);
                int end = Math.max(text.getSelectionEnd(), 0);
                text.getText().replace(Math.min(start, end), Math.max(start, end), smiley.toText());
            });
        }
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onTypingStopped(Message message) {
    }

    @Override
    public void onMessageSent(Message message) {
    }

    @Override
    public void onMessageRemoved(Message message) {
    }

    @Override
    public void onMessageReceived(Message message) {
    }

    @Override
    public void onMessageComposeReceived(Message message) {
    }

    @Override
    public void onMessageUpdated(Message message) {
    }

    @Override
    public void onIdentityType(Settings.IdentityType type) {
    }

    @Override
    public void onChannelChanged(Link link) {
    }

    @Override
    public void onFile(File2 file) {
    }

    @Override
    public void onArticleSuggested(HelpdeskSuggestEvent payload) {
    }

    @Override
    public void onArticleSearched(HelpdeskArticles payload) {
    }

    @Override
    public void onMediaAnimation(MediaAnimationEvent payload) {
    }

    @Override
    public void onSessionChanged(ConnectionEvent session) {
    }

    @Override
    public void onNotification(ChatEvent notification) {
    }

    @Override
    public void onError(Throwable throwable) {
    }

    @Override
    public void onAcknowledged(List<Long> fingerprints) {
    }

    @Override
    public void onLoading(boolean loading) {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onRefreshAll() {
    }
}
