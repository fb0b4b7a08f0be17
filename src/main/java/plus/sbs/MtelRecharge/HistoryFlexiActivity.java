/*
 * Shows a paged list of history records fetched from the server, with filters by service, number
 * or date range, inside the first tab of a two-tab screen. The filters arrive as intent extras,
 * and each filter button restarts this same activity with new extras and finishes the current one,
 * so the filter fields only need to be read at startup. fetchHistory puts the filters in a map,
 * encrypts its text with CryptoHelper and POSTs it with Volley to serverUrl + "/history". It then
 * decrypts the reply and appends HistoryItem rows to the list it shares with HistoryAdapter, or
 * replaces them. Each load-more raises pageNumber by one and the sent limit by 20, with a null
 * placeholder row at the end while that page loads. pageNumber, pageLimit and isRefreshing are
 * shared by the scroll, refresh and reply paths, and they decide whether the progress dialog shows
 * and whether the last row is a placeholder to remove.
 */
package plus.sbs.MtelRecharge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Implements SwipeRefreshLayout.OnRefreshListener so that the swipe layout, registered in
 * onCreate, calls onRefresh on a pull-down.
 */
public class HistoryFlexiActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static, so every instance of this class sees the last value written, which is the extra from
     * whichever instance ran onCreate most recently; it goes out with each request as KEY_USERKEY
     * and into every intent this screen starts.
     */
    public static String userKey;

    private RecyclerView recyclerView;
    private HistoryAdapter historyAdapter;
    /**
     * The same list instance is handed to HistoryAdapter, so each change here must be followed by
     * a notify call; a null entry at the end marks the loading row added by load-more.
     */
    private ArrayList<HistoryItem> historyItems;
    private ProgressDialog progressDialog;
    private Handler handler;
    private ConnectionChecker connectivity;
    private LocalDatabase dbHelper;
    /**
     * Kept as fields because the button listeners are built before create() returns the dialog,
     * and they cancel it through these fields.
     */
    private AlertDialog dateDialog,numberDialog,serviceDialog;
    private Calendar calendar;
    private DatePickerDialog datePickerDialog;
    /**
     * yearValue, monthValue and dayValue are scratch values for the date pickers; domainLength is
     * the length of the app_domain string, and below 2 it turns on interstitial ads.
     */
    private int yearValue,monthValue,dayValue,userLevel,domainLength;
    private String yearText,monthText,dayText,brand,userName,deviceId,serverUrl,encryptedData;
    /**
     * pageLimit is sent as KEY_LIMIT; it starts at 20 and grows by 20 for each page loaded by
     * scrolling. lockState comes from preferences and picks the toolbar lock icon.
     */
    private int pageLimit = 20,lockState;
    /**
     * onCreate replaces these defaults with the intent extras, which are null when an extra is
     * absent; the filter buttons pass "" for every filter they do not set.
     */
    private String fromDateFilter = "0",toDateFilter = "0",serviceFilter,numberFilter = "0";
    private Boolean isConnected = false;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton fabAllHistory,fabByService,fabByNumber,fabByDate;
    private EditText numberInput,fromDateInput,toDateInput;
    /**
     * Parallel arrays reallocated for each reply and sized to its history array; index i in every
     * array describes the same record.
     */
    private String[] senderList,usernameList,idList,receiverList,amountList,costList,balanceList,transactionIdList,lastUpdateList,timeList;
    private String[] serviceNameList,typeNameList,ipList,requestTimeList,customerNameList,operatorNameList,customerCodeList,operatorCodeList;
    private int[] serviceIdList,statusList;
    private Spinner serviceSpinner;
    /**
     * Parallel lists: serviceLabels feeds the spinner and serviceCodes holds the id at the same
     * position, with index 0 reserved for the "0" / "-Select Service-" placeholder.
     */
    private List<String> serviceCodes = new ArrayList<>(), serviceLabels = new ArrayList<>();
    private ArrayAdapter serviceAdapter;
    private Toolbar toolbar;
    /**
     * 1 means the first page; above 1 means a load-more is in progress or done, and its reply must
     * remove the placeholder row.
     */
    private int pageNumber = 0;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set to true by a pull-to-refresh and back to false by the next load-more; while true, a
     * reply clears the list before it adds rows and the progress dialog stays hidden.
     */
    private Boolean isRefreshing = false;
    private String[] categoryList;
    private InterstitialAd interstitialAd;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        dbHelper = new LocalDatabase(this);
        handler = new Handler();
        historyItems = new ArrayList<>();
        // Set before any fetch can run, so the first reply sees pageNumber 1, shows and dismisses
        // the progress dialog, and has no placeholder row to remove.
        pageNumber = 1;

        TabHost tabHost = findViewById(R.id.tabHost);
        // setup() must run before addTab when the TabHost comes from a layout through
        // findViewById.
        tabHost.setup();
        TabHost.TabSpec spec1 = tabHost.newTabSpec("Recharge History");
        spec1.setContent(R.id.tab1);
        spec1.setIndicator("Recharge History");
        tabHost.addTab(spec1);
        TabHost.TabSpec spec2 = tabHost.newTabSpec("Reports");
        spec2.setContent(R.id.tab2);
        spec2.setIndicator("Reports");
        tabHost.addTab(spec2);

        // Session values stored in preferences by other screens; a missing string key yields null
        // and a missing int key yields 0.
        SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        brand = prefs.getString("KEY_brand", null);
        userName = prefs.getString("KEY_userName", null);
        userLevel = prefs.getInt("KEY_type", 0);
        deviceId = prefs.getString("KEY_deviceId", null);
        serverUrl = prefs.getString("KEY_url", null);
        lockState = prefs.getInt("KEY_lock", 0);

        // The filter extras decide what fetchHistory sends; the filter buttons restart this
        // activity with new values for them.
        Intent intent2Start = getIntent();
        userKey = intent2Start.getStringExtra("KEY_userKey");
        numberFilter = intent2Start.getStringExtra("KEY_number");
        fromDateFilter = intent2Start.getStringExtra("KEY_from");
        toDateFilter = intent2Start.getStringExtra("KEY_to");
        serviceFilter = intent2Start.getStringExtra("KEY_service");

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);

        ImageView imageView = toolbar.findViewById(R.id.image_view_secure);
        // lockState 1 shows the secure icon; any other value, including the default 0, shows the
        // no-security icon.
        if (lockState == 1) {
            imageView.setImageResource(R.drawable.secure);
        } else {
            imageView.setImageResource(R.drawable.no_security);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        // The home arrow opens SecondActivity with NEW_TASK | CLEAR_TASK, which removes this
        // screen and the rest of the back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2Start = new Intent(HistoryFlexiActivity.this, SecondActivity.class);
                intent2Start.putExtra("KEY_userKey", userKey);
                intent2Start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent2Start);
            }
        });

        // Not cancelable, so the user waits for the first page; it is shown only when pageNumber
        // is below 2 and no refresh is running.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        connectivity = new ConnectionChecker(getApplicationContext());
        // Checked once here; the refresh, load-more and first-fetch paths all read this cached
        // value and do not check again.
        isConnected = connectivity.isConnected();

        // Built with this activity and the key; the shown code keeps no reference to it.
        new HomeMenu(HistoryFlexiActivity.this, userKey);

        // Rows from the two categories "5" and "6"; column 0 is the label and column 1 the id,
        // both added in cursor order.
        Cursor servicesFlexi = dbHelper.getServicesByCategories("5", "6");
        if (servicesFlexi.getCount() > 0) {
            while (servicesFlexi.moveToNext()) {
                String serviceName = servicesFlexi.getString(0);
                String serviceId = servicesFlexi.getString(1);
                serviceCodes.add(serviceId);
                serviceLabels.add(serviceName);
            }
            // Inserted after the loop so the placeholder sits at spinner position 0 with code "0",
            // which the OK check rejects. When the cursor is empty, serviceAdapter stays null and
            // only a toast is shown.
            serviceCodes.add(0,"0");
            serviceLabels.add(0,"-Select Service-");
            serviceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, serviceLabels);
            serviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        } else {
            Toast.makeText(getApplicationContext(), "Service Not Available.", Toast.LENGTH_SHORT).show();
        }
        // Closed on both branches, since the lists already hold copies of the strings.
        servicesFlexi.close();

        recyclerView = findViewById(R.id.recycler_view_history);
        recyclerView.setHasFixedSize(true);
        // A vertical, non-reversed list; setHasFixedSize tells RecyclerView that item changes do
        // not alter its own size.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        historyAdapter = new HistoryAdapter(HistoryFlexiActivity.this, historyItems, recyclerView);
        recyclerView.setAdapter(historyAdapter);
        swipeRefresh = findViewById(R.id.swipe_refresh_fl_history);
        swipeRefresh.setOnRefreshListener(this);
        // Posting to the view queues the first fetch until after onCreate returns, so it starts
        // once the list is attached.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (isConnected) {
                    fetchHistory();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Called by the adapter near the end of the list. The null row shows a loader at once, and
        // the real fetch follows 2000 ms later. Example: after the first page (pageNumber 1, limit
        // 20), the first load-more sends limit 40 with pageNumber 2.
        historyAdapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                historyItems.add(null);
                historyAdapter.notifyItemInserted(historyItems.size() - 1);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        pageNumber++;
                        pageLimit = pageLimit + 20;
                        // Cleared so that a reply to a page loaded by scrolling appends rather
                        // than clearing the list.
                        isRefreshing = false;
                        if (isConnected) {
                            fetchHistory();
                        } else {
                            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 2000);
            }
        });
        fabMenu = findViewById(R.id.menu_action_history);
        // A touch outside the open menu closes it.
        fabMenu.setClosedOnTouchOutside(true);

// Animate the menu icon between the filter and close images
        setupFabToggleAnimation();

        fabAllHistory = findViewById(R.id.fab_all_history);
        fabByService = findViewById(R.id.fab_by_service);
        fabByNumber = findViewById(R.id.fab_by_number);
        fabByDate = findViewById(R.id.fab_by_date);

        // Restarts this activity with every filter set to "" and finishes this instance, so Back
        // does not return to the filtered list.
        fabAllHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2Start = new Intent(HistoryFlexiActivity.this, HistoryFlexiActivity.class);
                intent2Start.putExtra("KEY_userKey", userKey);
                intent2Start.putExtra("KEY_number", "");
                intent2Start.putExtra("KEY_from", "");
                intent2Start.putExtra("KEY_to", "");
                intent2Start.putExtra("KEY_service", "");
                startActivity(intent2Start);
                finish();
            }
        });
        // Builds a fresh dialog on every tap; the spinner reuses the shared serviceAdapter.
        fabByService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_history_service, null);
                AlertDialog.Builder serviceDialogBuilder = new AlertDialog.Builder(HistoryFlexiActivity.this);
                serviceDialogBuilder.setView(dialogView);
                serviceDialogBuilder.setCancelable(false);
                TextView dialogTitle = dialogView.findViewById(R.id.opt_name);
                dialogTitle.setText("Find By Service");
                serviceSpinner = dialogView.findViewById(R.id.spinnerService);
                serviceSpinner.setAdapter(serviceAdapter);
                // Maps the spinner position straight to serviceCodes. The placeholder at position
                // 0 gives "0", and the spinner fires this once when it first shows, so
                // serviceFilter is "0" until the user picks a service.
                serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String[] items = serviceCodes.toArray(new String[serviceCodes.size()]);
                        serviceFilter = items[position];
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                // The spinner listener has already written into serviceFilter, so Cancel restores
                // the value this activity was started with.
                serviceDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        serviceDialog.cancel();
                        serviceFilter = getIntent().getStringExtra("KEY_service");
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                });
                // An empty listener so that the button exists; the real handler is attached after
                // show() through getButton, which keeps the dialog open when validation fails.
                serviceDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                serviceDialog = serviceDialogBuilder.create();
                serviceDialog.show();
                Button positiveButton = serviceDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Rejects null, empty and any code of 0 or less; for example, the
                        // placeholder "0" shows the toast and the dialog stays open.
                        if (serviceFilter == null || serviceFilter.isEmpty() || Integer.parseInt(serviceFilter) <= 0) {
                            Toast.makeText(getApplicationContext(), "Please Select Service.", Toast.LENGTH_SHORT).show();
                        } else {
                            serviceDialog.cancel();
                            Intent intent2Start = new Intent(HistoryFlexiActivity.this, HistoryFlexiActivity.class);
                            intent2Start.putExtra("KEY_userKey", userKey);
                            intent2Start.putExtra("KEY_number", "");
                            intent2Start.putExtra("KEY_from", "");
                            intent2Start.putExtra("KEY_to", "");
                            intent2Start.putExtra("KEY_service", serviceFilter);
                            startActivity(intent2Start);
                            finish();
                        }
                    }
                });
            }
        });
        fabByNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_history_number, null);
                AlertDialog.Builder numberDialogBuilder = new AlertDialog.Builder(HistoryFlexiActivity.this);
                numberDialogBuilder.setView(dialogView);
                numberDialogBuilder.setCancelable(false);
                numberInput = dialogView.findViewById(R.id.et_number);
                // DigitsKeyListener(false, false) accepts only the digits 0-9, with no sign or
                // decimal point, and the watcher re-validates after each edit.
                numberInput.addTextChangedListener(new NumberTextWatcher(numberInput));
                numberInput.setKeyListener(DigitsKeyListener.getInstance(false, false));
                TextView dialogTitle = dialogView.findViewById(R.id.opt_name);
                dialogTitle.setText("Find By Number");
                // The keyboard Done action takes the same path as OK. On invalid input it returns
                // false and leaves Done to the system's default handling.
                numberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                        boolean handled = false;
                        if (i == EditorInfo.IME_ACTION_DONE) {
                            if (!validateNumber()) {
                                handled = false;
                            } else {
                                numberFilter = numberInput.getText().toString();
                                numberDialog.cancel();
                                Intent intent2Start = new Intent(HistoryFlexiActivity.this, HistoryFlexiActivity.class);
                                intent2Start.putExtra("KEY_userKey", userKey);
                                intent2Start.putExtra("KEY_number", numberFilter);
                                intent2Start.putExtra("KEY_from", "");
                                intent2Start.putExtra("KEY_to", "");
                                intent2Start.putExtra("KEY_service", "");
                                startActivity(intent2Start);
                                finish();
                                handled = true;
                            }
                        }
                        return handled;
                    }
                });
                // Cancel leaves numberFilter unchanged, because only a successful OK or Done
                // writes to it.
                numberDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        numberDialog.cancel();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                });
                numberDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                // getButton returns the positive button only after show(), which is why the
                // handler is attached at this point.
                numberDialog = numberDialogBuilder.create();
                numberDialog.show();
                Button positiveButton = numberDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!validateNumber()) {
                            return;
                        } else {
                            numberFilter = numberInput.getText().toString();
                            numberDialog.cancel();
                            Intent intent2Start = new Intent(HistoryFlexiActivity.this, HistoryFlexiActivity.class);
                            intent2Start.putExtra("KEY_userKey", userKey);
                            intent2Start.putExtra("KEY_number", numberFilter);
                            intent2Start.putExtra("KEY_from", "");
                            intent2Start.putExtra("KEY_to", "");
                            intent2Start.putExtra("KEY_service", "");
                            startActivity(intent2Start);
                            finish();
                        }
                    }
                });
            }
        });
        // Both date fields start at today. The filter fields are overwritten at once, which is why
        // Cancel restores them from the starting intent.
        fabByDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_history_date, null);
                AlertDialog.Builder dateFilterBuilder = new AlertDialog.Builder(HistoryFlexiActivity.this);
                dateFilterBuilder.setView(dialogView);
                dateFilterBuilder.setCancelable(false);
                TextView dialogTitle = dialogView.findViewById(R.id.opt_name);
                dialogTitle.setText("Find By Date");
                fromDateInput = dialogView.findViewById(R.id.et_from_date);
                toDateInput = dialogView.findViewById(R.id.et_to_date);

                // Gaining focus opens the matching picker and switches to the focused background;
                // losing focus restores the normal one.
                fromDateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            view.setBackgroundResource(R.drawable.edit_text_focused);
                            showFromDatePicker();
                        } else {
                            view.setBackgroundResource(R.drawable.edit_text_normal);
                        }
                    }
                });
                toDateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            view.setBackgroundResource(R.drawable.edit_text_focused);
                            showToDatePicker();
                        } else {
                            view.setBackgroundResource(R.drawable.edit_text_normal);
                        }
                    }
                });
                // yyyy-MM-dd is the format the pickers also write, so a field holds the same shape
                // whether it was left at its default or picked.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                fromDateFilter = sdf.format(new Date());
                toDateFilter = sdf.format(new Date());
                fromDateInput.setText(fromDateFilter);
                toDateInput.setText(toDateFilter);

                dateFilterBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dateDialog.cancel();
                        fromDateFilter = getIntent().getStringExtra("KEY_from");
                        toDateFilter = getIntent().getStringExtra("KEY_to");
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                });
                dateFilterBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                dateDialog = dateFilterBuilder.create();
                dateDialog.show();
                Button positiveButton = dateDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // Takes both texts as they stand and restarts with only the date range set, and
                // the other filters set to "".
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fromDateFilter = fromDateInput.getText().toString();
                        toDateFilter = toDateInput.getText().toString();
                        dateDialog.cancel();
                        Intent intent2Start = new Intent(HistoryFlexiActivity.this, HistoryFlexiActivity.class);
                        intent2Start.putExtra("KEY_userKey", userKey);
                        intent2Start.putExtra("KEY_number", "");
                        intent2Start.putExtra("KEY_from", fromDateFilter);
                        intent2Start.putExtra("KEY_to", toDateFilter);
                        intent2Start.putExtra("KEY_service", "");
                        startActivity(intent2Start);
                        finish();
                    }
                });
            }
        });
        // Ads start only when the app_domain string is shorter than 2 characters; onResume checks
        // the same value.
        domainLength = getResources().getString(R.string.app_domain).length();
        if (domainLength < 2) {
            initAds();
        }
    }

    @Override
    public void onRefresh() {
        // Resets the limit to the first page size and marks the reply as a replacement for the
        // list; pageNumber is left as it is.
        pageLimit = 20;
        isRefreshing = true;
        swipeRefresh.setRefreshing(true);
        if (isConnected) {
            fetchHistory();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
        // When offline no reply will come to turn the spinner off, so it is stopped here.
        if (!isConnected) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same check gated initAds in onCreate, which runs before onResume, so interstitialAd
        // has been created whenever this branch runs. The listener shows the ad as soon as it
        // loads.
        if (domainLength < 2) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    showInterstitialAd();
                }
            });
        }
    }

    private void fetchHistory() {

        // HashMap.toString() gives "{key=value, ...}" text in hash order, and that text, not JSON,
        // is what gets encrypted; null filters appear as the word null.
        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("KEY_USERNAME", userName);
        jsonParams.put("KEY_USERLEVEL", String.valueOf(userLevel));
        jsonParams.put("KEY_LIMIT", String.valueOf(pageLimit));
        jsonParams.put("KEY_SERVICE", serviceFilter);
        jsonParams.put("KEY_NUMBER", numberFilter);
        jsonParams.put("KEY_FROM", fromDateFilter);
        jsonParams.put("KEY_TO", toDateFilter);
        jsonParams.put("KEY_CAT", "5");
        String jsonString = jsonParams.toString();
        // If encryption throws, a toast shows the exception and the request still goes out,
        // carrying whatever encryptedData held before.
        try {
            CryptoHelper cryptoHelper = new CryptoHelper();
            byte[] encodedString = cryptoHelper.encrypt(jsonString);
            String encodedText = CryptoHelper.encode(encodedString);
            encryptedData = encodedText;
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }

        // The blocking dialog is only for the first page; later pages show the placeholder row and
        // a refresh shows the swipe spinner.
        if (pageNumber < 2 && !isRefreshing) {
            progressDialog.show();
        }
        Request<String> stringRequest = new StringRequest(Request.Method.POST, serverUrl + "/history", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // Only the first page showed the dialog, so only then is it dismissed;
                // swipeRefresh is stopped for every reply.
                if (pageNumber < 2) {
                    progressDialog.dismiss();
                }
                swipeRefresh.setRefreshing(false);
                // The reply body is decrypted whole and parsed. A success of 1 with data 1 carries
                // rows, while 0 or data 0 means no rows.
                try {
                    CryptoHelper cryptoHelper = new CryptoHelper();
                    byte[] decodedString = cryptoHelper.decrypt(result);
                    String decodedResult = new String(decodedString);
                    JSONObject jsonObject = new JSONObject(decodedResult);
                    int KEY_SUCCESS = jsonObject.getInt("success");
                    int KEY_DATA = 0;

                    if (KEY_SUCCESS == 1) {

                        KEY_DATA = jsonObject.getInt("data");
                        if (KEY_DATA == 1) {

                            JSONArray jsonArrayHistory = jsonObject.getJSONArray("history");
                            // Every array is recreated at the length of this reply, so after the
                            // loop each holds this page's records only.
                            senderList = new String[jsonArrayHistory.length()];
                            usernameList = new String[jsonArrayHistory.length()];
                            idList = new String[jsonArrayHistory.length()];
                            receiverList = new String[jsonArrayHistory.length()];
                            amountList = new String[jsonArrayHistory.length()];
                            typeNameList = new String[jsonArrayHistory.length()];
                            costList = new String[jsonArrayHistory.length()];
                            balanceList = new String[jsonArrayHistory.length()];
                            transactionIdList = new String[jsonArrayHistory.length()];
                            lastUpdateList = new String[jsonArrayHistory.length()];
                            timeList = new String[jsonArrayHistory.length()];
                            serviceIdList = new int[jsonArrayHistory.length()];
                            serviceNameList = new String[jsonArrayHistory.length()];
                            statusList = new int[jsonArrayHistory.length()];
                            ipList = new String[jsonArrayHistory.length()];
                            requestTimeList = new String[jsonArrayHistory.length()];
                            customerNameList = new String[jsonArrayHistory.length()];
                            operatorNameList = new String[jsonArrayHistory.length()];
                            customerCodeList = new String[jsonArrayHistory.length()];
                            operatorCodeList = new String[jsonArrayHistory.length()];
                            categoryList = new String[jsonArrayHistory.length()];

                            // Removes the null placeholder that onLoadMore added. After the
                            // removal, size() equals the removed row's former index, which is the
                            // value notifyItemRemoved needs.
                            if (pageNumber > 1) {
                                historyItems.remove(historyItems.size() - 1);
                                historyAdapter.notifyItemRemoved(historyItems.size());
                            }
                            // Runs after the placeholder removal, so a refresh replaces the whole
                            // list with this reply's rows.
                            if (isRefreshing) {
                                historyItems.clear();
                            }
                            for (int i = 0; i < jsonArrayHistory.length(); i++) {
                                JSONObject jsonObjectHistory = jsonArrayHistory.getJSONObject(i);
                                senderList[i] = jsonObjectHistory.getString("sender");
                                usernameList[i] = jsonObjectHistory.getString("username");
                                idList[i] = jsonObjectHistory.getString("id");
                                receiverList[i] = jsonObjectHistory.getString("receiver");
                                amountList[i] = jsonObjectHistory.getString("amount");
                                typeNameList[i] = jsonObjectHistory.getString("type_name");
                                costList[i] = jsonObjectHistory.getString("cost");
                                balanceList[i] = jsonObjectHistory.getString("bal");
                                transactionIdList[i] = jsonObjectHistory.getString("transactionid");
                                lastUpdateList[i] = jsonObjectHistory.getString("last_update");
                                timeList[i] = jsonObjectHistory.getString("time");
                                serviceIdList[i] = jsonObjectHistory.getInt("service_id");
                                serviceNameList[i] = jsonObjectHistory.getString("service");
                                statusList[i] = jsonObjectHistory.getInt("status");
                                ipList[i] = jsonObjectHistory.getString("ip");
                                requestTimeList[i] = jsonObjectHistory.getString("req_time");
                                customerNameList[i] = jsonObjectHistory.getString("cname");
                                operatorNameList[i] = jsonObjectHistory.getString("oname");
                                customerCodeList[i] = jsonObjectHistory.getString("cCode");
                                operatorCodeList[i] = jsonObjectHistory.getString("oCode");
                                categoryList[i] = jsonObjectHistory.getString("cat");
                                // The constructor order differs from the JSON key order: id is the
                                // last argument and category the one before it.
                                historyItems.add(new HistoryItem(
                                        senderList[i],
                                        usernameList[i],
                                        receiverList[i],
                                        amountList[i],
                                        costList[i],
                                        balanceList[i],
                                        transactionIdList[i],
                                        timeList[i],
                                        serviceNameList[i],
                                        typeNameList[i],
                                        lastUpdateList[i],
                                        ipList[i],
                                        serviceIdList[i],
                                        statusList[i],
                                        requestTimeList[i],
                                        customerNameList[i],
                                        operatorNameList[i],
                                        customerCodeList[i],
                                        operatorCodeList[i],
                                        categoryList[i],
                                        idList[i]));
                                // Later pages notify each inserted row, and notifyDataSetChanged
                                // below then redraws everything in any case.
                                if (pageNumber > 1) {
                                    historyAdapter.notifyItemInserted(historyItems.size() - 1);
                                }
                            }
                            historyAdapter.notifyDataSetChanged();
                            if (pageNumber > 1) {
                                // Tells the adapter that the page has finished, so that a further
                                // scroll can fire onLoadMore again.
                                historyAdapter.setLoaded();
                            }
                        } else if (KEY_DATA == 0) {
                            // With no rows, a refresh empties the list; otherwise the last row is
                            // removed, which after a load-more is the placeholder.
                            if (isRefreshing) {
                                historyItems.clear();
                            } else if (historyItems.size() > 0) {
                                historyItems.remove(historyItems.size() - 1);
                            }
                            historyAdapter.notifyDataSetChanged();
                        }
                    } else if (KEY_SUCCESS == 0) {
                        // Handled in the same way as data 0: a refresh empties the list, and
                        // otherwise the trailing row is dropped.
                        if (isRefreshing) {
                            historyItems.clear();
                        } else if (historyItems.size() > 0) {
                            historyItems.remove(historyItems.size() - 1);
                        }
                        historyAdapter.notifyDataSetChanged();
                    } else if (KEY_SUCCESS == 2) {
                        // Codes 2 and 3, and any other unlisted code, toast a message and open
                        // FakeActivity in a cleared task, which removes this screen.
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent intent2Start = new Intent(HistoryFlexiActivity.this, FakeActivity.class);
                        intent2Start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent2Start);
                    } else if (KEY_SUCCESS == 3) {
                        Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                        Intent intent2Start = new Intent(HistoryFlexiActivity.this, FakeActivity.class);
                        intent2Start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent2Start);
                    } else {
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent intent2Start = new Intent(HistoryFlexiActivity.this, FakeActivity.class);
                        intent2Start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent2Start);
                    }
                } catch (Exception e) {
                    // A decryption or JSON failure lands here; nextPageFailed undoes the page
                    // step, so the same page can be asked for again. The refresh spinner was
                    // already stopped above.
                    if (pageNumber < 2) {
                        progressDialog.dismiss();
                    }
                    nextPageFailed();
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError uError) {
                // Network failures and timeouts after the retry follow the same rollback as a
                // parse failure.
                if (pageNumber < 2) {
                    progressDialog.dismiss();
                }
                swipeRefresh.setRefreshing(false);
                nextPageFailed();
                Toast.makeText(getApplicationContext(), uError.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley reads these form fields when it builds the request body, so KEY_DATA carries
            // the encryptedData value from that moment.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", encryptedData);
                return params;
            }
        };
        // Created on the first fetch and then reused for every later fetch in this activity.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(HistoryFlexiActivity.this);
        // A 120000 ms timeout with 1 retry; because the backoff multiplier is 1.0, the retry's
        // timeout grows to 120000 + 120000 * 1.0 = 240000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    // a next page that failed: its loading row goes, and the next scroll asks for that page again
    private void nextPageFailed() {
        // Only pages loaded by scrolling are rolled back. For example, pageNumber 3 with limit 60
        // drops back to 2 and 40, and the next scroll asks again for 3 and 60.
        if (pageNumber > 1) {
            historyItems.remove(historyItems.size() - 1);
            historyAdapter.notifyItemRemoved(historyItems.size());
            historyAdapter.setLoaded();
            pageNumber = pageNumber - 1;
            pageLimit = pageLimit - 20;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so that no queued request is processed after the activity
        // is destroyed.
        if (requestQueue != null) requestQueue.stop();
    }

    public void initAds() {
        // A new ad object each call, with its unit id read from resources; the loading check that
        // follows passes on a fresh object.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.AD_UNIT_ID));
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    private void showInterstitialAd() {
        // Guards against a missing or not-yet-loaded ad, since show() needs a loaded ad.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public void showFromDatePicker() {
        // The picker always opens at today's date, not at the date already in the field.
        calendar = Calendar.getInstance();
        dayValue = calendar.get(Calendar.DAY_OF_MONTH);
        monthValue = calendar.get(Calendar.MONTH);
        yearValue = calendar.get(Calendar.YEAR);
        datePickerDialog = new DatePickerDialog(this, (R.style.MyDatePickerDialogStyle), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                yearText = String.valueOf(year);
                // monthOfYear is zero-based, so 1 is added and single digits are padded;
                // monthOfYear 2 with dayOfMonth 5 gives month "03" and day "05".
                monthText = String.valueOf(monthOfYear + 1);
                dayText = String.valueOf(dayOfMonth);
                if (monthText.length() < 2) {
                    monthText = "0" + monthText;
                }
                if (dayText.length() < 2) {
                    dayText = "0" + dayText;
                }
                fromDateInput.setText(yearText + "-" + monthText + "-" + dayText);
            }
        }, yearValue, monthValue, dayValue);
        datePickerDialog.show();
    }

    public void showToDatePicker() {
        // Same as showFromDatePicker, but it writes the result into the to-date field.
        calendar = Calendar.getInstance();
        dayValue = calendar.get(Calendar.DAY_OF_MONTH);
        monthValue = calendar.get(Calendar.MONTH);
        yearValue = calendar.get(Calendar.YEAR);
        datePickerDialog = new DatePickerDialog(this, (R.style.MyDatePickerDialogStyle), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                yearText = String.valueOf(year);
                monthText = String.valueOf(monthOfYear + 1);
                dayText = String.valueOf(dayOfMonth);
                if (monthText.length() < 2) {
                    monthText = "0" + monthText;
                }
                if (dayText.length() < 2) {
                    dayText = "0" + dayText;
                }
                toDateInput.setText(yearText + "-" + monthText + "-" + dayText);
            }
        }, yearValue, monthValue, dayValue);
        datePickerDialog.show();
    }

    /**
     * Validates on every text change, so the error hint updates while the user types.
     */
    private class NumberTextWatcher implements TextWatcher {
        private View view;
        private NumberTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable e) {
            // Checks the view id so that only the number field triggers validation.
            if (view.getId() == R.id.et_number) {
                validateNumber();
            }
        }
    }

    private boolean validateNumber() {
        // Needs at least three characters, all digits. For example, "12" and "" fail, while "123"
        // passes.
        if (!Pattern.compile("^[0-9]{3,}$").matcher(numberInput.getText().toString()).matches()) {
            numberInput.setError("Minimum 3 digit");
            // On failure the field takes focus and the keyboard is forced visible, so the user can
            // correct the entry in place.
            requestFocusAndShowKeyboard(numberInput);
            return false;
        } else {
            numberInput.setError(null);
        }
        return true;
    }

    private void setupFabToggleAnimation(){

        final AnimatorSet fabAnimatorSet;

// Shrink the menu icon, then grow it back
        final ObjectAnimator  xPlusAnimator =
                ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        // Shrinks the icon to 20% on both axes over 50 ms; the grow-back takes 150 ms.
        final ObjectAnimator yPlusAnimator =
                ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 1.0f, 0.2f);
        final ObjectAnimator xCrossAnimator =
                ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        final ObjectAnimator yCrossAnimator =
                ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        xPlusAnimator.setDuration(50);
        yPlusAnimator.setDuration(50);

        xCrossAnimator.setDuration(150);
        yCrossAnimator.setDuration(150);

// Swap the images at the right point in the animation
        xCrossAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Runs when the grow phase starts, while the icon is smallest, and picks close
                // when the menu is open and filter when it is closed.
                fabMenu.getMenuIconView().setImageResource(fabMenu.isOpened() ? R.drawable.close : R.drawable.filter);
            }
        });

// Build animation set
        fabAnimatorSet = new AnimatorSet();
        fabAnimatorSet.play(xPlusAnimator).with(yPlusAnimator);
        // Ordering: both axes shrink together, then both grow together after the shrink ends.
        fabAnimatorSet.play(xCrossAnimator).with(yCrossAnimator).after(xPlusAnimator);
        // OvershootInterpolator with tension 2 lets the icon grow briefly past full size before it
        // settles at 1.0.
        fabAnimatorSet.setInterpolator(new OvershootInterpolator(2));
        fabMenu.setIconToggleAnimatorSet(fabAnimatorSet);
    }

    private void requestFocusAndShowKeyboard(final View v) {
        // The keyboard is forced visible only if the view actually took focus.
        if (v.requestFocus())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
