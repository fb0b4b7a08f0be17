/*
 * Offers the same distributor search as the after-login screen, but works without a user key or
 * stored preferences. onCreate builds the base URL from the app_domain string resource, sets up
 * the toolbar and list, and calls loadCities if a connection is up. loadCities posts to
 * getDisCityList and fills citySpinner through a platform ArrayAdapter. onClickBtnSearch posts the
 * chosen city as KEY_CITY to getDisDetails and appends each returned record to distributors, the
 * list passed to DistributorAdapter. In both replies a "success" of 1 fills the view, 0 shows the
 * server's "error" text, and any other value shows a toast and starts FakeActivity in a cleared
 * task.
 */
package plus.sbs.MtelRecharge;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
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

public class FindDistributorsActivity_Before_Login extends AppCompatActivity {

    private Spinner citySpinner;
    /**
     * Parallel arrays refilled on each reply: index i of the six detail arrays describes the same
     * distributor, and cityNames holds the spinner entries.
     */
    private String[] fullNames, mobiles, addresses, cities, states, countries, cityNames;
    /**
     * Passed to distributorAdapter in onCreate and changed only on the main thread, in the click
     * handler and in Volley callbacks.
     */
    private ArrayList<DistributorInfo> distributors;
    private DistributorAdapter distributorAdapter;
    private RecyclerView distributorList;
    private ProgressDialog progressDialog;
    private Boolean online = false;
    private ConnectionChecker connectionChecker;

    /**
     * Kept in a field because getParams reads it when Volley builds the request body.
     */
    private String selectedCity = "";
    /**
     * Replaced in onCreate before any request URL is built.
     */
    private String baseUrl = "";
    private Toolbar toolbar;

    /**
     * No connectivity check runs here; without a network the request ends in onErrorResponse.
     */
    public void onClickBtnSearch(View v){
        // Null until loadCities has set an adapter with at least one city, so a failed or empty
        // city load stops the search here.
        if (citySpinner.getSelectedItem() == null) {
            Toast.makeText(getApplicationContext(), "Select a city.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The previous results are removed before the new request, and the reply appends to the
        // emptied list.
        distributors.clear();
        distributorAdapter.notifyDataSetChanged();
        progressDialog.show();
        selectedCity = citySpinner.getSelectedItem().toString();

        String UrlN = baseUrl + "/getDisDetails";

        Request < String > stringRequest = new StringRequest (Request.Method.POST, UrlN,
                new Response.Listener < String > () {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so the dialog closes on every branch,
                        // including a parse failure.
                        progressDialog.dismiss();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            int success = jObj.getInt("success");
                            if (success == 1) {
                                JSONArray jsonArray = jObj.getJSONArray("result");
                                // A result of 3 objects gives arrays of length 3, filled at
                                // indices 0 to 2.
                                fullNames = new String[jsonArray.length()];
                                mobiles = new String[jsonArray.length()];
                                addresses = new String[jsonArray.length()];
                                cities = new String[jsonArray.length()];
                                states = new String[jsonArray.length()];
                                countries = new String[jsonArray.length()];

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject distributor = jsonArray.getJSONObject(i);
                                    // A missing key throws. The catch then shows the exception
                                    // text, and records already added stay in distributors without
                                    // the adapter being notified.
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
                                Intent intent = new Intent(FindDistributorsActivity_Before_Login.this, FakeActivity.class);
                                // NEW_TASK together with CLEAR_TASK discards this activity's task,
                                // so Back cannot return here.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                            else if (success == 3) {
                                Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(FindDistributorsActivity_Before_Login.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(FindDistributorsActivity_Before_Login.this, FakeActivity.class);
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
                // Network failures, non-2xx HTTP statuses and exhausted retries arrive here.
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

        // A fresh queue is created and started on each search.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        int socketTimeout = 120000; //120 seconds
        // One retry is allowed, and the 1.0 multiplier doubles its timeout: up to 120000 ms for
        // the first try and 240000 ms for the retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy (socketTimeout, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_distributors_before_login);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        // Not cancelable, so only the request callbacks close the dialog.
        progressDialog.setCancelable(false);

        baseUrl = "http://" + getResources().getString(R.string.app_domain) + "/sbs_andro";

        toolbar=findViewById(R.id.tool_bar);
        // The title comes from the app_name resource, since no brand is read from preferences on
        // this screen.
        toolbar.setTitle(getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);

        connectionChecker = new ConnectionChecker(getApplicationContext());
        // Sampled once; it only decides whether cities are loaded at startup.
        online = connectionChecker.isConnected();
        citySpinner = findViewById(R.id.spinner_city);

        // The list must exist before the adapter below is built from it.
        distributors = new ArrayList <>() ;

        distributorList = findViewById(R.id.recycler_view_distributor);
        distributorList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager( this , LinearLayoutManager.VERTICAL , false );
        distributorList.setLayoutManager( layoutManager );

        distributorAdapter = new DistributorAdapter ( this , distributors , distributorList );
        distributorList.setAdapter( distributorAdapter );

        // When offline at startup, the spinner stays empty and every search stops at the "Select a
        // city." check.
        if (online) {
            loadCities();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts to getDisCityList with no form fields and fills citySpinner from the "city" value of
     * each result object. Statuses and errors are handled as in onClickBtnSearch.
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
                                // simple_spinner_item draws the closed spinner; the drop-down
                                // layout set next draws the rows of the open list.
                                ArrayAdapter < String > adapter = new ArrayAdapter <
                                        String > (FindDistributorsActivity_Before_Login.this, android.R.layout.simple_spinner_item, cityNames);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                citySpinner.setAdapter(adapter);
                            } else if (success == 0) {
                                String serverError = jsonObject.getString("error");
                                Toast.makeText(getApplicationContext(), serverError, Toast.LENGTH_LONG).show();
                            } else if (success == 2) {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(FindDistributorsActivity_Before_Login.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                            else if (success == 3) {
                                Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(FindDistributorsActivity_Before_Login.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(FindDistributorsActivity_Before_Login.this, FakeActivity.class);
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
