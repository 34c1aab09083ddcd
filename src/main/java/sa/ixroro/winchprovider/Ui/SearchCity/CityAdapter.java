/*
 * Shows a list of cities in a RecyclerView, one item_city row per City with its name, and reports
 * a tapped row's City to an optional listener. setCityList swaps the whole list and redraws it.
 * Each holder's click handler looks the City up by the row's adapter position at the moment of the
 * tap.
 */
package sa.ixroro.winchprovider.Ui.SearchCity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.City;
import sa.ixroro.winchprovider.R;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityHolder> {

    /**
     * Starts empty, so getItemCount returns 0 until setCityList is first called; setCityList
     * replaces it by reference.
     */
    List<City> cityList = new ArrayList<>();

    @NonNull
    @Override
    public CityHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city,
                parent, false);
        return new CityHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CityHolder holder, int position) {
        City city = cityList.get(position);
        holder.tvName.setText(city.getName());
    }

    @Override
    public int getItemCount() {
        return cityList.size();
    }


    public class CityHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        public CityHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_city_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time. NO_POSITION, meaning a row pending removal
                    // or relayout, is skipped so cityList.get is never called with -1.
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(cityList.get(position));
                    }
                }
            });
        }
    }

    /**
     * Replaces the list and redraws every row; CountryAdapter calls this each time it binds a
     * country row.
     */
    public void setCityList(List<City> cityList) {
        this.cityList = cityList;
        notifyDataSetChanged();
    }


    public interface OnItemClickListener {
        void onItemClick(City city);
    }

    /**
     * Read on every tap, so it may be set before or after the holders exist; while it is null,
     * taps are ignored.
     */
    private CityAdapter.OnItemClickListener listener;

    public void setOnItemClickListener(CityAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }
}
