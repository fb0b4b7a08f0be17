/*
 * Lists the signed-in reseller's complaints under a Complain/Reports tab pair and opens the screen
 * for writing a new one. onCreate reads the user name, device id, brand and server URL from the
 * "MyPref" preferences and takes the user key from the launching intent. It then builds the
 * toolbar, the tabs and the list, and calls loadComplains only if a network is connected.
 * loadComplains encrypts the user name, posts it with the key and device id to url +
 * "/complainList", decrypts the reply and appends each complaint to the list it shares with the
 * adapter. Reply codes other than 1 and 0 send the user back to the launcher with the task
 * cleared.
 */
package plus.sbs.MtelRecharge;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The reseller's complaints (/complainList), and the way to a new one (ComplainNewActivity). */
public class ComplainActivity extends AppCompatActivity {
    /**
     * encryptedData is written in loadComplains before the request is queued and read later in
     * getParams, when Volley builds the request body.
     */
    private String userName, brand, userKey, deviceId, url, encryptedData;
    /**
     * The adapter is given this same list; it is only ever appended to, so each load adds rows
     * without clearing the earlier ones.
     */
    private ArrayList<ComplainItem> items = new ArrayList<>();
    private ComplainAdapter adapter;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        TabHost tabHost = findViewById(R.id.tabHost);
        // A TabHost found with findViewById has to be set up before tabs are added, or addTab
        // throws.
        tabHost.setup();
        TabHost.TabSpec tab1 = tabHost.newTabSpec("Complain");
        tab1.setContent(R.id.tab1);
        tab1.setIndicator("Complain");
        tabHost.addTab(tab1);
        TabHost.TabSpec tab2 = tabHost.newTabSpec("Reports");
        tab2.setContent(R.id.tab2);
        tab2.setIndicator("Reports");
        tabHost.addTab(tab2);

        SharedPreferences sp = getSharedPreferences("MyPref", MODE_PRIVATE);
        userName = sp.getString("KEY_userName", null);
        deviceId = sp.getString("KEY_deviceId", null);
        brand = sp.getString("KEY_brand", null);
        url = sp.getString("KEY_url", null);
        // The user key comes from the intent, not from the preferences, and is passed on to every
        // screen opened from here.
        userKey = getIntent().getStringExtra("KEY_userKey");

        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView secure = toolbar.findViewById(R.id.image_view_secure);
        // Only a stored lock value of 1 shows the secure icon; any other value, including the
        // default 0 when nothing is stored, shows no_security.
        secure.setImageResource(sp.getInt("KEY_lock", 0) == 1 ? R.drawable.secure : R.drawable.no_security);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home goes back to the main screen as a new, cleared task, carrying the user key
                // so that screen can still make requests.
                Intent intent = new Intent(ComplainActivity.this, SecondActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        // HomeMenu and SessionTracker are built only for what their constructors do with this
        // activity; no reference to either is kept.
        new HomeMenu(this, userKey);
        new SessionTracker(this, userKey);

        RecyclerView recyclerView = findViewById(R.id.recycler_view_complain);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ComplainAdapter(this, items);
        recyclerView.setAdapter(adapter);
        // Connectivity is checked once, when the screen opens; with no network a toast is shown
        // and nothing retries the load.
        if (new ConnectionChecker(getApplicationContext()).isConnected()) {
            loadComplains();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The View parameter matches a layout onClick handler; the user key is forwarded so the new
     * screen can call the server.
     */
    public void newComplain(View view) {
        Intent intent = new Intent(ComplainActivity.this, ComplainNewActivity.class);
        intent.putExtra("KEY_userKey", userKey);
        startActivity(intent);
    }

    private void loadComplains() {
        Map<String, String> map = new HashMap<>();
        // The plaintext that gets encrypted is the map's toString; for user name "alice" it is
        // "{KEY_USERNAME=alice}".
        map.put("KEY_USERNAME", userName);
        try {
            encryptedData = CryptoHelper.encode(new CryptoHelper().encrypt(map.toString()));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url + "/complainList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before parsing so it closes on every reply, even
                        // one that fails to decrypt.
                        progressDialog.dismiss();
                        try {
                            // The reply body is ciphertext; decrypt returns bytes, which are
                            // turned into a String and parsed as JSON.
                            JSONObject json = new JSONObject(new String(new CryptoHelper().decrypt(response)));
                            int success = json.getInt("success");
                            if (success == 1) {
                                JSONArray list = json.getJSONArray("complains");
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject c = list.getJSONObject(i);
                                    // A complaint missing any of subject, message or time throws
                                    // into the catch below; rows already added stay in the list
                                    // without a notify call.
                                    items.add(new ComplainItem(c.getString("subject"), c.getString("message"), c.getString("time")));
                                }
                                adapter.notifyDataSetChanged();
                            } else if (success == 0) {
                                Toast.makeText(getApplicationContext(), json.getString("error"), Toast.LENGTH_SHORT).show();
                            } else {
                                // Code 3 shows the IP-blocked message and any other code, for
                                // example 2, shows Time Out; both then restart at the launcher.
                                Toast.makeText(getApplicationContext(), success == 3 ? " Ops! Your IP was blocked! " : " Time Out. ", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(ComplainActivity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            progressDialog.dismiss();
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
                // Only the user key, device id and encrypted blob travel as plain form fields; the
                // user name travels inside KEY_DATA.
                Map<String, String> params = new HashMap<>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", encryptedData);
                return params;
            }
        };
        // A new request queue is created on each call to this method.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Volley waits 120 s on the first attempt and allows one retry; with a backoff multiplier
        // of 1.0 the timeout grows by 100%, so the retry waits 240 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }
}
