/*
 * Shows a bottom sheet where the user types a custom top-up amount. When the confirm button is
 * pressed with non-empty text, that text goes into the activity-level WalletViewModel's
 * otherAmount and the sheet closes; when the text is empty, a toast is shown and the sheet stays
 * open.
 */
package sa.ixroro.winchprovider.Ui.Wallet.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import sa.ixroro.winchprovider.R;

import unnamed.ViewModelProvider;
import unnamed.WalletViewModel;

public class AddOtherAmountFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    public View rootView;
    public WalletViewModel viewModel;
    public EditText amount;
    public Button confirm;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog theme has to be set here in onCreate, because setStyle only affects a dialog
        // that has not been created yet.
        setStyle(STYLE_NORMAL, R.style.Provider_Ui_Theme_AppCompat_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_add_other_amount, container, false);
        TextView title = rootView.findViewById(R.id.header_title);
        amount = rootView.findViewById(R.id.other_amount_et);
        confirm = rootView.findViewById(R.id.other_amount_confirm_btn);
        // The fragment handles the confirm click itself, in onClick.
        confirm.setOnClickListener(this);
        return rootView;


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model comes from a provider built on the host activity, as in
        // ChargeWithCreditCardFragment. It is assigned after onCreateView, so onClick relies on
        // this having run before any click.
        viewModel = new ViewModelProvider(getActivity()).get(WalletViewModel.class);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.other_amount_confirm_btn) {
            // Only an empty string is rejected, and the text is passed on exactly as typed, for
            // example "75".
            if (!amount.getText().toString().isEmpty())
            {
                viewModel.otherAmount.setValue(amount.getText().toString());
                getDialog().dismiss();
            } else {
                Toast.makeText(getContext(), getString(R.string.transfer_amount_empty), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
