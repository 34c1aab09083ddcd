/*
 * Shows a bottom sheet that compares the user's stored reward points with the configured minimum
 * and, when enough points are held, asks the shared WalletViewModel to convert them to cash.
 * onCreateView loads the user and configs from SharedPreferenceManager, binds the views, fills the
 * texts through checkPoint, then gets the activity-scoped view model and starts observing its
 * error stream. The isReachMinCount flag set by checkPoint decides whether the continue button
 * converts or just closes the sheet. A conversion shows a progress bar and disables the button,
 * and only the error observer hides and re-enables them.
 */
package sa.ixroro.winchprovider.Ui.Wallet.Fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.ConfigsModel;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Wallet.ViewModel.WalletViewModel;
import sa.ixroro.winchprovider.Utils.KeyboardUtilForBottomSheet;
import sa.ixroro.winchprovider.Volley.ErrorModel;

public class RewardsFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    private WalletViewModel mViewModel;
    View view;
    Button btnContinue;
    ProgressBar bar;
    User user;
    ConfigsModel configsModel;
    TextView tvAvailablePoints, tvHint;
    /**
     * Set by checkPoint; true sends the continue button into conversion, false makes it close the
     * sheet.
     */
    boolean isReachMinCount;

    public static RewardsFragment newInstance() {
        return new RewardsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_rewards, container, false);
        // The keyboard helper is attached only from API 25 up; on older versions the sheet gets no
        // such handling.
        if (Build.VERSION.SDK_INT >= 25) {
            new KeyboardUtilForBottomSheet(getActivity(), view);
        }
        user = SharedPreferenceManager.getInstance().getUser(getContext());
        configsModel = SharedPreferenceManager.getInstance().getConfigs(getContext());
        // initView must run before checkPoint, which writes into the views it binds; both depend
        // on user and configsModel loaded just above.
        initView(view);
        checkPoint();

        // Scoped to the activity, so this sheet shares one WalletViewModel with any other fragment
        // of the same activity that asks for it; observeConvert needs mViewModel set first.
        mViewModel = new ViewModelProvider(getActivity()).get(WalletViewModel.class);
        observeConvert();

        return view;
    }

    private void checkPoint() {
        tvAvailablePoints.setText(String.format(getString(R.string.points_format), "" + user.getPoints()));
        // The minimum is stored as a string and parsed on each call, and Integer.valueOf throws
        // NumberFormatException if it is not a plain integer. Reaching it is inclusive: with a
        // minimum of 100, exactly 100 points already qualifies.
        if (user.getPoints() >= Integer.valueOf(configsModel.getPointsMinCount())) {
            isReachMinCount = true;
            String text = String.format(getString(R.string.points_enough_format), "" + configsModel.getPointsMinCount(), configsModel.getPointsMinAmount());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {            // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N we are using this flag to give same behaviour in both lower and higher versions.
                tvHint.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
            } else {
                tvHint.setText(Html.fromHtml(text));
            }

            // Only the enough-points branch changes the button label; otherwise the label from the
            // layout stays.
            btnContinue.setText(getString(R.string.got_it));
        } else {
            isReachMinCount = false;
            // Example: a minimum of 100 with 40 points gives 60 still needed, which is shown
            // together with the minimum amount.
            int remainPoint = Integer.valueOf(configsModel.getPointsMinCount()) - user.getPoints();
            String text = String.format(getString(R.string.points_not_enough_format), "" + remainPoint, configsModel.getPointsMinAmount());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {            // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N we are using this flag to give same behaviour in both lower and higher versions.
                tvHint.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
            } else {
                tvHint.setText(Html.fromHtml(text));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before onCreateDialog builds the dialog that uses
        // it.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The show listener runs once the sheet's container exists, so design_bottom_sheet can be
        // found there; forcing STATE_EXPANDED opens the sheet at full height instead of a partial
        // peek.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheet)
                    .setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        return dialog;
    }

    private void initView(View view) {
        tvHint = view.findViewById(R.id.tvHint);
        tvAvailablePoints = view.findViewById(R.id.tvAvailablePoints);
        btnContinue = view.findViewById(R.id.btn_continue);
        bar = view.findViewById(R.id.bar);
        // Only this button is given the listener, so onClick sees no other view ids.
        btnContinue.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_continue:
                if (isReachMinCount)
                    covertPointToCash();
                else
                    dismiss();
                break;
        }
    }

    private void covertPointToCash() {
        // The button stays disabled so repeated taps cannot start several conversions while one is
        // pending.
        bar.setVisibility(View.VISIBLE);
        btnContinue.setEnabled(false);
        mViewModel.convertPointToCash();
    }

    private void observeConvert() {
        // Only errors are observed here, tied to the view lifecycle. Every error hides the
        // progress bar. Network errors show a toast, and STATUS_FALSE and ERROR_RESPONSE show the
        // server message in a dialog. Other types only hide the bar.
        // The error stored before this sheet opened (e.g. a coupon's) is skipped.
        final ErrorModel staleError = mViewModel.onErrorCouponData().getValue();
        mViewModel.onErrorCouponData().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                // The check is by reference, so only the very object stored when observe began is
                // ignored; LiveData hands that current value to a new observer at once, while a
                // later error with equal content but a new object is still handled.
                if (errorModel == staleError) return;
                bar.setVisibility(View.GONE);
                btnContinue.setEnabled(true);
                switch (errorModel.getType()) {
                    case NO_INTERNET:
                    case WEEK_INTERNET:
                    case NO_INTERNET_REQUEST:
                        Toast.makeText(getContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                        break;
                    case STATUS_FALSE:
                    case ERROR_RESPONSE:
                        sa.ixroro.winchprovider.Utils.Dialog.showDialog(getContext(), getString(R.string.something_wrong), errorModel.getMessage());
                        break;
                }
            }
        });
    }
}
