/*
 * Shows a list of accounts, each with its name, phone and rounded avatar, and tracks which single
 * row is highlighted. The highlight lives in selectedPosition, which holds one of three things. It
 * is either a row index, or -1, meaning the row whose user id equals the stored logged-in user is
 * highlighted when bound, or -2, meaning no row is highlighted. Every change to it is followed by
 * notifyDataSetChanged so all rows rebind. A row tap updates it before reporting the user to the
 * registered listener.
 */
package sa.ixroro.winchprovider.Ui.MultiAccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.Utils;

public class MultiAccountAdapter extends RecyclerView.Adapter<MultiAccountAdapter.UserHolder> {

    List<User> usersList = new ArrayList<>();
    /**
     * Captured from the parent on the first onCreateViewHolder; onBindViewHolder and
     * checkSelectedUser use it, so they rely on a holder having been created first.
     */
    Context mContext;
    private OnItemClickListener listener;
    // -1: not resolved yet (match the logged-in user), -2: no item selected
    int selectedPosition =-1;

    @NonNull
    @Override
    public UserHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_user_multi_account, parent, false);
        return new UserHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserHolder holder, int position) {
        User currentUser = usersList.get(position);
        holder.tvName.setText(currentUser.getName());
        holder.tvPhone.setText(currentUser.getFullMobileWithPlus());
        Glide.with(mContext).load(currentUser.getAvatar()).transform(new RoundedCorners(Utils.dpToPx(4))).placeholder(R.drawable.grey_background).into(holder.ivImageUser);

        // For example, with selectedPosition 2, row 2 gets the yellow border and all others grey.
        // With -1, each bound row is grey unless its user is the logged-in one. With -2, every row
        // is grey.
        if(selectedPosition == position){
            holder.rlUser.setBackground(ContextCompat.getDrawable(mContext, R.drawable.grey_with_border_yellow_for_edit_text));
        }else if(selectedPosition == -1){
            holder.rlUser.setBackground(ContextCompat.getDrawable(mContext, R.drawable.grey_background));
            checkSelectedUser(currentUser.getId(), position, holder.rlUser);
        }else{
            holder.rlUser.setBackground(ContextCompat.getDrawable(mContext, R.drawable.grey_background));
        }
    }

    @Override
    public int getItemCount() {
        return usersList.size();
    }

    /**
     * Once a match is found, selectedPosition stops being -1, so rows bound afterwards take the
     * plain branches instead of repeating the preferences lookup.
     */
    private void checkSelectedUser(int idUser, int position, RelativeLayout rlUser) {
        User myUser = SharedPreferenceManager.getInstance().getUser(mContext);
        if(myUser.getId() == idUser){
            rlUser.setBackground(ContextCompat.getDrawable(mContext, R.drawable.grey_with_border_yellow_for_edit_text));
            selectedPosition=position;
        }
    }

    /**
     * Keeps a reference to the given list, not a copy, and resets to -1 so the logged-in user is
     * highlighted again in the new data.
     */
    public void setUsersList(List<User> usersList){
        this.usersList = usersList;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void clear(){
        // Empties the list instance last passed to setUsersList, which is the caller's own list
        // object.
        usersList.clear();
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void setNoItemSelected(){
        selectedPosition = -2;
        notifyDataSetChanged();
    }

    /**
     * Returns null while nothing is matched or tapped, including right after setUsersList or
     * clear; otherwise returns the user at the stored index.
     */
    public User getSelectedUser(){
        if(selectedPosition == -1 || selectedPosition == -2){
            return null;
        }else{
            return usersList.get(selectedPosition);
        }
    }

    public class UserHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        ImageView ivImageUser;
        TextView tvName, tvPhone;
        RelativeLayout rlUser;

        public UserHolder(@NonNull View itemView) {
            super(itemView);
            ivImageUser = itemView.findViewById(R.id.iv_image);
            tvName = itemView.findViewById(R.id.tv_name);
            tvPhone = itemView.findViewById(R.id.tv_phone);
            rlUser = itemView.findViewById(R.id.rl_user);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // Storing the index and rebinding all rows moves the yellow border from
                        // the previous row to this one before the listener is told.
                        selectedPosition = position;
                        notifyDataSetChanged();
                        listener.onItemClick(usersList.get(position), position);
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(User user, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
