package im.crisp.client.cache;

import android.content.Context;

import com.jakewharton.disklrucache.DiskLruCache;

import im.crisp.client.Crisp;
import im.crisp.client.model.Author;
import im.crisp.client.model.Message;
import im.crisp.client.model.Sender;
import im.crisp.client.model2.File2;
import im.crisp.client.socket.ActionDispatcher;
import im.crisp.client.socket.event.ChatEvent;
import im.crisp.client.socket.event.ConnectionEvent;
import im.crisp.client.socket.request.FileUpload;
import im.crisp.client.ui.support.DateUtils;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.TreeMap;

/**
 * This class saves {@link ChatEvent}, {@link ConnectionEvent} and {@link Message} to {@link DiskLruCache}.
 */
public final class ConfigStore {

  private final static String CACHE_PATH = "/im.crisp.client/cache/data";

  private final static String SETTINGS_KEY = "settings";

  private final static String SESSION_KEY = "session";

  private final static String OPERATOR_KEY = "operator";

  private final static String MESSAGES_KEY = "messages";

  private final static String PENDING_KEY = "messages_pending";

  private final static String MESSAGE_KEY_PREFIX = "message_";

  private final static String UPLOAD_KEY_PREFIX = "upload_";

  private final static int MAX_CACHE_SIZE = 5 * 1024 * 1024;

  private final static int APP_VERSION = 2;

  private static ConfigStore instance;

  private String uploadId;

  private ChatEvent settings;

  private ConnectionEvent session;

  private Author operator;

  private DiskLruCache cache;

  private ArrayList<Message> messages;

  private ArrayList<Author> operators;

  private ArrayList<Message> pendingMessages;

  private ArrayList<Long> messageIds;

  private ArrayList<Long> pendingIds;

  private ConfigStore(Context context) {
    File cacheDir = context.getCacheDir();
    this.uploadId = null;
    try {
      // CACHE_PATH starts with a slash because it is joined to the directory path as a plain
      // string.
      String cachePath = cacheDir.getCanonicalPath() + CACHE_PATH;
      // DiskLruCache discards existing entries when opened with a different app version, so
      // changing APP_VERSION wipes everything stored. Each entry holds one value. Once the total
      // passes 5 * 1024 * 1024 = 5,242,880 bytes, the least recently used entries are evicted. An
      // evicted message file drops its id on the next load.
      this.cache = DiskLruCache.open(new File(cachePath), APP_VERSION, 1, MAX_CACHE_SIZE);
      this.loadSettings();
      this.loadSession();
      this.loadOperator();
      // Loads messageIds, then messages, then pending ids. Each step resolves its ids against the
      // one before.
      this.loadMessageIds();
      this.clearUpload();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * <p>Retrieves this singleton instance.</p>
   * @return The current instance.
   */
  public static ConfigStore getInstance() {
    if (instance == null) {
      Context context = Crisp.getContext();
      instance = new ConfigStore(context);
    }
    return instance;
  }

  /**
   * <p>Retrieves this singleton instance.</p>
   * @param context The context used to open the cache.
   * @return The current instance.
   */
  public static ConfigStore getInstance(Context context) {
    // Only the first caller's context opens the cache. Later contexts are ignored.
    if (instance == null) {
      instance = new ConfigStore(context);
    }
    return instance;
  }

  /**
   * <p>Loads the initial configuration.</p>
   * @return The cached configuration or null.
   */
  public final ChatEvent loadSettings() {
    // Only a null value goes back to disk, so a missing entry is looked up again on every call.
    if (this.settings == null) {
      try (DiskLruCache.Snapshot snapshot = this.cache.get(SETTINGS_KEY)) {
        if (snapshot == null) {
          this.settings = null;
        } else {
          // Values use Java serialization. A class change that can't be read back raises
          // IOException or ClassNotFoundException, which leaves the value null.
          ObjectInputStream objectInputStream = new ObjectInputStream(snapshot.getInputStream(0));
          this.settings = (ChatEvent) objectInputStream.readObject();
        }
      } catch (IOException | ClassNotFoundException e) {
        e.printStackTrace();
        this.settings = null;
      } finally {
        // Runs whether or not loading succeeded, so operators follows the current session and
        // settings.
        this.refreshOperators();
      }
    }
    return this.settings;
  }

  /**
   * <p>Saves the initial configuration.</p>
   * @param event The configuration.
   * @return true if successful otherwise false.
   */
  public final boolean saveSettings(ChatEvent event) {
    try {
      // DiskLruCache returns null while another edit of the same key is open. That counts as a
      // failure.
      DiskLruCache.Editor editor = this.cache.edit(SETTINGS_KEY);
      if (editor == null) {
        return false;
      }
      ObjectOutputStream objectOutputStream = new ObjectOutputStream(editor.newOutputStream(0));
      objectOutputStream.writeObject(event);
      // Closed before commit so all serialized bytes are in the entry when it is published.
      objectOutputStream.close();
      editor.commit();
      this.settings = event;
      this.refreshOperators();
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * <p>Loads the current session information.</p>
   * @return The {@link ConnectionEvent} or null.
   */
  public final ConnectionEvent loadSession() {
    if (this.session == null) {
      try (DiskLruCache.Snapshot snapshot = this.cache.get(SESSION_KEY)) {
        if (snapshot == null) {
          this.session = null;
        } else {
          ObjectInputStream objectInputStream = new ObjectInputStream(snapshot.getInputStream(0));
          this.session = (ConnectionEvent) objectInputStream.readObject();
        }
      } catch (IOException | ClassNotFoundException e) {
        e.printStackTrace();
        this.session = null;
      } finally {
        this.refreshOperators();
      }
    }
    return this.session;
  }

  /**
   * <p>Saves the current session information.</p>
   * @param event The session info.
   * @return true if successful otherwise false.
   */
  public final synchronized boolean saveSession(ConnectionEvent event) {
    try {
      DiskLruCache.Editor editor = this.cache.edit(SESSION_KEY);
      if (editor == null) {
        return false;
      }
      ObjectOutputStream objectOutputStream = new ObjectOutputStream(editor.newOutputStream(0));
      objectOutputStream.writeObject(event);
      objectOutputStream.close();
      editor.commit();
      this.session = event;
      this.refreshOperators();
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  private boolean writeOperator(Author author) {
    try {
      DiskLruCache.Editor editor = this.cache.edit(OPERATOR_KEY);
      if (editor == null) {
        return false;
      }
      ObjectOutputStream objectOutputStream = new ObjectOutputStream(editor.newOutputStream(0));
      objectOutputStream.writeObject(author);
      objectOutputStream.close();
      editor.commit();
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * <p>Clears the active operator.</p>
   * @return true if successful otherwise false.
   */
  public final boolean clearOperator() {
    // A null operator in memory counts as already cleared, without checking the cache.
    if (this.operator == null) {
      return true;
    } else {
      try {
        // remove returns false when the key has no entry, and the operator is then kept.
        if (this.cache.remove(OPERATOR_KEY)) {
          this.operator = null;
          return true;
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  /**
   * <p>Loads the active operator chatting with the website user.</p>
   * @return An {@link Author} or null.
   */
  public final Author loadOperator() {
    if (this.operator == null) {
      try (DiskLruCache.Snapshot snapshot = this.cache.get(OPERATOR_KEY)) {
        if (snapshot == null) {
          this.operator = null;
        } else {
          ObjectInputStream objectInputStream = new ObjectInputStream(snapshot.getInputStream(0));
          this.operator = (Author) objectInputStream.readObject();
        }
      } catch (IOException | ClassNotFoundException e) {
        e.printStackTrace();
        this.operator = null;
      }
    }
    return this.operator;
  }

  private void refreshOperators() {
    // The session's active operators take precedence over those from settings. With neither, the
    // list is empty. A new list is built each time, so a list returned earlier by getOperators is
    // not changed.
    this.operators = this.session != null
      ? new ArrayList<>(this.session.getActiveOperators())
      : this.settings != null
        ? new ArrayList<>(this.settings.operators)
        : new ArrayList<>(0);
  }

  /**
   * <p>Searches the matched {@link Author} with the provided {@link Sender}.</p>
   * @param sender The sender to find.
   * @return An {@link Author} or null.
   */
  public Author findOperator(Sender sender) {
    Author active = null;
    if (this.operators == null) {
      return null;
    }
    String userId = sender.getUserId();
    ArrayList<Author> operators = new ArrayList<>(this.operators);
    // The first author whose user id equals the sender's is returned.
    for (Iterator<Author> iterator = operators.iterator(); active == null && iterator.hasNext();) {
      Author author = iterator.next();
      if (author.userId.equals(userId)) {
        active = author;
      }
    }
    return active;
  }

  private boolean isCurrentOperator(Author author) {
    Author current = this.loadOperator();
    return current != null && current.equals(author);
  }

  /**
   * <p>Clears the session info.</p>
   * See {@link #clearMessages()}.
   * @return true if successful otherwise false.
   */
  public final synchronized boolean clearSession() {
    if (this.session == null) {
      return true;
    } else {
      try {
        // Messages are cleared first, then the operator, then the session entry. Evaluation stops
        // at the first failure, so the session survives if anything before it fails.
        if (this.clearMessages() && this.clearOperator() && this.cache.remove(SESSION_KEY)) {
          this.session = null;
          this.refreshOperators();
          return true;
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  private boolean writeUpload(FileUpload upload) {
    try {
      DiskLruCache.Editor editor = this.cache.edit(UPLOAD_KEY_PREFIX + upload.getUploadId());
      if (editor == null) {
        return false;
      }
      ObjectOutputStream objectOutputStream = new ObjectOutputStream(editor.newOutputStream(0));
      objectOutputStream.writeObject(upload);
      objectOutputStream.close();
      editor.commit();
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * <p>Loads the current file upload.</p>
   * @return A {@link FileUpload} or null.
   */
  public final FileUpload loadUpload() {
    String uploadId = this.uploadId;
    if (uploadId == null) {
      return null;
    } else {
      try (DiskLruCache.Snapshot snapshot = this.cache.get(UPLOAD_KEY_PREFIX + uploadId)) {
        // A missing entry forgets the id, so a later setUpload can proceed.
        if (snapshot == null) {
          this.uploadId = null;
          return null;
        } else {
          ObjectInputStream objectInputStream = new ObjectInputStream(snapshot.getInputStream(0));
          // Each call deserializes a new object, so changes to it persist only if written back.
          return (FileUpload) objectInputStream.readObject();
        }
      } catch (IOException | ClassNotFoundException e) {
        e.printStackTrace();
        this.uploadId = null;
        return null;
      }
    }
  }

  /**
   * <p>Saves the current file upload.</p>
   * <p>Note that there is only one file upload at a time.</p>
   * See {@link #clearUpload()}.
   * @param upload The file upload.
   * @return true if successful otherwise false.
   */
  public final synchronized boolean setUpload(FileUpload upload) {
    // Only one upload at a time: further calls fail until clearUpload succeeds. The id is kept
    // only after the entry is written.
    if (this.uploadId != null) {
      return false;
    } else if (this.writeUpload(upload)) {
      this.uploadId = upload.getUploadId();
      return true;
    }
    return false;
  }

  /**
   * <p>Updates the current file upload.</p>
   * @param upload The current file upload.
   * @param url The URL to set on the upload.
   * @return true if successful otherwise false.
   */
  public final synchronized boolean updateUpload(FileUpload upload, URL url) {
    FileUpload current = this.loadUpload();
    // Uploads match by upload id. The URL is set on the stored copy, which is then written back;
    // the passed object is not changed.
    if (current != null && upload.getUploadId().equals(current.getUploadId())) {
      current.setUrl(url);
      return this.writeUpload(current);
    } else {
      return false;
    }
  }

  /**
   * <p>Clears the current file upload.</p>
   * See {@link #setUpload(FileUpload)}.
   * @return true if successful otherwise false.
   */
  public final synchronized boolean clearUpload() {
    String uploadId = this.uploadId;
    if (uploadId == null) {
      return true;
    } else {
      try {
        if (this.cache.remove(UPLOAD_KEY_PREFIX + uploadId)) {
          this.uploadId = null;
          return true;
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  private boolean writeMessage(Message message) {
    DiskLruCache.Editor editor = null;
    try {
      editor = this.cache.edit(MESSAGE_KEY_PREFIX + message.getFingerprint());
      if (editor == null) {
        return false;
      }
      ObjectOutputStream objectOutputStream = new ObjectOutputStream(editor.newOutputStream(0));
      objectOutputStream.writeObject(message);
      objectOutputStream.close();
      editor.commit();
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      // An unfinished edit is aborted, so later edits of this message are not refused.
      if (editor != null) {
        editor.abortUnlessCommitted();
      }
      return false;
    }
  }

  private Message loadMessage(long fingerprint) {
    try (DiskLruCache.Snapshot snapshot = this.cache.get(MESSAGE_KEY_PREFIX + fingerprint)) {
      if (snapshot == null) {
        return null;
      } else {
        ObjectInputStream objectInputStream = new ObjectInputStream(snapshot.getInputStream(0));
        return (Message) objectInputStream.readObject();
      }
    } catch (IOException | ClassNotFoundException e) {
      e.printStackTrace();
      return null;
    }
  }

  private boolean removeMessageFile(long fingerprint) {
    try {
      return this.cache.remove(MESSAGE_KEY_PREFIX + fingerprint);
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * <p>Saves a message.</p>
   * @param message The message to save.
   * @return true if successful otherwise false.
   */
  public synchronized boolean saveMessage(Message message) {
    long mid = message.getFingerprint();
    // A fingerprint already in messageIds is rejected, so saving the same message twice returns
    // false.
    if (this.containsMessage(mid)) {
      return false;
    } else {
      ArrayList<Message> messages = new ArrayList<>(this.messages);
      messages.add(message);
      // Sorts by timestamp, oldest first. Using only the sign of the long gap avoids the overflow
      // that casting the difference to int could give. The sort is stable, so a message with the
      // same timestamp as existing ones lands after them.
      Collections.sort(messages, (o1, o2) -> {
        long gap = o1.getTimestamp().getTime() - o2.getTimestamp().getTime();
        return gap > 0 ? 1 : gap < 0 ? -1 : 0;
      });
      // This position is reused to insert into messageIds and messages, which relies on both
      // already being in timestamp order.
      int index = messages.indexOf(message);
      Message previous = null;
      String userId = null;
      String previousUserId = null;
      Sender user = message.getUser();
      Sender previousUser = null;
      boolean acknowledgePrevious = false;
      boolean isMine = message.hasUser();
      boolean isNote = message.isAnonymous();
      // Looked up only for isMine messages. It becomes the stored operator after a successful
      // save.
      Author operator = isMine ? this.findOperator(user) : null;
      // A message with fingerprint -10003 takes no part in grouping. The previous message stays
      // visible and this one is not marked as sending.
      if (message.getFingerprint() != -10003) {
        userId = user != null ? user.getUserId() : null;
        previous = index > 0 ? messages.get(index - 1) : null;
        previousUser = previous != null ? previous.getUser() : null;
        previousUserId = previousUser != null ? previousUser.getUserId() : null;
        // Grouped when the previous message has the same sender user id, or neither has one.
        // Example: "u1" after "u1" hides the earlier message, while "u1" after "u2" marks the new
        // one as sending.
        boolean grouped = previous != null && (userId == null && previousUserId == null || (userId != null && userId.equals(previousUserId) || previousUserId != null && previousUserId.equals(userId)));
        if (grouped) {
          previous.setVisible(false);
          // The hidden previous message is written here, before the new one is stored. It is
          // acknowledged only once the whole save succeeds.
          acknowledgePrevious = this.updateMessage(previous, false);
        } else {
          message.setSending(true);
        }
      }
      // Disk writes run in this order and stop at the first failure: the message file, then the
      // operator, then the id list with the new id at its sorted position, then the pending ids
      // when the message is neither isMine nor isNote. The operator step is skipped for isNote or
      // non-isMine messages. An isMine message whose sender matches no operator fails the save.
      // The in-memory lists change only after every write succeeds.
      if (this.writeMessage(message) && (isNote || !isMine || operator != null && (this.isCurrentOperator(operator) || this.writeOperator(operator))) && this.insertMessageId(mid, index) && (isMine || isNote || this.addPendingId(mid))) {
        this.messageIds.add(index, mid);
        if (!isMine && !isNote) {
          this.pendingIds.add(mid);
          this.pendingMessages.add(message);
        }
        this.messages.add(index, message);
        if (acknowledgePrevious) {
          ActionDispatcher.getInstance().acknowledgeMessage(previous);
        }
        if (operator != null) {
          this.operator = operator;
        }
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * <p>Marks some messages as read.</p>
   * @param fingerprints The related message fingerprints.
   * @return true if no messages or messages have been updated successfully otherwise false.
   */
  public synchronized boolean markMessagesRead(List<Long> fingerprints) {
    boolean success = true;
    for (Iterator<Long> iterator = fingerprints.iterator(); iterator.hasNext();) {
      // Each value is a message fingerprint. Unknown fingerprints are skipped without making the
      // result false.
      long timestamp = iterator.next();
      Message target = this.getMessage(timestamp);
      if (target == null) {
        continue;
      }
      boolean shouldMarkPending = target.isFromVisitor();
      target.setRead(true);
      // Visitor messages become pending and all others stop being pending, whatever they were
      // before.
      target.setPending(shouldMarkPending);
      boolean updated = this.updateMessage(target, false);
      if (!updated) {
        success = false;
        continue;
      }
      /* For a visitor message, the previous consecutive visitor messages still pending are cleared and acknowledged. */
      if (shouldMarkPending) {
        // messageIds and messages are parallel lists, so this index also locates the message in
        // messages. Example: with [operator, v1 pending, v2 pending, v3], marking v3 clears and
        // acknowledges v2, then v1, and stops at the operator message.
        int index = this.messageIds.indexOf(timestamp);
        ArrayList<Message> sublist = new ArrayList<>(this.messages.subList(0, index));
        Collections.reverse(sublist);
        ArrayList<Message> pendings = new ArrayList<>(0);
        for (Iterator<Message> sublistIterator = sublist.iterator(); sublistIterator.hasNext();) {
          Message previous = sublistIterator.next();
          if (previous.isFromVisitor()) {
            if (previous.isPending()) {
              previous.setPending(false);
              pendings.add(previous);
            }
          } else {
            break;
          }
        }
        for (Iterator<Message> iterator2 = pendings.iterator(); iterator2.hasNext();) {
          Message pending = iterator2.next();
          // A failure here leaves the result unchanged. Only messages rewritten to disk are
          // acknowledged.
          boolean pendingUpdated = this.updateMessage(pending, false);
          if (pendingUpdated) {
            ActionDispatcher.getInstance().acknowledgeMessage(pending);
          }
        }
      }
    }
    return success;
  }

  /**
   * <p>Updates an existing message.</p>
   * @param message The message to update.
   * @param checkExists true if checking exists otherwise false.
   * @return true if successful otherwise false.
   */
  public synchronized boolean updateMessage(Message message, boolean checkExists) {
    long mid = message.getFingerprint();
    if (checkExists && !this.containsMessage(mid)) {
      return false;
    } else if (this.writeMessage(message)) {
      // With checkExists false, the fingerprint must already be in messageIds, since its position
      // there is used to replace the entry in messages.
      int index = this.messageIds.indexOf(mid);
      this.messages.set(index, message);
      return true;
    }
    return false;
  }

  /**
   * <p>Updates an existing message.</p>
   * See {@link #updateMessage(Message, boolean)}.
   * Notice the use of {@link #pendingIds}.
   * @param message The message to update.
   * @param checkExists true if checking exists otherwise false.
   * @param fromVisitor true to add it to the pending messages otherwise false.
   * @return true if successful otherwise false.
   */
  public synchronized boolean updateMessage(Message message, boolean checkExists, boolean fromVisitor) {
    long mid = message.getFingerprint();
    if (checkExists && !this.containsMessage(mid)) {
      return false;
    } else if (this.writeMessage(message)) {
      // When fromVisitor is true and the id is newly added to the stored pending ids, only the
      // pending lists receive this object and messages keeps its current entry. Otherwise the
      // entry in messages is replaced.
      if (!fromVisitor || !this.addPendingId(mid)) {
        int index = this.messageIds.indexOf(mid);
        this.messages.set(index, message);
      } else {
        this.pendingIds.add(mid);
        this.pendingMessages.add(message);
      }
      return true;
    }
    return false;
  }

  /**
   * <p>Deletes a message by ID.</p>
   * @param fingerprint The message fingerprint.
   * @return true if successful otherwise false.
   */
  public final synchronized boolean deleteMessage(long fingerprint) {
    if (!this.containsMessage(fingerprint)) {
      return false;
    }
    // The stored id list is rewritten first. The message file is then removed, with its result
    // ignored, and the same index is dropped from both parallel lists, and from the pending ones
    // when the message is pending.
    if (this.removeMessageId(fingerprint)) {
      this.removeMessageFile(fingerprint);
      int index = this.messageIds.indexOf(fingerprint);
      this.messageIds.remove(index);
      this.messages.remove(index);
      int pendingIndex = this.pendingIds.indexOf(fingerprint);
      if (pendingIndex >= 0 && this.removePendingId(fingerprint)) {
        this.pendingIds.remove(pendingIndex);
        this.pendingMessages.remove(pendingIndex);
      }
      return true;
    }
    return false;
  }

  /**
   * <p>Resets a stored message so that it can be sent again.</p>
   * @param message The message to reset.
   * @param pending true to remove it from the pending messages otherwise false for editing the message.
   * @return The modified message or null.
   */
  public synchronized Message dequeueMessage(Message message, boolean pending) {
    long fingerprint = message.getFingerprint();
    Message target = this.getMessageById(fingerprint);
    if (target == null) {
      return null;
    } else {
      target.setSent(false);
      // A message taken off the pending queue is not editable. One reset for editing is.
      target.setEditable(!pending);
      if (this.updateMessage(target, false) && (!pending || this.removePendingId(fingerprint))) {
        // The id was already removed from the stored pending ids. pendingIds and pendingMessages
        // are parallel, so one index serves both.
        if (pending) {
          int index = this.pendingIds.indexOf(fingerprint);
          this.pendingIds.remove(index);
          this.pendingMessages.remove(index);
        }
        return target;
      }
    }
    return null;
  }

  private Message getMessage(long fingerprint) {
    if (!this.containsMessage(fingerprint)) {
      return null;
    }
    int index = this.messageIds.indexOf(fingerprint);
    return this.messages.get(index);
  }

  /**
   * <p>Retrieves a message by ID.</p>
   * @param fingerprint The message fingerprint.
   * @return The related message or null.
   */
  public final Message getMessageById(long fingerprint) {
    return this.getMessage(fingerprint);
  }

  private ArrayList<Long> loadPendingIds() {
    if (this.pendingIds == null) {
      try (DiskLruCache.Snapshot snapshot = this.cache.get(PENDING_KEY)) {
        if (snapshot == null) {
          this.pendingIds = new ArrayList<>(0);
        } else {
          ObjectInputStream objectInputStream = new ObjectInputStream(snapshot.getInputStream(0));
          this.pendingIds = new ArrayList<>((List<Long>) objectInputStream.readObject());
        }
      } catch (IOException | ClassNotFoundException e) {
        e.printStackTrace();
        this.pendingIds = new ArrayList<>(0);
      }
      this.getPendingMessages();
    }
    return this.pendingIds;
  }

  private boolean writePendingIds(ArrayList<Long> ids) {
    try {
      DiskLruCache.Editor editor = this.cache.edit(PENDING_KEY);
      if (editor == null) {
        return false;
      }
      ObjectOutputStream objectOutputStream = new ObjectOutputStream(editor.newOutputStream(0));
      objectOutputStream.writeObject(ids);
      objectOutputStream.close();
      editor.commit();
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  private boolean clearPendingIds() {
    // An empty list in memory counts as cleared without touching the cache. Otherwise a missing
    // PENDING_KEY entry makes remove return false.
    if (this.pendingIds.isEmpty()) {
      return true;
    }
    try {
      if (this.cache.remove(PENDING_KEY)) {
        this.pendingIds = new ArrayList<>(0);
        return true;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return false;
  }

  private boolean addPendingId(long mid) {
    // Works on a copy, so pendingIds in memory changes only when the caller adds the id after a
    // successful write. A duplicate returns false.
    ArrayList<Long> ids = new ArrayList<>(this.pendingIds);
    if (ids.contains(mid)) {
      return false;
    }
    ids.add(mid);
    return this.writePendingIds(ids);
  }

  private boolean removePendingId(long mid) {
    ArrayList<Long> ids = new ArrayList<>(this.pendingIds);
    // A long argument selects ArrayList.remove(Object) through boxing, so this removes by value;
    // an int would remove by position. The list is rewritten even if the id was absent.
    ids.remove(mid);
    return this.writePendingIds(ids);
  }

  private ArrayList<Long> loadMessageIds() {
    if (this.messageIds == null) {
      try (DiskLruCache.Snapshot snapshot = this.cache.get(MESSAGES_KEY)) {
        if (snapshot == null) {
          this.messageIds = new ArrayList<>(0);
        } else {
          ObjectInputStream objectInputStream = new ObjectInputStream(snapshot.getInputStream(0));
          this.messageIds = new ArrayList<>((List<Long>) objectInputStream.readObject());
        }
      } catch (IOException | ClassNotFoundException e) {
        e.printStackTrace();
        this.messageIds = new ArrayList<>(0);
      }
      this.getMessages();
      this.loadPendingIds();
    }
    return this.messageIds;
  }

  private boolean writeMessageIds(ArrayList<Long> ids) {
    try {
      DiskLruCache.Editor editor = this.cache.edit(MESSAGES_KEY);
      if (editor == null) {
        return false;
      }
      ObjectOutputStream objectOutputStream = new ObjectOutputStream(editor.newOutputStream(0));
      objectOutputStream.writeObject(ids);
      objectOutputStream.close();
      editor.commit();
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  private boolean clearMessageIds() {
    if (this.messageIds.isEmpty()) {
      return true;
    }
    try {
      if (this.cache.remove(MESSAGES_KEY)) {
        this.messageIds = new ArrayList<>(0);
        return true;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return false;
  }

  private boolean insertMessageId(long mid, int index) {
    // Writes a copy with the id at index. messageIds itself is updated by the caller after all
    // writes succeed.
    ArrayList<Long> ids = new ArrayList<>(this.messageIds);
    ids.add(index, mid);
    return this.writeMessageIds(ids);
  }

  private boolean removeMessageId(long mid) {
    ArrayList<Long> ids = new ArrayList<>(this.messageIds);
    // Removes by value as in removePendingId. The list is rewritten even when the id is absent.
    ids.remove(mid);
    return this.writeMessageIds(ids);
  }

  /**
   * <p>Clears all the messages.</p>
   * See {@link #clearSession()}.
   * @return true if successful otherwise false.
   */
  private boolean clearMessages() {
    // An empty messages list returns true without looking at the id lists.
    if (this.messages.isEmpty()) {
      return true;
    } else {
      // Copied before clearMessageIds replaces the list, so the ids of the files to delete are
      // kept. File removals are not checked. messages follows messageIds even when clearing the
      // pending ids then fails, so the two parallel lists stay aligned.
      ArrayList<Long> messageIds = new ArrayList<>(this.messageIds);
      boolean idsCleared = this.clearMessageIds();
      boolean success = idsCleared && this.clearPendingIds();
      if (idsCleared) {
        this.messages = new ArrayList<>(0);
        for (Iterator<Long> iterator = messageIds.iterator(); iterator.hasNext();) {
          long mid = iterator.next();
          this.removeMessageFile(mid);
        }
      }
      if (success) {
        this.pendingMessages = new ArrayList<>(0);
      }
      return success;
    }
  }

  /**
   * <p>Tests if the given message exists in the storage.</p>
   * @param fingerprint The message fingerprint.
   * @return true if found otherwise false.
   */
  public final boolean containsMessage(long fingerprint) {
    // Linear search over messageIds.
    return this.messageIds.contains(fingerprint);
  }

  /**
   * <p>Tests if the given message is pending to read.</p>
   * @param fingerprint The message fingerprint.
   * @return true if found otherwise false.
   */
  public final boolean isPending(long fingerprint) {
    return this.pendingIds.contains(fingerprint);
  }

  /**
   * <p>Retrieves the list of messages from memory storage.</p>
   * <p>
   *   If the messages are found in the cache, they will be loaded into {@link #messages} and be returned.
   * </p>
   * <p>IDs whose message can't be loaded are removed from messageIds.</p>
   * @return The corresponding {@link ArrayList<Message>}.
   */
  public final ArrayList<Message> getMessages() {
    if (this.messages == null) {
      ArrayList<Long> messageIds = this.messageIds;
      int sizeHint = messageIds.size();
      this.messages = new ArrayList<>(sizeHint);
      // Ids whose file is missing or unreadable are dropped from messageIds in memory only. This
      // keeps messageIds and messages aligned by position.
      for (ListIterator<Long> iterator = messageIds.listIterator(); iterator.hasNext();) {
        long id = iterator.next();
        Message message = this.loadMessage(id);
        if (message != null) {
          this.messages.add(message);
        } else {
          iterator.remove();
        }
      }
    }
    return this.messages;
  }

  /**
   * <p>
   * Retrieves a list of messages sent by pending fingerprints.
   * See {@link #getMessages()}.
   * </p>
   * @return The {@link ArrayList<Message>} to read.
   */
  public final ArrayList<Message> getPendingMessages() {
    if (this.pendingMessages == null) {
      ArrayList<Long> pendingIds = this.pendingIds;
      int sizeHint = pendingIds.size();
      this.pendingMessages = new ArrayList<>(sizeHint);
      for (ListIterator<Long> iterator = pendingIds.listIterator(); iterator.hasNext();) {
        long id = iterator.next();
        // Pending ids whose message is not among the loaded messages are dropped from pendingIds
        // in memory only.
        Message message = this.getMessage(id);
        if (message != null) {
          this.pendingMessages.add(message);
        } else {
          iterator.remove();
        }
      }
    }
    return this.pendingMessages;
  }

  /**
   * <p>Test if the messages have contain unread.</p>
   * See {@link #getPendingMessages()}
   * @return true if there is unread otherwise false.
   */
  public final boolean hasUnread() {
    // Returns true as soon as any stored message has isFromVisitor() and is not yet read.
    for (Iterator<Message> iterator = new ArrayList<>(this.messages).iterator(); iterator.hasNext(); ) {
      Message message = iterator.next();
      if (message.isFromVisitor() && !message.isRead()) {
        return true;
      }
    }
    return false;
  }

  /**
   * <p>Retrieves the contents of the messages carrying an image file.</p>
   * @return The image files.
   */
  public final ArrayList<File2> getImageFiles() {
    ArrayList<Message> messages = new ArrayList<>(this.getMessages());
    int sizeHint = messages.size();
    ArrayList<File2> items = new ArrayList<>(sizeHint);
    for (ListIterator<Message> iterator = messages.listIterator(); iterator.hasNext();) {
      Message message = iterator.next();
      if (message.isFileUploaded()) {
        // The cast relies on every message with isFileUploaded() holding a File2. Any other
        // content throws ClassCastException.
        File2 uploaded = (File2) message.getContent();
        items.add(uploaded);
      }
    }
    return items;
  }

  /**
   * <p>Retrieves all the messages grouped by {@link Date}.</p>
   * @return A {@link TreeMap<Date, ArrayList<Message>>}.
   */
  public final TreeMap<Date, ArrayList<Message>> groupMessagesByDate() {
    ArrayList<Message> messages = new ArrayList<>(this.getMessages());
    // Each run of consecutive messages on the same day forms one group, keyed by the timestamp of
    // the run's first message. Example: 09:00 and 15:00 on one day, then 10:00 the next, give two
    // keys: 09:00 with two messages and 10:00 with one.
    TreeMap<Date, ArrayList<Message>> groups = new TreeMap<>();
    Date previousDay = null;
    ArrayList<Message> currentGroup = null;
    for (Iterator<Message> iterator = messages.iterator(); iterator.hasNext();) {
      Message message = iterator.next();
      Date day = message.getTimestamp();
      if (previousDay == null) {
        currentGroup = new ArrayList<>(Collections.singletonList(message));
      } else if (DateUtils.isSameDay(previousDay, day)) {
        currentGroup.add(message);
        // previousDay is not advanced within a run, so every message is compared with the run's
        // first message.
        continue;
      } else {
        groups.put(previousDay, currentGroup);
        currentGroup = new ArrayList<>(Collections.singletonList(message));
      }
      previousDay = day;
    }
    // The last run is never put inside the loop, so it is added here.
    if (previousDay != null && !groups.containsKey(previousDay)) {
      groups.put(previousDay, currentGroup);
    }
    return groups;
  }

  /**
   * <p>Retrieves a subset of messages from ID list.</p>
   * @param ids The list of IDs to subset.
   * @return The possibly matched {@link List<Message>}.
   */
  public final List<Message> getMessages(List<Long> ids) {
    // The result keeps the order of ids. Unknown ids are skipped.
    ArrayList<Message> subset = new ArrayList<>(ids.size());
    for (Iterator<Long> iterator = ids.iterator(); iterator.hasNext();) {
      long id = iterator.next();
      Message message = this.getMessage(id);
      if (message != null) {
        subset.add(message);
      }
    }
    return subset;
  }

  /**
   * <p>Retrieves the available list of operators.</p>
   *
   * <p>The operators come from the session if there is one, otherwise from the settings.</p>
   * @return The cached list of operators.
   */
  public final ArrayList<Author> getOperators() {
    return this.operators;
  }

}
