package plus.sbs.MtelRecharge;

import android.content.Intent;

import java.util.Map;

/** Last step of a package: the number, the package's amount and the PIN for the chosen operator, sent to /request. */
public class NewRequestForPackActivity_11 extends NewRequestFlActivity3 {

    @Override
    protected String operatorLabel(Intent i) {
        return i.getStringExtra("KEY_operatorName");
    }

    @Override
    protected void putOperator(Map<String, String> params, Intent i) {
        params.put("KEY_OPERATOR", i.getStringExtra("KEY_operatorId"));
    }
}
