/*
 * Shows a user's SMS history in a paged, swipe-refreshable list, inside the first of two tabs.
 * Each load takes the user's settings from shared preferences, encrypts the request parameters
 * with CryptoHelper and POSTs them to url + "/history". The reply is decrypted and parsed as JSON.
 * Its success code either fills the list or sends the user to FakeActivity with the task cleared.
 * page, limit and isRefresh are shared by onCreate's load-more listener, onRefresh, loadHistory's
 * callbacks and nextPageFailed, and they decide whether rows are appended or replaced and whether
 * the loading row is removed.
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistorySMSActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    Toolbar toolbar;
    /**
     * Static, so every instance shares it; it is set from the launching intent and sent both with
     * each request and to SecondActivity.
     */
    public static String userKey;
    String deviceId, url, brand, userName;
    int lockStatus, userType;

    ProgressDialog progressDialog;
    ConnectionChecker connectionChecker;

    protected Handler handler;
    RecyclerView recyclerView;
    SmsHistoryAdapter adapter;
    ArrayList<SmsHistory> items;
    SwipeRefreshLayout swipeRefresh;

    /**
     * Parallel arrays rebuilt on every successful page, each sized to that page's history array,
     * so index i holds the fields of the ith record.
     */
    String[] senders, ids, receivers, senderIds, senderNames, smsTexts, balances, costs, sendTimes;
    String[] times, ips, services;
    int[] statuses;
    /**
     * Set by loadHistory before the request is queued and read later in getParams, so a failed
     * encryption leaves the previous value (null on the very first call) in the body.
     */
    String requestData;

    /**
     * Read only once in onCreate and never rechecked, so every later load and refresh uses that
     * first result.
     */
    private Boolean connected = false;

    /**
     * page starts at 1 in onCreate; each load-more adds 1 to page and 20 to limit, and
     * nextPageFailed subtracts them again, e.g. after two scrolls page is 3 and limit is 60.
     */
    int limit = 20, page = 0;
    /**
     * True only after a swipe refresh and reset by load-more; when true, rows replace the list
     * instead of being appended and the progress dialog is not shown.
     */
    private Boolean isRefresh = false;
    private RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_history);

        // Used only to delay the next page load by 2000 ms after the loading row is shown.
        handler = new Handler();
        items = new ArrayList<>();

        // page 1 marks the first load: the progress dialog is shown and dismissed only while page
        // < 2, and the loading row is only removed when page > 1.
        page = 1;

        TabHost tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        // Tab 1
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("SMS History");
        tabSpec.setContent(R.id.tab1);
        tabSpec.setIndicator("SMS History");
        tabHost.addTab(tabSpec);

        // Tab 2
        tabSpec = tabHost.newTabSpec("Reports");
        tabSpec.setContent(R.id.tab2);
        tabSpec.setIndicator("Reports");
        tabHost.addTab(tabSpec);


        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        brand = pref.getString("KEY_brand", null);
        userName = pref.getString("KEY_userName", null);
        userType = pref.getInt("KEY_type", 0);
        deviceId = pref.getString("KEY_deviceId", null);
        url = pref.getString("KEY_url", null);
        lockStatus = pref.getInt("KEY_lock", 0);

        userKey = getIntent().getStringExtra("KEY_userKey");

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);

        ImageView smartLock = toolbar.findViewById(R.id.image_view_secure);
        // A stored lock value of exactly 1 shows the secure icon; 0, the default when unset, or
        // any other value shows the unsecured one.
        if (lockStatus == 1) smartLock.setImageResource(R.drawable.secure);
        else smartLock.setImageResource(R.drawable.no_security);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HistorySMSActivity.this, SecondActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                // The new-task and clear-task flags clear the back stack, so pressing back from
                // SecondActivity does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        // Not cancelable, so the user cannot dismiss the dialog while the first page is loading.
        progressDialog.setCancelable(false);


        connectionChecker = new ConnectionChecker(getApplicationContext());
        connected = connectionChecker.isConnected();

        new HomeMenu(this, userKey);

        recyclerView = findViewById(R.id.recycler_view_sms_history);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SmsHistoryAdapter(HistorySMSActivity.this, items, recyclerView);
        recyclerView.setAdapter(adapter);

        swipeRefresh = findViewById(R.id.swipe_refresh_sms_history);
        swipeRefresh.setOnRefreshListener(this);


        // Posted to the view's message queue, so the first load starts only after onCreate has
        // finished setting up the adapter and listeners.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (connected) loadHistory();
                else
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
            }
        });


        // The listener appends a loading row at once but waits 2000 ms before advancing page and
        // limit and fetching.
        adapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // null item shows the loading row until the next page arrives
                items.add(null);
                adapter.notifyItemInserted(items.size() - 1);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        page = page + 1;
                        // The limit sent grows by 20 per page, e.g. from 20 to 40 on the second
                        // page, and is not an offset.
                        limit = limit + 20;
                        isRefresh = false;

                        if (connected) loadHistory();
                        else
                            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                    }
                }, 2000);
            }
        });
    }


    @Override
    public void onRefresh() {
        // Only limit goes back to 20; page is left as it is, so the page < 2 and page > 1 checks
        // in the callbacks still follow the last scroll.
        limit = 20;
        isRefresh = true;
        swipeRefresh.setRefreshing(true);

        if (connected) loadHistory();
        else
            Toast.makeText(getApplicationContext(),"No Internet Connection." , Toast.LENGTH_SHORT).show();

        // When a request is sent, the spinner is stopped instead by the response or error handler.
        if (!connected) swipeRefresh.setRefreshing(false);
    }


    /**
     * Builds the request parameters, encrypts the text of params.toString() with CryptoHelper,
     * encodes the bytes into requestData and queues a POST whose form body getParams adds.
     */
    private void loadHistory() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("KEY_USERNAME", userName);
        params.put("KEY_USERLEVEL", String.valueOf(userType));
        params.put("KEY_LIMIT", String.valueOf(limit)); // 20,40,60
        params.put("KEY_CAT", "1");

        try {

            CryptoHelper mCryptor = new CryptoHelper();
            String plain_data = params.toString();
            byte[] cipherBytes = mCryptor.encrypt(plain_data);

            requestData = CryptoHelper.encode(cipherBytes);

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }

        // The dialog appears only on a first-page load that is not a refresh, so scrolls and swipe
        // refreshes rely on their own indicators.
        if (page < 2 && !isRefresh) progressDialog.show();

        Request<String> strReq = new StringRequest(Request.Method.POST, url + "/history",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The same page < 2 test as the show call; for a refresh the dialog was
                        // never shown, and dismissing a dialog that is not showing has no effect.
                        if (page < 2) progressDialog.dismiss();
                        swipeRefresh.setRefreshing(false);
                        try {

                            CryptoHelper helper = new CryptoHelper();
                            byte[] decipherBytes = helper.decrypt(response);
                            String decryptedText = new String(decipherBytes);

                            JSONObject jsonObject = new JSONObject(decryptedText);
                            // success picks the branch: 1 means a result with a data flag, 0 means
                            // nothing to show, and 2, 3 or any other value end the session.
                            int status = jsonObject.getInt("success");

                            if (status == 1) {
                                int data = jsonObject.getInt("data");

                                if (data == 1) {
                                    JSONArray array = jsonObject.getJSONArray("history");

                                    senders = new String[array.length()];
                                    senderNames = new String[array.length()];
                                    senderIds = new String[array.length()];

                                    ids = new String[array.length()];
                                    receivers = new String[array.length()];
                                    smsTexts = new String[array.length()];
                                    costs = new String[array.length()];
                                    balances = new String[array.length()];
                                    sendTimes = new String[array.length()];
                                    times = new String[array.length()];
                                    ips = new String[array.length()];
                                    statuses = new int[array.length()];
                                    services = new String[array.length()];


                                    // On a later page the last item is the null loading row; after
                                    // the removal, items.size() equals that row's old index, which
                                    // is why it is passed to notifyItemRemoved.
                                    if (page > 1) {
                                        items.remove(items.size() - 1);
                                        adapter.notifyItemRemoved(items.size());
                                    }
                                    // The loading row is removed before a refresh clears the list,
                                    // so the new rows replace the old ones instead of following
                                    // them.
                                    if (isRefresh) items.clear();


                                    // getString and getInt throw JSONException when a key is
                                    // missing, which ends in the catch block below and rolls back
                                    // the page through nextPageFailed.
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject obj = array.getJSONObject(i);

                                        senders[i] = obj.getString("sender");
                                        senderNames[i] = obj.getString("sender_name");
                                        senderIds[i] = obj.getString("sender_id");
                                        ids[i] = obj.getString("id");
                                        receivers[i] = obj.getString("receiver");
                                        smsTexts[i] = obj.getString("sms");
                                        statuses[i] = obj.getInt("status");
                                        sendTimes[i] = obj.getString("send_time");
                                        costs[i] = obj.getString("mycost");
                                        balances[i] = obj.getString("bal");
                                        times[i] = obj.getString("time");
                                        ips[i] = obj.getString("ip");
                                        services[i] = obj.getString("service");


                                        items.add(new SmsHistory(senders[i], senderNames[i], receivers[i], senderIds[i], smsTexts[i], costs[i], times[i], sendTimes[i], ips[i], statuses[i], services[i]));



                                        if (page > 1) adapter.notifyItemInserted(items.size() - 1);

                                    }

                                    adapter.notifyDataSetChanged();
                                    // Only pages reached through the load-more listener call
                                    // setLoaded, the same call nextPageFailed makes when such a
                                    // page fails.
                                    if (page > 1) adapter.setLoaded();


                                } else if (data == 0) {
                                    // On a later page the last item is the loading row, so an
                                    // empty page just removes it; the size check stops remove(-1)
                                    // from throwing when a first load finds no rows and the list
                                    // is still empty.
                                    if (isRefresh) items.clear();
                                    else if (items.size() > 0) items.remove(items.size() - 1);
                                    adapter.notifyDataSetChanged();

                                }

                            } else if (status == 0) {
                                // Treated the same as data == 0: a refresh empties the list,
                                // otherwise only the last item (the loading row on a later page)
                                // is removed.
                                if (isRefresh) items.clear();
                                else if (items.size() > 0) items.remove(items.size() - 1);
                                adapter.notifyDataSetChanged();

                            } else if (status == 2) {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                // The clear-task flag means back cannot return to this screen
                                // after a time-out reply.
                                Intent intent = new Intent(HistorySMSActivity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else if (status == 3) {
                                Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(HistorySMSActivity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(HistorySMSActivity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }


                        } catch (final Exception e) {
                            if (page < 2) progressDialog.dismiss();
                            nextPageFailed();
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs after Volley gives up, for example when the server does not answer or
                // returns an error status.
                if (page < 2) progressDialog.dismiss();
                swipeRefresh.setRefreshing(false);
                nextPageFailed();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            // Called by Volley when it builds the form body, so requestData is read then and not
            // when the request object is created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", requestData);

                return params;
            }
        };

        // The first attempt waits 120000 ms, and the one retry grows the timeout by the 1.0
        // multiplier to 240000 ms before onErrorResponse is called.
        strReq.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));


        // Created on the first load and reused by every later page and refresh.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(strReq);
    }

    // a next page that failed: its loading row goes, and the next scroll asks for that page again
    private void nextPageFailed() {
        // Only load-more pages are rolled back, e.g. a failed third page puts page back to 2 and
        // limit to 40; first loads and refreshes keep their values.
        if (page > 1) {
            items.remove(items.size() - 1);
            adapter.notifyItemRemoved(items.size());
            adapter.setLoaded();
            page = page - 1;
            limit = limit - 20;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only if a load has run; stopping it halts its dispatchers when the
        // activity goes away.
        if (requestQueue != null) requestQueue.stop();
    }

}
