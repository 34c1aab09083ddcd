/*
 * Shows a list of chat conversations in a RecyclerView, with the winch id, a preview of the last
 * message, a time stamp and the sender's picture on each row. The owner supplies data with
 * setMessagesList and gets taps back through OnItemClickListener with the tapped ItemMessage. The
 * Context used for string lookups is taken from the parent in onCreateViewHolder, so binding a row
 * depends on a holder having been created by this adapter first.
 */
package sa.ixroro.winchprovider.Ui.NotificationMessage.Adapters;

import android.content.Context;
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

import sa.ixroro.winchprovider.Model.ItemMessage;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.MyApplication;
import sa.ixroro.winchprovider.Utils.Utils;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessagesHolder> {
    /**
     * Set in onCreateViewHolder and read by checkLastMessage; it stays null until the first holder
     * is created.
     */
    Context mContext;
    List<ItemMessage> messagesList = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * Today's date, computed once when the adapter is built; checkTime compares each row's date
     * against it.
     */
    String todayDate = Utils.getDateToday();


    @NonNull
    @Override
    public MessagesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_messages, parent, false);
        return new MessagesHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessagesHolder holder, int position) {
        ItemMessage model = messagesList.get(position);
        holder.tvOrderNumber.setText(model.getWinch_id());

        holder.tvLastMessage.setText(model.getLast_msg());
        // Picks a label by message type. A null type leaves the last message's own text.
        checkLastMessage(holder.tvLastMessage, model.getLast_msg(), model.getMsg_type());

        String time = checkTime(model.getCreate_at());
        holder.tvTime.setText(time);
        // The new-item marker is hidden on every row of this list, recycled ones included.
        holder.icNew.setVisibility(View.INVISIBLE);
        // Loaded with the application context rather than the row's, with 4 dp converted to pixels
        // for the rounded corners.
        Glide.with(MyApplication.getAppContext())
                .load(model.getProfile_picture())
                .transform(new RoundedCorners(Utils.dpToPx(4)))
                .into(holder.ivUser);
    }

    /**
     * Returns only the time of day when the timestamp's date string equals todayDate, and the date
     * string otherwise, so a message from today shows its clock time while an older one shows its
     * day.
     */
    private String checkTime(Long createdAt) {
        final String date = Utils.timestampToDate(createdAt);
        return date.equals(todayDate) ? Utils.timestampToTime(createdAt) : date;
    }

    private void checkLastMessage(TextView tvLastMessage, String lastMsg, String messageType) {
        // A null view or type returns before any lookup, which is why mContext is not touched in
        // that case.
        if (tvLastMessage == null || messageType == null) return;

        String message = mContext.getString(R.string.new_message);
        switch (messageType) {
            // Only plain text shows the message body itself; every other type shows a fixed string
            // resource instead.
            case "text":
                message = lastMsg;
                break;
            case "image":
                message = mContext.getString(R.string.image_message);
                break;
            case "voice":
                message = mContext.getString(R.string.voice_message);
                break;
            case "location":
                message = mContext.getString(R.string.location);
                break;
            case "receiver_added_to_chat":
                message = mContext.getString(R.string.logged_in);
                break;
            case "report":
                message = mContext.getString(R.string.report_send_hint);
                break;
            // These named types and any unknown type all get the generic new-message label.
            case "system":
            case "hello_message":
            case "receiver_added":
            case "add_receiver_to_chat":
            default:
                message = mContext.getString(R.string.new_message);
        }
        tvLastMessage.setText(message);


    }

    @Override
    public int getItemCount() {
        return messagesList.size();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to that list reach the
     * screen only after another notify call; the whole list is redrawn here.
     */
    public void setMessagesList(List<ItemMessage> messagesList) {
        this.messagesList = messagesList;

        notifyDataSetChanged();
    }

    public class MessagesHolder extends RecyclerView.ViewHolder {
        TextView labelOrderNumber, tvOrderNumber, tvLastMessage, tvTime;
        ImageView ivUser, icNew;

        public MessagesHolder(@NonNull View itemView) {
            super(itemView);
            labelOrderNumber = itemView.findViewById(R.id.label_order_number);
            tvOrderNumber = itemView.findViewById(R.id.tv_order_number);
            tvLastMessage = itemView.findViewById(R.id.tv_last_message);
            tvTime = itemView.findViewById(R.id.tv_time);
            ivUser = itemView.findViewById(R.id.iv_user);
            icNew = itemView.findViewById(R.id.ic_new);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is NO_POSITION while an adapter update is pending, so the tap
                    // is dropped then rather than indexing the list with -1.
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(messagesList.get(position));
                    }
                }
            });
        }
    }

    /**
     * Lets the screen that owns the adapter react to a tapped conversation without the adapter
     * knowing what happens next.
     */
    public interface OnItemClickListener {
        void onItemClick(ItemMessage itemMessage);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
