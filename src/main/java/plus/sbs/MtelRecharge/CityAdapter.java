/*
 * Spinner adapter over a fixed array of city names: the platform's simple spinner item shows the
 * current choice and its dropdown item layout shows the open list.
 */
package plus.sbs.MtelRecharge;

import android.content.Context;
import android.widget.ArrayAdapter;

public class CityAdapter extends ArrayAdapter<String> {

    public CityAdapter(Context context, String[] cityNames) {
        super(context, android.R.layout.simple_spinner_item, cityNames);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
