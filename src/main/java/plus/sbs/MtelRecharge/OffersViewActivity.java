/*
 * Shows a two-column grid of offers fetched from the server's /offer_list endpoint. onCreate reads
 * the session values from MyPref and the intent, builds the tabs and toolbar, and, if a connection
 * is present, calls loadOffers. loadOffers encrypts the user name and level and posts them with
 * Volley, and the reply is parsed as a JSON array into OfferItem objects that an OffersAdapter
 * shows on the RecyclerView. offerItems and recyclerView are only set at the end of onCreate,
 * after the request is queued. Volley delivers responses on the main thread, so the listener runs
 * after onCreate returns and both already exist.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class OffersViewActivity extends AppCompatActivity {

    private String brand = "", userKey = "", deviceId = "", userName = "", url = "";
    /**
     * Parallel arrays rebuilt on each response; index i in each array describes the same offer.
     */
    private String[] countries, operators, descriptions,  amounts, discounts;

    private Boolean isInternetPresent = false;
    private ConnectionChecker cd;

    private TabHost tabHost;
    /**
     * Grows by one OfferItem per array entry; new items are appended to those already present.
     */
    private ArrayList<OfferItem> offerItems;
    private RecyclerView recyclerView;
    private OffersAdapter offersAdapter;
    private GridLayoutManager layoutManager;
    private ProgressDialog progressDialog;
private Toolbar toolbar;

    private int userLevel, lockstate;
    private String encryptedData;

   /**
    * Only the user name and level go into the encrypted payload, while the user key and device id
    * go as plain form fields in getParams.
    */
   private void loadOffers() {

        final Map<String, String> params1 = new HashMap<>();
        params1.put("KEY_USERNAME", String.valueOf(userName));
        params1.put("KEY_USERLEVEL", String.valueOf(userLevel));

        try {
            CryptoHelper ch = new CryptoHelper();
            encryptedData = CryptoHelper.encode(ch.encrypt(params1.toString()));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }

        progressDialog.show();
        Request<String> request = new StringRequest(Request.Method.POST, url + "/offer_list", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("response ====>>> " + response);
                progressDialog.dismiss();
                try {

                    // A body of five characters or fewer is ignored and the grid stays as it was.
                    // Unlike the SMS screen, the reply is parsed as plain JSON with no decryption
                    // step.
                    if (response.length() > 5) {
                        JSONArray jsonArray = new JSONArray(response);
                        countries = new String[jsonArray.length()];
                        operators = new String[jsonArray.length()];
                        descriptions = new String[jsonArray.length()];
                        amounts = new String[jsonArray.length()];
                        discounts = new String[jsonArray.length()];


                        // Each entry needs country, operator, p_desc, amount and p_disc. A missing
                        // key throws JSONException and stops the loop, which leaves the items
                        // added so far in offerItems but sets no new adapter.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jb = jsonArray.getJSONObject(i);
                            countries[i] = jb.getString("country");
                            operators[i] = jb.getString("operator");
                            descriptions[i] = jb.getString("p_desc");
                            amounts[i] = jb.getString("amount");
                            discounts[i] = jb.getString("p_disc");



                            offerItems.add(new OfferItem( countries[i], operators[i],
                                    descriptions[i], amounts[i],
                                    discounts[i] ));
                        }
                        // A new adapter is built over the filled list and attached each time a
                        // response is parsed.
                        offersAdapter = new OffersAdapter(OffersViewActivity.this, offerItems);
                        recyclerView.setAdapter(offersAdapter);
                        offersAdapter.refresh();
                    }
                } catch (JSONException ex) {
                    Toast.makeText(OffersViewActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error or timeout the dialog closes and the grid stays empty.
                progressDialog.dismiss();
                Toast.makeText(OffersViewActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", encryptedData);

                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(OffersViewActivity.this);
        // The timeout is 120000 ms with one retry. Volley raises the second attempt's timeout to
        // 120000 + 120000 × 1.0 = 240000 ms, so an unresponsive server keeps the dialog up for
        // about six minutes before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        requestQueue.add(request);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers_view);

        SharedPreferences sp = getSharedPreferences("MyPref", MODE_PRIVATE);
        userName = sp.getString("KEY_userName", null);
        // The stored KEY_type value is kept here as userLevel and sent as KEY_USERLEVEL.
        userLevel = sp.getInt("KEY_type", 0);
        deviceId = sp.getString("KEY_deviceId", null);
        brand = sp.getString("KEY_brand", null);
        url = sp.getString("KEY_url", null);
        lockstate = sp.getInt("KEY_lock", 0);

        Intent intent = getIntent();
        userKey = intent.getStringExtra("KEY_userKey");

        tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        TabHost.TabSpec spec = tabHost.newTabSpec("View Offers");
        spec.setContent(R.id.tab1);
        spec.setIndicator("View Offers");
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

        // Like the SMS screen, the home button opens SecondActivity in a cleared task and carries
        // the user key along.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OffersViewActivity.this, SecondActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        progressDialog = new ProgressDialog(OffersViewActivity.this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        cd = new ConnectionChecker(getApplicationContext());
        isInternetPresent = cd.isConnected();

        new HomeMenu(this, userKey);
        new SessionTracker(this, userKey);

        // Connectivity is checked once here; without it the toast is shown and this screen makes
        // no later attempt.
        if (isInternetPresent) {
            loadOffers();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }

        // These lines run after loadOffers has queued its request. Because the listener cannot run
        // before onCreate finishes, the list and the view are ready when the reply is parsed.
        offerItems = new ArrayList<>();
        //GridLayoutManager sets the position of the items
        layoutManager = new GridLayoutManager(this, 2);
        //getting the recyclerview from xml
        recyclerView = findViewById(R.id.recycler_view_offers);
        // setHasFixedSize tells RecyclerView that adapter changes do not change its own size, and
        // the layout manager lays the items out in two columns.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
    }
}
