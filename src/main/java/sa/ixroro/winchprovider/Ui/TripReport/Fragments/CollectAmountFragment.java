/*
 * Shows the amount to collect for an order passed in the fragment arguments, checks that the
 * entered amount is a number at least that large, and asks for confirmation in a dialog before
 * sending it through TripReportViewModel. onCreateView reads the arguments and binds the views,
 * and onActivityCreated then creates the view model and attaches observers, so both must run
 * before a click can send. The confirm button shows the progress bar and starts the request. The
 * orderData or onError observer then hides the bar and either moves on to the travel report or
 * shows a toast.
 */
package sa.ixroro.winchprovider.Ui.TripReport.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import java.util.Locale;

import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.TripReport.TripReportActivity;
import sa.ixroro.winchprovider.Ui.TripReport.ViewModel.TripReportViewModel;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class CollectAmountFragment extends Fragment implements View.OnClickListener {
    /**
     * Scoped to this fragment through ViewModelProvider(this), so another fragment gets its own
     * instance.
     */
    private TripReportViewModel mViewModel;
    /**
     * Kept as a field so the buttons built inside the dialog can dismiss it; each call to
     * showDialogCollect replaces it.
     */
    AlertDialog mConfirmAmountDialog;

    TextView tvTittle;
    TextView tvHint;
    TextView etAmount;
    Button btnSend;
    Button btnCancel;
    /**
     * Text of the "amount" argument, parsed with Double.parseDouble only when send is pressed.
     */
    String amountToCollect;
    CustomProgressBar bar;
    View view;
    /**
     * Overwritten both by the view model's amountToCollect stream and by a validated entry; the
     * request itself reads the text field again.
     */
    String actualAmountToCollect;
    String orderId ;
    /**
     * Becomes true once the view model emits an amount to collect.
     */
    Boolean canSend = false ;
    public static CollectAmountFragment newInstance() {
        return new CollectAmountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.collect_amount_fragment, container, false);
        // The arguments must hold an "amount" string and a parcelable "myOrder"; if the fragment
        // has no arguments, getArguments() returns null and this line throws.
        String amount = getArguments().getString("amount");
        // Both start as the passed amount. amountToCollect is the minimum the field accepts.
        actualAmountToCollect = amountToCollect = amount;
        OrderDetails orderDetails = getArguments().getParcelable("myOrder");
        // Appending "" turns the id into the String the request takes.
        orderId = orderDetails.getId()+"" ;
        initView(view);
        return view;
    }

    private void initView(View view) {
        bar = view.findViewById(R.id.bar);
        tvTittle = view.findViewById(R.id.tv_tittle);
        tvHint = view.findViewById(R.id.tv_hint);
        etAmount = view.findViewById(R.id.et_amount);
        btnSend = view.findViewById(R.id.btn_send);
        btnCancel = view.findViewById(R.id.btn_cancel);

        // The passed amount string is inserted into the collect_amount_value template for the
        // title.
        tvTittle.setText(String.format(Locale.ENGLISH, getString(R.string.collect_amount_value), amountToCollect));
        btnSend.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, after the view exists, because the observers below use
        // getViewLifecycleOwner and are dropped when the view is destroyed.
        mViewModel = new ViewModelProvider(this).get(TripReportViewModel.class);

        observeAmountToCollect();
        observeCollectAmount();

    }

    @Deprecated
    private void observeAmountToCollect() {
        mViewModel.amountToCollect().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                canSend = true ;
                actualAmountToCollect = s;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((TripReportActivity) getActivity()).hideArrowBack(false);
    }

    private void observeCollectAmount() {
        mViewModel.orderData().observe(getViewLifecycleOwner(), new Observer<OrderDetails>() {
            @Override
            public void onChanged(OrderDetails orderDetails) {
                // Hides the bar shown by the confirm button, then opens the travel report with the
                // same arguments bundle, which still holds "amount" and "myOrder".
                bar.setVisibility(View.GONE);
                Navigation.findNavController(view).navigate(R.id.action_global_travelReportFragment, getArguments());
                Utils.hideVirtualKeyboard(getActivity());
            }
        });

        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                bar.setVisibility(View.GONE);

                // Types not listed here only hide the progress bar, with no message.
                switch (errorModel.getType()) {
                    case ERROR_RESPONSE:
                    case STATUS_FALSE:
                        Toast.makeText(getContext(), errorModel.getMessage(), Toast.LENGTH_LONG).show();
                        break;
                    case NO_INTERNET:
                        Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Cancel returns to the previous destination in the trip report graph.
                Navigation.findNavController(view).popBackStack();
                break;
            case R.id.btn_send:
                String etAmount1 = etAmount.getText().toString();

                if (InputValidatorHelper.isNullOrEmpty(etAmount1)) {
                    etAmount.requestFocus();
                    etAmount.setError(getString(R.string.enter_amount));
                    return;
                }

                // the entered amount must not be less than the amount to collect
                double etAmount1_double;
                try {
                    // Text such as "12a" throws NumberFormatException and gets the same error as
                    // an empty field.
                    etAmount1_double = Double.parseDouble(etAmount1);
                } catch (NumberFormatException e) {
                    etAmount.requestFocus();
                    etAmount.setError(getString(R.string.enter_amount));
                    return;
                }
                // A lower entry, e.g. 90 against 100, only refocuses the field and stops.
                double amountToCollect_double = Double.parseDouble(amountToCollect);
                if (etAmount1_double < amountToCollect_double) {
                    etAmount.requestFocus();
                    return;
                }
                // A valid entry such as 150 against 100 is stored before the confirmation dialog
                // opens.
                actualAmountToCollect = etAmount1;
                showDialogCollect();
                break;
        }
    }

    public void showDialogCollect() {
        // Theme 0 makes the builder use the default alert dialog theme of the context.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), 0);
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_collect_amount, null);
        builder.setView(dialogView);

        TextView tvDialogTittle = dialogView.findViewById(R.id.tv_tittle);
        TextView tvDialogHint = dialogView.findViewById(R.id.tv_hint);
        TextView tv_amount = dialogView.findViewById(R.id.tv_amount);
        Button btn_cancel = dialogView.findViewById(R.id.btn_cancel);
        Button btn_ok = dialogView.findViewById(R.id.btn_ok);
        // The dialog echoes the raw text as typed, so "150.0" shows as "150.0".
        tv_amount.setText(etAmount.getText().toString());

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmed entry is the value sent.
                String confirmedAmount =  etAmount.getText().toString();
                // The dialog closes before the request starts, and the result arrives through the
                // orderData or onError observer.
                mConfirmAmountDialog.dismiss();
                bar.setVisibility(View.VISIBLE);
                mViewModel.collectAmount(orderId, confirmedAmount);
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfirmAmountDialog.dismiss();
            }
        });

        mConfirmAmountDialog = builder.create();
        // Touches outside do not close the dialog, so the user must press one of its buttons.
        mConfirmAmountDialog.setCanceledOnTouchOutside(false);
        // A transparent window lets the shape drawn by the layout show without the default dialog
        // frame.
        mConfirmAmountDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mConfirmAmountDialog.show();
    }


}
