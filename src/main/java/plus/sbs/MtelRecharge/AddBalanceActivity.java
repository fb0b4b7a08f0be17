/*
 * Lets a signed-in user top up their balance by entering a card PIN, which is encrypted and posted
 * to the server. onCreate restores the user id, name, brand, device id, server address and lock
 * state from the "MyPref" preferences and the user key from the launching intent. It then builds
 * the tabs and toolbar and records connectivity once. A tap on the add button, or the keyboard
 * Done action, runs submitIfValid, which checks the field before submitBalance encrypts id, name
 * and PIN and sends them in a Volley POST. The success code in the decrypted JSON reply decides
 * whether the user stays here, returns home, or is sent to FakeActivity.
 */
package plus.sbs.MtelRecharge;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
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

public class AddBalanceActivity extends AppCompatActivity {

    /**
     * cardPin starts empty and is overwritten from the input on each submit. encryptedData holds
     * the latest encoded payload, and getParams reads it later when Volley builds the POST body.
     */
    private String userKey, userName, baseUrl, deviceId, brand, cardPin = "", encryptedData;
    private int userId, lockState;
    private Button addBalanceButton;
    private EditText cardPinInput;
    private TextInputLayout cardPinLayout;
    private Toolbar toolbar;
    private ConnectionChecker connectionChecker;
    /**
     * Set once in onCreate and read by the add button and onClickBtnFindDistributor. Nothing here
     * updates it afterwards, so connectivity changes while the screen is open do not affect those
     * checks.
     */
    private Boolean connected = false;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_balance);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        // Because it cannot be cancelled, it stays up until the response or error listener
        // dismisses it.
        progressDialog.setCancelable(false);

        // TabHost

        TabHost host = findViewById(R.id.tabHost);
        host.setup();

        //Tab 1

        TabHost.TabSpec spec = host.newTabSpec("Add Balance");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Add Balance");
        host.addTab(spec);

        //Tab 2

        spec = host.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        host.addTab(spec);

        // Get saved Shared Preferences Data

        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        userId = pref.getInt("KEY_id", 0);
        userName = pref.getString("KEY_userName", null);
        brand = pref.getString("KEY_brand", null);
        deviceId = pref.getString("KEY_deviceId", null);
        baseUrl = pref.getString("KEY_url", null);
        lockState = pref.getInt("KEY_lock", 0);

        //Get passing key from intent
        Intent intent = getIntent();
        userKey = intent.getStringExtra("KEY_userKey");

        // Find the ToolBar in the layout
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        // Now Customize the toolBar
        ImageView imageView = toolbar.findViewById(R.id.image_view_secure);
        // A lock state of 1 shows the secure icon. Any other value, including the default 0 for a
        // missing preference, shows the no-security icon.
        imageView.setImageResource(lockState == 1 ? R.drawable.secure : R.drawable.no_security);
        // Show home icon
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddBalanceActivity.this, SecondActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                // NEW_TASK together with CLEAR_TASK discards every activity in the current task,
                // so SecondActivity becomes the root and back does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // Check Internet Connection
        connectionChecker = new ConnectionChecker(getApplicationContext());
        // The result is kept in connected, which the click handlers read instead of checking
        // again.
        connected = connectionChecker.isConnected();

        // Set up menu and reports
        new HomeMenu(AddBalanceActivity.this, userKey);
        // Both objects are constructed only for what their constructors do with this activity and
        // key; no reference to either is kept.
        new BalanceReport(AddBalanceActivity.this, userKey);

        //collect data from interface
        cardPinLayout = findViewById(R.id.input_layout_balance_amount);
        cardPinInput = findViewById(R.id.input_card_pin);
        // Limits the field to the numeric keypad.
        cardPinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        addBalanceButton = findViewById(R.id.btn_balance_add);
        // Re-validates after every edit, so the error appears as soon as the field is emptied and
        // disappears once a character is typed.
        cardPinInput.addTextChangedListener(new CardPinWatcher(cardPinInput));
        cardPinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Done goes through performClick, so the keyboard path gets the same connectivity
                // check as a tap. Any other action returns false, which lets the default handling
                // run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    addBalanceButton.performClick();
                    return true;
                } else {
                    return false;
                }
            }
        });

        addBalanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connected){
                    submitIfValid();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }// End of onCreate(Bundle savedInstanceState)

    /**
     * Validate input, then submit
     */
    private void submitIfValid() {
        // An empty PIN stops here; validateCardPin has already shown the error and focused the
        // field.
        if (!validateCardPin())
            return;

        submitBalance();
    }

    /**
     * Balance Adding
     */
    private void submitBalance() {
        //Get card PIN input
        cardPin = cardPinInput.getText().toString();
        // Encrypting user data
        Map<String, String> KEY_USERDATA = new HashMap<>();
        // The map is later turned into text with HashMap.toString, which gives a form like
        // {KEY_USERNAME=name, KEY_CARDPIN=1234, KEY_USERID=5}. Entry order follows the map's
        // hashing, not the order of these puts.
        KEY_USERDATA.put("KEY_USERID", String.valueOf(userId));
        KEY_USERDATA.put("KEY_USERNAME", userName);
        KEY_USERDATA.put("KEY_CARDPIN", cardPin);

        try {
            CryptoHelper cryptoHelper = new CryptoHelper();
            // Any exception from encrypting or encoding is shown as a toast, and the method
            // returns before the dialog opens or a request is built.
            byte[] ENC = cryptoHelper.encrypt(KEY_USERDATA.toString());
            encryptedData = CryptoHelper.encode(ENC);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            return;
        }

        progressDialog.show();

        String URL = baseUrl + "/balance_add";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed first so the dialog closes whatever the reply contains; the
                        // catch below dismisses again on parse failures.
                        progressDialog.dismiss();
                        try {               //Decrypting response data
                            CryptoHelper cryptoHelper = new CryptoHelper();
                            // Decrypting, decoding the bytes with the platform charset and parsing
                            // JSON can each throw, which lands in the catch and shows the
                            // exception text.
                            byte[] DEC = cryptoHelper.decrypt(response);
                            String DecryptedData = new String(DEC);

                            JSONObject object = new JSONObject(DecryptedData);
                            int success = object.getInt("success");
                            // For code 1, the server's "error" field is shown and the user returns
                            // to SecondActivity. Code 0 shows the message and leaves the user here
                            // to try again. Codes 2 and 3, and any other value, show a toast and
                            // clear the task into FakeActivity.
                            if (success == 1) {
                                String msg = object.getString("error");
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(AddBalanceActivity.this, SecondActivity.class);
                                intent.putExtra("KEY_userKey", userKey);
                                startActivity(intent);
                                // finish removes this form, so pressing back from SecondActivity
                                // does not return to the submitted PIN.
                                finish();
                            } else if (success == 0) {
                                String msg = object.getString("error");
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                            } else if (success == 2) {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(AddBalanceActivity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else if (success == 3) {
                                Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(AddBalanceActivity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(AddBalanceActivity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers network failures and the timeout set below; the dialog is closed and
                // Volley's error text is shown.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley calls this when it builds the form-encoded body, so the values are read
                // at send time; encryptedData was assigned earlier in submitBalance.
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", encryptedData);
                return params;
            }
        };
        // A new queue is created for each submission instead of a shared one.
        RequestQueue queue = Volley.newRequestQueue(this);
        // The timeout is 60000*2 = 120000 ms with zero retries and a backoff multiplier of 1.0. A
        // slow reply is waited on for two minutes, and the POST is never resent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000*2,0,(float) 1.0));
        queue.add(stringRequest);
    }

    /**
     * Request focus for text input
     */
    private void focusWithKeyboard(View view) {
        // The keyboard is forced visible only when the view actually accepted focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Validating card PIN input
     */
    private boolean validateCardPin() {
        // Only emptiness is checked: any text of length one or more passes, and the numeric input
        // type limits what can be typed.
        if (cardPinInput.getText().toString().length() < 1) {
            cardPinLayout.setError("Enter Card PIN");
            focusWithKeyboard(cardPinInput);
            return false;
        } else {
            // Turning the error off also clears the message shown below the field.
            cardPinLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Class to validate inputs in EditText
     */

    private class CardPinWatcher implements TextWatcher {
        private View inputView;

        private CardPinWatcher(View v) {
            inputView = v;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The switch on the view id allows the watcher to serve several inputs. Only the card
            // PIN id triggers validation; any other id does nothing.
            switch (inputView.getId()) {
                case R.id.input_card_pin:
                    validateCardPin();
                    break;
            }
        }
    }

    /**
     * Public with a single View parameter, the shape of a click handler. It opens
     * FindDistributorsActivity_Afer_Login with the user key only when the stored connectivity flag
     * is true.
     */
    public void onClickBtnFindDistributor(View view) {
        if (connected) {
            Intent intent = new Intent(this, FindDistributorsActivity_Afer_Login.class);
            intent.putExtra("KEY_userKey", userKey);
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
    }

}
