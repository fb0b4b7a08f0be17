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

public class HistoryBillActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{
    private Toolbar toolbar;
    private int lockState;
    private ProgressDialog progressDialog;
    private String brand,userName,deviceId,serverUrl;
    private int userType,pageNumber;
    /**
     * userKey is static, so it is shared by all instances. It is overwritten from the intent extra
     * on each onCreate and is null when the extra is missing.
     */
    public static String userKey;
    //Our array for bill payment history
    private String[] ids,senders,senderNames,receivers,acTitles,amounts,acAreas,optNames,myCosts,balances,refIds,refNumbers,lastUpdates,times,ips,services;
    private int[] statuses;
    //limit for each transaction on the server
    private int limit=20;
    //array list for the bill history
    private ArrayList<BillHistoryItem> billItems;
    //Initializing connection checker class
    ConnectionChecker connectionChecker;
    /**
     * This is read once in onCreate. Refresh and load-more reuse that value and never check the
     * connection again.
     */
    Boolean internetAvailable=false;

    protected Handler handler;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private BillHistoryAdapter adapter;
    private Boolean clearList=false;
    //Encrypted Data
    private String encryptedData;
    private RequestQueue requestQueue;
    private void loadHistory(){
        Map <String,String> data = new HashMap<>();
        data.put("KEY_USERNAME",userName);
        data.put("KEY_USERLEVEL", String.valueOf(userType));
        data.put("KEY_LIMIT", String.valueOf(limit));
        data.put("KEY_CAT","8");
        try{
            CryptoHelper cryptoHelper=new CryptoHelper();
            // The plain text is HashMap's toString form, "{key=value, ...}". Its key order is not
            // fixed.
            byte[] encoded=cryptoHelper.encrypt(data.toString());
            encryptedData=CryptoHelper.encode(encoded);
        }catch (Exception e){
            Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
        }
        //showing the progress dialog
        if(pageNumber<2&&!clearList){
            // The dialog is shown only on the first page and not on a pull-to-refresh, since the
            // swipe view already shows its own spinner.
            progressDialog.show();
        }
        String url=serverUrl+"/history";
        final StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //dismissing the progress dialog
                if(pageNumber<2) {
                    // This also runs after a refresh, when the dialog was never shown. Dismissing
                    // a dialog that is not showing does nothing.
                    progressDialog.dismiss();
                }
                swipeRefresh.setRefreshing(false);
                try{
                    CryptoHelper cryptoHelper=new CryptoHelper();
                    byte[] decryptedBytes = cryptoHelper.decrypt(response);
                    String decryptedResponse = new String(decryptedBytes);
                    System.out.println("decryptedTariffValue===>>> received");
                    //converting response to json
                    JSONObject object=new JSONObject(decryptedResponse);
                    // A "success" of 0, or 1 with "data" 0, means no records. Only 1 with "data" 1
                    // carries a "history" array. A value of 2, 3 or anything else leaves for
                    // FakeActivity.
                    switch (object.getInt("success")){
                        case 0://No records of bill history can be found.
                            // A refresh with no records empties the list. Otherwise only the
                            // trailing loading row is dropped, and the size check keeps an empty
                            // first load from throwing.
                            if(clearList) billItems.clear();
                            else if(billItems.size()>0) billItems.remove(billItems.size()-1);
                            adapter.notifyDataSetChanged();
                            break;
                        case 1:
                            switch (object.getInt("data")){
                                case 1:
                                    //initializing the arrays
                                    JSONArray history =object.getJSONArray("history");
                                    // These arrays are sized to this response alone and hold only
                                    // the latest page. billItems is what accumulates across pages.
                                    ids=new String[history.length()];
                                    senders=new String[history.length()];
                                    senderNames=new String[history.length()];
                                    receivers=new String[history.length()];
                                    acTitles=new String[history.length()];
                                    amounts=new String[history.length()];
                                    acAreas=new String[history.length()];
                                    optNames=new String[history.length()];
                                    myCosts=new String[history.length()];
                                    balances=new String[history.length()];
                                    refIds=new String[history.length()];
                                    refNumbers=new String[history.length()];
                                    lastUpdates=new String[history.length()];
                                    times=new String[history.length()];
                                    ips=new String[history.length()];
                                    statuses=new int[history.length()];
                                    services=new String[history.length()];
                                    //removing the loading item when loading more
                                    if(pageNumber>1){
                                        // After the loading row is removed, the list size equals
                                        // its old index. For example, 20 records plus the loader
                                        // make 21 entries, and removing one notifies position 20.
                                        billItems.remove(billItems.size()-1);
                                        adapter.notifyItemRemoved(billItems.size());
                                    }
                                    // The list is cleared after the loading row is taken out, so a
                                    // refresh replaces the whole list instead of appending to it.
                                    if(clearList){
                                        //clearing the list for a fresh load
                                        billItems.clear();
                                    }
                                    //adding the data into the arrays
                                    for(int i=0;i<history.length();i++){
                                        //getting bill history values
                                        JSONObject billPayJsonObject=history.getJSONObject(i);
                                        ids[i]=billPayJsonObject.getString("id");
                                        senders[i]=billPayJsonObject.getString("sender");
                                        senderNames[i]=billPayJsonObject.getString("sender_name");
                                        receivers[i]=billPayJsonObject.getString("receiver");
                                        acTitles[i]=billPayJsonObject.getString("ac_title");
                                        amounts[i]=billPayJsonObject.getString("amount");
                                        acAreas[i]=billPayJsonObject.getString("ac_area");
                                        optNames[i]=billPayJsonObject.getString("opt_name");
                                        myCosts[i]=billPayJsonObject.getString("mycost");
                                        balances[i]=billPayJsonObject.getString("bal");
                                        refIds[i]=billPayJsonObject.getString("ref_id");
                                        refNumbers[i]=billPayJsonObject.getString("ref_number");
                                        lastUpdates[i]=billPayJsonObject.getString("last_update");
                                        times[i]=billPayJsonObject.getString("time");
                                        ips[i]=billPayJsonObject.getString("ip");
                                        statuses[i]=billPayJsonObject.getInt("status");
                                        services[i] = billPayJsonObject.getString("service");
                                        billItems.add(new BillHistoryItem(
                                                ids[i],
                                                senders[i],
                                                senderNames[i],
                                                optNames[i],
                                                amounts[i],
                                                myCosts[i],
                                                balances[i],
                                                refIds[i],
                                                times[i],
                                                receivers[i],
                                                acTitles[i],
                                                acAreas[i],
                                                refNumbers[i],
                                                lastUpdates[i],
                                                ips[i],
                                                statuses[i],
                                                services[i]
                                        ));
                                        //when  page number is > 1
                                        if (pageNumber > 1)
                                        {
                                            // Rows are announced one by one only when appending a
                                            // page. The full notify below covers a first load or a
                                            // refresh.
                                            adapter.notifyItemInserted(billItems.size()-1);
                                        }
                                    }
                                    //notifying adapter of the data change
                                    adapter.notifyDataSetChanged();
                                    //when  page number is > 1
                                    if (pageNumber > 1)
                                    {
                                        //marking the load more as finished
                                        adapter.resetLoading();
                                    }
                                    break;
                                case 0:
                                    // This is handled the same way as a "success" of 0: there are
                                    // no records to show.
                                    if(clearList) billItems.clear();
                                    else if(billItems.size()>0) billItems.remove(billItems.size()-1);
                                    adapter.notifyDataSetChanged();
                                    break;
                            }
                            break;
                        case 2:
                            Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                            Intent fakeIntent = new Intent(HistoryBillActivity.this,FakeActivity.class);
                            // NEW_TASK together with CLEAR_TASK finishes every activity in the
                            // task, so back cannot return to this screen.
                            fakeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(fakeIntent);
                            break;
                        case 3:
                            Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                            Intent iIntent = new Intent(HistoryBillActivity.this,FakeActivity.class);
                            iIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(iIntent);
                            break;
                        default:
                            Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                            Intent aIntent = new Intent(HistoryBillActivity.this,FakeActivity.class);
                            aIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(aIntent);
                    }
                }catch (Exception e){
                    // This catches decryption, JSON and missing-key failures. For a next page the
                    // loading row is removed and the page is rolled back, like a network error.
                    if(pageNumber<2) {
                        progressDialog.dismiss();
                    }
                    nextPageFailed();
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(pageNumber<2) {
                    progressDialog.dismiss();
                }
                swipeRefresh.setRefreshing(false);
                nextPageFailed();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();

            }
        }){
            @Override
            protected Map<String, String> getParams(){
                //Creating parameters
                Map <String,String> params = new HashMap<>();
                //Adding parameters
                params.put("KEY_USERKEY",userKey);
                params.put("KEY_DEVICE",deviceId);
                // Volley calls getParams when it builds the body, so it sends the values of
                // userKey and encryptedData at that moment, not at request creation.
                params.put("KEY_DATA",encryptedData);
                //returning parameters
                return params;
            }
        };
        //Creating the Request Queue once for the screen
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        // Volley grows the timeout by the backoff multiplier on each retry. With 120000 ms, one
        // retry and a multiplier of 1.0, the first try waits 120 s and the retry waits 240 s, so
        // the screen can wait about 6 minutes. The POST may reach the server twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        //Adding request to the queue
        requestQueue.add(stringRequest);
    }

    // a next page that failed: its loading row goes, and the next scroll asks for that page again
    private void nextPageFailed() {
        if (pageNumber > 1) {
            billItems.remove(billItems.size() - 1);
            adapter.notifyItemRemoved(billItems.size());
            adapter.resetLoading();
            // This rolls back what the delayed load-more task added. For example, if page 3 with
            // limit 60 fails, the state returns to page 2 with limit 40, and the next scroll asks
            // for page 3 and limit 60 again.
            pageNumber = pageNumber - 1;
            limit = limit - 20;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue stops its dispatchers, so no further requests from this screen are
        // processed after it is destroyed.
        if (requestQueue != null) requestQueue.stop();
    }
    //When pulled down to refresh
    @Override
    public void onRefresh()
    {
        //initilizing limit
        limit=20;
        //the clear list is set to true when the page reloads it starts from the first page of  data
        clearList=true;
        //showing the swipe refresh view when on refresh
        swipeRefresh.setRefreshing(true);
        //Checking if we have internet connection
        if(internetAvailable){
            //Loading transactions from server
            loadHistory();
        }else{
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
        //without a connection nothing loads; otherwise the answer hides the refresh view
        if(!internetAvailable) swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_bill);
        //Initialise the handler for auto load of data
        handler = new Handler();
        // The adapter is given this same list instance. It must only be mutated, never reassigned,
        // or the adapter will keep showing the old list.
        billItems = new ArrayList<>();
        //Page number is started at 1
        pageNumber=1;
        /********************************Tab Layout*************************************/
        //Creating Tabs
        TabHost tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        //BillPay History Tab
        TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("BillPay History");
        tabSpec1.setContent(R.id.tab1);
        tabSpec1.setIndicator("BillPay History");
        tabHost.addTab(tabSpec1);

        //Reports Tab
        TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("Reports");
        tabSpec2.setContent(R.id.tab2);
        tabSpec2.setIndicator("Reports");
        tabHost.addTab(tabSpec2);
        /***************************** Receiving and Setting preferences ***************************/
        // get shared preferences data using their key
        final SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        //get brand
        brand = prefs.getString("KEY_brand",null);
        //get username
        userName = prefs.getString("KEY_userName",null);
        //get user type
        userType=prefs.getInt("KEY_type",0);
        //get device id
        deviceId = prefs.getString("KEY_deviceId",null);
        //get url
        serverUrl = prefs.getString("KEY_url",null);
        //get Lock State
        lockState= prefs.getInt("KEY_lock",0);
        //get user key
        userKey = getIntent().getStringExtra("KEY_userKey");
        /************************************Action Bar Setting**************************************/
        //finding the toolbar
        toolbar = findViewById(R.id.tool_bar);
        //set the title of the toolbar
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        //Image View from tool bar
        ImageView secureImageView = toolbar.findViewById(R.id.image_view_secure);
        //setting the image
        secureImageView.setImageResource(lockState==1?R.drawable.secure:R.drawable.no_security);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        //setting the home icon
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        //adding navigation click listener to the toolbar
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user key is handed on to the next screen. The flags clear the task, so back
                // does not return here.
                Intent intent = new Intent(HistoryBillActivity.this,SecondActivity.class);
                intent.putExtra("KEY_userKey",userKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        //Instantiating the progress dialog
        progressDialog=new ProgressDialog(this);
        //set the message for the progress dialog
        progressDialog.setMessage("Loading.....");
        // making the dialog not cancelable
        progressDialog.setCancelable(false);
        //Connection checker to check internet connection
        connectionChecker=new ConnectionChecker(getApplicationContext());
        //Setting Online Status
        internetAvailable=connectionChecker.isConnected();
        //Creating Home Menu
        new HomeMenu(HistoryBillActivity.this,userKey);

        recyclerView = findViewById(R.id.recycler_view_bill_history);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BillHistoryAdapter(HistoryBillActivity.this, billItems, recyclerView);
        recyclerView.setAdapter(adapter);
        //swipe refresh view object
        swipeRefresh=findViewById(R.id.swipe_refresh_bill_history);
        //Implementing Swipe Listener
        swipeRefresh.setOnRefreshListener(this);
        // Posting defers the first load until onCreate has returned, after the swipe view and the
        // load-more listener below are set.
        recyclerView.post(new Runnable()
        {
            @Override
            public void run()
            {
                //Checking if we have internet connection
                if(internetAvailable){
                    //Loading transactions from server
                    loadHistory();
                }else{
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //Telling adapter to load more data
        adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                //adding progress bar
                billItems.add(null);
                // The null entry is the loading row. The response and error paths remove the last
                // item on the assumption that it is this null.
                adapter.notifyItemInserted(billItems.size()-1);
                //Loading bill history after a delay of 2 seconds
                handler.postDelayed(new Runnable() {
                    // The page and limit change only when this delayed task runs, two seconds
                    // after the loading row appears. Each scroll raises the limit by 20, so page 2
                    // sends 40 and page 3 sends 60.
                    @Override
                    public void run() {
                        //when scrolling it is adding 1 to page number so when first time is loading 2
                        pageNumber++;
                        //increasing the limit by 20 to fetch the next records
                        limit=limit+20;
                        //clear list is set to false whenever the user is trying to scroll
                        clearList=false;
                        //Checking if we have internet connection
                        if(internetAvailable){
                            //Loading bill history from server
                            loadHistory();
                        }else{
                            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                        }
                    }
                },2000);
            }
        });
    }
}
