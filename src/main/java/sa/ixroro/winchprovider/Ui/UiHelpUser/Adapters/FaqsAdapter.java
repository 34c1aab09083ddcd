/*
 * Shows frequently asked questions as expandable rows. Each Faq's selected flag decides whether
 * its answer is shown, which way the arrow points and which border the title has. A tap on a row
 * is only passed to the listener. The row changes only when openFaq is called, which flips the
 * flag and redraws that one row.
 */
package sa.ixroro.winchprovider.Ui.UiHelpUser.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.Faq;
import sa.ixroro.winchprovider.R;

public class FaqsAdapter extends RecyclerView.Adapter<FaqsAdapter.FaqsHolder> {
    List<Faq> faqsList=new ArrayList<>();

    @NonNull
    @Override
    public FaqsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new FaqsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_faq,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull FaqsHolder holder, int position) {
        Faq faq=faqsList.get(position);
        holder.tvTitle.setText(faq.getTitle());
        holder.tvBody.setText(faq.getContent());

        // Both branches set visibility, arrow rotation and background, so a recycled row shows its
        // own Faq's state. The rotation is animated on every bind, not only when the flag changes.
        if (faq.isSelected()){
            holder.tvBody.setVisibility(View.VISIBLE);
            holder.arrow.animate().rotation(180).start();
                holder.title.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(),R.drawable.grey_with_border_yellow_for_edit_text));

        }else {
            holder.tvBody.setVisibility(View.GONE);
            holder.arrow.animate().rotation(0).start();
            holder.title.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(),R.drawable.grey_with_border_grey_for_edit_text));

        }

    }

    @Override
    public int getItemCount() {
        return faqsList.size();
    }

    public class FaqsHolder extends RecyclerView.ViewHolder{
        TextView tvTitle,tvBody;
        RelativeLayout title;
        ImageView arrow;

        public FaqsHolder(@NonNull View itemView) {
            super(itemView);
            title=itemView.findViewById(R.id.title);
            tvTitle=itemView.findViewById(R.id.tv_title);
            tvBody=itemView.findViewById(R.id.tv_body);
            arrow=itemView.findViewById(R.id.ic_expand);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that come during removal or reload (NO_POSITION), or with no listener
                    // set, are ignored.
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(faqsList.get(position),position);
                    }

                }
            });

        }
    }

    /**
     * Keeps the caller's list itself, so openFaq changes the selected flag on the caller's Faq
     * objects.
     */
    public void setFaqsList(List<Faq> faqsList) {
        this.faqsList = faqsList;
        notifyDataSetChanged();
    }
    /**
     * Flips the selected flag of the Faq at position and redraws only that row. position has to be
     * inside the current list, or get throws.
     */
    public void openFaq(int position) {
        if (faqsList.get(position).isSelected())
        faqsList.get(position).setSelected(false);
        else
            faqsList.get(position).setSelected(true);

        notifyItemChanged(position);

    }
    public interface OnItemClickListener {
        void onItemClick(Faq faq, int position);
    }

    private FaqsAdapter.OnItemClickListener listener;

    public void setOnItemClickListener(FaqsAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }
}
