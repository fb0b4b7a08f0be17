package plus.sbs.MtelRecharge;

import android.content.Context;

import java.util.ArrayList;

/** The country grid of the request screens: the same cells as the operator grid. */
public class CountryAdapter extends OperatorAdapter {

    public CountryAdapter(Context context, ArrayList<Country> items) {
        super(context, items);
    }
}
