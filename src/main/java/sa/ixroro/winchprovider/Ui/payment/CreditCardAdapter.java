/*
 * Shows saved cards in a RecyclerView, each row with a masked number, holder, expiry, type icon
 * and a radio button mirroring the card's selected flag. Selection lives in two places that
 * setCheckedCard keeps in step: the flags on the cards, and selectedPosition, which the getters
 * for id, last four digits, type, registration id and whole card read. Row clicks are only
 * reported to the OnItemClickListener; the adapter moves no selection itself, so the caller must
 * call setCheckedCard.
 */
package sa.ixroro.winchprovider.Ui.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.CardData;
import sa.ixroro.winchprovider.Model.CreditCard;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.PaymentUtils;

public class CreditCardAdapter extends RecyclerView.Adapter<CreditCardAdapter.CreditCardHolder> {

    Context mContext;
    List<CreditCard> myCreditCard = new ArrayList<>();
    /**
     * Starts at 0 and is changed only by setCheckedCard; setMyCreditCard leaves it alone, so after
     * a new list it may point at another card or past the end.
     */
    int selectedPosition;


    @NonNull
    @Override
    public CreditCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context is captured here for string formatting in onBindViewHolder, which only runs
        // once a holder has been created.
        mContext = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View creditCardView = inflater.inflate(R.layout.item_credit_card, parent, false);
        return new CreditCardHolder(creditCardView);
    }

    @Override
    public void onBindViewHolder(@NonNull CreditCardHolder holder, int position) {
        CreditCard creditCard = myCreditCard.get(position);

        CardData cardData = creditCard.getCard_data();
        holder.tvCardNumber.setText(String.format(mContext.getString(R.string.hidden_card_number_format), cardData.getLast4Digits()));
        holder.tvCardHolder.setText(cardData.getHolder());

        // Four-digit years are cut to two, so 2027 with month 05 shows as 05/27; shorter years are
        // shown as they are.
        if (cardData.getExpiryYear().length() > 3) {
            holder.tvExpires.setText(cardData.getExpiryMonth() + "/" + cardData.getExpiryYear().substring(2));
        } else {
            holder.tvExpires.setText(cardData.getExpiryMonth() + "/" + cardData.getExpiryYear());
        }

        if (creditCard.isSelected()) {
            holder.radioButtonSelected.setChecked(true);
        } else {
            holder.radioButtonSelected.setChecked(false);
        }

        holder.icCardType.setImageResource(PaymentUtils.getIDImageForCardType(creditCard));
    }

    @Override
    public int getItemCount() {
        return myCreditCard.size();
    }

    /**
     * Stores the given list itself, not a copy, so flags later set by setCheckedCard land on the
     * caller's card objects.
     */
    public void setMyCreditCard(List<CreditCard> myCreditCard) {
        this.myCreditCard = myCreditCard;
        notifyDataSetChanged();
    }

    /**
     * Flags the card at position and clears every other flag, then rebinds all rows; with a
     * position outside the list no card is flagged, yet selectedPosition still takes the value.
     */
    public void setCheckedCard(int position) {
        this.selectedPosition = position;
        for (int i = 0; i < getItemCount(); i++) {
            if (position == i) {
                myCreditCard.get(i).setSelected(true);
            } else {
                myCreditCard.get(i).setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * This and the getters below read the card at selectedPosition, so they throw
     * IndexOutOfBoundsException when the list is empty or shorter than that index.
     */
    public int selectedIdCard() {
        return myCreditCard.get(selectedPosition).getId();
    }

    public int selectedPosition() {
        return selectedPosition;
    }

    public String getLast4Digit() {
        return myCreditCard.get(selectedPosition).getCard_data().getLast4Digits();
    }

    public String getCardType() {
        return myCreditCard.get(selectedPosition).getType();
    }

    public String getCardToken() {
        return myCreditCard.get(selectedPosition).getRegistration_id();
    }

    public CreditCard getCreditCard() {
        return myCreditCard.get(selectedPosition);
    }

    public class CreditCardHolder extends RecyclerView.ViewHolder {

        TextView tvCardNumber, tvCardHolder, tvExpires;
        ImageView icCardType;
        RadioButton radioButtonSelected;

        public CreditCardHolder(@NonNull final View itemView) {
            super(itemView);
            tvCardNumber = itemView.findViewById(R.id.tvCardNumber);
            tvCardHolder = itemView.findViewById(R.id.tvCardHolder);
            tvExpires = itemView.findViewById(R.id.tvExpires);
            icCardType = itemView.findViewById(R.id.icCardType);
            radioButtonSelected = itemView.findViewById(R.id.radioButton_selected_card);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The position can be NO_POSITION, for example once the row has been removed;
                    // such clicks are ignored.
                    int position = getAdapterPosition();

                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(myCreditCard.get(position), position);
                    }
                }
            });
        }
    }

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(CreditCard creditCard, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
