/*
 * Runs the balance-card purchase screen. The user enters a mobile number and an amount, passes
 * local checks, types a PIN in a confirmation dialog, and the request is encrypted and posted to
 * the server. onCreate loads session values from shared preferences and the launching intent,
 * fills the number field's suggestions from the local number store, and wires the buy button,
 * which leads through validateAndConfirm, showConfirmDialog and submitBalanceCard. On a success
 * reply the submitted number is saved again in the local list, the list is trimmed near fifty
 * entries, and the screen returns to SecondActivity; other reply codes show a message or restart
 * the task at FakeActivity.
 */
package plus.sbs.MtelRecharge;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BalanceCardActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;
    private LocalDatabase database;
    private ConnectionChecker connectivity;
    /**
     * Set once in onCreate and never re-read, so both the buy button and the dialog's OK button
     * act on the connection state seen when the screen opened.
     */
    private Boolean online = Boolean.FALSE;

    private TextInputLayout numberLayout;
    private TextInputLayout amountLayout;
    private AutoCompleteTextView numberInput;
    private EditText amountInput;
    /**
     * Bound only when showConfirmDialog builds the dialog; validatePin and the OK handler read it,
     * so neither may run before the dialog exists.
     */
    private EditText pinInput;

    private Button buyButton;
    private Toolbar toolbar;

    /**
     * Stays 0 unless the cursor read after a success returns rows, which keeps the trim step from
     * indexing recentNumbers while it is still null.
     */
    private int recentCount = 0;
    /**
     * Holds the numbers loaded in onCreate and stays null when the store was empty; the success
     * handler checks for that before looping.
     */
    private String[] numberSuggestions;
    private String[] recentNumbers;
    private List<String> numberList = new ArrayList<>();
    private List<String> recentList = new ArrayList<>();

    private int userId;
    private String brand = "";
    private String userKey = "";
    private String deviceId = "";
    private String userName = "";
    /**
     * number, amount and pinCode are copied from the inputs just before submission so the dialog
     * and the request use the same values.
     */
    private String number;
    private String amount = "";
    private String pinCode = "";
    private String baseUrl = "";
    /**
     * Written by submitBalanceCard before the request is queued and read back by getParams when
     * Volley sends it, so that order must hold.
     */
    private String encryptedData = "";
    private int lockState;

    /**
     * Forces the soft keyboard visible only if the view actually took focus; the validators use it
     * to put the cursor on the failing field.
     */
    private void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void showConfirmDialog() {

        // Not cancelable, so back or an outside touch cannot close it; only OK or Cancel dismiss
        // it.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_balance_card_confirm);
        dialog.setCancelable(false);
        dialog.show();

        TextView numberView = dialog.findViewById(R.id.text_number);
        TextView amountView = dialog.findViewById(R.id.text_amount);
        // Rebinds the PIN field each time a dialog opens, so validatePin always checks the dialog
        // currently shown.
        pinInput = dialog.findViewById(R.id.et_pin_code);

        Button btnOK = dialog.findViewById(R.id.btn_confirm);
        Button btnCancel = dialog.findViewById(R.id.btn_cancel);

        pinInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                v.setBackgroundResource(hasFocus ? R.drawable.edit_text_focused : R.drawable.edit_text_normal);
            }
        });

        numberView.setText(number);
        amountView.setText(amount);

        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {

                // Hides the keyboard before the PIN check; a failing check shows it again through
                // focusAndShowKeyboard.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                if (!validatePin()) return;

                if (online) {
                    dialog.dismiss();
                    // The PIN is read only after it passes validation and the dialog is dismissed,
                    // right before the request is built.
                    pinCode = pinInput.getText().toString();
                    submitBalanceCard();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {

                dialog.dismiss();
            }
        });
    }

    /**
     * The number is checked before the amount, so when both are bad only the number error is shown
     * and focused.
     */
    private void validateAndConfirm() {

        number = numberInput.getText().toString();
        amount = amountInput.getText().toString();

        if (!validateNumber()) return;
        if (!validateAmount()) return;

        showConfirmDialog();
    }

    private boolean validatePin() {

        // Any non-empty PIN passes; the error is set on the EditText itself, since the dialog
        // field has no TextInputLayout here.
        if (pinInput.getText().toString().length() < 1) {
            pinInput.setError("Enter PIN/Code");
            focusAndShowKeyboard(pinInput);
            return false;
        } else {
            pinInput.setError(null);
        }
        return true;
    }

    private boolean validateAmount() {
        // Only emptiness is checked; the number input type set in onCreate limits the keyboard to
        // digits.
        if (amountInput.getText().toString().length() < 1) {
            amountLayout.setError(getString(R.string.err_msg_amount));
            focusAndShowKeyboard(amountInput);
            return false;
        } else {
            amountLayout.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateNumber() {
        // Needs at least nine characters, with no upper bound or format check: "01234567" (8)
        // fails and "012345678" (9) passes.
        if (numberInput.getText().toString().length() < 9) {
            numberLayout.setError(getString(R.string.err_msg_number));
            focusAndShowKeyboard(numberInput);
            return false;
        } else {
            numberLayout.setErrorEnabled(false);
        }
        return true;
    }

    private void submitBalanceCard() {

        // The map's toString form, such as {KEY_NUMBER=..., KEY_AMOUNT=...}, is what gets
        // encrypted; HashMap gives no fixed key order, so the receiver must read entries by key.
        Map<String, String> key_value = new HashMap<>();
        key_value.put("KEY_USERID", String.valueOf(userId));
        key_value.put("KEY_USERNAME", userName);
        key_value.put("KEY_NUMBER", number);
        key_value.put("KEY_AMOUNT", amount);
        key_value.put("KEY_USERPIN", pinCode);

        try {
            CryptoHelper cc = new CryptoHelper();
            byte[] encryptedText = cc.encrypt(key_value.toString());
            encryptedData = CryptoHelper.encode(encryptedText);
        } catch (Exception e) {
            // An encryption failure shows the exception text and returns before the progress
            // dialog appears, so no request is sent.
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            return;
        }

        progressDialog.show();

        final Request<String> request = new StringRequest(Request.Method.POST, baseUrl + "/balanceCard_add", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {

                    CryptoHelper cc = new CryptoHelper();
                    // The reply body is decrypted before JSON parsing; a decrypt or parse failure,
                    // or a missing "success" key, ends in the catch block below.
                    String plainText = new String(cc.decrypt(response));

                    JSONObject jsonObject = new JSONObject(plainText);
                    int success = jsonObject.getInt("success");

                    if (success == 1) {

                        // Even on success the text shown to the user comes from the "error" key.
                        String msg = jsonObject.getString("error");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                        // Drop the submitted number from the saved list; it is inserted again below
                        if (!(numberSuggestions == null)) {

                            // Deletes every saved copy equal to the submitted number so the insert
                            // below leaves one entry for it.
                            for (String savedNumber : numberSuggestions) {
                                if (savedNumber.equals(number)) {
                                    database.deleteNumber(savedNumber);
                                }
                            }
                        }

                        // Re-read after the deletion, so the count excludes the submitted number;
                        // rows are appended to recentList.
                        Cursor numbersCursor = database.getNumbers();

                        if (numbersCursor.getCount() > 0) {

                            while (numbersCursor.moveToNext()) {

                                String rNumber = numbersCursor.getString(0);
                                recentList.add(rNumber);
                            }

                            recentNumbers = recentList.toArray(new String[recentList.size()]);
                            recentCount = recentNumbers.length;
                        }
                        numbersCursor.close();

                        // Keep the saved list bounded by removing the oldest entry
                        if (recentCount > 49) {
                            // With 50 saved numbers not including the new one, the count is 50,
                            // the first entry is removed, and the insert restores 50. If the
                            // number was already saved, the deletion above leaves 49, so nothing
                            // is trimmed.
                            database.deleteNumber(recentNumbers[0]);
                        }

                        database.insertNumber(number);

                        Intent intent = new Intent(BalanceCardActivity.this, SecondActivity.class);
                        intent.putExtra("KEY_userKey", userKey);
                        startActivity(intent);
                        // finish removes this screen, so back from SecondActivity does not return
                        // to a completed purchase.
                        finish();

                    } else if (success == 0) {

                        String msg = jsonObject.getString("error");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

                    } else if (success == 2) {

                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_LONG).show();
                        // Codes 2 and 3 and any unknown code clear the whole task and restart at
                        // FakeActivity; only code 0 keeps the user on this screen to retry.
                        Intent intent = new Intent(BalanceCardActivity.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else if (success == 3) {

                        Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(BalanceCardActivity.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else {
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(BalanceCardActivity.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    // Exceptions from decrypting, JSON parsing or the local database calls all end
                    // here with the exception text shown.
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures, including the 120-second timeout set below, close the progress
                // dialog and show Volley's error text.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {

            // Only the user key, device id and the encrypted blob are sent as form fields; the
            // number, amount and PIN travel inside KEY_DATA.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", encryptedData);
                return params;
            }
        };

        // A new queue is created for each submission and is not reused.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // 120000 ms timeout with zero retries, so each confirmed tap sends the purchase at most
        // once.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1.0f));
        requestQueue.add(request);
    }

    /**
     * One watcher class serves both fields; the view passed in decides which validator runs after
     * each edit.
     */
    private class HintTextWatcher implements TextWatcher {

        private HintTextWatcher(View view) {

            this.target = view;
        }

        private View target;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Runs for edits in either field but always writes the number field's length into its
            // hint; eleven typed digits make the hint end in "11".
            numberLayout.setHint("Mobile Number                                  " + String.valueOf(numberInput.getText().toString().length()));

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Validating on every edit lets errors appear and clear while the user types, before
            // the buy button is pressed.
            switch (this.target.getId()) {
                case R.id.input_balance_number:
                    validateNumber();
                    break;
                case R.id.input_balance_amount:
                    validateAmount();
                    break;
            }
        }
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_balance_card);

        database = new LocalDatabase(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        // Two tabs are built over the layout's tab1 and tab2 content views.
        TabHost tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        TabHost.TabSpec spec = tabHost.newTabSpec("Balance Cards");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Balance Cards");
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        tabHost.addTab(spec);

        // Missing integer keys default to 0 and missing string keys to null.
        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        userId = pref.getInt("KEY_id", 0);
        userName = pref.getString("KEY_userName", null);
        deviceId = pref.getString("KEY_deviceId", null);
        brand = pref.getString("KEY_brand", null);
        baseUrl = pref.getString("KEY_url", null);
        lockState = pref.getInt("KEY_lock", 0);
        Intent intent = getIntent();
        // The session key comes from the launching intent, not preferences, and is passed on to
        // SecondActivity, HomeMenu and SessionTracker.
        userKey = intent.getStringExtra("KEY_userKey");

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView imageViewSecure = toolbar.findViewById(R.id.image_view_secure);
        // A stored lock value of 1 shows the secure icon; any other value shows the other icon.
        imageViewSecure.setImageResource(lockState == 1 ? R.drawable.secure : R.drawable.no_security);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                Intent intent = new Intent(BalanceCardActivity.this, SecondActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                // Clearing the task makes home a fresh start at SecondActivity instead of a return
                // through the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }


        });

        connectivity = new ConnectionChecker(getApplicationContext());
        // Sampled once here; the buy and OK handlers use this value for the life of the screen.
        online = connectivity.isConnected();

        // Both helpers are built with this activity and the key; no reference to them is kept.
        new HomeMenu(this, userKey);
        new SessionTracker(this, userKey);

        numberLayout = findViewById(R.id.input_layout_balance_number);
        amountLayout = findViewById(R.id.input_layout_balance_amount);

        numberInput = findViewById(R.id.input_balance_number);
        numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        amountInput = findViewById(R.id.input_balance_amount);
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        buyButton = findViewById(R.id.btn_balance_buy);

        numberInput.addTextChangedListener(new HintTextWatcher(numberInput));
        amountInput.addTextChangedListener(new HintTextWatcher(amountInput));

        // The keyboard's Done action on the amount field acts like a buy tap, going through the
        // same online check and validation.
        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    buyButton.performClick();
                    return true;
                }
                return false;
            }
        });

        // Loads saved numbers for autocomplete; with none saved, the adapter is never set and
        // numberSuggestions stays null.
        Cursor numbersCursor = database.getNumbers();

        if (numbersCursor.getCount() > 0) {

            while (numbersCursor.moveToNext()) {

                String number = numbersCursor.getString(0);
                numberList.add(number);
            }

            if (numberList != null) {

                numberSuggestions = numberList.toArray(new String[numberList.size()]);

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        android.R.layout.select_dialog_item, numberSuggestions);
                // Suggestions appear only after five characters are typed.
                numberInput.setThreshold(5);
                numberInput.setAdapter(adapter);

            }
        }
        // The cursor is closed whether or not it returned rows.
        numbersCursor.close();

        buyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Uses the connection state sampled in onCreate; when offline the user sees a
                // toast and nothing is validated.
                if (online) {
                    validateAndConfirm();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

}
