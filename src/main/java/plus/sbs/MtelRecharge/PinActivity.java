/*
 * Lets a signed-in user change their PIN and enforces a server-supplied minimum PIN length while
 * they type. onCreate reads the session from SharedPreferences and the launching intent, builds
 * the tabs, toolbar and form, and calls loadPinOptions when online to fetch that minimum.
 * changePin runs the three field checks in order, then sendPinChange encrypts the PINs and posts
 * them to baseUrl + "/pinChange". Both requests decrypt the reply and branch on its "success"
 * code, and most codes restart the app at FakeActivity with a cleared task. The progress dialog is
 * shared: each request shows it before sending, and every reply or error path dismisses it.
 */
package plus.sbs.MtelRecharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PinActivity extends AppCompatActivity {

    private int userLevel;
    private String userName;
    private String oldPin;
    private String newPin;
    private String confirmPin;
    private ProgressDialog progressDialog;
    /**
     * Assigned in onCreate and again on each changePin, so connectivity is checked fresh at submit
     * time rather than reused from launch.
     */
    ConnectionChecker networkChecker;
    private String baseUrl;
    /**
     * Stays 0 until the /options reply sets it, so until then any non-empty new PIN passes the
     * length check in validateNewPin.
     */
    private int minPinLength;
    /**
     * Read from the "KEY_lock" preference; 1 selects the secure toolbar icon and any other value
     * selects the no-security icon.
     */
    private int lockState;
    private String deviceId;
    private String brand;
    private String userKey;
    /**
     * Filled by sendPinChange before the request is queued; Volley reads it later through
     * getParams, when it builds the POST body.
     */
    private String encryptedData;
    private EditText oldPinField;
    private EditText newPinField;
    private EditText confirmPinField;
    private EditText passwordField;
    private TextInputLayout oldPinLayout;
    private TextInputLayout newPinLayout;
    private TextInputLayout confirmPinLayout;
    private TextInputLayout passwordLayout;
    private Toolbar toolbar;
    private Button submitButton;
    /**
     * Last connectivity result; it gates both loadPinOptions in onCreate and sendPinChange in
     * changePin.
     */
    private Boolean isOnline = false;

    /**
     * Called only from changePin, after the PIN fields have been copied into oldPin, newPin and
     * confirmPin.
     */
    private void sendPinChange() {


        // These values never go out as plain form fields; the whole map is encrypted into the
        // single KEY_DATA parameter.
        Map<String, String> parameter = new HashMap<>();
        parameter.put("KEY_USERNAME", userName);
        parameter.put("KEY_USERLEVEL", String.valueOf(userLevel));
        parameter.put("KEY_PIN", oldPin);
        parameter.put("KEY_NEWPIN", newPin);
        parameter.put("KEY_CONPIN", confirmPin);

        try {
            CryptoHelper cryptoHelper = new CryptoHelper();
            // HashMap.toString yields "{key=value, ...}" text with no fixed key order, and that
            // text is what gets encrypted and encoded.
            encryptedData = CryptoHelper.encode(cryptoHelper.encrypt(parameter.toString()));
        } catch (Exception e) {
            // If encryption fails the method returns before the dialog is shown or any request is
            // queued.
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            return;
        }
        // ProgressDialog is non-cancelable, so the form stays blocked until a listener below
        // dismisses it.
        progressDialog.show();

        // The reply body is an encrypted string and must be decrypted before it can be parsed as
        // JSON.
        Request<String> strRe = new StringRequest(Request.Method.POST, baseUrl + "/pinChange", new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                progressDialog.dismiss();
                int success;
                String msg;
                try {
                    CryptoHelper cryptoHelper = new CryptoHelper();
                    String finalResultData = new String(cryptoHelper.decrypt(resp));
                    JSONObject jObjData = new JSONObject(finalResultData);

                    // The code chooses the outcome: 1 means changed, 0 means rejected with a
                    // message, 2 is a timeout, 3 is a blocked IP, and any other value is also
                    // treated as a timeout.
                    success = jObjData.getInt("success");
                    if (success == 1) {
                        // The server puts its message under "error" even when the change
                        // succeeded.
                        msg = jObjData.getString("error");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(PinActivity.this, FakeActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes this screen and the rest of
                        // the back stack, so Back cannot return to the form after a PIN change.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else if (success == 0) {

                        // A rejection only shows the message, so the user stays on the form and
                        // can correct the input and submit again.
                        msg = jObjData.getString("error");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    } else if (success == 2) {
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(PinActivity.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else if (success == 3) {
                        Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(PinActivity.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else {
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(PinActivity.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    }


                } catch (Exception e) {
                    // Reached when decryption, JSON parsing or a missing "success"/"error" key
                    // throws.
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                progressDialog.dismiss();
                // Network-level failures, including the final timeout, show Volley's error text
                // and leave the user on the form.
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            // Only the session key, the device id and the encrypted payload travel as form fields.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", encryptedData);
                return params;
            }

        };
        // Each call creates a new request queue instead of sharing one across requests.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // A 120-second timeout with one retry and backoff multiplier 1.0, so a slow server can
        // keep the dialog up for several minutes.
        strRe.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                1,
                1.0f));
        requestQueue.add(strRe);

    }

    /**
     * The soft keyboard is forced visible only when the view actually accepts focus.
     */
    private void focusViewWithKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Fetches the minimum new-PIN length; validateNewPin compares against it.
     */
    private void loadPinOptions() {

        progressDialog.show();
        Request<String> strRe = new StringRequest(Request.Method.POST, baseUrl + "/options", new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                progressDialog.dismiss();
                int success;
                String msg;
                try {
                    CryptoHelper cryptoHelper = new CryptoHelper();
                    String finalResultData = new String(cryptoHelper.decrypt(resp));
                    JSONObject jObjData = new JSONObject(finalResultData);

                    success = jObjData.getInt("success");
                    if (success == 1) {
                        // For example, an "options" value of 4 makes validateNewPin reject "123".
                        minPinLength = jObjData.getInt("options");

                    } else if (success == 0) {

                        msg = jObjData.getString("error");
                        // On rejection minPinLength keeps its current value, which is 0 unless an
                        // earlier reply set it.
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    } else if (success == 2) {
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(PinActivity.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else if (success == 3) {
                        Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(PinActivity.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else {
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(PinActivity.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    }

                } catch (Exception e) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                // "pin_len" names the option requested, and the reply returns it under "options".
                params.put("KEY_OPTION", "pin_len");

                return params;
            }

        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        strRe.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                1,
                1.0f));
        requestQueue.add(strRe);

    }


    /**
     * Closes this screen without sending anything.
     */
    public void cancelUpdatePin(View view) {
        finish();
    }

    /**
     * The checks run in order and stop at the first failure, so only one field shows an error and
     * gets focus at a time.
     */
    public void changePin(View view) {

        if (!validateOldPin()) {
            return;
        }

        if (!validateNewPin()) {
            return;
        }

        if (!validateConfirmPin()) {
            return;
        }

        // Connectivity is checked again here because the state at launch may have changed.
        networkChecker = new ConnectionChecker(getApplicationContext());
        isOnline = networkChecker.isConnected();

        if (isOnline) {


            // The raw text is sent as typed, while the validators check trimmed copies of it.
            oldPin = oldPinField.getText().toString();
            newPin = newPinField.getText().toString();
            confirmPin = confirmPinField.getText().toString();

            sendPinChange();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Rejects blank or whitespace-only input; on success it removes the error slot from the layout
     * rather than just clearing the text.
     */
    private boolean validateOldPin() {
        if (oldPinField.getText().toString().trim().isEmpty()) {
            oldPinLayout.setError("Enter Current PIN");
            focusViewWithKeyboard(oldPinField);
            return false;
        } else {
            oldPinLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Worked example with minPinLength 4: "12 " trims to "12", whose length 2 is below 4, so the
     * error reads "PIN not less then 4 character.".
     */
    private boolean validateNewPin() {
        String newPin = newPinField.getText().toString().trim();

        if (newPin.isEmpty()) {
            newPinLayout.setError("Enter New PIN");
            focusViewWithKeyboard(newPinField);
            return false;
        } else if (newPin.length() < minPinLength) {
            newPinLayout.setError("PIN not less then " + String.valueOf(minPinLength) + " character.");
            focusViewWithKeyboard(newPinField);
            return false;
        } else {
            newPinLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Compares trimmed values, so "1234 " confirms "1234"; it reads the new-PIN field directly
     * instead of the newPin field.
     */
    private boolean validateConfirmPin() {
        String conPin = confirmPinField.getText().toString().trim();
        String newPin = newPinField.getText().toString().trim();

        if (conPin.isEmpty()) {
            confirmPinLayout.setError("Enter confirm PIN");
            focusViewWithKeyboard(confirmPinField);
            return false;
        } else if (!conPin.equals(newPin)) {
            // An empty confirmation is reported first, so the mismatch message appears only once
            // something has been typed.
            confirmPinLayout.setError("Not match confirm PIN.");
            focusViewWithKeyboard(confirmPinField);
            return false;
        } else {
            confirmPinLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Same blank check as validateOldPin, applied to passwordField; PinTextWatcher calls it for
     * the et_pass id.
     */
    private boolean validatePassword() {
        if (passwordField.getText().toString().trim().isEmpty()) {
            passwordLayout.setError("Enter you pass");
            focusViewWithKeyboard(passwordField);
            return false;
        } else {
            passwordLayout.setErrorEnabled(false);
        }

        return true;
    }


    /**
     * The session values read here (userName, userLevel, deviceId, baseUrl, userKey) must be set
     * before either request can build its parameters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);

        // setup() has to run before addTab on a TabHost that is found in the layout instead of
        // hosted by a TabActivity.
        TabHost host = findViewById(R.id.tabHost);
        host.setup();

        //Tab 1
        TabHost.TabSpec spec = host.newTabSpec("Change pin");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Change pin");
        host.addTab(spec);

        //Tab 2
        spec = host.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        host.addTab(spec);


        // Missing string preferences come back null, and missing int preferences come back 0.
        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        userName = sharedPreferences.getString("KEY_userName", null);
        userLevel = sharedPreferences.getInt("KEY_type", 0);
        deviceId = sharedPreferences.getString("KEY_deviceId", null);
        brand = sharedPreferences.getString("KEY_brand", null);
        baseUrl = sharedPreferences.getString("KEY_url", null);
        lockState = sharedPreferences.getInt("KEY_lock", 0);

        Intent intent = getIntent();
        // The session key arrives with the intent rather than from preferences, and the home
        // button passes it on again.
        userKey = intent.getStringExtra("KEY_userKey");


        // Initializing Toolbar and setting it as the actionbar
        toolbar = findViewById(R.id.tool_bar);

        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);

        ImageView secureIcon = toolbar.findViewById(R.id.image_view_secure);
        // Only a lockState of exactly 1 shows the secure icon.
        secureIcon.setImageResource((lockState == 1) ? R.drawable.secure : R.drawable.no_security);


        // Home button in the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);


        // The home arrow opens SecondActivity in a cleared task and hands over userKey, instead of
        // simply finishing this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PinActivity.this, SecondActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        // Non-cancelable, so Back cannot dismiss it while a request is pending.
        progressDialog.setCancelable(false);

        networkChecker = new ConnectionChecker(getApplicationContext());
        isOnline = networkChecker.isConnected();


        oldPinLayout = findViewById(R.id.input_layout_old_pin);
        newPinLayout = findViewById(R.id.input_layout_new_pin);
        confirmPinLayout = findViewById(R.id.input_layout_con_pin);
        oldPinField = findViewById(R.id.input_old_pin);
        newPinField = findViewById(R.id.input_new_pin);
        confirmPinField = findViewById(R.id.input_con_pin);
        submitButton = findViewById(R.id.btn_submitChangePin);

        // Pressing Done on the last field performs a click on the submit button, as if it had been
        // tapped; other IME actions fall through to default handling.
        confirmPinField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitButton.performClick();
                    return true;
                }
                return false;
            }
        });


        // Each field re-validates after every edit, so its error clears as soon as the input
        // becomes valid.
        oldPinField.addTextChangedListener(new PinTextWatcher(oldPinField));
        newPinField.addTextChangedListener(new PinTextWatcher(newPinField));
        confirmPinField.addTextChangedListener(new PinTextWatcher(confirmPinField));


        // Both helpers are constructed with this activity and the session key, and no references
        // to them are kept.
        new HomeMenu(PinActivity.this, userKey);
        new SessionTracker(PinActivity.this, userKey);


        // The PIN-length options are fetched only when online; offline, minPinLength stays 0.
        if (isOnline) {
            loadPinOptions();
        } else {

            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * One watcher per field, holding the field so afterTextChanged can pick its validator by view
     * id.
     */
    private class PinTextWatcher implements TextWatcher {

        private View view;

        private PinTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // A failed check also requests focus for the field being validated, which is already
            // the field that was edited.
            switch (view.getId()) {
                case R.id.input_old_pin:
                    validateOldPin();
                    break;
                case R.id.input_new_pin:
                    validateNewPin();
                    break;
                case R.id.input_con_pin:
                    validateConfirmPin();
                    break;
                case R.id.et_pass:
                    validatePassword();
                    break;

            }
        }
    }

}
