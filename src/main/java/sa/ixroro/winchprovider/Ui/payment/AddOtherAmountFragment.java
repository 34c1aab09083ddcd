/*
 * Shows a bottom sheet where the user types an amount and submits it. On submit, a non-empty value
 * is handed as a raw string to the listener registered through setOnAddOtherAmountListener, and
 * the sheet then closes. An empty value shows a toast and keeps the sheet open. The dialog is
 * forced fully expanded when shown, and on API 25 and above a keyboard helper is attached to the
 * inflated view.
 */
package sa.ixroro.winchprovider.Ui.payment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.KeyboardUtilForBottomSheet;

public class AddOtherAmountFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    TextView tvTittle;
    EditText etValue;
    Button btnSubmit;
    OnAddOtherAmountListener listener;
    View view;

    public static AddOtherAmountFragment newInstance() {
        AddOtherAmountFragment addImportantDatesFragment = new AddOtherAmountFragment();
        return addImportantDatesFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add_other_amount, container, false);
        initView(view);
       // The helper is only built on API 25 and above, and the instance is not stored, so any
       // effect it has must come from its constructor.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            KeyboardUtilForBottomSheet keyboardUtil = new KeyboardUtilForBottomSheet(getActivity(), view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                // Forcing STATE_EXPANDED when shown keeps the input and submit button from being
                // cut off in the collapsed peek height.
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    private void initView(View view) {
        tvTittle = view.findViewById(R.id.tv_tittle);
        etValue = view.findViewById(R.id.et_value);
        btnSubmit = view.findViewById(R.id.btn_submit);
        // The fragment itself handles clicks, and onClick tells buttons apart by view id.
        btnSubmit.setOnClickListener(this);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because onCreateDialog runs later and must pick it up.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomDialog);
    }

    private void closeDialog() {
        getDialog().dismiss();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_submit:
                // Only emptiness is checked, so input such as " " or "abc" is passed through
                // unchanged.
                if (etValue.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.please_enter_value), Toast.LENGTH_SHORT).show();
                } else {
                    // With no listener registered, a valid value is discarded, but the sheet still
                    // closes.
                    if (listener != null) {
                        listener.onOtherAmount(etValue.getText().toString());
                    }
                    closeDialog();

                }

        }

    }

    public interface OnAddOtherAmountListener {
        void onOtherAmount(String value);
    }

    public void setOnAddOtherAmountListener(OnAddOtherAmountListener listener) {
        this.listener = listener;
    }
}
