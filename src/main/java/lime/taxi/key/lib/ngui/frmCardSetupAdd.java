/*
 * Collects a payment card's number, expiry date and CVV, registers the card through a
 * RegisterCardTask, and reports the outcome. Three text watchers reshape each field as it is
 * typed. They insert spaces or a slash, cap the length, colour the text by validity and move focus
 * to the next field. The static validators are shared by the watchers and the add button.
 * cardRegistration, set by newInstance, goes unchanged into the task, and onTaskDone turns the
 * task's result into a message and closes the screen whether or not registration worked.
 */
package lime.taxi.key.lib.ngui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.helper.SnackbarHelper;
import lime.taxi.key.lib.service.task.RegisterCardTask;
import lime.taxi.taxiclient.webAPIv2.ParamRespRegisterCard;

public class frmCardSetupAdd extends BaseFragment {

    /**
     * Turns the task's raw result into a CardResult with success, message and response, which
     * onTaskDone reads.
     */
    private RegisterCardResultMapper registerHandler = new RegisterCardResultMapper();
    /**
     * Handed as is to RegisterCardTask by submitCard; newInstance is where it is set here.
     */
    public ParamRespRegisterCard cardRegistration;

    public static frmCardSetupAdd newInstance(ParamRespRegisterCard cardRegistration) {
        frmCardSetupAdd ret = new frmCardSetupAdd();
        ret.cardRegistration = cardRegistration;
        return ret;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frmcardadd, container, false);
        // Binding must come before the watchers are attached, since the EditText fields stay null
        // until ButterKnife fills them.
        ButterKnife.bind(this, view);

        edCardNum.addTextChangedListener(new CardNumberTextWatcher(edCardNum));
        edExpDate.addTextChangedListener(new ExpDateTextWatcher(edExpDate));
        edCVV.addTextChangedListener(new CvvTextWatcher(edCVV));

        // Resizes the activity window when the soft keyboard shows, so the fields and the button
        // stay above it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return view;
    }

    @Override
    public String getTitle() {
        return getString(R.string.frmcardsetupadd_title);
    }

    @BindView(R.id.edCardNum)
    EditText edCardNum;
    @BindView(R.id.edExpDate)
    EditText edExpDate;
    @BindView(R.id.edCVV)
    EditText edCVV;
    @BindView(R.id.btnAdd)
    Button btnAdd;

    @Override
    public void onStop() {
        hideKeyboard(edCardNum);
        super.onStop();
    }

    @OnClick(R.id.btnAdd)
    void onBtnAddClick() {
        // The keyboard is closed through the focused view's window token; with nothing focused
        // this step is skipped.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Spaces added by the number watcher are stripped, so "4111 1111 1111 1111" is checked as
        // 16 digits.
        String numcard = edCardNum.getText().toString().replace(" ", "");
        String expdate = edExpDate.getText().toString();
        String cvv = edCVV.getText().toString();

        // Any invalid field ends the click here with one generic message. A number must be
        // complete, as the number field takes it. submitCard's split and parse depend on this
        // check having passed.
        if (!isCardNumberValid(numcard) || !isExpDateValid(expdate) || !isCvvValid(cvv)) {
            SnackbarHelper.showSnackbarRes(getView(), R.string.frmcardadd_notcorrect);
            return;
        }
        submitCard();
    }

    /**
     * Reads the fields again. The click handler's isExpDateValid check means the text has a slash
     * and a numeric year, so the split and parse below do not throw.
     */
    private void submitCard() {
        String numcard = edCardNum.getText().toString().replace(" ", "");
        String expdate = edExpDate.getText().toString();
        String[] parts = expdate.split("\\/");
        String expmonth = parts[0];
        String expyear = parts[1];
        // Two-digit years count from 2000: "07/25" gives month "07" and year "2025". The month
        // keeps any leading zero as typed.
        expyear = Integer.toString(Integer.parseInt(expyear) + 2000);
        String cvv = edCVV.getText().toString();
        // The finished task comes back through onTaskDone, which picks it out as a
        // RegisterCardTask.
        runWithProgress(new RegisterCardTask(cardRegistration, numcard, expmonth, expyear, cvv));
    }

    @Override
    protected void onTaskDone(int requestCode, Runnable task) {
        if (task instanceof RegisterCardTask) {
            RegisterCardTask registrationtask = (RegisterCardTask)task;
            RegisterCardResultMapper.CardResult cardreg = registerHandler.parse(registrationtask.result);
            if (cardreg.success) {
                String message = cardreg.message;
                // A null server message falls back to the standard success text.
                if (message == null)
                    message = getActivity().getResources().getString(R.string.card_register_success);
                SnackbarHelper.showSnackbar(getView(), message);
                // When card info comes back, this screen is popped first and RegisterCardFragment
                // is then shown for that info. Without it the screen just closes.
                if (cardreg.response.regCardInfo != null) {
                    popBackStack();
                    RegisterCardFragment.showFragment(this, cardreg.response.regCardInfo);
                }
                else
                    popBackStack();
            }
            else {
                // A null response picks the common error text and any other failure picks the
                // card-registration error. The screen closes in both cases.
                if (cardreg.response == null)
                    SnackbarHelper.logAndShowSnackbarRes(getView(), R.string.app_error_common);
                else
                    SnackbarHelper.logAndShowSnackbarRes(getView(), R.string.card_register_error);
                popBackStack();
            }
        }
        // Runs for every task, RegisterCardTask or not, so the base class also sees each
        // completion.
        super.onTaskDone(requestCode, task);
    }

    /**
     * Keeps the number in groups of four digits split by spaces, at most 22 characters, which fits
     * 18 digits with four spaces.
     */
    public class CardNumberTextWatcher implements TextWatcher {

        private EditText editText;
        private Boolean isDeleting = false;

        public CardNumberTextWatcher(EditText editText) {
            super();
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // before is the number of characters replaced. Any removal or replacement counts as
            // deleting.
            if (before == 0)
                isDeleting = false;
            else
                isDeleting = true;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String str = editable.toString();
            int len = str.length();
            StringBuilder mStringBuilder = new StringBuilder();
            mStringBuilder.append(str);

            // Every fifth position is where a space belongs. Typing "12345" gives length 5, so a
            // space goes before the last digit: "1234 5". Deleting the "5" leaves "1234 " of
            // length 5, and the trailing space goes too: "1234".
            if (len > 0 && len % 5 == 0) {
                if (isDeleting)
                    mStringBuilder.deleteCharAt(len - 1);
                else
                    mStringBuilder.insert(len - 1, " ");
                // setText runs this watcher again on the rewritten text, and the cursor is then
                // put back at the end.
                editText.setText(mStringBuilder);
                editText.setSelection(editText.getText().length());
            }
            len = mStringBuilder.length();
            // Past 22 characters the last one is dropped, so a 19th digit typed after "1234 5678
            // 9012 3456 78" is removed.
            if (len > 22) {
                mStringBuilder.deleteCharAt(len - 1);
                editText.setText(mStringBuilder);
                editText.setSelection(editText.getText().length());
            }
            String noSpacesString = editText.getText().toString().replace(" ", "");
            // Focus moves on only for a complete number. The check uses the field's text after any
            // rewrite above, with spaces removed.
            if (frmCardSetupAdd.isCardNumberValid(noSpacesString)) {
                edExpDate.requestFocus();
                editText.setTextColor(getResources().getColor(R.color.theme_text_primary));
            }
            else
                editText.setTextColor(getResources().getColor(R.color.theme_text_color_error));
        }
    }

    /**
     * Shapes input as MM/YY: a slash goes after the second character and the text is capped at
     * five characters.
     */
    public class ExpDateTextWatcher implements TextWatcher {

        private EditText editText;
        private Boolean isDeleting = false;

        public ExpDateTextWatcher(EditText editText) {
            super();
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (before == 0)
                isDeleting = false;
            else
                isDeleting = true;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String str = editable.toString();
            int len = str.length();
            StringBuilder mStringBuilder = new StringBuilder();
            mStringBuilder.append(str);

            // This applies only at length 3. Typing "123" becomes "12/3", and deleting back to
            // "12/" removes the slash as well, leaving "12".
            if (len > 0 && len == 3) {
                if (isDeleting)
                    mStringBuilder.deleteCharAt(len - 1);
                else
                    mStringBuilder.insert(len - 1, "/");
                editText.setText(mStringBuilder);
                editText.setSelection(editText.getText().length());
            }

            len = mStringBuilder.length();
            // A sixth character is dropped, which keeps the MM/YY form.
            if (len > 5) {
                mStringBuilder.deleteCharAt(len - 1);
                editText.setText(mStringBuilder);
                editText.setSelection(editText.getText().length());
            }

            // Focus moves to CVV only for a complete 5-character date that isExpDateValid accepts,
            // as the field reads after any rewrite above.
            str = editText.getText().toString();
            if (isExpDateValid(str) && str.length() == 5) {
                edCVV.requestFocus();
                editText.setTextColor(getResources().getColor(R.color.theme_text_primary));
            }
            else
                editText.setTextColor(getResources().getColor(R.color.theme_text_color_error));
        }
    }

    /**
     * Caps the CVV at three characters and colours it by isCvvValid. Unlike the other watchers, it
     * moves focus nowhere.
     */
    public class CvvTextWatcher implements TextWatcher {

        private EditText editText;
        private Boolean isDeleting = false;

        public CvvTextWatcher(EditText editText) {
            super();
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (before == 0)
                isDeleting = false;
            else
                isDeleting = true;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String str = editable.toString();
            int len = str.length();
            StringBuilder mStringBuilder = new StringBuilder();
            mStringBuilder.append(str);

            len = mStringBuilder.length();
            // A fourth character is removed, so "1234" becomes "123".
            if (len > 3) {
                mStringBuilder.deleteCharAt(len - 1);
                editText.setText(mStringBuilder);
                editText.setSelection(editText.getText().length());
            }

            if (isCvvValid(editText.getText().toString())) {
                editText.setTextColor(getResources().getColor(R.color.theme_text_primary));
            }
            else
                editText.setTextColor(getResources().getColor(R.color.theme_text_color_error));
        }
    }

    /**
     * Accepts any text of exactly three characters without checking for digits. A null value
     * throws inside the try and gives false.
     */
    public static boolean isCvvValid(String cvv) {
        try {
            if (cvv.length() == 3)
                return true;
            else
                return false;
        }
        catch(Exception ex) {
            return false;
        }
    }

    /**
     * Expects "month/year" with a two-digit year. The month must be 1 to 12 and the year 18 to
     * 34 inclusive. A missing part, non-numeric text or null is caught and returns false.
     */
    public static boolean isExpDateValid(String value) {
        try {
            String[] parts;
            parts = value.split("\\/");
            String expmonth = parts[0];
            String expyear = parts[1];
            // "13/25" fails the month check, "12/17" is below the year range and "12/25" passes.
            // "1/25" also passes, since no length is checked here. Parts after a second slash are
            // ignored.
            if (Integer.parseInt(expmonth) > 12 || Integer.parseInt(expmonth) < 1)
                return false;
            if (Integer.parseInt(expyear) < 18)
                return false;
            if (Integer.parseInt(expyear) > 34)
                return false;
            return true;
        }
        catch(Exception ex) {
            return false;
        }
    }

    /**
     * A complete card number: Luhn-valid, of 16 or 18 digits.
     */
    static boolean isCardNumberValid(String number) {
        // Luhn runs first and returns false for null, so length() is never reached on null. An
        // empty string passes Luhn with sum 0 but fails the length test.
        return isLuhnValid(number) && (number.length() == 16 || number.length() == 18);
    }

    /**
     * Computes the Luhn checksum over every character. Any non-digit makes Integer.valueOf throw,
     * and the exception is printed and gives false.
     */
    public static boolean isLuhnValid(String cc) {
        int sum;
        try {
            String[] digits = new String[cc.length()];
            for (int i = 0; i < cc.length(); i++) {
                digits[i] = "" + cc.charAt(i);
            }
        /* Calculate sum */
            sum = 0;
            // counter starts at the rightmost digit, which is never doubled.
            int counter = digits.length - 1;
            /* Walk from the right in pairs; the left digit of each pair is doubled */
            while (counter >= 0) {
                if (counter > 0) {
                    // For "59", counter is 1 and 5 doubles to 10, which counts as 1. The sum is 9
                    // + 1 = 10, so the number is valid.
                    int doubledNum = Integer.valueOf(digits[counter - 1]) * 2;
                    // A doubled value over 9 becomes the sum of its two digits, so 7 doubles to 14
                    // and counts as 5.
                    if (doubledNum > 9) {
                        String tempStr = "" + (doubledNum);
                        int digit1 = Integer.valueOf(tempStr.substring(0, 1));
                        int digit2 = Integer.valueOf(tempStr.substring(1));
                        doubledNum = digit1 + digit2;
                    }
                    sum += Integer.valueOf(digits[counter]) + doubledNum;
                }
                else {
                    // With an odd digit count the walk ends on index 0, and that leftmost digit is
                    // added undoubled.
                    sum += Integer.valueOf(digits[0]);
                }
                counter -= 2;
            }

        /* Check for validity */
            return (sum % 10 == 0);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
