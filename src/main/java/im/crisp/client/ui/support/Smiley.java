package im.crisp.client.ui.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.Crisp;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * List of supported smileys/emoticons.
 * It maps text emoticons to the drawables used to display them.
 */
public enum Smiley {
    /**
     * The serialized names differ from the keys, which are drawable name suffixes. For example,
     * BIG_SMILE serializes as "big-smile" and loads crisp_smiley_bigsmile.
     */
    @SerializedName("angry")
    ANGRY("angry"),
    @SerializedName("blushing")
    BLUSHING("blushing"),
    @SerializedName("confused")
    CONFUSED("confused"),
    @SerializedName("cool")
    COOL("cool"),
    @SerializedName("crying")
    CRYING("crying"),
    @SerializedName("embarrased")
    EMBARRASED("embarrased"),
    @SerializedName("heart")
    HEART("heart"),
    @SerializedName("laughing")
    LAUGHING("laughing"),
    @SerializedName("sad")
    SAD("sad"),
    @SerializedName("sick")
    SICK("sick"),
    @SerializedName("big-smile")
    BIG_SMILE("bigsmile"),
    @SerializedName("small-smile")
    SMALL_SMILE("smallsmile"),
    @SerializedName("surprised")
    SURPRISED("surprised"),
    @SerializedName("thumbs-up")
    THUMBS_UP("thumbsup"),
    @SerializedName("tongue")
    TONGUE("tongue"),
    @SerializedName("winking")
    WINKING("winking");

    /**
     * Smiley image size enum.
     */
    public enum SmileySize {
        SMALL(16),
        LARGE(32);

        private final int size;

        SmileySize(int size) {
            this.size = size;
        }
    }

    /**
     * Group 1 is start of input, whitespace or "("; group 2 is the emoticon; group 3 is end of
     * input, whitespace or ")". Only group 2 receives the image. Letters are case-sensitive, so
     * ":O" and ":d" are not matched.
     */
    private static final Pattern REGEX_ANGRY = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?@)($|\\s|\\))");
    private static final Pattern REGEX_BLUSHING = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?\\$)($|\\s|\\))");
    private static final Pattern REGEX_CONFUSED = Pattern.compile("(^|\\s|\\()(x(?:-)?\\))($|\\s|\\))");
    private static final Pattern REGEX_COOL = Pattern.compile("(^|\\s|\\()(8(?:-)?\\))($|\\s|\\))");
    private static final Pattern REGEX_CRYING = Pattern.compile("(^|\\s|\\()((?:=|:)(?:'|’)(?:-)?\\()($|\\s|\\))");
    private static final Pattern REGEX_EMBARRASED = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?\\/)($|\\s|\\))");
    private static final Pattern REGEX_HEART = Pattern.compile("(^|\\s|\\()(<3)($|\\s|\\))");
    private static final Pattern REGEX_LAUGHING = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?(?:'|’)D)($|\\s|\\))");
    /**
     * Matches both ":(" and ":|", with or without the "-" nose.
     */
    private static final Pattern REGEX_SAD = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?(?:\\(|\\|))($|\\s|\\))");
    private static final Pattern REGEX_SICK = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?S)($|\\s|\\))");
    private static final Pattern REGEX_BIG_SMILE = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?D)($|\\s|\\))");
    private static final Pattern REGEX_SMALL_SMILE = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?\\))($|\\s|\\))");
    private static final Pattern REGEX_SURPRISED = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?o)($|\\s|\\))");
    private static final Pattern REGEX_THUMBS_UP = Pattern.compile("(^|\\s|\\()(\\+1)($|\\s|\\))");
    private static final Pattern REGEX_TONGUE = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?P)($|\\s|\\))");
    private static final Pattern REGEX_WINKING = Pattern.compile("(^|\\s|\\()(;(?:-)?\\))($|\\s|\\))");

    private final String key;

    /**
     * Default constructor.
     */
    Smiley(String key) {
        this.key = key;
    }

    /**
     * Utility.
     *
     * @param text to be parsed for emoticons, those matched are replaced with smiley icons
     * @return a new instance of text with its emoticons replaced
     */
    @NonNull
    public static SpannableStringBuilder getSmiledString(@NonNull final String text) {
        // When no context is available, the text comes back unchanged, without spans.
        final SpannableStringBuilder smiledText = new SpannableStringBuilder(text);
        // try search for emoticons and their image to replace with
        final Context context = Crisp.getContext();
        if (context != null) {
            for (Smiley smiley : Smiley.getList()) {
                // Holds the bitmap for this emoticon, decoded at most once per call and reused for
                // its later matches. If decoding fails, it is retried on each match.
                Bitmap smiled = null;
                // execute the regular expression for a specific emoticon
                final Matcher matcher = smiley.getRegex().matcher(text);
                // found one or more occurrences of a particular emoticon; the next search starts
                // after the emoticon, so its trailing delimiter can lead the next one
                for (int from = 0; matcher.find(from); from = matcher.end(2)) {
                    // number of characters of a specific emoji match
                    final int size = matcher.group().length();
                    // replace selected positions with a bitmap generated of a drawable
                    final int start = matcher.start(2);
                    // The size is chosen from the first match only, using the full match including
                    // its delimiters. ":)" or " :)" alone gives LARGE; ":) hi" (match ":) " of
                    // length 3 against 5) gives SMALL.
                    final int end = matcher.end(2);
                    // use the smaller version if the message is not text-only made of emoticons
                    final Bitmap smileyBitmap = smiled != null ? smiled : smiley.getDrawable(size == text.length() ? SmileySize.LARGE : SmileySize.SMALL);
                    // bitmap can be null if the drawable resource is missing
                    if (smileyBitmap != null) {
                        smiled = smileyBitmap;
                        // The emoticon characters stay in the text under the image, so the result
                        // keeps the input's length.
                        smiledText.setSpan(new ImageSpan(context, smiled), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
        }
        return smiledText;
    }

    /**
     * Retrieve the regex pattern matching this emoticon.
     *
     * @return a compiled regex
     */
    public final Pattern getRegex() {
        // All sixteen constants have a case here.
        switch (this) {
            case ANGRY:
                return REGEX_ANGRY;

            case BLUSHING:
                return REGEX_BLUSHING;

            case CONFUSED:
                return REGEX_CONFUSED;

            case COOL:
                return REGEX_COOL;

            case CRYING:
                return REGEX_CRYING;

            case EMBARRASED:
                return REGEX_EMBARRASED;

            case HEART:
                return REGEX_HEART;

            case LAUGHING:
                return REGEX_LAUGHING;

            case SAD:
                return REGEX_SAD;

            case SICK:
                return REGEX_SICK;

            case BIG_SMILE:
                return REGEX_BIG_SMILE;

            case SMALL_SMILE:
                return REGEX_SMALL_SMILE;

            case SURPRISED:
                return REGEX_SURPRISED;

            case THUMBS_UP:
                return REGEX_THUMBS_UP;

            case TONGUE:
                return REGEX_TONGUE;

            case WINKING:
                return REGEX_WINKING;
        }

        // Reached only by a constant lacking a case above.
        return null;
    }

    /**
     * Convert the emoji back to its ASCII text representation.
     *
     * @return Human-eye readable emoticon
     */
    public final String toText() {
        // Canonical form without the "-" nose and with ":" rather than "=": ":-)" and "=)" both
        // map to ":)".
        switch (this) {
            case ANGRY:
                return ":@";

            case BLUSHING:
                return ":$";

            case CONFUSED:
                return "x)";

            case COOL:
                return "8)";

            case CRYING:
                return ":'(";

            case EMBARRASED:
                return ":/";

            case HEART:
                return "<3";

            case LAUGHING:
                return ":'D";

            case SAD:
                return ":(";

            case SICK:
                return ":S";

            case BIG_SMILE:
                return ":D";

            case SMALL_SMILE:
                return ":)";

            case SURPRISED:
                return ":o";

            case THUMBS_UP:
                return "+1";

            case TONGUE:
                return ":P";

            case WINKING:
                return ";)";
        }

        // Reached only by a constant lacking a case above.
        return "";
    }

    /**
     * Generate a bitmap from a drawable.
     *
     * @param size target size of the bitmap
     * @return A bitmap generated from the drawable
     */
    public final Bitmap getDrawable(SmileySize size) {
        final Context context = Crisp.getContext();
        if (context == null) {
            return null;
        }
        // get the drawable identifier on runtime
        int resId = getDrawableResId();
        // getIdentifier returns 0 when no drawable with that name exists.
        if (resId == 0) {
            return null;
        }
        // get the drawable resource from the identifier
        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        // Scaled to a square of 16dp or 32dp in pixels without filtering; the source aspect ratio
        // is not kept.
        return bitmap != null ? Bitmap.createScaledBitmap(bitmap, (int) ClientInfo.dpToPx(size.size), (int) ClientInfo.dpToPx(size.size), false) : null;
    }

    /**
     * Returns the resource identifier from the resources.arsc table.
     *
     * @return the resource identifier
     */
    public final int getDrawableResId() {
        final Context context = Crisp.getContext();
        if (context == null) {
            return 0;
        }
        // Looks up a drawable named like crisp_smiley_bigsmile in the application's package.
        return context.getResources().getIdentifier("crisp_smiley_" + key, "drawable", context.getPackageName());
    }

    /**
     * Returns a fixed-size list of the supported emoticons.
     *
     * @return fixed-size list of supported emoticons
     */
    public static List<Smiley> getList() {
        // A new list is built on each call. Its order differs from the declaration order
        // (SMALL_SMILE before BIG_SMILE). Being fixed-size, add and remove throw
        // UnsupportedOperationException.
        return Arrays.asList(ANGRY, BLUSHING, CONFUSED, COOL, CRYING, EMBARRASED, HEART, LAUGHING, SAD, SICK, SMALL_SMILE, BIG_SMILE, THUMBS_UP, SURPRISED, TONGUE, WINKING);
    }
}
