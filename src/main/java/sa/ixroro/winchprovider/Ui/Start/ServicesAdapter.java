/*
 * Shows the top-level services as expandable rows, and each row nests a SubServicesAdapter that
 * lists that service's leaf services. At most one row is expanded at a time. selectedPosition
 * holds that row, and oldPosition holds the row expanded before the last title tap. A title tap
 * toggles expansion, calls removeOldSelected, and for ids 3 and 9999 also calls onFurniture or
 * onRoadsideAssistance. A tap on a nested leaf reports onItemSelected with the leaf's id and its
 * idFirstParent. setOnItemSelectedListener must be called before any title is tapped, because the
 * title handler calls the listener without a null check.
 */
package sa.ixroro.winchprovider.Ui.Start;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.ServiceModel;
import sa.ixroro.winchprovider.R;

public class ServicesAdapter extends RecyclerView.Adapter<ServicesAdapter.ServicesHolder> {

    Context mContext;
    List<ServiceModel> serviceList = new ArrayList<>();
    /**
     * Index of the expanded row, or -1 when every row is collapsed.
     */
    int selectedPosition = -1;
    /**
     * Row that was expanded before the most recent title tap, or -1. Binding that row clears its
     * nested selection.
     */
    int oldPosition = -1;

    private OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        void onItemSelected(boolean isChecked, int id, int idFirstParent);
        void onFurniture(int id);
        void removeOldSelected(boolean isChecked);
        void onRoadsideAssistance(ArrayList<ServiceModel> serviceList);

    }

    @NonNull
    @Override
    public ServicesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This must run before the holder is built, because the ServicesHolder constructor passes
        // mContext to its GridLayoutManager.
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_service_main, parent, false);
        return new ServicesHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ServicesHolder holder, final int position) {

        ServiceModel mServiceModel = serviceList.get(position);

        ArrayList<ServiceModel> subServices = mServiceModel.getChildren();

        holder.serviceName.setText(mServiceModel.getName());

        Glide.with(mContext)
                .load(mServiceModel.getIcon())
                .into(holder.icService);


        // This runs on every bind because holders are recycled. The sub adapter always gets a
        // list, an empty one if the service has no children.
        addLeafNodeService(holder, subServices);

        // Both branches set visibility and arrow rotation, because a recycled holder may still
        // carry the state of another row.
        if (position == selectedPosition) {
            holder.rvSubServices.setVisibility(View.VISIBLE);
            holder.icExpand.animate().rotation(180).start();
        } else {
            holder.rvSubServices.setVisibility(View.GONE);
            holder.icExpand.animate().rotation(0).start();
        }

        // By this point setSubServices has already reset the nested selection. This call also
        // rebinds the nested list.
        if (position == oldPosition){
            holder.mSubServicesAdapter.setNoItemSelected();
        }

        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ids 3 and 9999 get an extra callback, and then fall through to the same expand
                // and collapse handling as every other row.
                if (mServiceModel.getId() == 3){
                    listener.onFurniture(mServiceModel.getId());
                }
                if (mServiceModel.getId() == 9999){
                    listener.onRoadsideAssistance(mServiceModel.getChildren());
                }

                listener.removeOldSelected(true);
                // Example: with row 2 expanded, a tap on row 5 sets oldPosition=2 and
                // selectedPosition=5, then rebinds both, so row 5 opens and row 2 closes. Tapping
                // row 5 again sets oldPosition=5 and selectedPosition=-1.
                oldPosition = Integer.valueOf(selectedPosition);//save old position before replacing
                if (position == selectedPosition) {
                    // The rebind runs on the next layout pass, after selectedPosition has been set
                    // to -1 below, so the row binds as collapsed.
                    notifyItemChanged(position);
                    selectedPosition = -1;
                } else {
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);
                    notifyItemChanged(oldPosition);//Remove the previous selected item
                }
            }
        });

        // For these two ids the arrow turns sideways, to -90 for "en" and to 90 otherwise. This
        // replaces the rotation set above, so these rows never show the expanded arrow.
        if (mServiceModel.getId() == 9999 || mServiceModel.getId() == 3){
            if (SharedPreferenceManager.getInstance().getLanguageBe(mContext).equals("en")){
                holder.icExpand.animate().rotation(-90).start();
            }else
                holder.icExpand.animate().rotation(90).start();
        }


        // The listener is set again on every bind because the holder and its nested adapter are
        // reused across rows. The model passed back comes from the leaf list built in
        // addLeafNodeService.
        holder.mSubServicesAdapter.setOnItemClickListener(new SubServicesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ServiceModel model) {
                if (listener != null) {
                    listener.onItemSelected(true, model.getId(), model.getIdFirstParent());
                }
            }
        });
    }


    /**
     * Walks the tree depth-first. Children with no children of their own are collected as leaves
     * at their level, and children with children are descended into. The leaves of all levels are
     * gathered into one list, which is handed to the sub adapter.
     */
    private void addLeafNodeService(ServicesHolder holder, ArrayList<ServiceModel> children) {
        ArrayList<ServiceModel> leafNodesArrayList = new ArrayList<>();
        collectLeafNodes(children, leafNodesArrayList);
        holder.mSubServicesAdapter.setSubServices(leafNodesArrayList);
    }

    /**
     * Example: children [A, B], where B has children [C, D] and D has children [E], collect leaves
     * [A, C, E], in that order. An empty children list adds nothing.
     */
    private void collectLeafNodes(ArrayList<ServiceModel> children, ArrayList<ServiceModel> leafNodesArrayList) {
        for (int i = 0; i < children.size(); i++) {
            ServiceModel tempService = children.get(i);
            if (tempService.getChildren().isEmpty()) {
                leafNodesArrayList.add(tempService);
            } else {
                collectLeafNodes(tempService.getChildren(), leafNodesArrayList);
            }
        }
    }


    @Override
    public int getItemCount() {
        return serviceList.size();
    }

    /**
     * Each holder owns its own SubServicesAdapter and a single-column grid, which are created once
     * and refilled on every bind.
     */
    public class ServicesHolder extends RecyclerView.ViewHolder {

        TextView serviceName;
        ImageView icExpand;
        RecyclerView rvSubServices;
        SubServicesAdapter mSubServicesAdapter;
        ImageView icService;
        RadioGroup mRadioGroup;
        RelativeLayout title;

        public ServicesHolder(@NonNull View itemView) {
            super(itemView);

            serviceName = itemView.findViewById(R.id.serviceName);
            icExpand = itemView.findViewById(R.id.icExpand);
            icService = itemView.findViewById(R.id.icService);
            mRadioGroup = itemView.findViewById(R.id.radiogroup);
            title = itemView.findViewById(R.id.title);

            rvSubServices = itemView.findViewById(R.id.rv_sub_services);
            rvSubServices.setLayoutManager(new GridLayoutManager(mContext, 1));
            mSubServicesAdapter = new SubServicesAdapter();
            rvSubServices.setAdapter(mSubServicesAdapter);


        }
    }

    /**
     * Stores the caller's list by reference rather than copying it, and rebinds every row.
     */
    public void setServiceList(List<ServiceModel> serviceList) {
        this.serviceList = serviceList;
        notifyDataSetChanged();
    }

    /**
     * Empties the stored list in place, which is the list last passed to setServiceList, so the
     * caller's list is emptied too.
     */
    public void clear() {
        this.serviceList.clear();
        notifyDataSetChanged();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listner) {
        this.listener = listner;

    }
}
