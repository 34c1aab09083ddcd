/*
 * Binds a list of orders into cards, with the title, image and distance details chosen by the id
 * of the order category's first parent, and a header colour chosen from cost and offer state. The
 * fragment supplies the list through setOrdersList or empties it with clear, and receives row taps
 * through OnItemClickListener as the order plus its position. mContext is captured in
 * onCreateViewHolder and reused by onBindViewHolder for Glide, strings and colours, so binding
 * relies on RecyclerView having created a holder first, which it always does.
 */
package sa.ixroro.winchprovider.Ui.Furniture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.FurnitureOrderData;
import sa.ixroro.winchprovider.Model.ImageModel;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.Utils;

public class FurnitureOrdersAdapter extends RecyclerView.Adapter<FurnitureOrdersAdapter.OrderHolder> {
    /**
     * setOrdersList stores the caller's list object itself, so clear() empties that same list in
     * place rather than a private copy.
     */
    List<OrderDetails> ordersList;
    Context mContext;
    String todayDate;

    public FurnitureOrdersAdapter(){
        ordersList = new ArrayList<>();
        todayDate = Utils.getDateToday();
    }

    @NonNull
    @Override
    public OrderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept for onBindViewHolder, which has no other Context for Glide, string formatting and
        // colour lookups.
        mContext = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_furniture,parent,false);
        return new OrderHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final OrderHolder holder, final int position) {
        final OrderDetails order = ordersList.get(position);

        String userName = order.getUser().getName();
        String avatar = order.getUser().getAvatar();

        // Set only when an order with id 4 has no images, so the generic Glide load further down
        // is skipped and does not replace the dummy image.
        boolean hasDefaultImage = false;

        // This id chooses the title and image below and the detail object further down; an id
        // outside 1 to 4 keeps the user's name and avatar.
        int categoryId = order.getCategory().getFirst_parent().getId();

        // get user name and avatar depend on category first parent
        if(categoryId == 3 || categoryId == 2) {
            // For ids 2 and 3 a non-empty note replaces the user name and the first order image
            // replaces the avatar; with note "" and an empty image list both fall back to the
            // user's own values.
            userName = order.getNote() != null && !order.getNote().isEmpty() ? order.getNote() : order.getUser().getName();
            avatar = order.getImages() != null && !order.getImages().isEmpty() ? order.getImages().get(0) : order.getUser().getAvatar();
        } else if(categoryId == 1) {
            userName = order.getUser().getName();
            avatar = order.getUser().getAvatar();
        } else if(categoryId == 4) {
            String refrigeratorCategoryTitle = "";
            if(order.getRefrigerator_category() != null && !InputValidatorHelper.isNullOrEmpty(order.getRefrigerator_category().getTitle()))
                refrigeratorCategoryTitle = order.getRefrigerator_category().getTitle();
            // Priority is note, then refrigerator category title, then user name; with a null note
            // and a non-empty category title the title is shown.
            userName = !InputValidatorHelper.isNullOrEmpty(order.getNote()) ?  order.getNote()
                    : !InputValidatorHelper.isNullOrEmpty(refrigeratorCategoryTitle) ? refrigeratorCategoryTitle
                    : order.getUser().getName();

            // With no order images the dummy drawable is loaded straight away, instead of falling
            // back to the user avatar as ids 2 and 3 do.
            if(order.getImages() == null || order.getImages().isEmpty()) {
                Glide.with(mContext)
                        .load(R.drawable.ic_dummy_image)
                        .transform(new RoundedCorners(Utils.dpToPx(4)))
                        .placeholder(R.drawable.ic_dummy_image)
                        .into(holder.ivImageUser);
                hasDefaultImage = true;
            } else {
                avatar = order.getImages().get(0);
            }
        }

        // The grey background shows while the chosen URL loads; the 4 dp corners match the dummy
        // image path.
        if(!hasDefaultImage)
            Glide.with(mContext)
                    .load(avatar)
                    .transform(new RoundedCorners(Utils.dpToPx(4)))
                    .placeholder(R.drawable.grey_background)
                    .into(holder.ivImageUser);

        holder.tvUserName.setText(userName);

        // created_at is turned into relative text by Utils.getTimeAgo.
        holder.tvTime.setText(Utils.getTimeAgo(mContext,order.getCreated_at()));

        // Cleared first because holders are recycled, so a null or unrecognised transport type
        // would otherwise keep the previous row's text.
        holder.tvTransportType.setText("");
        if (order.getTransport_type() != null) {
            switch (order.getTransport_type()) {
                case "inside":
                    // "inside" shows only the origin city; "between" and "outside" share the
                    // city_to_city format filled with origin then destination names.
                    holder.tvTransportType.setText((mContext.getString(R.string.inside))+" "+order.getFrom_city().getName());
                    break;
                case "between":
                case "outside":
                    holder.tvTransportType.setText(String.format(mContext.getString(R.string.city_to_city),order.getFrom_city().getName(),order.getTo_city().getName()));
                    break;
            }
        }

        // Defaults to the furniture detail, so id 3 and any id outside 1 to 4 use it; the distance
        // and offer calls below dereference it, so the selected detail must be non-null for every
        // bound order.
        FurnitureOrderData furnitureOrderDetail = order.getFurniture();

        if(order.getCategory().getFirst_parent().getId() == 3) {
            furnitureOrderDetail = order.getFurniture();
        } else if (order.getCategory().getFirst_parent().getId() == 2) {
            furnitureOrderDetail = order.getGoods();
        } else if(order.getCategory().getFirst_parent().getId() == 4) {
            furnitureOrderDetail = order.getRefrigerators();
        } else if(order.getCategory().getFirst_parent().getId() == 1) {
            furnitureOrderDetail = order.getCar_services();
        }

        // km_value is filled with the distance to the loading point.
        holder.youToLoadingDistance.setText(String.format(mContext.getString(R.string.km_value),furnitureOrderDetail.getDistance_to_loading()));

        // Without an unloading location the loading-to-unloading distance shows the undefined
        // string instead of a number.
        if(furnitureOrderDetail.isUnloading_location_exists())
            holder.loadingToUnloadingDistance.setText(String.format(mContext.getString(R.string.km_value),furnitureOrderDetail.getDistance_loading_to_unloading()));
        else
            holder.loadingToUnloadingDistance.setText(mContext.getString(R.string.undefined));

        // Green header wins when the cost is fixed (value 1) or the owner offer allows assignment;
        // the offer check below runs only when neither holds.
        if(furnitureOrderDetail.getIs_fixed_cost() == 1 || (order.getOwner_offer() != null && order.getOwner_offer().ownerCanAssign())) {
            holder.userData.setBackground(ContextCompat.getDrawable(mContext,R.drawable.green_top_only_8));
            holder.tvUserName.setTextColor(ContextCompat.getColor(mContext,R.color.white));
            holder.tvTime.setTextColor(ContextCompat.getColor(mContext,R.color.white));
            holder.tvTransportType.setTextColor(ContextCompat.getColor(mContext,R.color.white));
            holder.icClockOrder.setImageResource(R.drawable.ic_clock_order_white);
        } else {

            // && binds tighter than ||, so each side is its own null-guarded test: either the
            // provider's own offer or the owner offer having an id gives the yellow header.
            if (furnitureOrderDetail.getMyOffer() != null && furnitureOrderDetail.getMyOffer().getId() != null
                    || order.getOwner_offer() != null && order.getOwner_offer().getId() != null) { // check for my offer
                holder.userData.setBackground(ContextCompat.getDrawable(mContext, R.drawable.yellow_top_only_8));
                holder.tvUserName.setTextColor(ContextCompat.getColor(mContext, R.color.text_near_black));
                holder.tvTime.setTextColor(ContextCompat.getColor(mContext, R.color.grey_text));
                holder.tvTransportType.setTextColor(ContextCompat.getColor(mContext, R.color.grey_text));
                holder.icClockOrder.setImageResource(R.drawable.ic_clock_order);
            } else {  // no offers yet.

                // White header with dark title and grey text is the state for orders with no
                // offer.
                holder.userData.setBackground(ContextCompat.getDrawable(mContext,R.drawable.white_top_only));
                holder.tvUserName.setTextColor(ContextCompat.getColor(mContext,R.color.text_near_black));
                holder.tvTime.setTextColor(ContextCompat.getColor(mContext,R.color.grey_text));
                holder.tvTransportType.setTextColor(ContextCompat.getColor(mContext,R.color.grey_text));
                holder.icClockOrder.setImageResource(R.drawable.ic_clock_order);

            }

        }

        // The value "sharing" matches TransportVehiclesServiceType.SHARING_VEHICLES in the
        // fragment; both branches set visibility because recycled holders keep the old state.
        if(order.getService_type()!=null && order.getService_type().equals("sharing")) {
            holder.sharingService.setVisibility(View.VISIBLE);
        } else {
            holder.sharingService.setVisibility(View.GONE);
        }
    }

    private List<ImageModel> convertStringToImageModel(List<String> imageStringList){
        List<ImageModel> imageList = new ArrayList<>();
        for(String imageString : imageStringList)
            imageList.add(new ImageModel(" ",imageString));

        return  imageList;
    }

    @Override
    public int getItemCount() {
        return ordersList.size();
    }

    /**
     * Non-static inner class so its click handler can read the adapter's current ordersList and
     * listener.
     */
    public class OrderHolder extends RecyclerView.ViewHolder {

        ConstraintLayout constraintLayout;

        ImageView ivImageUser;
        ImageView icCompanyOrder;
        ImageView icClockOrder;
        TextView tvUserName;
        TextView tvTime;
        TextView tvTransportType;
        TextView youToLoadingDistance;
        TextView loadingToUnloadingDistance;
        RelativeLayout userData;
        LinearLayout sharingService;
        ImageView icloading;
        ImageView icUnloading;
        ImageView dashUnloading;
        ImageView arrowUnloading;
        TextView unloading;
        TextView loading;
        Guideline guideline2;

        public OrderHolder(@NonNull View itemView) {
            super(itemView);
            constraintLayout = itemView.findViewById(R.id.constraintLayout);
            ivImageUser = itemView.findViewById(R.id.ivImageUser);
            icCompanyOrder = itemView.findViewById(R.id.icCompanyOrder);
            icClockOrder = itemView.findViewById(R.id.icClockOrder);
            tvUserName = itemView.findViewById(R.id.tvUserName);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvTransportType = itemView.findViewById(R.id.tvTransportType);
            youToLoadingDistance = itemView.findViewById(R.id.youToLoadingDistance);
            loadingToUnloadingDistance = itemView.findViewById(R.id.loadingToUnloadingDistance);
            userData = itemView.findViewById(R.id.userData);
            sharingService = itemView.findViewById(R.id.sharingService);
            icloading = itemView.findViewById(R.id.icloading);
            icUnloading = itemView.findViewById(R.id.icUnloading);
            dashUnloading = itemView.findViewById(R.id.dashUnloading);
            arrowUnloading = itemView.findViewById(R.id.arrowUnloading);
            unloading = itemView.findViewById(R.id.unloading);
            loading = itemView.findViewById(R.id.loading);
            guideline2 = itemView.findViewById(R.id.guideline2);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time; NO_POSITION, returned while the
                    // item is removed or awaiting layout, is filtered out so ordersList.get is
                    // never called with -1.
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(ordersList.get(position), position);
                    }
                }
            });

        }
    }

    /**
     * notifyDataSetChanged rebinds every visible row, because no finer change information is
     * available.
     */
    public void setOrdersList(List<OrderDetails> orders) {
        this.ordersList = orders;
        notifyDataSetChanged();
    }

    public void clear() {
        ordersList.clear();
        notifyDataSetChanged();
    }

    /**
     * Null until the fragment sets it; taps are ignored while it is null.
     */
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
    public interface OnItemClickListener {
        void onItemClick(OrderDetails order,int position);
    }
}
