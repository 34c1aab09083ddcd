/*
 * Shows a dialog at the bottom of the screen with the customer's and the receiver's names and
 * phone numbers, and opens the phone dialer for whichever one is tapped. The caller must pass both
 * objects as parcelables under the "receiver" and "customer" argument keys before the dialog is
 * shown. onCreateView reads them, binds the views in initView and only then fills the text in
 * setData, so no view is written before it is found. onActivityCreated sizes the window and sets
 * its animation, and each tap on a contact dials that number and closes the dialog.
 */
package sa.ixroro.winchprovider.Ui.Trip.Fragments;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import sa.ixroro.winchprovider.Model.Customer;
import sa.ixroro.winchprovider.Model.ReceiverModel;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.Utils;

public class CallOwnerOrderFragment extends DialogFragment implements View.OnClickListener {

    private CallOwnerOrderViewModel mViewModel;
    View view;
    LinearLayout owner, receiver;
    ReceiverModel receiverModel;
    Customer customer;
    RelativeLayout close;
    TextView tvCustomerName, tvCustomerPhone, tvReceiverName, tvReceiverPhone;

    public static CallOwnerOrderFragment newInstance() {
        return new CallOwnerOrderFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_call_owner_order, container, false);
        Bundle bundle = getArguments();
        receiverModel = bundle.getParcelable("receiver");
        customer = bundle.getParcelable("customer");


        // Clearing the window background leaves only the inflated layout drawn, without the
        // default dialog frame behind it.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        getDialog().getWindow().setGravity(Gravity.BOTTOM);

        initView(view);
        setData();
        return view;
    }

    private void setData() {
        tvCustomerName.setText(customer.getName());
        tvCustomerPhone.setText(customer.getFullMobileWithPlus());

        tvReceiverName.setText(receiverModel.getName());
        tvReceiverPhone.setText(receiverModel.getFullMobileWithPlus());
    }

    private void initView(View view) {
        owner = view.findViewById(R.id.owner);
        receiver = view.findViewById(R.id.receiver);
        tvCustomerName = view.findViewById(R.id.tvCustomerName);
        tvCustomerPhone = view.findViewById(R.id.tvCustomerPhone);
        tvReceiverName = view.findViewById(R.id.tvReceiverName);
        tvReceiverPhone = view.findViewById(R.id.tvReceiverPhone);
        close = view.findViewById(R.id.close);
        owner.setOnClickListener(this);
        receiver.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(CallOwnerOrderViewModel.class);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimationBottom;

        // set size dialog
        int width = getResources().getDisplayMetrics().widthPixels;
        getDialog().getWindow().setLayout(width - Utils.dpToPx(32), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.owner:
                // ACTION_DIAL only opens the dialer with the number filled in, so the user still
                // places the call and no call permission is needed; the dialog closes once the
                // dialer is started.
                openDialPad(customer.getFullMobileWithPlus());
                dismiss();
                break;
            case R.id.receiver:
                openDialPad(receiverModel.getFullMobileWithPlus());
                dismiss();
                break;
            case R.id.close:
                dismiss();
                break;
        }

    }

    public void openDialPad(String number) {
        // Wraps the number in a tel: URI and starts the dialer through the fragment's context, so
        // this must run while the fragment is attached.
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.fromParts("tel",number, null));
        getContext().startActivity(intent);
    }

}
