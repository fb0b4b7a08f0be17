/*
 * Exercises LocalDatabase for saved numbers, rate lookups and services. Each test opens a new
 * instance over the Robolectric application and closes it afterwards. Query results are read
 * through a helper that collects one column from every row and closes the cursor.
 */
package plus.sbs.MtelRecharge;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    private LocalDatabase db;

    @Before
    public void open() {
        db = new LocalDatabase(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Reads one column from every row after the cursor's current position, then closes the cursor
     * so none stays open between assertions.
     */
    private static List<String> column(Cursor c, int index) {
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) {
            out.add(c.getString(index));
        }
        c.close();
        return out;
    }

    @Test
    public void savedNumbersAreInsertedDeletedOneByOneAndCleared() {
        db.insertNumber("01711000001");
        db.insertNumber("01711000002");
        db.insertNumber("01711000003");
        db.deleteNumber("01711000002");
        // The remaining numbers come back in insertion order.
        assertEquals(List.of("01711000001", "01711000003"), column(db.getNumbers(), 0));
        db.clearNumbers();
        assertEquals(List.of(), column(db.getNumbers(), 0));
    }

    @Test
    public void rateLookupTakesAnyModeRowsAndOrdersByOperator() {
        // service 7, prefix 017: one rate for every mode and operator, one for mode 2 and operator 9
        db.insertRate("7", "-1", "017", "1.5", "2.0", "0", "1", "Flexi", "3", "-1", "Any", "All");
        db.insertRate("7", "2", "017", "0.9", "2.5", "0", "1", "Flexi", "3", "9", "GP", "Prepaid");
        db.insertRate("7", "5", "017", "0.5", "1.0", "0", "1", "Flexi", "3", "9", "GP", "Other mode");
        db.insertRate("8", "-1", "018", "1.0", "2.0", "0", "1", "Sms", "3", "-1", "Any", "All");

        // Service 7 with mode 2 matches the any-mode "-1" row and the mode 2 row. The mode 5 row
        // and the service 8 row are left out.
        assertEquals(List.of("017", "017"), column(db.getRatePrefixes("7", "2"), 0));
        // Both rows match operator 9; the operator-specific 0.9 comes before the any-operator 1.5.
        assertEquals(List.of("0.9", "1.5"), column(db.getRateValuesByOid("7", "2", "017", "3", "9"), 0));
        // Mode 4 has no row of its own, so only the any-mode row matches.
        assertEquals(List.of("1.5"), column(db.getRateValuesByOid("7", "4", "017", "3", "9"), 0));
        // Operator 1 matches only the any-operator row.
        assertEquals(List.of("1.5"), column(db.getRateValuesByOid("7", "2", "017", "3", "1"), 0));
    }

    @Test
    public void servicesAreFoundByEitherOfTwoCategories() {
        db.insertService("Flexiload", "64", "1", "10", "1000", "1", "0", "0", "1", "5", "", "1", "");
        db.insertService("Bill Pay", "16", "1", "10", "1000", "1", "0", "0", "1", "9", "", "1", "");
        db.insertService("Internet", "128", "1", "10", "1000", "1", "0", "0", "1", "6", "", "1", "");
        // Flexiload and Internet were inserted with "5" and "6" as their tenth argument, and Bill
        // Pay with "9". Only the first two are found, in insertion order.
        assertEquals(List.of("Flexiload", "Internet"), column(db.getServicesByCategories("5", "6"), 0));
        db.clearServices();
        assertEquals(List.of(), column(db.getServices(), 0));
    }
}
