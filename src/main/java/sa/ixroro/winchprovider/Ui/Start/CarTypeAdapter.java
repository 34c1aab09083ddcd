/*
 * Binds a list of CarCompany items to rows that show only the name, and reports the tapped item to
 * a single listener. The list is replaced as a whole through setCarCompanyList, which redraws
 * every row. The click handler reads the item at the holder's current adapter position, so it
 * reports what the row shows at the moment of the tap.
 */
package sa.ixroro.winchprovider.Ui.Start;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.CarCompany;
import sa.ixroro.winchprovider.R;

/**
 * Rows of car companies (or of model years wrapped as CarCompany) by name; a click reports the
 * row's item.
 */
public class CarTypeAdapter extends RecyclerView.Adapter<CarTypeAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(CarCompany carCompany);
    }

    private List<CarCompany> carCompanyList = new ArrayList<>();
    private OnItemClickListener listener;

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_type, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.tvName.setText(carCompanyList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return carCompanyList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView tvName;

        Holder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            // The listener is read at click time, so one set after the rows exist still gets
            // clicks; a tap on a row being removed (NO_POSITION) is dropped.
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION)
                    listener.onItemClick(carCompanyList.get(position));
            });
        }
    }

    public void setCarCompanyList(List<CarCompany> list) {
        // A null list becomes empty so binding and clicks never see null. The given list is kept,
        // not copied, so changing it later without calling this again leaves the rows out of step.
        this.carCompanyList = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
