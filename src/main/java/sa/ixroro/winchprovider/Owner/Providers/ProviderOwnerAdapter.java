/*
 * RecyclerView adapter listing an owner's providers, one row per User. setProvidersList replaces
 * the list and redraws, and clear empties it. onBindViewHolder fills a row from its User, and each
 * ProviderHolder connects the remove icon, the row itself and the phone text to
 * OnItemClickListener. Each callback passes the User and its current adapter position. The Context
 * captured in onCreateViewHolder is used later during binding for strings, colours and Glide.
 */
package sa.ixroro.winchprovider.Owner.Providers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class ProviderOwnerAdapter extends RecyclerView.Adapter<ProviderOwnerAdapter.ProviderHolder> {
    /**
     * Starts empty, so getItemCount returns 0 until setProvidersList is called.
     */
    List<User> providersList = new ArrayList<>();
    private OnItemClickListener listener;
    Context mContext;
    String todayDate = Utils.getDateToday();

    @NonNull
    @Override
    public ProviderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept for onBindViewHolder, which needs a Context for string formatting, colours and
        // Glide.
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_provider_owner,
                parent, false);
        return new ProviderHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProviderHolder holder, int position) {
        User provider = providersList.get(position);
        holder.tvProviderName.setText(provider.getFullName());
        // Every branch here writes the text, even when it is empty, because recycled holders would
        // otherwise keep text from the row they showed before.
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
                // Clears any tint left on a recycled holder, so the Saudi icon is drawn in its own
                // colours.
                holder.icVerified.setColorFilter(null);
            } else {
                holder.icVerified.setImageResource(R.drawable.ic_verified);
                holder.icVerified.setColorFilter(ContextCompat.getColor(mContext, R.color.grey_text));
            }
        }

        // Status dot: on a trip, otherwise online or offline
        boolean isOnline = provider.getIsOnline();
        // The trip count takes priority over the online flag; for example, 2 current trips with
        // isOnline true still shows the plain circle, and 0 trips with isOnline false shows red.
        if (provider.getCurrent_trips_count() >= 1) {
            holder.icStatus.setImageResource(R.drawable.circle);
        } else {
            if (isOnline) {
                holder.icStatus.setImageResource(R.drawable.circle_green);
            } else {
                holder.icStatus.setImageResource(R.drawable.circle_red);
            }
        }

        Glide.with(mContext).load(provider.getAvatar())
                .transform(new RoundedCorners(Utils.dpToPx(4)))
                .placeholder(R.drawable.grey_background).into(holder.ivImageUser);
    }

    @Override
    public int getItemCount() {
        return providersList.size();
    }

    /**
     * Keeps the given list itself rather than a copy, so clear() later empties the caller's list
     * too.
     */
    public void setProvidersList(List<User> providersList) {
        this.providersList = providersList;
        notifyDataSetChanged();
    }

    /**
     * Empties the list in place and redraws, so the RecyclerView shows no rows.
     */
    public void clear() {
        providersList.clear();
        notifyDataSetChanged();
    }

    public class ProviderHolder extends RecyclerView.ViewHolder {
        ImageView ivImageUser, icVerified, icX, icStatus;
        TextView tvProviderName, tvPhone, tvWinchId, tvCarInfo, tvServiceName;

        public ProviderHolder(@NonNull View itemView) {
            super(itemView);
            ivImageUser = itemView.findViewById(R.id.iv_image);
            icVerified = itemView.findViewById(R.id.ic_verified);
            icStatus = itemView.findViewById(R.id.icStatus);
            tvProviderName = itemView.findViewById(R.id.tv_provider_name);
            tvWinchId = itemView.findViewById(R.id.tv_winch_id);
            tvCarInfo = itemView.findViewById(R.id.tv_car_info);
            tvPhone = itemView.findViewById(R.id.tv_phone);
            tvServiceName = itemView.findViewById(R.id.tvServiceName);
            icX = itemView.findViewById(R.id.icX);
            // getAdapterPosition returns NO_POSITION while the holder is being removed or is not
            // yet laid out; the check keeps such a click from indexing the list.
            icX.setOnClickListener(v -> {
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onRemoveClick(providersList.get(getAdapterPosition()), getAdapterPosition());
            });


            // A tap on the row itself reports onItemClick with the position the row has at the
            // moment of the tap.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(providersList.get(position), position);
                    }
                }
            });
            // The phone text has its own listener, so a tap on it reports onCall rather than
            // onItemClick.
            tvPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onCall(providersList.get(position), position);
                    }
                }
            });
        }
    }

    /**
     * Callbacks for the three tap targets of a row: the row itself, the phone text and the remove
     * icon.
     */
    public interface OnItemClickListener {
        void onItemClick(User user, int position);

        void onCall(User user, int position);

        void onRemoveClick(User user, int position);
    }

    /**
     * The holders read the listener field at tap time, so it can be set before or after rows are
     * bound.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
