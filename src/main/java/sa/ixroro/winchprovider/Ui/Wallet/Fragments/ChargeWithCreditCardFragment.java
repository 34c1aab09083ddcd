/*
 * Shows the screen for charging the wallet with a credit card. The user picks one of three fixed
 * amounts or opens a sheet to enter a custom one. selectedAmount holds the choice as a string, and
 * highlightSelectedAmount redraws all four option borders from it. For the custom option, an
 * observer is attached to WalletViewModel.otherAmount before AddOtherAmountFragment is shown, so
 * the amount confirmed there comes back here. The card list fills a two-column grid from two cards
 * created locally.
 */
package sa.ixroro.winchprovider.Ui.Wallet.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Model.CreditCard;
import sa.ixroro.winchprovider.R;

import unnamed.CreditCardAdapter;
import unnamed.CreditCardSelectListener;
import unnamed.OtherAmountListener;
import unnamed.ViewModelProvider;
import unnamed.WalletViewModel;

public class ChargeWithCreditCardFragment extends Fragment implements View.OnClickListener {

    public View rootView;
    public WalletViewModel viewModel;
    public TextView balance;
    public LinearLayout option1;
    public LinearLayout option2;
    public LinearLayout option3;
    public RelativeLayout option4;
    public ImageView logo;
    public CreditCardAdapter adapter;
    /**
     * Starts as the text "null", which matches none of the fixed options, so highlighting with
     * this value marks option4.
     */
    public String selectedAmount = "null";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_charge_with_credit_card, container, false);
        TextView title = rootView.findViewById(R.id.header_title);
        TextView subtitle = rootView.findViewById(R.id.charge_with_credit_card_banner_message);
        TextView amountSubtitle = rootView.findViewById(R.id.charge_with_credit_card_amount_message);
        TextView min = rootView.findViewById(R.id.charge_with_credit_card_minimum);
        TextView max = rootView.findViewById(R.id.charge_with_credit_card_maximum);
        balance = rootView.findViewById(R.id.charge_with_credit_card_balance_tv);
        option1 = rootView.findViewById(R.id.purchase_amount_option1);
        option2 = rootView.findViewById(R.id.purchase_amount_option2);
        option3 = rootView.findViewById(R.id.purchase_amount_option3);
        option4 = rootView.findViewById(R.id.purchase_amount_option4);
        logo = rootView.findViewById(R.id.purchase_amount_banner_logo);
        RecyclerView recyclerView = rootView.findViewById(R.id.purchase_amount_credit_cards_rv);
        // The 2 sets the number of grid columns, so the two cards sit side by side in one row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new CreditCardAdapter();

        recyclerView.setAdapter(adapter);

        option1.setOnClickListener(this);
        option2.setOnClickListener(this);
        option3.setOnClickListener(this);
        option4.setOnClickListener(this);

        //dummy

        ArrayList<CreditCard> list = new ArrayList<>();
        CreditCard card1 = new CreditCard("1", "mastercard", "****1234", "false");
        CreditCard card2 = new CreditCard("1", "visa", "****4321", "false");
        list.add(card1);
        list.add(card2);

        // The list is assigned straight to the adapter field, so notifyDataSetChanged is needed to
        // make the grid redraw.
        adapter.cards = list;
        adapter.notifyDataSetChanged();
        // The selection listener gets this fragment, so card selection callbacks can reach it.
        adapter.adapterInterface = new CreditCardSelectListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        // The next line assumes the host is MainActivity; the cast fails with any other activity.
        super.onResume();
        ((MainActivity) getActivity()).updateToolbar(true, "");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is assigned after the view exists. It is only used on the option4 click
        // path.
        viewModel = new ViewModelProvider(getActivity()).get(WalletViewModel.class);
    }

    @Override
    public void onClick(View v) {
        // Each fixed option stores its amount as a string and then redraws the highlight. Option4
        // does not change selectedAmount here.
        switch (v.getId()){
            case R.id.purchase_amount_option1:
                selectedAmount = "50";
                highlightSelectedAmount();
                break;
            case R.id.purchase_amount_option2:
                selectedAmount = "100";
                highlightSelectedAmount();
                break;
            case R.id.purchase_amount_option3:
                selectedAmount = "200";
                highlightSelectedAmount();
                break;
            case R.id.purchase_amount_option4:
                // The observer is registered before the sheet opens, so the amount set on confirm
                // reaches this fragment. It is bound to this fragment's view lifecycle, and any
                // earlier one is removed first.
                viewModel.otherAmount.removeObservers(getViewLifecycleOwner());
                viewModel.otherAmount.observe(getViewLifecycleOwner(), new OtherAmountListener(this));
                // A new sheet is created on every tap. The tag passed to show lets it be found in
                // the parent fragment manager.
                AddOtherAmountFragment addOtherAmountFragment = new AddOtherAmountFragment();
                addOtherAmountFragment.show(getParentFragmentManager(), "addOtherAmountFragment");
                break;

        }
    }

    /**
     * First resets all four options to the semi-transparent border, then draws the solid border on
     * exactly one of them. For example, "100" marks option2 only, and repeating the same selection
     * gives the same result.
     */
    public final void highlightSelectedAmount() {
        option1.setBackground(getResources().getDrawable(R.drawable.border_solid_primary_semi_transparent18));
        option2.setBackground(getResources().getDrawable(R.drawable.border_solid_primary_semi_transparent18));
        option3.setBackground(getResources().getDrawable(R.drawable.border_solid_primary_semi_transparent18));
        option4.setBackground(getResources().getDrawable(R.drawable.border_solid_primary_semi_transparent18));

        //Now highlight selected item
        switch (selectedAmount){
            case "50": option1.setBackground(getResources().getDrawable(R.drawable.border_solid_primary18));
                break;
            case "100": option2.setBackground(getResources().getDrawable(R.drawable.border_solid_primary18));
                break;
            case "200": option3.setBackground(getResources().getDrawable(R.drawable.border_solid_primary18));
                    break;
            // Any value other than "50", "100" or "200" falls here, whether it is a custom amount
            // such as "75" or the initial "null", so option4 is highlighted.
            default: option4.setBackground(getResources().getDrawable(R.drawable.border_solid_primary18));
        }
    }



}
