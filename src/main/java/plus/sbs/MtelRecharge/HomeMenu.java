/*
 * Builds the home screen's two menu grids and sends each tap to the matching screen, passing the
 * user key along. The constructor reads the saved login values and fills both grids, then wires
 * their click handlers. The history grid matches the tapped label by substring. The report grid
 * matches by position; its third entry calls loadResellerList. loadResellerList posts an encrypted
 * request and fills rsId and rsName from the reply, then opens a dialog with a reseller spinner
 * and a date field backed by showDatePicker. Submitting the dialog starts the reseller report.
 */
package plus.sbs.MtelRecharge;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeMenu {

    private ProgressDialog pDialog;
    public     Activity activity;
    private ConnectionChecker cc;
    /**
     * Set once in the constructor from ConnectionChecker and never refreshed, so both grid
     * handlers act on the connection state the screen had when it was built.
     */
    private Boolean isOnline = false;

    private String[] gridViewString_history,gridViewString_report ;

    /**
     * Filled only when the reseller dialog is submitted, then passed straight into the report
     * intent.
     */
    private String selectedDate = "", selectedSubUserId, selectedSubUserName;

    private Calendar calendar;
    private EditText etDate;
    private DatePickerDialog datePickerDialog;
    private String pickedDay, pickedMonth, pickedYear;
    private int initialDay, initialMonth, initialYear;
    /**
     * Parallel arrays rebuilt on each reseller-list reply: index i of rsId is the id for the name
     * at index i of rsName, which is also spinner position i.
     */
    private String[] rsId, rsName;
    private Spinner spinRsList;

    private ArrayList<LabelItem> gridArray_history = new ArrayList<LabelItem>();
    private ArrayList<LabelItem> gridArray_report = new ArrayList<LabelItem>();

    private String userName, deviceId, userKey, baseUrl, encryptedData;
    private int userType, userParent;
    /**
     * Must run after the activity has set a layout holding gridView_history and gridView_report,
     * because both are looked up here. Missing preference keys fall back to an empty string or 0.
     */
    public HomeMenu(final Activity activity, final String userKey) {

        this.activity = activity;
        this.userKey = userKey;
        SharedPreferences sharedpreferences = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        userName = sharedpreferences.getString("KEY_userName", "");
        deviceId = sharedpreferences.getString("KEY_deviceId", "");
        baseUrl = sharedpreferences.getString("KEY_url", "");
        userType = sharedpreferences.getInt("KEY_type", 0);
        userParent = sharedpreferences.getInt("KEY_Parent", 0);

        pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Loading.....");
        pDialog.setCancelable(false);
        cc = new ConnectionChecker(activity);
        isOnline = cc.isConnected();

        // The user's type and parent decide which history entries appear: type above 1 adds
        // Payment, and a parent other than -2 adds Balance Card. For example, type 3 with parent
        // -2 gives six labels, ending at Payment.
        if (userType > 1) {
            if (userParent != -2)
                gridViewString_history = new String[]{"History", "SMS", "Prepaid", "BillPay", "Receive", "Payment", "Balance Card"};
            else
                gridViewString_history = new String[]{"History", "SMS", "Prepaid", "BillPay", "Receive", "Payment"};
        } else {
            if (userParent != -2)
                gridViewString_history = new String[]{"History", "SMS", "Prepaid", "BillPay", "Receive", "Balance Card"};
            else
                gridViewString_history = new String[]{"History", "SMS", "Prepaid", "BillPay", "Receive"};
        }

        for (int i = 0; i < gridViewString_history.length; i++) {
            LabelItem item = new LabelItem(
                    gridViewString_history[i]);
            gridArray_history.add(item);
        }

        GridView gridView_history = activity.findViewById(R.id.gridView_history);

        MainMenuAdapter mainMenuAdapter = new MainMenuAdapter(activity,
                R.layout.item_grid_history, gridArray_history);

        gridView_history.setAdapter(mainMenuAdapter);

        // Each label contains exactly one of the keywords tested below, so one tap starts at most
        // one activity even though the checks are separate ifs.
        gridView_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,final int position, long id) {
                if (isOnline) {
                    if (gridViewString_history[position].contains("History")) {
                        Intent in1 = new Intent(activity, HistoryFlexiActivity.class);
                        in1.putExtra("KEY_userKey", userKey);
                        in1.putExtra("KEY_number", "");
                        in1.putExtra("KEY_from", "");
                        // The plain history screen gets empty number, date-range and service
                        // extras, which opens it without filters.
                        in1.putExtra("KEY_to", "");
                        in1.putExtra("KEY_service", "");
                        activity.startActivity(in1);
                    }

                    if (gridViewString_history[position].contains("SMS")) {
                        Intent in1 = new Intent(activity, HistorySMSActivity.class);
                        in1.putExtra("KEY_userKey", userKey);
                        activity.startActivity(in1);
                    }

                    if (gridViewString_history[position].contains("Prepaid")) {
                        Intent in1 = new Intent(activity, HistoryCardActivity.class);
                        in1.putExtra("KEY_userKey", userKey);
                        activity.startActivity(in1);
                    }

                    if (gridViewString_history[position].contains("BillPay")) {
                        Intent in1 = new Intent(activity, HistoryBillActivity.class);
                        in1.putExtra("KEY_userKey", userKey);
                        activity.startActivity(in1);
                    }

                    if (gridViewString_history[position].contains("Receive")) {
                        Intent in1 = new Intent(activity, HistoryReceiveActivity.class);
                        in1.putExtra("KEY_userKey", userKey);
                        in1.putExtra("KEY_payment_type", "1");
                        activity.startActivity(in1);
                    }

                    if (gridViewString_history[position].contains("Payment")) {
                        Intent in1 = new Intent(activity, ResellerPaymentHistoryActivity.class);
                        in1.putExtra("KEY_userKey", userKey);
                        in1.putExtra("KEY_payment_type", "1");
                        activity.startActivity(in1);
                    }


                    if (gridViewString_history[position].contains("Balance Card")) {
                        Intent in1 = new Intent(activity, HistoryBalanceCardActivity.class);
                        in1.putExtra("KEY_userKey", userKey);
                        activity.startActivity(in1);
                    }
                }else {
                    Toast.makeText(activity, "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        gridViewString_report = new String[]{"Profit Loss", "Total Report", "Reseller Report"};

        for (int i = 0; i < gridViewString_report.length; i++) {
            LabelItem item = new LabelItem(
                    gridViewString_report[i]);
            gridArray_report.add(item);
        }

        GridView gridView_report = activity.findViewById(R.id.gridView_report);

        ReportMenuAdapter reportMenuAdapter = new ReportMenuAdapter(activity,
                R.layout.item_grid_report, gridArray_report);

        gridView_report.setAdapter(reportMenuAdapter);

        // Dispatch is by position, so the order of gridViewString_report must stay Profit Loss,
        // Total Report, Reseller Report, or taps open the wrong screen.
        gridView_report.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,final int position, long id) {
                if (isOnline) {
                    if (position == 0) {
                        // Uses the same yyyy-MM-dd shape that showDatePicker writes, so the
                        // profit-loss screen gets today's date in the format the reseller report
                        // also uses.
                        final String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

                        Intent i = new Intent(activity, Report_ProfitLoss_Activity.class);
                        i.putExtra("KEY_userKey", userKey);
                        i.putExtra("KEY_date", currentDate);
                        activity.startActivity(i);

                    } else if (position == 1) {
                        Intent i = new Intent(activity, Report_Total_Activity.class);
                        i.putExtra("KEY_userKey", userKey);
                        activity.startActivity(i);
                    } else if (position == 2) {
                        loadResellerList();
                    }
                }else {
                    Toast.makeText(activity, "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }


    /**
     * Scans every spinner item and returns the rsId entry at the matching position. If two
     * resellers share a name, the last match wins. If none match, the result is an empty string.
     * It relies on the spinner being built from rsName, so the positions line up with rsId.
     */
    private String findResellerId(Spinner spin,String name){

        String id="";

        for(int i=0;i<spin.getCount();i++){

            if(spin.getItemAtPosition(i).equals(name)){
                id = rsId[i];
            }
        }
        return id;
    }

    /**
     * Posts the user name and level to baseUrl + "/rsListReport". On success it shows the reseller
     * dialog; on other statuses it shows a toast or leaves for FakeActivity.
     */
    private void loadResellerList() {

        // request query
        Map<String, String> query = new HashMap<String, String>();
        query.put("KEY_USERNAME", userName);
        query.put("KEY_USERLEVEL", String.valueOf(userType));
        try {
            CryptoHelper ch = new CryptoHelper();
            // The query map's toString output goes through ch.encrypt and then
            // CryptoHelper.encode. If either throws, the method returns before the progress dialog
            // or request, so getParams never runs with a missing payload.
            encryptedData = CryptoHelper.encode(ch.encrypt(query.toString()));
        } catch (Exception e) {
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
            return;
        }


        // The progress dialog is not cancelable, so every path below must dismiss it: the success
        // handler, its catch block and the error listener each do.
        pDialog.show();
        StringRequest sr = new StringRequest(Request.Method.POST, baseUrl + "/rsListReport", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                try {
                    CryptoHelper ch = new CryptoHelper();
                    // The reply body is decrypted before JSON parsing. A decrypt or parse failure
                    // lands in the catch below, which shows the exception text.
                    JSONObject jsonObject = new JSONObject(new String(ch.decrypt(response)));
                    int status = jsonObject.getInt("success");

                    if (status == 1) {

                        JSONArray resellerArray = jsonObject.getJSONArray("list");

                        // Both arrays take the reply list's length. A list of 3 entries gives
                        // rsId[0..2] and rsName[0..2], filled from each entry's "id" and
                        // "username".
                        rsId = new String[resellerArray.length()];
                        rsName = new String[resellerArray.length()];
                        for (int i = 0; i < resellerArray.length(); i++) {

                            JSONObject resellerObject = resellerArray.getJSONObject(i);

                            rsId[i] = resellerObject.getString("id");
                            rsName[i] = resellerObject.getString("username");
                        }

                        final Dialog dialog = new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_reseller_list);
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT);
                        dialog.setCancelable(false);
                        dialog.show();

                        // The window attributes are copied and set again after show(), so the
                        // dialog keeps wrap-content size once the window exists.
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        Window window = dialog.getWindow();
                        lp.copyFrom(window.getAttributes());
                        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        window.setAttributes(lp);


                        spinRsList = dialog.findViewById(R.id.spinnerRsList);
                        etDate = dialog.findViewById(R.id.et_date);

                        final Button submitBtn = dialog.findViewById(R.id.btn_sumbit);
                        final Button CancelBtn = dialog.findViewById(R.id.btn_cancel);

                        // The spinner is backed by rsName, which keeps spinner position i tied to
                        // rsId[i] for findResellerId.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                                android.R.layout.simple_spinner_item, rsName);
                        // set the layout resource to create the drop down views
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        spinRsList.setAdapter(adapter);


                        // Focusing the date field swaps its border and opens the date picker right
                        // away, so the user picks a date instead of typing one.
                        etDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    // Change the EditText's border color when focused
                                    v.setBackgroundResource(R.drawable.edit_text_focused);

                                    showDatePicker();
                                } else {
                                    // Revert the EditText's border color when not focused
                                    v.setBackgroundResource(R.drawable.edit_text_normal);

                                }
                            }
                        });


                        // A tap on a field that already has focus does not fire the focus
                        // listener, so clicks also open the picker; the old text is cleared first.
                        etDate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                etDate.setText("");
                                showDatePicker();
                            }
                        });


                        submitBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {

                                // Reads the chosen name and date when the button is pressed. The
                                // date stays an empty string if none was picked.
                                selectedSubUserName = spinRsList.getSelectedItem().toString();
                                selectedSubUserId = findResellerId(spinRsList,selectedSubUserName);
                                selectedDate = etDate.getText().toString();
                                dialog.dismiss();
                                Intent i = new Intent(activity, Report_Reseller_Activity.class);
                                i.putExtra("KEY_userKey", userKey);
                                i.putExtra("KEY_subUserId", selectedSubUserId);
                                i.putExtra("KEY_subUserName", selectedSubUserName);
                                i.putExtra("KEY_date", selectedDate);
                                activity.startActivity(i);
                            }
                        });


                        CancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {

                               dialog.dismiss();
                            }
                        });


                    } else if (status == 0) {
                        Toast.makeText(activity, "No Reseller. ", Toast.LENGTH_SHORT).show();
                    } else if (status == 2) {
                        Toast.makeText(activity, " Time Out. ", Toast.LENGTH_SHORT).show();
                        // Status 2, 3 and any unknown value all start FakeActivity with NEW_TASK
                        // and CLEAR_TASK, which removes this activity and the rest of its task.
                        // Only the toast text differs.
                        Intent i = new Intent(activity, FakeActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(i);
                    } else if (status == 3) {
                        Toast.makeText(activity, " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(activity, FakeActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(i);
                    } else {
                        Toast.makeText(activity, " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(activity, FakeActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(i);
                    }


                } catch (Exception e) {
                    pDialog.dismiss();
                    Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley builds the POST body from this map when it sends the request. It reads
                // encryptedData, which the outer method has already set.
                Map<String, String> params = new HashMap<>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", encryptedData);
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(activity);
        // The timeout is 120000 ms with one retry. Volley grows the timeout by timeout ×
        // multiplier, so a multiplier of 1.0 lets the retry wait up to 240000 ms.
        sr.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        requestQueue.add(sr);

    }

    /**
     * Needs etDate to be set, so it only works after the reseller dialog has been built. It hides
     * the keyboard using that field's window token.
     */
    public void showDatePicker() {

        // Hide the keyboard if open
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etDate.getWindowToken(), 0);

        calendar = Calendar.getInstance();
        initialDay = calendar.get(Calendar.DAY_OF_MONTH);
        initialMonth = calendar.get(Calendar.MONTH);
        initialYear = calendar.get(Calendar.YEAR);

        // The picker opens on today's date each time. The calendar fields are refreshed here
        // rather than kept from an earlier pick.
        datePickerDialog = new DatePickerDialog(activity, R.style.MyDatePickerDialogStyle, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // Handle the selected date

                pickedYear = String.valueOf(year);
                pickedMonth = String.valueOf(month+1); // add one, as month starts from 0 in the DatePickerDialog
                pickedDay = String.valueOf(dayOfMonth);

                // Pads to two digits so the text matches yyyy-MM-dd. For example, month index 2
                // becomes "3" and then "03", and day 7 becomes "07".
                if (pickedMonth.length() < 2) {
                    pickedMonth = "0" + pickedMonth;
                }
                if (pickedDay.length() < 2) {
                    pickedDay = "0" + pickedDay;
                }
                etDate.setText(pickedYear + "-" + pickedMonth + "-" + pickedDay);
            }
        }, initialYear, initialMonth, initialDay);

        datePickerDialog.show();

    }


}
