/*
 * Shows a paged, pull-to-refresh list of balance history entries from the server's /balanceHistory
 * endpoint, filtered by the payment type passed in the launching intent. onCreate reads stored
 * session values, builds the tabs, toolbar, list and filter buttons, then runs the first
 * loadHistory. Scrolling to the end, pulling to refresh, and the first load all go through
 * loadHistory, which sends an encrypted request and decrypts the reply. The shared fields
 * pageNumber, offset and isRefresh decide whether a reply clears the list, appends to it, or only
 * removes the null loading row at its end.
 */
package plus.sbs.MtelRecharge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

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

/**
 * Acts as its own swipe-to-refresh listener; onCreate registers it on swipeRefresh.
 */
public class HistoryReceiveActivity extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * offset goes to the server as OFFSET and grows by 20 with each next page, while pageNumber
     * counts pages, 1 being the first; page 3 therefore asks with offset 60.
     */
    private int
            offset = 20,
            pageNumber,
            userType,
            lockState;
    private String
            userKey,
            brand,
            userName,
            baseUrl,
            deviceId,
            encryptedData,
            paymentType;
    /**
     * Per-reply column arrays, reallocated to the length of each history array and filled in step
     * before each entry is built; a later reply replaces them.
     */
    private String[]
            recipientNames,
            amounts,
            actualAmounts,
            payTimes,
            notes,
            transactionTypes;
    /**
     * Backing list shared with HistoryAdapter4; while a next page is loading, its last element is
     * a null that the adapter shows as the loading row.
     */
    private ArrayList<HistoryEntry> historyItems;
    private RecyclerView recyclerView;
    private HistoryAdapter4 historyAdapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * isRefresh makes the reply handler clear the list before adding rows and keeps the progress
     * dialog hidden; isOnline is read only once, in onCreate.
     */
    private Boolean isOnline = false, isRefresh = false;
    private ProgressDialog progressDialog;
    private ConnectionChecker connectionChecker;
    protected Handler handler;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton fabAll, fabRefund, fabReturned, fabTransfer;
    private Toolbar toolbar;
    private RequestQueue requestQueue;

    @Override
    public void onRefresh() {
        // Back to the first page with the same values onCreate starts from, so a refresh always
        // fetches from the start of the history.
        offset = 20;
        pageNumber = 1;
        isRefresh = true;
        swipeRefresh.setRefreshing(true);
        if (connectionChecker.isConnected()) {
            loadHistory();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
            // The spinner turned on above must be turned off here, since no request will finish to
            // clear it.
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_receive);
        historyItems = new ArrayList<>();
        handler = new Handler();

        pageNumber = 1;

        // Two tabs over the content views tab1 and tab2; the history list and swipe layout are
        // looked up by id below.
        TabHost host = findViewById(R.id.tabHost);
        host.setup();
        TabHost.TabSpec spec = host.newTabSpec("Received History");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Received History");
        host.addTab(spec);
        //Tab 2
        spec = host.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        host.addTab(spec);

        // loadHistory later uses userName, userType, deviceId and baseUrl from here; a missing int
        // key reads as 0.
        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        brand = sharedPreferences.getString("KEY_brand", null);
        userName = sharedPreferences.getString("KEY_userName", null);
        userType = sharedPreferences.getInt("KEY_type", 0);
        deviceId = sharedPreferences.getString("KEY_deviceId", null);
        baseUrl = sharedPreferences.getString("KEY_url", null);
        lockState = sharedPreferences.getInt("KEY_lock", 0);

        Intent intent = getIntent();
        userKey = intent.getStringExtra("KEY_userKey");
        paymentType = intent.getStringExtra("KEY_payment_type");

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView iconSource = toolbar.findViewById(R.id.image_view_secure);
        // lockState 1 shows the secure icon; any other value shows no_security.
        iconSource.setImageResource((lockState == 1) ? R.drawable.secure : R.drawable.no_security);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HistoryReceiveActivity.this, SecondActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                // Clearing the task means Back from SecondActivity does not return to this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        connectionChecker = new ConnectionChecker(getApplicationContext());
        isOnline = connectionChecker.isConnected();

        new HomeMenu(this, userKey);
        recyclerView = findViewById(R.id.recycler_view_receive_history);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        historyAdapter = new HistoryAdapter4(this, historyItems, recyclerView);
        recyclerView.setAdapter(historyAdapter);
        swipeRefresh = findViewById(R.id.swipe_refresh_receive_history);
        swipeRefresh.setOnRefreshListener(this);
        // Runs the first load after the current layout pass, using the connectivity read once
        // above rather than a fresh check.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (isOnline) {
                    loadHistory();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        historyAdapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // null entry acts as the loading placeholder at the end of the list
                historyItems.add(null);
                // Position size - 1 is the null row just added, so only that row is inserted.
                historyAdapter.notifyItemInserted(historyItems.size() - 1);

                // Page counters move only when this 2-second delay fires; page 1 with offset 20
                // becomes page 2 with offset 40.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNumber++;
                        offset += 20;
                        // Cleared so the reply is appended to the list instead of replacing it.
                        isRefresh = false;
                        if (connectionChecker.isConnected()) {
                            loadHistory();
                        } else {
                            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 2000);

            }
        });

        fabMenu = findViewById(R.id.menu_green);
        fabMenu.setClosedOnTouchOutside(true);

        initFabIconAnimation();

        fabAll = findViewById(R.id.fab_all);
        fabRefund = findViewById(R.id.fab_refund);
        fabReturned = findViewById(R.id.fab_returned);
        fabTransfer = findViewById(R.id.fab_transfer);

        // Each filter button starts a new copy of this activity with its own KEY_payment_type
        // ("0", "3", "2" or "1") and finishes this one, so the filter stays fixed for the life of
        // an instance.
        fabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HistoryReceiveActivity.this, HistoryReceiveActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.putExtra("KEY_payment_type", "0");
                startActivity(intent);
                finish();
            }
        });

        fabRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HistoryReceiveActivity.this, HistoryReceiveActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.putExtra("KEY_payment_type", "3");
                startActivity(intent);
                finish();
            }
        });

        fabReturned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HistoryReceiveActivity.this, HistoryReceiveActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.putExtra("KEY_payment_type", "2");
                startActivity(intent);
                finish();
            }
        });

        fabTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HistoryReceiveActivity.this, HistoryReceiveActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.putExtra("KEY_payment_type", "1");
                startActivity(intent);
                finish();
            }
        });

    }


    /**
     * Builds the toggle animation the menu plays on open and close: the icon shrinks to 20% in 50
     * ms, then grows back in 150 ms with an overshoot.
     */
    private void initFabIconAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator mAnimatorScaleOutX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator mAnimatorScaleOutY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 1.0f, 0.2f);
        ObjectAnimator mAnimatorScaleInX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator mAnimatorScaleInY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 0.2f, 1.0f);
        mAnimatorScaleOutX.setDuration(50);
        mAnimatorScaleOutY.setDuration(50);
        mAnimatorScaleInX.setDuration(150);
        mAnimatorScaleInY.setDuration(150);
        mAnimatorScaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The image is swapped when the icon is at its smallest, so the change between
                // close and filter is hidden.
                fabMenu.getMenuIconView().setImageResource(fabMenu.isOpened() ? R.drawable.close : R.drawable.filter);
            }
        });
        animatorSet.play(mAnimatorScaleOutX).with(mAnimatorScaleOutY);
        // after(mAnimatorScaleOutX) starts the grow step only when the 50 ms shrink has ended.
        animatorSet.play(mAnimatorScaleInX).with(mAnimatorScaleInY).after(mAnimatorScaleOutX);
        animatorSet.setInterpolator(new OvershootInterpolator(2.0f));
        fabMenu.setIconToggleAnimatorSet(animatorSet);
    }


    private void loadHistory() {
        // The map is sent through HashMap.toString, so the encrypted text has the form {KEY=value,
        // ...} with no fixed key order.
        Map<String, String> param = new HashMap<String, String>();
        param.put("KEY_USERNAME", userName);
        param.put("KEY_USERLEVEL", String.valueOf(userType));
        param.put("OFFSET", String.valueOf(offset));
        // String.valueOf on a null paymentType yields the text "null".
        param.put("P_TYPE", String.valueOf(paymentType));
        try {
            CryptoHelper cryptoHelper = new CryptoHelper();
            encryptedData = CryptoHelper.encode(cryptoHelper.encrypt(param.toString()));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
        // The blocking dialog is only for the first page of a non-refresh load; next pages show
        // the placeholder row and refreshes show the swipe spinner.
        if (pageNumber < 2 && !isRefresh) {
            progressDialog.show();
        }
        // Volley delivers this listener on the main thread, so it may change the list and adapter
        // directly.
        Request<String> request = new StringRequest(Request.Method.POST, baseUrl + "/balanceHistory", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (pageNumber < 2) {
                    progressDialog.dismiss();
                }
                swipeRefresh.setRefreshing(false);
                try {
                    CryptoHelper cryptoHelper = new CryptoHelper();
                    // The body is decrypted and parsed as JSON; success and then data select what
                    // happens to the list.
                    String result = new String(cryptoHelper.decrypt(response));
                    JSONObject jsonObject = new JSONObject(result);
                    int success = jsonObject.getInt("success");
                    if (success == 1) {
                        int data = jsonObject.getInt("data");
                        if (data == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("history");
                            recipientNames = new String[jsonArray.length()];
                            amounts = new String[jsonArray.length()];
                            actualAmounts = new String[jsonArray.length()];
                            payTimes = new String[jsonArray.length()];
                            notes = new String[jsonArray.length()];
                            transactionTypes = new String[jsonArray.length()];
                            // On a next page the null loading row is removed first, so new rows
                            // follow the last real entry.
                            if (pageNumber > 1) {
                                historyItems.remove(historyItems.size() - 1);
                                historyAdapter.notifyItemRemoved(historyItems.size());
                            }
                            // Clearing happens after the history array has been read, so a reply
                            // without one leaves the old list in place.
                            if (isRefresh) {
                                historyItems.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject historyObject = jsonArray.getJSONObject(i);
                                recipientNames[i] = historyObject.getString("bal_to_name");
                                amounts[i] = historyObject.getString("amount");
                                actualAmounts[i] = historyObject.getString("actual");
                                payTimes[i] = historyObject.getString("paytime");
                                notes[i] = historyObject.getString("note");
                                transactionTypes[i] = historyObject.getString("type");
                                historyItems.add(new HistoryEntry(recipientNames[i], amounts[i],
                                        actualAmounts[i], payTimes[i], notes[i], transactionTypes[i]));
                                if (pageNumber > 1) {
                                    historyAdapter.notifyItemInserted(historyItems.size());
                                }
                            }
                            // A full rebind after the loop covers both the first page and a
                            // refresh.
                            historyAdapter.notifyDataSetChanged();
                            // setLoaded lets the adapter fire onLoadMore again once this page or
                            // refresh has landed.
                            if (pageNumber > 1 || isRefresh) {
                                historyAdapter.setLoaded();
                            }
                        } else if (data == 0) {
                            if (isRefresh) {
                                historyItems.clear();
                                historyAdapter.notifyDataSetChanged();
                            } else if (historyItems.size() > 0) {
                                historyItems.remove(historyItems.size() - 1);
                            }
                            historyAdapter.notifyItemRemoved(historyItems.size());
                        }
                    } else if (success == 0) {
                        if (historyItems.size() > 0) {
                            historyItems.remove(historyItems.size() - 1);
                        }
                        historyAdapter.notifyItemRemoved(historyItems.size());
                    } else {
                        if (success == 2) {
                            Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(HistoryReceiveActivity.this, FakeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else if (success == 3) {
                            Toast.makeText(getApplicationContext(),
                                    " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(HistoryReceiveActivity.this, FakeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(HistoryReceiveActivity.this, FakeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    // A decrypt or JSON error ends up here; nextPageFailed rolls back the page so
                    // scrolling asks for it again.
                    if (pageNumber < 2) {
                        progressDialog.dismiss();
                    }
                    nextPageFailed();
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pageNumber < 2) {
                    progressDialog.dismiss();
                }
                swipeRefresh.setRefreshing(false);
                nextPageFailed();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", encryptedData);
                return params;
            }
        };
        // One queue per activity, created on the first load and reused by later pages and
        // refreshes.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        int socketTimeout = 120000; // 120 seconds
        // 120-second initial timeout with one retry and backoff multiplier 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 1, 1.0f));
        requestQueue.add(request);
    }

    // a next page that failed: its loading row goes, and the next scroll asks for that page again
    private void nextPageFailed() {
        // Only next pages are rolled back; a failed first page or refresh leaves the counters as
        // they are. Page 3 with offset 60 returns to page 2 with offset 40.
        if (pageNumber > 1) {
            historyItems.remove(historyItems.size() - 1);
            historyAdapter.notifyItemRemoved(historyItems.size());
            historyAdapter.setLoaded();
            pageNumber = pageNumber - 1;
            offset = offset - 20;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so no further requests are sent for this destroyed screen.
        if (requestQueue != null) requestQueue.stop();
    }


}
