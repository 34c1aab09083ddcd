/*
 * Shows wallet transaction entries: the signed amount in red when negative and green otherwise,
 * the balance after the entry with a currency label, a time or a date, and an icon and label taken
 * from the entry's type key and payment method key. onCreateViewHolder stores the parent's context
 * in mContext, and onBindViewHolder uses it for colours and strings. RecyclerView always creates a
 * holder before it binds one, so mContext is set by then. todayDate is computed once in the
 * constructor, so checkTime compares each entry with the day the adapter was built, not the day it
 * is bound. setWalletReportList replaces the list and clear empties the list it currently holds.
 */
package sa.ixroro.winchprovider.Ui.Wallet.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.WalletReportModel;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.Utils;

public class WalletReportAdapter extends RecyclerView.Adapter<WalletReportAdapter.WalletReportHolder> {

    /**
     * Starts empty. setWalletReportList swaps in the caller's list by reference, so clear empties
     * that same list object.
     */
    List<WalletReportModel> walletReportList;
    /**
     * Fixed when the adapter is built and never recomputed.
     */
    String todayDate ;
    Context mContext ;

    public WalletReportAdapter() {
        walletReportList = new ArrayList<>();
        todayDate = Utils.getDateToday();

    }

    @NonNull
    @Override
    public WalletReportHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Saved here because onBindViewHolder has no other access to a Context for colours and
        // strings.
        mContext =  parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet_report,parent,false);
        return new WalletReportHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull WalletReportHolder holder, int position) {

        WalletReportModel walletReportModel = walletReportList.get(position);
        holder.tvAmount.setText(Utils.prettyDouble(walletReportModel.getAmount()));
        // Zero counts as non-negative and shows green; for example -50 is red while 0 and 50 are
        // green.
        if(walletReportModel.getAmount() < 0){
            holder.tvAmount.setTextColor(ContextCompat.getColor(mContext,R.color.red));
            holder.tvCurrency.setTextColor(ContextCompat.getColor(mContext,R.color.red));
        }else{
            holder.tvAmount.setTextColor(ContextCompat.getColor(mContext,R.color.green));
            holder.tvCurrency.setTextColor(ContextCompat.getColor(mContext,R.color.green));
        }

        String time = checkTime(walletReportModel.getCreated_at());
        holder.tvWalletBalance.setText(Utils.prettyDouble(walletReportModel.getBalance_after_amount())+" "+mContext.getString(R.string.sar));
        holder.tvTime.setText(time);
        // Reset before the switch because holders are recycled. Only the withdraw and
        // balance-transfer cases set this line visible again.
        holder.tvExtraData.setVisibility(View.GONE);

        // A switch on a String throws NullPointerException for a null value, so every entry needs
        // a type key.
        switch (walletReportModel.getType_key()){
            case "top_up":
                holder.icWalletType.setImageResource(R.drawable.ic_top_up);
                holder.tvWalletType.setText(mContext.getString(R.string.top_up));
                holder.tvExtraData.setVisibility(View.GONE);
                // Only top_up turns on the payment method views; the second switch then fills them
                // in. Every other type case hides them.
                holder.tvPaymentMethod.setVisibility(View.VISIBLE);
                holder.icPaymentMethod.setVisibility(View.VISIBLE);
                break;
            case "withdraw":
                holder.icWalletType.setImageResource(R.drawable.ic_withdraw);
                holder.icPaymentMethod.setVisibility(View.GONE);
                // Withdrawals show the IBAN on the extra line.
                holder.tvExtraData.setText(walletReportModel.getIban());
                holder.tvWalletType.setText(mContext.getString(R.string.withdraw));
                holder.tvExtraData.setVisibility(View.VISIBLE);
                holder.tvPaymentMethod.setVisibility(View.GONE);
                break;

            case "user_transfer_balance":
                holder.icWalletType.setImageResource(R.drawable.ic_top_up);
                // Sent and received transfers share one label; the extra line shows the recipient
                // here and the sender in the next case.
                holder.tvExtraData.setText(walletReportModel.getTransfer_to());
                holder.tvExtraData.setVisibility(View.VISIBLE);
                holder.tvWalletType.setText(mContext.getString(R.string.balance_transfer));
                holder.tvPaymentMethod.setVisibility(View.GONE);
                holder.icPaymentMethod.setVisibility(View.GONE);
                break;


            case "user_receive_balance":
                holder.icWalletType.setImageResource(R.drawable.ic_top_up);
                holder.tvExtraData.setText(walletReportModel.getTransfer_from());
                holder.tvExtraData.setVisibility(View.VISIBLE);
                holder.tvPaymentMethod.setVisibility(View.GONE);
                holder.tvWalletType.setText(mContext.getString(R.string.balance_transfer));
                holder.tvPaymentMethod.setVisibility(View.GONE);
                holder.icPaymentMethod.setVisibility(View.GONE);
                break;


            case "winch_commission":
                holder.icWalletType.setImageResource(R.drawable.ic_top_up);
                holder.tvWalletType.setText(mContext.getString(R.string.winch_commission));
                holder.tvPaymentMethod.setVisibility(View.GONE);
                holder.icPaymentMethod.setVisibility(View.GONE);
                holder.tvExtraData.setVisibility(View.GONE);
                break;

            case "pay_to_order":
                holder.icWalletType.setImageResource(R.drawable.ic_top_up);
                holder.tvWalletType.setText(mContext.getString(R.string.payments));
                holder.tvPaymentMethod.setVisibility(View.GONE);
                holder.icPaymentMethod.setVisibility(View.GONE);
                holder.tvExtraData.setVisibility(View.GONE);
                break;

            case "pay_from_order":
                holder.icWalletType.setImageResource(R.drawable.ic_top_up);
                // The collectible format string is filled with the order id; order 57 fills its
                // placeholder with "57".
                holder.tvWalletType.setText(String.format(mContext.getString(R.string.collectible),String.valueOf(walletReportModel.getOrder_id())));
                holder.tvPaymentMethod.setVisibility(View.GONE);
                holder.icPaymentMethod.setVisibility(View.GONE);
                holder.tvExtraData.setVisibility(View.GONE);
                break;

            case "collect_order":
                holder.icWalletType.setImageResource(R.drawable.ic_top_up);
                // Same pattern as pay_from_order, using the collect_order format string.
                holder.tvWalletType.setText(String.format(mContext.getString(R.string.collect_order),String.valueOf(walletReportModel.getOrder_id())));
                holder.tvPaymentMethod.setVisibility(View.GONE);
                holder.icPaymentMethod.setVisibility(View.GONE);
                holder.tvExtraData.setVisibility(View.GONE);
                break;

            case "amount_added":
                holder.icWalletType.setImageResource(R.drawable.ic_top_up);
                holder.tvWalletType.setText(mContext.getString(R.string.free_balance_wallet));
                holder.tvPaymentMethod.setVisibility(View.GONE);
                holder.icPaymentMethod.setVisibility(View.GONE);
                holder.tvExtraData.setVisibility(View.GONE);
                break;


            case "amount_subtracted":
                holder.icWalletType.setImageResource(R.drawable.ic_top_up);
                holder.tvWalletType.setText(mContext.getString(R.string.discounted_balance_wallet));
                holder.tvPaymentMethod.setVisibility(View.GONE);
                holder.icPaymentMethod.setVisibility(View.GONE);
                holder.tvExtraData.setVisibility(View.GONE);
                break;

            case "pay_deduct_balance":
                holder.icWalletType.setImageResource(R.drawable.ic_top_up);
                holder.tvWalletType.setText(mContext.getString(R.string.pay_deduct_balance));
                holder.tvPaymentMethod.setVisibility(View.GONE);
                holder.icPaymentMethod.setVisibility(View.GONE);
                holder.tvExtraData.setVisibility(View.GONE);
                break;

            case "rent_value":
                holder.icWalletType.setImageResource(R.drawable.ic_top_up);
                holder.tvWalletType.setText(mContext.getString(R.string.rental_value));
                holder.tvPaymentMethod.setVisibility(View.GONE);
                holder.icPaymentMethod.setVisibility(View.GONE);
                holder.tvExtraData.setVisibility(View.GONE);
                break;


            case "owner_commission":
                holder.icWalletType.setImageResource(R.drawable.ic_top_up);
                holder.tvExtraData.setVisibility(View.GONE);
                holder.tvWalletType.setText(mContext.getString(R.string.owner_commission));
                holder.tvPaymentMethod.setVisibility(View.GONE);
                holder.icPaymentMethod.setVisibility(View.GONE);
                break;

            case "tax":
                holder.icWalletType.setImageResource(R.drawable.ic_top_up);
                holder.tvExtraData.setVisibility(View.GONE);
                holder.tvWalletType.setText(mContext.getString(R.string.vat));
                holder.tvPaymentMethod.setVisibility(View.GONE);
                holder.icPaymentMethod.setVisibility(View.GONE);
                break;


        default:
            holder.icWalletType.setImageResource(R.drawable.logo);
            // Unrecognised type keys show the app logo and the raw key as the label.
            holder.tvWalletType.setText(walletReportModel.getType_key());
            holder.tvPaymentMethod.setVisibility(View.GONE);
            holder.icPaymentMethod.setVisibility(View.GONE);
            holder.tvExtraData.setVisibility(View.GONE);
            break;
        }


        // This switch sets only the icon and text, and it also needs a non-null key. Visibility
        // comes from the type switch above, except for coupon_code, which forces both views
        // visible even for types that hid them.
        switch (walletReportModel.getPayment_method_key()){

            case "coupon_code":
                holder.icPaymentMethod.setImageResource(R.drawable.ic_coupon);
                holder.tvPaymentMethod.setText(R.string.coupon);
                holder.tvPaymentMethod.setVisibility(View.VISIBLE);
                holder.icPaymentMethod.setVisibility(View.VISIBLE);
                break;

            case "bank_transfer":
                holder.icPaymentMethod.setImageResource(R.drawable.ic_bank_transfer_small);
                holder.tvPaymentMethod.setText(R.string.bank_transfer);
                break;


            case "visa":
                holder.icPaymentMethod.setImageResource(R.drawable.ic_visa);
                // Card and wallet brands show an icon alone, so any text left from a recycled row
                // is cleared.
                holder.tvPaymentMethod.setText("");
                break;

            case "mada":
                holder.icPaymentMethod.setImageResource(R.drawable.ic_card_type_mada);
                holder.tvPaymentMethod.setText("");
                break;

            case "master_card":
                holder.icPaymentMethod.setImageResource(R.drawable.ic_master_card);
                holder.tvPaymentMethod.setText("");
                break;


            case "stc":
                holder.icPaymentMethod.setImageResource(R.drawable.ic_stc_pay_black);
                holder.tvPaymentMethod.setText("");
                break;


            case "apple_pay":
                holder.icPaymentMethod.setImageResource(R.drawable.ic_apple_pay);
                holder.tvPaymentMethod.setText(R.string.apple_pay);
                break;

            case "cash":
                holder.icPaymentMethod.setImageResource(R.drawable.ic_cash);
                // The cash case resolves the string through the context, while the other cases
                // pass the resource id to setText.
                holder.tvPaymentMethod.setText(mContext.getString(R.string.cash));
                break;

            case "rewards":
                holder.icPaymentMethod.setImageResource(R.drawable.ic_rewards_small);
                holder.tvPaymentMethod.setText(R.string.rewards);
                break;

        }


    }

    @Override
    public int getItemCount() {
        return walletReportList.size();
    }



    /**
     * The views are looked up once per holder and reused on every bind.
     */
    public class WalletReportHolder extends RecyclerView.ViewHolder {
        TextView tvWalletType;
        TextView tvExtraData;
        TextView tvAmount, tvCurrency;
        TextView tvPaymentMethod;
        TextView tvTime;
        TextView tvWalletBalance;
        ImageView icWalletType;
        ImageView icPaymentMethod;

        public WalletReportHolder(@NonNull View itemView) {
            super(itemView);
            tvWalletType = itemView.findViewById(R.id.tvWalletType);
            tvExtraData = itemView.findViewById(R.id.tvExtraData);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvCurrency = itemView.findViewById(R.id.tvCurrency);
            tvPaymentMethod = itemView.findViewById(R.id.tvPaymentMethod);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvWalletBalance  = itemView.findViewById(R.id.tvWalletBalance);
            icWalletType = itemView.findViewById(R.id.icWalletType);
            icPaymentMethod = itemView.findViewById(R.id.icPaymentMethod);
        }
    }


    // shows only the time for today's entries, otherwise the date
    private String checkTime(Long time){
        Long longDate = time;
        String date = Utils.timestampToDate(longDate);
        String returnedDate = "";
        // Compares date strings produced by Utils.timestampToDate. An entry from the build day
        // returns its time; any other entry returns its date string.
        if(date.equals(todayDate)){
            returnedDate = Utils.timestampToTime(longDate);
        }else {
            returnedDate = date;
        }

        return returnedDate ;
    }

    public void setWalletReportList(List<WalletReportModel> walletList){
        this.walletReportList = walletList;
        // notifyDataSetChanged redraws every row, because no item-level change is computed.
        notifyDataSetChanged();
    }


    public void clear() {
        // Clears in place, so a list handed to setWalletReportList is emptied for its owner too.
        walletReportList.clear();
        notifyDataSetChanged();
    }

}
