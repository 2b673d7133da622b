/*
 * Collects the user's phone number with a country picker, then hands it to the hosting activity in
 * E.164 form. Creating the view starts a ConfigTask. When that task succeeds, the country list is
 * built from the configured ISO codes that libphonenumber supports, a default country is chosen
 * from the stored phone, the SIM or the locale, and the stored phone is put in the field. After
 * that, spinner selection and the text watcher keep the field's prefix in line with the chosen
 * country's dial code. The OK button or the keyboard's Go action validates the number and submits
 * it.
 */
package lime.taxi.key.lib.ngui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.helpers.PhoneUtils;
import lime.taxi.key.lib.ngui.helper.AlertDialogs;
import lime.taxi.key.lib.service.task.ConfigTask;

public class frmRegisterPhone extends BaseFragment {

    @BindView(R.id.edPhone)
    EditText edPhone;
    @BindView(R.id.spCountry)
    Spinner  spCountry;

    public interface PhoneListener {
        void onPhoneEntered(String phone);
    }

    /**
     * No-op listener used while detached, so a submit that happens after onDetach goes nowhere.
     */
    PhoneListener emptyListener = new PhoneListener() {
        @Override
        public void onPhoneEntered(String phone) {}
    };
    PhoneListener listener = emptyListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement PhoneListener; otherwise this cast throws
        // ClassCastException.
        listener = (PhoneListener)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = emptyListener;
    }

    @Override
    protected void onTaskDone (int taskId, Runnable runnable) {
        super.onTaskDone(taskId,runnable);
        // Only the ConfigTask result is handled here, because the country list depends on the
        // config it loads.
        if(runnable instanceof ConfigTask) {
            if(((ConfigTask) runnable).success) {
                populateCountries();
                String phone = getService().getOrderState().loginState.getLoginFlow().getPhone();
                // The country is selected before the stored phone is written into the field.
                String defaultCountry = resolveDefaultCountry(phone);
                selectCountry(defaultCountry);
                edPhone.setText(phone);
            } else {
                AlertDialogs.showErrorRes(getActivity(),R.string.app_error_common);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View composite = inflater.inflate(R.layout.frmregister_phone,container,false);
        ButterKnife.bind(this,composite);

        edPhone.setImeOptions(EditorInfo.IME_ACTION_GO);
        edPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    phoneEntered();
                    return true;
                }
                return false;
            }
        });

        edPhone.addTextChangedListener(phoneWatcher);

        //let's fetch api configuration
        runWithProgress(new ConfigTask());

        return composite;
    }

    //phone-related data

    private PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

    /**
     * One spinner row: the region code, the country name in the user's language, and a dial code
     * such as "+44" for "GB".
     */
    static class CountryEntry {
        public String isoCode;
        public String countryName;
        public String dialCode;

        public CountryEntry(String isoCode,String countryName,String dialCode) {
            this.isoCode = isoCode;
            this.countryName = countryName;
            this.dialCode = dialCode;
        }
    }
    private List<CountryEntry> countries = new ArrayList<CountryEntry>();

    /**
     * Keeps the config's codes that the phone library supports, in config order, using an exact
     * case-sensitive match. A code listed twice in the config is kept twice.
     */
    private List<String> filterSupported(List<String> isoCodes) {
        List<String> filtered = new ArrayList<String>();
        for(String isoCode : isoCodes) {
            for(String supportedInputCode : phoneUtil.getSupportedRegions()) {
                if(isoCode.equals(supportedInputCode)) {
                    filtered.add(isoCode);
                }
            }
        }
        return filtered;
    }

    private void populateCountries() {
        // Cleared first so a repeated ConfigTask success does not duplicate rows.
        countries.clear();
        List<String> isoCodes = filterSupported(getService().getSettings().getCurrentConfig().getCountryISOList());
        for (String isoCode : isoCodes)
        {
            // A region that throws while building its row is silently left out of the list.
            try {
                // Pairing the device language with the region yields the country name in that
                // language.
                Locale l = new Locale(Locale.getDefault().getLanguage(), isoCode);
                String countryName = l.getDisplayCountry();
                String dialingCode = "+" + phoneUtil.getCountryCodeForRegion(isoCode);
                CountryEntry e = new CountryEntry(isoCode, countryName, dialingCode);
                countries.add(e);
            } catch(Exception e) {
            }
        }
        // Rows are ordered by display name, not by code.
        Collections.sort(countries,new Comparator() {
            @Override
            public int compare(Object o, Object t1) {
                return compareEntries((CountryEntry)o,(CountryEntry)t1);
            }
            public int compareEntries(CountryEntry o, CountryEntry o1) {
                return o.countryName.compareTo(o1.countryName);
            }
        });

        // The adapter reads countries live, so its positions are the sorted indices that
        // selectCountry uses.
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public Object getItem(int i) {
                return entryAt(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public int getCount() {
                return countries.size();
            }

            public CountryEntry entryAt(int pos) {
                return countries.get(pos);
            }

            @Override
            public View getView(int position, View view, ViewGroup viewGroup) {
                // Reuses the recycled row when one is given and inflates a new one otherwise.
                if(view==null) {
                    view = getLayoutInflater().inflate(android.R.layout.simple_dropdown_item_1line,viewGroup,false);
                }
                TextView tv = view.findViewById(android.R.id.text1);
                CountryEntry e = entryAt(position);
                String text = String.format("%s (%s)",e.countryName,e.dialCode);
                tv.setText(text);
                return view;
            }
        };
        spCountry.setAdapter(adapter);
    }

    /**
     * Picks the default country in this order: the region parsed from the stored phone, then the
     * SIM country, then the device locale. The result is kept only if it is among the supported
     * config codes; otherwise the first of them is used. An empty code list makes get(0) throw
     * IndexOutOfBoundsException.
     */
    private String resolveDefaultCountry(String phone) {
        String foundCountry = null;

        //try obtaining country from the phone itself
        foundCountry = regionFromPhone(phone); // returns null if inapplicable, otherwise a valid code

        //if not, let's try obtaining iso from the simcard
        if(foundCountry==null) {
            // The SIM lookup runs only when the phone gave no region; an empty SIM code falls
            // through to the locale below.
            TelephonyManager telMgr = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            if(telMgr!=null) {
                foundCountry = telMgr.getSimCountryIso();
            }
        }
        //let's proceed with the user's current locale
        if(foundCountry==null || foundCountry.isEmpty()) {
            foundCountry = Locale.getDefault().getCountry();
        }

        //make sure this country is supported, and if not pick the first available in the list
        List<String> isoCodes = filterSupported(getService().getSettings().getCurrentConfig().getCountryISOList());
        for(String code : isoCodes) {
            // Upper-casing lets a lower-case SIM code such as "gb" match "GB".
            if(foundCountry.toUpperCase().equals(code)) {
                return code;
            }
        }
        return isoCodes.get(0);
    }

    /**
     * Returns the number's region, or null for empty or unparsable input. A number without a
     * leading + is read as a national number of the device's locale country.
     */
    private String regionFromPhone(String input) {
        if (input==null || input.isEmpty()) return null;
        try {
            PhoneNumber p = phoneUtil.parse(input, Locale.getDefault().getCountry());
            return phoneUtil.getRegionCodeForNumber(p);

        } catch (NumberParseException e) {

        }
        return null;
    }

    /**
     * Moves the spinner to the matching row, ignoring case; if no row matches, the selection stays
     * where it was.
     */
    private void selectCountry(String defaultCountry) {
        if (defaultCountry == null) return;

        for(int i=0;i<countries.size();i++) {
            CountryEntry e = countries.get(i);
            if(defaultCountry.equalsIgnoreCase(e.isoCode)) {
                spCountry.setSelection(i);
                return;
            }
        }
    }

    private CountryEntry selectedCountry() {
        return (CountryEntry)spCountry.getSelectedItem();
    }

    /**
     * Resets the field to the selected dial code when the typed number parses to a different
     * region or does not parse at all, and puts the cursor at the end. For example, text "+44
     * 20..." with "DE" selected becomes "+49".
     */
    private void onCountryChanged() {
        String enteredNumber = edPhone.getText().toString();
        String currentCountry = regionFromPhone(enteredNumber); //returns null if inputnumber is invalid
        CountryEntry selCountry = selectedCountry();
        String selectedCountry = selCountry.isoCode;
        if(currentCountry==null||(!selectedCountry.equals(currentCountry))) {
            //should respond to country change, just change
            edPhone.setText(selCountry.dialCode);
            edPhone.setSelection(edPhone.getText().length());
        }
    }

    @OnItemSelected(R.id.spCountry)
    void onCountryClick(int position) {
        onCountryChanged();
    }

    /**
     * Accepts the number only if PhoneUtils.isValid passes and E.164 conversion succeeds. A parse
     * failure lands in the same error dialog as an invalid number.
     */
    @OnClick(R.id.btnOK)
    void phoneEntered() {
        try {
            String phone = edPhone.getText().toString();
            if(PhoneUtils.isValid(phone)) {
                String phoneE164 = PhoneUtils.toE164(phone);
                hideKeyboard(edPhone);
                listener.onPhoneEntered(phoneE164);
                return;
            }
        } catch (NumberParseException e) {
        }
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.app_error_title)
                .setMessage(R.string.frmregister_phone_incorrectphonenumber)
                .setPositiveButton(R.string.app_ok,null)
                .show();
    }

    /**
     * Reformats the field on each edit and keeps the selected country's dial code as its prefix.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        private String previousText = "";

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // Snapshot of the text before the edit, used to undo a keystroke that would break a
            // valid number.
            previousText = charSequence.toString();
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            //no need to do anything
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String fullInputText = editable.toString();

            //keep a valid number if the added input would make it invalid
            String inputText = fullInputText;
            // Only growing edits are reverted, so deleting characters is never blocked.
            if (inputText.length()>previousText.length() && PhoneUtils.isValid(previousText) && !PhoneUtils.isValid(fullInputText)) {
                inputText = previousText;
            }
            String outputText = PhoneUtils.formatAsYouType(inputText);
            CountryEntry selected = selectedCountry();
            if (selected!=null) {
                //the number must keep the selected country's dial code as prefix
                if (!outputText.startsWith(selected.dialCode)) {
                    // For example, with "+49" selected, deleting the "+" resets the text to "+49".
                    outputText = selected.dialCode;
                }
            }
            // Replacing the editable re-enters this watcher; the equality check ends that second
            // pass without another change.
            if (!TextUtils.equals(editable, outputText)) {
                editable.replace(0, editable.length(), outputText);
            }
        }
    };

    @Override
    public void onResume() {
        //want to post keyboard appearance
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(edPhone);
            }
        },100);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        hideKeyboard(edPhone);
    }
}
