/*
 * Builds the send-message request with a signature derived from a token id. New content gets a
 * fresh timestamp and a fingerprint derived from it, while a stored Message is re-sent with its
 * own timestamp and fingerprint. Both paths sign through sign(), which hashes token, fingerprint
 * and type key with HMAC-SHA256 and renders the digest as lowercase hex.
 */
package im.crisp.client.socket.request;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.model.Message;
import im.crisp.client.model.Message.MessageOrigin;
import im.crisp.client.model.Message.MessageType;
import im.crisp.client.model2.Content;
import im.crisp.client.socket.model.SocketAction;
import im.crisp.client.ui.support.ClientInfo;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class MessageSend extends SocketAction {
    public final static String TYPE = "message:send";

    public final static String SECRET_KEY = "SIGNING_KEY_PLACEHOLDER";

    private final static String MAC_ALGORITHM = "HmacSHA256";

    private final static String SDK_TAG = "crisp-sdk-android";

    @SerializedName("origin")
    private final MessageOrigin origin;

    @SerializedName("content")
    private final Content content;

    @SerializedName("type")
    private final MessageType type;

    @SerializedName("timestamp")
    private final Date timestamp;

    @SerializedName("fingerprint")
    private final long fingerprint;

    @SerializedName("signature")
    private final String signature;

    private MessageSend(MessageOrigin origin, Content content, String tokenId) {
        super();

        this.origin = origin;
        this.content = content;
        // The message type comes from the content's class; that class must be a key in
        // CLASS_TO_TYPE, since sign() calls type.getKey().
        this.type = MessageType.CLASS_TO_TYPE.get(content.getClass());

        this.timestamp = new Date();
        this.fingerprint = ClientInfo.createFingerprint(this.timestamp);
        // Must run after fingerprint and type are set, because sign() reads both fields.
        this.signature = this.sign(tokenId);

        this.action = MessageSend.TYPE;
    }

    private MessageSend(Message message, String tokenId) {
        super();

        this.origin = message.getOrigin();
        this.content = message.getContent();
        this.type = message.getType();

        this.timestamp = message.getTimestamp();
        // Keeping the stored fingerprint gives a re-send the same identity as the original
        // message, while the signature is recomputed for the given token.
        this.fingerprint = message.getFingerprint();
        this.signature = this.sign(tokenId);

        this.action = MessageSend.TYPE;
    }

    public static MessageSend create(Message message, String tokenId) {
        return new MessageSend(message, tokenId);
    }

    public static MessageSend create(Content content, String tokenId) {
        // New content always goes out with the chat origin.
        return new MessageSend(new MessageOrigin(MessageOrigin.OriginType.CHAT), content, tokenId);
    }

    // HMAC-SHA256 over token, fingerprint and type key; falls back to the plain text if signing fails
    private String sign(String tokenId) {
        // Input text before hashing: token "abc", fingerprint 42 and type key "k" give
        // "[abc|42|k]".
        String signature = "[" + tokenId + "|" + this.fingerprint + "|" + this.type.getKey() + "]";

        try {
            final Mac sha256 = Mac.getInstance(MessageSend.MAC_ALGORITHM);
            // getBytes() without a charset uses the platform default encoding for both key and
            // input.
            sha256.init(new SecretKeySpec(MessageSend.SECRET_KEY.getBytes(), MessageSend.MAC_ALGORITHM));
            // The 32-byte SHA-256 MAC becomes 64 hex characters.
            signature = MessageSend.toHex(sha256.doFinal(signature.getBytes()));
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }

        // The SDK_TAG prefix and a colon are added in both the hashed and the fallback case.
        return MessageSend.SDK_TAG + ":" + signature;
    }

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Emits two lowercase hex characters per byte, high nibble first, so the output is twice the
     * input length.
     */
    private static String toHex(byte[] bytes) {
        char[] hex = new char[bytes.length * 2];

        for (int index = 0; index < bytes.length; index++) {
            // Masking turns a signed byte into 0..255, so -91 becomes 165; 165 >>> 4 = 10 gives
            // 'a' and 165 & 0xf = 5 gives '5', yielding "a5".
            int octet = bytes[index] & 0xff;
            hex[index * 2] = HEX_DIGITS[octet >>> 4];
            hex[index * 2 + 1] = HEX_DIGITS[octet & 0xf];
        }

        return new String(hex);
    }

    public final Content getContent() {
        return this.content;
    }

    public final MessageType getType() {
        return this.type;
    }
}
