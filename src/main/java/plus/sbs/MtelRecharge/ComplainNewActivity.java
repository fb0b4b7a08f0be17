/*
 * Shows a two-tab complaint screen, checks that the subject and complaint text are filled in, and
 * posts them to the server base URL stored under KEY_url, at the /complainNew path. onCreate reads
 * the user name, level, device id, brand, server URL and lock level from the "MyPref" preferences
 * and the user key from the launching intent. sendComplain reads those fields later, so onCreate
 * must run first. submitComplain validates both fields, rechecks connectivity and hands off to
 * sendComplain. sendComplain encrypts the payload with CryptoHelper, sends it with Volley, and
 * decrypts the reply so that its success code can choose the next screen.
 */
package plus.sbs.MtelRecharge;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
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
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ComplainNewActivity extends AppCompatActivity {
    /**
     * Connectivity snapshot taken in onCreate; submitComplain takes a fresh reading before each
     * send rather than relying on this first value.
     */
    private Boolean online = false;
    private Toolbar toolbar;
    private TextInputLayout subjectLayout, complainLayout;
    private EditText subjectInput, complainInput;
    private Button sendButton;
    private ConnectionChecker networkChecker;
    private ProgressDialog progressDialog;
    private int userLevel, securityLevel;
    /**
     * subject, message and encryptedData are filled in just before a send and read by sendComplain
     * and its request's getParams; the other strings come from preferences or the intent in
     * onCreate.
     */
    private String userName, brand, userKey, deviceId, subject, message, serverUrl, encryptedData;
    /**
     * Closes this screen without sending anything; the single View parameter matches the signature
     * Android requires for a click handler named in a layout.
     */
    public void cancelComplain(View view) {
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain_new);
        TabHost tabHost=findViewById(R.id.tabHost);
        // A TabHost obtained through findViewById has to be set up before addTab is called,
        // otherwise adding a tab fails.
        tabHost.setup();
        //Lets add the first tab
        TabHost.TabSpec tab1=tabHost.newTabSpec("New Complain");
        // Each tab's content is an existing child view of the layout, addressed by id; the tag and
        // the indicator text are the same string.
        tab1.setContent(R.id.tab1);
        tab1.setIndicator("New Complain");
        tabHost.addTab(tab1);
        //Lets add the second tab
        TabHost.TabSpec tab2=tabHost.newTabSpec("Reports");
        tab2.setContent(R.id.tab2);
        tab2.setIndicator("Reports");
        tabHost.addTab(tab2);

        // Missing keys fall back to null for strings and 0 for ints, so a user who never stored
        // KEY_lock is shown the unlocked icon below.
        SharedPreferences sp = getSharedPreferences("MyPref", MODE_PRIVATE);
        userName = sp.getString("KEY_userName", null);
        userLevel = sp.getInt("KEY_type", 0);
        deviceId = sp.getString("KEY_deviceId", null);
        brand = sp.getString("KEY_brand", null);
        serverUrl = sp.getString("KEY_url", null);
        securityLevel = sp.getInt("KEY_lock", 0);
        Intent i = getIntent();
        // userKey is handed to HomeMenu, to the screens opened from here, and to the server as
        // KEY_USERKEY.
        userKey = i.getStringExtra("KEY_userKey");

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        // Make sure the toolbar exists in the activity and is not null
        setSupportActionBar(toolbar);
        ImageView lockImg = toolbar.findViewById(R.id.image_view_secure);
        // Only the value 1 shows the secure icon; 0 and every other value show the no_security
        // one.
        if(securityLevel == 1) {
            lockImg.setImageResource(R.drawable.secure);
        }else{
            lockImg.setImageResource(R.drawable.no_security);
        }
        // getSupportActionBar returns the toolbar installed just above, so these calls depend on
        // setSupportActionBar having run first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ComplainNewActivity.this, SecondActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                // NEW_TASK together with CLEAR_TASK discards the existing back stack, so Back from
                // SecondActivity cannot return to this form.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        networkChecker = new ConnectionChecker(getApplicationContext());
        online = networkChecker.isConnected();

        // The HomeMenu instance is not stored; it only receives this activity and the user key.
        new HomeMenu(this, userKey);


        subjectLayout = findViewById(R.id.input_layout_subject);
        complainLayout = findViewById(R.id.input_layout_complain);
        subjectInput = findViewById(R.id.input_subject);
        complainInput = findViewById(R.id.input_complain);
        sendButton = findViewById(R.id.btn_sendCoplain);

        // Each watcher is given its own field so that afterTextChanged can tell which validator to
        // run.
        subjectInput.addTextChangedListener(new ComplainTextWatcher(subjectInput));
        complainInput.addTextChangedListener(new ComplainTextWatcher(complainInput));

        complainInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the keyboard in the complaint field acts like tapping the send button;
                // any other editor action returns false and is left to default handling.
                if(actionId==EditorInfo.IME_ACTION_DONE){
                    sendButton.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The subject is checked first and the method stops if it fails, so only one field shows an
     * error and takes focus at a time. The text is copied into subject and message here because
     * sendComplain reads those fields, not the inputs. When the fresh check finds no connection,
     * the method returns without sending.
     */
    public void submitComplain(View view) {
        if(!validateSubject()){
            return;
        }
        if(!validateComplain()){
            return;
        }
        networkChecker = new ConnectionChecker(getApplicationContext());
        online = networkChecker.isConnected();
        if(online) {
            subject = subjectInput.getText().toString();
            message = complainInput.getText().toString();
            sendComplain();
        }
    }

    /**
     * requestFocus returns false when the view cannot take focus; the keyboard is forced visible
     * only when focus actually moved.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    /**
     * Revalidates its field after every edit, so an error appears as soon as a field is emptied
     * and clears as soon as text is typed.
     */
    private class ComplainTextWatcher implements TextWatcher {
        private View view;
        private ComplainTextWatcher(View view) {
            this.view = view;
        }
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
        @Override
        public void afterTextChanged(Editable editable) {
            // Any other view id matches no case, and nothing is checked.
            switch (view.getId()){
                case R.id.input_subject:
                    validateSubject();
                break;
                case R.id.input_complain:
                    validateComplain();
                break;
            }
        }
    }

    private boolean validateComplain() {
        // The text is trimmed before the check, so input made only of spaces or line breaks counts
        // as empty.
        String complain = complainInput.getText().toString().trim();
        if (complain.isEmpty()) {
            complainLayout.setError("Write your Complain");
            focusView(complainInput); return false;
        } else {
            // Disabling error display clears the message and also removes the space
            // TextInputLayout had reserved for it.
            complainLayout.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateSubject() {
        if (subjectInput.getText().toString().trim().isEmpty()) {
            subjectLayout.setError("Enter Subject");
            focusView(subjectInput); return false;
        } else {
            subjectLayout.setErrorEnabled(false);
        }
        return true;
    }
    /**
     * Builds the payload, encrypts it, then posts it together with the user key and device id. The
     * progress dialog is shown only after encryption has succeeded, so the encryption failure path
     * has no dialog to dismiss.
     */
    private void sendComplain(){
        Map<String,String> MapData=new HashMap<>();
        MapData.put("KEY_USERNAME",userName);
        MapData.put("KEY_USERLEVEL", String.valueOf(userLevel));
        MapData.put("SUBJECT", subject);
        MapData.put("MESSAGE", message);
        // The text is the HashMap's toString form, for example {SUBJECT=Late, MESSAGE=Hello,
        // KEY_USERNAME=u1, KEY_USERLEVEL=2}, with entries in the map's iteration order and values
        // written unquoted.
        String jsonData = MapData.toString();
        try {
            byte[] encryptedString = new CryptoHelper().encrypt(jsonData);
            encryptedData = CryptoHelper.encode(encryptedString);
        } catch (Exception e1) {
            Toast.makeText(getApplicationContext(), e1.toString(), Toast.LENGTH_SHORT).show();
            return;
        }
        //Displaying a progress dialog
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                serverUrl+"/complainNew",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        //Disimissing the progress dialog
                        progressDialog.dismiss();
                        try {
                            //Parse
                            CryptoHelper ch = new CryptoHelper();
                            // The reply body is also encrypted; it is decrypted, then converted to
                            // a String with the platform default charset before JSON parsing.
                            byte[] retrievedTextBytes = ch.decrypt(json);
                            String decryptedJson = new String(retrievedTextBytes);
                            JSONObject jsonObject = new JSONObject(decryptedJson);
                            int success = jsonObject.getInt("success");
                            //If there is no error
                            String message;
                            Intent intent;
                            // success 1 shows the server message, opens ComplainActivity with the
                            // same user key and finishes this screen. 0 shows the server message
                            // and keeps the form open. 2, 3 and any other value show a fixed toast
                            // and open FakeActivity in a cleared task.
                            if (success==1){
                                message = jsonObject.getString("message");
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                intent = new Intent(ComplainNewActivity.this, ComplainActivity.class);
                                intent.putExtra("KEY_userKey", userKey);
                                startActivity(intent);
                                finish();
                            }else if(success==0){
                                message = jsonObject.getString("message");
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }else if(success==2){
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                intent = new Intent(ComplainNewActivity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }else if(success==3){
                                Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                                intent = new Intent(ComplainNewActivity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }else{
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                intent = new Intent(ComplainNewActivity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            //Displaying the error message
                            progressDialog.dismiss();
                            // Decryption errors, invalid JSON and a missing success or message key
                            // all end here, with the exception text shown.
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //Dismissing the dialog
                        progressDialog.dismiss();
                        // Connection failures, HTTP error statuses and timeouts that remain after
                        // the retry has been used all arrive here.
                        Toast.makeText(getApplicationContext(), volleyError.toString(), Toast.LENGTH_SHORT).show();
                    }
                })
        {
            // Volley calls getParams while building the form-encoded POST body, so encryptedData
            // has to be set before the request is queued, which sendComplain does above.
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> apiParams=new HashMap<>();
                apiParams.put("KEY_USERKEY", userKey);
                apiParams.put("KEY_DEVICE", deviceId);
                apiParams.put("KEY_DATA", encryptedData);
                return apiParams;
            }
        };
        // A new queue is created for every send rather than shared across sends.
        RequestQueue requestQueue = Volley.newRequestQueue(ComplainNewActivity.this);
        // 120000 ms timeout, one retry, backoff multiplier 1: on retry Volley adds timeout ×
        // multiplier, so the second attempt waits 240000 ms, about six minutes in total.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 120, 1, 1));
        requestQueue.add(stringRequest);
    }
}
