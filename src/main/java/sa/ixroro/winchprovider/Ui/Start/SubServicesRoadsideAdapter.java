/*
 * Shows a multi-choice checklist of services. A row's checked state lives on each ServiceModel in
 * two flags, isSelectedForRoadside and isSelectedByProvider, instead of in the adapter. This means
 * selections stay on the models the caller passed in and survive setSubServices. A tap flips both
 * flags, rebinds every row and hands the mutated model to the listener. When setUiForOwner(true)
 * has been called, binding hides the checkbox and leaves the check state and icon background
 * untouched. Names and descriptions are chosen and formatted the same way as in
 * SubServicesAdapter.
 */
package sa.ixroro.winchprovider.Ui.Start;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Manger.LocaleManager;
import sa.ixroro.winchprovider.Model.ServiceModel;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.FontsSingleton;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.MyApplication;

public class SubServicesRoadsideAdapter extends RecyclerView.Adapter<SubServicesRoadsideAdapter.SubServicesHolder> {

    Context mContext;
    List<ServiceModel> subServiceList = new ArrayList<>();
    /**
     * When true, rows bind in a read-only style without a checkbox. It defaults to false, the
     * checklist style.
     */
    boolean isOwnerSeeProvider = false;

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(ServiceModel model);
    }

    @NonNull
    @Override
    public SubServicesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sub_services_roadside, parent, false);
        return new SubServicesHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SubServicesHolder holder, int position) {
        ServiceModel model = subServiceList.get(position);

        if (LocaleManager.getLanguage(mContext).equals("en")) {
            holder.tvName.setText(model.getNameEn());
        } else {
            holder.tvName.setText(model.getNameAr());
        }

        // The description row appears only when the description is non-empty, formatted through
        // service_description.
        if (!InputValidatorHelper.isNullOrEmpty(model.getDescription())) {
            holder.tvDescription.setVisibility(View.VISIBLE);
            holder.tvDescription.setText(String.format(mContext.getString(R.string.service_description), model.getDescription()));
        } else {
            holder.tvDescription.setVisibility(View.GONE);
        }

        Glide.with(MyApplication.getAppContext())
                .load(model.getIcon())
                .into(holder.icon);


        // A row shows as checked if either flag is set, so the two flags do not have to agree.
        if (!isOwnerSeeProvider) {

            if (model.isSelectedForRoadside() || model.isSelectedByProvider()) {
                holder.checkBox.setChecked(true);
                holder.iconContainer.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_icon_service_selected));
            } else {
                holder.checkBox.setChecked(false);
                holder.iconContainer.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_icon_service));
            }
        } else {
            // In this branch the checkbox's checked state and the icon background are not set.
            holder.checkBox.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return subServiceList.size();
    }

    public class SubServicesHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        TextView tvDescription;
        TextView tvCurrency;
        ImageView icon;
        ImageView arrow;
        LinearLayout llPrice;
        CheckBox checkBox;
        RelativeLayout iconContainer;

        public SubServicesHolder(@NonNull View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tv_name_service);
            tvDescription = itemView.findViewById(R.id.tv_description);
            tvCurrency = itemView.findViewById(R.id.tv_currency);
            icon = itemView.findViewById(R.id.ic_sub_services);
            arrow = itemView.findViewById(R.id.arrow);
            llPrice = itemView.findViewById(R.id.ll_price);
            checkBox = itemView.findViewById(R.id.checkBox);
            iconContainer = itemView.findViewById(R.id.iconContainer);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that arrive while positions are being recalculated return NO_POSITION
                    // and are ignored, as are taps made when no listener is set.
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        // The shown state (either flag) decides the toggle, and both flags are then
                        // set to the same value. Example: roadside=false, provider=true shows as
                        // checked; a tap clears both, so the row becomes unchecked.
                        if (subServiceList.get(position).isSelectedForRoadside()
                                || subServiceList.get(position).isSelectedByProvider()) {
                            subServiceList.get(position).setSelectedForRoadside(false);
                            subServiceList.get(position).setIsSelectedByProvider(false);
                        } else {
                            subServiceList.get(position).setSelectedForRoadside(true);
                            subServiceList.get(position).setIsSelectedByProvider(true);
                        }

                        // Everything is rebound so that the tapped row's checkbox and background
                        // reflect the flags just written.
                        notifyDataSetChanged();

                        // The listener receives the same model object whose flags were just
                        // changed, so it sees the new state.
                        listener.onItemClick(subServiceList.get(position));
                    }
                }
            });

            //Set font text
            tvName.setTypeface(FontsSingleton.getInstance(MyApplication.getAppContext()).getFontsSemiBold());
        }
    }

    /**
     * The list is kept by reference, and taps mutate its models in place, so the caller's models
     * reflect every toggle. Unlike SubServicesAdapter, no selection index needs resetting.
     */
    public void setSubServices(List<ServiceModel> subServiceList) {
        this.subServiceList = subServiceList;
        notifyDataSetChanged();
    }


    /**
     * This does not trigger a rebind. Call it before setSubServices or before the first layout so
     * that bound rows pick it up.
     */
    public void setUiForOwner(boolean isOwnerSeeProvider) {
        this.isOwnerSeeProvider = isOwnerSeeProvider;
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
