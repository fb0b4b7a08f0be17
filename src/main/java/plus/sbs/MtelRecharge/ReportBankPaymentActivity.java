/*
 * Shows the user's bank payment report as a list and opens a detail dialog when an entry is
 * tapped. onCreate builds two tabs, reads brand, user name, device id, base URL and lock state
 * from MyPref and the user key from the launching intent, sets up the toolbar and the
 * RecyclerView, then posts loadBankReport to the view's queue if the connectivity check passed.
 * loadBankReport posts the user's key, device id and name to /payReport, decrypts the reply with
 * CryptoHelper, and fills eight parallel arrays plus the items list behind the adapter. The tap
 * handler reads the same arrays by list position, so item order and array indexes must stay in
 * step.
 */
package plus.sbs.MtelRecharge;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportBankPaymentActivity extends AppCompatActivity {

    private String userName;
    private String url;
    private String brand;
    private Toolbar toolbar;
    private String userKey;
    /**
     * 1 shows the secure icon in the toolbar; any other value, including the default 0, shows the
     * no-security icon.
     */
    private int lockState;
    private String deviceId;
    /**
     * Parallel arrays with one slot per report record, all indexed by list position; each
     * successful load replaces them with new arrays sized to the record count, and the tap handler
     * reads them.
     */
    private String[] amounts;
    private String[] charges;
    private String[] details;
    private String[] notes;
    private String[] updatedDates;
    private String[] createdDates;
    private String[] shortNames;
    private int[] statuses;
    private ConnectionChecker connectivityChecker;
    private Boolean isConnected = false;
    /**
     * The adapter holds this same list, so entries added here show up after notifyDataSetChanged.
     */
    private ArrayList<BankPaymentItem> items;
    private BankPaymentAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    /**
     * Relies on progressDialog, adapter, items, url and the three credential fields, all of which
     * onCreate sets before the posted runnable calls this.
     */
    private void loadBankReport() {

        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url + "/payReport", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    CryptoHelper cryptoHelper = new CryptoHelper();
                    // The body is encrypted; decrypt returns raw bytes, which become a String with
                    // the platform default charset before JSON parsing.
                    byte[] decryptedData = cryptoHelper.decrypt(response);
                    String decryptedString = new String(decryptedData);
                    JSONObject json = new JSONObject(decryptedString);
                    int success = json.getInt("success");
                    if (success == 1) {
                        JSONArray records = json.getJSONArray("report");
                        // Every array is sized from the record count; an empty report yields
                        // zero-length arrays, no new items and an empty list.
                        amounts = new String[records.length()];
                        charges = new String[records.length()];
                        details = new String[records.length()];
                        notes = new String[records.length()];
                        updatedDates = new String[records.length()];
                        createdDates = new String[records.length()];
                        shortNames = new String[records.length()];
                        statuses = new int[records.length()];

                        for (int j = 0; j < records.length(); j++) {
                            JSONObject record = records.getJSONObject(j);
                            amounts[j] = record.getString("amount");
                            charges[j] = record.getString("charge");
                            details[j] = record.getString("details");
                            notes[j] = record.getString("note");
                            updatedDates[j] = record.getString("updated");
                            createdDates[j] = record.getString("created");
                            shortNames[j] = record.getString("short_name");
                            statuses[j] = record.getInt("status");

                            // Built from the same index as the array slots, so item j in the list
                            // matches slot j in every array.
                            items.add(new BankPaymentItem(amounts[j], charges[j], details[j], notes[j], updatedDates[j], createdDates[j], shortNames[j], statuses[j]));
                        }

                        // Signals that the whole list may have changed, so the RecyclerView
                        // rebinds all rows.
                        adapter.notifyDataSetChanged();



                    } else if (success == 0) {
                        // Status 0 keeps the user here and shows the server's message; 2, 3 and
                        // any other value show a message and return to FakeActivity on a cleared
                        // task.
                        String error = json.getString("error");
                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                    } else if (success == 2) {
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ReportBankPaymentActivity.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else if (success == 3) {
                        Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ReportBankPaymentActivity.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ReportBankPaymentActivity.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }


                } catch (Exception e) {
                    // Reached when decryption, JSON parsing or a missing key throws; the exception
                    // text is shown.
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The same three values identify the user for every report request; userKey comes
                // from the intent, the other two from MyPref.
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_USERNAME", userName);
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        // Set a retry policy to handle timeouts and retries
        int socketTimeout = 120000; // 120 seconds
        // 120 s timeout and one retry; with a multiplier of 1.0, Volley doubles the timeout to 240
        // s for the retry.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);

        requestQueue.add(stringRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_bank_payment);

        // The list must exist before the adapter is built below, because the adapter is given this
        // same instance.
        items = new ArrayList<>();


        TabHost tabHost = findViewById(R.id.tabHost);
        // setup must precede addTab when the TabHost is taken from a layout rather than from a
        // TabActivity.
        tabHost.setup();

        TabHost.TabSpec tabSpecBank = tabHost.newTabSpec("Bank Report");
        tabSpecBank.setContent(R.id.tab1);
        tabSpecBank.setIndicator("Bank Report");
        tabHost.addTab(tabSpecBank);




        TabHost.TabSpec tabSpecReport = tabHost.newTabSpec("Reports");
        tabSpecReport.setContent(R.id.tab2);
        tabSpecReport.setIndicator("Reports");
        tabHost.addTab(tabSpecReport);



        SharedPreferences sp = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        brand = sp.getString("KEY_brand", null);
        userName = sp.getString("KEY_userName", null);
        deviceId = sp.getString("KEY_deviceId", null);
        url = sp.getString("KEY_url", null);
        lockState = sp.getInt("KEY_lock", 0);
        // The user key comes from the launching intent, not from MyPref, and is passed on to
        // SecondActivity, HomeMenu and SessionTracker.
        userKey = getIntent().getStringExtra("KEY_userKey");


        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        // The lock icon lives inside the toolbar layout, so it is looked up through the toolbar.
        ImageView secure = toolbar.findViewById(R.id.image_view_secure);

        if (lockState == 1) {
            secure.setImageResource(R.drawable.secure);
        } else {
            secure.setImageResource(R.drawable.no_security);
        }
        // Shows the up arrow replaced by ic_home; its click is handled by the navigation listener
        // set below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation returns to the home screen

                Intent intent = new Intent(ReportBankPaymentActivity.this, SecondActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                // Clears the task so the home screen starts fresh with the user key and Back does
                // not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);



            }
        });
        // Initialize progress dialog
        progressDialog = new ProgressDialog(this);
        // The dialog exists before the posted runnable runs, so loadBankReport can show it.
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false); // Not dismissable by the user

        // Check internet connectivity
        connectivityChecker = new ConnectionChecker(getApplicationContext());
        // Read once; the posted runnable uses this stored value rather than checking again.
        isConnected = connectivityChecker.isConnected();



        // Create the home menu and the session tracker
        new HomeMenu(this, userKey);

        // Both objects are built with this activity and the user key; no reference to them is kept
        // here.
        new SessionTracker(this, userKey);




        // Initialize RecyclerView
        recyclerView = findViewById(R.id.recycler_view_bank_pay);
        // Tells the RecyclerView that content changes do not alter its own size, so it can skip
        // relayout of itself.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);

        adapter = new BankPaymentAdapter(this, items);
        recyclerView.setAdapter(adapter);
        // Posting defers the load until after onCreate returns and the queued message runs, with
        // the adapter already attached.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (isConnected) {
                    // Fetch bank report
                    loadBankReport();

                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Attach ItemTouchListener to RecyclerView
        recyclerView.addOnItemTouchListener(new ItemClickListener(this, new ItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View childView, int childPosition) {
                // Reads by list position from the parallel arrays, which hold data only after a
                // successful load has filled them.
                String selectedAmount = amounts[childPosition];
                String selectedCharge = charges[childPosition];
                String selectedDetails = details[childPosition];
                String selectedNote = notes[childPosition];
                String selectedUpdatedDate = updatedDates[childPosition];
                String selectedCreatedDate = createdDates[childPosition];
                String selectedShortName = shortNames[childPosition];
                int selectedStatus = statuses[childPosition];

                // Show the payment details in a dialog
                Dialog dialog = new Dialog(ReportBankPaymentActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_details_bank_payment);
                // Full size is set first, but the attributes applied after show override the
                // height to WRAP_CONTENT, so the final dialog is full width and as tall as its
                // content.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                // Not cancelable: Back and outside taps do nothing, only the close button
                // dismisses it.
                dialog.setCancelable(false);
                dialog.show();

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                lp.copyFrom(window.getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                TextView tv_service = dialog.findViewById(R.id.tv_service);
                TextView tv_acc_number = dialog.findViewById(R.id.tv_acc_number);
                TextView tv_amount = dialog.findViewById(R.id.tv_amount);
                TextView tv_charge = dialog.findViewById(R.id.tv_charge);
                TextView tv_status = dialog.findViewById(R.id.tv_status);
                TextView tv_submit = dialog.findViewById(R.id.tv_submit);
                TextView tv_update = dialog.findViewById(R.id.tv_update);
                TextView tv_note = dialog.findViewById(R.id.tv_note);
                TextView tv_details = dialog.findViewById(R.id.tv_details);
                Button btn_close = dialog.findViewById(R.id.btn_close);

                tv_service.setText("Bank Payment Details");
                // The record's short_name is shown in the account-number field.
                tv_acc_number.setText(selectedShortName);
                tv_amount.setText(selectedAmount);
                tv_charge.setText(selectedCharge);
                tv_submit.setText(selectedCreatedDate);
                tv_update.setText(selectedUpdatedDate);
                tv_note.setText(selectedNote);
                tv_details.setText(selectedDetails);



                    // Status codes map as 0 Pending, 4 Complete, 5 Cancel; any other value leaves
                    // tv_status with the text and color from the layout.
                    if (selectedStatus == 0) {
                        tv_status.setText("Pending");
                        tv_status.setTextColor(ContextCompat.getColor(ReportBankPaymentActivity.this, R.color.pending_color));


                }
                    if (selectedStatus == 4) {
                        tv_status.setText("Complete");
                        tv_status.setTextColor(ContextCompat.getColor(ReportBankPaymentActivity.this, R.color.completed_color));


                }
                    if (selectedStatus == 5) {
                        tv_status.setText("Cancel");
                        tv_status.setTextColor(ContextCompat.getColor(ReportBankPaymentActivity.this, R.color.canceled_color));


                }




                // Dismisses only this dialog; each tap builds a new one.
                btn_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Close the dialog
                        dialog.dismiss();
                    }
                });
            }


        }));
    }
}
