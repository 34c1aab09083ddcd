/*
 * Shows countries, each row with its name, an optional flag and a nested RecyclerView of its
 * cities driven by a CityAdapter, and filters the cities by a search string. setCountryWithCity
 * stores the displayed list and adds its entries to countryListDummy, the master list that filter
 * reads. filter builds a new list and shows it through setCountryFromFilter without modifying the
 * master list, and an empty query shows the master list again. Country taps go to one listener,
 * and city taps inside the nested lists go to a second one.
 */
package sa.ixroro.winchprovider.Ui.SearchCity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.City;
import sa.ixroro.winchprovider.Model.CountryWithCity;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.MyApplication;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryHolder> {

    /**
     * The list currently displayed: the list given to setCountryWithCity, a filter result, or
     * countryListDummy itself.
     */
    List<CountryWithCity> countryList = new ArrayList<>();

    /**
     * Master list that filter searches; only setCountryWithCity adds to it.
     */
    List<CountryWithCity> countryListDummy = new ArrayList<>();

    @NonNull
    @Override
    public CountryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country_with_city,
                parent, false);
        return new CountryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CountryHolder holder, int position) {
        CountryWithCity city = countryList.get(position);
        holder.tvName.setText(city.getName());
        if (city.getCountryCode() != null) {
            // Builds a drawable name from the lowercased code, so code "SA" looks up
            // country_flag2_sa; getIdentifier returns 0 when no drawable has that name.
            int resourceImage = MyApplication.getAppContext().getResources().getIdentifier("country_flag2_" + city.getCountryCode().toLowerCase(), "drawable", MyApplication.getAppContext().getPackageName());
            holder.icon.setImageResource(resourceImage);
            holder.icon.setVisibility(View.VISIBLE);
        }else {
            // Recycled holders could otherwise keep a previous country's flag, so the icon is
            // hidden explicitly when there is no code.
            holder.icon.setVisibility(View.GONE);
        }
        // Each bind pushes this country's cities into the holder's own CityAdapter, replacing
        // whatever the recycled holder showed before.
        holder.mCityAdapter.setCityList(city.getCities());
    }

    @Override
    public int getItemCount() {
        return countryList.size();
    }


    public class CountryHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView icon;
        CityAdapter mCityAdapter;

        public CountryHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.textCountry);
            icon = itemView.findViewById(R.id.imgFlag);

            RecyclerView mRecyclerView;
            mRecyclerView = itemView.findViewById(R.id.rv_cities);

            // Each country row gets its own vertical list and CityAdapter, created once per holder
            // and reused across binds.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(MyApplication.getAppContext()));
            mRecyclerView.setHasFixedSize(true);
            mCityAdapter = new CityAdapter();
            mRecyclerView.setAdapter(mCityAdapter);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(countryList.get(position));
                    }
                }
            });


            // City taps are relayed to listenerCity, which is read at tap time, so a listener set
            // later still receives them.
            mCityAdapter.setOnItemClickListener(new CityAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(City city) {
                    if (listenerCity != null) {
                        listenerCity.onCityClick(city);
                    }
                }
            });
        }
    }

    public void setCountryWithCity(List<CountryWithCity> countryList) {
        this.countryList = countryList;
        // addAll appends to the master list, so after a single call it holds the same entries as
        // the displayed list.
        this.countryListDummy.addAll(countryList);
        notifyDataSetChanged();

    }

    public void setCountryFromFilter(List<CountryWithCity> countryList) {
        this.countryList = countryList;
        notifyDataSetChanged();
    }




    /**
     * Example: the query "ri" on [Saudi: Riyadh, Jeddah; UAE: Dubai] keeps Saudi with only Riyadh
     * and drops UAE. Matching ignores case because both sides pass through toLowerCase.
     */
    public void filter(String charText) {

        ArrayList<CountryWithCity> filteredList = new ArrayList<>();

        if (charText.isEmpty()) {
            setCountryFromFilter(countryListDummy);
        } else {

            // Keep only countries that have at least one matching city
            int Iterator = 0;
            for (CountryWithCity country :
                    countryListDummy) {
                // Iterator advances in step with the for-each, so get(Iterator) is the same
                // element as country. The new CountryWithCity, not country, receives the narrowed
                // city list.
                CountryWithCity filterCountry = new CountryWithCity(countryListDummy.get(Iterator));
                filteredList.add(filterCountry);
                Iterator++;

                List<City> filterCities = new ArrayList<>();
                for (City city :
                        country.cities) {
                    if (city.getName().toLowerCase().contains(charText.toLowerCase()))
                        filterCities.add(city);
                }

                // A country with no matching city is removed from filteredList right after being
                // added.
                if (filterCities.size() != 0)
                    filterCountry.setCities(filterCities);
                else
                    filteredList.remove(filterCountry);

            }
            setCountryFromFilter(filteredList);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(CountryWithCity country);
    }

    private CountryAdapter.OnItemClickListener listener;

    public void setOnItemClickListener(CountryAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }


    public interface OnCityClickListener {
        void onCityClick(City city);
    }

    private CountryAdapter.OnCityClickListener listenerCity;

    public void setOnCityClickListener(CountryAdapter.OnCityClickListener listener) {
        this.listenerCity = listener;
    }
}
