/*
 * Binds a list of RefrigeratorType items to rows showing the name, the temperature range or an
 * instructions hint, and a checkbox. Tapping a row flips that item's selected flag in the list and
 * rebinds only that row, so any number of items can be ticked at once. A separate index set
 * through selectOne decides which item getSelectedType returns, independently of the checkbox
 * flags.
 */
package sa.ixroro.winchprovider.Ui.MyServices.Refrigerated;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.RefrigeratorType;
import sa.ixroro.winchprovider.R;

public class RefrigeratorTypesAdapter extends RecyclerView.Adapter<RefrigeratorTypesAdapter.TypesHolder> {
    List<RefrigeratorType> typesList = new ArrayList<>();
    static final int RANGE_TEMPERATURE = 25;
    Context mContext;
    /**
     * Index used by getSelectedType; -1 means none has been chosen, so selectOne must be called
     * first or the list lookup throws.
     */
    int selected=-1;
    @NonNull
    @Override
    public TypesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent's context is kept so binding can read string resources.
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_refrigerated, parent, false);
        return new TypesHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TypesHolder holder, int position) {

        RefrigeratorType refrigeratorType = typesList.get(position);
        holder.tvTypeName.setText(refrigeratorType.getTitle());

        // A range is shown only when both bounds are present; for example, from -18 and to -15 are
        // turned into the strings "-18" and "-15" and put into degree_format, while a missing
        // bound shows the instructions hint.
        if(refrigeratorType.getTemperature_from() != null &&
                refrigeratorType.getTemperature_to() != null){

            String tmp = String.format(mContext.getString(R.string.degree_format),""+refrigeratorType.getTemperature_from(),
                    ""+refrigeratorType.getTemperature_to());

            holder.tvDegree.setText(tmp);
        }else {
            holder.tvDegree.setText(mContext.getString(R.string.please_see_instructions));
        }



       // Set on every bind because a recycled holder still carries the checkbox state of its last
       // item.
       holder.select.setChecked(refrigeratorType.isSelected());
    }

    @Override
    public int getItemCount() {
        return typesList.size();
    }

    /**
     * Stores the caller's list reference rather than a copy, so row taps change the flags on the
     * caller's objects; notifyDataSetChanged then rebinds every row.
     */
    public void setTypesList(List<RefrigeratorType> typesList) {
        this.typesList = typesList;
        notifyDataSetChanged();
    }

    public RefrigeratorType getSelectedType(){
        return typesList.get(selected);
    }

    public class TypesHolder extends RecyclerView.ViewHolder {

        TextView tvTypeName;
        TextView tvDegree;
        CheckBox select;
        RelativeLayout container;

        public TypesHolder(@NonNull View itemView) {
            super(itemView);

            tvTypeName = itemView.findViewById(R.id.tvTypeName);
            tvDegree = itemView.findViewById(R.id.tvDegree);
            select = itemView.findViewById(R.id.checkBoxSelect);
            container = itemView.findViewById(R.id.container);

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION comes back while the adapter's data is changing and the row has
                    // no valid position, so the tap is ignored.
                    if(position != RecyclerView.NO_POSITION) {
                       if(typesList.get(position).isSelected()){
                           typesList.get(position).setSelected(false);
                       }else {
                           typesList.get(position).setSelected(true);
                       }
                       // Rebinds only the tapped row, so its checkbox picks up the new flag.
                       notifyItemChanged(position);
                    }
                }
            });

        }
    }


    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(RefrigeratorType refrigeratorType, int position);
    }
    /**
     * No bounds check is made; an index outside the list only fails later in getSelectedType.
     */
    public void selectOne(int i){
        selected=i;
        notifyDataSetChanged();
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
