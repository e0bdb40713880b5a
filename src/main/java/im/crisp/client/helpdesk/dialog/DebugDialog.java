/*
 * A debug dialog that lets a tester drive the Crisp SDK by hand: the website, a token ID, typed
 * session data, session events with attached data, the segment, the user's avatar, email, phone
 * and nickname, and a preset company. onCreate opens a static SharedPreferences that onCreateView
 * and the token methods read, so it must run before them. Event data builds up over repeated
 * addEventData calls and is sent and cleared by setEvent. Each spinner reports its position to
 * onItemSelected, which turns it into a Color or Company by indexing a static list.
 */
package im.crisp.client.helpdesk.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.data.Company;
import im.crisp.client.data.Employment;
import im.crisp.client.data.Geolocation;
import im.crisp.client.data.SessionEvent;
import im.crisp.client.data.SessionEvent.Color;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DebugDialog extends DialogFragment implements AdapterView.OnItemSelectedListener {

    /**
     * Shared by every instance and opened at most once per process, in onCreate. It stays null
     * until that runs, so onCreateView, setTokenId and resetToken depend on onCreate having run
     * first.
     */
    private static SharedPreferences preferences;
    private static final String PREFERENCES_NAME = "im.crisp.client.DEBUG_PREFERENCES";
    /**
     * The key is the preferences name followed by ".TOKEN_ID". Only setTokenId writes it and only
     * resetToken removes it.
     */
    private static final String PREFERENCES_TOKEN_ID_KEY = PREFERENCES_NAME + ".TOKEN_ID";

    /**
     * onItemSelected uses the event color spinner's position as an index into this list. The order
     * and length of R.array.crisp_debug_event_colors must match these ten entries; for example,
     * position 3 selects GREEN.
     */
    private static final List<Color> EVENT_COLORS = Arrays.asList(
            Color.BLACK,
            Color.BLUE,
            Color.BROWN,
            Color.GREEN,
            Color.GREY,
            Color.ORANGE,
            Color.PINK,
            Color.PURPLE,
            Color.RED,
            Color.YELLOW
    );

    /**
     * Assigned in the static block below. If building its URL throws, the field stays null and
     * that null is what goes into COMPANIES.
     */
    private static Company SAMPLE_COMPANY;
    private static Company GOOGLE_COMPANY;

    static {
        // new URL declares the checked MalformedURLException, so each company is built in its own
        // try. A failure on one then leaves the other company set.
        try {
            SAMPLE_COMPANY = new Company("Example Company", new URL("https://www.company.example/"), "Give your customer experience a human touch", new Employment("CTO", "Software Engineer"), new Geolocation("Nantes", "FR"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try {
            GOOGLE_COMPANY = new Company("Google", new URL("https://www.google.com/"), "I'm Feeling Lucky", new Employment("CEO", "Earth owner"), new Geolocation("Palo Alto", "US"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static initializers run in source order, so this list is built after the static block has
     * assigned both companies. Placed above that block, it would hold two nulls. The company
     * spinner's resource array must list the companies in this same order.
     */
    private static final List<Company> COMPANIES = Arrays.asList(
            SAMPLE_COMPANY,
            GOOGLE_COMPANY
    );

    private AppCompatEditText websiteInput;
    private AppCompatEditText tokenIdInput;
    private AppCompatEditText sessionDataKeyInput;
    private AppCompatEditText sessionDataValueInput;
    private AppCompatEditText eventNameInput;
    private AppCompatEditText eventKeyInput;
    private AppCompatEditText eventValueInput;
    private AppCompatEditText segmentInput;
    private AppCompatEditText avatarInput;
    private AppCompatEditText mailInput;
    private AppCompatEditText nicknameInput;
    private AppCompatEditText phoneInput;


    private AppCompatSpinner companySpinner;
    private AppCompatSpinner eventColorSpinner;

    /**
     * Null until the company spinner reports a selection. setCompany refuses to send a null
     * company.
     */
    private Company selectedCompany;
    private Color selectedEventColor;
    /**
     * Event data waiting to be attached to the next event, or null when none is pending.
     * addEventData creates it on first use and setEvent sets it back to null.
     */
    private HashMap<String, Object> eventData;

    public static DebugDialog newInstance() {
        return new DebugDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is looked up by name in the host app's package at runtime. If it is not found,
        // getIdentifier returns 0, and setStyle then picks a theme on its own.
        int styleId = getResources().getIdentifier("CrispTheme.Dialog.Debug", "style", Crisp.getContext().getPackageName());
        setStyle(STYLE_NORMAL, styleId);
        if (preferences == null) {
            preferences = Crisp.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set. For that
        // reason it is requested here, before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.crisp_fragment_dialog_debug, container, false);

        // The labels come from a resource array. The selected position is mapped to a Company
        // through COMPANIES in onItemSelected.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.crisp_debug_companies, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        companySpinner = v.findViewById(R.id.spinner_company);
        companySpinner.setAdapter(adapter);
        companySpinner.setOnItemSelectedListener(this);

        ArrayAdapter<CharSequence> eventColorAdapter = ArrayAdapter.createFromResource(getContext(), R.array.crisp_debug_event_colors, android.R.layout.simple_spinner_item);
        eventColorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        eventColorSpinner = v.findViewById(R.id.spinner_event_color);
        eventColorSpinner.setAdapter(eventColorAdapter);
        eventColorSpinner.setOnItemSelectedListener(this);


        websiteInput = v.findViewById(R.id.text_website);
        tokenIdInput = v.findViewById(R.id.text_token_id);
        // Restores the token that setTokenId saved earlier. The null default leaves the field
        // empty when nothing has been stored.
        String tokenID = preferences.getString(PREFERENCES_TOKEN_ID_KEY, null);
        tokenIdInput.setText(tokenID);
        sessionDataKeyInput = v.findViewById(R.id.text_session_data_key);
        sessionDataValueInput = v.findViewById(R.id.text_session_data_value);
        eventNameInput = v.findViewById(R.id.text_event_name);
        eventKeyInput = v.findViewById(R.id.text_event_key);
        eventValueInput = v.findViewById(R.id.text_event_value);
        segmentInput = v.findViewById(R.id.text_segment);
        avatarInput = v.findViewById(R.id.text_avatar);
        mailInput = v.findViewById(R.id.text_mail);
        nicknameInput = v.findViewById(R.id.text_nickname);
        phoneInput = v.findViewById(R.id.text_phone);

        // Each button runs one method reference, and each of those forwards to a single action
        // method further down.
        v.findViewById(R.id.button_website_set).setOnClickListener(this::onSetWebsiteClick);
        v.findViewById(R.id.button_set_token_id).setOnClickListener(this::onSetTokenIdClick);
        v.findViewById(R.id.button_reset_token_id).setOnClickListener(this::onResetTokenIdClick);
        v.findViewById(R.id.button_set_session_data).setOnClickListener(this::onSetSessionDataClick);
        v.findViewById(R.id.button_add_event_data).setOnClickListener(this::onAddEventDataClick);
        v.findViewById(R.id.button_set_event).setOnClickListener(this::onSetEventClick);
        v.findViewById(R.id.button_set_segment).setOnClickListener(this::onSetSegmentClick);
        v.findViewById(R.id.button_reset_session).setOnClickListener(this::onResetChatSessionClick);
        v.findViewById(R.id.button_avatar_set).setOnClickListener(this::onSetAvatarClick);
        v.findViewById(R.id.button_set_company).setOnClickListener(this::onSetCompanyClick);
        v.findViewById(R.id.button_nickname_set).setOnClickListener(this::onSetNicknameClick);
        v.findViewById(R.id.button_mail_set).setOnClickListener(this::onSetMailClick);
        v.findViewById(R.id.button_phone_set).setOnClickListener(this::onSetPhoneClick);
        return v;
    }

    private void setWebsite() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Editable websiteEditable = websiteInput.getText();
        // Only a null Editable is treated as missing. An empty field is passed to Crisp.configure
        // as an empty string.
        String website = websiteEditable != null ? websiteEditable.toString() : null;
        if (website == null) {
            websiteInput.setError(getString(R.string.crisp_debug_website_error));
            return;
        }
        Crisp.configure(context.getApplicationContext(), website);
        websiteInput.setError(null);
        Toast.makeText(context, "Website set", Toast.LENGTH_SHORT).show();
    }

    private void setTokenId() {
        Editable tokenIdEditable = tokenIdInput.getText();
        // An empty field counts as no token, the same as a null Editable.
        String tokenID = tokenIdEditable != null && tokenIdEditable.length() > 0 ? tokenIdEditable.toString() : null;
        // With no typed token, a random UUID is made, shown in the field and persisted, so the
        // next dialog restores it. A token typed by hand goes to the SDK but is not written to
        // preferences.
        if (tokenID == null) {
            tokenID = UUID.randomUUID().toString();
            tokenIdInput.setText(tokenID);
            preferences.edit().putString(PREFERENCES_TOKEN_ID_KEY, tokenID).apply();
        }
        Crisp.setTokenID(tokenID);
        Toast.makeText(getContext(), "Token set", Toast.LENGTH_SHORT).show();
    }

    /**
     * Undoes every place setTokenId may have stored a token: the field, the saved preference and
     * the SDK.
     */
    private void resetToken() {
        tokenIdInput.setText(null);
        preferences.edit().remove(PREFERENCES_TOKEN_ID_KEY).apply();
        Crisp.setTokenID(null);
        Toast.makeText(getContext(), "Token reset", Toast.LENGTH_SHORT).show();
    }

    private void setSessionData() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Editable sessionDataKeyEditable = sessionDataKeyInput.getText();
        String sessionDataKey = sessionDataKeyEditable != null && sessionDataKeyEditable.length() > 0 ? sessionDataKeyEditable.toString() : null;
        Editable sessionDataValueEditable = sessionDataValueInput.getText();
        String sessionDataValue = sessionDataValueEditable != null && sessionDataValueEditable.length() > 0 ? sessionDataValueEditable.toString() : null;
        // Both the key and the value must be non-empty, otherwise nothing is sent to the SDK.
        if (sessionDataKey == null || sessionDataValue == null) {
            Toast.makeText(context, "Empty session data key and/or value", Toast.LENGTH_SHORT).show();
            return;
        }
        // The value's type is inferred. "42" becomes setSessionInt(42). "TRUE" or "false" in any
        // case becomes a boolean. Anything else, such as "4.2", "yes" or "3000000000" (outside the
        // int range), is sent as a string.
        try {
            int intValue = Integer.parseInt(sessionDataValue);
            Crisp.setSessionInt(sessionDataKey, intValue);
        } catch (NumberFormatException e) {
            if ("true".equals(sessionDataValue.toLowerCase())) {
                Crisp.setSessionBool(sessionDataKey, true);
            } else if ("false".equals(sessionDataValue.toLowerCase())) {
                Crisp.setSessionBool(sessionDataKey, false);
            } else {
                Crisp.setSessionString(sessionDataKey, sessionDataValue);
            }
        }
        Toast.makeText(context, "Session data set", Toast.LENGTH_SHORT).show();
        // The fields are cleared only after a successful set, so rejected input stays on screen to
        // be corrected.
        sessionDataKeyInput.setText(null);
        sessionDataValueInput.setText(null);
    }

    private void addEventData() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Editable eventKeyEditable = eventKeyInput.getText();
        String eventKey = eventKeyEditable != null && eventKeyEditable.length() > 0 ? eventKeyEditable.toString() : null;
        Editable eventValueEditable = eventValueInput.getText();
        String eventValue = eventValueEditable != null && eventValueEditable.length() > 0 ? eventValueEditable.toString() : null;
        if (eventKey == null || eventValue == null) {
            Toast.makeText(context, "Event data key and/or value empty", Toast.LENGTH_SHORT).show();
            return;
        }
        // The map persists across calls, so several key/value pairs can be collected for one
        // event. Adding the same key again replaces the earlier value.
        if (eventData == null) {
            eventData = new HashMap<>(1);
        }
        // Values are typed the same way as in setSessionData: int first, then a case-insensitive
        // boolean, then a plain string.
        try {
            int intValue = Integer.parseInt(eventValue);
            eventData.put(eventKey, intValue);
        } catch (NumberFormatException e) {
            if ("true".equals(eventValue.toLowerCase())) {
                eventData.put(eventKey, true);
            } else if ("false".equals(eventValue.toLowerCase())) {
                eventData.put(eventKey, false);
            } else {
                eventData.put(eventKey, eventValue);
            }
        }
        Toast.makeText(context, "Event data set(" + eventKey + ", " + eventValue +")", Toast.LENGTH_SHORT).show();
        eventKeyInput.setText(null);
        eventValueInput.setText(null);
    }

    private void setEvent() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Editable eventNameEditable = eventNameInput.getText();
        String eventName = eventNameEditable != null && eventNameEditable.length() > 0 ? eventNameEditable.toString() : null;
        // An event needs a name and a selected color. Pending event data is not required.
        if (eventName == null || selectedEventColor == null) {
            Toast.makeText(context, "Empty event name and/or color", Toast.LENGTH_SHORT).show();
            return;
        }
        SessionEvent sessionEvent = new SessionEvent(eventName, selectedEventColor);
        // The map only ever holds Integer, Boolean or String values, because addEventData puts no
        // other types. Each value is therefore passed to the matching typed setter, and the final
        // branch can cast to String.
        if (eventData != null) {
            for (Map.Entry<String, Object> entry : eventData.entrySet()) {
                if (entry.getValue() instanceof Integer) {
                    sessionEvent.setInt(entry.getKey(), (Integer) entry.getValue());
                } else if (entry.getValue() instanceof Boolean) {
                    sessionEvent.setBool(entry.getKey(), (Boolean) entry.getValue());
                } else {
                    sessionEvent.setString(entry.getKey(), (String) entry.getValue());
                }
            }
        }
        Crisp.pushSessionEvent(sessionEvent);
        Toast.makeText(context, "Event set", Toast.LENGTH_SHORT).show();
        eventNameInput.setText(null);
        // Clearing the pending data means the next event starts empty. The color selection is
        // kept, and so is the data if the push never happens because of an early return.
        eventData = null;
    }

    private void setSegment() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Editable segmentEditable = segmentInput.getText();
        String segment = segmentEditable != null ? segmentEditable.toString() : null;
        // Only a null Editable produces the error. Empty text is sent to the SDK as an empty
        // segment.
        if (segmentEditable == null) {
            segmentInput.setError(getString(R.string.crisp_debug_segment_error));
            return;
        }
        Crisp.setSessionSegment(segment);
        segmentInput.setError(null);
        Toast.makeText(context, "Segment set", Toast.LENGTH_SHORT).show();
    }

    private void resetChatSession() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The toast is shown before the reset call, so it appears however the reset turns out.
        Toast.makeText(context, "Reset Chat Session", Toast.LENGTH_SHORT).show();
        Crisp.resetChatSession(context.getApplicationContext());
    }

    private void setAvatar() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Editable avatarEditable = avatarInput.getText();
        String avatarURL = avatarEditable != null ? avatarEditable.toString() : null;
        // Short-circuit evaluation means setUserAvatar is called only when the Editable is
        // non-null. A false return from it is shown as a field error in the same way as missing
        // text.
        if (avatarEditable == null || !Crisp.setUserAvatar(avatarURL)) {
            avatarInput.setError(getString(R.string.crisp_debug_avatar_error));
            return;
        }
        avatarInput.setError(null);
        Toast.makeText(context, "Avatar set", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true only when a company was handed to the SDK. The click handler ignores the
     * result.
     */
    private boolean setCompany() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        // Null here means either no spinner selection has been reported yet or the selected entry
        // of COMPANIES is null.
        Company company = selectedCompany;
        if (company != null) {
            Crisp.setUserCompany(company);
            return true;
        }
        Toast.makeText(context, "No company selected, cancel", Toast.LENGTH_SHORT).show();
        return false;
    }

    private void setNickname() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Editable nicknameEditable = nicknameInput.getText();
        String nickname = nicknameEditable != null ? nicknameEditable.toString() : null;
        // Like the segment check, only a null Editable counts as missing. Empty text is passed
        // through as the nickname.
        if (nicknameEditable == null) {
            nicknameInput.setError(getString(R.string.crisp_debug_nickname_error));
            return;
        }
        Crisp.setUserNickname(nickname);
        nicknameInput.setError(null);
        Toast.makeText(context, "Nickname set", Toast.LENGTH_SHORT).show();
    }

    private void setMail() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Editable mailEditable = mailInput.getText();
        String mail = mailEditable != null ? mailEditable.toString() : null;
        // The SDK's boolean result decides the outcome. A rejected address keeps the typed text in
        // place and shows the error.
        if (mailEditable == null || !Crisp.setUserEmail(mail)) {
            mailInput.setError(getString(R.string.crisp_debug_mail_error));
            return;
        }
        mailInput.setError(null);
        Toast.makeText(context, "Mail set", Toast.LENGTH_SHORT).show();
    }

    private void setPhone() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Editable phoneEditable = phoneInput.getText();
        String phone = phoneEditable != null ? phoneEditable.toString() : null;
        // Follows the same pattern as setMail: a missing Editable or a false return from
        // setUserPhone marks the field with an error.
        if (phoneEditable == null || !Crisp.setUserPhone(phone)) {
            phoneInput.setError(getString(R.string.crisp_debug_phone_error));
            return;
        }
        phoneInput.setError(null);
        Toast.makeText(context, "Phone set", Toast.LENGTH_SHORT).show();
    }

    /**
     * These handlers adapt the View.OnClickListener signature. Each ignores the view it is given
     * and calls one action method.
     */
    private void onSetEventClick(View v) {
        setEvent();
    }

    private void onAddEventDataClick(View v) {
        addEventData();
    }

    private void onSetSessionDataClick(View v) {
        setSessionData();
    }

    private void onSetAvatarClick(View v) {
        setAvatar();
    }

    private void onSetCompanyClick(View v) {
        setCompany();
    }

    private void onSetTokenIdClick(View v) {
        setTokenId();
    }

    private void onResetTokenIdClick(View v) {
        resetToken();
    }

    private void onSetSegmentClick(View v) {
        setSegment();
    }

    private void onResetChatSessionClick(View v) {
        resetChatSession();
    }

    private void onSetNicknameClick(View v) {
        setNickname();
    }

    private void onSetMailClick(View v) {
        setMail();
    }

    private void onSetPhoneClick(View v) {
        setPhone();
    }

    private void onSetWebsiteClick(View v) {
        setWebsite();
    }

    /**
     * Both spinners share this single listener, so the adapter view is compared against each field
     * to tell them apart. The position then indexes the static list that matches that spinner's
     * resource array.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView.equals(companySpinner)) {
            selectedCompany = COMPANIES.get(position);
        }
        if (adapterView.equals(eventColorSpinner)) {
            selectedEventColor = EVENT_COLORS.get(position);
        }
    }

    /**
     * When nothing is selected, the previous company and color selections are left in place.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) { }
}
