/*
 * Shows a registration form for an email, a mobile number and a full name, checks each field, and
 * posts them with the device's latitude and longitude to the server's /register endpoint. onCreate
 * reads the brand and base URL from the MyPref shared preferences and the country and dial code
 * from static fields of FakeActivity, then starts a location lookup. requestLocation tries the
 * fused provider's cached fix first and falls back to one fresh update through
 * startLocationUpdates; both paths write the latitude and longitude fields that getParams reads
 * later. Sending happens only after all three validators pass and a fresh connectivity check
 * succeeds. Every parsed success value except 0 sends the user back to FakeActivity on a cleared
 * task.
 */
package plus.sbs.MtelRecharge;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ImageView flagImage;
    private String brand;
    private String url;
    private ConnectionChecker connectivityChecker;
    /**
     * Set once in onCreate; the submit handler asks the checker again instead of reading this
     * field, so connectivity is tested at the moment of sending.
     */
    private Boolean isConnected = false;
    private EditText etEmail;
    private EditText etPhone;
    private EditText etFullName;
    private Button btnSubmit;
    /**
     * These three are copied from the EditTexts in submitRegistration, so getParams sends the text
     * as it stood at submit time rather than reading the views later.
     */
    private String fullName = "";
    private String email = "";
    private String mobile = "";
    private String country = "";
    private String dialCode = "";
    private TextView tvCountry;
    private TextView tvDialCode;
    private ProgressDialog progressDialog;
    /**
     * Both start as empty strings and keep that value until a fix arrives; getParams sends
     * whatever they hold when the request body is built, so an empty string goes out if no fix has
     * come in yet.
     */
    private String latitude = "";
    private String longitude = "";
    private FusedLocationProviderClient locationClient;
    /**
     * Receives the single update asked for by startLocationUpdates and stores the newest location
     * of the batch as decimal strings, e.g. a latitude of 23.81 becomes "23.81".
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location currentLocation = locationResult.getLastLocation();
            latitude = String.valueOf(currentLocation.getLatitude());
            longitude = String.valueOf(currentLocation.getLongitude());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Built before any path can call show; not cancelable, so the user cannot dismiss it while
        // a request is in flight, and every response path dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        // Check internet connectivity
        connectivityChecker = new ConnectionChecker(getApplicationContext());
        isConnected = connectivityChecker.isConnected();

        locationClient = LocationServices.getFusedLocationProviderClient(this);
        // ask for the location now, so that it has arrived when the form is sent
        requestLocation();

        // Brand and base URL are read from keys written elsewhere; null is returned when a key is
        // absent.
        SharedPreferences sp = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        brand = sp.getString("KEY_brand", null);
        url = sp.getString("KEY_url", null);

        toolbar = findViewById(R.id.tool_bar1);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);

        flagImage = findViewById(R.id.iv_country);
        tvCountry = findViewById(R.id.tv_country);
        tvDialCode = findViewById(R.id.tv_dail_code);
        etPhone = findViewById(R.id.et_phone);
        etFullName = findViewById(R.id.et_full_name);
        etEmail = findViewById(R.id.et_email);
        btnSubmit = findViewById(R.id.btn_submit);

        // Country and dial code come from static fields of FakeActivity, which must be set before
        // this screen opens; country must be non-null because toLowerCase is called on it for the
        // flag image path.
        country = FakeActivity.countryCode;
        dialCode = FakeActivity.dialCode;

        // Show the country flag
        Picasso.get().load("https://flags.example/img/flags/" + country.toLowerCase() + ".png").into(flagImage);
        tvCountry.setText(country);
        tvDialCode.setText(dialCode);

        // Highlight the focused input field
        etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The same body is used for all three fields: the background drawable switches to
                // the focused style on gaining focus and back on losing it.
                view.setBackgroundResource(hasFocus ? R.drawable.edit_text_focused : R.drawable.edit_text_normal);
            }
        });
        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                view.setBackgroundResource(hasFocus ? R.drawable.edit_text_focused : R.drawable.edit_text_normal);
            }
        });
        etFullName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                view.setBackgroundResource(hasFocus ? R.drawable.edit_text_focused : R.drawable.edit_text_normal);
            }
        });

        // Validators run in the order email, mobile, full name and stop at the first failure, so
        // only one field gets an error and focus at a time; e.g. a bad email plus an empty name
        // shows only the email error.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remove the soft keyboard when the send button is clicked
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                if (!isEmailValid()) {
                    return;
                } else if (!isMobileValid()) {
                    return;
                } else if (!isFullNameValid()) {
                    return;
                } else {
                    // Connectivity is checked again here rather than trusting the value stored in
                    // onCreate.
                    if (connectivityChecker.isConnected()) {
                        submitRegistration();

                    } else {
                        Toast.makeText(getApplicationContext(),
                                "No Internet Connection.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Hide the keyboard when the "done" button on the keyboard is pressed for the full name EditText
        etFullName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // Only IME_ACTION_DONE is consumed; returning false for other actions lets the
                // system handle them as usual.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Remove the soft keyboard when the done button is pressed
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Runs the same validation and submit path as a tap on the button.
                    btnSubmit.performClick();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * The location calls below assume permission has already been granted; no permission check is
     * made in this method.
     */
    @SuppressLint("MissingPermission")
    private void requestLocation() {
        // When neither GPS nor network location is on, no lookup runs: the user is sent to the
        // system location settings and the coordinates keep their current values.
        if (isLocationEnabled()) {
            locationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(Task<Location> task) {
                    // A failed task is treated like an empty cache, so both cases fall through to
                    // a fresh single update.
                    Location location = task.isSuccessful() ? task.getResult() : null;
                    if (location == null) {
                        // No cached location, request a fresh update
                        startLocationUpdates();
                    } else {
                        // Use the cached location
                        latitude = String.valueOf(location.getLatitude());
                        longitude = String.valueOf(location.getLongitude());
                    }
                }
            });
        } else {
            Toast.makeText(this, "Turn on location", Toast.LENGTH_LONG).show();
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    /**
     * True if either the GPS or the network provider is enabled; other providers are not
     * consulted.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        // Interval 0 with setNumUpdates(1) asks for one high-accuracy fix as soon as possible,
        // after which the request ends on its own.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(0);
        locationRequest.setFastestInterval(0);
        locationRequest.setNumUpdates(1);

        locationClient = LocationServices.getFusedLocationProviderClient(this);
        // Looper.myLooper() is the looper of the calling thread; this is reached from the task's
        // completion listener, which runs on the main thread by default, so the callback is
        // delivered there too.
        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
    }

    private void submitRegistration() {
        // Starts another lookup on each submit; its result arrives asynchronously, so the request
        // below may carry coordinates from the lookup started in onCreate or on an earlier submit.
        requestLocation();
        mobile=etPhone.getText().toString();
        email=etEmail.getText().toString();
        fullName=etFullName.getText().toString();

        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url+"/register", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    // getInt throws when "success" is missing or not a number, which lands in the
                    // catch block and toasts the exception text.
                    int success = json.getInt("success");

                    // Codes handled: 1 shows the server's "error" text and returns to
                    // FakeActivity; 0 shows that text and stays so the user can correct the form;
                    // 3 shows the IP-blocked message; 2 and any unknown value show Time Out; all
                    // but 0 leave the screen.
                    if (success == 1) {

                        String error = json.getString("error");

                        Toast.makeText(getApplicationContext(),error , Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(RegisterActivity.this, FakeActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes this activity and everything
                        // below it, so Back cannot return to the form.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else if (success == 0) {
                        // Registration failed
                        String error = json.getString("error");
                        Toast.makeText(getApplicationContext(),error , Toast.LENGTH_SHORT).show();
                    }
                    else if (success == 2) {
                        Toast.makeText(getApplicationContext()," Time Out. " , Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(RegisterActivity.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    else if (success == 3) {
                        Toast.makeText(getApplicationContext()," Ops! Your IP was blocked! " , Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(RegisterActivity.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(getApplicationContext()," Time Out. " , Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(RegisterActivity.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }


                } catch (Exception e) {
                    // The dialog was already dismissed at the top of onResponse; this path covers
                    // a body that is not valid JSON or lacks a key, and shows the exception text.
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
                // The dial code is prefixed to the typed number, e.g. a dial code of "+44" and
                // "7911123456" give "+447911123456".
                params.put("KEY_MOBILE", dialCode+mobile);
                params.put("KEY_FULLNAME", fullName);
                params.put("KEY_EMAIL", email);
                params.put("KEY_LATI", latitude);
                params.put("KEY_LOGI", longitude);
                return params;
            }
        };
        // A new request queue is built on each submit.
        RequestQueue requestQueue = Volley.newRequestQueue(RegisterActivity.this);
        // 120 s timeout and one retry; with a multiplier of 1.0, Volley raises the retry's timeout
        // by its own length to 240 s before the error listener fires.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    private boolean isEmailValid() {

        // Accepts one or more letters, digits or + _ . - before the @ and any one or more
        // characters after it: "a@b" passes, "a b@c" fails on the space.
        String emailregex = "^[A-Za-z0-9+_.-]+@(.+)$";
        Pattern patterns = Pattern.compile(emailregex);
        if (!patterns.matcher(etEmail.getText().toString()).matches()) {
            // Set error message for email field
            etEmail.setError("Enter Valid Email");
            // Set focus to the EditText field
            requestFocusAndShowKeyboard(etEmail);
            return false;
        }else {
            // Clearing the error on success removes a message left from an earlier failed attempt.
            etEmail.setError(null);
        }

        return true;
    }

    private boolean isFullNameValid() {

        // trim makes a name of only spaces count as empty.
        if (etFullName.getText().toString().trim().isEmpty()) {
            // Set error message for name field
            etFullName.setError("Enter Full Name");
            // Set focus to the EditText field
            requestFocusAndShowKeyboard(etFullName);
            return false;
        }else {
            etFullName.setError(null);
        }

        return true;
    }

    private boolean isMobileValid() {

        // Only 9 to 16 ASCII digits, with no plus sign or spaces, since the dial code is added
        // separately: "12345678" (8 digits) fails, "123456789" passes.
        String mobileregex = "^[0-9]{9,16}$";
        Pattern patternm = Pattern.compile(mobileregex);
        if (!patternm.matcher(etPhone.getText().toString()).matches()) {
            // Set error message for mobile
            etPhone.setError("Enter Valid Mobile Number");
            // Set focus to the EditText field
            requestFocusAndShowKeyboard(etPhone);
            return false;
        }else {
            etPhone.setError(null);
        }

        return true;
    }

    private void requestFocusAndShowKeyboard(View view) {
        // If the view refuses focus, the window's soft input mode is left unchanged.
        if (view.requestFocus()) {
            // Show the soft keyboard
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

    }

}
