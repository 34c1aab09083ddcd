/*
 * Shows one country's cities as checkbox rows whose checked state is read from, and written
 * straight into, each City's selected flag. CountryCityAdapter gives each country row one of
 * these, calling setCityList on every bind and setCheckedAll from its select-all box.
 */
package sa.ixroro.winchprovider.Ui.TransportRoute;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.City;
import sa.ixroro.winchprovider.R;

public class CityCheckBoxAdapter extends RecyclerView.Adapter<CityCheckBoxAdapter.CityHolder> {

    List<City> cityList = new ArrayList<>();
    private OnItemClickListener listener;

    @NonNull
    @Override
    public CityHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_v2, parent, false);
        return new CityHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CityHolder holder, int position) {
        City mCity = cityList.get(position);
        // The listener for this row's city is attached before setChecked, so the setChecked call
        // below reports the same value back to the same city; if the old listener were still
        // attached, a recycled row would write into the previously bound city.
        holder.checkBoxCity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCity.setSelected(isChecked);
            }
        });

        holder.tvName.setText(mCity.getName());
        holder.checkBoxCity.setChecked(mCity.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             // Tapping anywhere on the row toggles the box, and the checkbox listener turns that
             // into a selection change.
             holder.checkBoxCity.toggle();
            }
        });
        // Hides the divider under the last row only.
        if (position == cityList.size() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return cityList.size();
    }

    public void setCityList(List<City> cityList) {
        // Keeps the caller's list itself, so checking a box changes the same City objects the
        // caller holds.
        this.cityList = cityList;
        notifyDataSetChanged();
    }

    /**
     * Marks every city first, then rebinds all rows so the boxes show the new state.
     */
    public void setCheckedAll(boolean allChecked) {
        for (int i = 0; i < cityList.size(); i++) {
            cityList.get(i).setSelected(allChecked);
        }
        notifyDataSetChanged();
    }


    public interface OnItemClickListener {
        void onItemClick(City city);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;

    }

    public class CityHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        CheckBox checkBoxCity;
        View divider;

        public CityHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_city_name);
            checkBoxCity = itemView.findViewById(R.id.checkBoxCity);
            divider = itemView.findViewById(R.id.divider);
        }
    }


}
