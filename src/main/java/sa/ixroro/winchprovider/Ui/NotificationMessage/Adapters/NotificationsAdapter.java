/*
 * Binds Notification records to rows showing title, description, time, a read marker and an image
 * chosen by the notification's click action. It also implements the section callback the
 * day-header decoration queries, so one list drives both the rows and where headers are drawn.
 * Callers load data with setNotificationsList, receive taps with the row's position and item, and
 * can mark a row read with readNotification, which rebinds only that row.
 */
package sa.ixroro.winchprovider.Ui.NotificationMessage.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.Notification;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.NotificationMessage.RecyclerSectionItemDecorationNotification;
import sa.ixroro.winchprovider.Utils.MyApplication;
import sa.ixroro.winchprovider.Utils.Utils;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationsHolder>
        implements RecyclerSectionItemDecorationNotification.SectionCallback {
    List<Notification> notificationsList = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * Captured once when the adapter is built; checkTime shows the clock time for rows dated today
     * and the date otherwise.
     */
    String todayDate = Utils.getDateToday();


    @NonNull
    @Override
    public NotificationsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notifications, parent, false);
        return new NotificationsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationsHolder holder, int position) {
        Notification model = notificationsList.get(position);
        holder.tvTextNotification.setText(model.getDetail().getDescription());
        String time = checkTime(model.getCreated_at());
        holder.tvTime.setText(time);
        // Both branches set the marker, so a recycled holder never keeps the read state of the row
        // it showed before.
        if (!model.getIs_read()) {
            holder.icNew.setVisibility(View.VISIBLE);
        } else {
            holder.icNew.setVisibility(View.INVISIBLE);
        }

        holder.tvName.setText(model.getDetail().getTitle());

        // Every branch sets the arrow's visibility as well as the image, for the same recycling
        // reason.
        switch (model.getClick_action()) {
            case "order_request":
            case "order_canceled":
            case "message_receive":
            case "offer_accepted":
            case "new_furniture_order":
            case "new_goods_order":
            case "owner_order_assigned":
                // Rows tied to a user show that user's avatar; with no user, the pending Glide
                // request is cleared and the image emptied so a previous row's avatar cannot
                // remain.
                if (model.getUser() != null) {
                    Glide.with(MyApplication.getAppContext())
                            .load(model.getUser().getAvatar())
                            .transform(new RoundedCorners(Utils.dpToPx(4)))
                            .into(holder.ivUser);
                } else {
                    Glide.with(MyApplication.getAppContext()).clear(holder.ivUser);
                    holder.ivUser.setImageDrawable(null);
                }

                holder.arrow.setVisibility(View.GONE);
                break;
            // Ad-content rows show the offer image and the arrow; dashboard ads, account notices
            // and any unknown action show the logo with no arrow.
            case "dashboard_ads_content":
                Glide.with(MyApplication.getAppContext())
                        .load(R.drawable.offer_notification)
                        .into(holder.ivUser);
                holder.arrow.setVisibility(View.VISIBLE);

                break;
            case "dashboard_ads":
            case "account_disabled":
            default:
                Glide.with(MyApplication.getAppContext())
                        .load(R.drawable.logo_notification)
                        .into(holder.ivUser);

                holder.arrow.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * A row starts a section when it is first or its day name differs from the row above. For day
     * names today, today, yesterday, rows 0 and 2 start sections. Items of the same day must sit
     * next to each other in the list, or that day is split into several sections.
     */
    @Override
    public boolean isSection(int position) {
        return position == 0
                || !notificationsList.get(position).getNameDay()
                .equals(notificationsList.get(position - 1).getNameDay());
    }

    /**
     * The item itself serves as header data; the decoration reads only its day name.
     */
    @Override
    public Notification getSectionHeader(int position) {
        return notificationsList.get(position);
    }

    private String checkTime(Long createdAt) {
        final String date = Utils.timestampToDate(createdAt);
        return date.equals(todayDate) ? Utils.timestampToTime(createdAt) : date;
    }

    @Override
    public int getItemCount() {
        return notificationsList.size();
    }

    public void setNotificationsList(List<Notification> notificationsList) {
        this.notificationsList =  notificationsList;
        notifyDataSetChanged();
    }

    /**
     * Marks the stored item read and rebinds just that row, which hides its new marker through
     * onBindViewHolder.
     */
    public void readNotification(int position) {
        notificationsList.get(position).setIs_read(true);
        notifyItemChanged(position);
    }

    /**
     * Empties the list object the adapter holds, which is the same object passed to
     * setNotificationsList.
     */
    public void clear() {
        notifyDataSetChanged();
        this.notificationsList.clear();
    }

    public class NotificationsHolder extends RecyclerView.ViewHolder {
        TextView tvTextNotification, tvTime, tvName;
        ImageView ivUser, icNew,arrow;
        View divider;

        public NotificationsHolder(@NonNull View itemView) {
            super(itemView);
            tvTextNotification = itemView.findViewById(R.id.tv_text_notification);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvName = itemView.findViewById(R.id.tv_name);
            ivUser = itemView.findViewById(R.id.iv_user);
            icNew = itemView.findViewById(R.id.ic_new);
            arrow = itemView.findViewById(R.id.arrow);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        // The position is passed along so the caller can hand it back to
                        // readNotification.
                        listener.onItemClick(position, notificationsList.get(position));
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Notification notification);
    }

    public void setOnItemClickListener(NotificationsAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }
}
