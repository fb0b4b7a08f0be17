/*
 * Lets the user enter a server domain and confirms it by posting the device id to that domain's
 * /sTart endpoint. On a success code it saves the resulting base URL under KEY_url in the "MyPref"
 * preferences, where the other screens read it. onCreate wires up the input and the button and,
 * when online, starts two image downloads for the logo views. checkDomain builds the baseUrl field
 * from the typed text, and its response listener stores that same field.
 */
package plus.sbs.MtelRecharge;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DomainActivity extends AppCompatActivity {
    private ImageView brandLogoView, devLogoView;
    private EditText urlInput;
    private Button domainButton;
    private TextView alertText;
    private String brandLogoUrl = "http://assets.example/content/sbs/SBS_logo.png";
    private String devLogoUrl = "http://assets.example/content/sbs/dev.png";
    private ProgressDialog progressDialog;
    /**
     * Kept as a field because the editor and button listeners query connectivity again on each
     * action.
     */
    ConnectionChecker networkChecker;
    private String deviceId, enteredUrl, baseUrl;
    String httpsPrefix = "https://";
    String pathSuffix = "/sbs_andro_free";
    Boolean online = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_domain);

        brandLogoView = findViewById(R.id.image_brand_logo);
        devLogoView = findViewById(R.id.image_dev_logo);
        urlInput = findViewById(R.id.et_link);
        domainButton = findViewById(R.id.btn_domain);
        alertText = findViewById(R.id.tv_link_alert);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        // ANDROID_ID is read once here and sent as KEY_DEVICE by checkDomain.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        networkChecker = new ConnectionChecker(getApplicationContext());
        online = networkChecker.isConnected();
        // Logos are requested only when a connection exists at start; nothing requests them again
        // later.
        if(online) {
            loadBrandLogo();
            loadDevLogo();
        }else{
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
        urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId==EditorInfo.IME_ACTION_DONE){
                    // Done on the keyboard triggers the button only when online. Otherwise it
                    // shows a toast and returns false, so the action is not consumed.
                    if(networkChecker.isConnected()) {
                        domainButton.performClick();
                        return true;
                    }else{
                        Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });
        domainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty or whitespace-only input shows the inline alert and sends nothing.
                if(urlInput.getText().toString().trim().isEmpty()){
                    alertText.setText("Enter valid domin.");
                }else{
                    if(networkChecker.isConnected()) {
                        checkDomain();
                    }else{
                        Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    /**
     * Width and height 0 tell ImageRequest to keep the decoded bitmap at its full size, in
     * ARGB_8888. On failure the error is printed and the view's background is set to red instead
     * of showing an image.
     */
    public void loadBrandLogo() {
        ImageRequest request = new ImageRequest(brandLogoUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        brandLogoView.setImageBitmap(bitmap);
                    }
                }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("brandImageView====>>> " + error); // Shows the Volley error in console if there is any error
                        brandLogoView.setBackgroundColor(Color.parseColor("#ff0000"));
                    }
                });
        // Each logo download gets its own queue, with a 120 s timeout and one retry that waits 240
        // s.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        request.setRetryPolicy(new DefaultRetryPolicy(1000 * 120, 1, 1));
        requestQueue.add(request);
    }
    /**
     * Built the same way as loadBrandLogo, but fills the developer logo view.
     */
    public void loadDevLogo() {
        ImageRequest request = new ImageRequest(devLogoUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        devLogoView.setImageBitmap(bitmap);
                    }
                }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("devImageView =====>>> " + error); // Shows the Volley error in console if there is any error
                        devLogoView.setBackgroundColor(Color.parseColor("#ff0000"));
                    }
                });

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        request.setRetryPolicy(new DefaultRetryPolicy(1000 * 120, 1, 1));
        requestQueue.add(request);
    }
    public void checkDomain(){
        progressDialog.show();
        enteredUrl = urlInput.getText().toString();
        String targetDomain = enteredUrl.replaceFirst("^https?://", "");
        String fullPath = targetDomain+pathSuffix;
        baseUrl = (enteredUrl.startsWith("http://") ? "http://" : httpsPrefix)+ fullPath.replaceAll("//", "/");
        StringRequest RequestForJSON = new StringRequest(Request.Method.POST,
                baseUrl+"/sTart",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            // This reply is parsed as plain JSON; it is not passed through
                            // CryptoHelper.
                            JSONObject json = new JSONObject(response);
                            int success = json.getInt("success");
                            //If we are getting success from server
                            if (success==1) {
                                //Storing some data to shared preferences
                                SharedPreferences sp = getSharedPreferences("MyPref", MODE_PRIVATE);
                                // commit stores the value before returning, so KEY_url is already
                                // in place when the next activity reads it.
                                SharedPreferences.Editor spe = sp.edit();
                                spe.putString("KEY_url", baseUrl);
                                spe.commit();
                                // On success the next screen is FakeActivity and this one
                                // finishes, so Back does not return to the domain form.
                                Intent intent = new Intent(DomainActivity.this, FakeActivity.class);
                                startActivity(intent);
                                finish();
                            }else if (success==0){
                                // Codes 0, 2, 3 and any other value all leave the user on this
                                // screen with a toast.
                                Toast.makeText(getApplicationContext(), "No record is found.", Toast.LENGTH_LONG).show();
                            }else if(success==2){
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_LONG).show();
                            }else if(success==3){
                                Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException err) {
                            // Reached when the reply is not JSON or has no integer success field.
                            Toast.makeText(DomainActivity.this, " Bad URL 11111.", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // Connection failures, HTTP error statuses and timeouts all end here.
                        Toast.makeText(DomainActivity.this, " Bad URL 2222.", Toast.LENGTH_LONG).show();
                    }
                })
        {
            // Only the device id is sent; Volley form-encodes it into the POST body.
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> apiParams=new HashMap<>();
                apiParams.put("KEY_DEVICE", deviceId);
                return apiParams;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(DomainActivity.this);
        // Adding the string request to the queue
        RequestForJSON.setRetryPolicy(new DefaultRetryPolicy(1000 * 120, 1, 1));
        requestQueue.add(RequestForJSON);
    }
}
