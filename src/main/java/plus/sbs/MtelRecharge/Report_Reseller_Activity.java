/*
 * Shows one sub-user's service report for a date: usage, cost, commission, charge and profit per
 * service, plus grand totals. onCreate reads login settings from the "MyPref" shared preferences
 * and the sub-user id, name, user key and date from the launching intent. It builds two tabs and
 * the toolbar, then calls loadResellerReport if ConnectionChecker reports a connection.
 * loadResellerReport encrypts the query into encryptedData and posts it with the user key and
 * device id to serverUrl + "/resReport" through Volley. It then decrypts the reply and branches on
 * its "success" code. On success it fills the parallel per-service arrays, appends a header row
 * and label/value rows for each service, accumulates the running totals, and writes the total,
 * cost and profit views. Other codes either hide the report or open FakeActivity in a cleared
 * task.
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
import android.view.ViewGroup;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State is shared between onCreate and the Volley callbacks: onCreate must assign the views,
 * settings, progress dialog and serverUrl before loadResellerReport runs, because the response
 * listener reads all of them later on the main thread.
 */
public class Report_Reseller_Activity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Account name from preferences, sent inside the encrypted query as KEY_USERNAME.
     */
    private String userName;
    private String brand;
    /**
     * User key from the launching intent; sent in clear as KEY_USERKEY and passed on when
     * navigating home.
     */
    private String userKey;
    /**
     * Id of the sub-user whose report is requested, from intent extra KEY_subUserId, sent as
     * RS_USERID.
     */
    private String subUserId;
    private TextView headerView;
    private LinearLayout costReportLayout;
    private TextView totalAmountView;
    private TextView totalCostView;
    private TextView profitView;
    private TableLayout reportTable;
    /**
     * Parallel arrays indexed by the position of a service in the reply's "report" array. They are
     * all reallocated to report.length() on each successful reply, so index rowid in one array
     * always describes the same service in the others.
     */
    private String[] serviceIds;
    private String[] serviceNames;
    private String[] myUsage;
    private String[] resellerUsage;
    private String[] myCost;
    private String[] resellerCost;
    private String[] myCommission;
    private String[] resellerCommission;
    private String[] myCharge;
    private String[] resellerCharge;
    private String[] myProfit;
    /**
     * Running sums built with += while the rows are read. They start at 0.0 as double fields, and
     * blank values add nothing, so a reply with no usable numbers leaves the summary at "0.00".
     */
    private double totalMyUsage;
    private double totalResellerUsage;
    private double totalMyCost;
    private double totalProfit;
    /**
     * Preference KEY_type, 0 when absent. Values above 1 add the "Rs" rows to each service, and
     * userLevel - 1 is shown as the depth in the header.
     */
    private int userLevel;
    /**
     * Preference KEY_lock; only the value 1 selects the secure toolbar icon.
     */
    private int lockStatus;
    private String subUserName;
    private String deviceId;
    private String serverUrl;
    private ProgressDialog progressDialog;
    private ConnectionChecker networkChecker;
    private Boolean isOnline = false;
    /**
     * Set by loadResellerReport before the request is queued, and read later by getParams when
     * Volley builds the body. If encryption throws, the field keeps whatever value it already had,
     * which is null on the first call.
     */
    private String encryptedData;
    /**
     * Derived as userLevel - 1, e.g. level 3 shows "(2)" after the sub-user name.
     */
    private int resellerDepth;
    /**
     * Replaced in onCreate by intent extra KEY_date, which is null when the extra is absent; the
     * value is sent as KEY_DATE.
     */
    private String reportDate = "";

    /**
     * Drives the row striping: a counter of 0 gives a white row, 1 gives odd_row_color, 2 white
     * again, and so on.
     */
    private boolean isEvenRow(int index) {
        return index % 2 == 0;
    }

    /**
     * Guards every numeric parse and every optional row. It rejects null, strings that are empty
     * or only whitespace after trimming, and the literal text "null". For example, " " and "null"
     * give false, while "0" and " 12.5 " give true. Double.parseDouble accepts surrounding
     * whitespace, but a non-numeric value such as "abc" passes here and then throws
     * NumberFormatException in the caller.
     */
    private boolean hasValue(String str) {
        return str != null && !str.trim().isEmpty() && str.trim().length() > 0 && !str.equals("null");
    }

    /**
     * Requests the report for subUserId and reportDate and renders the decrypted reply into
     * reportTable and the three summary views. It needs onCreate to have assigned the views,
     * progressDialog, serverUrl, deviceId and userKey first. Rows are appended to whatever the
     * table already holds.
     */
    private void loadResellerReport() {
        Request<String> stringRequest;
        // The query fields are sent only in encrypted form. HashMap.toString renders them as
        // "{key=value, ...}" in no fixed order, and that text is what gets encrypted.
        Map <String, String> params = new HashMap <>();
        params.put("KEY_USERNAME", userName);
        params.put("KEY_USERLEVEL", String.valueOf(userLevel));
        params.put("RS_USERID", subUserId);
        params.put("KEY_DATE", reportDate);
        try {
            // Encrypts the map text with a new CryptoHelper, then passes it through the static
            // encode. The result is stored in the field so that getParams, which runs later, can
            // read it.
            encryptedData = CryptoHelper.encode(new CryptoHelper().encrypt(params.toString()));
        } catch (Exception e) {
            // Only a toast is shown on failure; the method still shows the dialog and queues the
            // request.
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
        // The dialog is non-cancelable (set in onCreate), so every callback path below must
        // dismiss it or the screen stays blocked.
        progressDialog.show();
        // POST to the stored server base URL plus "/resReport". The body comes from getParams
        // below, not from the map built above.
        stringRequest = new StringRequest(Request.Method.POST, serverUrl + "/resReport",
                new Response.Listener <String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before any parsing so that the dialog is gone even when a
                        // later step throws into the catch below.
                        progressDialog.dismiss();
                        try {
                            CryptoHelper cryptoHelper = new CryptoHelper();
                            // The reply body is itself encrypted; it is decrypted and turned into
                            // a String before being parsed as a JSON object.
                            String newMsg = new String(cryptoHelper.decrypt(response));
                            JSONObject rootNode = new JSONObject(newMsg);
                            // getInt throws if "success" is missing or not numeric, which ends in
                            // the catch block's toast. Codes 1, 0, 2 and 3 are handled; any other
                            // value takes the final else.
                            int success = rootNode.getInt("success");
                            if (success == 1) {
                                costReportLayout.setVisibility(View.VISIBLE);
                                JSONArray report = rootNode.getJSONArray("report");
                                // All eleven arrays take the length of "report", so an empty array
                                // yields zero-length arrays, no table rows and "0.00" summaries.
                                serviceIds = new String[report.length()];
                                serviceNames = new String[report.length()];
                                myUsage = new String[report.length()];
                                resellerUsage = new String[report.length()];
                                myCost = new String[report.length()];
                                resellerCost = new String[report.length()];
                                myCommission = new String[report.length()];
                                resellerCommission = new String[report.length()];
                                myCharge = new String[report.length()];
                                resellerCharge = new String[report.length()];
                                myProfit = new String[report.length()];
                                // Counts the detail rows drawn within the current service block to
                                // alternate their colours. It is reset to 0 only when a "My
                                // Profit" row is drawn.
                                int i = 0;
                                for (int rowid = 0; rowid < report.length(); rowid++) {
                                    JSONObject object = report.getJSONObject(rowid);
                                    // getString throws JSONException when any of the eleven keys
                                    // is absent from a row. The loop then stops, the rows already
                                    // added stay in the table, and the summary views are not
                                    // updated.
                                    serviceIds[rowid] = object.getString("service_id");
                                    serviceNames[rowid] = object.getString("srv_name");
                                    myUsage[rowid] = object.getString("myusage");
                                    resellerUsage[rowid] = object.getString("rsusage");
                                    myCost[rowid] = object.getString("mycost");
                                    resellerCost[rowid] = object.getString("rscost");
                                    myCommission[rowid] = object.getString("mycomi");
                                    resellerCommission[rowid] = object.getString("rscomi");
                                    myCharge[rowid] = object.getString("mychrg");
                                    resellerCharge[rowid] = object.getString("rschrg");
                                    myProfit[rowid] = object.getString("myprofit");
                                    // Blank values count as zero. For example, myusage "100",
                                    // rsusage "null" and mycost "95" add 100, 0 and 95 to the
                                    // three totals.
                                    totalMyUsage += hasValue(myUsage[rowid]) ? Double.parseDouble(myUsage[rowid]) : 0;
                                    totalResellerUsage += hasValue(resellerUsage[rowid]) ? Double.parseDouble(resellerUsage[rowid]) : 0;
                                    totalMyCost += hasValue(myCost[rowid]) ? Double.parseDouble(myCost[rowid]) : 0;
                                    // Per-service header row: the service name, then the captions
                                    // "Amount" and "Total" over the two value columns, on
                                    // service_bg_color.
                                    TableRow row = new TableRow(Report_Reseller_Activity.this);
                                    row.setBackgroundColor(getResources().getColor(R.color.service_bg_color));
                                    row.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    TextView tv_srv_name = new TextView(Report_Reseller_Activity.this);
                                    tv_srv_name.setText(serviceNames[rowid]);
                                    tv_srv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                    tv_srv_name.setTypeface(null, Typeface.BOLD);
                                    tv_srv_name.setPadding(10, 5, 10, 5); // Add padding
                                    row.addView(tv_srv_name);
                                    TextView tv_amount = new TextView(Report_Reseller_Activity.this);
                                    tv_amount.setText("Amount");
                                    tv_amount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                    tv_amount.setTypeface(null, Typeface.BOLD);
                                    // The right padding of 200 widens the middle column,
                                    // separating the amount values from the total values in the
                                    // third column. Detail cells below use the same padding to
                                    // stay aligned.
                                    tv_amount.setPadding(20, 5, 200, 5); // Add padding
                                    tv_amount.setGravity(Gravity.CENTER);
                                    row.addView(tv_amount);
                                    TextView tv_usage = new TextView(Report_Reseller_Activity.this);
                                    tv_usage.setText("Total");
                                    tv_usage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                    tv_usage.setTypeface(null, Typeface.BOLD);
                                    tv_usage.setPadding(20, 5, 20, 5); // Add padding
                                    tv_usage.setGravity(Gravity.CENTER);
                                    row.addView(tv_usage);
                                    // The header is added before the detail rows, so it appears
                                    // above them in the table.
                                    reportTable.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    // Detail rows share one shape: a label, the amount in the
                                    // middle column, and a blank third cell. Each is added only
                                    // when its value passes hasValue.
                                    if (hasValue(myUsage[rowid])) {
                                        row = new TableRow(Report_Reseller_Activity.this);
                                        row.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                        row.setBackgroundColor(Color.WHITE);
                                        TextView tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText("My Usage");
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(10, 5, 10, 5); // Add padding
                                        row.addView(tv);
                                        tv = new TextView(Report_Reseller_Activity.this);
                                        // "%.2f" rounds to two decimals, e.g. "12.5" becomes
                                        // "12.50". Without an explicit locale, the decimal
                                        // separator follows the device's default locale.
                                        tv.setText(String.format("%.2f", Double.parseDouble(myUsage[rowid])));
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(20, 5, 200, 5);
                                        tv.setGravity(Gravity.RIGHT);
                                        row.addView(tv);
                                        tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText(" ");
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(20, 5, 20, 5);
                                        tv.setGravity(Gravity.RIGHT);
                                        row.addView(tv);
                                        // This overrides the white background set a few lines
                                        // above. For example, the first detail row of a block (i =
                                        // 0) is white and the second (i = 1) uses odd_row_color.
                                        row.setBackgroundColor(isEvenRow(i) ? Color.WHITE : getResources().getColor(R.color.odd_row_color));
                                        i += 1;
                                        reportTable.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    }
                                    // Reseller-side rows appear only for userLevel above 1, even
                                    // when the reply carries rsusage.
                                    if (userLevel > 1 && hasValue(resellerUsage[rowid])) {
                                        row = new TableRow(Report_Reseller_Activity.this);
                                        row.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                        row.setBackgroundColor(Color.WHITE);
                                        TextView tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText("Rs Usage");
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(10, 5, 10, 5); // Add padding
                                        row.addView(tv);
                                        tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText(String.format("%.2f", Double.parseDouble(resellerUsage[rowid])));
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(20, 5, 200, 5);
                                        tv.setGravity(Gravity.RIGHT);
                                        row.addView(tv);
                                        tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText(" ");
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(20, 5, 20, 5);
                                        tv.setGravity(Gravity.RIGHT);
                                        row.addView(tv);
                                        row.setBackgroundColor(isEvenRow(i) ? Color.WHITE : getResources().getColor(R.color.odd_row_color));
                                        i += 1;
                                        reportTable.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    }
                                    // Sums this service's own and reseller usage into the third
                                    // column, e.g. 100 + 40 gives "140.00". The row is tied to
                                    // myusage alone: if myusage is blank, no total row appears
                                    // even when rsusage has a value.
                                    if (hasValue(myUsage[rowid])) {
                                        row = new TableRow(Report_Reseller_Activity.this);
                                        row.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                        row.setBackgroundColor(Color.WHITE);
                                        TextView tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText("Total Usage");
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(10, 5, 10, 5); // Add padding
                                        row.addView(tv);
                                        tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText(" ");
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(20, 5, 200, 5);
                                        tv.setGravity(Gravity.RIGHT);
                                        row.addView(tv);
                                        tv = new TextView(Report_Reseller_Activity.this);
                                        // A blank rsusage adds 0, so myusage "100" with rsusage
                                        // "null" shows "100.00".
                                        tv.setText(String.format("%.2f", Double.parseDouble(myUsage[rowid]) + (hasValue(resellerUsage[rowid]) ? Double.parseDouble(resellerUsage[rowid]) : 0)));
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(20, 5, 20, 5);
                                        tv.setGravity(Gravity.RIGHT);
                                        row.addView(tv);
                                        row.setBackgroundColor(isEvenRow(i) ? Color.WHITE : getResources().getColor(R.color.odd_row_color));
                                        i += 1;
                                        reportTable.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    }
                                    // Own cost in the amount column; also required for the "Total
                                    // Cost" row below.
                                    if (hasValue(myCost[rowid])) {
                                        row = new TableRow(Report_Reseller_Activity.this);
                                        row.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                        row.setBackgroundColor(Color.WHITE);
                                        TextView tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText("My Cost");
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(10, 5, 10, 5); // Add padding
                                        row.addView(tv);
                                        tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText(String.format("%.2f", Double.parseDouble(myCost[rowid])));
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(20, 5, 200, 5);
                                        tv.setGravity(Gravity.RIGHT);
                                        row.addView(tv);
                                        tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText(" ");
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(20, 5, 20, 5);
                                        tv.setGravity(Gravity.RIGHT);
                                        row.addView(tv);
                                        row.setBackgroundColor(isEvenRow(i) ? Color.WHITE : getResources().getColor(R.color.odd_row_color));
                                        i += 1;
                                        reportTable.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    }
                                    // Reseller cost row, again limited to userLevel above 1.
                                    if (userLevel > 1 && hasValue(resellerCost[rowid])) {
                                        row = new TableRow(Report_Reseller_Activity.this);
                                        row.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                        row.setBackgroundColor(Color.WHITE);
                                        TextView tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText("Rs. Cost");
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(10, 5, 10, 5); // Add padding
                                        row.addView(tv);
                                        tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText(String.format("%.2f", Double.parseDouble(resellerCost[rowid])));
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(20, 5, 200, 5);
                                        tv.setGravity(Gravity.RIGHT);
                                        row.addView(tv);
                                        tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText(" ");
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(20, 5, 20, 5);
                                        tv.setGravity(Gravity.RIGHT);
                                        row.addView(tv);
                                        row.setBackgroundColor(isEvenRow(i) ? Color.WHITE : getResources().getColor(R.color.odd_row_color));
                                        i += 1;
                                        reportTable.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    }
                                    // The third column shows myCost by itself, e.g. mycost "95"
                                    // gives "95.00" here whatever rscost holds. The summary total
                                    // cost likewise sums only myCost.
                                    if (hasValue(myCost[rowid])) {
                                        row = new TableRow(Report_Reseller_Activity.this);
                                        row.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                        row.setBackgroundColor(Color.WHITE);
                                        TextView tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText("Total Cost");
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(10, 5, 10, 5); // Add padding
                                        row.addView(tv);
                                        tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText(" ");
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(20, 5, 200, 5);
                                        tv.setGravity(Gravity.RIGHT);
                                        row.addView(tv);
                                        tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText(String.format("%.2f", Double.parseDouble(myCost[rowid])));
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(20, 5, 20, 5);
                                        tv.setGravity(Gravity.RIGHT);
                                        row.addView(tv);
                                        row.setBackgroundColor(isEvenRow(i) ? Color.WHITE : getResources().getColor(R.color.odd_row_color));
                                        i += 1;
                                        reportTable.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    }
                                    // Own commission, shown in the amount column when present.
                                    if (hasValue(myCommission[rowid])) {
                                        row = new TableRow(Report_Reseller_Activity.this);
                                        row.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                        row.setBackgroundColor(Color.WHITE);
                                        TextView tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText("My Commission");
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(10, 5, 10, 5); // Add padding
                                        row.addView(tv);
                                        tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText(String.format("%.2f", Double.parseDouble(myCommission[rowid])));
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(20, 5, 200, 5);
                                        tv.setGravity(Gravity.RIGHT);
                                        row.addView(tv);
                                        tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText(" ");
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(20, 5, 20, 5);
                                        tv.setGravity(Gravity.RIGHT);
                                        row.addView(tv);
                                        row.setBackgroundColor(isEvenRow(i) ? Color.WHITE : getResources().getColor(R.color.odd_row_color));
                                        i += 1;
                                        reportTable.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    }
                                    // Reseller commission, only for userLevel above 1.
                                    if (userLevel > 1 && hasValue(resellerCommission[rowid])) {
                                        row = new TableRow(Report_Reseller_Activity.this);
                                        row.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                        row.setBackgroundColor(Color.WHITE);
                                        TextView tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText("Rs Commission");
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(10, 5, 10, 5); // Add padding
                                        row.addView(tv);
                                        tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText(String.format("%.2f", Double.parseDouble(resellerCommission[rowid])));
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(20, 5, 200, 5);
                                        tv.setGravity(Gravity.RIGHT);
                                        row.addView(tv);
                                        tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText(" ");
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(20, 5, 20, 5);
                                        tv.setGravity(Gravity.RIGHT);
                                        row.addView(tv);
                                        row.setBackgroundColor(isEvenRow(i) ? Color.WHITE : getResources().getColor(R.color.odd_row_color));
                                        i += 1;
                                        reportTable.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    }
                                    // Own charge, shown in the amount column when present.
                                    if (hasValue(myCharge[rowid])) {
                                        row = new TableRow(Report_Reseller_Activity.this);
                                        row.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                        row.setBackgroundColor(Color.WHITE);
                                        TextView tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText("My Charge");
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(10, 5, 10, 5); // Add padding
                                        row.addView(tv);
                                        tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText(String.format("%.2f", Double.parseDouble(myCharge[rowid])));
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(20, 5, 200, 5);
                                        tv.setGravity(Gravity.RIGHT);
                                        row.addView(tv);
                                        tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText(" ");
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(20, 5, 20, 5);
                                        tv.setGravity(Gravity.RIGHT);
                                        row.addView(tv);
                                        row.setBackgroundColor(isEvenRow(i) ? Color.WHITE : getResources().getColor(R.color.odd_row_color));
                                        i += 1;
                                        reportTable.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    }
                                    // Reseller charge, only for userLevel above 1.
                                    if (userLevel > 1 && hasValue(resellerCharge[rowid])) {
                                        row = new TableRow(Report_Reseller_Activity.this);
                                        row.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                        row.setBackgroundColor(Color.WHITE);
                                        TextView tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText("Rs. Charge");
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(10, 5, 10, 5); // Add padding
                                        row.addView(tv);
                                        tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText(String.format("%.2f", Double.parseDouble(resellerCharge[rowid])));
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(20, 5, 200, 5);
                                        tv.setGravity(Gravity.RIGHT);
                                        row.addView(tv);
                                        tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText(" ");
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(20, 5, 20, 5);
                                        tv.setGravity(Gravity.RIGHT);
                                        row.addView(tv);
                                        row.setBackgroundColor(isEvenRow(i) ? Color.WHITE : getResources().getColor(R.color.odd_row_color));
                                        i += 1;
                                        reportTable.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    }
                                    // Profit goes in the third column as the last row of a service
                                    // block.
                                    if (hasValue(myProfit[rowid])) {
                                        row = new TableRow(Report_Reseller_Activity.this);
                                        row.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                        row.setBackgroundColor(Color.WHITE);
                                        TextView tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText("My Profit");
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(10, 5, 10, 5); // Add padding
                                        row.addView(tv);
                                        tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText(" ");
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(20, 5, 200, 5);
                                        tv.setGravity(Gravity.RIGHT);
                                        row.addView(tv);
                                        tv = new TextView(Report_Reseller_Activity.this);
                                        tv.setText(String.format("%.2f", Double.parseDouble(myProfit[rowid])));
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        tv.setPadding(20, 5, 20, 5);
                                        tv.setGravity(Gravity.RIGHT);
                                        row.addView(tv);
                                        row.setBackgroundColor(isEvenRow(i) ? Color.WHITE : getResources().getColor(R.color.odd_row_color));
                                        // Restarts striping so the next service's first detail row
                                        // is white. If myprofit is blank this reset is skipped and
                                        // the count carries into the next service, e.g. ending a
                                        // block at i = 3 makes the next block start with
                                        // odd_row_color.
                                        i = 0;
                                        reportTable.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    }
                                }
                                // Summary profit is total usage minus own cost only. For example,
                                // usage 100 + 40 with cost 95 gives "45.00".
                                totalProfit = totalMyUsage + totalResellerUsage - totalMyCost;
                                // The total amount adds own and reseller usage, e.g. 100 + 40
                                // shows "140.00".
                                totalAmountView.setText(String.format("%.2f", totalMyUsage + totalResellerUsage));
                                totalCostView.setText(String.format("%.2f", totalMyCost));
                                profitView.setText(String.format("%.2f", totalProfit));
                            } else if (success == 0) {
                                costReportLayout.setVisibility(View.GONE);
                                headerView.setText("No Data");
                            } else if (success == 2) {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(Report_Reseller_Activity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else if (success == 3) {
                                Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(Report_Reseller_Activity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(Report_Reseller_Activity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                            System.out.println("" + "Exception :------->:: " + e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            // Called by Volley on network failure, timeout after the retries, or an HTTP error
            // status. It only dismisses the dialog and shows the error.
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley calls this when it builds the POST body, sending these three fields
            // form-encoded. encryptedData is read at that moment, after loadResellerReport has set
            // it.
            @Override
            protected Map <String, String> getParams() {
                Map <String, String> params = new HashMap <>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", encryptedData);
                return params;
            }
        };
        // A new queue is created for each call of this method.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Timeout is 120000 ms with one retry and a backoff multiplier of 1.0, so at most two
        // attempts of up to two minutes each are made before onErrorResponse runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Sets up the screen, loads settings and intent extras, and starts the report request when
     * online. The order matters: the views, serverUrl and progressDialog must all be assigned
     * before loadResellerReport is called at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_reseller);
        // setup() must run before addTab on a TabHost found by id. Each spec's content is an
        // existing child view, tab1 or tab2.
        TabHost tabHost = findViewById(R.id.tabHost);
        tabHost.setup();
        TabHost.TabSpec spec = tabHost.newTabSpec("Reseller Report");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Reseller Report");
        tabHost.addTab(spec);
        TabHost.TabSpec spec2 = tabHost.newTabSpec("Reports");
        spec2.setContent(R.id.tab2);
        spec2.setIndicator("Reports");
        tabHost.addTab(spec2);
        // Login state saved earlier under "MyPref". Missing strings come back as null and missing
        // ints as 0, so an absent KEY_lock shows the no-security icon.
        SharedPreferences prefs = this.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        brand = prefs.getString("KEY_brand", null);
        userName = prefs.getString("KEY_userName", null);
        userLevel = prefs.getInt("KEY_type", 0);
        deviceId = prefs.getString("KEY_deviceId", null);
        serverUrl = prefs.getString("KEY_url", null);
        lockStatus = prefs.getInt("KEY_lock", 0);

        // The sub-user and date come from whoever started this activity; absent extras leave these
        // fields null.
        Intent myIntent = getIntent();
        userKey = myIntent.getStringExtra("KEY_userKey");
        subUserId = myIntent.getStringExtra("KEY_subUserId");
        subUserName = myIntent.getStringExtra("KEY_subUserName");
        reportDate = myIntent.getStringExtra("KEY_date");

        // The title is the stored brand, and the toolbar is made the action bar before
        // getSupportActionBar is used below.
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView imageView = toolbar.findViewById(R.id.image_view_secure);
        // Only lockStatus 1 shows the secure image; any other value shows no_security.
        imageView.setImageResource(lockStatus == 1 ? R.drawable.secure : R.drawable.no_security);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        // The home button opens SecondActivity with the user key and clears the task, rather than
        // returning along the back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Report_Reseller_Activity.this, SecondActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // These views are used by the response listener, so they must be assigned before
        // loadResellerReport runs at the end of this method.
        costReportLayout = findViewById(R.id.layout_cost_report);
        reportTable = findViewById(R.id.table_total_report);
        headerView = findViewById(R.id.tv_header);
        totalAmountView = findViewById(R.id.tv_total_amount);
        totalCostView = findViewById(R.id.tv_total_cost);
        profitView = findViewById(R.id.tv_profit);
        // For example, userLevel 2 with subUserName "abc" gives the header "Reseller: abc(1)". A
        // null name prints as "null".
        resellerDepth = userLevel - 1;
        headerView.setText("Reseller: " + subUserName + "(" + resellerDepth + ")");

        // Created before the request so that loadResellerReport can show it. It is non-cancelable,
        // so the user waits for a callback to dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        // Connectivity is checked once, at creation. When offline, only a toast is shown, the
        // request is never sent, and the table stays empty.
        networkChecker = new ConnectionChecker(getApplicationContext());
        isOnline = networkChecker.isConnected();
        // Constructed with this activity and the user key; the returned object is not kept.
        new HomeMenu(Report_Reseller_Activity.this, userKey);
        if (isOnline) {
            loadResellerReport();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
    }
}
