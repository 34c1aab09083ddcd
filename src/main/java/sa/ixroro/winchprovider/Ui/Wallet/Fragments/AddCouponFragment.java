/*
 * Lets the user type a coupon code in a bottom sheet, check it, and then redeem it into the wallet
 * through the activity-scoped WalletViewModel. onCreateView binds the views, gets the shared view
 * model and subscribes to its coupon and coupon-error LiveData. The check button sends the typed
 * code to checkCoupon, and setCouponData shows the result once couponData emits. The add button
 * calls addCoupon without passing any code from the sheet, and in this sheet only the error
 * LiveData reacts to that request. The progress bar is shown before each request and hidden by
 * whichever observer answers.
 */
package sa.ixroro.winchprovider.Ui.Wallet.Fragments;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import sa.ixroro.winchprovider.Model.CouponResponse;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Wallet.ViewModel.WalletViewModel;
import sa.ixroro.winchprovider.Utils.Dialog;
import sa.ixroro.winchprovider.Utils.KeyboardUtilForBottomSheet;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;

public class AddCouponFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    private WalletViewModel mViewModel;
    EditText etCodeCoupon;
    TextView tvAddCoupon;
    TextView tvHint;
    TextView labelCouponDescription;
    TextView tvCouponDescription;
    TextView labelCouponValidity;
    TextView labelValidUntil;
    TextView tvValidUntil;
    RelativeLayout rlCouponDescription;
    Button btnCheck;
    Button btnAddCoupon;
    View view;
    String coupon;
    Boolean isBalance=false;

    ProgressBar bar;

    public static AddCouponFragment newInstance() {
        return new AddCouponFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add_coupon, container, false);

        // The keyboard helper is attached only on API 25 (N_MR1) and later; on older devices the
        // sheet gets no such adjustment.
        if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.N_MR1) {
            new KeyboardUtilForBottomSheet(getActivity(),view);

        }


        initView(view);
        // The view model is scoped to the activity, not the fragment, so it and its LiveData
        // values outlive each opening of this sheet; that is why the observers below have to skip
        // values stored earlier.
        mViewModel = new ViewModelProvider(getActivity()).get(WalletViewModel.class);
        observeAddCouponWallet();

        return view;
    }

    /**
     * Runs for each fresh check result and has three outcomes. An invalid coupon shows the
     * server's reason. A coupon whose value type is "percentage" is rejected with a generic
     * message, and the check button is re-enabled. Any other type is shown with its value followed
     * by the sar string, along with its expiry.
     */
    private void setCouponData(CouponResponse couponResponse){
        bar.setVisibility(View.GONE);

        if(!couponResponse.isIs_valid()) {
            Dialog.showDialog(getContext(), getString(R.string.something_wrong), couponResponse.getNot_valid_reason());
        }
        else if(couponResponse.getCoupon_value_type().equals("percentage")){
            bar.setVisibility(View.GONE);
            btnCheck.setEnabled(true);
            Dialog.showDialog(getContext(), getString(R.string.something_wrong), getString(R.string.coupon_not_valid));
        }
        else{
            isBalance=true;
            tvCouponDescription.setText(couponResponse.getCoupon_value()+" "+getString(R.string.sar));
            coupon=couponResponse.getCode();
            // Null and 0 both mean no expiry. For example, an expire_at of 0 shows the infinity
            // string, while a non-zero timestamp is formatted by Utils.timestampToDate.
            if(couponResponse.getExpire_at()!=null&&couponResponse.getExpire_at()!=0)
                tvValidUntil.setText(Utils.timestampToDate(couponResponse.getExpire_at()));
            else
                tvValidUntil.setText(R.string.infinity);

            // The description block is revealed only for an accepted non-percentage coupon, so it
            // stays hidden after an invalid or percentage result.
            rlCouponDescription.setVisibility(View.VISIBLE);

            Utils.hideSoftKeyboardForDialog(view);

        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before onCreateDialog builds the dialog, for the BottomDialog
        // theme to take effect.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomDialog);
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Expanding the sheet when it is shown makes it open at full height instead of stopping at
        // its peek height. The container is found by the Material library's design_bottom_sheet
        // id.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    private void initView(View view) {
        rlCouponDescription =view.findViewById(R.id.rl_coupon_description);
        etCodeCoupon = view.findViewById(R.id.et_code_coupon);
        tvAddCoupon = view.findViewById(R.id.tv_add_coupon);
        tvHint = view.findViewById(R.id.tv_hint);
        labelCouponDescription = view.findViewById(R.id.label_coupon_description);
        tvCouponDescription = view.findViewById(R.id.tv_coupon_description);
        labelCouponValidity = view.findViewById(R.id.label_coupon_validity);
        labelValidUntil = view.findViewById(R.id.label_valid_until);
        tvValidUntil = view.findViewById(R.id.tv_valid_until);
        btnCheck = view.findViewById(R.id.btn_check);
        btnAddCoupon = view.findViewById(R.id.btn_add_coupon);

        bar=view.findViewById(R.id.bar);

        // Both buttons share this fragment as their listener, and onClick tells them apart by view
        // id.
        btnCheck.setOnClickListener(this);
        btnAddCoupon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_check:
                // Only a truly empty field is rejected; a code made only of spaces, such as "  ",
                // is still sent to checkCoupon as typed.
                if (!etCodeCoupon.getText().toString().isEmpty()) {
                    bar.setVisibility(View.VISIBLE);
                    etCodeCoupon.clearFocus();
                    Utils.hideVirtualKeyboard(getActivity());

                    mViewModel.checkCoupon(etCodeCoupon.getText().toString());


                } else {
                    Toast.makeText(getContext(), getString(R.string.please_add_code_coupon), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_add_coupon:
           addCouponInWallet();


                break;
        }

    }


    /**
     * Once disabled here, the add button is re-enabled only by the error observer; nothing in this
     * sheet re-enables it after a success.
     */
    private void addCouponInWallet() {
        bar.setVisibility(View.VISIBLE);
        btnAddCoupon.setEnabled(false);

        mViewModel.addCoupon();
    }

    private void observeAddCouponWallet() {
        // The coupon observer is bound to the sheet's view, so it goes away with the sheet. Observers
        // left tied to the activity are removed first so that reopening the sheet does not stack handlers. A fresh LiveData
        // observer is also handed the last stored value right away; that earlier value is skipped.
        mViewModel.couponData().removeObservers(getActivity());
        final CouponResponse staleCoupon = mViewModel.couponData().getValue();
        mViewModel.couponData().observe(getViewLifecycleOwner(), new Observer<CouponResponse>() {
            @Override
            public void onChanged(CouponResponse couponResponse) {
                // The comparison is by identity. Besides the replayed value, a later emission of
                // that very same object is also skipped. If nothing was stored when the sheet
                // opened, a null emission is skipped as well, so setCouponData never receives that
                // null.
                if (couponResponse == staleCoupon) return;
                setCouponData(couponResponse);
            }
        });

        // Bound to the view lifecycle, so this observer goes away with the sheet's view. The error
        // stored before this sheet opened is skipped too.
        final ErrorModel staleError = mViewModel.onErrorCouponData().getValue();
        mViewModel.onErrorCouponData().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                if (errorModel == staleError) return;
                // Any error hides the progress bar and re-enables the add button. Network-type
                // errors get a generic toast, and response or status errors show the server
                // message in a dialog. Any other type shows no message at all.
                bar.setVisibility(View.GONE);
                btnAddCoupon.setEnabled(true);

                switch (errorModel.getType()) {
                    case NO_INTERNET:
                    case WEEK_INTERNET:
                    case NO_INTERNET_REQUEST:
                        Toast.makeText(getContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();

                        break;
                    case ERROR_RESPONSE:
                    case STATUS_FALSE:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), errorModel.getMessage());
                        break;

                }

            }
        });


    }

}
