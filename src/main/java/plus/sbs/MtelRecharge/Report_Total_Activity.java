/*
 * Shows a per-service money summary for the signed-in user. onCreate reads the user's settings
 * from shared preferences and the key from the launching intent, then builds a two-tab screen and
 * a toolbar. If a connection is reported, it calls loadReport. loadReport encrypts the user name
 * and level, posts them with the user key and device id to the server's /resReport path through
 * Volley, and decrypts the reply into JSON. Status 1 appends a block of shaded rows per service to
 * the table and fills three total fields from summed usage and cost. Status 0 shows No Data, and
 * any other status shows a message and restarts at FakeActivity in a cleared task. Interstitial
 * ads are loaded in onCreate and shown from a listener attached in onResume, both only when the
 * app_domain string resource is shorter than two characters.
 */
package plus.sbs.MtelRecharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The view fields below are bound in onCreate before loadReport runs, because the network callback
 * writes into them. The report arrays and running totals are filled only inside that callback, on
 * the main thread.
 */
public class Report_Total_Activity extends AppCompatActivity {

    /**
     * serverUrl, userName, brand and deviceId come from the MyPref shared preferences and fall
     * back to null when absent. userKey comes from the launching intent and is also handed to
     * HomeMenu and to SecondActivity.
     */
    private String serverUrl, userName, brand, userKey, deviceId;
    /**
     * Created and configured in onCreate before loadReport is called, since loadReport shows it
     * and both Volley callbacks dismiss it.
     */
    private ProgressDialog progressDialog;
    private ConnectionChecker networkHelper;
    /**
     * lockState picks the toolbar lock icon, with 1 meaning the secure image. userType defaults to
     * 0, is sent to the server as the user level, and gates every Rs row, which appears only when
     * it is above 1.
     */
    private int lockState, userType;
    private Toolbar toolbar;
    private LinearLayout costReportLayout;
    private TableLayout totalReportTable;
    private TextView headerText, totalAmountText, totalCostText, profitText;
    /**
     * Parallel arrays sized to the report length. Index i in every array holds the same service
     * entry, each value kept as the raw string read from the JSON and parsed only when it is shown
     * or summed.
     */
    private String[] serviceIds, serviceNames, myUsages, rsUsages, myCosts, rsCosts, myCommissions, rsCommissions, myCharges, rsCharges, myProfits;
    /**
     * Holds the encoded ciphertext built in loadReport. getParams reads it later, when Volley
     * builds the POST body, so it has to be assigned before the request is queued.
     */
    private String requestData;
    /**
     * Result of the single connection check made in onCreate; it decides whether loadReport runs
     * at all.
     */
    private Boolean connected = false;
    /**
     * Running sums over all report entries. They start at 0.0 and are only ever added to inside
     * loadReport, which is called once, from onCreate. totalProfit is derived from the other three
     * after the loop.
     */
    private double totalMyUsage, totalRsUsage, totalMyCost, totalProfit;
    /**
     * Replaced by each loadAd call. It stays null when app_domain has two or more characters, and
     * in that case onResume does not touch it either.
     */
    private InterstitialAd interstitialAd;
    /**
     * Length of the app_domain string resource, stored in onCreate and read again in onResume so
     * both use the same ad gate.
     */
    private int appDomainLength;

    /**
     * Chooses the row shade. With oddCount 0, 2 or 4 the row is white; with 1, 3 or 5 it uses
     * odd_row_color. Callers only pass the non-negative counter.
     */
    private boolean isEven(int number) {
        return number % 2 == 0;
    }

    /**
     * True only for text with non-whitespace content that is not exactly the word null. org.json's
     * getString returns the text null for a JSON null value, so this keeps such fields out of
     * Double.parseDouble. Every numeric field is checked with this before it is parsed or shown.
     */
    private boolean hasValidText(String value) {
        return value != null && !value.trim().isEmpty() && value.trim().length() > 0 && !value.equals("null");
    }

    // Load total report data
    private void loadReport() {
        // The user name and level are serialized with HashMap.toString, for example
        // {KEY_USERNAME=u1, KEY_USERLEVEL=2}, with entry order left to HashMap. That text is what
        // gets encrypted, so changing the map type or its keys changes the payload the server must
        // read.
        Map<String, String> params = new HashMap<>();
        params.put("KEY_USERNAME", userName);
        params.put("KEY_USERLEVEL", String.valueOf(userType));
        try {
            // If encryption or encoding throws, a toast shows the exception and execution carries
            // on. The request is then still sent, with whatever requestData already held, which is
            // null on the first call.
            CryptoHelper cryptoHelper = new CryptoHelper();
            byte[] encrypted = cryptoHelper.encrypt(params.toString());
            requestData = CryptoHelper.encode(encrypted);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
        }

        // Shown before the request is queued. The dialog is not cancelable, so it stays up until
        // one of the two callbacks dismisses it.
        progressDialog.show();

        // POSTs to serverUrl plus /resReport. Volley delivers both listeners on the main thread,
        // which is why they can change views directly.
        Request postRequest = new StringRequest(Request.Method.POST, serverUrl + "/resReport",
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        // Dismissed first, so the dialog closes for every status code, including
                        // those that leave for FakeActivity.
                        progressDialog.dismiss();

                        try {
                            CryptoHelper cryptoHelper = new CryptoHelper();
                            // The body is decrypted with a new CryptoHelper, and the bytes are
                            // turned into a string with the platform default charset before JSON
                            // parsing. Any failure in decrypting or parsing falls to the catch
                            // below.
                            String decrypted = new String(cryptoHelper.decrypt(response));
                            JSONObject jsonResponse = new JSONObject(decrypted);

                            // success selects the outcome. 0 hides the cost block and shows No
                            // Data, and 1 builds the table. 3 reports a blocked IP, while 2 or any
                            // other value reports a time-out. Codes 2, 3 and all unknown values
                            // restart at FakeActivity.
                            int success = jsonResponse.getInt("success");
                            switch (success) {
                                case 0:
                                    costReportLayout.setVisibility(View.GONE);
                                    headerText.setText("No Data");
                                    break;

                                case 1:
                                    // The cost block is made visible before any rows are added.
                                    // getJSONArray throws if report is missing, which ends in the
                                    // catch with the block visible but no rows drawn.
                                    costReportLayout.setVisibility(View.VISIBLE);
                                    JSONArray reportArray = jsonResponse.getJSONArray("report");

                                    // Initialize arrays
                                    serviceIds = new String[reportArray.length()];
                                    serviceNames = new String[reportArray.length()];
                                    myUsages = new String[reportArray.length()];
                                    rsUsages = new String[reportArray.length()];
                                    myCosts = new String[reportArray.length()];
                                    rsCosts = new String[reportArray.length()];
                                    myCommissions = new String[reportArray.length()];
                                    rsCommissions = new String[reportArray.length()];
                                    myCharges = new String[reportArray.length()];
                                    rsCharges = new String[reportArray.length()];
                                    myProfits = new String[reportArray.length()];

                                    // oddCount is the row-shading counter. It counts detail rows
                                    // drawn since the last My Profit row rather than per entry, so
                                    // when an entry lacks myprofit the shading carries on into the
                                    // next entry's rows.
                                    int oddCount = 0;
                                    for (int i = 0; i < reportArray.length(); i++) {
                                        JSONObject reportItem = reportArray.getJSONObject(i);
                                        // getString throws JSONException when a key is absent,
                                        // which aborts the rest of the loop. Rows already drawn
                                        // for earlier entries stay in the table. Values sent as
                                        // JSON numbers come back in their string form.
                                        serviceIds[i] = reportItem.getString("service_id");
                                        serviceNames[i] = reportItem.getString("srv_name");
                                        myUsages[i] = reportItem.getString("myusage");
                                        rsUsages[i] = reportItem.getString("rsusage");
                                        myCosts[i] = reportItem.getString("mycost");
                                        rsCosts[i] = reportItem.getString("rscost");
                                        myCommissions[i] = reportItem.getString("mycomi");
                                        rsCommissions[i] = reportItem.getString("rscomi");
                                        myCharges[i] = reportItem.getString("mychrg");
                                        rsCharges[i] = reportItem.getString("rschrg");
                                        myProfits[i] = reportItem.getString("myprofit");

                                        // Calculate totals
                                        totalMyUsage += hasValidText(myUsages[i]) ? Double.parseDouble(myUsages[i]) : 0;
                                        // Text that fails hasValidText counts as 0 in the sums.
                                        // totalRsUsage adds rsusage for every userType, even when
                                        // the Rs rows below are hidden because userType is 1 or
                                        // less. Commission, charge and per-entry profit are not
                                        // summed anywhere.
                                        totalRsUsage += hasValidText(rsUsages[i]) ? Double.parseDouble(rsUsages[i]) : 0;
                                        totalMyCost += hasValidText(myCosts[i]) ? Double.parseDouble(myCosts[i]) : 0;

                                        // Each entry starts with a header row in service_bg_color
                                        // holding the service name, then the Amount and Total
                                        // captions. The Amount cell gets 200 px of right padding,
                                        // which sets the gap between the two value columns. Detail
                                        // rows reuse the same paddings so their cells line up
                                        // under these captions.
                                        TableRow headerRow = new TableRow(Report_Total_Activity.this);
                                        headerRow.setBackgroundColor(getResources().getColor(R.color.service_bg_color));
                                        headerRow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

                                        TextView serviceNameTextView = new TextView(Report_Total_Activity.this);
                                        serviceNameTextView.setText(serviceNames[i]);
                                        serviceNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                        serviceNameTextView.setTypeface(null, Typeface.BOLD);
                                        serviceNameTextView.setPadding(10, 5, 10, 5);
                                        headerRow.addView(serviceNameTextView);

                                        TextView amountTextView = new TextView(Report_Total_Activity.this);
                                        amountTextView.setText("Amount");
                                        amountTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                        amountTextView.setTypeface(null, Typeface.BOLD);
                                        amountTextView.setPadding(20, 5, 200, 5);
                                        amountTextView.setGravity(Gravity.CENTER);
                                        headerRow.addView(amountTextView);

                                        TextView totalTextView = new TextView(Report_Total_Activity.this);
                                        totalTextView.setText("Total");
                                        totalTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                        totalTextView.setTypeface(null, Typeface.BOLD);
                                        totalTextView.setPadding(20, 5, 20, 5);
                                        totalTextView.setGravity(Gravity.CENTER);
                                        headerRow.addView(totalTextView);

                                        // The params passed to addView replace the FrameLayout
                                        // params set on the row when it was built, so these are
                                        // the ones the table lays the row out with. Every row
                                        // below is added the same way.
                                        totalReportTable.addView(headerRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));

                                        // Each detail row has three cells: a label, the Amount
                                        // column and the Total column. Amount rows such as this
                                        // one fill the middle cell and leave a single space in the
                                        // last. The Total Usage, Total Cost and My Profit rows do
                                        // the reverse.
                                        if (hasValidText(myUsages[i])) {
                                            TableRow myUsageRow = new TableRow(Report_Total_Activity.this);
                                            myUsageRow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                            myUsageRow.setBackgroundColor(Color.WHITE);

                                            TextView myUsageTextView = new TextView(Report_Total_Activity.this);
                                            myUsageTextView.setText("My Usage");
                                            myUsageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            myUsageTextView.setPadding(10, 5, 10, 5);
                                            myUsageRow.addView(myUsageTextView);

                                            TextView myUsageValueTextView = new TextView(Report_Total_Activity.this);
                                            // %.2f rounds half-up to two places and formats with
                                            // the device's default locale, so the decimal
                                            // separator can be a comma on some devices. A value
                                            // like 12.345 is shown as 12.35.
                                            myUsageValueTextView.setText(String.format("%.2f", Double.parseDouble(myUsages[i])));
                                            myUsageValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            myUsageValueTextView.setPadding(20, 5, 200, 5);
                                            myUsageValueTextView.setGravity(Gravity.RIGHT);
                                            myUsageRow.addView(myUsageValueTextView);

                                            TextView emptyTextView = new TextView(Report_Total_Activity.this);
                                            emptyTextView.setText(" ");
                                            emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            emptyTextView.setPadding(20, 5, 20, 5);
                                            emptyTextView.setGravity(Gravity.RIGHT);
                                            myUsageRow.addView(emptyTextView);

                                            // The white set when the row was created is
                                            // overwritten here by the shade from oddCount. The
                                            // counter is bumped after the colour is chosen, so the
                                            // first row after a reset is white.
                                            if (isEven(oddCount)) {
                                                myUsageRow.setBackgroundColor(Color.WHITE);
                                            } else {
                                                myUsageRow.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                            }
                                            oddCount++;

                                            totalReportTable.addView(myUsageRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                                        }

                                        // Rs rows need userType above 1 as well as valid text. For
                                        // an entry with every field present and userType 2, the
                                        // rows run My Usage, Rs Usage, Total Usage, My Cost, Rs
                                        // Cost, Total Cost, My Commission, Rs Commission, My
                                        // Charge, Rs Charge, then My Profit. That is oddCount 0 to
                                        // 10, so shading alternates starting with white, and My
                                        // Profit, at 10, is white too.
                                        if (userType > 1 && hasValidText(rsUsages[i])) {
                                            TableRow rsUsageRow = new TableRow(Report_Total_Activity.this);
                                            rsUsageRow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                            rsUsageRow.setBackgroundColor(Color.WHITE);

                                            TextView rsUsageTextView = new TextView(Report_Total_Activity.this);
                                            rsUsageTextView.setText("Rs Usage");
                                            rsUsageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            rsUsageTextView.setPadding(10, 5, 10, 5);
                                            rsUsageRow.addView(rsUsageTextView);

                                            TextView rsUsageValueTextView = new TextView(Report_Total_Activity.this);
                                            rsUsageValueTextView.setText(String.format("%.2f", Double.parseDouble(rsUsages[i])));
                                            rsUsageValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            rsUsageValueTextView.setPadding(20, 5, 200, 5);
                                            rsUsageValueTextView.setGravity(Gravity.RIGHT);
                                            rsUsageRow.addView(rsUsageValueTextView);

                                            TextView emptyTextView = new TextView(Report_Total_Activity.this);
                                            emptyTextView.setText(" ");
                                            emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            emptyTextView.setPadding(20, 5, 20, 5);
                                            emptyTextView.setGravity(Gravity.RIGHT);
                                            rsUsageRow.addView(emptyTextView);

                                            if (isEven(oddCount)) {
                                                rsUsageRow.setBackgroundColor(Color.WHITE);
                                            } else {
                                                rsUsageRow.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                            }
                                            oddCount++;

                                            totalReportTable.addView(rsUsageRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                                        }

                                        // Drawn only when myusage is valid. The value is myusage
                                        // plus rsusage, or plus 0 when rsusage is invalid; for
                                        // example 150.5 and 49.5 give 200.00. rsusage is included
                                        // whatever userType is, even if its own row was hidden.
                                        if (hasValidText(myUsages[i])) {
                                            TableRow totalUsageRow = new TableRow(Report_Total_Activity.this);
                                            totalUsageRow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                            totalUsageRow.setBackgroundColor(Color.WHITE);

                                            TextView totalUsageTextView = new TextView(Report_Total_Activity.this);
                                            totalUsageTextView.setText("Total Usage");
                                            totalUsageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            totalUsageTextView.setPadding(10, 5, 10, 5);
                                            totalUsageRow.addView(totalUsageTextView);

                                            TextView emptyTextView = new TextView(Report_Total_Activity.this);
                                            emptyTextView.setText(" ");
                                            emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            // The blank middle cell takes the 200 px right padding
                                            // here, so the total value lands in the Total column,
                                            // aligned with the header caption.
                                            emptyTextView.setPadding(20, 5, 200, 5);
                                            emptyTextView.setGravity(Gravity.RIGHT);
                                            totalUsageRow.addView(emptyTextView);

                                            TextView totalUsageValueTextView = new TextView(Report_Total_Activity.this);
                                            totalUsageValueTextView.setText(String.format("%.2f", Double.parseDouble(myUsages[i]) + (hasValidText(rsUsages[i]) ? Double.parseDouble(rsUsages[i]) : 0)));
                                            totalUsageValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            totalUsageValueTextView.setPadding(20, 5, 20, 5);
                                            totalUsageValueTextView.setGravity(Gravity.RIGHT);
                                            totalUsageRow.addView(totalUsageValueTextView);

                                            if (isEven(oddCount)) {
                                                totalUsageRow.setBackgroundColor(Color.WHITE);
                                            } else {
                                                totalUsageRow.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                            }
                                            oddCount++;

                                            totalReportTable.addView(totalUsageRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                                        }

                                        // My Cost follows the My Usage pattern. A valid mycost
                                        // draws this Amount row and, further down, a Total Cost
                                        // row.
                                        if (hasValidText(myCosts[i])) {
                                            TableRow myCostRow = new TableRow(Report_Total_Activity.this);
                                            myCostRow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                            myCostRow.setBackgroundColor(Color.WHITE);

                                            TextView myCostTextView = new TextView(Report_Total_Activity.this);
                                            myCostTextView.setText("My Cost");
                                            myCostTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            myCostTextView.setPadding(10, 5, 10, 5);
                                            myCostRow.addView(myCostTextView);

                                            TextView myCostValueTextView = new TextView(Report_Total_Activity.this);
                                            myCostValueTextView.setText(String.format("%.2f", Double.parseDouble(myCosts[i])));
                                            myCostValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            myCostValueTextView.setPadding(20, 5, 200, 5);
                                            myCostValueTextView.setGravity(Gravity.RIGHT);
                                            myCostRow.addView(myCostValueTextView);

                                            TextView emptyTextView = new TextView(Report_Total_Activity.this);
                                            emptyTextView.setText(" ");
                                            emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            emptyTextView.setPadding(20, 5, 20, 5);
                                            emptyTextView.setGravity(Gravity.RIGHT);
                                            myCostRow.addView(emptyTextView);

                                            if (isEven(oddCount)) {
                                                myCostRow.setBackgroundColor(Color.WHITE);
                                            } else {
                                                myCostRow.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                            }
                                            oddCount++;

                                            totalReportTable.addView(myCostRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                                        }

                                        // Uses the same gate as the other Rs rows: userType above
                                        // 1 and valid rscost text.
                                        if (userType > 1 && hasValidText(rsCosts[i])) {
                                            TableRow rsCostRow = new TableRow(Report_Total_Activity.this);
                                            rsCostRow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                            rsCostRow.setBackgroundColor(Color.WHITE);

                                            TextView rsCostTextView = new TextView(Report_Total_Activity.this);
                                            rsCostTextView.setText("Rs. Cost");
                                            rsCostTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            rsCostTextView.setPadding(10, 5, 10, 5);
                                            rsCostRow.addView(rsCostTextView);

                                            TextView rsCostValueTextView = new TextView(Report_Total_Activity.this);
                                            rsCostValueTextView.setText(String.format("%.2f", Double.parseDouble(rsCosts[i])));
                                            rsCostValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            rsCostValueTextView.setPadding(20, 5, 200, 5);
                                            rsCostValueTextView.setGravity(Gravity.RIGHT);
                                            rsCostRow.addView(rsCostValueTextView);

                                            TextView emptyTextView = new TextView(Report_Total_Activity.this);
                                            emptyTextView.setText(" ");
                                            emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            emptyTextView.setPadding(20, 5, 20, 5);
                                            emptyTextView.setGravity(Gravity.RIGHT);
                                            rsCostRow.addView(emptyTextView);

                                            if (isEven(oddCount)) {
                                                rsCostRow.setBackgroundColor(Color.WHITE);
                                            } else {
                                                rsCostRow.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                            }
                                            oddCount++;

                                            totalReportTable.addView(rsCostRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                                        }

                                        // Total Cost shows mycost alone, and rscost is not added.
                                        // The Total Usage row, by contrast, adds rsusage.
                                        if (hasValidText(myCosts[i])) {
                                            TableRow totalCostRow = new TableRow(Report_Total_Activity.this);
                                            totalCostRow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                            totalCostRow.setBackgroundColor(Color.WHITE);

                                            TextView totalCostTextView = new TextView(Report_Total_Activity.this);
                                            totalCostTextView.setText("Total Cost");
                                            totalCostTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            totalCostTextView.setPadding(10, 5, 10, 5);
                                            totalCostRow.addView(totalCostTextView);

                                            TextView emptyTextView = new TextView(Report_Total_Activity.this);
                                            emptyTextView.setText(" ");
                                            emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            emptyTextView.setPadding(20, 5, 200, 5);
                                            emptyTextView.setGravity(Gravity.RIGHT);
                                            totalCostRow.addView(emptyTextView);

                                            TextView totalCostValueTextView = new TextView(Report_Total_Activity.this);
                                            totalCostValueTextView.setText(String.format("%.2f", Double.parseDouble(myCosts[i])));
                                            totalCostValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            totalCostValueTextView.setPadding(20, 5, 20, 5);
                                            totalCostValueTextView.setGravity(Gravity.RIGHT);
                                            totalCostRow.addView(totalCostValueTextView);

                                            if (isEven(oddCount)) {
                                                totalCostRow.setBackgroundColor(Color.WHITE);
                                            } else {
                                                totalCostRow.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                            }
                                            oddCount++;

                                            totalReportTable.addView(totalCostRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                                        }

                                        // Commission and charge rows only display their values;
                                        // neither feeds any of the total fields at the bottom.
                                        if (hasValidText(myCommissions[i])) {
                                            TableRow myCommissionRow = new TableRow(Report_Total_Activity.this);
                                            myCommissionRow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                            myCommissionRow.setBackgroundColor(Color.WHITE);

                                            TextView myCommissionTextView = new TextView(Report_Total_Activity.this);
                                            myCommissionTextView.setText("My Commission");
                                            myCommissionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            myCommissionTextView.setPadding(10, 5, 10, 5);
                                            myCommissionRow.addView(myCommissionTextView);

                                            TextView myCommissionValueTextView = new TextView(Report_Total_Activity.this);
                                            myCommissionValueTextView.setText(String.format("%.2f", Double.parseDouble(myCommissions[i])));
                                            myCommissionValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            myCommissionValueTextView.setPadding(20, 5, 200, 5);
                                            myCommissionValueTextView.setGravity(Gravity.RIGHT);
                                            myCommissionRow.addView(myCommissionValueTextView);

                                            TextView emptyTextView = new TextView(Report_Total_Activity.this);
                                            emptyTextView.setText(" ");
                                            emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            emptyTextView.setPadding(20, 5, 20, 5);
                                            emptyTextView.setGravity(Gravity.RIGHT);
                                            myCommissionRow.addView(emptyTextView);

                                            if (isEven(oddCount)) {
                                                myCommissionRow.setBackgroundColor(Color.WHITE);
                                            } else {
                                                myCommissionRow.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                            }
                                            oddCount++;

                                            totalReportTable.addView(myCommissionRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                                        }

                                        // Like every Rs row, this one is shown only for userType
                                        // above 1. Hidden Rs rows do not advance oddCount, so
                                        // shading keeps alternating among the rows actually drawn.
                                        // For userType 1 with all fields present, the shades run
                                        // My Usage white, Total Usage shaded, My Cost white, Total
                                        // Cost shaded, My Commission white, My Charge shaded, My
                                        // Profit white.
                                        if (userType > 1 && hasValidText(rsCommissions[i])) {
                                            TableRow rsCommissionRow = new TableRow(Report_Total_Activity.this);
                                            rsCommissionRow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                            rsCommissionRow.setBackgroundColor(Color.WHITE);

                                            TextView rsCommissionTextView = new TextView(Report_Total_Activity.this);
                                            rsCommissionTextView.setText("Rs Commission");
                                            rsCommissionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            rsCommissionTextView.setPadding(10, 5, 10, 5);
                                            rsCommissionRow.addView(rsCommissionTextView);

                                            TextView rsCommissionValueTextView = new TextView(Report_Total_Activity.this);
                                            rsCommissionValueTextView.setText(String.format("%.2f", Double.parseDouble(rsCommissions[i])));
                                            rsCommissionValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            rsCommissionValueTextView.setPadding(20, 5, 200, 5);
                                            rsCommissionValueTextView.setGravity(Gravity.RIGHT);
                                            rsCommissionRow.addView(rsCommissionValueTextView);

                                            TextView emptyTextView = new TextView(Report_Total_Activity.this);
                                            emptyTextView.setText(" ");
                                            emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            emptyTextView.setPadding(20, 5, 20, 5);
                                            emptyTextView.setGravity(Gravity.RIGHT);
                                            rsCommissionRow.addView(emptyTextView);

                                            if (isEven(oddCount)) {
                                                rsCommissionRow.setBackgroundColor(Color.WHITE);
                                            } else {
                                                rsCommissionRow.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                            }
                                            oddCount++;

                                            totalReportTable.addView(rsCommissionRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                                        }

                                        // My Charge is shown whenever mychrg is valid, independent
                                        // of userType.
                                        if (hasValidText(myCharges[i])) {
                                            TableRow myChargeRow = new TableRow(Report_Total_Activity.this);
                                            myChargeRow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                            myChargeRow.setBackgroundColor(Color.WHITE);

                                            TextView myChargeTextView = new TextView(Report_Total_Activity.this);
                                            myChargeTextView.setText("My Charge");
                                            myChargeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            myChargeTextView.setPadding(10, 5, 10, 5);
                                            myChargeRow.addView(myChargeTextView);

                                            TextView myChargeValueTextView = new TextView(Report_Total_Activity.this);
                                            myChargeValueTextView.setText(String.format("%.2f", Double.parseDouble(myCharges[i])));
                                            myChargeValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            myChargeValueTextView.setPadding(20, 5, 200, 5);
                                            myChargeValueTextView.setGravity(Gravity.RIGHT);
                                            myChargeRow.addView(myChargeValueTextView);

                                            TextView emptyTextView = new TextView(Report_Total_Activity.this);
                                            emptyTextView.setText(" ");
                                            emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            emptyTextView.setPadding(20, 5, 20, 5);
                                            emptyTextView.setGravity(Gravity.RIGHT);
                                            myChargeRow.addView(emptyTextView);

                                            if (isEven(oddCount)) {
                                                myChargeRow.setBackgroundColor(Color.WHITE);
                                            } else {
                                                myChargeRow.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                            }
                                            oddCount++;

                                            totalReportTable.addView(myChargeRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                                        }

                                        // Rs. Charge needs userType above 1 and valid rschrg text.
                                        // It is the last row before the profit row that advances
                                        // oddCount.
                                        if (userType > 1 && hasValidText(rsCharges[i])) {
                                            TableRow rsChargeRow = new TableRow(Report_Total_Activity.this);
                                            rsChargeRow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                            rsChargeRow.setBackgroundColor(Color.WHITE);

                                            TextView rsChargeTextView = new TextView(Report_Total_Activity.this);
                                            rsChargeTextView.setText("Rs. Charge");
                                            rsChargeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            rsChargeTextView.setPadding(10, 5, 10, 5);
                                            rsChargeRow.addView(rsChargeTextView);

                                            TextView rsChargeValueTextView = new TextView(Report_Total_Activity.this);
                                            rsChargeValueTextView.setText(String.format("%.2f", Double.parseDouble(rsCharges[i])));
                                            rsChargeValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            rsChargeValueTextView.setPadding(20, 5, 200, 5);
                                            rsChargeValueTextView.setGravity(Gravity.RIGHT);
                                            rsChargeRow.addView(rsChargeValueTextView);

                                            TextView emptyTextView = new TextView(Report_Total_Activity.this);
                                            emptyTextView.setText(" ");
                                            emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            emptyTextView.setPadding(20, 5, 20, 5);
                                            emptyTextView.setGravity(Gravity.RIGHT);
                                            rsChargeRow.addView(emptyTextView);

                                            if (isEven(oddCount)) {
                                                rsChargeRow.setBackgroundColor(Color.WHITE);
                                            } else {
                                                rsChargeRow.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                            }
                                            oddCount++;

                                            totalReportTable.addView(rsChargeRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                                        }

                                        // The profit row shows myprofit exactly as the server sent
                                        // it, in the Total column. It is not recomputed from the
                                        // usage and cost values shown above it.
                                        if (hasValidText(myProfits[i])) {
                                            TableRow myProfitRow = new TableRow(Report_Total_Activity.this);
                                            myProfitRow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                            myProfitRow.setBackgroundColor(Color.WHITE);

                                            TextView myProfitTextView = new TextView(Report_Total_Activity.this);
                                            myProfitTextView.setText("My Profit");
                                            myProfitTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            myProfitTextView.setPadding(10, 5, 10, 5);
                                            myProfitRow.addView(myProfitTextView);

                                            TextView emptyTextView = new TextView(Report_Total_Activity.this);
                                            emptyTextView.setText(" ");
                                            emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            emptyTextView.setPadding(20, 5, 200, 5);
                                            emptyTextView.setGravity(Gravity.RIGHT);
                                            myProfitRow.addView(emptyTextView);

                                            TextView myProfitValueTextView = new TextView(Report_Total_Activity.this);
                                            myProfitValueTextView.setText(String.format("%.2f", Double.parseDouble(myProfits[i])));
                                            myProfitValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                            myProfitValueTextView.setPadding(20, 5, 20, 5);
                                            myProfitValueTextView.setGravity(Gravity.RIGHT);
                                            myProfitRow.addView(myProfitValueTextView);

                                            // Unlike the other rows, this one does not increment
                                            // oddCount. The counter is set to 0 after the row is
                                            // added, so the next entry's first detail row starts
                                            // white.
                                            if (isEven(oddCount)) {
                                                myProfitRow.setBackgroundColor(Color.WHITE);
                                            } else {
                                                myProfitRow.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                            }

                                            totalReportTable.addView(myProfitRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                                            oddCount = 0;
                                        }
                                    }

                                    // The overall figures come only from the summed usage and
                                    // cost. The amount is my usage plus Rs usage, and profit is
                                    // that amount minus my cost. For example, usages 200 and 50
                                    // with cost 230 show 250.00, 230.00 and 20.00. These are set
                                    // once, after the loop, so an exception mid-loop leaves the
                                    // three fields unchanged.
                                    totalProfit = totalMyUsage + totalRsUsage - totalMyCost;
                                    totalAmountText.setText(String.format("%.2f", totalMyUsage + totalRsUsage));
                                    totalCostText.setText(String.format("%.2f", totalMyCost));
                                    profitText.setText(String.format("%.2f", totalProfit));
                                    break;

                                case 2:
                                    // Status 2 gives the same message and the same restart as any
                                    // unknown status code.
                                    Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                    Intent logoutIntent = new Intent(Report_Total_Activity.this, FakeActivity.class);
                                    // NEW_TASK together with CLEAR_TASK removes this activity and
                                    // the rest of its task, so Back cannot return to the report.
                                    logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(logoutIntent);
                                    break;

                                case 3:
                                    // Status 3 differs from status 2 only in the message shown.
                                    Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                                    logoutIntent = new Intent(Report_Total_Activity.this, FakeActivity.class);
                                    logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(logoutIntent);
                                    break;

                                default:
                                    Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                    logoutIntent = new Intent(Report_Total_Activity.this, FakeActivity.class);
                                    logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(logoutIntent);
                                    break;
                            }
                        } catch (Exception ex) {
                            // Reached on a decrypt, JSON or number-parse failure. The dialog was
                            // already dismissed at the top of onResponse, and dismissing again
                            // leaves it closed. The exception text is shown to the user and
                            // printed to standard output.
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                            System.out.println("Exception :------->:: " + ex.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        // Network errors, and time-outs after the retry policy runs out, end here.
                        // The dialog is closed and the error text shown, with no change to the
                        // table or totals.
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                        System.out.println("VolleyError :------->:: " + error.toString());
                    }
                }) {
            // Volley calls this while building the POST body and form-encodes the map, so
            // requestData is read at send time rather than when the request object is made. The
            // user key and device id travel as plain form fields alongside the encrypted payload.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", requestData);
                return params;
            }
        };

        // A new request queue is created on each call, bound to this activity's context.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // 120000 ms initial timeout, one retry, backoff multiplier 1.0. On a retry Volley adds the
        // timeout times the multiplier, so the second attempt waits up to 240000 ms before the
        // error listener runs.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        requestQueue.add(postRequest);
    }

    // Show advertisement
    private void showAd() {
        // isLoaded keeps show from being called before an ad is ready. The null check covers the
        // case where loadAd was never called because of the app_domain gate.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    // Load advertisement
    public void loadAd() {
        // Each call builds a new InterstitialAd, with the unit id taken from the AD_UNIT_ID string
        // resource, replacing any earlier instance.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.AD_UNIT_ID));

        // On the instance just built, it is neither loading nor loaded yet, so this check always
        // passes and a load is started.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            // Loading runs in the background. The ad is displayed only through the listener that
            // onResume attaches, which calls showAd once loading completes.
            interstitialAd.loadAd(adRequest);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_total);

        // Setup tab host
        TabHost tabHost = findViewById(R.id.tabHost);
        // setup must be called before any tab is added when the TabHost is obtained with
        // findViewById rather than through a TabActivity.
        tabHost.setup();

        // The first tab shows the tab1 container, which holds the report table filled by
        // loadReport. The second tab shows the tab2 container from the same layout.
        TabHost.TabSpec tab1Spec = tabHost.newTabSpec("Total Report");
        tab1Spec.setContent(R.id.tab1);
        tab1Spec.setIndicator("Total Report");
        tabHost.addTab(tab1Spec);

        TabHost.TabSpec tab2Spec = tabHost.newTabSpec("Reports");
        tab2Spec.setContent(R.id.tab2);
        tab2Spec.setIndicator("Reports");
        tabHost.addTab(tab2Spec);

        // Missing entries fall back to null for strings and 0 for ints. A userType of 0 hides
        // every Rs row, and any lockState other than 1 shows the no_security icon.
        SharedPreferences sharedPreferences = this.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        brand = sharedPreferences.getString("KEY_brand", null);
        userName = sharedPreferences.getString("KEY_userName", null);
        userType = sharedPreferences.getInt("KEY_type", 0);
        deviceId = sharedPreferences.getString("KEY_deviceId", null);
        serverUrl = sharedPreferences.getString("KEY_url", null);
        lockState = sharedPreferences.getInt("KEY_lock", 0);

        Intent intent = getIntent();
        // userKey is read only from the intent, not from preferences, so this activity depends on
        // its caller passing KEY_userKey.
        userKey = intent.getStringExtra("KEY_userKey");

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        // setSupportActionBar must come before the getSupportActionBar calls below, which return
        // null until an action bar is set.
        setSupportActionBar(toolbar);

        ImageView secureImageView = toolbar.findViewById(R.id.image_view_secure);
        if (lockState == 1) {
            secureImageView.setImageResource(R.drawable.secure);
        } else {
            secureImageView.setImageResource(R.drawable.no_security);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        // The listener is attached after setSupportActionBar, because that call sets the toolbar's
        // own navigation listener and would replace one set earlier. The home button opens
        // SecondActivity with the same userKey in a cleared task.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent secondActivityIntent = new Intent(Report_Total_Activity.this, SecondActivity.class);
                secondActivityIntent.putExtra("KEY_userKey", userKey);
                secondActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(secondActivityIntent);
            }
        });

        // Bound before loadReport is called, because the response listener writes into these
        // views.
        costReportLayout = findViewById(R.id.layout_cost_report);
        totalReportTable = findViewById(R.id.table_total_report);
        headerText = findViewById(R.id.tv_header);
        totalAmountText = findViewById(R.id.tv_total_amount);
        totalCostText = findViewById(R.id.tv_total_cost);
        profitText = findViewById(R.id.tv_profit);

        headerText.setText("Total Report");

        // Built before loadReport, which calls show on it as its first visible step.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        // The connection is checked once, here. Without a connection no request is made; only a
        // toast appears and the table stays empty.
        networkHelper = new ConnectionChecker(getApplicationContext());
        connected = networkHelper.isConnected();

        // The HomeMenu instance is created with this activity and userKey, and is not kept in a
        // field.
        new HomeMenu(this, userKey);

        if (connected) {
            loadReport();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }

        // Read after the report request is queued. The ad steps here and in onResume run only when
        // the app_domain resource has fewer than two characters.
        appDomainLength = getResources().getString(R.string.app_domain).length();

        if (appDomainLength < 2) {
            loadAd();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreate and again on every return to the activity, so when the gate
        // passes, interstitialAd has already been built. Each call attaches a new listener that
        // replaces the previous one and shows the ad once it finishes loading.
        if (appDomainLength < 2) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    showAd();
                }
            });
        }
    }
}
