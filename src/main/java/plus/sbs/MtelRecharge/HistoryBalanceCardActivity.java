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

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The balance cards the reseller sent (/history, category 4), in HistoryCardActivity's form and layout. */
public class HistoryBalanceCardActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private String userKey, userName, deviceId, baseUrl, encryptedData;
    private int userLevel, pageNumber = 1, recordLimit = 20;
    private ProgressDialog progressDialog;
    private HistoryAdapter2 historyAdapter;
    private ArrayList<HistoryItem3> historyItems = new ArrayList<>();
    private Boolean connected = false, isRefreshing = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_prepaid);

        TabHost host = findViewById(R.id.tabHost);
        host.setup();
        TabHost.TabSpec spec = host.newTabSpec("Balance Card History");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Balance Card History");
        host.addTab(spec);
        spec = host.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        host.addTab(spec);

        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        userName = pref.getString("KEY_userName", null);
        userLevel = pref.getInt("KEY_type", 0);
        deviceId = pref.getString("KEY_deviceId", null);
        baseUrl = pref.getString("KEY_url", null);
        userKey = getIntent().getStringExtra("KEY_userKey");

        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(pref.getString("KEY_brand", null));
        setSupportActionBar(toolbar);
        ImageView imageView = toolbar.findViewById(R.id.image_view_secure);
        imageView.setImageResource((pref.getInt("KEY_lock", 0) == 1) ? R.drawable.secure : R.drawable.no_security);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HistoryBalanceCardActivity.this, SecondActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        connected = new ConnectionChecker(getApplicationContext()).isConnected();

        new HomeMenu(this, userKey);

        RecyclerView recyclerView = findViewById(R.id.recycler_view_card_history);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        historyAdapter = new HistoryAdapter2(this, historyItems, recyclerView);
        recyclerView.setAdapter(historyAdapter);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_card_history);
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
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
                historyAdapter.notifyItemInserted(historyItems.size() - 1);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNumber++;
                        recordLimit += 20;
                        isRefreshing = false;
                        if (connected) {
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
        recordLimit = 20;
        isRefreshing = true;
        swipeRefreshLayout.setRefreshing(true);
        if (connected) {
            loadHistory();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    private void loadHistory() {
        Map<String, String> params = new HashMap<>();
        params.put("KEY_USERNAME", userName);
        params.put("KEY_USERLEVEL", String.valueOf(userLevel));
        params.put("KEY_LIMIT", String.valueOf(recordLimit));
        params.put("KEY_CAT", "4");
        try {
            encryptedData = CryptoHelper.encode(new CryptoHelper().encrypt(params.toString()));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }

        if (pageNumber < 2 && !isRefreshing)
            progressDialog.show();

        Request<String> request = new StringRequest(Request.Method.POST, baseUrl + "/history",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (pageNumber < 2) progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(new String(new CryptoHelper().decrypt(s)));
                            int success = jsonObject.getInt("success");
                            if (success == 1 && jsonObject.getInt("data") == 1) {
                                JSONArray jsonArray = jsonObject.getJSONArray("history");
                                if (pageNumber > 1) {
                                    historyItems.remove(historyItems.size() - 1);
                                    historyAdapter.notifyItemRemoved(historyItems.size());
                                }
                                if (isRefreshing) {
                                    historyItems.clear();
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject h = jsonArray.getJSONObject(i);
                                    historyItems.add(new HistoryItem3(h.getString("sender"), h.getString("sender_name"),
                                            h.getString("oname"), h.getString("amount"), h.getString("mycost"),
                                            h.getString("bal"), h.getString("date_update"), h.getString("time"),
                                            h.getString("ip"), h.getString("service"), h.getString("serial"),
                                            h.getString("pin"), h.getString("expire_date"), h.getString("usage_desc")));
                                }
                                historyAdapter.notifyDataSetChanged();
                                if (pageNumber > 1) {
                                    historyAdapter.setLoaded();
                                }
                            } else if (success == 1 || success == 0) {
                                if (historyItems.size() > 0) {
                                    historyItems.remove(historyItems.size() - 1);
                                }
                                historyAdapter.notifyItemRemoved(historyItems.size());
                            } else {
                                Toast.makeText(getApplicationContext(), success == 3 ? " Ops! Your IP was blocked! " : " Time Out. ", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(HistoryBalanceCardActivity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            if (pageNumber < 2) progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (pageNumber < 2) progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> headers = new HashMap<>();
                headers.put("KEY_USERKEY", userKey);
                headers.put("KEY_DEVICE", deviceId);
                headers.put("KEY_DATA", encryptedData);
                return headers;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        requestQueue.add(request);
    }
}
