/*
 * Shows a bottom-anchored support sheet for a trip with WhatsApp, call-center, close, change-cost
 * and cancel-order actions. onCreateView reads the "orderStatus" and "orderId" arguments before
 * initView, which uses them to hide buttons. onActivityCreated then fetches the activity-scoped
 * MessageViewModel and subscribes to its cancel result and error streams. The cancel button opens
 * a reason dialog that calls cancelOrder, and those observers hide progress and report the
 * outcome. The WhatsApp and call actions read cached configs and, when a value is missing, request
 * a config reload instead.
 */
package sa.ixroro.winchprovider.Ui.Trip.Fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.ConfigsModel;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Messages.ViewModel.MessageViewModel;
import sa.ixroro.winchprovider.Ui.Start.ViewModel.SplashViewModel;
import sa.ixroro.winchprovider.Utils.Dialog;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.Utils;

public class OptionCustomerServiceFragment extends DialogFragment implements View.OnClickListener {
    private MessageViewModel mViewModelChat;
    /**
     * True only when the "orderStatus" argument exists, whatever its value; false hides the
     * change-cost row.
     */
    boolean canChangePrice = false;
    /**
     * Stays 0 when no "orderId" argument is passed, and that 0 would then be sent with a cancel
     * request.
     */
    int orderId;
    /**
     * Null when no status argument was passed; the value "active_now" hides the cancel row.
     */
    String keyStatus;
    RelativeLayout rlBar;
    /**
     * Holds the most recent reason dialog so a successful cancel can close it.
     */
    AlertDialog mDialog;


    public OptionCustomerServiceFragment() {
        // Required empty public constructor
    }

    public static OptionCustomerServiceFragment newInstance() {
        OptionCustomerServiceFragment fragment = new OptionCustomerServiceFragment();
        return fragment;
    }

    View view;
    RelativeLayout whatapp, changeCost, callCustomerService, close, cancelService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_option_customer_service, container, false);

        // A transparent window background lets the layout's own shape show, and bottom gravity
        // anchors the sheet to the screen edge.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        if (getArguments().containsKey("orderStatus")) {
            keyStatus = getArguments().getString("orderStatus", "");
            canChangePrice = true;
        } else
            canChangePrice = false;


        if (getArguments().containsKey("orderId"))
            orderId = getArguments().getInt("orderId");

        initView(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so any component fetching MessageViewModel from the same
        // activity shares its cancel and error state.
        mViewModelChat = new ViewModelProvider(getActivity()).get(MessageViewModel.class);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimationBottom;

        final int width = getResources().getDisplayMetrics().widthPixels;
        final int padding = Utils.dpToPx(32);
        // For example, on a 1080-pixel-wide screen where dpToPx(32) returns 96, the sheet is 984
        // px wide and as tall as its content.
        getDialog().getWindow().setLayout(width - padding, WindowManager.LayoutParams.WRAP_CONTENT);

        // Must run after the ViewModel is assigned above, since both observers read
        // mViewModelChat.
        observeCancelService();
    }

    private void initView(View view) {
        whatapp = view.findViewById(R.id.whatapp);
        changeCost = view.findViewById(R.id.changeCost);
        callCustomerService = view.findViewById(R.id.callCustomerService);
        close = view.findViewById(R.id.close);
        rlBar = view.findViewById(R.id.rl_bar);
        cancelService = view.findViewById(R.id.cancelService);
        // Depends on canChangePrice and keyStatus, which onCreateView sets before calling
        // initView.
        if (!canChangePrice)
            changeCost.setVisibility(View.GONE);
        whatapp.setOnClickListener(this);
        changeCost.setOnClickListener(this);
        callCustomerService.setOnClickListener(this);
        close.setOnClickListener(this);
        cancelService.setOnClickListener(this);

        // With no status, the cancel row keeps whatever visibility the layout gives it.
        if (keyStatus != null) {
            if (keyStatus.equals("active_now"))
                cancelService.setVisibility(View.GONE);
            else
                cancelService.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.whatapp: {
                dismiss();
                ConfigsModel configs = SharedPreferenceManager.getInstance().getConfigs(getContext());
                // A missing config or number triggers a fresh config request and a "downloading"
                // toast instead of opening the chat.
                if (configs == null || configs.getWhatsapp() == null) {
                    new ViewModelProvider(this).get(SplashViewModel.class).getAppConfigs();
                    Toast.makeText(getContext(), getString(R.string.downloading_data), Toast.LENGTH_LONG).show();
                } else {
                    Utils.openWhatsApp(getActivity(), configs.getWhatsapp());
                }

            }
            break;
            // Change-cost only closes the sheet; no request is made here.
            case R.id.changeCost: {
                dismiss();
            }
            break;
            case R.id.callCustomerService: {
                dismiss();
                ConfigsModel configs = SharedPreferenceManager.getInstance().getConfigs(getContext());
                if (configs == null || configs.getCall_center_number_provider() == null) {
                    new ViewModelProvider(this).get(SplashViewModel.class).getAppConfigs();
                    Toast.makeText(getContext(), getString(R.string.downloading_data), Toast.LENGTH_LONG).show();
                } else {
                    openDialPad(configs.getCall_center_number_provider());
                }

            }
            break;
            case R.id.close: {
                dismiss();
            }
            break;
            case R.id.cancelService: {
                // The sheet is not dismissed here, so its view and the cancel observers stay alive
                // to receive the result.
                showDialogConfirm();
            }
            break;
        }
    }

    private void showDialogConfirm() {

        // Theme 0 makes the builder use the context's default alert dialog theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), 0);
        LayoutInflater factory = LayoutInflater.from(getContext());
        final View dialogLayout = factory.inflate(R.layout.dialog_confirm_cancel_order, null);
        builder.setView(dialogLayout);

        EditText etReason = dialogLayout.findViewById(R.id.et_reason);
        Button btnSend = dialogLayout.findViewById(R.id.btn_send);
        bar = dialogLayout.findViewById(R.id.bar);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String et = etReason.getText().toString();
                // An empty or null reason blocks the request and flags the field instead.
                if (InputValidatorHelper.isNullOrEmpty(et)) {
                    etReason.setError(getString(R.string.enter_reason_cancel));
                    etReason.requestFocus();
                    return;
                }

                // The result comes back through the isCancelOrder and onError observers; the
                // spinner stays visible until one of them hides it.
                mViewModelChat.cancelOrder(orderId, et);
                bar.setVisibility(View.VISIBLE);
            }
        });
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        mDialog.show();
    }

    //cancel
    private void observeCancelService() {
        // Observers are bound to the view lifecycle, so they stop when the sheet's view is
        // destroyed.
        mViewModelChat.isCancelOrder().observe(getViewLifecycleOwner(), isCancel -> {
            rlBar.setVisibility(View.GONE);
            // On success the reason dialog closes and a confirmation dialog appears; on failure
            // only a short toast is shown.
            if (isCancel) {
                if (mDialog != null)
                    mDialog.dismiss();
                Dialog.showDialog(getContext(), getString(R.string.done), getString(R.string.hint_done_cancel_reason));
            } else {
                Toast.makeText(getContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            }
        });

        mViewModelChat.onError().observe(getViewLifecycleOwner(), error -> {
            // bar is null until the reason dialog is built; an error already waiting in the shared
            // ViewModel arrives as soon as the sheet opens.
            if (bar != null)
                bar.setVisibility(View.GONE);

            // Error types not listed here get no message; only the spinner is hidden.
            switch (error.getType()) {
                case STATUS_FALSE:
                case ERROR_RESPONSE: {
                    Dialog.showDialog(getContext(), getString(R.string.something_wrong), error.getMessage());
                }
                break;
                case NO_INTERNET:
                case NO_INTERNET_REQUEST: {
                    Dialog.showDialog(getContext(), getString(R.string.something_wrong), getString(R.string.no_internet));
                }
                break;
            }

        });
    }

    /**
     * Spinner inside the reason dialog, assigned each time showDialogConfirm builds a new dialog.
     */
    ProgressBar bar;

    public void openDialPad(String number) {
        // ACTION_DIAL opens the dialer with the number filled in and leaves the user to place the
        // call.
        Intent callPhone = new Intent(Intent.ACTION_DIAL);
        callPhone.setData(Uri.fromParts("tel", number, null));
        startActivity(callPhone);
    }
}
