package im.crisp.client.ui.support;

import android.text.Html;

/**
 * Turns the simple markup of the chat's resource texts (bold, italic, links) into styled text.
 */
public final class InputValidator {
    private InputValidator() {
    }

    public static CharSequence fromHtml(String text) {
        return text == null ? "" : Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
    }
}
