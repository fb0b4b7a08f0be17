/*
 * Shows a paged list of card purchase history from a server in the first tab of a two-tab screen.
 * onCreate reads the user's settings from shared preferences and builds the toolbar, list and
 * swipe layout. It then posts the first loadHistory call. loadHistory encrypts the request fields
 * with CryptoHelper and posts them with the user key and device id to baseUrl + "/history"; its
 * listener decrypts the JSON reply into HistoryItem3 rows. Scrolling for more rows and
 * pull-to-refresh change pageNumber, recordLimit and isRefreshing before calling loadHistory, and
 * the reply handler reads those same fields to decide whether to append rows, clear the list or
 * drop the loading row.
 */
package plus.sbs.MtelRecharge;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

public class HistoryCardActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * encryptedData is written by loadHistory and read later by the request's getParams, so each
     * request carries the value set just before it was queued.
     */
    private String brand, userName, deviceId, baseUrl, encryptedData;
    private int userLevel, lockStatus, pageNumber;
    /**
     * Set from the launching intent in onCreate and passed on to HomeMenu and to SecondActivity
     * when the toolbar's navigation button is pressed.
     */
    public static String userKey;
    /**
     * Row count sent as KEY_LIMIT: starts at 20, grows by 20 for each extra page, goes back to 20
     * on refresh, and drops by 20 when a next page fails; after two scrolls it is 60.
     */
    private int recordLimit = 20;
    private Toolbar toolbar;
    private ProgressDialog progressDialog;

    private RecyclerView recyclerView;
    private HistoryAdapter2 historyAdapter;

    /**
     * Read once in onCreate; refresh and load-more reuse this value and do not check the
     * connection again.
     */
    private Boolean connected = false;
    private ConnectionChecker connectionChecker;
    private SwipeRefreshLayout swipeRefreshLayout;
    protected Handler handler;
    private ArrayList<HistoryItem3> historyItems;
    /**
     * True after a pull-to-refresh, so the reply replaces the list instead of appending to it;
     * load-more sets it back to false.
     */
    private Boolean isRefreshing = false;
    private RequestQueue requestQueue;

    /**
     * One slot per row of the latest reply; every array is reallocated at the size of each new
     * "history" array.
     */
    private String[] senders, senderNames, operatorNames, typeNames, amounts, myCosts, balances, dateUpdates, times, ips, services, serials, pins, expireDates, usageDescs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_prepaid);
        handler = new Handler();
        historyItems = new ArrayList<>();
        // Page 1 is the first load; the progress dialog is shown and dismissed only while
        // pageNumber is below 2.
        pageNumber = 1;

        TabHost host = findViewById(R.id.tabHost);
        host.setup();

        //Tab 1
        TabHost.TabSpec spec = host.newTabSpec(historyTitle());
        spec.setContent(R.id.tab1);
        spec.setIndicator(historyTitle());
        host.addTab(spec);

        //Tab 2
        spec = host.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        host.addTab(spec);

        // Missing keys give null strings and 0 ints; lockStatus 1 picks the secure icon, any other
        // value the other one.
        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        brand = pref.getString("KEY_brand", null);
        userName = pref.getString("KEY_userName", null);
        userLevel = pref.getInt("KEY_type", 0);
        deviceId = pref.getString("KEY_deviceId", null);
        baseUrl = pref.getString("KEY_url", null);
        lockStatus = pref.getInt("KEY_lock", 0);
        userKey = getIntent().getStringExtra("KEY_userKey");

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);

        ImageView imageView = toolbar.findViewById(R.id.image_view_secure);
        imageView.setImageResource((lockStatus == 1) ? R.drawable.secure : R.drawable.no_security);

        // Add Back Button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HistoryCardActivity.this, SecondActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                // Clearing the task makes SecondActivity the root of a fresh task, so Back does
                // not return to this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        connectionChecker = new ConnectionChecker(getApplicationContext());
        connected = connectionChecker.isConnected();

        new HomeMenu(HistoryCardActivity.this, userKey);

        recyclerView = findViewById(R.id.recycler_view_card_history);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        historyAdapter = new HistoryAdapter2(this, historyItems, recyclerView);
        recyclerView.setAdapter(historyAdapter);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_card_history);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Posting to the list defers the first request until the view has been attached and laid
        // out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (connected == true) {
                    loadHistory();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        historyAdapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // placeholder row while the next page loads
                historyItems.add(null);
                // The null row is removed again by the reply handler or by nextPageFailed, both of
                // which drop the last item.
                historyAdapter.notifyItemInserted(historyItems.size() - 1);

                // Waits 2000 ms before moving to the next page and sending the request.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // From page 1 with limit 20, the first scroll asks for page 2 with limit
                        // 40.
                        pageNumber++;
                        recordLimit += 20;
                        isRefreshing = false;
                        if (connected == true) {
                            loadHistory();
                        } else {
                            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 2000);

            }
        });
    }

    @Override
    public void onRefresh() {
        // Only the limit is reset; pageNumber keeps its current value.
        recordLimit = 20;
        isRefreshing = true;
        swipeRefreshLayout.setRefreshing(true);
        if (connected == true) {
            loadHistory();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
        // When offline, the spinner is stopped here; when online, it is stopped by onResponse or
        // onErrorResponse.
        if (connected == false) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void loadHistory() {
        Map<String, String> params = new HashMap<>();
        params.put("KEY_USERNAME", userName);
        params.put("KEY_USERLEVEL", String.valueOf(userLevel));
        params.put("KEY_LIMIT", String.valueOf(recordLimit));
        // params.toString() gives HashMap's "{key=value, ...}" text, and that text is what gets
        // encrypted; HashMap does not fix the order of the pairs.
        params.put("KEY_CAT", historyCategory());
        try {
            CryptoHelper crypto = new CryptoHelper();
            byte[] encrypted = crypto.encrypt(params.toString());
            encryptedData = CryptoHelper.encode(encrypted);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }

        // The dialog is shown only for the first page and not during a swipe refresh, which has
        // its own spinner.
        if (pageNumber < 2 && isRefreshing == false)
            progressDialog.show();

        // method 1 = POST
        Request<String> request = new StringRequest(Request.Method.POST,
                baseUrl + "/history",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Uses the same condition as the show call, so the dialog is dismissed
                        // only when it could have been shown.
                        if (pageNumber < 2) progressDialog.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                        try {
                            CryptoHelper crypto = new CryptoHelper();
                            // The whole body is decrypted before it is parsed as a JSON object
                            // with "success" and "data" fields.
                            byte[] decrypted = crypto.decrypt(response);
                            String output = new String(decrypted);

                            JSONObject jsonObject = new JSONObject(output);
                            // success 1 with data 1 carries rows; success 1 with data 0 and
                            // success 0 are handled as an empty result; 2, 3 and any other value
                            // show a toast and open FakeActivity in a cleared task.
                            int success = jsonObject.getInt("success");
                            int data = 0;
                            if (success == 1) {
                                data = jsonObject.getInt("data");
                                if (data == 1) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("history");
                                    senders = new String[jsonArray.length()];
                                    senderNames = new String[jsonArray.length()];
                                    operatorNames = new String[jsonArray.length()];
                                    typeNames = new String[jsonArray.length()];
                                    amounts = new String[jsonArray.length()];
                                    myCosts = new String[jsonArray.length()];
                                    balances = new String[jsonArray.length()];
                                    dateUpdates = new String[jsonArray.length()];
                                    times = new String[jsonArray.length()];
                                    ips = new String[jsonArray.length()];
                                    services = new String[jsonArray.length()];
                                    serials = new String[jsonArray.length()];
                                    pins = new String[jsonArray.length()];
                                    expireDates = new String[jsonArray.length()];
                                    usageDescs = new String[jsonArray.length()];
                                    // Drops the null loading row before adding rows;
                                    // notifyItemRemoved is given the new size, which is the old
                                    // index of that row, so 21 items become 20 and index 20 is
                                    // reported.
                                    if (pageNumber > 1) {
                                        historyItems.remove(historyItems.size() - 1);
                                        historyAdapter.notifyItemRemoved(historyItems.size());
                                    }
                                    // A refresh replaces the whole list with this reply's rows.
                                    if (isRefreshing) {
                                        historyItems.clear();
                                    }
                                    // getString throws if any row lacks one of these keys, and the
                                    // whole reply then goes to the catch below.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject history = jsonArray.getJSONObject(i);
                                        senders[i] = history.getString("sender");
                                        senderNames[i] = history.getString("sender_name");
                                        operatorNames[i] = history.getString("oname");
                                        amounts[i] = history.getString("amount");
                                        myCosts[i] = history.getString("mycost");
                                        balances[i] = history.getString("bal");
                                        dateUpdates[i] = history.getString("date_update");
                                        typeNames[i] = history.getString("type_name");
                                        times[i] = history.getString("time");
                                        ips[i] = history.getString("ip");
                                        services[i] = history.getString("service");
                                        serials[i] = history.getString("serial");
                                        pins[i] = history.getString("pin");
                                        expireDates[i] = history.getString("expire_date");
                                        usageDescs[i] = history.getString("usage_desc");
                                        historyItems.add(new HistoryItem3(senders[i], senderNames[i], operatorNames[i], amounts[i], myCosts[i], balances[i], dateUpdates[i], times[i], ips[i], services[i], serials[i], pins[i], expireDates[i], usageDescs[i]));
                                        if (pageNumber > 1) {
                                            historyAdapter.notifyItemInserted(historyItems.size() - 1);
                                        }
                                    }
                                    // A full redraw follows the per-row inserts, so rows from the
                                    // first page are shown too.
                                    historyAdapter.notifyDataSetChanged();
                                    if (pageNumber > 1) {
                                        historyAdapter.setLoaded();
                                    }

                                }
                                else if (data == 0) {
                                    // On a refresh the list is cleared; otherwise the last item is
                                    // dropped, which after a scroll is the loading row.
                                    if (isRefreshing) {
                                        historyItems.clear();
                                    } else if (historyItems.size() > 0) {
                                        historyItems.remove(historyItems.size() - 1);
                                    }
                                    historyAdapter.notifyDataSetChanged();
                                }
                            }
                            else if (success == 0) {
                                if (isRefreshing) {
                                    historyItems.clear();
                                } else if (historyItems.size() > 0) {
                                    historyItems.remove(historyItems.size() - 1);
                                }
                                historyAdapter.notifyDataSetChanged();
                            }
                            else if (success == 2) {
                                // The same timeout message and redirect are used for success 2 and
                                // for any code not matched above.
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(HistoryCardActivity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                            else if (success == 3) {
                                Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(HistoryCardActivity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                            else {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(HistoryCardActivity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            // Reached on a decrypt or JSON failure; the swipe spinner was already
                            // stopped at the top of this listener.
                            if (pageNumber < 2) progressDialog.dismiss();
                            nextPageFailed();
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Called on a network error or when the request times out after its retry.
                        if (pageNumber < 2) progressDialog.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                        nextPageFailed();
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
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
        // The queue is created on the first call and reused for every later request.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        // Timeout of 120000 ms, one retry and a backoff multiplier of 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 1,1.0f));
        requestQueue.add(request);
    }

    // a next page that failed: its loading row goes, and the next scroll asks for that page again
    private void nextPageFailed() {
        // Only a next page is rolled back; a failed first page leaves the list unchanged. For
        // example, page 3 with limit 60 goes back to page 2 with limit 40.
        if (pageNumber > 1) {
            historyItems.remove(historyItems.size() - 1);
            historyAdapter.notifyItemRemoved(historyItems.size());
            historyAdapter.setLoaded();
            pageNumber = pageNumber - 1;
            recordLimit = recordLimit - 20;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue when the activity is destroyed keeps queued requests from being sent
        // afterwards.
        if (requestQueue != null) requestQueue.stop();
    }

    /** The card history's title and /history category; HistoryBalanceCardActivity lists the balance cards. */
    protected String historyTitle() {
        return "BuyCard History";
    }

    /**
     * Sent as KEY_CAT in the encrypted request data.
     */
    protected String historyCategory() {
        return "2";
    }
}
