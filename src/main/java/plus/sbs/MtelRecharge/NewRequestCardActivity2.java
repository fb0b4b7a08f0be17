/*
 * Fetches the card operators for one service and country from the server, shows them as a
 * three-column grid, and opens NewRequestCardActivity3 for the tapped operator. onCreate reads the
 * saved preferences and the intent extras, then builds the tabs and the toolbar. If a connection
 * is found, it calls loadOperators, which posts an encrypted request to apiUrl + "/getCardOpt". A
 * reply with success 1 fills opIds, opNames and operatorList in one loop, in the same order, and
 * asks cacheOperatorIcon to fetch each missing icon PNG into external storage. The click handler
 * then uses the tapped position as an index into those arrays.
 */
package plus.sbs.MtelRecharge;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Values read once in onCreate are kept in fields so that the request callbacks and the click
 * handlers can use them later.
 */
public class NewRequestCardActivity2 extends AppCompatActivity {
    private RecyclerView recyclerView;
    private ConnectionChecker networkHelper;
    /**
     * Checked only once, in onCreate. A connection that comes up later does not start a load,
     * because loadOperators is called only from there.
     */
    private Boolean hasInternet = false;
    private GridLayoutManager gridLayoutManager;
    private Toolbar toolbar;
    private OperatorAdapter operatorAdapter;
    /**
     * Gains one Operator2 per entry of a successful reply, in the same order as opIds and opNames.
     * Adapter position n therefore matches index n of both arrays.
     */
    private ArrayList<Operator2> operatorList;
    /**
     * onCreate overwrites these empty defaults with stored preferences and intent extras, which
     * are null when a key is absent. apiUrl is the base address, and each request appends a path
     * to it.
     */
    private String deviceId = "", userName = "", brand = "", serviceName = "", apiUrl = "";
    private String userKey = "";
    /**
     * lockStatus 1 shows the secure icon; any other value, including the default 0, shows
     * no_security.
     */
    private int serviceId, lockStatus;

    private ProgressDialog progressDialog;
    /**
     * Holds the encrypted and encoded parameter text built in loadOperators. getParams reads it
     * when Volley sends the request, so it is assigned before the request is queued.
     */
    private String requestData = "";
    /**
     * Loaded from R.string.icon_url. A file name such as "myop.png" is appended directly, with no
     * separator added between them.
     */
    private String iconUrl = "";

    /*************** sd card access *********/
    private float getFreeSpaceMb() {
        // Measures the free space on the shared external storage root as available blocks times
        // block size, converted to megabytes.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long availableBlocks, blockSize;
        // API 18 and later provide getters that return long; older versions fall back to the int
        // getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        // Example: 512 free blocks of 4096 bytes give 2,097,152 bytes, and 2,097,152 / 1,048,576 =
        // 2.0 MB. Dividing by a float keeps the fraction, so half a megabyte gives 0.5 rather than
        // 0.
        return (availableBlocks * blockSize) / (float) (1024 * 1024);
    }
    /**
     * Makes sure iconName.png exists in an images folder under the app's directory in external
     * storage. A download starts only when the file is absent and more than 1 MB is free. A file
     * that already exists is never fetched again.
     */
    private void cacheOperatorIcon(String iconName) {
        String saveDir =  Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/" + getApplicationContext().getPackageName() + "/images";

        File dirFile = new File (saveDir);
        if (!dirFile.exists()) {
            // The downloader writes into this folder, so the folder and any missing parent folders
            // are created first.
            dirFile.mkdirs();
        }
        // Example: iconName "myop" gives .../images/myop.png, which is the same path downloadIcon
        // writes.
        String path = saveDir + "/" + iconName + ".png";
        File file = new File(path);
        if(!file.exists()){
            float freeSpace = getFreeSpaceMb();
            // The test is strictly greater than 1.0, so exactly 1.0 MB free shows the low-memory
            // toast and skips the download.
            if (freeSpace>1.0){
                downloadIcon(saveDir,iconName);
            }else {
                Toast.makeText(getApplicationContext(),"Your Phone Memory Low",Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Starts an asynchronous download of iconUrl + iconName + ".png" into dir under the same file
     * name, and returns at once.
     */
    private void downloadIcon(String dir, String iconName) {
        String fileName = iconName+".png";
        PRDownloader.download(iconUrl+fileName, dir, fileName)
            .build()
            .start(new OnDownloadListener() {
                // Nothing to do on success, because the file is already at the path
                // cacheOperatorIcon checks.
                @Override
                public void onDownloadComplete() {
                }

                // remove a partly written file
                @Override
                public void onError(Error error) {
                    // Once the leftover file is deleted, a later cacheOperatorIcon call finds no
                    // file and downloads the icon again instead of keeping a broken one.
                    String path = dir+"/"+fileName;
                    File file = new File(path);
                    if (file.exists())
                        file.delete();
                }
            });
    }
/*************** end sd card access *********/

    /** onClick handle item **/
    private String[] opIds;
    /**
     * Parallel to opIds. Both arrays are filled only by a success-1 reply in loadOperators and are
     * indexed by the click handler.
     */
    private String[] opNames;
    /**
     * countryId is sent to the server as KEY_COUNTRY. countryName forms the heading and is passed
     * on to the next screen.
     */
    private String countryName = "", countryId = "";

    /**
     * The preferences and extras are read before the views are built, because the tab labels and
     * the toolbar title use them. The operator request starts only after the recycler view has its
     * layout manager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_request_card_2);
        LocalDatabase db = new LocalDatabase(this);
        operatorList = new ArrayList<>();
        iconUrl = getResources().getString(R.string.icon_url);

        // Values stored under "MyPref". Each getString call here returns null when its key is
        // absent.
        SharedPreferences sp= getSharedPreferences("MyPref", MODE_PRIVATE);
        userName = sp.getString("KEY_userName",null);
        deviceId = sp.getString("KEY_deviceId",null);
        brand = sp.getString("KEY_brand",null);
        apiUrl = sp.getString("KEY_url",null);
        lockStatus = sp.getInt("KEY_lock", 0);

        Intent i = getIntent();
        userKey = i.getStringExtra("KEY_userKey");
        // Defaults to 0 when the extra is missing.
        serviceId = i.getIntExtra("KEY_serviceId", 0);
        serviceName = i.getStringExtra("KEY_serviceName");
        countryId = i.getStringExtra("KEY_countryId");
        countryName = i.getStringExtra("KEY_countryName");

        // Create Tab Host
        TabHost tabHost = findViewById(R.id.tabHost);
        // setup() has to run before addTab when the TabHost comes from the layout by id.
        tabHost.setup();
        // serviceName is used as both the tag and the label of the first tab.
        TabHost.TabSpec tab1 = tabHost. newTabSpec(serviceName);
        tab1.setContent(R.id.tab1);
        tab1.setIndicator(serviceName);
        tabHost.addTab(tab1);
        TabHost.TabSpec tab2 = tabHost. newTabSpec("Reports");
        tab2.setContent(R.id.tab2);
        tab2.setIndicator("Reports");
        tabHost.addTab(tab2);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView img = toolbar.findViewById(R.id.image_view_secure);
        if (lockStatus == 1) img.setImageResource(R.drawable.secure);
        else img.setImageResource(R.drawable.no_security);

        // Home
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home button returns to SecondActivity with only the user key. NEW_TASK
                // together with CLEAR_TASK removes the activities in the current task, so Back
                // does not lead back here.
                Intent i = new Intent(NewRequestCardActivity2.this, SecondActivity.class);
                i.putExtra("KEY_userKey", userKey);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        progressDialog = new ProgressDialog(NewRequestCardActivity2.this);
        progressDialog.setMessage("Loading.....");
        // Not cancelable, so the user cannot close it; the response and error callbacks dismiss
        // it.
        progressDialog.setCancelable(false);
        // Generate A Connection Checker Object
        networkHelper = new ConnectionChecker(getApplicationContext());
        hasInternet = networkHelper.isConnected();
        HomeMenu hm = new HomeMenu(this, userKey);
        SessionTracker st = new SessionTracker(this, userKey);

// recycle view grid
        gridLayoutManager = new GridLayoutManager(NewRequestCardActivity2.this, 3);
        recyclerView = findViewById(R.id.recycler_view_card_operator);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);

// *** Load Operator function
        if (hasInternet) { loadOperators(); }
        else {Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();}

// *** item click listener
        recyclerView.addOnItemTouchListener(new ItemClickListener(this, new ItemClickListener.ItemClickCallback()
        {
            @Override   // element click
            public void onItemClick(View view, int position) {
                // Passes on the user, the service, the country name and the chosen operator. The
                // tapped position indexes opIds and opNames, which follow operatorList's order.
                Intent i = new Intent(NewRequestCardActivity2.this, NewRequestCardActivity3.class);
                i.putExtra("KEY_userKey", userKey);
                i.putExtra("KEY_serviceId", serviceId);
                i.putExtra("KEY_serviceName", serviceName);
                i.putExtra("KEY_opId", opIds[position]);
                i.putExtra("KEY_opName", opNames[position]);
                i.putExtra("KEY_countryName", countryName);
                startActivity(i);
            }
        }));

    } // end oncreate

// load operators   ************************
    private void loadOperators() {
        // These inner parameters are encrypted together as one string. The user key and the device
        // id are sent separately, in clear, by getParams.
        Map<String, String> params = new HashMap<>();
        params.put("KEY_USERNAME", userName);
        params.put("KEY_SERVICE", String.valueOf(serviceId));
        params.put("KEY_COUNTRY", countryId);

        System.out.println("para =================>>> "+ params);
        try {
            CryptoHelper cryptoHelper = new CryptoHelper();
            // HashMap.toString produces text such as "{KEY_SERVICE=5, KEY_USERNAME=...}" in no
            // fixed order, and that text is what gets encrypted. If this step throws, a toast is
            // shown and the request is still sent with the earlier requestData, which starts as
            // "".
            byte[] reqParams = cryptoHelper.encrypt(params.toString());
            requestData = CryptoHelper.encode(reqParams);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
        progressDialog.show();
        Request<String> operatorListRequest = new StringRequest(Request.Method.POST, apiUrl + "/getCardOpt",
                new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) { progressDialog.dismiss();
                // The dialog is dismissed at the top of the callback, so every branch below leaves
                // it closed.
                String json = null;
                try {
                    CryptoHelper cryptoHelper = new CryptoHelper();
                    // The response body is decrypted to bytes, turned into text with the
                    // platform's default charset, and parsed as a JSON object carrying an int
                    // "success".
                    byte[] encRespBytes = cryptoHelper.decrypt(response);
                    json = new String(encRespBytes);
                    JSONObject responseObj = new JSONObject(json);
                    int success = responseObj.getInt("success");
                    // 1 lists the operators and 0 shows the server's "error" text. 2, 3 and any
                    // other code show a toast and restart at FakeActivity with the task cleared.
                    if (success == 1) {  //success
                        JSONArray jsonArray = responseObj.getJSONArray("opList");
                        // Both arrays are sized to the list. An empty "opList" leaves zero-length
                        // arrays and an empty grid.
                        opIds = new String[jsonArray.length()];
                        opNames = new String[jsonArray.length()];

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            opIds[i] = obj.getString("comCode");
                            opNames[i] = obj.getString("oname");
                            // Example: "My Op" becomes "myop", so the icon looked up is myop.png.
                            String opImageName = opNames[i].toLowerCase().replaceAll(" ", "");
                            cacheOperatorIcon(opImageName);
                            operatorList.add(new Operator2(opIds[i], opNames[i]));
                        }
                        operatorAdapter = new OperatorAdapter(NewRequestCardActivity2.this, operatorList);
                        recyclerView.setAdapter(operatorAdapter);
                        operatorAdapter.notifyDataSetChanged();
                        TextView tv = findViewById(R.id.tv_operator);
                        // Example: "Kenya" gives "Kenya > Choose Operator:"; null, a blank name or
                        // "null" gives "Choose Operator:".
                        String title = isValidText(countryName) ? countryName + " > Choose Operator:" : "Choose Operator:";
                        tv.setText(title);
                    } else if (success == 0) {
                        String error = responseObj.getString("error");
                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                    } else if (success == 2) {
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(NewRequestCardActivity2.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else if (success == 3) {
                        Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(NewRequestCardActivity2.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); // flag to clear stack
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(NewRequestCardActivity2.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); // flag to clear stack
                        startActivity(intent);
                    }
                } catch (Exception e) { progressDialog.dismiss();
                    // Catches failures in decryption, in JSON parsing or from a missing key, and
                    // shows the exception text.
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) { progressDialog.dismiss();
                // Runs on network or HTTP failure once the retry policy is used up.
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            } }) // end request
        { @Override protected Map<String, String> getParams() {
                // Volley calls this when it builds the form body, so KEY_DATA carries the value
                // requestData holds at send time.
                Map<String, String> params = new HashMap<>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", requestData);
                return params;
            } };
        RequestQueue requestQueue = Volley.newRequestQueue(NewRequestCardActivity2.this);
        // The first attempt waits up to 120000 ms and one retry is allowed. Volley raises the
        // timeout by timeout × multiplier (1.0) before retrying, so the retry waits up to 240000
        // ms.
        operatorListRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        requestQueue.add(operatorListRequest);
    }

    private boolean isValidText(String data){
        // Example: " Kenya " passes; null, "", "   " and the exact text "null" fail.
        boolean valid = (data != null && !data.trim().isEmpty() && data.trim().length()>0 && !data.equals("null"));
        return valid;
    }

} // end class
