/*
 * Lists roadside services with a name, an optional description and a check box, and keeps the
 * choice on the ServiceModel objects it is given. A service counts as chosen when either of its
 * two selection flags is set. A row tap flips both flags together to the opposite of that combined
 * state, redraws the row and passes the new state and the service id to the listener.
 * getSelectedCategory reads the same flags back, so the caller's list and the adapter agree. In
 * owner mode the rows are read-only and show no check box.
 */
package sa.ixroro.winchprovider.Ui.Start;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.ServiceModel;
import sa.ixroro.winchprovider.R;

/**
 * Multi-choice list of roadside services. A row click toggles the service (its flags on the
 * ServiceModel) and reports the new state with the service id; getSelectedCategory() gives the ids
 * of the checked services. For an owner looking at a provider the check boxes are hidden and rows
 * do not toggle.
 */
public class RoadsideServicesAdapter extends RecyclerView.Adapter<RoadsideServicesAdapter.Holder> {

    public interface OnItemSelectedListener {
        void onItemSelected(boolean isActive, int id);
    }

    private List<ServiceModel> serviceList = new ArrayList<>();
    private boolean isOwnerSeeProvider = false;
    private OnItemSelectedListener listener;

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sub_services_roadside, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ServiceModel model = serviceList.get(position);
        holder.tvName.setText(model.getName());
        String description = model.getDescription();
        // A null or empty description hides the view, so the row shows only the name.
        holder.tvDescription.setVisibility(description == null || description.isEmpty() ? View.GONE : View.VISIBLE);
        holder.tvDescription.setText(description);
        // In owner mode the box is hidden and its checked state is not set.
        if (isOwnerSeeProvider) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setChecked(isSelected(model));
        }
    }

    /**
     * Chosen when either flag is set, e.g. selectedForRoadside false and selectedByProvider true
     * still shows checked.
     */
    private static boolean isSelected(ServiceModel model) {
        return model.isSelectedForRoadside() || model.isSelectedByProvider();
    }

    @Override
    public int getItemCount() {
        return serviceList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView tvName, tvDescription;
        CheckBox checkBox;

        Holder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name_service);
            tvDescription = itemView.findViewById(R.id.tv_description);
            checkBox = itemView.findViewById(R.id.checkBox);
            // the row takes the clicks
            checkBox.setClickable(false);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (isOwnerSeeProvider || position == RecyclerView.NO_POSITION) return;
                ServiceModel model = serviceList.get(position);
                // Toggles from the combined state: if either flag was set, both become false;
                // otherwise both become true. A service checked through one flag therefore
                // unchecks on the first tap.
                boolean active = !isSelected(model);
                model.setSelectedForRoadside(active);
                model.setIsSelectedByProvider(active);
                // Redraws only this row, so its check box reflects the new flags.
                notifyItemChanged(position);
                if (listener != null) listener.onItemSelected(active, model.getId());
            });
        }
    }

    public void setServiceList(List<ServiceModel> services) {
        // The list is kept, not copied, so toggles write through to the caller's ServiceModel
        // objects.
        this.serviceList = services == null ? new ArrayList<>() : services;
        notifyDataSetChanged();
    }

    /**
     * Ids of the services whose flags mark them chosen, in list order; an empty list when none
     * are.
     */
    public List<Integer> getSelectedCategory() {
        List<Integer> ids = new ArrayList<>();
        for (ServiceModel model : serviceList)
            if (isSelected(model)) ids.add(model.getId());
        return ids;
    }

    /** Takes effect on the next bind, so call it before setServiceList. */
    public void setUiForOwner(boolean isOwnerSeeProvider) {
        this.isOwnerSeeProvider = isOwnerSeeProvider;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
