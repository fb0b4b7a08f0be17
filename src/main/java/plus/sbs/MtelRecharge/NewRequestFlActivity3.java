/*
 * Collects a number, an amount and a PIN, posts them to the server's /request endpoint and acts on
 * the reply. onCreate reads session values from the MyPref preferences and the service from the
 * launching intent, then builds the tabs and toolbar and wires the submit button. The button
 * checks the fields and the connection state recorded at creation, then calls sendRequest.
 * sendRequest gathers the fields, adds operator keys through the overridable putOperator, and runs
 * the map's text through CryptoHelper's encrypt and encode. The decrypted reply's success code
 * selects onSent, an error toast, or a jump to FakeActivity. Subclasses swap the layout, the
 * operator label, the operator keys and the success handling.
 */
package plus.sbs.MtelRecharge;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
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

/**
 * Last step of a recharge: the number, the amount and the PIN for the chosen country and operator, sent to /request.
 * The package and card screens (NewRequestForPackActivity_11, NewRequestCardActivity3) are this one with their own operator.
 */
public class NewRequestFlActivity3 extends AppCompatActivity {
    /**
     * Protected so subclasses can read it; openHome passes it back to the dashboard, and getParams
     * sends it with every request.
     */
    protected String userKey;
    private String deviceId, userName, brand, serviceName, apiUrl, requestData;
    private int userLevel, serviceId, lockStatus;
    private ProgressDialog progressDialog;
    /**
     * Measured once in onCreate; the submit button acts on that value, so a connection lost or
     * regained later is not seen until the activity is recreated.
     */
    private Boolean hasInternet = false;
    private EditText inputNumber, inputAmount, inputPin;
    private TextInputLayout layoutNumber, layoutAmount, layoutPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());

        // Missing keys give null for the strings and 0 for the ints; lockStatus 0 shows the
        // no-security icon.
        SharedPreferences sp = getSharedPreferences("MyPref", MODE_PRIVATE);
        userName = sp.getString("KEY_userName", null);
        userLevel = sp.getInt("KEY_type", 0);
        deviceId = sp.getString("KEY_deviceId", null);
        brand = sp.getString("KEY_brand", null);
        apiUrl = sp.getString("KEY_url", null);
        lockStatus = sp.getInt("KEY_lock", 0);

        Intent i = getIntent();
        userKey = i.getStringExtra("KEY_userKey");
        serviceId = i.getIntExtra("KEY_serviceId", 0);
        serviceName = i.getStringExtra("KEY_serviceName");

        // setup() must come before addTab for a TabHost found by id, or adding a tab fails; the
        // first tab is tagged and labelled with the service name from the intent.
        TabHost tabHost = findViewById(R.id.tabHost);
        tabHost.setup();
        TabHost.TabSpec tab1 = tabHost.newTabSpec(serviceName);
        tab1.setContent(R.id.tab1);
        tab1.setIndicator(serviceName);
        tabHost.addTab(tab1);
        TabHost.TabSpec tab2 = tabHost.newTabSpec("Reports");
        tab2.setContent(R.id.tab2);
        tab2.setIndicator("Reports");
        tabHost.addTab(tab2);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView img = toolbar.findViewById(R.id.image_view_secure);
        // Only a stored value of exactly 1 shows the secure icon; any other value, including a
        // missing key (0), shows no_security.
        img.setImageResource(lockStatus == 1 ? R.drawable.secure : R.drawable.no_security);
        // getSupportActionBar() returns the toolbar only after setSupportActionBar above, so these
        // calls must stay after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        // The home arrow does not finish this screen; it restarts the dashboard with the task
        // cleared, the same as after a successful send.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHome();
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        // Not cancelable, so the user cannot dismiss it while a request is in flight; both Volley
        // listeners dismiss it first thing.
        progressDialog.setCancelable(false);
        hasInternet = new ConnectionChecker(getApplicationContext()).isConnected();

        // Both objects are built for their effect on this activity with the user key; no reference
        // to them is kept.
        new HomeMenu(this, userKey);
        new SessionTracker(this, userKey);

        ((TextView) findViewById(R.id.tv_operator)).setText(operatorLabel(i));
        // Fields are looked up in whatever layout() supplied; isFilled treats a missing field as
        // filled, and sendRequest leaves KEY_NUMBER out when inputNumber is missing.
        layoutNumber = findViewById(R.id.input_layout_number);
        layoutAmount = findViewById(R.id.input_layout_amount);
        layoutPin = findViewById(R.id.input_layout_pin);
        inputNumber = findViewById(R.id.input_number);
        inputAmount = findViewById(R.id.input_amount);
        inputPin = findViewById(R.id.input_pin);
        Button submit = findViewById(R.id.btn_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The || chain stops at the first empty field, so only that field gets an error
                // and focus. With number and amount both empty, only the number shows an error.
                if (!isFilled(inputNumber, layoutNumber, "Enter valid Mobile Number")
                        || !isFilled(inputAmount, layoutAmount, "Enter valid Amount")
                        || !isFilled(inputPin, layoutPin, "Enter PIN")) {
                    return;
                }
                if (hasInternet) { sendRequest(); }
                else { Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show(); }
            }
        });
    }

    /**
     * Whitespace-only text counts as empty. A filled field has its earlier error cleared through
     * setErrorEnabled(false), so a corrected field loses its message on the next press.
     */
    private boolean isFilled(EditText input, TextInputLayout layout, String error) {
        if (input == null) {
            return true;
        }
        if (input.getText().toString().trim().isEmpty()) {
            layout.setError(error);
            input.requestFocus();
            return false;
        }
        layout.setErrorEnabled(false);
        return true;
    }

    /**
     * Overridden by the card screen to use its own layout; that layout must still hold the ids
     * looked up in onCreate.
     */
    protected int layout() {
        return R.layout.activity_new_request_fl_3;
    }

    /**
     * String concatenation turns a missing extra into the text "null", so a missing country shows
     * as "null > name".
     */
    protected String operatorLabel(Intent i) {
        return i.getStringExtra("KEY_countryName") + " > " + i.getStringExtra("KEY_operatorName");
    }

    /**
     * Called by sendRequest with the launching intent; missing extras go in as null values, which
     * HashMap accepts and which print as "null" in the map's text.
     */
    protected void putOperator(Map<String, String> params, Intent i) {
        params.put("KEY_COUNTRY", i.getStringExtra("KEY_countryId"));
        params.put("KEY_OPERATOR", i.getStringExtra("KEY_operatorCode"));
        params.put("KEY_PID", i.getStringExtra("KEY_pId"));
    }

    /** The request was taken: back to the dashboard. */
    protected void onSent(JSONObject response) throws Exception {
        // getString throws when the reply has no "error" key; the response handler's catch then
        // shows the exception text and does not navigate.
        Toast.makeText(getApplicationContext(), response.getString("error"), Toast.LENGTH_SHORT).show();
        openHome();
    }

    protected void openHome() {
        Intent i = new Intent(this, SecondActivity.class);
        i.putExtra("KEY_userKey", userKey);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back on the dashboard cannot return
        // to this form.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    /**
     * Clears the task in the same way and starts FakeActivity without passing the user key.
     */
    private void openLogin() {
        Intent intent = new Intent(this, FakeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void sendRequest() {
        // The map's toString text, for example {KEY_AMOUNT=50, KEY_PIN=1234, ...}, is what gets
        // encrypted. HashMap does not fix the key order, so the order inside the text can vary
        // between sends.
        Map<String, String> params = new HashMap<>();
        // String.valueOf turns a missing (null) user name into the text "null" instead of
        // throwing.
        params.put("KEY_USERNAME", String.valueOf(userName));
        params.put("KEY_USERLEVEL", String.valueOf(userLevel));
        params.put("KEY_SERVICE", String.valueOf(serviceId));
        putOperator(params, getIntent());
        if (inputNumber != null) {
            params.put("KEY_NUMBER", inputNumber.getText().toString().trim());
        }
        params.put("KEY_AMOUNT", inputAmount.getText().toString().trim());
        params.put("KEY_PIN", inputPin.getText().toString().trim());
        try {
            // requestData is stored in a field because getParams reads it later, when Volley
            // builds the body; it must be set before the request is queued. If encryption throws,
            // a toast shows the error and nothing is sent.
            requestData = CryptoHelper.encode(new CryptoHelper().encrypt(params.toString()));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            return;
        }
        // Shown only after encryption has succeeded, so a failed encryption never leaves the
        // non-cancelable dialog on screen.
        progressDialog.show();
        Request<String> request = new StringRequest(Request.Method.POST, apiUrl + "/request",
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) { progressDialog.dismiss();
                try {
                    // A failure in decryption, JSON parsing or onSent lands in the catch below:
                    // the dialog is already gone, the exception text is toasted, and the user
                    // stays on the form.
                    JSONObject responseObj = new JSONObject(new String(new CryptoHelper().decrypt(response)));
                    int success = responseObj.getInt("success");
                    // 1 hands off to onSent; 0 shows the server's error text; 3 shows the
                    // blocked-IP message and opens FakeActivity; any other code, for example 2,
                    // shows Time Out and also opens FakeActivity.
                    if (success == 1) {
                        onSent(responseObj);
                    } else if (success == 0) {
                        Toast.makeText(getApplicationContext(), responseObj.getString("error"), Toast.LENGTH_SHORT).show();
                    } else if (success == 3) {
                        Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                        openLogin();
                    } else {
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        openLogin();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) { progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            } })
        { @Override protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", requestData);
                return params;
            } };
        // A new queue is created for every send.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // 120000 ms is two minutes. With zero retries, Volley sends the POST once and reports a
        // timeout to the error listener instead of sending it again.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1.0f));
        requestQueue.add(request);
    }
}
