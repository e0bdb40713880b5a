package im.crisp.client.ui.support;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.Crisp;
import im.crisp.client.cache.ConfigStore;
import im.crisp.client.socket.event.ChatEvent;

import java.util.Locale;

/**
 * Resolves theme colors and styles by resource name at runtime, so the names built here must match
 * existing resources.
 */
public final class ThemeHelper {
    /**
     * Color theme enumeration.
     */
    public enum ThemeColor {
        /**
         * Serialized as "default" but uses the "blue" key, so it resolves the same resources as
         * BLUE.
         */
        @SerializedName("default")
        DEFAULT("blue"),
        @SerializedName("amber")
        AMBER("amber"),
        @SerializedName("black")
        BLACK("black"),
        @SerializedName("blue")
        BLUE("blue"),
        @SerializedName("blue_grey")
        BLUE_GREY("bluegrey"),
        @SerializedName("light_blue")
        LIGHT_GLUE("lightblue"),
        @SerializedName("brown")
        BROWN("brown"),
        @SerializedName("cyan")
        CYAN("cyan"),
        @SerializedName("green")
        GREEN("green"),
        @SerializedName("light_green")
        LIGHT_GREEN("lightgreen"),
        @SerializedName("grey")
        GREY("grey"),
        @SerializedName("indigo")
        INDIGO("indigo"),
        @SerializedName("orange")
        ORANGE("orange"),
        @SerializedName("deep_orange")
        DEEP_ORANGE("deeporange"),
        @SerializedName("pink")
        PINK("pink"),
        @SerializedName("purple")
        PURPLE("purple"),
        @SerializedName("deep_purple")
        DEEP_PURPLE("deeppurple"),
        @SerializedName("red")
        RED("red"),
        @SerializedName("teal")
        TEAL("teal");

        // Resource name parts
        private static final String THEME = "crisp_theme_";
        /**
         * Full names are built as THEME + key + suffix, for example crisp_theme_bluegrey_shade700.
         */
        private static final String REGULAR = "_regular";
        private static final String SHADE_600 = "_shade600";
        private static final String SHADE_700 = "_shade700";
        private static final String SHADE_800 = "_shade800";
        private static final String SHADE_900 = "_shade900";

        private final String key;

        ThemeColor(String key) {
            this.key = key;
        }

        /**
         * Sets the alpha value of a color.
         *
         * @param color the color to be changed
         * @param alpha percentage (as 0.###)
         * @return the color with the given alpha
         */
        public static int addAlpha(int color, float alpha) {
            // Alpha is expected between 0 and 1, and the color's own alpha is discarded. For
            // example, 0.5 gives round(127.5) = 128.
            int alphaRounded = Math.round(alpha * 255.0F);
            int red = android.graphics.Color.red(color);
            int green = android.graphics.Color.green(color);
            int blue = android.graphics.Color.blue(color);
            return android.graphics.Color.argb(alphaRounded, red, green, blue);
        }

        /**
         * Returns the color resource with the given name.
         *
         * @return zero on failure
         */
        private int getColor(String id) {
            final Context context = Crisp.getContext();
            if (context == null) {
                return 0;
            }
            // look up the color resource by name
            final Resources resources = context.getResources();
            int resId = resources.getIdentifier(id, "color", context.getPackageName());
            // A result of 0 stands both for failure and for fully transparent black.
            return resId != 0 ? resources.getColor(resId) : 0;
        }

        public final String getKey() {
            return key;
        }

        /**
         * Regular color of the theme.
         *
         * @return zero on failure
         */
        public final int getRegular() {
            // Every getter here returns 0 when no context is available or the color resource is
            // missing.
            return getColor(ThemeColor.THEME + key + ThemeColor.REGULAR);
        }

        public final int getShade600() {
            return getColor(ThemeColor.THEME + key + ThemeColor.SHADE_600);
        }

        public final int getShade700() {
            return getColor(ThemeColor.THEME + key + ThemeColor.SHADE_700);
        }

        public final int getShade800() {
            return getColor(ThemeColor.THEME + key + ThemeColor.SHADE_800);
        }

        public final int getShade900() {
            return getColor(ThemeColor.THEME + key + ThemeColor.SHADE_900);
        }

        /**
         * Returns the theme color from the stored settings.
         *
         * @return a valid theme color instance
         */
        public static ThemeColor getThemeColor() {
            // load its value from the stored settings, fallback to default theme if unavailable
            ConfigStore store = ConfigStore.getInstance();
            // Falls back to DEFAULT when there is no store or no stored settings.
            if (store != null) {
                ChatEvent settings = store.loadSettings();
                if (settings != null) {
                    return settings.config.colorTheme;
                }
            }

            return ThemeColor.DEFAULT;
        }
    }

    /**
     * Retrieves the dialog style resource id based on the configured theme.
     *
     * @return the resource id, zero on failure
     */
    public static int getDialogStyle() {
        final Context context = Crisp.getContext();
        if (context == null) {
            return 0;
        }
        // get the configured theme
        ThemeColor theme = ThemeColor.getThemeColor();
        // capitalize theme name to comply with style name (e.g. CrispTheme.Dialog.Red)
        String themeKey = theme.getKey().substring(0, 1).toUpperCase(Locale.ROOT) + theme.getKey().substring(1);
        // Only the first letter is capitalized: "bluegrey" gives CrispTheme.Dialog.Bluegrey, and
        // DEFAULT gives CrispTheme.Dialog.Blue. Returns 0 if the style does not exist.
        return context.getResources().getIdentifier("CrispTheme.Dialog." + themeKey, "style", context.getPackageName());
    }

    /**
     * Retrieves the no-action-bar style resource id based on the configured theme.
     *
     * @return the resource id, zero on failure
     */
    public static int getNoActionBarStyle() {
        final Context context = Crisp.getContext();
        if (context == null) {
            return 0;
        }
        // get the configured theme
        ThemeColor theme = ThemeColor.getThemeColor();
        // capitalize theme name to comply with style name (e.g. CrispTheme.NoActionBar.Red)
        String themeKey = theme.getKey().substring(0, 1).toUpperCase(Locale.ROOT) + theme.getKey().substring(1);
        // Built the same way as the dialog style, for example CrispTheme.NoActionBar.Deeporange;
        // returns 0 if the style does not exist.
        return context.getResources().getIdentifier("CrispTheme.NoActionBar." + themeKey, "style", context.getPackageName());
    }
}
