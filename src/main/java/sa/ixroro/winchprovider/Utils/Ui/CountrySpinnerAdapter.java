/*
 * Both the closed spinner and its drop-down rows are built by one bind method from the same
 * layout, filling the flag image and the code text from the Country at that position.
 */
package sa.ixroro.winchprovider.Utils.Ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sa.ixroro.winchprovider.Model.Country;
import sa.ixroro.winchprovider.R;

/**
 * Shows each country of a phone-code spinner as its flag and its "+code" name.
 */
public class CountrySpinnerAdapter extends ArrayAdapter<Country> {

    public CountrySpinnerAdapter(Context context, List<Country> countries) {
        super(context, R.layout.country_spinner_item, countries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent);
    }

    /**
     * Reuses the recycled view when given and inflates the layout only when there is none, so each
     * row keeps the iv_flag and tv_country_code views that bind fills.
     */
    private View bind(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.country_spinner_item, parent, false);
        }
        // flag is used as a drawable resource id.
        Country country = getItem(position);
        ((ImageView) view.findViewById(R.id.iv_flag)).setImageResource(country.flag);
        ((TextView) view.findViewById(R.id.tv_country_code)).setText(country.name);
        return view;
    }
}
