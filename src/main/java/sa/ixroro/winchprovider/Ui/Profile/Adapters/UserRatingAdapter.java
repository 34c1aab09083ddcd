/*
 * Shows customer ratings in a RecyclerView, one item_rating row per Rate, with the customer name,
 * the comment and a star rating. setUserRating replaces the list and redraws every row.
 */
package sa.ixroro.winchprovider.Ui.Profile.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.Rate;
import sa.ixroro.winchprovider.R;

public class UserRatingAdapter extends RecyclerView.Adapter<UserRatingAdapter.UserRatingHolder>{
    List<Rate> ratingList = new ArrayList<>();

    @NonNull
    @Override
    public UserRatingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rating, parent, false);
        return new UserRatingHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserRatingHolder holder, int position) {
        Rate data = ratingList.get(position);
        holder.tvUserName.setText(data.getCustomer());
        holder.tvText.setText(data.getComment());
        // The rate arrives as a String and is parsed to a float for the RatingBar, so "4.5" sets a
        // rating of 4.5. A non-numeric value makes parseFloat throw NumberFormatException.
        holder.ratingBar.setRating(Float.parseFloat(data.getRate()));
    }

    @Override
    public int getItemCount() {
        return ratingList.size();
    }

    public class UserRatingHolder extends RecyclerView.ViewHolder {
        TextView tvUserName, tvText;
        RatingBar ratingBar;

        public UserRatingHolder(@NonNull View itemView) {
            super(itemView);
            tvUserName = itemView.findViewById(R.id.tv_username);
            tvText = itemView.findViewById(R.id.tv_comment);
            ratingBar = itemView.findViewById(R.id.ratingBar);
        }
    }

    public void setUserRating(List<Rate> dataList) {
        // The list passed in is kept as is, not copied, and notifyDataSetChanged rebinds all
        // visible rows.
        ratingList = dataList;
        notifyDataSetChanged();
    }

}
