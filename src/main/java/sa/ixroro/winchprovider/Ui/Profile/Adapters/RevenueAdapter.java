/*
 * Shows revenue entries in a RecyclerView, one item_revenue row per Revenue. Each row shows the
 * winch id, a time label, a transport description built from the transport type and cities, and
 * the provider commission. setRevenue swaps in a new list and redraws all rows. A click on a row
 * passes the Revenue at that position to the listener set with setOnItemClickListener.
 */
package sa.ixroro.winchprovider.Ui.Profile.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.Revenue;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.Utils;

public class RevenueAdapter extends RecyclerView.Adapter<RevenueAdapter.RevenueHolder> {
    List<Revenue> revenueList = new ArrayList<>();
    /**
     * Captured once when the adapter is created; checkTime compares each entry's date string
     * against it.
     */
    String todayDate = Utils.getDateToday();
    /**
     * Taken from the parent in onCreateViewHolder and used to load string resources in
     * onBindViewHolder.
     */
    Context mContext;
    private OnItemClickListener listener;

    @NonNull
    @Override
    public RevenueHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_revenue, parent, false);
        return new RevenueHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RevenueHolder holder, int position) {
        Revenue data = revenueList.get(position);
        // The winch id is converted to text and inserted into the dash_format string resource.
        holder.tvNumber.setText(String.format(holder.itemView.getContext().getString(R.string.dash_format), data.getWinch_id() + ""));

        String time = checkTime(data.getCreated_at());
        holder.tvTime.setText(time);

        // "inside" shows only the origin city; "outside" and "between" show origin to destination.
        // Any other value clears this text view.
        switch (data.getTransport_type()) {
            case "inside":
                holder.tvTransportType.setText(mContext.getString(R.string.inside) + " "
                        + data.getFrom_city().getName());
                break;
            case "outside":
            case "between":
                holder.tvTransportType
                        .setText(String.format(mContext.getString(R.string.city_to_city),
                                data.getFrom_city().getName(), data.getTo_city().getName()));
                break;
            default:
                holder.tvTransportType.setText("");
                break;
        }
        // The commission is shown in its plain string form, with no number formatting.
        holder.tvBalanceAmount.setText(data.getProvider_commission() + "");

    }

    @Override
    public int getItemCount() {
        return revenueList.size();
    }

    public void setRevenue(List<Revenue> dataList) {
        // The given list is used as is, not copied; notifyDataSetChanged rebinds every visible
        // row.
        revenueList = dataList;
        notifyDataSetChanged();
    }

    /**
     * Formats the timestamp as a date and compares it with todayDate. Equal strings mean the entry
     * is from today, so Utils.timestampToTime is used instead and only the time is shown; older
     * entries show the date.
     */
    private String checkTime(Long date) {
        String checkDate = Utils.timestampToDate(date);
        if (checkDate.equals(todayDate))
            checkDate = Utils.timestampToTime(date);

        return checkDate;
    }

    public class RevenueHolder extends RecyclerView.ViewHolder {
        TextView tvTime, tvNumber, tvBalanceAmount, tvTransportType;

        public RevenueHolder(@NonNull View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvNumber = itemView.findViewById(R.id.tv_number);
            tvBalanceAmount = itemView.findViewById(R.id.tv_balance_amount);
            tvTransportType = itemView.findViewById(R.id.tv_transport_type);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns NO_POSITION while a row is being removed or the
                    // data is mid-update; this check keeps the list from being read at -1.
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(revenueList.get(position));
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Revenue revenue);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


}
