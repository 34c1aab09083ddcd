/*
 * Shows a list of bank names using the nationality item layout with its flag icon hidden, and
 * filters the list by name without regard to case. setBankList stores the shown list and also
 * appends it to bankListDummy, the master copy that filter searches. filter puts a list of
 * matching copies on screen through setBankListFromFilter. A click reports the Bank at the tapped
 * position in the list currently shown.
 */
package sa.ixroro.winchprovider.Ui.Wallet.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.Bank;
import sa.ixroro.winchprovider.R;

public class BankAdapter extends RecyclerView.Adapter<BankAdapter.CountryHolder> {
    List<Bank> bankList = new ArrayList<>();
    /**
     * Master list searched by filter. setBankList appends to it with addAll, so calling it twice
     * keeps the earlier banks here as well.
     */
    List<Bank> bankListDummy = new ArrayList<>();
    private BankAdapter.OnItemClickListener listener;

    @NonNull
    @Override
    public BankAdapter.CountryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nationality,parent,false);
        return new BankAdapter.CountryHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull BankAdapter.CountryHolder holder, int position) {

        Bank bankList = this.bankList.get(position);
        holder.tvName.setText(bankList.getName());

        // hide the divider of the last item in the list
        if(position ==this.bankList.size()-1){
            holder.divider.setVisibility(View.INVISIBLE);
        }else
        {
            // Holders are recycled, so a holder that last showed the final row must have its
            // divider made visible again.
            holder.divider.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() { return bankList.size(); }

    public void setBankList(List<Bank> bankList){
        // The caller's list becomes the shown list by reference; it is not copied.
        this.bankList = bankList;
        this.bankListDummy.addAll(bankList);
        notifyDataSetChanged();
    }

    public void setBankListFromFilter(List<Bank> bankList){
        this.bankList = bankList;
        notifyDataSetChanged();
    }

    public void filter(String text){
        List<Bank> filterBankList = new ArrayList<>();
        // Empty text shows the master list itself again, not a copy.
        if(text.isEmpty()){
            setBankListFromFilter(bankListDummy);
            return;
        }
        // c follows the loop's index, so newBank is a copy of the bank being tested. Both sides
        // are lowercased, so the text "NA" matches the name "National".
        int c = 0;
        for (Bank bank: this.bankListDummy){
            Bank newBank = new Bank(bankListDummy.get(c));
            if(bank.getName().toLowerCase().contains(text.toLowerCase())){
                filterBankList.add(newBank);
            }
            c++;
        }
       setBankListFromFilter(filterBankList);
    }

    public void setOnItemClickListener(BankAdapter.OnItemClickListener listener){
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(Bank bank);
    }

    public class CountryHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView icon;
        View divider;

        public CountryHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.textCountry);
            icon = itemView.findViewById(R.id.imgFlag);
            divider = itemView.findViewById(R.id.divider);
            icon.setVisibility(View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // NO_POSITION is returned while the item is being removed or laid out; such
                    // clicks are ignored.
                    if(listener != null && position != RecyclerView.NO_POSITION){
                        listener.onItemClick(bankList.get(position));
                    }
                }
            });
        }
    }
}
