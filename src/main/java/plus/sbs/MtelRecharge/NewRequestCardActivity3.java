package plus.sbs.MtelRecharge;

import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

import org.json.JSONObject;

/** Last step of a card: the card's amount and the PIN for the chosen operator, sent to /request;
 * the card bought (its serial and PIN) is shown. */
public class NewRequestCardActivity3 extends NewRequestFlActivity3 {

    @Override
    protected int layout() {
        return R.layout.activity_new_request_card_3;
    }

    @Override
    protected String operatorLabel(Intent i) {
        String countryName = i.getStringExtra("KEY_countryName");
        return countryName.isEmpty() ? i.getStringExtra("KEY_opName") : countryName + " > " + i.getStringExtra("KEY_opName");
    }

    @Override
    protected void putOperator(Map<String, String> params, Intent i) {
        params.put("KEY_OPERATOR", i.getStringExtra("KEY_opId"));
    }

    @Override
    protected void onSent(JSONObject response) throws Exception {
        Toast.makeText(getApplicationContext(), response.getString("error"), Toast.LENGTH_SHORT).show();
        ((TextView) findViewById(R.id.tv_card)).setText("Serial: " + response.getString("serial")
                + "\nPIN: " + response.getString("pin"));
    }
}
