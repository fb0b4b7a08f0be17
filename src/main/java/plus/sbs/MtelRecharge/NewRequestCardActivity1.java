/*
 * Shows a card-service screen that reads session values from shared preferences and the launching
 * intent, builds two tabs and a toolbar, and, if a connection is present, posts one encrypted
 * request for the service's card data. The decrypted reply fills a country grid when "cList" has
 * more than one entry, and an operator grid otherwise. Missing icons are downloaded to external
 * storage as the rows are read. Tapping a grid cell opens the next screen, passing the id and name
 * stored at that cell's position in parallel arrays. Reply codes 2, 3 and any unknown code send
 * the user to FakeActivity on a cleared task.
 */
package plus.sbs.MtelRecharge;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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

public class NewRequestCardActivity1 extends AppCompatActivity {

    private Toolbar toolBar;
    private ProgressDialog progressDialog;
    private ConnectionChecker connectionChecker;

    private GridLayoutManager countryLayoutManager; // LayoutManager for the Countries List
    private RecyclerView countryRecycler; // RecyclerView for the Countries List
    private CountryAdapter countryAdapter; // Adapter for the Countries List
    private ArrayList<Country> countryList; // List of Country objects

    /**
     * Filled in loadCards in the same order as countryList, so a grid position indexes both arrays
     * and the list alike.
     */
    private String[] countryIds; // Array of country IDs for the Country List
    private String[] countryNames; // Array of country names for the Country List

    private GridLayoutManager operatorLayoutManager; // LayoutManager for the Operator List
    private RecyclerView operatorRecycler; // RecyclerView for the Operator List
    private OperatorAdapter operatorAdapter; // Adapter for the Operator List
    private ArrayList<Operator2> operatorList; // List of Operator objects

    /**
     * Filled alongside operatorList, so the operator grid's click position picks the matching code
     * and name.
     */
    private String[] operatorCodes; // Array of operator codes for the Operator List
    private String[] operatorNames; // Array of operator names for the Operator List

    /**
     * Start empty; onCreate overwrites all but encryptedData from resources, preferences and the
     * intent, and loadCards sets encryptedData before the request reads it.
     */
    private String iconUrl = "",brandTitle = "",userKey = "",deviceId ="",userName = "",serviceName = "",baseUrl = "",encryptedData = "";
    /**
     * serviceId defaults to 0 when the intent lacks it; lockState is 1 for the secure toolbar
     * icon, else the no-security icon.
     */
    private int serviceId, lockState;
    private Boolean hasInternet = false;

    /**
     * Free space on external storage in megabytes; for example 4096-byte blocks times 512
     * available blocks gives 2,097,152 bytes, which is 2.0 MB.
     */
    private float getFreeSpaceMb() {
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long freeBytes;
        // The long-returning StatFs getters exist only from API 18, so older devices use the int
        // getters, cast to long before multiplying to avoid int overflow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            freeBytes = fs.getBlockSizeLong() * fs.getAvailableBlocksLong();
        }
        else {
            freeBytes = (long) fs.getBlockSize() * fs.getAvailableBlocks();
        }
        // Float division keeps the fractional part, so 1.5 MB stays 1.5 rather than 1.
        return (float) (freeBytes / (1024f * 1024f));
    }

    /**
     * Checks the app's images folder for "<fileName>.png" and starts a download only if the file
     * is absent and more than 1 MB is free, so icons are fetched once and reused.
     */
    private void downloadIconIfMissing (String fileName){
        String pathToStorage = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + "/Android/data/"
                + getApplicationContext().getPackageName()
                + "/images";
        File folder = new File(pathToStorage);

        if (!folder.exists()) {
            // The mkdirs result is ignored; if the folder cannot be made the download below fails
            // and its error handler runs.
            folder.mkdirs();
        }

        String fileAddress = pathToStorage + "/" + fileName + ".png";
        File file = new File(fileAddress);

        if (!file.exists()) {
            // Exactly 1 MB or less free shows a toast instead of downloading.
            if(getFreeSpaceMb() > 1) {
                downloadIcon(pathToStorage, fileName);
            }
            else {
                Toast.makeText(getApplicationContext(), "Your Phone Memory Low", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Downloads iconUrl followed directly by "<fileName>.png", with no separator added, into
     * dirPath under the same file name.
     */
    private void downloadIcon (final String dirPath,final String fileName){
        final String url =  iconUrl + fileName + ".png";
        final String iconFileName = fileName + ".png";
        PRDownloader
                .download(url, dirPath, iconFileName)
                .build()
                .start(new OnDownloadListener() {
                    @Override
                    public void onError(Error err) {
                        // Remove a partially downloaded icon
                        String fileAddress = dirPath + "/" + iconFileName;
                        File file = new File(fileAddress);

                        // Deleting the leftover file lets a later downloadIconIfMissing call see
                        // it as missing and try again.
                        if(file.exists()) {
                            file.delete();
                        }
                    }

                    @Override
                    public void onDownloadComplete() {
                    }
                });
    }

    /**
     * Encrypts the user name and service id, posts them with the user key and device id, and
     * builds one of the two grids from the decrypted reply.
     */
    private void loadCards() {
        Map<String, String> params = new HashMap<>();
        params.put("KEY_USERNAME", userName);
        params.put("KEY_SERVICE", String.valueOf(serviceId));

        try {
            CryptoHelper c = new CryptoHelper();
            // The payload is the Map's toString text, such as "{KEY_SERVICE=5, KEY_USERNAME=abc}";
            // HashMap gives no fixed key order.
            byte[] dataEncrypt = c.encrypt(params.toString());
            encryptedData = CryptoHelper.encode(dataEncrypt);
        }
        catch (Exception err) {
            Toast.makeText(getApplicationContext(), err.toString(), Toast.LENGTH_SHORT).show();
        }
        // Shown before the request; both the success and error callbacks dismiss it, since the
        // dialog cannot be cancelled by the user.
        progressDialog.show();

        String url = baseUrl + "/getCardCnt";
        Request<String> qr;

        qr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // inside on response method.
                progressDialog.dismiss();
                try {
                    CryptoHelper c = new CryptoHelper();
                    String decrypted = new String(c.decrypt(response));

                    // The reply body is itself encrypted, so it is decrypted before JSON parsing;
                    // a decrypt or parse failure lands in the catch below.
                    JSONObject respObj = new JSONObject(decrypted);
                    int success = respObj.getInt("success");

                    if(success == 1) {
                        JSONArray countryArray = respObj.getJSONArray("cList");

                        // With zero or one country the reply must carry "opList" instead; if it
                        // does not, getJSONArray throws and the catch shows the error.
                        if(countryArray.length() > 1) { // More than one country: show the country list
                            countryRecycler.setVisibility(View.VISIBLE);
                            countryIds = new String[countryArray.length()];
                            countryNames = new String[countryArray.length()];

                            for (int m = 0; m < countryArray.length(); m++) {
                                JSONObject dataObj = countryArray.getJSONObject(m);
                                countryIds[m] = dataObj.getString("cntID");
                                countryNames[m] = dataObj.getString("cname");

                                // Icon names are the lower-cased name with spaces removed, for
                                // example "Sri Lanka" becomes "srilanka", fetched as
                                // "srilanka.png".
                                String icon = countryNames[m].toLowerCase().replaceAll(" ", "");
                                downloadIconIfMissing(icon);
                                // Appending keeps countryList aligned with countryIds because the
                                // list is created empty in onCreate and loadCards runs once per
                                // screen.
                                countryList.add(new Country(countryIds[m], countryNames[m]));
                            }
                            countryAdapter = new CountryAdapter(NewRequestCardActivity1.this, countryList);
                            countryRecycler.setAdapter(countryAdapter);
                            countryAdapter.notifyDataSetChanged();
                            TextView labelText = findViewById(R.id.tv_operator);
                            labelText.setText("Choose Country:");
                        }
                        else { // Otherwise show the operator list
                            // Only the chosen grid is made visible; the other keeps whatever
                            // visibility the layout gives it.
                            operatorRecycler.setVisibility(View.VISIBLE);
                            JSONArray operatorArray = respObj.getJSONArray("opList");

                            operatorCodes = new String[operatorArray.length()];
                            operatorNames = new String[operatorArray.length()];
                            for (int k = 0; k < operatorArray.length(); k++) {
                                JSONObject dataObj = operatorArray.getJSONObject(k);
                                operatorCodes[k] = dataObj.getString("comCode");
                                operatorNames[k] = dataObj.getString("oname");

                                String icon = operatorNames[k].toLowerCase().replaceAll(" ", "");
                                downloadIconIfMissing(icon);
                                operatorList.add(new Operator2(operatorCodes[k], operatorNames[k]));
                            }
                            operatorAdapter = new OperatorAdapter(NewRequestCardActivity1.this, operatorList);
                            operatorRecycler.setAdapter(operatorAdapter);
                            operatorAdapter.notifyDataSetChanged();
                            TextView labelText = findViewById(R.id.tv_operator);
                            labelText.setText("Choose Operator:");
                        }
                    }
                    else if(success ==2) { // Time out.
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(NewRequestCardActivity1.this, FakeActivity.class);
                        // The flags are distinct bits, so adding them gives the same value as
                        // OR-ing them.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    else if(success ==3) {
                        Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(NewRequestCardActivity1.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    else if (success == 0) {
                        String error = respObj.getString("error");
                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(NewRequestCardActivity1.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }
                catch (Exception err) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), err.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // method to handle errors.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        })
        {
            // Volley calls this when building the POST body, so it reads encryptedData as set
            // above; the user key and device id travel beside the encrypted blob rather than
            // inside it.
            @Override
            protected Map<String, String> getParams() {
                // POST parameters of the request
                Map<String, String> params = new HashMap<String, String>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", encryptedData);
                return params;
            }
        };

        // on below line we are creating a new request queue
        RequestQueue queue = Volley.newRequestQueue(NewRequestCardActivity1.this);
        // A 120-second timeout with one retry, so a stalled server holds the dialog for several
        // minutes before the error callback runs.
        qr.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        queue.add(qr);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_request_card_1);

        // Both lists must exist before loadCards, because the response callback appends to them.
        countryList = new ArrayList<Country>();
        operatorList = new ArrayList<Operator2>();

        Resources res = getResources();
        iconUrl = res.getString(R.string.icon_url);

        // Missing preferences come back null, so userName, deviceId, brandTitle and baseUrl can be
        // null, and baseUrl is then used as text in the request URL.
        SharedPreferences sp = getSharedPreferences("MyPref", MODE_PRIVATE);
        userName = sp.getString("KEY_userName", null);
        deviceId = sp.getString("KEY_deviceId", null);
        brandTitle = sp.getString("KEY_brand", null);
        baseUrl = sp.getString("KEY_url", null);
        lockState = sp.getInt("KEY_lock",0);
        Intent intent = getIntent();

        userKey = intent.getStringExtra("KEY_userKey");
        serviceId = intent.getIntExtra("KEY_serviceId",0);
        serviceName = intent.getStringExtra("KEY_serviceName");

        TabHost tabs = findViewById(R.id.tabHost);
        // setup is required before addTab for a TabHost found by id; the first tab's tag and label
        // are the service name.
        tabs.setup();
        TabHost.TabSpec spec = tabs.newTabSpec(serviceName);
        spec.setContent(R.id.tab1);
        spec.setIndicator(serviceName);
        tabs.addTab(spec);
        spec = tabs.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        tabs.addTab(spec);

        // setup toolbar
        toolBar = findViewById(R.id.tool_bar);
        toolBar.setTitle(brandTitle);
        setSupportActionBar(toolBar);
        ImageView imgV = toolBar.findViewById(R.id.image_view_secure);
        imgV.setImageResource((lockState == 1)?R.drawable.secure:R.drawable.no_security);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        // The home button returns to SecondActivity on a cleared task, carrying only the user key.
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewRequestCardActivity1.this, SecondActivity.class);
                intent.putExtra("KEY_userKey",userKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // on below line we are creating a variable for
        // our progress dialog and setting message to it
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        // Initializing object for ConnectionChecker
        connectionChecker = new ConnectionChecker(getApplicationContext());
        // Connectivity is checked once here; a later loss is reported by Volley's error callback
        // instead.
        hasInternet = connectionChecker.isConnected();

        new HomeMenu(this, userKey);

        new SessionTracker(this,userKey);

        // RecyclerView for countries
        countryLayoutManager = new GridLayoutManager(this, 3);
        countryRecycler = findViewById(R.id.recycler_view_card_country);
        countryRecycler.setHasFixedSize(true);
        countryRecycler.setLayoutManager(countryLayoutManager);

        // RecyclerView for Operators
        operatorLayoutManager = new GridLayoutManager(this, 3);
        operatorRecycler = findViewById(R.id.recycler_view_card_operator);
        operatorRecycler.setHasFixedSize(true);
        operatorRecycler.setLayoutManager(operatorLayoutManager);

        // Without a connection no request is made, so both grids stay empty and the click arrays
        // stay null.
        if(hasInternet) {
            loadCards();
        }
        else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }

        // A country tap opens NewRequestCardActivity2 with the service and the country picked by
        // position.
        countryRecycler.addOnItemTouchListener(new ItemClickListener(this, new ItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(NewRequestCardActivity1.this, NewRequestCardActivity2.class);
                intent.putExtra("KEY_userKey",userKey);
                intent.putExtra("KEY_serviceId",serviceId);
                intent.putExtra("KEY_serviceName",serviceName);
                intent.putExtra("KEY_countryId",countryIds[position]);
                intent.putExtra("KEY_countryName",countryNames[position]);
                startActivity(intent);
            }
        }));

        // An operator tap skips the country step and opens NewRequestCardActivity3 directly.
        operatorRecycler.addOnItemTouchListener(new ItemClickListener(this, new ItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(NewRequestCardActivity1.this, NewRequestCardActivity3.class);
                intent.putExtra("KEY_userKey",userKey);
                intent.putExtra("KEY_serviceId",serviceId);
                intent.putExtra("KEY_serviceName",serviceName);
                intent.putExtra("KEY_opId",operatorCodes[position]);
                intent.putExtra("KEY_opName",operatorNames[position]);
                // An empty country name is sent because the operator path never chose a country.
                intent.putExtra("KEY_countryName","");
                startActivity(intent);
            }
        }));
    }
}
