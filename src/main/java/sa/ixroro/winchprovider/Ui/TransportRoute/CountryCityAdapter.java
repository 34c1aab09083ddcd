/*
 * Shows a list of countries, each with a flag, a select-all box and a nested CityCheckBoxAdapter
 * of its cities, and filters the cities by name. Two lists are kept: countryListDummy holds every
 * country passed to setCountryWithCity, and countryList is what is shown, either the full list or
 * a filtered copy built by filter. Filtered copies hold the same City objects as the source, so
 * checks made during a search stay on those cities, and getAllSelectedCities reads them through
 * whichever countries are shown.
 */
package sa.ixroro.winchprovider.Ui.TransportRoute;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class CountryCityAdapter extends RecyclerView.Adapter<CountryCityAdapter.CountryHolder> {

    List<CountryWithCity> countryList = new ArrayList<>();
    /**
     * Unfiltered source for filter; setCountryWithCity appends to it rather than replacing it.
     */
    List<CountryWithCity> countryListDummy = new ArrayList<>();
    private OnItemClickListener listener;
    private OnCityClickListener listenerCity;

    @NonNull
    @Override
    public CountryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country_city, parent, false);
        return new CountryHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CountryHolder holder, final int position) {
        CountryWithCity mCity = countryList.get(position);
        holder.tvName.setText(mCity.getName());
        // The flag drawable is looked up by name, e.g. the code "EG" gives country_flag2_eg; a
        // country without a code has its icon hidden but still taking up space.
        if (mCity.getCountryCode() != null) {
            int resourceId = MyApplication.getAppContext().getResources().getIdentifier("country_flag2_" + mCity.getCountryCode().toLowerCase(), "drawable"
                    , MyApplication.getAppContext().getPackageName());
            holder.icon.setImageResource(resourceId);
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.INVISIBLE);
        }
        // The holder's nested adapter is reused across binds and just receives this country's
        // cities.
        holder.mCityAdapter.setCityList(mCity.getCities());
        // Detach the listener of a recycled row so restoring the state doesn't change the new cities
        holder.checkBoxAll.setOnCheckedChangeListener(null);
        holder.checkBoxAll.setChecked(mCity.isSelectedAll());
        // Checking or unchecking the box sets every city in this row through the nested adapter.
        holder.checkBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                holder.mCityAdapter.setCheckedAll(isChecked);

            }
        });
        // Countries with no cities keep their place in the list but are hidden with GONE.
        if (holder.mCityAdapter.getItemCount() == 0) {
            holder.itemView.setVisibility(View.GONE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(CountryWithCity city);
    }

    public interface OnCityClickListener {
        void onCityClick(City city);
    }

    @Override
    public int getItemCount() {
        return countryList.size();
    }

    public void setCountryWithCity(List<CountryWithCity> countryList) {
        this.countryList = countryList;
        // The shown list is the given list itself, while its entries are also added to the filter
        // source.
        countryListDummy.addAll(countryList);
        notifyDataSetChanged();
    }

    public void setCountryFromFilter(List<CountryWithCity> countryList) {
        this.countryList = countryList;
        notifyDataSetChanged();
    }


    /**
     * Reads from countryList, the shown list, so during a search only the countries still shown
     * contribute, each through its getSelectedAllIdCities.
     */
    public List<City> getAllSelectedCities() {
        List<City> items = new ArrayList<>();
        for (int i = 0; i < countryList.size(); i++) {
            items.addAll(countryList.get(i).getSelectedAllIdCities());
        }
        return items;
    }

    public void filter(String text) {
        ArrayList<CountryWithCity> filteredList = new ArrayList<>();
        int counter = 0;
        List<City> filteredCities;
        // Empty text shows the whole source list again.
        if (text.isEmpty()) {
            setCountryFromFilter(countryListDummy);
        } else {
            for (CountryWithCity countryWithCity : countryListDummy) {
                // counter advances with the loop, so this copies the same country that
                // countryWithCity holds.
                CountryWithCity mCountryFilter = new CountryWithCity(countryListDummy.get(counter));
                filteredList.add(mCountryFilter);
                counter++;
                filteredCities = new ArrayList<>();
                // Matching is a case-insensitive substring test on the city name; e.g. the text
                // "je" keeps "Jeddah" but drops "Riyadh".
                for (City item : countryWithCity.cities) {
                    if (item.getName().toLowerCase().contains(text.toLowerCase())) {
                        filteredCities.add(item);
                    }
                }
                // A country with no matching city is dropped; otherwise its copy is given only the
                // matching cities.
                if (filteredCities.size() == 0) {
                    filteredList.remove(mCountryFilter);
                } else
                    mCountryFilter.setCities(filteredCities);
            }
            setCountryFromFilter(filteredList);
        }
    }

    public class CountryHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView icon;
        CheckBox checkBoxAll;
        /**
         * Created once per holder and given a new city list on each bind.
         */
        CityCheckBoxAdapter mCityAdapter;

        public CountryHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.textCountry);
            icon = itemView.findViewById(R.id.imgFlag);
            checkBoxAll = itemView.findViewById(R.id.checkBoxAll);
            RecyclerView recyclerView = itemView.findViewById(R.id.rv_cities);
            recyclerView.setLayoutManager(new LinearLayoutManager(MyApplication.getAppContext()));
            mCityAdapter = new CityCheckBoxAdapter();
            recyclerView.setAdapter(mCityAdapter);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time and NO_POSITION is skipped, because the
                    // row may have moved or be leaving the list.
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(countryList.get(position));
                    }
                }
            });
            mCityAdapter.setOnItemClickListener(new CityCheckBoxAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(City city) {
                    if (listenerCity != null) {
                        listenerCity.onCityClick(city);
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnCityClickListener(OnCityClickListener listenerCity) {
        this.listenerCity = listenerCity;
    }
}
