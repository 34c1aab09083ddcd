/*
 * Binds status-history entries to rows that show each entry's time, date and a colored status
 * label, and reports row clicks to an optional listener. setStatusHistory swaps the list whole and
 * redraws every row. Click handling reads the same list by adapter position.
 */
package sa.ixroro.winchprovider.Owner.Providers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Owner.Model.StatusHistory;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.Utils;

public class StatusHistoryAdapter extends RecyclerView.Adapter<StatusHistoryAdapter.StatusHolder> {
    List<StatusHistory> statusList = new ArrayList<>();
    private OnItemClickListener listener;
    String todayDate = Utils.getDateToday();

    Context mContext;


    @NonNull
    @Override
    public StatusHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent's context is kept for the string and color lookups in onBindViewHolder, which
        // always runs after a holder has been created.
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_status, parent, false);
        return new StatusHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StatusHolder holder, int position) {
        StatusHistory statusHistory = statusList.get(position);

        // Both labels come from the same created_at timestamp, formatted by Utils into a time and
        // a date.
        String time = Utils.timestampToTime(statusHistory.getCreated_at());
        String date = Utils.timestampToDate(statusHistory.getCreated_at());
        holder.tvTime.setText(time);
        holder.tvDate.setText(date);



        // Status strings are matched against the type constants that ProvidersListFragment uses:
        // online shows green, offline red and busy the accent color. Any other value sets neither
        // text nor color, so the TextView keeps whatever it held.
        switch (statusHistory.getStatus()){
            case ProvidersListFragment.ONLINE_PROVIDERS:
                holder.tvStatus.setText(mContext.getString(R.string.online));
                holder.tvStatus.setTextColor(ContextCompat.getColor(mContext,R.color.green));
                break;
            case ProvidersListFragment.OFFLINE_PROVIDERS:
                holder.tvStatus.setText(mContext.getString(R.string.offline));
                holder.tvStatus.setTextColor(ContextCompat.getColor(mContext,R.color.red));
                break;
            case ProvidersListFragment.BUSY_PROVIDERS:
                holder.tvStatus.setText(mContext.getString(R.string.busy));
                holder.tvStatus.setTextColor(ContextCompat.getColor(mContext,R.color.colorAccent));
                break;
        }


    }

    @Override
    public int getItemCount() {
        return statusList.size();
    }

    public void setStatusHistory(List<StatusHistory> statusHistoryList) {

        // The given list is kept, not copied, and notifyDataSetChanged redraws every row.
        this.statusList = statusHistoryList;
        notifyDataSetChanged();
    }

    private String checkTime(Long date) {
        String today = Utils.timestampToDate(date);


        if (today.equals(todayDate)) {
            return Utils.timestampToTime(date);

        } else {
            return today;
        }

    }

    public class StatusHolder extends RecyclerView.ViewHolder {
        TextView tvTime, tvDate, tvStatus;


        public StatusHolder(@NonNull View itemView) {
            super(itemView);

            tvTime = itemView.findViewById(R.id.tvTime);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time. When it is NO_POSITION or no listener is
                    // set, the callback is skipped.
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(statusList.get(position));
                    }
                }
            });

        }
    }


    public interface OnItemClickListener {

        void onItemClick(StatusHistory statusHistory);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
