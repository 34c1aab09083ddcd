/*
 * Lists nationalities, each row showing a name and a flag looked up from its code, and reports a
 * tapped row's Nationality to an optional listener. setNationality shows a list and also appends
 * it to countryListDummy, which filter searches. filter shows its result through
 * setCountryFromFilter without modifying countryListDummy, and an empty query shows
 * countryListDummy itself.
 */
package sa.ixroro.winchprovider.Ui.SearchCity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.Nationality;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.MyApplication;

public class NationalityAdapter extends RecyclerView.Adapter<NationalityAdapter.CountryHolder> {

    /**
     * The displayed list; setNationality and setCountryFromFilter replace it by reference.
     */
    List<Nationality> countryList = new ArrayList<>();

    List<Nationality> countryListDummy = new ArrayList<>();

    @NonNull
    @Override
    public CountryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nationality,
                parent, false);
        return new CountryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CountryHolder holder, int position) {
        Nationality country = countryList.get(position);
        holder.tvName.setText(country.getName());

        // The name is built from the lowercased code, so "JO" looks up country_flag2_jo;
        // getIdentifier yields 0 if no drawable has that name.
        int resourceImage = MyApplication.getAppContext().getResources().getIdentifier("country_flag2_"+country.getCode().toLowerCase(), "drawable", MyApplication.getAppContext().getPackageName());
        holder.icon.setImageResource(resourceImage);
    }

    @Override
    public int getItemCount() {
        return countryList.size();
    }


    public class CountryHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView icon;

        public CountryHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.textCountry);
            icon = itemView.findViewById(R.id.imgFlag);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, and NO_POSITION is skipped so
                    // countryList.get never receives -1.
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(countryList.get(position));
                    }
                }
            });


        }
    }

    public void setNationality(List<Nationality> countryList) {
        this.countryList = countryList;
        // Every call appends to countryListDummy, so filter searches all lists passed in so far,
        // while countryList holds only the latest one.
        this.countryListDummy.addAll(countryList);
        notifyDataSetChanged();

    }

    public void setCountryFromFilter(List<Nationality> countryList) {
        this.countryList = countryList;
        notifyDataSetChanged();
    }




    /**
     * Case-insensitive substring match on names; an empty query shows countryListDummy itself
     * rather than a copy.
     */
    public void filter(String charText) {

        ArrayList<Nationality> filteredList = new ArrayList<>();

        if (charText.isEmpty()) {
            setCountryFromFilter(countryListDummy);
        } else {

            int Iterator = 0;
            for (Nationality country :
                    countryListDummy) {
                // Iterator moves in step with the for-each, so get(Iterator) is country; the new
                // Nationality built from it is what goes into the result.
                Nationality filterCountry = new Nationality(countryListDummy.get(Iterator));

                if(country.getName().toLowerCase().contains(charText.toLowerCase()))
                    filteredList.add(filterCountry);
                Iterator++;

            }
            setCountryFromFilter(filteredList);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Nationality country);
    }

    private NationalityAdapter.OnItemClickListener listener;

    public void setOnItemClickListener(NationalityAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

}
