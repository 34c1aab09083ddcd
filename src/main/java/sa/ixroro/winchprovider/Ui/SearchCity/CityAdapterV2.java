/*
 * Lists CityV2 items in item_city_bottom_sheet rows and also tells RecyclerSectionItemDecoration
 * where section headers go, grouping rows by parent name. The decoration calls isSection and
 * getSectionHeader with the same positions the adapter binds. Items with equal parent names must
 * therefore sit next to each other for each group to get a single header. Taps forward the row's
 * CityV2 to an optional listener.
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

import sa.ixroro.winchprovider.Model.CityV2;
import sa.ixroro.winchprovider.R;

public class CityAdapterV2 extends RecyclerView.Adapter<CityAdapterV2.CityHolder> implements RecyclerSectionItemDecoration.SectionCallback {

    /**
     * Empty until setCityList is called, which gives zero rows and no sections.
     */
    List<CityV2> cityList = new ArrayList<>();
    String where;

    @NonNull
    @Override
    public CityHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_bottom_sheet,
                parent, false);
        return new CityHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CityHolder holder, int position) {
        CityV2 city = cityList.get(position);
        holder.tvName.setText(city.getName());
    }

    @Override
    public int getItemCount() {
        return cityList.size();
    }


    public class CityHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView icHeart;

        public CityHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_city_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is taken at tap time, and NO_POSITION is skipped so
                    // cityList.get never receives -1.
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(cityList.get(position));
                    }
                }
            });
        }
    }

    public void setCityList(List<CityV2> cityList) {
        this.cityList = cityList;
        notifyDataSetChanged();
    }


    public interface OnItemClickListener {
        void onItemClick(CityV2 city);
    }

    private CityAdapterV2.OnItemClickListener listener;

    public void setOnItemClickListener(CityAdapterV2.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Example: with parent names [A, A, B, A], positions 0, 2 and 3 start sections, so an unsorted
     * list gives A two headers. The position == 0 test short-circuits, so position - 1 is never
     * read for the first row.
     */
    @Override
    public boolean isSection(int position) {
        // A new section starts whenever the parent name changes
        return position == 0 ||
                !cityList.get(position).getNameParent().equals(cityList.get(position - 1).getNameParent());
    }

    /**
     * Returns the CityV2 at that position itself rather than a separate header object, so at a
     * section start the header comes from that section's first item.
     */
    @Override
    public CityV2 getSectionHeader(int position) {
        return cityList.get(position);
    }
}
