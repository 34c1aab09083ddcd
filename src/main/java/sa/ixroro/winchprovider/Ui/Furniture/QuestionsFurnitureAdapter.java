/*
 * A RecyclerView adapter that lists questions, each with its answers built as styled TextViews at
 * bind time. setQuestionsList replaces the list and rebinds every row. The Context used to build
 * answer views is taken from the parent in onCreateViewHolder, which RecyclerView calls before
 * binding a new holder.
 */
package sa.ixroro.winchprovider.Ui.Furniture;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.AnswerFurnitureModel;
import sa.ixroro.winchprovider.Model.QuestionsFurnitureModel;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Menu.Fragments.MyOrders.OrderListCancelledFragment;
import sa.ixroro.winchprovider.Utils.Utils;

public class QuestionsFurnitureAdapter extends RecyclerView.Adapter<QuestionsFurnitureAdapter.OrderHolder> {

    /**
     * Starts as an empty list, so getItemCount is 0 until setQuestionsList is called.
     */
    List<QuestionsFurnitureModel> questionsList = new ArrayList<>();
    Context mContext;
    private OnItemClickListener listener;
    String todayDate = Utils.getDateToday();

    @NonNull
    @Override
    public OrderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept for onBindViewHolder, which creates the answer views, drawables and colors from
        // this context.
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_questions_answer_furniture, parent, false);
        return new OrderHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull OrderHolder holder, int position) {
        QuestionsFurnitureModel item = questionsList.get(position);
        holder.question.setText(item.getTitle());

        // Recycled holders still carry the answers of the previous item
        holder.answers.removeAllViews();
        // One TextView per answer. The 8 dp padding is reused as the top margin, so the answers
        // stack 8 dp apart, each at least 45 dp high, at full width.
        for (AnswerFurnitureModel answerFurnitureModel : item.getAnswers()) {

            TextView answer = new TextView(mContext);
            answer.setText(answerFurnitureModel.getTitle());
            answer.setBackground(ContextCompat.getDrawable(mContext, R.drawable.grey_with_border_yellow_for_edit_text));
            int padding = Utils.dpToPx(8);
            answer.setPadding(padding, padding, padding, padding);
            answer.setTextColor(ContextCompat.getColor(mContext, R.color.text_near_black));
            answer.setMinimumHeight(Utils.dpToPx(45));
            answer.setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, padding, 0, 0);
            answer.setLayoutParams(params);

            holder.answers.addView(answer);
        }

    }

    @Override
    public int getItemCount() {
        return questionsList.size();
    }

    public void setQuestionsList(List<QuestionsFurnitureModel> questionsList) {
        // The caller's list is stored as it is, not copied, so later changes to it appear on the
        // next bind.
        this.questionsList = questionsList;
        // Every row is rebound, because the new list can differ in length and content.
        notifyDataSetChanged();
    }

    /**
     * Holds the question title and the container that onBindViewHolder clears and refills with
     * answer views.
     */
    public class OrderHolder extends RecyclerView.ViewHolder {
        LinearLayout answers;
        TextView question;


        public OrderHolder(@NonNull View itemView) {
            super(itemView);
            question = itemView.findViewById(R.id.question);
            answers = itemView.findViewById(R.id.answers);

        }
    }

    public interface OnItemClickListener {
        void onClick(OrderListCancelledFragment canceled, int position);
    }

}
