package im.crisp.client.model;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.ui.support.ThemeHelper;

import java.net.URL;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Website's configuration settings
 */
public final class Settings {
    /**
     * Marker value that createDefault() uses for textTheme and welcomeMessage.
     */
    public static final String DEFAULT_VALUE = "default";

    // region * Id types *

    public enum IdentityType {
        /**
         * Labels are resolved when the enum class is first initialised. Crisp.getContext() must
         * already be set by then, and the labels keep the locale active at that moment.
         */
        EMAIL(
            Crisp.getContext().getResources()
                .getString(R.string.crisp_chat_chat_message_text_identity_pick_email)
        ),
        PHONE(
            Crisp.getContext().getResources()
                .getString(R.string.crisp_chat_chat_message_text_identity_pick_phone)
        );

        private final String label;

        IdentityType(String label) {
            this.label = label;
        }

        public final String getLabel() {
            return label;
        }
    }

    // endregion

    // region Properties

    /**
     * Whether the chatbox position is reversed
     */
    @SerializedName("position_reverse")
    public boolean positionReverse;

    /**
     * The chatbox welcome message
     */
    @SerializedName("welcome_message")
    public String welcomeMessage;

    /**
     * The chatbox tile
     */
    @SerializedName("tile")
    public String tile;

    /**
     * The chatbox logo
     */
    @SerializedName("logo")
    public URL logo;

    /**
     * The chatbox locale to show to users
     */
    @SerializedName("locale")
    public String locale;

    /**
     * Visitor emails enabled
     */
    @SerializedName("email_visitors")
    public boolean emailVisitors;

    /**
     * Visitor phones enabled
     */
    @SerializedName("phone_visitors")
    public boolean phoneVisitors;

    /**
     * Spam protection enabled
     */
    @SerializedName("junk_filter")
    public boolean junkFilter;

    /**
     * User rating enabled
     */
    @SerializedName("rating")
    public boolean rating;

    /**
     * Enrichment enabled
     */
    @SerializedName("enrich")
    public boolean enrich;

    /**
     * Show last operator face
     */
    @SerializedName("last_operator_face")
    public boolean lastOperatorFace;

    /**
     * Show ongoing operator face in chatbox
     */
    @SerializedName("ongoing_operator_face")
    public boolean ongoingOperatorFace;

    /**
     * Show availability tooltip
     */
    @SerializedName("availability_tooltip")
    public boolean availabilityTooltip;

    /**
     * Operator privacy enabled
     */
    @SerializedName("operator_privacy")
    public boolean operatorPrivacy;

    /**
     * Ignore privacy
     */
    @SerializedName("ignore_privacy")
    public boolean ignorePrivacy;

    /**
     * Check domain
     */
    @SerializedName("check_domain")
    public boolean checkDomain;

    @SerializedName("status_health_dead")
    public boolean statusHealthDead;

    /**
     * The chatbox text theme
     */
    @SerializedName("text_theme")
    public String textTheme;

    /**
     * The chatbox color theme
     */
    @SerializedName("color_theme")
    public ThemeHelper.ThemeColor colorTheme;

    /**
     * Hide when there is an active vacation
     */
    @SerializedName("hide_vacation")
    public boolean hideVacation;

    /**
     * Activity metrics enabled
     */
    @SerializedName("activity_metrics")
    public boolean activityMetrics;

    /**
     * Show helpdesk link
     */
    @SerializedName("helpdesk_link")
    public boolean helpdeskLink;

    /**
     * Display a waiting game
     */
    @SerializedName("wait_game")
    public boolean waitGame;

    /**
     * Enable visitor compose
     */
    @SerializedName("visitor_compose")
    public boolean visitorCompose;

    /**
     * Enable transcript delivery feature
     */
    @SerializedName("transcript")
    public boolean transcript;

    /**
     * Enable file-transfer feature
     */
    @SerializedName("file_transfer")
    public boolean fileTransfer;

    /**
     * Whether to force the user identification
     */
    @SerializedName("force_identify")
    public boolean forceIdentify;

    /**
     * Hide the chatbox when user is on mobile
     */
    @SerializedName("hide_on_mobile")
    public boolean hideOnMobile;

    /**
     * Hide the chatbox when operators are all away
     */
    @SerializedName("hide_on_away")
    public boolean hideOnAway;

    /**
     * Blocked pages list
     */
    @SerializedName("blocked_pages")
    public List<String> blockedPages;

    /**
     * Allowed pages list
     */
    @SerializedName("allowed_pages")
    public List<String> allowedPages;

    /**
     * Hidden for the following countries
     */
    @SerializedName("blocked_countries")
    public List<String> blockedCountries;

    /**
     * Blocked languages
     */
    @SerializedName("blocked_locales")
    public List<String> blockedLocales;

    /**
     * Blocked ips
     */
    @SerializedName("blocked_ips")
    public List<String> blockedIps;

    // endregion

    // region Methods

    public static Settings createDefault() {
        // Settings used when none have been received. The lists are immutable empty lists, so
        // adding to them throws UnsupportedOperationException.
        Settings settings = new Settings();

        settings.activityMetrics = true;
        settings.allowedPages = Collections.emptyList();
        settings.availabilityTooltip = false;
        settings.blockedCountries = Collections.emptyList();
        settings.blockedIps = Collections.emptyList();
        settings.blockedLocales = Collections.emptyList();
        settings.blockedPages = Collections.emptyList();
        settings.checkDomain = false;
        settings.colorTheme = ThemeHelper.ThemeColor.DEFAULT;
        settings.emailVisitors = true;
        settings.enrich = true;
        settings.fileTransfer = true;
        settings.forceIdentify = false;
        settings.helpdeskLink = true;
        settings.hideOnAway = false;
        settings.hideOnMobile = false;
        settings.hideVacation = false;
        settings.ignorePrivacy = false;
        settings.junkFilter = true;
        settings.lastOperatorFace = false;
        // An empty locale, not null, so string operations on it do not throw.
        settings.locale = "";
        settings.logo = null;
        settings.ongoingOperatorFace = true;
        settings.operatorPrivacy = false;
        settings.phoneVisitors = false;
        settings.positionReverse = false;
        settings.rating = true;
        settings.statusHealthDead = true;
        settings.textTheme = Settings.DEFAULT_VALUE;
        settings.tile = "volcano-lamp";
        settings.transcript = true;
        settings.visitorCompose = true;
        settings.waitGame = true;
        settings.welcomeMessage = Settings.DEFAULT_VALUE;

        return settings;
    }

    /**
     * Returns a new set on each call. The set is empty when both email and phone collection are
     * disabled.
     */
    public final EnumSet<IdentityType> getIdentityTypes() {
        EnumSet<IdentityType> identityTypes = EnumSet.noneOf(IdentityType.class);

        if (emailVisitors) {
            identityTypes.add(IdentityType.EMAIL);
        }
        if (phoneVisitors) {
            identityTypes.add(IdentityType.PHONE);
        }

        return identityTypes;
    }

    /**
     * Forcing identification only applies when at least one contact channel is enabled.
     */
    public final boolean isIdentityForced() {
        return hasContactChannel() && forceIdentify;
    }

    public final boolean hasContactChannel() {
        return emailVisitors || phoneVisitors;
    }

    // endregion
}
