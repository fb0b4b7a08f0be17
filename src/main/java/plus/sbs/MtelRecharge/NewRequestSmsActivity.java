/*
 * Collects a sender name, a mobile number and a message, checks each field, and posts them as one
 * encrypted request to the server's /sendmessege endpoint. onCreate loads the session values from
 * the MyPref preferences and the launching intent, builds the two tabs and the toolbar, and wires
 * the fields so that each edit re-validates its field and the keyboard action moves focus down the
 * form to the submit button. A submit click runs submitSmsRequest, which validates, copies the
 * field text into fields and calls sendSmsRequest. sendSmsRequest encrypts the values, queues a
 * Volley POST and routes the user by the server's success code. encryptedData and the progress
 * dialog are shared between sendSmsRequest and its Volley callbacks.
 */
package plus.sbs.MtelRecharge;

import android.app.ProgressDialog;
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

import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class NewRequestSmsActivity extends AppCompatActivity {
    private String brand = "";
    /**
     * userKey comes from the launching intent, while userName, deviceId and url come from
     * preferences and are null when absent there; url is the base that each endpoint path is
     * appended to.
     */
    private String userKey = "", deviceId = "", userName = "",
            serviceName = "", url = "";
    /**
     * serviceId comes from the intent (0 if missing) and is sent as KEY_SERVICE; type is the
     * stored KEY_type value, sent as KEY_USERLEVEL.
     */
    private int serviceId, type;
    private Button btnSubmit;
    /**
     * Snapshots of the field text, taken in submitSmsRequest just before sendSmsRequest reads
     * them.
     */
    private String mobileNumber, senderName,smsMessage;;
    /**
     * Assigned by sendSmsRequest before the request is queued and read later by getParams when
     * Volley builds the body, so it must be set first.
     */
    private String encryptedData;
    /**
     * A value of 1 shows the secure icon in the toolbar; any other value, including the default 0,
     * shows the no_security icon.
     */
    private int lockstate;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private ConnectionChecker cd;
    private Boolean isInternetPresent = false;
    private EditText InputSenderName, InputMobileNumber,
            InputSms;

    private TextInputLayout InputLayoutSenderName, InputLayoutMobileNumber, InputLayoutSms;

    /**
     * True only for a non-null string that is not blank and is not the literal text null. For
     * example, "  " and "null" give false and "Ann" gives true; the callers trim first, so " null
     * " is rejected as well.
     */
    private boolean isValidText(String str) {
        return (str != null && (str.trim().isEmpty() ^ true) && str.trim().length() > 0 && !str.equals("null")) ? true : false;
    }

    /**
     * The keyboard is forced visible only when the view actually takes focus; a view that refuses
     * focus leaves the input mode unchanged.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Expects senderName, mobileNumber and smsMessage to have been filled by submitSmsRequest;
     * those fields start out null, so the toString calls below need that step first.
     */
    private void sendSmsRequest() {
        final Map<String, String> params1 = new HashMap<>();
        params1.put("KEY_USERNAME", userName);
        params1.put("KEY_USERLEVEL", String.valueOf(type));
        params1.put("KEY_SERVICE", String.valueOf(serviceId));
        params1.put("KEY_NUMBER", mobileNumber.toString());
        params1.put("KEY_SENDER", senderName.toString());
        params1.put("KEY_SMS", smsMessage.toString());

        // The encrypted payload is the map's toString form, such as {KEY_SMS=Hi, KEY_SENDER=Ann,
        // ...}, with a key order that HashMap does not fix. On an encryption failure the method
        // returns before the dialog is shown, so nothing is sent and the non-cancelable dialog is
        // never left open.
        try {
            CryptoHelper ch = new CryptoHelper();
            encryptedData = CryptoHelper.encode(ch.encrypt(params1.toString()));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog cannot be cancelled, so the screen stays blocked until the success or error
        // listener dismisses it.
        progressDialog.show();
        Request<String> request = new StringRequest(Request.Method.POST, url + "/sendmessege", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();
                try {
                    CryptoHelper ch = new CryptoHelper();

                    // The body is decrypted before JSON parsing; a failure in decryption or
                    // parsing, or a missing success or error key, lands in the catch below.
                    byte[] fin = ch.decrypt(response);

                    String json = new String(fin);

                    JSONObject jsonResponse = new JSONObject(json);

                    // A success value of 1 shows the server's error text as a message and opens
                    // SecondActivity with CLEAR_TASK, so Back cannot return to this form.
                    Boolean success = jsonResponse.getInt("success") == 1;
                    if (success) {

                        String error = jsonResponse.getString("error");
                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                        Intent in1 = new Intent(NewRequestSmsActivity.this, SecondActivity.class);
                        in1.putExtra("KEY_userKey", userKey);
                        in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(in1);

                    } else if (

                             jsonResponse.getInt("success") == 0) {

                        // A success value of 0 shows the server's message and keeps the form open,
                        // so the user can edit it and send again.
                        String error = jsonResponse.getString("error");
                        Toast.makeText(getApplicationContext(),
                                error, Toast.LENGTH_SHORT).show();

                    } else if (jsonResponse.getInt("success") == 2) {
                        // Values 2 and 3 and any other value all show a message and open
                        // FakeActivity in a cleared task; the cases differ only in the text shown.
                        Toast.makeText(getApplicationContext(), " Time Out. ",
                                Toast.LENGTH_SHORT).show();
                        Intent f = new Intent(NewRequestSmsActivity.this, FakeActivity.class);
                        f.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(f);
                    } else if (jsonResponse.getInt("success") == 3) {
                        Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ",
                                Toast.LENGTH_SHORT).show();
                        Intent f = new Intent(NewRequestSmsActivity.this, FakeActivity.class);
                        f.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(f);
                    } else {
                        Toast.makeText(getApplicationContext(), " Time Out. ",
                                Toast.LENGTH_SHORT).show();
                        Intent f = new Intent(NewRequestSmsActivity.this, FakeActivity.class);
                        f.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(f);
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT)
                            .show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and the timeout end here, and the form keeps its contents so the
                // user can submit again.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),
                        error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {

            // Volley calls this when it builds the POST body; only KEY_DATA is encrypted, while
            // the user key and device id go as plain form fields.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", encryptedData);

                return params;
            }
        };
        // A new request queue is created for every send.
        RequestQueue requestQueue = Volley.newRequestQueue(NewRequestSmsActivity.this);
        // The timeout is 120000 ms with zero retries, so a slow or lost reply is reported once
        // through the error listener instead of the message being posted again; the 1.0 multiplier
        // has no effect without retries.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Each validator puts an error on its layout and moves focus there when the trimmed text fails
     * isValidText, and clears the error otherwise. They also run from CharCountWatcher after every
     * edit.
     */
    private boolean validateSenderName() {
        if (!isValidText(InputSenderName.getText().toString().trim())) {
            InputLayoutSenderName.setError("Enter valid Sender Name");
            requestFocus(InputSenderName);
            return false;
        }
        InputLayoutSenderName.setErrorEnabled(false);
        return true;
    }

    private boolean validateMobileNumber() {
        if (!isValidText(InputMobileNumber.getText().toString().trim())) {
            InputLayoutMobileNumber.setError("Enter valid Mobile Number");
            requestFocus(InputMobileNumber);
            return false;
        }
        InputLayoutMobileNumber.setErrorEnabled(false);
        return true;
    }

    private boolean validateSmsText() {
        if (!isValidText(InputSms.getText().toString().trim())) {
            InputLayoutSms.setError("Write your SMS");
            requestFocus(InputSms);
            return false;
        }
        InputLayoutSms.setErrorEnabled(false);
        return true;
    }

    /**
     * The validators run in the order sender, mobile, SMS and stop at the first failure, so only
     * that field shows an error and gets focus. The text is copied untrimmed, so leading and
     * trailing spaces are sent as typed. Connectivity is checked again here, and when it is absent
     * this path sends nothing.
     */
    public void submitSmsRequest() {
        if (!validateSenderName()) {
        } else if (!validateMobileNumber()) {
        }else if (!validateSmsText()) {
        }else {
            cd = new ConnectionChecker(getApplicationContext());
            isInternetPresent = cd.isConnected();

            if (isInternetPresent) {
                senderName = InputSenderName.getText().toString();
                mobileNumber = InputMobileNumber.getText().toString();
                smsMessage = InputSms.getText().toString();
                if (isInternetPresent) {
                    sendSmsRequest();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.",
                            Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * Closes this screen without sending anything.
     */
    public void cancelSmsRequest(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);

        // Missing string preferences read as null and missing int preferences read as 0.
        SharedPreferences sp = getSharedPreferences("MyPref", MODE_PRIVATE);
        userName = sp.getString("KEY_userName", null);
        type = sp.getInt("KEY_type", 0);
        deviceId = sp.getString("KEY_deviceId", null);
        brand = sp.getString("KEY_brand", null);
        url = sp.getString("KEY_url", null);
        lockstate = sp.getInt("KEY_lock", 0);

        Intent intent = getIntent();
        // userKey travels between screens in the intent and is passed on whenever this screen
        // opens SecondActivity.
        userKey = intent.getStringExtra("KEY_userKey");

        serviceId = intent.getIntExtra("KEY_serviceId", 0);
        serviceName = intent.getStringExtra("KEY_serviceName");

        TabHost tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        // The first tab is titled with the service name from the intent, and the second is a fixed
        // Reports tab.
        TabHost.TabSpec spec = tabHost.newTabSpec(serviceName);
        spec.setContent(R.id.tab1);
        spec.setIndicator(serviceName);
        tabHost.addTab(spec);

        TabHost.TabSpec spec1 = tabHost.newTabSpec("Reports");
        spec1.setContent(R.id.tab2);
        spec1.setIndicator("Reports");
        tabHost.addTab(spec1);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView imageViewSecure = toolbar.findViewById(R.id.image_view_secure);
        if (lockstate == 1) {
            imageViewSecure.setImageResource(R.drawable.secure);
        } else {
            imageViewSecure.setImageResource(R.drawable.no_security);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        // The home button opens SecondActivity with NEW_TASK and CLEAR_TASK, which replaces the
        // whole back stack rather than just finishing this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewRequestSmsActivity.this, SecondActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // Shown by sendSmsRequest and dismissed by its listeners; it is not cancelable, so only
        // those listeners can close it.
        progressDialog = new ProgressDialog(NewRequestSmsActivity.this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        cd = new ConnectionChecker(getApplicationContext());
        isInternetPresent = cd.isConnected();

        InputLayoutSenderName = findViewById(R.id.input_layout_sender_name);
        InputLayoutMobileNumber = findViewById(R.id.input_layout_sender_number);
        InputLayoutSms = findViewById(R.id.input_layout_sms);

        InputSenderName = findViewById(R.id.input_sender_name);
        InputMobileNumber = findViewById(R.id.input_sender_number);
        InputSms = findViewById(R.id.input_sms);


        btnSubmit = findViewById(R.id.btn_submitSms);

        // There is one watcher per field, and each watcher picks its behaviour from the id of the
        // view it was given.
        InputSenderName.addTextChangedListener(new CharCountWatcher(InputSenderName));
        InputMobileNumber.addTextChangedListener(new CharCountWatcher(InputMobileNumber));
        InputSms.addTextChangedListener(new CharCountWatcher(InputSms));

        // The Done or Next key moves focus from the sender name to the mobile number, then to the
        // message, and from the message it presses submit. Other actions return false, so the
        // system handles them as usual.
        InputSenderName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_NEXT) {
                    return false;
                }

                InputMobileNumber.requestFocus();
                return true;
            }
        });
        InputMobileNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_NEXT) {
                    return false;
                }

                InputSms.requestFocus();
                return true;
            }
        });
        InputSms.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_NEXT) {
                    return false;
                }

                btnSubmit.performClick();
               return true;
            }
        });



        // Connectivity is checked at click time rather than taken from the value found in
        // onCreate, so a connection lost after the screen opened shows the toast here.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isInternetPresent = cd.isConnected();
                if (isInternetPresent) {
                    submitSmsRequest();
                } else {
                    Toast.makeText(
                            getApplicationContext(),
                            "No Internet Connection.",
                            Toast.LENGTH_SHORT).show();
                }

            }

        });

        // Both objects are built with this activity and the user key, and the references are not
        // kept.
        new HomeMenu(this, userKey);
        new SessionTracker(this, userKey);
    }

    /**
     * Tracks one input field. After each edit it updates the character count in the hint for the
     * mobile number and message fields, and it re-runs that field's validator so errors appear and
     * clear while the user types.
     */
    private class CharCountWatcher implements TextWatcher {
        private View view;

        private CharCountWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * The sender name field has no case here, so its hint never changes. For a 12-character
         * message the hint ends in 320/12, while the mobile hint ends in the plain count.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (view.getId()) {
                case R.id.input_sender_number:
                    InputLayoutMobileNumber.setHint("Mobile Number                                  " + String.valueOf(InputMobileNumber.getText().toString().length()));
                    return;
                case R.id.input_sms:
                    InputLayoutSms.setHint("Message                                             320/" + String.valueOf(InputSms.getText().toString().length()));
                    return;
            }
        }

        /**
         * This runs after the text has changed, so the validator sees the new content; a field the
         * user empties gets its error and focus at once.
         */
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.input_sender_name:
                    validateSenderName();
                    return;
                case R.id.input_sender_number:
                    validateMobileNumber();
                    return;
                case R.id.input_sms:
                    validateSmsText();
                    return;
                default:
                    return;
            }
        }
    }
}
