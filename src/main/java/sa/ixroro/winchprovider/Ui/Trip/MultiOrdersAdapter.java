/*
 * Shows a list of OrderDetails rows kept in the adapter's own list. setOrdersList fills that list
 * whole, clear empties it, and setOrderHasNewMessage patches it in place by flipping one order's
 * unread flag and redrawing only that row. onBindViewHolder reads each order's fields and hides
 * the badge unless the order's flag is set. It wires both the row and its details view to the
 * single OnItemClickListener, which is read when a tap happens and so may be set at any time.
 */
package sa.ixroro.winchprovider.Ui.Trip;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.R;

/**
 * The provider's current orders: number, status, customer and loading place, with a badge for
 * unread chat messages. A tap on the row continues the order; "details" opens its details.
 */
public class MultiOrdersAdapter extends RecyclerView.Adapter<MultiOrdersAdapter.Holder> {
    /**
     * Holds the same OrderDetails objects as the list given to setOrdersList, so
     * setOrderHasNewMessage changes those objects for the caller too.
     */
    private final List<OrderDetails> orders = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    /** Shows the given list, which is always the whole list the view model holds. */
    public void setOrdersList(List<OrderDetails> list) {
        // Copies the entries rather than keeping the given list, so later changes to that list
        // show only after another call.
        orders.clear();
        orders.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        orders.clear();
        notifyDataSetChanged();
    }

    public void setOrderHasNewMessage(int orderId, boolean hasNewMessage) {
        // Every order with the id is updated, not just the first; an id not in the list changes
        // nothing.
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).getId() == orderId) {
                orders.get(i).setHasNewMessage(hasNewMessage);
                notifyItemChanged(i);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multi_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        OrderDetails order = orders.get(position);
        // The winchId, not the order id, fills the format: for example, winchId 57 goes in as
        // "57".
        holder.number.setText(String.format(holder.itemView.getContext().getString(R.string.order_number_format), order.getWinchId() + ""));
        // A missing status, user or loading location shows an empty text rather than the previous
        // row's value.
        holder.status.setText(order.getStatus() != null ? order.getStatus().getLabel() : "");
        holder.customer.setText(order.getUser() != null ? order.getUser().getName() : "");
        holder.address.setText(order.getFrom_location() != null ? order.getFrom_location().getAddress() : "");
        holder.newMessage.setVisibility(order.isHasNewMessage() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null)
                onItemClickListener.onItemClick(order, holder.getAdapterPosition());
        });
        holder.details.setOnClickListener(v -> {
            if (onItemClickListener != null)
                onItemClickListener.onOrderDetails(order, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView number, status, customer, address, newMessage, details;

        Holder(View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.tv_order_number);
            status = itemView.findViewById(R.id.tv_status);
            customer = itemView.findViewById(R.id.tv_customer_name);
            address = itemView.findViewById(R.id.tv_loading_address);
            newMessage = itemView.findViewById(R.id.tv_new_message);
            details = itemView.findViewById(R.id.tv_details);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(OrderDetails orderDetails, int pos);

        void onOrderDetails(OrderDetails orderDetails, int pos);
    }
}
