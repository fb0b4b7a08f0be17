/*
 * Shows distributors for a chosen city after login. onCreate reads the brand, the server base URL
 * and the lock flag from the "MyPref" preferences, and takes the user key from the launching
 * intent. It then builds the toolbar, two tabs and the list, and calls loadCities if a connection
 * is up. loadCities posts to getDisCityList and fills citySpinner. onClickBtnSearch posts the
 * chosen city to getDisDetails and appends each returned record to distributors, the list
 * DistributorAdapter was built from. Both replies carry an integer "success": 1 fills the view, 0
 * shows the server's "error" text, and any other value shows a toast and starts FakeActivity in a
 * cleared task.
 */
package plus.sbs.MtelRecharge;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class FindDistributorsActivity_Afer_Login extends AppCompatActivity {

    private Spinner citySpinner;
    /**
     * Parallel arrays refilled on each reply: index i of the six detail arrays describes the same
     * distributor, and cityNames holds the spinner entries from the last city reply.
     */
    private String[] fullNames, mobiles, addresses, cities, states, countries, cityNames;
    /**
     * Passed to distributorAdapter in onCreate; it is changed only in the click handler and in
     * Volley callbacks, all of which run on the main thread.
     */
    private ArrayList<DistributorInfo> distributors;
    private DistributorAdapter distributorAdapter;
    private RecyclerView distributorList;
    private ProgressDialog progressDialog;
    private Boolean online = false;
    private ConnectionChecker connectionChecker;

    /**
     * Sent as KEY_CITY. It is kept in a field because getParams reads it when Volley builds the
     * request body, not at the moment of the click.
     */
    private String selectedCity = "";
    private String baseUrl,brand,userKey;
    /**
     * A value of 1 selects the secure toolbar icon; any other value, including the default 0 when
     * the key is absent, selects no_security.
     */
    private int lockState;
    private Toolbar toolbar;

    public void onClickBtnSearch(View v){
        // Connectivity is checked again on every click, because online is sampled only once in
        // onCreate.
        if (connectionChecker.isConnected()) {
            // getSelectedItem stays null until loadCities has set an adapter with at least one
            // city, so a failed or empty city load stops the search here.
            if (citySpinner.getSelectedItem() == null) {
                Toast.makeText(getApplicationContext(), "Select a city.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Clearing first takes the previous city's results off the screen while the new
            // request runs; the reply then appends to the emptied list.
            distributors.clear();
            distributorAdapter.notifyDataSetChanged();
            progressDialog.show();
            selectedCity = citySpinner.getSelectedItem().toString();

            String UrlN = baseUrl + "/getDisDetails";

            // Volley calls both listeners below on the main thread, so they can touch the dialog,
            // the toasts and the adapter directly.
            Request < String > stringRequest = new StringRequest (Request.Method.POST, UrlN,
                    new Response.Listener < String > () {
                        @Override
                        public void onResponse(String response) {
                            // Dismissed before parsing, so the dialog closes on every status
                            // branch and also on a parse failure.
                            progressDialog.dismiss();
                            try {
                                JSONObject jObj = new JSONObject(response);
                                int success = jObj.getInt("success");
                                if (success == 1) {
                                    JSONArray jsonArray = jObj.getJSONArray("result");
                                    // Arrays are sized to the reply: a result of 3 objects gives
                                    // length 3 each, and the loop fills indices 0 to 2.
                                    fullNames = new String[jsonArray.length()];
                                    mobiles = new String[jsonArray.length()];
                                    addresses = new String[jsonArray.length()];
                                    cities = new String[jsonArray.length()];
                                    states = new String[jsonArray.length()];
                                    countries = new String[jsonArray.length()];

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject distributor = jsonArray.getJSONObject(i);
                                        // getString throws if a key is missing. The catch below
                                        // then shows the exception text, and records added earlier
                                        // in the loop stay in distributors without the adapter
                                        // being notified.
                                        fullNames[i] = distributor.getString("fullname");
                                        mobiles[i]= distributor.getString("mobile");
                                        addresses[i] = distributor.getString("address");
                                        cities[i] = distributor.getString("city");
                                        states[i]= distributor.getString("state");
                                        countries[i]= distributor.getString("country");
                                        distributors.add(new DistributorInfo(fullNames[i],mobiles[i],addresses[i],cities[i],states[i],countries[i]));
                                    }
                                    distributorAdapter.notifyDataSetChanged();
                                } else if (success == 0) {
                                    String serverError = jObj.getString("error");
                                    Toast.makeText(getApplicationContext(), serverError, Toast.LENGTH_LONG).show();
                                } else if (success == 2) {
                                    Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(FindDistributorsActivity_Afer_Login.this, FakeActivity.class);
                                    // NEW_TASK together with CLEAR_TASK discards this activity and
                                    // the rest of its task, so Back cannot return here.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                                else if (success == 3) {
                                    Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(FindDistributorsActivity_Afer_Login.this, FakeActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(FindDistributorsActivity_Afer_Login.this, FakeActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            } catch (Exception ex) {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley routes network failures, non-2xx HTTP statuses and exhausted retries
                    // here instead of to onResponse.
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map < String, String > params = new HashMap < > ();
                    params.put("KEY_CITY",selectedCity);
                    return params;
                }
            };

            // Volley.newRequestQueue creates and starts a fresh queue on every search.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            int socketTimeout = 120000; //120 seconds
            // One retry is allowed. With a backoff multiplier of 1.0, Volley doubles the timeout
            // for that retry, so the first try waits up to 120000 ms and the retry up to 240000
            // ms.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy (socketTimeout, 1, 1.0f));
            requestQueue.add(stringRequest);
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_distributors_afer_login);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        // Because the dialog is not cancelable, the user cannot close it; only the request
        // callbacks dismiss it.
        progressDialog.setCancelable(false);

        TabHost tabHost=findViewById(R.id.tabHost);
        tabHost.setup();

        // Two tabs are added, whose contents are the tab1 and tab2 containers of the activity
        // layout.
        TabHost.TabSpec tabSpec=tabHost.newTabSpec("Distributor");
        tabSpec.setContent(R.id.tab1);
        tabSpec.setIndicator("Distributor");
        tabHost.addTab(tabSpec);

        TabHost.TabSpec tabSpec2=tabHost.newTabSpec("Reports");
        tabSpec2.setContent(R.id.tab2);
        tabSpec2.setIndicator("Reports");
        tabHost.addTab(tabSpec2);

        // brand and baseUrl are null when their keys are absent from "MyPref", and lockState falls
        // back to 0.
        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        brand = sharedPreferences.getString("KEY_brand", null);
        baseUrl = sharedPreferences.getString("KEY_url", null);
        lockState = sharedPreferences.getInt("KEY_lock", 0);

        // The same key is passed on to SecondActivity, HomeMenu and SessionTracker.
        userKey = getIntent().getStringExtra("KEY_userKey");

        toolbar=findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView secureIcon = toolbar.findViewById(R.id.image_view_secure);
        if(lockState==1){
            secureIcon.setImageResource(R.drawable.secure);
        }
        else {
            secureIcon.setImageResource(R.drawable.no_security);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        // The home arrow starts SecondActivity with the same user key in a cleared task, rather
        // than finishing this activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent second = new Intent(FindDistributorsActivity_Afer_Login.this,SecondActivity.class);
                second.putExtra("KEY_userKey", userKey);
                second.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(second);
            }
        });

        connectionChecker = new ConnectionChecker(getApplicationContext());
        // Sampled once; it only decides whether the cities are loaded at startup.
        online = connectionChecker.isConnected();
        // Both helpers are constructed with this activity and the user key; the new instances are
        // not stored.
        new HomeMenu(this,userKey);
        new SessionTracker(this,userKey);

        citySpinner = findViewById(R.id.spinner_city);

        // The list must exist before the adapter below is built from it and before any search
        // runs.
        distributors = new ArrayList <>() ;

        distributorList = findViewById(R.id.recycler_view_distributor);
        distributorList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager( this , LinearLayoutManager.VERTICAL , false );
        distributorList.setLayoutManager( layoutManager );

        distributorAdapter = new DistributorAdapter ( this , distributors , distributorList );
        distributorList.setAdapter( distributorAdapter );

        // When offline here, citySpinner stays empty, so every later search stops at the "Select a
        // city." check.
        if (online) {

            loadCities();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts to getDisCityList with no form fields and sets citySpinner's adapter from the "city"
     * value of each result object. Status codes, errors and the retry policy are handled as in
     * onClickBtnSearch.
     */
    private void loadCities() {
        progressDialog.show();

        String UrlN = baseUrl+ "/getDisCityList";

        Request< String> stringRequest = new StringRequest(Request.Method.POST, UrlN,
                new Response.Listener< String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int success = jsonObject.getInt("success");
                            if (success==1) {
                                JSONArray result = jsonObject.getJSONArray("result");
                                // A result of [{"city":"A"},{"city":"B"}] gives cityNames
                                // {"A","B"}, shown in that order.
                                cityNames = new String[result.length()];
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject jsonObject1 = result.getJSONObject(i);
                                    cityNames[i] = jsonObject1.getString("city");
                                }

                                // The spinner adapter is built with the application context, not
                                // the activity.
                                CityAdapter cityAdapter = new CityAdapter(getApplicationContext(),cityNames);
                                citySpinner.setAdapter(cityAdapter);

                            } else if (success == 0) {
                                String serverError = jsonObject.getString("error");
                                Toast.makeText(getApplicationContext(), serverError, Toast.LENGTH_LONG).show();
                            } else if (success == 2) {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(FindDistributorsActivity_Afer_Login.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                            else if (success == 3) {
                                Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(FindDistributorsActivity_Afer_Login.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(FindDistributorsActivity_Afer_Login.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        } catch (Exception ex) {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // An empty map, so the city request sends no form fields.
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        int socketTimeout = 120000; //120 seconds
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 1, 1.0f));
        requestQueue.add(stringRequest);
    }
}
