/*
 * Asks the sign-up user a yes/no question and records the answer as canProvideWorkers in the
 * SignUpPersonalViewModel shared with the activity, with 1 for yes and 0 for no. Tapping either
 * row goes through setActiveAnswer, which stores the value and redraws both rows. When the view is
 * rebuilt, onActivityCreated reads the stored answer back so the highlight is restored. Continue
 * refuses to move on while no answer is stored, and otherwise forwards this fragment's own
 * arguments to the personal sign-up screen.
 */
package sa.ixroro.winchprovider.Ui.Start.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Start.ViewModel.SignUpPersonalViewModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

public class AnswerGoodFragment extends Fragment implements View.OnClickListener {

    /**
     * Obtained with the activity as owner, so the answer outlives this fragment and is visible to
     * the other sign-up screens of the same activity.
     */
    private SignUpPersonalViewModel mViewModel;
    NoInternet noInternet;
    CustomProgressBar progressBar;
    ImageView back;
    RelativeLayout yes, no;
    Button btnContinue;
    ImageView checkedNo, checkedYes;

    View view;

    public static AnswerGoodFragment newInstance() {
        return new AnswerGoodFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.answer_good_fragment, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {

        noInternet = view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.bar);
        back = view.findViewById(R.id.ic_arrow_back);
        yes = view.findViewById(R.id.yes);
        no = view.findViewById(R.id.no);
        btnContinue = view.findViewById(R.id.btn_continue);
        checkedNo = view.findViewById(R.id.checkedNo);
        checkedYes = view.findViewById(R.id.checkedYes);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);

        back.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = new ViewModelProvider(getActivity()).get(SignUpPersonalViewModel.class);
        // Null means the question has not been answered yet, so both rows keep their layout
        // defaults.
        if (mViewModel.getCanProvideWorkers().getValue() != null){
            setActiveAnswer(mViewModel.getCanProvideWorkers().getValue());
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ic_arrow_back:
                Navigation.findNavController(view).popBackStack();
                break;

            case R.id.btn_continue:
                // Only null blocks progress. A stored 0 ("no") counts as a valid answer.
                if (mViewModel.getCanProvideWorkers().getValue() == null) {
                    Toast.makeText(getContext(), getString(R.string.please_answer_the_q), Toast.LENGTH_SHORT).show();
                } else {
                    // Passes the incoming arguments bundle on unchanged, so values set by earlier
                    // screens reach signUpPersonalFragment.
                    Navigation.findNavController(view).navigate(R.id.action_myServicesGoodFragment_to_signUpPersonalFragment, getArguments());
                }
                break;

            case R.id.yes:
                setActiveAnswer(1);
                break;

            case R.id.no:
                setActiveAnswer(0);
                break;
        }
    }

    /**
     * Resets both rows to the grey border and hides both ticks, then highlights only the chosen
     * row. This keeps exactly one row marked for 0 or 1. Example: tapping "no" calls
     * setActiveAnswer(0), which stores 0, gives the no row the yellow border and shows checkedNo.
     * Any other value is still stored but leaves both rows grey.
     */
    private void setActiveAnswer(int answer) {
        yes.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.grey_with_border_grey_for_edit_text));
        no.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.grey_with_border_grey_for_edit_text));
        // Stored before the visual switch, so the ViewModel holds the value even if it matches
        // neither case.
        mViewModel.setCanProvideWorkers(answer);
        checkedYes.setVisibility(View.GONE);
        checkedNo.setVisibility(View.GONE);
        switch (answer) {
            case 0:
                no.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.grey_with_border_yellow_for_edit_text));
                checkedNo.setVisibility(View.VISIBLE);
                break;
            case 1:
                checkedYes.setVisibility(View.VISIBLE);
                yes.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.grey_with_border_yellow_for_edit_text));
                break;
        }
    }

}
