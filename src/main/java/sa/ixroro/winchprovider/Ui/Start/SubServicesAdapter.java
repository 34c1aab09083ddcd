/*
 * Shows one service's leaf services as a single-choice list of radio rows. The checked row is
 * tracked by index in selectedPosition, not on the models. A tap stores the index, rebinds every
 * row so only that row renders as checked, and passes the tapped model to the listener. Names are
 * taken in English when the locale is "en" and in Arabic otherwise. The description row appears
 * only when the description is non-empty.
 */
package sa.ixroro.winchprovider.Ui.Start;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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

public class SubServicesAdapter extends RecyclerView.Adapter<SubServicesAdapter.SubServicesHolder> {

    Context mContext;
    List<ServiceModel> subServiceList = new ArrayList<>();
    /**
     * Index of the checked row, or -1 for none. It refers to positions in subServiceList, so it is
     * reset whenever that list changes.
     */
    int selectedPosition = -1;

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(ServiceModel model);
    }

    @NonNull
    @Override
    public SubServicesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row context is kept for string and drawable lookups during binding.
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sub_services, parent, false);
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

        // The description is inserted into the service_description format string. If it is null or
        // empty, the row is hidden entirely rather than showing the format string with an empty
        // value.
        if (!InputValidatorHelper.isNullOrEmpty(model.getDescription())) {
            holder.tvDescription.setVisibility(View.VISIBLE);
            holder.tvDescription.setText(String.format(mContext.getString(R.string.service_description), model.getDescription()));
        } else {
            holder.tvDescription.setVisibility(View.GONE);
        }

        Glide.with(MyApplication.getAppContext())
                .load(model.getIcon())
                .into(holder.icon);


        // Both branches set the checked state and the background, because a recycled holder may
        // still show another row's selection.
        if (selectedPosition == position) {
            holder.radioButton.setChecked(true);
            holder.iconContainer.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_icon_service_selected));
        } else {
            holder.radioButton.setChecked(false);
            holder.iconContainer.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_icon_service));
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
        RadioButton radioButton;
        RelativeLayout iconContainer;

        public SubServicesHolder(@NonNull View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tv_name_service);
            tvDescription = itemView.findViewById(R.id.tv_description);
            tvCurrency = itemView.findViewById(R.id.tv_currency);
            icon = itemView.findViewById(R.id.ic_sub_services);
            arrow = itemView.findViewById(R.id.arrow);
            llPrice = itemView.findViewById(R.id.ll_price);
            radioButton = itemView.findViewById(R.id.radioButton);
            iconContainer = itemView.findViewById(R.id.iconContainer);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while an update is pending, for
                    // example after notifyDataSetChanged and before the next layout. Taps during
                    // that window are ignored.
                    int position = getAdapterPosition();
                    // With no listener set, a tap does not change the selection.
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        selectedPosition = position;
                        // Every row is rebound so that the previously checked row, whichever it
                        // was, is drawn unchecked.
                        notifyDataSetChanged();

                        listener.onItemClick(subServiceList.get(position));
                    }
                }
            });

            //Set font text
            tvName.setTypeface(FontsSingleton.getInstance(MyApplication.getAppContext()).getFontsSemiBold());
            tvDescription.setTypeface(FontsSingleton.getInstance(MyApplication.getAppContext()).getFontsRegular());
        }


    }

    /**
     * Clears the selection, because an index from the old list would check an unrelated row in the
     * new one.
     */
    public void setSubServices(List<ServiceModel> subServiceList) {
        this.subServiceList = subServiceList;
        selectedPosition = -1;
        notifyDataSetChanged();
    }


    /**
     * Unchecks every row and keeps the current list.
     */
    public void setNoItemSelected() {
        this.selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
