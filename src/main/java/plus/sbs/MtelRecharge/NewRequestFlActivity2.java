/*
 * Shows a three-column grid of operators for one service and country, loaded from the server, and
 * opens NewRequestFlActivity3 for the operator the user taps. onCreate reads session values from
 * the "MyPref" preferences and the service and country from the launching intent, builds the two
 * tabs and the toolbar, and calls loadOperators only when the connection check passes.
 * loadOperators encrypts the user name, level and country id, posts them with the user key and
 * device id to "/intOptList", then decrypts the reply and fills three parallel arrays and the
 * adapter list. Each operator's icon is cached through cacheOperatorIcon and downloadIcon. The
 * click handler reads the same arrays by position, so it relies on a successful load having filled
 * them.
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

import java.io.File;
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
import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;

public class NewRequestFlActivity2 extends AppCompatActivity {

    /**
     * Parallel arrays indexed by grid position: the code, name and pid at one index describe one
     * operator. They are allocated and filled in the success branch of the operator-list response.
     */
    private String[] operatorCodes;
    private String[] operatorNames;
    private  String[] operatorPids;
    /**
     * Backing list handed to the adapter; one Operator2 is appended per operator in a successful
     * response.
     */
    private ArrayList<Operator2> operatorList;
    private OperatorAdapter operatorAdapter;
    private RecyclerView  operatorRecyclerView;
    private ProgressDialog progressDialog;
    private String userName;
    private int userLevel;
    private String deviceId;
    private String brandName;
    private int serviceId;
    private String serviceName;
    private Toolbar toolbar;
    private int lockStatus;

    private String serverUrl;


    /**
     * Set by loadOperators before the request is queued and read later by getParams when Volley
     * builds the POST body. If encryption throws, it keeps its earlier value, which is null on the
     * first load.
     */
    private String encryptedData;
    private String userKey;
    private String countryId;
    private String countryName;
    private GridLayoutManager layoutManager;
    private ConnectionChecker connectionChecker;
    /**
     * Sampled once in onCreate; it decides whether loadOperators runs at all.
     */
    private Boolean isConnected = false;
    /**
     * Base URL that downloadIcon prefixes to each "<name>.png" file name.
     */
    private String iconUrl = "";

    public NewRequestFlActivity2() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_request_fl_2);

        operatorList = new ArrayList<>();


        iconUrl =getResources().getString(R.string.icon_url);
        // Missing string keys come back as null and missing int keys as 0, so lockStatus is 0
        // unless a value was stored.
        SharedPreferences pref =getSharedPreferences("MyPref", MODE_PRIVATE);
        userName = pref.getString("KEY_userName", null);
        userLevel = pref.getInt("KEY_type", 0);
        deviceId = pref.getString("KEY_deviceId", null);
        brandName = pref.getString("KEY_brand", null);
        serverUrl  = pref.getString("KEY_url", null);
        lockStatus = pref.getInt("KEY_lock", 0);

        Intent intent = getIntent();
        userKey = intent.getStringExtra("KEY_userKey");
        serviceId = intent.getIntExtra("KEY_serviceId",0);
        serviceName = intent.getStringExtra("KEY_serviceName");
        countryId = intent.getStringExtra("KEY_countryId");
        countryName = intent.getStringExtra("KEY_countryName");

        TabHost tabHost = findViewById(R.id.tabHost);
        //call setup() before adding the tabs
        tabHost.setup();
        // The first tab's tag and label are both the service name passed in the intent.
        TabHost.TabSpec spec=tabHost.newTabSpec(serviceName);

        //Tab 1
        spec.setContent(R.id.tab1);
        spec.setIndicator(serviceName);
        tabHost.addTab(spec);

        // Second tab, labelled "Reports", shows the tab2 content.
        TabHost.TabSpec specs=tabHost.newTabSpec("Reports");
        specs.setContent(R.id.tab2);
        specs.setIndicator("Reports");
        tabHost.addTab(specs);


        toolbar=findViewById(R.id.tool_bar);
        toolbar.setTitle(brandName);
        setSupportActionBar(toolbar);

        ImageView secureIcon = toolbar.findViewById(R.id.image_view_secure);
        // Only a stored value of 1 shows the secure icon; any other value, including the default
        // 0, shows the no-security icon.
        if(lockStatus==1) {
            secureIcon.setImageResource(R.drawable.secure);
        }else{
            secureIcon.setImageResource(R.drawable.no_security);
        }


        //Enabling back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        //Navigation icon opens the home screen
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NEW_TASK together with CLEAR_TASK starts SecondActivity in a fresh task with the
                // old one cleared, so Back does not return to this screen.
                Intent i = new Intent(NewRequestFlActivity2.this, SecondActivity.class);
                i.putExtra("KEY_userKey",userKey);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });

        // Non-cancelable, so the user cannot dismiss it. loadOperators shows it, and every
        // response branch, the parse-failure catch and the network error listener dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        connectionChecker = new ConnectionChecker(getApplicationContext());
        isConnected = connectionChecker.isConnected();

        // Both are built with this activity and the user key; the instances are not kept in
        // fields.
        new HomeMenu(NewRequestFlActivity2.this,userKey);
        new SessionTracker(NewRequestFlActivity2.this,userKey);

        // Operator Grid Item
        layoutManager = new GridLayoutManager(this, 3);
        operatorRecyclerView = findViewById(R.id.recycler_view_operator);
        operatorRecyclerView.setHasFixedSize(true);
        operatorRecyclerView.setLayoutManager(layoutManager);

        // With no connection, no request is sent and the grid stays empty.
        if (isConnected){
            loadOperators();
        }else {
            Toast.makeText(getApplicationContext(),"No Internet Connection.",Toast.LENGTH_LONG).show();
        }

        operatorRecyclerView.addOnItemTouchListener(new ItemClickListener(this, new ItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position indexes the parallel arrays filled by the operator-list
                // response, so all three values belong to the same operator.
                String selectedOperatorCode  = operatorCodes[position];
                String selectedOperatorName  = operatorNames[position];
                String selectedOperatorPid  = operatorPids[position];

                // Forwards the service, the country and the chosen operator's code, name and pid
                // to the next step of the request.
                Intent i = new Intent(NewRequestFlActivity2.this, NewRequestFlActivity3.class);
                i.putExtra("KEY_userKey",userKey);
                i.putExtra("KEY_serviceId",serviceId);
                i.putExtra("KEY_serviceName",serviceName);
                i.putExtra("KEY_countryId",countryId);
                i.putExtra("KEY_countryName",countryName);
                i.putExtra("KEY_operatorCode",selectedOperatorCode);
                i.putExtra("KEY_operatorName",selectedOperatorName);
                i.putExtra("KEY_pId",selectedOperatorPid);
                startActivity(i);
            }
        }));

    }

    /**
     * Returns the space available on external storage in megabytes as the product of free blocks
     * and block size divided by 1,048,576. Example: 512 free blocks of 4096 bytes give 2,097,152
     * bytes, so the result is 2.0.
     */
    private float getFreeStorageMb() {
        StatFs s = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long availableBlocks;
        long blocksize;
        // The long-valued getters exist from API 18 (JELLY_BEAN_MR2); older devices use the
        // int-valued ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blocksize = s.getBlockSizeLong();
            availableBlocks = s.getAvailableBlocksLong();
        } else {
            blocksize = s.getBlockSize();
            availableBlocks = s.getAvailableBlocks();

        }
        // The multiplication is done in long before the float division.
        return availableBlocks * blocksize / 1.048576E6f;
    }

    /**
     * Ensures that "<iconCode>.png" is in the app's external "images" directory. It downloads the
     * icon only when the file is absent and more than 1 MB is free; otherwise it shows a
     * low-memory toast.
     */
    private void cacheOperatorIcon(String iconCode){
        String path = this.getExternalFilesDir("images").toString();

        File imgFile = new File(path + "/" + iconCode+ ".png");

        boolean IsIconAvailable = false;

        if(imgFile.exists()){
            IsIconAvailable=true;
        }

        if(!IsIconAvailable) {
            if(getFreeStorageMb()>1) {
                downloadIcon(path, iconCode);
            }else{
                Toast.makeText(
                        getApplicationContext(),
                        "Your Phone Memory Low",
                        Toast.LENGTH_SHORT
                ).show();
            }
        }
    }

    /**
     * Fetches iconUrl plus "<name>.png" into downloadPath under the same file name. Nothing
     * happens on success; on error, any file left at that path is deleted, so the next existence
     * check in cacheOperatorIcon treats the icon as missing and downloads it again.
     */
    private void downloadIcon(String downloadPath, String downloadFileName){
        String iconFileName = downloadFileName + ".png";

        PRDownloader.download(this.iconUrl + iconFileName, downloadPath,iconFileName).build().start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {

            }

            @Override
            public void onError(Error error) {
                String imagePath = downloadPath + "/" + iconFileName;
                File imgFile = new  File(imagePath);
                if(imgFile.exists()){
                    imgFile.delete(); // Remove the icon file at this path
                }

            }
        });

    }

    /**
     * Rejects null, empty or whitespace-only text and the literal string "null". Example: "  " and
     * "null" give false, and a country name such as "Kenya" gives true.
     */
    private boolean isValidText(String val) {
        if (val == null) return false;
        if (val.trim().isEmpty()) return false;
        if (val.trim().length() <= 0) return false;
        if (val.equals("null")) return false;
        return true;
    }

    /**
     * Sends one encrypted operator-list request and fills the grid from the decrypted reply.
     */
    private void loadOperators() {
        Map<String, String> maps = new HashMap<String, String>();
        // String.valueOf turns a missing (null) user name into the text "null".
        maps.put("KEY_USERNAME", String.valueOf(userName));
        maps.put("KEY_USERLEVEL", String.valueOf(userLevel));
        maps.put("KEY_COUNTRY", countryId);

        try {
            CryptoHelper crypto = new CryptoHelper();
            // The whole map is encrypted as the text produced by HashMap.toString, in the form
            // {key=value, key=value}.
            String stringSavingData = maps.toString();
            byte[] rawData = crypto.encrypt(stringSavingData);
            encryptedData = CryptoHelper.encode(rawData);
        } catch (Exception e) {
            Toast.makeText(
                    getApplicationContext(),
                    e.toString(),
                    Toast.LENGTH_LONG
            ).show();
        }


        progressDialog.show();

        Request<String> operatorListRequest = new StringRequest(Request.Method.POST,
                serverUrl + "/intOptList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            CryptoHelper crypto = new CryptoHelper();
                            // The body is decrypted before JSON parsing, so a decrypt or parse
                            // failure reaches the catch block.
                            String responseData = new String(crypto.decrypt(response));

                            JSONObject jsonObject = new JSONObject(responseData);
                            // Reply codes: 1 carries the operator list, 0 means no operators, 2 is
                            // a time-out and 3 a blocked IP. Any other value is handled like a
                            // time-out; codes 2, 3 and the others move to FakeActivity in a
                            // cleared task.
                            int success = jsonObject.getInt("success");

                            if (success==1){

                                // The operators come under the JSON key "oparator", spelled as the
                                // server sends it; each array is sized to that JSON array's
                                // length.
                                JSONArray jsonArray = jsonObject.getJSONArray("oparator");
                                operatorCodes = new String[jsonArray.length()];
                                operatorNames = new String[jsonArray.length()];
                                operatorPids = new String[jsonArray.length()];

                                for (int position=0;position<jsonArray.length();position++){

                                    JSONObject operator = jsonArray.getJSONObject(position);
                                    operatorCodes[position] = operator.getString("oid");
                                    operatorNames[position] = operator.getString("name");
                                    operatorPids[position]= operator.getString("pid");

                                    // The icon file name is the operator name in lower case with
                                    // spaces removed; for example, "Mobile One" becomes
                                    // "mobileone".
                                    cacheOperatorIcon(operatorNames[position].toLowerCase().replaceAll(" ","")); //Cache Operator Icon

                                    // The adapter item gets only the code and name; the pid is
                                    // kept only in operatorPids.
                                    operatorList.add(new Operator2(operatorCodes[position], operatorNames[position]));
                                }

                                // A new adapter is built over operatorList on each successful
                                // load.
                                operatorAdapter = new OperatorAdapter(NewRequestFlActivity2.this, operatorList);
                                operatorRecyclerView.setAdapter(operatorAdapter);
                                operatorAdapter.notifyDataSetChanged();

                                TextView operatorText =findViewById(R.id.tv_operator);
                                String operatorTitle = "";
                                // With a usable country name the title becomes "<country> > Choose
                                // Operator:". Otherwise countryName is replaced by serviceName and
                                // the title is "Choose Operator:", so later taps send the service
                                // name as KEY_countryName.
                                if(isValidText(countryName)){
                                    operatorTitle = countryName+" > Choose Operator:" ;
                                }else{
                                    countryName = serviceName;
                                    operatorTitle = "Choose Operator:" ;
                                }
                                operatorText.setText(operatorTitle);

                                progressDialog.dismiss();
                            }else if(success==0){
                                progressDialog.dismiss();
                                Toast.makeText(NewRequestFlActivity2.this, "No Operator", Toast.LENGTH_SHORT).show();
                            }
                            else if(success==2){
                                progressDialog.dismiss();
                                Toast.makeText(
                                        getApplicationContext(),
                                        " Time Out. ",
                                        Toast.LENGTH_LONG
                                ).show();
                                // Opens FakeActivity in a new, cleared task.
                                Intent intent = new Intent(NewRequestFlActivity2.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                            else if(success==3){
                                progressDialog.dismiss();
                                Toast.makeText(
                                        getApplicationContext(),
                                        " Ops! Your IP was blocked! ",
                                        Toast.LENGTH_LONG
                                ).show();

                                Intent intent = new Intent(NewRequestFlActivity2.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);

                            }else{
                                progressDialog.dismiss();
                                Toast.makeText(
                                        getApplicationContext(),
                                        " Time Out. ",
                                        Toast.LENGTH_LONG
                                ).show();
                                Intent intent = new Intent(NewRequestFlActivity2.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }

                        }
                        catch (Exception e) {


                            progressDialog.dismiss();
                            Toast.makeText(NewRequestFlActivity2.this,e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        progressDialog.dismiss();
                        Toast.makeText(NewRequestFlActivity2.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {

            // Volley calls this when it builds the body, after loadOperators has set
            // encryptedData; the user key and device id go in clear next to the encrypted block.
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("KEY_USERKEY",userKey);
                params.put("KEY_DEVICE",deviceId);
                params.put("KEY_DATA", encryptedData);


                return params;
            }
        };
        // A new queue is made for each load. The request waits up to 120,000 ms and is retried
        // once, with a backoff multiplier of 1.0.
        RequestQueue rq = Volley.newRequestQueue(this);
        operatorListRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 60 * 1000,
                1, 1.0f));
        rq.add(operatorListRequest);
    }
}
