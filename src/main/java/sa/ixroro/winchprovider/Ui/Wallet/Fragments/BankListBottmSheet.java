/*
 * Shows a searchable, full-height bottom sheet of banks and stores the bank the user taps in the
 * shared WithdrawBalanceViewModel before closing. onCreateView binds the views, asks the view
 * model to load banks through Banks(), and refills the BankAdapter whenever getBanks() emits. The
 * search box filters that loaded list locally by name without making another request, and the
 * clear icon resets the search. The sheet closes on the close icon, on a bank tap, or when it is
 * dragged to collapsed or hidden.
 */
package sa.ixroro.winchprovider.Ui.Wallet.Fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.Bank;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Wallet.Adapters.BankAdapter;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class BankListBottmSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    EditText etSearch;
    TextView tvHint;
    ImageView icClose;
    ImageView icClearText;
    CustomProgressBar progressBar;

    View view;
    private WithdrawBalanceViewModel mViewModel;
    BankAdapter mBankAdapter;
    /**
     * Holds the shown dialog; the show listener in onCreateDialog sets it.
     */
    BottomSheetDialog d;

    public BankListBottmSheet() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_search_nationality, container, false);
        // getDialog() is already non-null here because DialogFragment builds the dialog before it
        // inflates the view.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        icClearText=view.findViewById(R.id.ic_clear_text);
        RecyclerView rvList = view.findViewById(R.id.rv_list);
        progressBar = view.findViewById(R.id.bar);
        etSearch = view.findViewById(R.id.et_search);
        tvHint = view.findViewById(R.id.tv_hint);
        icClose = view.findViewById(R.id.ic_close);

        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvList.setHasFixedSize(true);
        mBankAdapter = new BankAdapter();
        rvList.setAdapter(mBankAdapter);

        icClose.setOnClickListener(this);
        tvHint.setText(getString(R.string.select_bank));
        etSearch.setHint(getString(R.string.search_for_bank));

        // The spinner stays visible until the first getBanks() emission hides it.
        progressBar.setVisibility(View.VISIBLE);
        icClearText.setOnClickListener(this);
        // The watcher registered here reads mViewModel only when the text changes. It therefore
        // works even though mViewModel is assigned further down in this method, as long as no text
        // change happens before that.
        makeSearch();

        // The view model comes from the activity of the parent manager's primary navigation
        // fragment. Other components of that activity get this same instance, and the selected
        // bank reaches them through it.
        mViewModel = new ViewModelProvider(getParentFragmentManager().getPrimaryNavigationFragment().getActivity()).get(WithdrawBalanceViewModel.class);

        mViewModel.Banks();


        // Each emission replaces the adapter's list with the full bank list. Because the observer
        // is bound to the view lifecycle, it is removed when the sheet's view is destroyed.
        mViewModel.getBanks().observe(getViewLifecycleOwner(), new Observer<List<Bank>>() {
            @Override
            public void onChanged(List<Bank> banks) {
                progressBar.setVisibility(View.GONE);
                mBankAdapter.setBankList(banks);

            }
        });


        mBankAdapter.setOnItemClickListener(new BankAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Bank bank) {
                // The selection is stored before dismiss(), so the view model already holds it by
                // the time the sheet closes.
                mViewModel.setSelectedBank(bank);
                dismiss();
                Utils.hideVirtualKeyboard(getActivity());


            }
        });

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setPeekHeight(FrameLayout.LayoutParams.MATCH_PARENT);

                // The sheet starts expanded and is dismissed on STATE_COLLAPSED or STATE_HIDDEN,
                // so dragging it down closes the fragment instead of leaving it parked low. The
                // other states are ignored.
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                BottomSheetBehavior.from(bottomSheet).addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        switch (newState) {
                            case BottomSheetBehavior.STATE_SETTLING:
                                break;
                            case BottomSheetBehavior.STATE_EXPANDED:
                                break;
                            case BottomSheetBehavior.STATE_COLLAPSED:
                                dismiss();

                                break;
                            case BottomSheetBehavior.STATE_DRAGGING:
                                break;
                            case BottomSheetBehavior.STATE_HALF_EXPANDED:
                                break;
                            case BottomSheetBehavior.STATE_HIDDEN:
                                dismiss();

                                break;
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    }

                });


            }
        });


        return dialog;


    }

    private void makeSearch() {
        etSearch.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                            }

                                            @Override
                                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                                            }

                                            @Override
                                            public void afterTextChanged(Editable s) {
                                                // A non-empty query shows the clear icon. An empty
                                                // query hides the icon and puts the full loaded list
                                                // back in the adapter.
                                                if (s.toString().length() > 0) {
                                                    icClearText.setVisibility(View.VISIBLE);

                                                } else {
                                                    icClearText.setVisibility(View.GONE);

                                                    if (mViewModel.getBanks().getValue() != null)
                                                        mBankAdapter.setBankList(mViewModel.getBanks().getValue());

                                                }

                                                // Until the banks have loaded there is nothing to
                                                // filter, so typing only toggles the clear icon.
                                                if (mViewModel.getBanks().getValue() == null)
                                                    return;

                                                // Filtering matches the query as a case-insensitive
                                                // substring of the name, and each keystroke starts
                                                // again from the full loaded list. With "North Bank"
                                                // and "South Bank", typing "OUTH" keeps only "South
                                                // Bank", while "bank" keeps both. An empty query
                                                // matches every name, so the full list is rebuilt.
                                                List<Bank> banks = new ArrayList<>();

                                                for (Bank Bank : mViewModel.getBanks().getValue()) {
                                                    if (Bank.getName().toLowerCase().contains(s.toString().toLowerCase()))
                                                        banks.add(Bank);
                                                }
                                                mBankAdapter.setBankList(banks);

                                            }
                                        }

        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The BottomDialog style is set here, before the dialog is created, as in the coupon
        // sheet.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomDialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.ic_clear_text:
                icClearText.setVisibility(View.GONE);
                // Setting empty text fires afterTextChanged, which restores the full list and also
                // hides the icon.
                etSearch.setText("");
                break;


            // Only the close icon and the clear icon use this fragment as their listener, so this
            // branch handles the close icon.
            default:
                dismiss();

                break;

        }
    }
}
