/*
 * Binds a list of OrderDetails to rows built from item_my_orders. Each row shows the other party's
 * name, the status label in its own colour, the creation time, the order number, a new-message
 * marker and the category icon. setMyOrdersList replaces the list and clear empties it, and both
 * then redraw every row. A tap goes through MyOrdersHolder to the listener from
 * setOnItemClickListener, which receives the tapped OrderDetails.
 */
package sa.ixroro.winchprovider.Ui.Menu.Adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.MyApplication;
import sa.ixroro.winchprovider.Utils.Utils;

public class MyOrdersAdapter extends RecyclerView.Adapter<MyOrdersAdapter.MyOrdersHolder> {

    List<OrderDetails> myOrdersList = new ArrayList<>();
    /**
     * Set once when the adapter is constructed and never refreshed; checkTime compares each
     * order's formatted date against this string.
     */
    String todayDate = Utils.getDateToday();

    @NonNull
    @Override
    public MyOrdersHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_orders, parent, false);
        return new MyOrdersHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyOrdersHolder holder, int position) {
        OrderDetails myOrder = myOrdersList.get(position);
        // An "owners" user sees the provider's name; any other user type sees the customer's name.
        if (MyApplication.UserType().equals("owners")) {
            holder.tvUserName.setText(myOrder.getProvider().getName());
        } else {
            holder.tvUserName.setText(myOrder.getUser().getName());
        }
        holder.tvStatus.setText(myOrder.getStatus().getLabel());
        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for
        // a string it cannot parse.
        holder.tvStatus.setTextColor(Color.parseColor(myOrder.getStatus().getColorHex()));

        // For example, an order created earlier today shows only its time, while one from an
        // earlier day shows its date.
        String time = checkTime(myOrder.getCreated_at());
        holder.tvTime.setText(time);

        if (myOrder.getHasNewMessage()) {
            holder.icNew.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space so the row layout does not shift, and setting both
            // branches resets holders that are recycled from other rows.
            holder.icNew.setVisibility(View.INVISIBLE);
        }

        // The category may be null; then the service name is cleared here.
        if (myOrder.getCategory() != null) {
            holder.tvNameService.setText(myOrder.getCategory().getName());
        } else {
            // Without this, a recycled holder would keep the service name of the row it showed
            // before.
            holder.tvNameService.setText("");
        }
        holder.tvOrderNumber.setText(String.valueOf(myOrder.getWinchId()));
        holder.tvStatus.setText(myOrder.getStatus().getLabel());
        holder.tvStatus.setTextColor(Color.parseColor(myOrder.getStatus().getColorHex()));
        if (myOrder.getHasNewMessage()) {
            holder.icNew.setVisibility(View.VISIBLE);
        } else {
            holder.icNew.setVisibility(View.INVISIBLE);
        }
        if (myOrder.getCategory() != null) {
            Glide.with(MyApplication.getAppContext()).load(myOrder.getCategory().getIcon())
                    .into(holder.icon);
        } else {
            // Clearing cancels any pending load and removes the previous row's icon from a
            // recycled holder.
            Glide.with(MyApplication.getAppContext()).clear(holder.icon);
        }
    }

    @Override
    public int getItemCount() {
        return myOrdersList.size();
    }

    public void setMyOrdersList(List<OrderDetails> myOrdersList) {
        // Keeps the caller's list object itself, so clear() later empties that same list.
        this.myOrdersList = myOrdersList;
        notifyDataSetChanged();
    }

    /**
     * Non-static, so the click handler can read the adapter's myOrdersList and listener.
     */
    public class MyOrdersHolder extends RecyclerView.ViewHolder {

        TextView tvNameService, tvUserName, tvTime, tvStatus, tvOrderNumber, labelOrderNumber;
        ImageView icon, icNew;

        public MyOrdersHolder(@NonNull View itemView) {
            super(itemView);

            tvNameService = itemView.findViewById(R.id.tv_name_service);
            labelOrderNumber = itemView.findViewById(R.id.label_order_number);
            tvOrderNumber = itemView.findViewById(R.id.tv_order_number);
            tvUserName = itemView.findViewById(R.id.tv_user_name);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvStatus = itemView.findViewById(R.id.tv_status);
            icon = itemView.findViewById(R.id.ic_sub_services);
            icNew = itemView.findViewById(R.id.ic_new);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION when the row has been removed or a
                    // layout is still pending.
                    int position = getAdapterPosition();
                    if (listener != null) {
                        if (position != RecyclerView.NO_POSITION) { // Check that an item was tapped
                            listener.onItemClick(myOrdersList.get(position));
                        }
                    }
                }
            });
        }
    }


    // Shows only the time for orders created today, otherwise the date
    private String checkTime(Long created_at) {
        // Example: if created_at formats to the same date string as todayDate, the result is its
        // time string; otherwise it is that date string.
        String result;
        String date = Utils.timestampToDate(created_at);
        if (date.equals(todayDate)) {
            result = Utils.timestampToTime(created_at);
        } else {
            result = date;
        }
        return result;
    }

    public void clear() {
        // Empties the list in place rather than replacing it, then redraws so that no rows remain.
        myOrdersList.clear();
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(OrderDetails orderItem);
    }

    /**
     * Null until setOnItemClickListener is called; taps are ignored while it is null.
     */
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
