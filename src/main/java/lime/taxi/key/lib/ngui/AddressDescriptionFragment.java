/*
 * Lets the user attach a description to the address passed in under "adr_fullname", and shows that
 * address above the text field. The keyboard's done action, a hardware Enter key-up and the OK
 * button all call saveDescription. It rejects blank text with a snackbar; otherwise it starts an
 * AddressListTask behind a progress indicator. When that task ends, onTaskDone passes its address
 * list to checkAndSaveDescription, which either reports a duplicate or stores the text through the
 * address provider and pops the back stack.
 */
package lime.taxi.key.lib.ngui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.helpers.AddressUtils;
import lime.taxi.key.lib.ngui.address.AddressEntry;
import lime.taxi.key.lib.ngui.address.provider.AddressProvider;
import lime.taxi.key.lib.ngui.helper.SnackbarHelper;
import lime.taxi.key.lib.service.task.AddressListTask;

public class AddressDescriptionFragment extends BaseFragment {
    /**
     * Fetched from settings in onCreateView, and used only once a description has passed the
     * duplicate check.
     */
    private AddressProvider addressProvider;
    private EditText descriptionEdit;
    private String address;

    /**
     * The address is stored under "adr_fullname", the same key onCreateView reads back.
     */
    public static AddressDescriptionFragment newInstance(String address) {
        AddressDescriptionFragment frm = new AddressDescriptionFragment();
        Bundle b = new Bundle();
        b.putString("adr_fullname", address);
        frm.setArguments(b);
        return frm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.frmaddressdescription, container, false);

        Bundle b = getArguments();

        // If the key is absent, address keeps its previous value (null on a new instance), and
        // that value is what tvAddress shows.
        if(b.containsKey("adr_fullname"))
            address = b.getString("adr_fullname");

        descriptionEdit = (EditText) ret.findViewById(R.id.edDescription);
        // Makes the keyboard's action key report IME_ACTION_DONE, which the listener below turns
        // into a save.
        descriptionEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        descriptionEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveDescription();
                    // Returning true consumes the done action, so the keyboard's default handling
                    // of it does not run.
                    return true;
                }
                return false;
            }
        });

        // The key listener covers a hardware Enter that may not arrive as an editor action. Both
        // its key-down and key-up are taken, and only the key-up saves.
        descriptionEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        saveDescription();
                    return true;
                }
                return false;
            }
        });

        TextView tvAddress = (TextView) ret.findViewById(R.id.tvAddress);

        addressProvider = getService().getSettings().getAddressProvider();

        tvAddress.setText(address);

        View btnOK = ret.findViewById(R.id.btnOK);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDescription();
            }
        });

        return ret;
    }

    @Override
    public String getTitle() {
        return getString(R.string.address_favorite);
    }

    @Override
    public void onResume(){
        super.onResume();
        // The keyboard opens on the description field each time the fragment resumes, and is
        // hidden again on pause.
        showKeyboard(descriptionEdit);
    }

    @Override
    public void onPause(){
        super.onPause();
        hideKeyboard(descriptionEdit);
    }

    private void saveDescription(){
        // The trimmed text is used only for this emptiness test. For example, "   " trims to "",
        // so it shows the snackbar and no task starts.
        String descr = descriptionEdit.getText().toString().trim();

        if (descr.equals("")) {
            SnackbarHelper.logAndShowSnackbar(getView(), getString(R.string.frmfavoriteaddressadd_notdescr));
        } else {
            AddressListTask task = new AddressListTask();
            // Nothing is saved here; the task's address list arrives later in onTaskDone.
            runWithProgress(task);
        }
    }

    @Override
    protected void onTaskDone(int taskId, Runnable task){
        // Only AddressListTask results are checked here; super.onTaskDone still runs for every
        // task, after this handling.
        if(task instanceof AddressListTask){
            AddressListTask listTask = (AddressListTask)task;
            checkAndSaveDescription(listTask.addresses);
        }
        super.onTaskDone(taskId, task);
    }

    /**
     * Entries with a null comment are skipped. Each remaining comment is compared with the edited
     * text, which is written only when no entry matches.
     */
    private void checkAndSaveDescription(List<AddressEntry> entries) {
        boolean found = false;

        for (AddressEntry entry : entries) {
            // Headers that are null are skipped, so sameText is never handed a null header.
            if (entry.toDisplay().getHeader() != null) {
                if (AddressUtils.sameText(descriptionEdit.getText().toString(), entry.toDisplay().getHeader())) {
                    SnackbarHelper.logAndShowSnackbar(getView(), getString(R.string.frmfavoriteaddressadd_notuniquedescr));
                    found = true;
                    // Stops at the first match, so at most one snackbar is shown and nothing is
                    // saved.
                    break;
                }
            }
        }

        if (! found) {
            addressProvider.setComment(descriptionEdit.getText().toString());
            // Runs only after the comment has been handed to the provider, so leaving the screen
            // always follows a successful check.
            popBackStack();
        }
    }
}
