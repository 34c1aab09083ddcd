/*
 * Lists available providers as rows and remembers a single chosen row by its adapter position.
 * Binding fills each recycled row from its User and resets optional fields, so values from a
 * previously bound provider do not linger. The selected row is marked with a yellow-bordered
 * background. Tapping a row stores its position and redraws the whole list, which moves the
 * highlight. getSelectedProvider then returns the User at that position, or null while the
 * selection is -1. Replacing or clearing the list resets the selection.
 */
package sa.ixroro.winchprovider.Owner.Providers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.Utils;

public class AvailableProvidersAdapter extends RecyclerView.Adapter<AvailableProvidersAdapter.ProviderHolder> {

    /**
     * Replaced by reference in setProvidersList, so clear() empties the very list object the
     * caller passed in.
     */
    List<User> providersList = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * Taken from the parent when a row is created. Binding uses it for strings, colours and Glide,
     * which relies on RecyclerView creating a holder before binding it.
     */
    Context mContext;
    /**
     * Index of the highlighted row in providersList, or -1 for none; only a row click sets it to a
     * real position.
     */
    int selectedPosition = -1;

    @Override
    public ProviderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_available_provider, parent, false);
        return new ProviderHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull ProviderHolder holder, int position) {

        User provider = providersList.get(position);

        holder.tvProviderName.setText(provider.getFullName());
        // Set in both branches, so a row recycled from a provider with a vehicle does not keep the
        // old car text.
        if (provider.getVehicle() != null && provider.getVehicle().getCompany() != null) {
            holder.tvCarInfo.setText(String.format(mContext.getString(R.string.car_info_value),
                    provider.getVehicle().getCompany().getName(),
                    provider.getVehicle().getYear(),
                    provider.getVehicle().getPlate_number_localized()));
        } else {
            holder.tvCarInfo.setText("");
        }
        holder.tvWinchId.setText(provider.getWinchId());
        holder.tvPhone.setText(provider.getFullMobileWithPlus());

        // With no categories, the text is cleared so a recycled row keeps no earlier name.
        if (!provider.getCategories().isEmpty()) {
            holder.tvServiceName.setText(provider.getCategories().get(0).getNameOnly());
        } else {
            holder.tvServiceName.setText("");
        }

        if (provider.getIsVerified()) {
            holder.icVerified.setImageResource(R.drawable.ic_verified);
            holder.icVerified.setColorFilter(ContextCompat.getColor(mContext, R.color.green));
        } else {
            if (provider.isSaAccount()) {
                holder.icVerified.setImageResource(R.drawable.ic_saudiverfied);
                // Clearing the filter matters for recycled rows, because an earlier bind may have
                // tinted this ImageView green or grey.
                holder.icVerified.setColorFilter(null);
            } else {
                holder.icVerified.setImageResource(R.drawable.ic_verified);
                holder.icVerified.setColorFilter(ContextCompat.getColor(mContext, R.color.grey_text));
            }
        }

        boolean isOnline = provider.getIsOnline();

        // Any current trip (count >= 1) shows the plain circle regardless of online state;
        // otherwise the dot is green when online and red when offline.
        if (provider.getCurrent_trips_count() >= 1) {
            holder.icStatus.setImageResource(R.drawable.circle);
        } else {
            if (isOnline) {
                holder.icStatus.setImageResource(R.drawable.circle_green);
            } else {
                holder.icStatus.setImageResource(R.drawable.circle_red);
            }
        }

        Glide.with(mContext)
                .load(provider.getAvatar())
                .transform(new RoundedCorners(Utils.dpToPx(4)))
                .placeholder(R.drawable.grey_background)
                .into(holder.ivImageUser);

        // Every bind sets one of the two backgrounds, so the highlight follows the selected
        // position correctly when rows are reused.
        if (selectedPosition == position) {
            holder.rlServiceProvider.setBackground(ContextCompat.getDrawable(mContext, R.drawable.grey_with_border_yellow_for_edit_text));
        } else {
            holder.rlServiceProvider.setBackground(ContextCompat.getDrawable(mContext, R.drawable.grey_background));
        }

    }

    @Override
    public int getItemCount() {
        return providersList.size();
    }

    public void setProvidersList(List<User> list) {
        this.providersList = list;
        // The old position could point at a different provider, or past the end, in the new list,
        // so the selection is dropped.
        selectedPosition = -1;
        notifyDataSetChanged();

    }

    public void clear() {
        providersList.clear();
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void setNoItemSelected() {
        // Drops the highlight without changing the data.
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * After a tap on the third row, selectedPosition is 2 and this returns providersList.get(2);
     * with -1 it returns null, which callers must handle.
     */
    public User getSelectedProvider() {
        if (selectedPosition != -1) {
            return providersList.get(selectedPosition);
        }
        return null;
    }

    public class ProviderHolder extends RecyclerView.ViewHolder {

        TextView tvProviderName;
        TextView tvWinchId;
        TextView tvPhone;
        TextView tvCarInfo;
        TextView tvServiceName;
        RadioButton radioButton;
        ImageView ivImageUser;
        ImageView icStatus;
        ImageView icVerified;
        RelativeLayout rlServiceProvider;

        public ProviderHolder(@NonNull View itemView) {
            super(itemView);

            ivImageUser = itemView.findViewById(R.id.iv_image);
            icVerified = itemView.findViewById(R.id.ic_verified);
            icStatus = itemView.findViewById(R.id.icStatus);

            tvProviderName = itemView.findViewById(R.id.tv_provider_name);
            tvWinchId = itemView.findViewById(R.id.tv_winch_id);
            tvCarInfo = itemView.findViewById(R.id.tv_car_info);
            tvPhone = itemView.findViewById(R.id.tv_phone);
            radioButton = itemView.findViewById(R.id.radioButton);
            rlServiceProvider = itemView.findViewById(R.id.rl_service_provider);
            tvServiceName = itemView.findViewById(R.id.tvServiceName);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // getAdapterPosition can return NO_POSITION while a row is being removed or
                    // before layout, so such clicks are ignored.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        selectedPosition = position;
                        // A full rebind clears the old highlight and draws the new one in a single
                        // pass.
                        notifyDataSetChanged();
                    }

                }
            });

        }
    }

    public void setOnItemClickListener(OnItemClickListener list) {
        listener = list;
    }

    public interface OnItemClickListener {
        public void onItemClick(User item, int position);
    }


}
