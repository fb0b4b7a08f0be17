/*
 * Starts the app: it settles the server base URL, shows a login form and, on a successful login,
 * stores the reseller's profile and lists and then opens the main screen. onCreate first reads
 * "KEY_url" from the "MyPref" preferences. If that is unset, it builds the URL from the app_domain
 * string and saves it, or opens DomainActivity when that string is empty. login encrypts the
 * entered credentials, posts them to the base URL plus "/login" and, on success, writes the
 * profile fields to the preferences. It then replaces the services and notices in LocalDatabase
 * and starts SecondActivity with the user key. Other screens read these stored keys later, such as
 * KEY_userName, KEY_url, KEY_brand, KEY_lock and KEY_balance.
 */
package plus.sbs.MtelRecharge;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** The launcher: makes sure the server's URL is known, then the login. */
public class FakeActivity extends AppCompatActivity {
    /**
     * These static codes are filled from string resources each time this activity is created;
     * other code reading them earlier sees null.
     */
    public static String countryCode, dialCode;

    private EditText userNameInput, passwordInput;
    private ProgressDialog progressDialog;
    private ConnectionChecker networkChecker;
    private String baseUrl, deviceId, encryptedData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countryCode = getString(R.string.country_code);
        dialCode = getString(R.string.dial_code);

        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        baseUrl = sharedPreferences.getString("KEY_url", null);
        if (baseUrl == null) {
            String domain = getString(R.string.app_domain);
            if (domain.isEmpty()) {
                // With no stored URL and no domain, this screen hands over to DomainActivity and
                // returns before inflating its own layout.
                startActivity(new Intent(FakeActivity.this, DomainActivity.class));
                finish();
                return;
            }
            baseUrl = "http://" + domain + "/sbs_andro";
            // commit writes the URL to storage at once, so it is saved before any later screen
            // reads KEY_url.
            sharedPreferences.edit().putString("KEY_url", baseUrl).commit();
        }

        setContentView(R.layout.activity_fake);
        userNameInput = findViewById(R.id.et_user_name);
        passwordInput = findViewById(R.id.et_password);
        Button loginButton = findViewById(R.id.btn_login);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        // The device's ANDROID_ID is sent with the login and stored on success for the requests of
        // later screens.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        networkChecker = new ConnectionChecker(getApplicationContext());

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user name is trimmed but the password is not, so a password made only of
                // spaces passes this check.
                if (userNameInput.getText().toString().trim().isEmpty() || passwordInput.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Enter user name and password.", Toast.LENGTH_SHORT).show();
                } else if (networkChecker.isConnected()) {
                    login();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Handlers that take a View, the form of a layout onClick, opening registration and the
     * distributor search without logging in.
     */
    public void onClickRegister(View v) {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    public void onClickFindDistributor(View v) {
        startActivity(new Intent(this, FindDistributorsActivity_Before_Login.class));
    }

    private void login() {
        final String userName = userNameInput.getText().toString().trim();
        Map<String, String> data = new HashMap<>();
        data.put("KEY_USERNAME", userName);
        // The encrypted plaintext is the map's toString, so the order of its two entries is the
        // HashMap's order, not the order of the put calls.
        data.put("KEY_PASSWORD", passwordInput.getText().toString());
        try {
            CryptoHelper cryptoHelper = new CryptoHelper();
            encryptedData = CryptoHelper.encode(cryptoHelper.encrypt(data.toString()));
        } catch (Exception e) {
            // Unlike the list screens, a failed encryption stops here and no request is sent.
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, baseUrl + "/login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            CryptoHelper cryptoHelper = new CryptoHelper();
                            JSONObject json = new JSONObject(new String(cryptoHelper.decrypt(response)));
                            int success = json.getInt("success");
                            // On success every profile field is read before commit; if one is
                            // missing, getString or getInt throws into the catch and none of these
                            // values are saved.
                            if (success == 1) {
                                SharedPreferences.Editor editor = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
                                editor.putString("KEY_userName", json.getString("userName"));
                                editor.putString("KEY_deviceId", deviceId);
                                editor.putInt("KEY_type", json.getInt("type"));
                                editor.putInt("KEY_Parent", json.getInt("parent"));
                                editor.putInt("KEY_id", json.getInt("id"));
                                editor.putString("KEY_brand", json.getString("brand"));
                                editor.putInt("KEY_lock", json.getInt("lock"));
                                editor.putString("KEY_balance", json.getString("balance"));
                                editor.putString("KEY_server_brand", json.getString("server_brand"));
                                editor.putString("KEY_address", json.getString("address"));
                                editor.putString("KEY_fullName", json.getString("fullName"));
                                editor.commit();
                                // This runs after the profile commit, so an error while storing
                                // the lists leaves the profile saved but does not open the main
                                // screen.
                                saveServicesAndNotices(json);
                                Intent intent = new Intent(FakeActivity.this, SecondActivity.class);
                                // The session key goes to the next screen only through the intent,
                                // not through the preferences.
                                intent.putExtra("KEY_userKey", json.getString("userKey"));
                                // Clearing the task, together with finish, keeps Back from
                                // returning to the login form.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            } else if (success == 0) {
                                Toast.makeText(getApplicationContext(), json.getString("error"), Toast.LENGTH_LONG).show();
                            } else if (success == 3) {
                                Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // There is no session before login, so the key field is sent empty.
                params.put("KEY_USERKEY", "");
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", encryptedData);
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // One retry is allowed; the first attempt waits 120 s and, with multiplier 1.0, the retry
        // waits 240 s.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Replaces the stored services and notices with those in the login reply. Any JSON error is
     * thrown to onResponse's catch, which shows a toast.
     */
    private void saveServicesAndNotices(JSONObject json) throws Exception {
        LocalDatabase localDatabase = new LocalDatabase(this);
        // The services are cleared before the array is read, so a reply without "services" still
        // leaves the services table empty.
        localDatabase.clearServices();
        JSONArray services = json.getJSONArray("services");
        for (int i = 0; i < services.length(); i++) {
            JSONObject s = services.getJSONObject(i);
            // Thirteen fields are passed per service as strings, in the order insertService takes
            // them.
            localDatabase.insertService(s.getString("title"), s.getString("type"), s.getString("status"),
                    s.getString("min_amount"), s.getString("max_amount"), s.getString("required_pin"),
                    s.getString("required_nid"), s.getString("required_nidname"), s.getString("cid"),
                    s.getString("catid"), s.getString("aset"), s.getString("opt_type"), s.getString("nset"));
        }
        // Notices follow the same pattern: clear first, then insert time, subject, message, id and
        // status for each entry.
        localDatabase.clearNotices();
        JSONArray notices = json.getJSONArray("notices");
        for (int i = 0; i < notices.length(); i++) {
            JSONObject n = notices.getJSONObject(i);
            localDatabase.insertNotice(n.getString("time"), n.getString("subject"), n.getString("message"),
                    n.getString("id"), n.getString("status"));
        }
        localDatabase.close();
    }
}
