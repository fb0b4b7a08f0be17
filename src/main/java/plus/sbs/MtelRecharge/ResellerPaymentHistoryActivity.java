/*
 * Shows one reseller's payment history as a paged, pull-to-refresh list, filtered by a payment
 * type passed in the launching Intent. onCreate reads session values from shared preferences and
 * Intent extras, builds the tabs, toolbar, list and filter menu, then starts the first load. Later
 * loads come from scrolling to the end of the list, pulling to refresh, or relaunching through a
 * filter button. Each load encrypts a parameter map with CryptoHelper, posts it through Volley,
 * decrypts the reply and then appends, replaces or trims rows in items. pageNumber, offset and
 * reloading are shared between the callers and the response callbacks, so they must be set before
 * loadPaymentHistory runs.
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResellerPaymentHistoryActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Written by loadPaymentHistory just before the request is queued, and read by that request's
     * getParams when Volley sends it.
     */
    private String encryptedData;

    private int userType;
    private String userName = "";
    private String brand, deviceId, url;

    private ProgressDialog progressDialog;
    private ConnectionChecker networkStatus;

    /**
     * These per-field arrays are rebuilt for every response and sized to that response's history
     * array, while items keeps the rows from all pages.
     */
    private String[] amounts;
    private String[] actualAmounts;
    private String[] payTimes;
    private String[] notes;
    private String[] types;

    private RecyclerView recyclerView;
    private PaymentHistoryAdapter adapter;
    /**
     * Backing list shared with the adapter. A null entry is the loading row that onLoadMore
     * appends while the next page is fetched.
     */
    private ArrayList<PaymentHistoryItem2> items;

    protected Handler handler;
    /**
     * Moves in steps of 20 together with pageNumber and is sent as OFFSET: page 1 sends 20, page 2
     * sends 40, page 3 sends 60.
     */
    private int offset = 20;

    private SwipeRefreshLayout swipeRefresh;

    private String rsId, rsName;
    private Boolean isConnected = false;
    private String userKey;

    /**
     * Becomes 1 in onCreate and onRefresh. Below 2 means the first page, which may use the
     * progress dialog; above 1 means a loading row sits at the end of items.
     */
    private int pageNumber = 0;

    // Where initially Reloading is False, but its true when page refreshes
    private Boolean reloading = false;

    /**
     * Read from preferences; 1 selects the secure toolbar icon and any other value selects the
     * other icon.
     */
    private int lock;
    private Toolbar toolbar;

    private FloatingActionMenu menu;
    private FloatingActionButton fabAll, fabRefund, fabTransfer, fabReturned;
    /**
     * Taken from the Intent and sent as P_TYPE; the filter buttons relaunch this screen with "0",
     * "1", "2" or "3".
     */
    private String paymentType;
    /**
     * Created lazily on the first load, reused by later loads, and stopped in onDestroy.
     */
    private RequestQueue requestQueue;


    // This Method is for opening and closing animation,
    // When Floating Action Button will click icons will show accordingly
    private void initMenuIconAnimation()
    {
        // Both axes shrink together and then grow together, so the icon collapses briefly and
        // springs back whenever the menu toggles.
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(menu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(menu.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(menu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(menu.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        scaleInX.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // The drawable is swapped when the scale-in starts, when the icon is at its
                // smallest. It shows close while the menu reports it is opened and filter
                // otherwise.
                menu.getMenuIconView().setImageResource(menu.isOpened() ? R.drawable.close : R.drawable.filter);
            }
        });

        set.play(scaleOutX).with(scaleOutY);
        // The grow phase is chained after the 50 ms shrink, so one toggle takes about 200 ms. The
        // overshoot interpolator with tension 2 makes the regrowth bounce past full size.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        set.setInterpolator(new OvershootInterpolator(2));

        menu.setIconToggleAnimatorSet(set);
    }




    private void loadPaymentHistory()
    {
        // Everything the server needs to pick the page is put in this map, which is encrypted as
        // its HashMap toString text, so the key order inside it is not fixed.
        Map<String, String> params = new HashMap<>();
        params.put("KEY_USERNAME", userName);
        params.put("KEY_USERLEVEL", String.valueOf(userType));
        params.put("RSID", rsId);
        params.put("RSUSERNAME", rsName);
        params.put("OFFSET", String.valueOf(offset));
        params.put("P_TYPE", String.valueOf(paymentType));

        try
        {
            CryptoHelper encrypterWithPB = new CryptoHelper();
            byte[] encryptedBytes = encrypterWithPB.encrypt(params.toString());
            encryptedData = CryptoHelper.encode(encryptedBytes);

        }
        catch (Exception exception)
        {
            // On an encryption failure the user only sees a toast; the request below is still
            // built and queued with whatever encryptedData already holds.
            Toast.makeText(getApplicationContext(), exception.toString(), Toast.LENGTH_SHORT).show();
        }

        // A refresh shows the swipe spinner instead, and later pages show the loading row, so the
        // blocking dialog appears only for a first page that is not a refresh.
        if (pageNumber <2 && !reloading)
        {
            progressDialog.show();
        }


        StringRequest request = new StringRequest(Request.Method.POST, url + "/rsPayHistory", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // Dismissal uses the same page test as showing the dialog. For a refresh this
                // dismisses a dialog that was never shown.
                if (pageNumber <2)
                {
                    progressDialog.dismiss();
                }
                swipeRefresh.setRefreshing(false);

                try
                {
                    CryptoHelper decrypterWithPB = new CryptoHelper();
                    byte[] decryptedBytes = decrypterWithPB.decrypt(response);
                    String decryptedData = new String(decryptedBytes);

                    JSONObject mainObject = new JSONObject(decryptedData);

                    // success selects the outcome: 1 carries a data flag, 0 ends the list, 2 and 3
                    // have their own messages, and any other value is handled like 2.
                    int statCode = mainObject.getInt("success");

                    switch (statCode)
                    {
                        case 1:
                            // data 1 means a history array is present, and data 0 means nothing
                            // more to show.
                            int getDataCode = mainObject.getInt("data");

                            switch (getDataCode)
                            {
                                case 1:
                                    JSONArray array = mainObject.getJSONArray("history");
                                    amounts = new String[array.length()];
                                    actualAmounts = new String[array.length()];
                                    payTimes = new String[array.length()];
                                    notes = new String[array.length()];
                                    types = new String[array.length()];

                                    // For a next page the null loading row is still the last
                                    // entry, so it must be removed before new rows are appended
                                    // after it.
                                    if (pageNumber > 1)
                                    {
                                        //remove loading item from the list
                                        items.remove(items.size() - 1);
                                        //notify data remove
                                        adapter.notifyItemRemoved(items.size());
                                    }

                                    // A refresh runs with pageNumber 1, so no loading row is
                                    // removed here; the old rows are simply replaced by the first
                                    // page.
                                    if (reloading)
                                    {
                                        items.clear();
                                    }

                                    // Each history entry must have all five keys. A missing key
                                    // makes getString throw, and that is handled by the catch
                                    // block below.
                                    for (int i = 0; i < array.length(); i++)
                                    {
                                        JSONObject object = array.getJSONObject(i);

                                        amounts[i] = object.getString("amount");
                                        actualAmounts[i] = object.getString("actual");
                                        payTimes[i] = object.getString("paytime");
                                        notes[i] = object.getString("note");
                                        types[i] = object.getString("type");


                                        items.add(new PaymentHistoryItem2(amounts[i], actualAmounts[i], payTimes[i], notes[i], types[i]));

                                        if (pageNumber > 1)
                                        {
                                            adapter.notifyItemInserted(items.size());
                                        }
                                    }
                                    // A full refresh follows the per-item notices, so the list
                                    // redraws even for page 1, where no per-item notice is sent.
                                    adapter.notifyDataSetChanged();

                                    // Only next pages and refreshes hand the adapter back its
                                    // loaded state; the first load from onCreate does not call
                                    // setLoaded.
                                    if (pageNumber > 1 || reloading)
                                    {
                                        adapter.setLoaded();
                                    }

                                    break;

                                case 0:
                                    // On a refresh an empty reply empties the list. Otherwise the
                                    // last row, normally the loading row, is removed and the list
                                    // simply ends.
                                    if (reloading)
                                    {
                                        //a refresh with no data empties the list
                                        items.clear();
                                        adapter.notifyDataSetChanged();
                                    }
                                    else if (items.size() > 0)
                                    {
                                        //remove loading item from the list
                                        items.remove(items.size() - 1);
                                    }
                                    //notify data remove
                                    adapter.notifyItemRemoved(items.size());

                                    //no items mean end of list
                                    break;
                            }

                            break;

                        case 2:
                            Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();

                            // NEW_TASK with CLEAR_TASK clears the back stack, so the user cannot
                            // go back to this screen from FakeActivity.
                            Intent goFake2 = new Intent(ResellerPaymentHistoryActivity.this, FakeActivity.class);
                            goFake2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            ResellerPaymentHistoryActivity.this.startActivity(goFake2);
                            break;

                        case 3:
                            Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();

                            Intent goFake3 = new Intent(ResellerPaymentHistoryActivity.this, FakeActivity.class);
                            goFake3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            ResellerPaymentHistoryActivity.this.startActivity(goFake3);
                            break;

                        // Trims the last row if any exists, which on a next page is the loading
                        // row, and leaves the counters where they are.
                        case 0:
                            if (items.size() > 0)
                            {
                                //remove loading item from the list
                                items.remove(items.size() - 1);
                            }
                            //notify data remove
                            adapter.notifyItemRemoved(items.size());

                            //no items mean end of list
                            break;

                        default:
                            Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();

                            Intent goFake4 = new Intent(ResellerPaymentHistoryActivity.this, FakeActivity.class);
                            goFake4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            ResellerPaymentHistoryActivity.this.startActivity(goFake4);
                            break;
                    }

                }
                catch (Exception e)
                {
                    // Reached when decryption, JSON parsing or a missing key fails. A failed next
                    // page is rolled back so the same page can be asked for again.
                    if (pageNumber <2)
                    {
                        progressDialog.dismiss();
                    }
                    nextPageFailed();
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (pageNumber <2)
                {
                    progressDialog.dismiss();
                }
                swipeRefresh.setRefreshing(false);
                // Network errors and timeouts get the same rollback as parse failures, plus the
                // spinner is stopped.
                nextPageFailed();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // Only these three form fields go over the wire. The page parameters travel inside
                // KEY_DATA as the encrypted map.
                Map<String, String> params = new HashMap<>();

                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", encryptedData);

                return params;
            }
        };

        // Reusing one queue avoids building a new set of Volley dispatchers on every page.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(ResellerPaymentHistoryActivity.this);

        // Maximum wait time two minutes (120,000 mills)
        request.setRetryPolicy(new DefaultRetryPolicy(60000*2, 1, 1.0f));

        // Volley delivers the response and error callbacks on the main thread, so they can touch
        // views and items directly.
        requestQueue.add(request);
    }

    // a next page that failed: its loading row goes, and the next scroll asks for that page again
    private void nextPageFailed()
    {
        // Only next pages roll back, by one step. For example page 3 at offset 60 returns to page
        // 2 at offset 40, so the next load-more computes 3 and 60 again.
        if (pageNumber > 1)
        {
            items.remove(items.size() - 1);
            adapter.notifyItemRemoved(items.size());
            adapter.setLoaded();
            pageNumber = pageNumber - 1;
            offset = offset - 20;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers once the screen is gone, so no further queued
        // requests from it are sent.
        if (requestQueue != null) requestQueue.stop();
    }

    @Override
    public void onRefresh() {
        // Resets to the first page. reloading makes the reply replace items instead of appending,
        // and keeps the progress dialog hidden.
        offset = 20;
        pageNumber = 1;
        reloading = true;
        swipeRefresh.setRefreshing(true);
        // Connectivity is checked again here rather than reusing the isConnected value from
        // onCreate.
        if (networkStatus.isConnected())
        {
            loadPaymentHistory();
        }
        else
        {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
            swipeRefresh.setRefreshing(false);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reseller_payment_history);


        items = new ArrayList<>();
        handler = new Handler();
        // Starts at 1 so the first load counts as the first page in every page check.
        pageNumber = 1;

        // setup must come before tabs are added; the first tab holds the history list and the
        // second holds the reports content.
        TabHost tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        TabHost.TabSpec tabSpec = tabHost.newTabSpec("Payment History");
        tabSpec.setContent(R.id.tab1);
        tabSpec.setIndicator("Payment History");
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("Reports");
        tabSpec.setContent(R.id.tab2);
        tabSpec.setIndicator("Reports");
        tabHost.addTab(tabSpec);


        // Read stored session values
        SharedPreferences preferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        // Missing keys fall back to null or 0. A null url would make the request address begin
        // with the text "null".
        brand = preferences.getString("KEY_brand", null);
        userName = preferences.getString("KEY_userName", null);
        userType = preferences.getInt("KEY_type", 0);
        deviceId = preferences.getString("KEY_deviceId", null);
        url = preferences.getString("KEY_url", null);
        lock = preferences.getInt("KEY_lock", 0);


        // this part is for getting information from previous page (Intent)
        Intent in = getIntent();
        // Every extra is set by whoever launched this screen, including this screen's own filter
        // buttons.
        userKey = in.getStringExtra("KEY_userKey");
        rsId = in.getStringExtra("KEY_rsId");
        rsName = in.getStringExtra("KEY_rsName");
        paymentType = in.getStringExtra("KEY_payment_type");


        // Our Toolbar
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);

        ImageView imageViewStat = toolbar.findViewById(R.id.image_view_secure);
        // The lock flag read above picks the secure or no-security icon shown in the toolbar.
        imageViewStat.setImageResource(lock == 1 ? R.drawable.secure : R.drawable.no_security);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Home starts SecondActivity with the user key and clears the task, so this screen
                // is not kept in the back stack.
                Intent mIntent = new Intent(ResellerPaymentHistoryActivity.this, SecondActivity.class);
                mIntent.putExtra("KEY_userKey", userKey);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ResellerPaymentHistoryActivity.this.startActivity(mIntent);
            }
        });


        // Initialize the progress dialog at loading
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        // The dialog cannot be dismissed by the user; only the response and error callbacks close
        // it.
        progressDialog.setCancelable(false);


        // Network /Internet Connection checking
        networkStatus = new ConnectionChecker(getApplicationContext());
        // This snapshot is used only by the first load posted below; the later paths check the
        // network again.
        isConnected = networkStatus.isConnected();


        // Constructed with this activity and the user key; the instance is not kept.
        new HomeMenu(ResellerPaymentHistoryActivity.this, userKey);


        recyclerView = findViewById(R.id.recycler_view_reseller_payment);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter receives the same items list this class edits, so every change to items must
        // be followed by a notify call.
        adapter = new PaymentHistoryAdapter(ResellerPaymentHistoryActivity.this, items, recyclerView);
        recyclerView.setAdapter(adapter);

        swipeRefresh = findViewById(R.id.swipe_refresh_reseller_payment);
        swipeRefresh.setOnRefreshListener(ResellerPaymentHistoryActivity.this);

        // The first load is posted to the list's message queue, so it runs after onCreate returns
        // and the list is set up.
        recyclerView.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (isConnected)
                {
                    loadPaymentHistory();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //set load more listener for the RecyclerView adapter
        adapter.setOnLoadMoreListener(new LoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                // The null entry stands for the loading row, and the response or rollback removes
                // it again as the last element.
                items.add(null);
                adapter.notifyItemInserted(items.size() - 1);

                //Load data
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The counters are advanced before the request because loadPaymentHistory
                        // reads them. Clearing reloading makes the reply append instead of
                        // replace.
                        pageNumber = pageNumber + 1;
                        offset = offset + 20;
                        reloading = false;
                        // With no connection the loading row stays and the counters stay advanced,
                        // because nextPageFailed is not reached on this path.
                        if (networkStatus.isConnected())
                        {
                            loadPaymentHistory();
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 2000);
            }
        });


        // Floating Action Menu Items
        menu = findViewById(R.id.menu_green);
        // A touch outside the open menu closes it.
        menu.setClosedOnTouchOutside(true);

        // Setting the animation for the Open & Close motion of menu button
        initMenuIconAnimation();


        fabAll = findViewById(R.id.fab_all);
        fabRefund = findViewById(R.id.fab_refund);
        fabReturned = findViewById(R.id.fab_returned);
        fabTransfer = findViewById(R.id.fab_transfer);


        // Here For handling the Click on fab
        fabAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Each filter button relaunches this same activity with the same reseller extras
                // and a new payment type, then finishes this instance, so back does not return to
                // the old filter.
                Intent goRsTransactionAll = new Intent(ResellerPaymentHistoryActivity.this, ResellerPaymentHistoryActivity.class);
                goRsTransactionAll.putExtra("KEY_userKey", userKey);
                goRsTransactionAll.putExtra("KEY_rsId", rsId);
                goRsTransactionAll.putExtra("KEY_rsName", rsName);
                goRsTransactionAll.putExtra("KEY_payment_type", "0");
                ResellerPaymentHistoryActivity.this.startActivity(goRsTransactionAll);
                finish();
            }
        });

        fabRefund.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent goRsTransactionRefund = new Intent(ResellerPaymentHistoryActivity.this, ResellerPaymentHistoryActivity.class);
                goRsTransactionRefund.putExtra("KEY_userKey", userKey);
                goRsTransactionRefund.putExtra("KEY_rsId", rsId);
                goRsTransactionRefund.putExtra("KEY_rsName", rsName);
                goRsTransactionRefund.putExtra("KEY_payment_type", "3");
                ResellerPaymentHistoryActivity.this.startActivity(goRsTransactionRefund);
                finish();
            }
        });

        fabReturned.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent goRsTransactionReverse = new Intent(ResellerPaymentHistoryActivity.this, ResellerPaymentHistoryActivity.class);
                goRsTransactionReverse.putExtra("KEY_userKey", userKey);
                goRsTransactionReverse.putExtra("KEY_rsId", rsId);
                goRsTransactionReverse.putExtra("KEY_rsName", rsName);
                goRsTransactionReverse.putExtra("KEY_payment_type", "2");
                ResellerPaymentHistoryActivity.this.startActivity(goRsTransactionReverse);
                finish();
            }
        });

        fabTransfer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent goRsTransactionTransfer = new Intent(ResellerPaymentHistoryActivity.this, ResellerPaymentHistoryActivity.class);
                goRsTransactionTransfer.putExtra("KEY_userKey", userKey);
                goRsTransactionTransfer.putExtra("KEY_rsId", rsId);
                goRsTransactionTransfer.putExtra("KEY_rsName", rsName);
                goRsTransactionTransfer.putExtra("KEY_payment_type", "1");
                ResellerPaymentHistoryActivity.this.startActivity(goRsTransactionTransfer);
                finish();
            }
        });
    }
}
