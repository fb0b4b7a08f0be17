/*
 * Shows one day's usage, cost and profit report, service by service, and lets the user pick
 * another date. onCreate reads session values from the "MyPref" preferences and the starting
 * intent (user key and date), sets up the toolbar, tabs and date field, then calls loadReport once
 * if a connection was found. loadReport encrypts the user name, user type and date and posts them
 * to the server's /resReport path with Volley. Its callback decrypts the reply, parses the JSON,
 * adds rows to the table and sums the totals. Choosing a date only fills the text field;
 * generateDailyReport then starts a fresh instance of this activity with that date and finishes
 * the current one, so every report is built by a new instance whose totals start at zero.
 */
package plus.sbs.MtelRecharge;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.DatePickerDialog;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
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

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the whole report flow in one activity: the view fields are bound in onCreate and must be
 * bound before loadReport runs, because the response callback writes straight into them.
 */
public class Report_ProfitLoss_Activity extends AppCompatActivity {

    private Toolbar toolbar;

    /**
     * Created in onCreate and asked only once, so isConnected reflects the network state at
     * creation time, not when the request is sent.
     */
    private ConnectionChecker connectionChecker;
    /**
     * Non-cancelable spinner shown just before the request is queued; each of the success,
     * parse-failure and network-error paths dismisses it, so the screen is never left blocked.
     */
    private ProgressDialog progressDialog;
    /**
     * Rebuilt from the current clock every time showDatePicker runs, so the picker always opens on
     * today and never on a date chosen earlier.
     */
    private Calendar calendar;
    private DatePickerDialog datePickerDialog;
    /**
     * The picker's starting year, month and day; selectedMonth holds Calendar's zero-based month,
     * which is the form DatePickerDialog expects.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    /**
     * Boxed Boolean given an initial value so it is never null before onCreate replaces it with
     * the checker's answer.
     */
    private Boolean isConnected = false;

    /**
     * Container for the report table and totals; made visible when the server reports data
     * (success 1) and hidden when it reports none (success 0).
     */
    private LinearLayout costReportLayout;

    /**
     * headerTextView shows either "<date> - Usage" or "No Data"; the other three show the summed
     * amount, the summed cost and the computed profit, each with two decimals.
     */
    private TextView headerTextView, totalAmountView, totalCostView, profitView;

    /**
     * Holds the report date as yyyy-MM-dd text; filled by the picker and by the server reply, and
     * read by generateDailyReport.
     */
    private EditText dateEditText;

    /**
     * Receives every row built in the response loop; nothing in this activity clears it, so one
     * load fills it exactly once.
     */
    private TableLayout reportTable;

    /**
     * reportDate starts empty but is overwritten in onCreate from the KEY_date extra, which may be
     * absent; encryptedPayload is written in loadReport and read later by getParams when Volley
     * builds the request body.
     */
    private String brand, userName, reportDate = "", encryptedPayload, yearText, monthText, dayText;

    /**
     * Parallel arrays, one slot per entry of the server's "report" array: index i in every array
     * belongs to the same service, and each keeps the raw JSON string, which can be an empty
     * string or the text "null".
     */
    private String[] serviceIds, serviceNames, myUsages, rsUsages, myCosts, rsCosts, myCommissions, rsCommissions, myCharges, rsCharges, myProfits;

    /**
     * userType comes from KEY_type with a default of 0; values above 1 unlock the reseller ("Rs")
     * rows. lockStatus 1 selects the secure toolbar icon.
     */
    private int lockStatus, userType;

    /**
     * Running sums built in the response loop. They are never reset, which is sound only because
     * each report is loaded by a new activity instance; totalProfit is derived after the loop.
     */
    private double totalUsage, totalRsUsage, totalCost, totalProfit;

    /**
     * userKey arrives through the intent and is passed on to every activity this one starts;
     * deviceId and serverUrl come from preferences, and serverUrl is the base that "/resReport" is
     * appended to.
     */
    private String userKey, deviceId, serverUrl;

    /**
     * Drives the stripe colouring of report rows: an even index gets white, an odd index gets
     * odd_row_color. For example, indexes 0, 1, 2 give white, tinted, white.
     */
    private boolean isEven(int value) {
        return value % 2 == 0;
    }

    /**
     * True only for text that is non-null, not blank after trimming, and not exactly the four
     * characters "null", which is what JSONObject.getString returns for a JSON null. Every
     * optional row and every sum uses this test before calling Double.parseDouble; text such as "
     * null" with spaces still counts as content.
     */
    private boolean hasContent(String text) {
        return text != null && !text.trim().isEmpty() && text.trim().length() > 0 && !text.equals("null");
    }

    /**
     * Sends one report request and builds the screen from its reply. It must run after the views,
     * userName, userType, userKey, deviceId and serverUrl have been set in onCreate, which is its
     * only caller.
     */
    private void loadReport() {
        // The three request values are gathered in a HashMap and sent as its toString() text, of
        // the form "{KEY_A=value, KEY_B=value}", with the entry order left to HashMap.
        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put("KEY_USERNAME", userName);
        valuesMap.put("KEY_USERLEVEL", String.valueOf(userType));
        valuesMap.put("KEY_DATE", reportDate);
        // If building the payload throws, the only effect is a toast; execution falls through and
        // the request is still queued with whatever encryptedPayload holds.
        try {
            CryptoHelper aesEncryption = new CryptoHelper();
            encryptedPayload = CryptoHelper.encode(aesEncryption.encrypt(valuesMap.toString()));
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
        }
        // Shown before the request is queued so the user cannot interact while it is pending;
        // every response path dismisses it.
        progressDialog.show();
        // Posts to serverUrl + "/resReport"; Volley delivers both listeners on the main thread, so
        // the callbacks can touch views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, serverUrl + "/resReport",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed first, so the dialog closes even if decryption or parsing
                        // below throws.
                        progressDialog.dismiss();
                        try {
                            CryptoHelper aesEncryption = new CryptoHelper();
                            // The reply body is expected to be ciphertext; it is decrypted before
                            // JSON parsing, and any failure jumps to the catch block, which shows
                            // the exception text in a toast.
                            response = new String(aesEncryption.decrypt(response));
                            JSONObject jsonObject = new JSONObject(response);
                            // The integer "success" field selects the branch: 1 builds the report,
                            // 0 shows "No Data", 2 and any unlisted value show a timeout toast, 3
                            // shows a blocked-IP toast; codes 2, 3 and the fallback all restart
                            // into FakeActivity.
                            int success = jsonObject.getInt("success");
                            if (success == 1) {
                                // Header and date field are set before the rows are built, so if a
                                // later row fails to parse the header still shows the requested
                                // date.
                                costReportLayout.setVisibility(View.VISIBLE);
                                headerTextView.setText(reportDate + " - Usage");
                                dateEditText.setText(reportDate);
                                JSONArray jsonArray = jsonObject.getJSONArray("report");
                                // All arrays are sized to the same report length so a single index
                                // i addresses one service across them; an empty report array gives
                                // zero-length arrays, no rows and totals of 0.00.
                                serviceIds = new String[jsonArray.length()];
                                serviceNames = new String[jsonArray.length()];
                                myUsages = new String[jsonArray.length()];
                                rsUsages = new String[jsonArray.length()];
                                myCosts = new String[jsonArray.length()];
                                rsCosts = new String[jsonArray.length()];
                                myCommissions = new String[jsonArray.length()];
                                rsCommissions = new String[jsonArray.length()];
                                myCharges = new String[jsonArray.length()];
                                rsCharges = new String[jsonArray.length()];
                                myProfits = new String[jsonArray.length()];
                                int rowIndex = 0;
                                // For each service, a bold header row is added first, then up to
                                // ten value rows in a fixed order: my usage, Rs usage, total
                                // usage, my cost, Rs cost, total cost, my commission, Rs
                                // commission, my charge, Rs charge, my profit. Each value row
                                // appears only when its own field has content, and the Rs rows
                                // also need userType > 1.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // getString throws if a key is missing, which aborts the whole
                                    // loop through the outer catch; rows already added stay on
                                    // screen.
                                    serviceIds[i] = object.getString("service_id");
                                    serviceNames[i] = object.getString("srv_name");
                                    myUsages[i] = object.getString("myusage");
                                    rsUsages[i] = object.getString("rsusage");
                                    myCosts[i] = object.getString("mycost");
                                    rsCosts[i] = object.getString("rscost");
                                    myCommissions[i] = object.getString("mycomi");
                                    rsCommissions[i] = object.getString("rscomi");
                                    myCharges[i] = object.getString("mychrg");
                                    rsCharges[i] = object.getString("rschrg");
                                    myProfits[i] = object.getString("myprofit");
                                    // Blank or "null" values add 0. Rs usage is summed for every
                                    // user type, even though its rows are shown only when userType
                                    // > 1. A non-numeric value makes parseDouble throw and ends
                                    // the load through the catch.
                                    totalUsage = totalUsage + (hasContent(myUsages[i]) ? Double.parseDouble(myUsages[i]) : 0);
                                    totalRsUsage = totalRsUsage + (hasContent(rsUsages[i]) ? Double.parseDouble(rsUsages[i]) : 0);
                                    totalCost = totalCost + (hasContent(myCosts[i]) ? Double.parseDouble(myCosts[i]) : 0);

                                    // Per-service header row: service name on the left, then the
                                    // fixed captions "Amount" and "Total" naming the two value
                                    // columns the rows below use.
                                    TableRow tableRow = new TableRow(Report_ProfitLoss_Activity.this);
                                    tableRow.setBackgroundColor(getResources().getColor(R.color.service_bg_color));
                                    // These FrameLayout params are replaced when the row is added
                                    // to the table, because addView with a
                                    // TableLayout.LayoutParams argument sets the row's params.
                                    tableRow.setLayoutParams(new FrameLayout.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
                                    TextView textView = new TextView(Report_ProfitLoss_Activity.this);
                                    textView.setText(serviceNames[i]);
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                    textView.setTypeface(null, Typeface.BOLD);
                                    textView.setPadding(10, 5, 10, 5);
                                    tableRow.addView(textView);
                                    textView = new TextView(Report_ProfitLoss_Activity.this);
                                    textView.setText("Amount");
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                    textView.setTypeface(null, Typeface.BOLD);
                                    // The large right padding (200) on the middle column pushes
                                    // the third "Total" column to the right edge; every value row
                                    // repeats the same paddings so the columns line up under this
                                    // header.
                                    textView.setPadding(20, 5, 200, 5);
                                    textView.setGravity(Gravity.CENTER);
                                    tableRow.addView(textView);
                                    textView = new TextView(Report_ProfitLoss_Activity.this);
                                    textView.setText("Total");
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                    textView.setTypeface(null, Typeface.BOLD);
                                    textView.setPadding(20, 5, 20, 5);
                                    textView.setGravity(Gravity.CENTER);
                                    tableRow.addView(textView);
                                    // The header row keeps the service background colour and does
                                    // not touch rowIndex, so striping only counts value rows.
                                    reportTable.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));

                                    // Value row for the user's own usage; the amount goes in the
                                    // middle column and the right column gets a single space so
                                    // the cell still takes up room.
                                    if (hasContent(myUsages[i])) {
                                        tableRow = new TableRow(Report_ProfitLoss_Activity.this);
                                        tableRow.setLayoutParams(new FrameLayout.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
                                        // This white background is provisional; the stripe choice
                                        // just below overrides it.
                                        tableRow.setBackgroundColor(Color.WHITE);
                                        textView = new TextView(Report_ProfitLoss_Activity.this);
                                        textView.setText("My Usage");
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        textView.setPadding(10, 5, 10, 5);
                                        tableRow.addView(textView);
                                        textView = new TextView(Report_ProfitLoss_Activity.this);
                                        // Formatted with two decimals using the default locale, so
                                        // the decimal separator follows the device settings.
                                        textView.setText(String.format("%.2f", Double.parseDouble(myUsages[i])));
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        textView.setPadding(20, 5, 200, 5);
                                        textView.setGravity(Gravity.RIGHT);
                                        tableRow.addView(textView);
                                        textView = new TextView(Report_ProfitLoss_Activity.this);
                                        textView.setText(" ");
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        textView.setPadding(20, 5, 20, 5);
                                        textView.setGravity(Gravity.RIGHT);
                                        tableRow.addView(textView);
                                        // Even indexes stay white, odd ones get odd_row_color;
                                        // rowIndex counts value rows shown so far for this
                                        // service, starting at 0 unless an earlier service left it
                                        // raised.
                                        if (isEven(rowIndex)) {
                                            tableRow.setBackgroundColor(Color.WHITE);
                                        } else {
                                            tableRow.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                        }
                                        rowIndex = rowIndex + 1;
                                        reportTable.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                                    }

                                    // Reseller rows appear only for user types above 1; with the
                                    // default type 0 read from preferences they never show.
                                    if (userType > 1) {
                                        if (hasContent(rsUsages[i])) {
                                            tableRow = new TableRow(Report_ProfitLoss_Activity.this);
                                            tableRow.setLayoutParams(new FrameLayout.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
                                            tableRow.setBackgroundColor(Color.WHITE);
                                            textView = new TextView(Report_ProfitLoss_Activity.this);
                                            textView.setText("Rs Usage");
                                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                            textView.setPadding(10, 5, 10, 5);
                                            tableRow.addView(textView);
                                            textView = new TextView(Report_ProfitLoss_Activity.this);
                                            // Reached only when rsUsages[i] has content, so
                                            // parseDouble sees a non-blank value here; a
                                            // non-numeric one still throws.
                                            textView.setText(String.format("%.2f", Double.parseDouble(rsUsages[i])));
                                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                            textView.setPadding(20, 5, 200, 5);
                                            textView.setGravity(Gravity.RIGHT);
                                            tableRow.addView(textView);
                                            textView = new TextView(Report_ProfitLoss_Activity.this);
                                            textView.setText(" ");
                                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                            textView.setPadding(20, 5, 20, 5);
                                            textView.setGravity(Gravity.RIGHT);
                                            tableRow.addView(textView);
                                            if (isEven(rowIndex)) {
                                                tableRow.setBackgroundColor(Color.WHITE);
                                            } else {
                                                tableRow.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                            }
                                            rowIndex = rowIndex + 1;
                                            reportTable.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                                        }
                                    }

                                    // Total usage row, shown only when my usage has content; its
                                    // sum goes in the right-hand "Total" column and the middle
                                    // column is left blank.
                                    if (hasContent(myUsages[i])) {
                                        tableRow = new TableRow(Report_ProfitLoss_Activity.this);
                                        tableRow.setLayoutParams(new FrameLayout.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
                                        tableRow.setBackgroundColor(Color.WHITE);
                                        textView = new TextView(Report_ProfitLoss_Activity.this);
                                        textView.setText("Total Usage");
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        textView.setPadding(10, 5, 10, 5);
                                        tableRow.addView(textView);
                                        textView = new TextView(Report_ProfitLoss_Activity.this);
                                        textView.setText(" ");
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        textView.setPadding(20, 5, 200, 5);
                                        textView.setGravity(Gravity.RIGHT);
                                        tableRow.addView(textView);
                                        textView = new TextView(Report_ProfitLoss_Activity.this);
                                        // Adds Rs usage when present, for any user type. Example:
                                        // myusage "100" and rsusage "20" give "120.00"; an rsusage
                                        // of "null" gives "100.00".
                                        textView.setText(String.format("%.2f", Double.parseDouble(myUsages[i]) + (hasContent(rsUsages[i]) ? Double.parseDouble(rsUsages[i]) : 0)));
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        textView.setPadding(20, 5, 20, 5);
                                        textView.setGravity(Gravity.RIGHT);
                                        tableRow.addView(textView);
                                        if (isEven(rowIndex)) {
                                            tableRow.setBackgroundColor(Color.WHITE);
                                        } else {
                                            tableRow.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                        }
                                        rowIndex = rowIndex + 1;
                                        reportTable.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                                    }

                                    // Own-cost row; it uses the same guard as the total cost row
                                    // below, so the two rows always appear together.
                                    if (hasContent(myCosts[i])) {
                                        tableRow = new TableRow(Report_ProfitLoss_Activity.this);
                                        tableRow.setLayoutParams(new FrameLayout.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
                                        tableRow.setBackgroundColor(Color.WHITE);
                                        textView = new TextView(Report_ProfitLoss_Activity.this);
                                        textView.setText("My Cost");
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        textView.setPadding(10, 5, 10, 5);
                                        tableRow.addView(textView);
                                        textView = new TextView(Report_ProfitLoss_Activity.this);
                                        textView.setText(String.format("%.2f", Double.parseDouble(myCosts[i])));
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        textView.setPadding(20, 5, 200, 5);
                                        textView.setGravity(Gravity.RIGHT);
                                        tableRow.addView(textView);
                                        textView = new TextView(Report_ProfitLoss_Activity.this);
                                        textView.setText(" ");
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        textView.setPadding(20, 5, 20, 5);
                                        textView.setGravity(Gravity.RIGHT);
                                        tableRow.addView(textView);
                                        if (isEven(rowIndex)) {
                                            tableRow.setBackgroundColor(Color.WHITE);
                                        } else {
                                            tableRow.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                        }
                                        rowIndex = rowIndex + 1;
                                        reportTable.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                                    }

                                    // Reseller cost row, shown only to user types above 1 and only
                                    // when rscost has content.
                                    if (userType > 1) {
                                        if (hasContent(rsCosts[i])) {
                                            tableRow = new TableRow(Report_ProfitLoss_Activity.this);
                                            tableRow.setLayoutParams(new FrameLayout.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
                                            tableRow.setBackgroundColor(Color.WHITE);
                                            textView = new TextView(Report_ProfitLoss_Activity.this);
                                            textView.setText("Rs. Cost");
                                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                            textView.setPadding(10, 5, 10, 5);
                                            tableRow.addView(textView);
                                            textView = new TextView(Report_ProfitLoss_Activity.this);
                                            textView.setText(String.format("%.2f", Double.parseDouble(rsCosts[i])));
                                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                            textView.setPadding(20, 5, 200, 5);
                                            textView.setGravity(Gravity.RIGHT);
                                            tableRow.addView(textView);
                                            textView = new TextView(Report_ProfitLoss_Activity.this);
                                            textView.setText(" ");
                                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                            textView.setPadding(20, 5, 20, 5);
                                            textView.setGravity(Gravity.RIGHT);
                                            tableRow.addView(textView);
                                            if (isEven(rowIndex)) {
                                                tableRow.setBackgroundColor(Color.WHITE);
                                            } else {
                                                tableRow.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                            }
                                            rowIndex = rowIndex + 1;
                                            reportTable.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                                        }
                                    }

                                    // The total cost cell shows myCosts[i] alone, formatted to two
                                    // decimals, and does not include the Rs cost. Example: mycost
                                    // "90" shows "90.00" whatever rscost holds.
                                    if (hasContent(myCosts[i])) {
                                        tableRow = new TableRow(Report_ProfitLoss_Activity.this);
                                        tableRow.setLayoutParams(new FrameLayout.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
                                        tableRow.setBackgroundColor(Color.WHITE);
                                        textView = new TextView(Report_ProfitLoss_Activity.this);
                                        textView.setText("Total Cost");
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        textView.setPadding(10, 5, 10, 5);
                                        tableRow.addView(textView);
                                        textView = new TextView(Report_ProfitLoss_Activity.this);
                                        textView.setText(" ");
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        textView.setPadding(20, 5, 200, 5);
                                        textView.setGravity(Gravity.RIGHT);
                                        tableRow.addView(textView);
                                        textView = new TextView(Report_ProfitLoss_Activity.this);
                                        textView.setText(String.format("%.2f", Double.parseDouble(myCosts[i])));
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        textView.setPadding(20, 5, 20, 5);
                                        textView.setGravity(Gravity.RIGHT);
                                        tableRow.addView(textView);
                                        if (isEven(rowIndex)) {
                                            tableRow.setBackgroundColor(Color.WHITE);
                                        } else {
                                            tableRow.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                        }
                                        rowIndex = rowIndex + 1;
                                        reportTable.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                                    }

                                    // Commission rows only display values; neither commission
                                    // field takes part in any of the running totals.
                                    if (hasContent(myCommissions[i])) {
                                        tableRow = new TableRow(Report_ProfitLoss_Activity.this);
                                        tableRow.setLayoutParams(new FrameLayout.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
                                        tableRow.setBackgroundColor(Color.WHITE);
                                        textView = new TextView(Report_ProfitLoss_Activity.this);
                                        textView.setText("My Commission");
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        textView.setPadding(10, 5, 10, 5);
                                        tableRow.addView(textView);
                                        textView = new TextView(Report_ProfitLoss_Activity.this);
                                        textView.setText(String.format("%.2f", Double.parseDouble(myCommissions[i])));
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        textView.setPadding(20, 5, 200, 5);
                                        textView.setGravity(Gravity.RIGHT);
                                        tableRow.addView(textView);
                                        textView = new TextView(Report_ProfitLoss_Activity.this);
                                        textView.setText(" ");
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        textView.setPadding(20, 5, 20, 5);
                                        textView.setGravity(Gravity.RIGHT);
                                        tableRow.addView(textView);
                                        if (isEven(rowIndex)) {
                                            tableRow.setBackgroundColor(Color.WHITE);
                                        } else {
                                            tableRow.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                        }
                                        rowIndex = rowIndex + 1;
                                        reportTable.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                                    }

                                    // Reseller commission row, with the same user-type and content
                                    // checks as the other Rs rows.
                                    if (userType > 1) {
                                        if (hasContent(rsCommissions[i])) {
                                            tableRow = new TableRow(Report_ProfitLoss_Activity.this);
                                            tableRow.setLayoutParams(new FrameLayout.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
                                            tableRow.setBackgroundColor(Color.WHITE);
                                            textView = new TextView(Report_ProfitLoss_Activity.this);
                                            textView.setText("Rs Commission");
                                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                            textView.setPadding(10, 5, 10, 5);
                                            tableRow.addView(textView);
                                            textView = new TextView(Report_ProfitLoss_Activity.this);
                                            textView.setText(String.format("%.2f", Double.parseDouble(rsCommissions[i])));
                                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                            textView.setPadding(20, 5, 200, 5);
                                            textView.setGravity(Gravity.RIGHT);
                                            tableRow.addView(textView);
                                            textView = new TextView(Report_ProfitLoss_Activity.this);
                                            textView.setText(" ");
                                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                            textView.setPadding(20, 5, 20, 5);
                                            textView.setGravity(Gravity.RIGHT);
                                            tableRow.addView(textView);
                                            if (isEven(rowIndex)) {
                                                tableRow.setBackgroundColor(Color.WHITE);
                                            } else {
                                                tableRow.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                            }
                                            rowIndex = rowIndex + 1;
                                            reportTable.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                                        }
                                    }

                                    // Charge rows are also display-only: they are not added to
                                    // totalCost or to the profit computed after the loop.
                                    if (hasContent(myCharges[i])) {
                                        tableRow = new TableRow(Report_ProfitLoss_Activity.this);
                                        tableRow.setLayoutParams(new FrameLayout.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
                                        tableRow.setBackgroundColor(Color.WHITE);
                                        textView = new TextView(Report_ProfitLoss_Activity.this);
                                        textView.setText("My Charge");
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        textView.setPadding(10, 5, 10, 5);
                                        tableRow.addView(textView);
                                        textView = new TextView(Report_ProfitLoss_Activity.this);
                                        textView.setText(String.format("%.2f", Double.parseDouble(myCharges[i])));
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        textView.setPadding(20, 5, 200, 5);
                                        textView.setGravity(Gravity.RIGHT);
                                        tableRow.addView(textView);
                                        textView = new TextView(Report_ProfitLoss_Activity.this);
                                        textView.setText(" ");
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        textView.setPadding(20, 5, 20, 5);
                                        textView.setGravity(Gravity.RIGHT);
                                        tableRow.addView(textView);
                                        if (isEven(rowIndex)) {
                                            tableRow.setBackgroundColor(Color.WHITE);
                                        } else {
                                            tableRow.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                        }
                                        rowIndex = rowIndex + 1;
                                        reportTable.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                                    }

                                    // Reseller charge row, shown only to user types above 1 and
                                    // only when rschrg has content.
                                    if (userType > 1) {
                                        if (hasContent(rsCharges[i])) {
                                            tableRow = new TableRow(Report_ProfitLoss_Activity.this);
                                            tableRow.setLayoutParams(new FrameLayout.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
                                            tableRow.setBackgroundColor(Color.WHITE);
                                            textView = new TextView(Report_ProfitLoss_Activity.this);
                                            textView.setText("Rs. Charge");
                                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                            textView.setPadding(10, 5, 10, 5);
                                            tableRow.addView(textView);
                                            textView = new TextView(Report_ProfitLoss_Activity.this);
                                            textView.setText(String.format("%.2f", Double.parseDouble(rsCharges[i])));
                                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                            textView.setPadding(20, 5, 200, 5);
                                            textView.setGravity(Gravity.RIGHT);
                                            tableRow.addView(textView);
                                            textView = new TextView(Report_ProfitLoss_Activity.this);
                                            textView.setText(" ");
                                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                            textView.setPadding(20, 5, 20, 5);
                                            textView.setGravity(Gravity.RIGHT);
                                            tableRow.addView(textView);
                                            if (isEven(rowIndex)) {
                                                tableRow.setBackgroundColor(Color.WHITE);
                                            } else {
                                                tableRow.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                            }
                                            rowIndex = rowIndex + 1;
                                            reportTable.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                                        }
                                    }

                                    // Profit row with the server's myprofit value in the "Total"
                                    // column. If myprofit has no content this row is skipped and
                                    // rowIndex is not reset, so the next service's striping
                                    // carries on from the current count.
                                    if (hasContent(myProfits[i])) {
                                        tableRow = new TableRow(Report_ProfitLoss_Activity.this);
                                        tableRow.setLayoutParams(new FrameLayout.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
                                        tableRow.setBackgroundColor(Color.WHITE);
                                        textView = new TextView(Report_ProfitLoss_Activity.this);
                                        textView.setText("My Profit");
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        textView.setPadding(10, 5, 10, 5);
                                        tableRow.addView(textView);
                                        textView = new TextView(Report_ProfitLoss_Activity.this);
                                        textView.setText(" ");
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        textView.setPadding(20, 5, 200, 5);
                                        textView.setGravity(Gravity.RIGHT);
                                        tableRow.addView(textView);
                                        textView = new TextView(Report_ProfitLoss_Activity.this);
                                        textView.setText(String.format("%.2f", Double.parseDouble(myProfits[i])));
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        textView.setPadding(20, 5, 20, 5);
                                        textView.setGravity(Gravity.RIGHT);
                                        tableRow.addView(textView);
                                        if (isEven(rowIndex)) {
                                            tableRow.setBackgroundColor(Color.WHITE);
                                        } else {
                                            tableRow.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                        }
                                        // restart row striping for the next service
                                        rowIndex = 0;
                                        // The profit row is coloured by the rowIndex it had before
                                        // the reset above, since the colour was chosen first.
                                        reportTable.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                                    }
                                }
                                // Profit is derived locally as total usage plus total Rs usage
                                // minus total cost, ignoring commissions, charges and the
                                // per-service myprofit values. Example: usages 100 and 20 with
                                // cost 90 give amount 120.00, cost 90.00 and profit 30.00.
                                totalProfit = totalUsage + totalRsUsage - totalCost;
                                totalAmountView.setText(String.format("%.2f", totalUsage + totalRsUsage));
                                totalCostView.setText(String.format("%.2f", totalCost));
                                profitView.setText(String.format("%.2f", totalProfit));
                            } else if (success == 0) {
                                // With no data the report block is hidden, the header says "No
                                // Data", and the date field still shows the date that was asked
                                // for.
                                costReportLayout.setVisibility(View.GONE);
                                headerTextView.setText("No Data");
                                dateEditText.setText(reportDate);
                            } else if (success == 2) {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                // Both flags together clear the existing task, so the user cannot
                                // navigate back to this report from FakeActivity.
                                Intent intent = new Intent(Report_ProfitLoss_Activity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else if (success == 3) {
                                Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(Report_ProfitLoss_Activity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(Report_ProfitLoss_Activity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        } catch (Exception ex) {
                            // Catches decryption failures, JSON errors, missing keys and number
                            // parsing errors alike. Dismissing again is harmless because the
                            // dialog was already dismissed at the top of onResponse.
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                            System.out.println("Exception :------->:: " + ex.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and timeouts arrive here after Volley's retry policy
                        // gives up; the error text is shown and no rows are built.
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            // Volley uses these form fields as the POST body. Only the user key, device id and
            // encrypted payload are sent in the clear; the user name, type and date travel only
            // inside KEY_DATA.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", encryptedPayload);
                return params;
            }
        };

        // A new request queue is created on each call; since loadReport runs once per activity
        // instance, one queue serves one request.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Timeout of 120000 ms per attempt, with Volley allowed one retry and a backoff multiplier
        // of 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1));
        requestQueue.add(stringRequest);
    }

    @SuppressLint("SetTextI18n")
    public void showDatePicker() {
        // Hides the soft keyboard first so it does not cover the dialog, since the picker is
        // opened from an editable field.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(dateEditText.getWindowToken(), 0);
        calendar = Calendar.getInstance();
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedYear = calendar.get(Calendar.YEAR);
        // Uses the MyDatePickerDialogStyle theme, and the listener writes its result only into
        // dateEditText; reportDate is left unchanged until generateDailyReport reads the field.
        datePickerDialog = new DatePickerDialog(Report_ProfitLoss_Activity.this, R.style.MyDatePickerDialogStyle, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                yearText = String.valueOf(year);
                // DatePicker reports zero-based months, so 1 is added. Single digits are
                // zero-padded, so month index 2 and day 5 become "03" and "05", and the field
                // reads year-03-05.
                monthText = String.valueOf(month + 1);
                dayText = String.valueOf(day);
                if (monthText.length() < 2)
                    monthText = "0" + monthText;
                if (dayText.length() < 2)
                    dayText = "0" + dayText;
                dateEditText.setText(yearText + "-" + monthText + "-" + dayText);
            }
        }, selectedYear, selectedMonth, selectedDay);
        datePickerDialog.show();
    }

    /**
     * Takes the clicked View, which it ignores. It reads the date field as it stands, without
     * validation, so an empty field is passed on as an empty date string.
     */
    public void generateDailyReport(View v){
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(dateEditText.getWindowToken(), 0);
        reportDate = dateEditText.getText().toString();
        // Restarts this same activity with the user key and the new date rather than reloading in
        // place; the new instance's onCreate reads KEY_date and calls loadReport.
        Intent intent = new Intent(Report_ProfitLoss_Activity.this,  Report_ProfitLoss_Activity.class);
        intent.putExtra("KEY_userKey", userKey);
        intent.putExtra("KEY_date", reportDate);
        startActivity(intent);
        // Finishing the current instance keeps only one report screen on the back stack and means
        // the new report starts with fresh totals and an empty table.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report_profile_loss);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        // Not cancelable, so the back button cannot close it while a request is pending.
        progressDialog.setCancelable(false);
        connectionChecker = new ConnectionChecker(getApplicationContext());
        // The connection is checked only here; if it is down, no request is ever sent and the user
        // must restart the screen to try again.
        isConnected = connectionChecker.isConnected();

        // setup() must run before tabs are added, because this TabHost is found in a layout and
        // not hosted by a TabActivity; the two tabs show the tab1 and tab2 panes.
        TabHost tabHost = findViewById(R.id.tabHost);
        tabHost.setup();
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("Daily Report");
        tabSpec.setContent(R.id.tab1);
        tabSpec.setIndicator("Daily Report");
        tabHost.addTab(tabSpec);
        tabSpec = tabHost.newTabSpec("Reports");
        tabSpec.setContent(R.id.tab2);
        tabSpec.setIndicator("Reports");
        tabHost.addTab(tabSpec);

        // Session values come from the private "MyPref" store; string keys default to null and the
        // integers to 0, so a missing KEY_type hides the Rs rows and a missing KEY_lock shows the
        // no_security icon.
        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        brand = sharedPreferences.getString("KEY_brand", null);
        userName = sharedPreferences.getString("KEY_userName", null);
        userType = sharedPreferences.getInt("KEY_type", 0);
        deviceId = sharedPreferences.getString("KEY_deviceId", null);
        serverUrl = sharedPreferences.getString("KEY_url", null);
        lockStatus = sharedPreferences.getInt("KEY_lock", 0);
        // The user key and the date come from the intent rather than preferences, so every
        // activity that opens this screen, including generateDailyReport, must supply them.
        Intent intent = getIntent();
        userKey = intent.getStringExtra("KEY_userKey");
        reportDate = intent.getStringExtra("KEY_date");
        toolbar = findViewById(R.id.tool_bar);
        // The toolbar title is set before setSupportActionBar so the action bar starts with the
        // brand text.
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView secureImageView = toolbar.findViewById(R.id.image_view_secure);
        // Only lockStatus 1 shows the secure icon; every other value, including the default 0,
        // shows the no_security icon.
        if (lockStatus == 1) secureImageView.setImageResource(R.drawable.secure);
        else secureImageView.setImageResource(R.drawable.no_security);
        // Both display flags are needed for the custom ic_home indicator to appear in the
        // navigation slot.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        // The navigation button goes to SecondActivity instead of going back, passing the user key
        // along and clearing the task so earlier screens are dropped.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Report_ProfitLoss_Activity.this, SecondActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // These lookups must come before loadReport, because the response callback writes to all
        // of these views.
        costReportLayout = findViewById(R.id.layout_cost_report);
        reportTable = findViewById(R.id.table_total_report);
        dateEditText = findViewById(R.id.et_date);
        headerTextView = findViewById(R.id.tv_header);
        totalAmountView = findViewById(R.id.tv_total_amount);
        totalCostView = findViewById(R.id.tv_total_cost);
        profitView = findViewById(R.id.tv_profit);

        // Gaining focus swaps in the focused background and opens the picker; losing focus
        // restores the normal background.
        dateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.edit_text_focused);
                    showDatePicker();
                }
                else {
                    v.setBackgroundResource(R.drawable.edit_text_normal);
                }
            }
        });

        // A click clears the current text before opening the picker, so if the picker is dismissed
        // without a choice the field stays empty.
        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateEditText.setText("");
                showDatePicker();
            }
        });

        // Constructed only for its side effects on this activity; the instance is not kept in a
        // field.
        new HomeMenu(this, userKey);

        // The report loads only when a connection was seen earlier in onCreate; otherwise a toast
        // is shown and the table stays empty.
        if (isConnected) loadReport();
        else Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
    }

}
