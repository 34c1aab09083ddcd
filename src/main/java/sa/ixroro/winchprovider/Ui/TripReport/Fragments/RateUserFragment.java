/*
 * Shows a dialog where the user picks a star rating and an optional comment for an order, then
 * either submits a new rating that also completes the trip or edits an earlier rating.
 * onCreateView reads the order id, and a previous rate if one is passed, from the arguments; a
 * previous rate switches the dialog into edit mode and prefills the fields. onActivityCreated
 * sizes the window, creates the view model and subscribes to it, so edit mode must already be
 * decided by then. A click sends the request, and the observers react: completion restarts
 * MainActivity, an edited rate goes to the listener, and an error re-enables the button.
 */
package sa.ixroro.winchprovider.Ui.TripReport.Fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Model.Rate;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.TripReport.ViewModel.TripReportViewModel;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;

public class RateUserFragment extends DialogFragment {

    private TripReportViewModel mViewModel;
    TextView tvRateCustomer;
    EditText etComment;
    Button btnRate;

    String orderId;
    RatingBar ratingBar;
    View view;
    ProgressBar bar;
    Rate previousRate;
    /**
     * Set only when the arguments carry "previousRate"; it decides which request a click sends and
     * whether observeEdit subscribes at all.
     */
    boolean isEditRate;

    /**
     * Optional callback, reached only in edit mode, after the server returns the edited rate.
     */
    private onEditRateDone listener;

    public static RateUserFragment newInstance() {
        return new RateUserFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.rate_fragment, container, false);
        Utils.setupUIForKeyBoard(view.findViewById(R.id.parent), getActivity());
        orderId = getArguments().getString("orderId");
        // The "previousRate" key alone turns on edit mode, and this has to happen here, before
        // onActivityCreated calls observeEdit.
        if (getArguments() != null && getArguments().containsKey("previousRate")) {
            previousRate = getArguments().getParcelable("previousRate");
            isEditRate = true;
        }

        // Fields must be looked up before setPreviousRate writes into them.
        initView(view);

        if (isEditRate) {
            setPreviousRate();
        }
        return view;

    }

    private void setPreviousRate() {
        etComment.setText(previousRate.getComment());
        ratingBar.setRating(Float.valueOf(previousRate.getRate()));

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Window animation and transparent background are applied here, once the dialog window
        // exists.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimationBottom;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //noinspection ConstantConditions
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        // Leaves a 32dp margin across the width; for example, if dpToPx(32) returns 96 on a 1080
        // px screen, the dialog is 984 px wide.
        getDialog().getWindow().setLayout(width - Utils.dpToPx(32), ViewGroup.LayoutParams.WRAP_CONTENT);

        // Scoped to this fragment, so the LiveData subscribed below belong to this dialog alone.
        mViewModel = new ViewModelProvider(this).get(TripReportViewModel.class);

        observeEnd();
        observeEdit();


    }

    private void initView(View view) {
        tvRateCustomer = view.findViewById(R.id.tv_rate_customer);
        etComment = view.findViewById(R.id.et_comment);
        btnRate = view.findViewById(R.id.btn_rate);
        ratingBar = view.findViewById(R.id.ratingBar);
        bar = view.findViewById(R.id.bar);

        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String comment = etComment.getText().toString();
                Float rate = ratingBar.getRating();
                // A rating of 0 means no star was chosen, so a toast asks for one instead of
                // sending a request.
                if (!rate.isNaN() && rate != 0) {
                    bar.setVisibility(View.VISIBLE);
                    // The button stays disabled until the error observer re-enables it, which
                    // blocks duplicate submissions while a request is in flight.
                    btnRate.setEnabled(false);
                    if (isEditRate) {
                        // Values are sent as strings; a rating of 4 becomes "4.0" through float
                        // concatenation.
                        mViewModel.editRate("" + previousRate.getId(), comment, rate + "", orderId);
                    } else {
                        mViewModel.rateAndCompleteTrip(comment, rate + "", orderId);
                    }

                } else {
                    Toast.makeText(getContext(), getString(R.string.please_select_star), Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    private void observeEdit() {
        if (!isEditRate) return;
        mViewModel.rateEdited().observe(getViewLifecycleOwner(), new Observer<Rate>() {
            @Override
            public void onChanged(Rate rate) {

                if (listener != null) {
                    listener.onDone(rate);
                }
                bar.setVisibility(View.GONE);
                // Dismissed only after the listener has received the new rate.
                dismiss();
                return;
            }
        });

    }

    private void observeEnd() {
        mViewModel.rateAndComplete().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean success) {
                // Only a true value reacts; the screen then leaves the trip report by starting
                // MainActivity and finishing the host activity.
                if (success) {
                    bar.setVisibility(View.GONE);
                    startActivity(new Intent(getContext(), MainActivity.class));
                    getActivity().finish();

                }
            }
        });

        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel model) {
                bar.setVisibility(View.GONE);
                btnRate.setEnabled(true);
                // Any other type, such as NO_ERROR, shows no toast but still hides the progress
                // bar and re-enables the button.
                switch (model.getType()) {
                    case NO_INTERNET:
                        Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        break;
                    case STATUS_FALSE:
                    case ERROR_RESPONSE:
                        Toast.makeText(getContext(), model.getMessage(), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
    }

    /**
     * Must be called by the opener before a result arrives, or the edited rate is dropped.
     */
    public void setOnEditRateDone(onEditRateDone listener) {
        this.listener = listener;
    }

    public interface onEditRateDone {
        public void onDone(Rate rate);
    }
}
