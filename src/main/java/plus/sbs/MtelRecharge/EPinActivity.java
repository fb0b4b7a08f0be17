/*
 * Collects an eCard PIN and a target number for one service named by the intent extras. It shows
 * that service's logo and posts both values, together with the service id, to the /ePin path under
 * the stored base URL. onCreate reads the brand and base URL from "MyPref", takes the logo from a
 * PNG in the app's external images folder or draws a short text tile, and wires up the fields and
 * buttons. The submit button, or Done in the number field, hides the keyboard and runs
 * validateEpin and then validateNumber. If both pass, submitEpin sends the request, and the reply
 * code decides whether to stay on the form or move to FakeActivity.
 */
package plus.sbs.MtelRecharge;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import androidx.core.content.ContextCompat;
import com.amulyakhare.textdrawable.TextDrawable;

public class EPinActivity extends AppCompatActivity {
    /**
     * epin and number are copied from the inputs in submitEpin and read by its getParams; imageDir
     * is set once in onCreate.
     */
    private String brand, serviceId, epin, number, serviceName, imageDir, baseUrl;
    private Toolbar toolbar;
    private EditText epinInput, numberInput;
    private Button submitButton, backButton;
    private ConnectionChecker networkChecker;
    private ProgressDialog progressDialog;
    private ImageView epinImage;
    /**
     * Set once in onCreate; the submit button relies on this value without checking connectivity
     * again.
     */
    private Boolean online = false;
    private TextView epinName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epin);
        // Logos are looked up as <external storage>/Android/data/<package>/images/<name>.png.
        imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() +"/Android/data/"+getPackageName()+"/images";
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        networkChecker = new ConnectionChecker(getApplicationContext());
        online = networkChecker.isConnected();

        SharedPreferences sp = getSharedPreferences("MyPref", MODE_PRIVATE);
        brand = sp.getString("KEY_brand", null);
        baseUrl = sp.getString("KEY_url", null);

        Intent i = getIntent();
        // Both extras are required: serviceId is parsed as a decimal int and serviceName is
        // lowercased below, so a missing or non-numeric value throws during onCreate.
        serviceId = i.getStringExtra("strServiceId");
        serviceName = i.getStringExtra("strServiceName");

        toolbar = findViewById(R.id.tool_bar1);
        toolbar.setTitle(brand);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        // Make sure the toolbar exists in the activity and is not null
        setSupportActionBar(toolbar);

        epinImage = findViewById(R.id.epin_image);
        epinName = findViewById(R.id.epin_name);
        epinInput = findViewById(R.id.et_epin);
        numberInput = findViewById(R.id.et_number);
        submitButton = findViewById(R.id.btn_epin_submit);
        backButton = findViewById(R.id.btn_back_epin);

        //adding dynamic number format changer
        switch (Integer.parseInt(serviceId)) {
            // Only service id 8192 changes the number hint; every other id keeps the hint from the
            // layout.
            case 8192:
                numberInput.setHint("Country code + Number");
                break;
        }
        epinInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Switches the field background between the focused and normal drawables; the
                // number field uses an identical listener.
                v.setBackgroundResource(hasFocus? R.drawable.edit_text_focused: R.drawable.edit_text_normal);
            }
        });
        numberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                v.setBackgroundResource(hasFocus? R.drawable.edit_text_focused: R.drawable.edit_text_normal);
            }
        });

        epinName.setText("eCard request for "+serviceName);
        //Building the image file name from the service name
        String imageName = serviceName.toLowerCase().replaceAll(" ", "");
        imageName = imageName.replaceAll("-", "");
        imageName = imageName.replaceAll("_", "");
        String imagePath = imageDir+"/"+imageName+".png";

        //checking for logo image/  if image does not exist it will generate automatic icon using abbreviation
        File imgFile = new  File(imagePath);
        // A file that exists is decoded at full size with 8 px padding; otherwise a text tile is
        // drawn with 20 px padding.
        if(imgFile.exists()){
            epinImage.setBackgroundResource(R.drawable.button_background);
            epinImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            epinImage.setPadding(8,8,8,8);
        }else{
            epinImage.setBackgroundResource(R.drawable.button_background);
            String preAbb = serviceName.replaceAll(" ", "");
            // Takes up to the first three characters once spaces are removed: "Game Card" gives
            // "Gam", "TV" gives "TV", and a name of only spaces gives an empty tile.
            String abbreviation = preAbb.substring(0, Math.min(3, preAbb.length()));
            TextDrawable.IConfigBuilder builder = TextDrawable.builder().beginConfig();
            builder.textColor(Color.WHITE);
            builder.useFont(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
            builder.bold();
            TextDrawable drawable = builder.endConfig().buildRect(abbreviation, 0);
            epinImage.setImageDrawable(drawable);
            epinImage.setPadding(20,20,20,20);
        }
        epinName.setTextColor(ContextCompat.getColor(this, R.color.default_color));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before validating; a failing validator then requests focus
                // for its field and forces the keyboard visible again.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                if(!validateEpin()){
                    return;
                }
                if(!validateNumber()){
                    return;
                }
                if(online) {
                    submitEpin();
                }else{
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        numberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId==EditorInfo.IME_ACTION_DONE){
                    // Done on the keyboard in the number field runs the same path as the submit
                    // button; other actions return false.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    submitButton.performClick();
                    return true;
                }
                return false;
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                finish();
            }
        });
    }
    /**
     * The keyboard is forced visible only when the view actually accepted focus.
     */
    private void requestFieldFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Reads both fields at send time and posts them with the service id as plain form parameters;
     * nothing is passed through CryptoHelper here.
     */
    private void submitEpin(){
        epin = epinInput.getText().toString();
        number = numberInput.getText().toString();
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                baseUrl+"/ePin",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        //Disimissing the progress dialog
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int success = jsonObject.getInt("success");
                            //If there is no error
                            String message;
                            Intent intent;
                            // Codes 1 and 0 both show the text of the reply's "error" key. 1 then
                            // opens FakeActivity in a cleared task, while 0 stays on the form. 2,
                            // 3 and any other code show a fixed toast and also open FakeActivity
                            // in a cleared task.
                            if (success==1){
                                message = jsonObject.getString("error");
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                intent = new Intent(EPinActivity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }else if(success==0){
                                message = jsonObject.getString("error");
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }else if(success==2){
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                intent = new Intent(EPinActivity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }else if(success==3){
                                Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                                intent = new Intent(EPinActivity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }else{
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                intent = new Intent(EPinActivity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            //Displaying the error message
                            progressDialog.dismiss();
                            // Reached when the reply is not JSON or lacks the success or error
                            // key; the exception text is shown.
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //Dismissing the dialog
                        progressDialog.dismiss();
                        // Connection failures, HTTP error statuses and the timeout all end here.
                        Toast.makeText(getApplicationContext(), volleyError.toString(), Toast.LENGTH_SHORT).show();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> apiParams=new HashMap<>();
                apiParams.put("KEY_SID", serviceId);
                apiParams.put("KEY_EPIN", epin);
                apiParams.put("KEY_NUMBER", number);
                return apiParams;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(EPinActivity.this);
        // Retry count 0: the request is sent once, and if no reply comes within 120 s the error
        // listener runs with no second attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 120, 0, 1));
        requestQueue.add(stringRequest);
    }
    private boolean validateNumber() {
        // Requires at least nine ASCII digits and nothing else. "017123456" passes, "12345678"
        // (eight digits) fails, and a leading + or any space fails too, even when the hint asks
        // for a country code.
        Pattern pattern = Pattern.compile("^[0-9]{9,}$");
        Matcher m = pattern.matcher(numberInput.getText().toString());
        if (!m.matches()) {
            numberInput.setError("Enter Valid Number");
            requestFieldFocus(numberInput);
            return false;
        }else{
            // setError(null) removes the error icon and message left by an earlier failed check.
            numberInput.setError(null);
        }
        return true;
    }
    private boolean validateEpin() {
        // matches() requires the whole text to be digits, at least one, so an empty field, spaces
        // or letters fail; "0123" passes and is sent as text with its leading zero.
        Pattern pattern = Pattern.compile("\\d+");
        Matcher m = pattern.matcher(epinInput.getText().toString());
        if (!m.matches()) {
            epinInput.setError("Enter Valid eCard");
            requestFieldFocus(epinInput);
            return false;
        }else{
            epinInput.setError(null);
        }
        return true;
    }
}
