package plus.sbs.MtelRecharge;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MessagesTest extends ServerTestBase {

    private EPinActivity sendEcard(Intent intent, String ecard) {
        EPinActivity epin = Robolectric.buildActivity(EPinActivity.class, intent).setup().get();
        ((EditText) epin.findViewById(R.id.et_epin)).setText(ecard);
        ((EditText) epin.findViewById(R.id.et_number)).setText("01711222333");
        epin.findViewById(R.id.btn_epin_submit).performClick();
        return epin;
    }

    @Test
    public void anEcardIsAcceptedOnceAndRefusedTheSecondTime() throws Exception {
        SecondActivity second = open(SecondActivity.class, new Intent().putExtra("KEY_userKey", login()));
        RecyclerView epins = second.findViewById(R.id.recycler_view_epin);
        epins.findViewById(8192).performClick();
        Intent intent = nextStarted(second);
        assertEquals("Google Play", intent.getStringExtra("strServiceName"));

        EPinActivity epin = sendEcard(intent, "1111222233334444");
        assertEquals(FakeActivity.class.getName(), nextStarted(epin).getComponent().getClassName());
        assertEquals("500 recharged to 01711222333.", toast());

        epin = sendEcard(intent, "1111222233334444");
        waitForToast("This eCard is already used.");
        sendEcard(intent, "9999");
        waitForToast("Unknown eCard.");
        assertEquals(null, org.robolectric.Shadows.shadowOf(epin).getNextStartedActivity());
    }
}
