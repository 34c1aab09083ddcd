/*
 * Collects a country code and phone number for a new service provider, confirms them in a dialog
 * and, on success, moves to the code-entry screen. The spinner keeps cc in step with the selected
 * country, starting at the first entry. The add button validates the local number, then the
 * dialog's yes button strips one leading zero and asks the view model to post it. Observers
 * registered in onActivityCreated turn the success event into navigation and errors into message
 * dialogs. cc and phone are fields shared by the dialog, the click handler and the success
 * observer, so the values passed on are the ones last confirmed.
 */
package sa.ixroro.winchprovider.Owner.Main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Model.Country;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.CountriesPhone;
import sa.ixroro.winchprovider.Utils.Dialog;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.Ui.CountrySpinnerAdapter;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class OwnerAddProviderFragment extends Fragment implements View.OnClickListener {

    private OwnerAddProviderViewModel mViewModel;
    EditText etPhone;
    CustomProgressBar progressBar;
    Button btnAdd;
    View view;
    /**
     * Kept as a field so the dialog's own buttons can dismiss it; each confirmation replaces it
     * with a new dialog.
     */
    AlertDialog mDialog;
    private Spinner spinner;
    /**
     * Code of the selected country; set to the first entry by populateCountries and overwritten on
     * every spinner selection.
     */
    String cc;
    /**
     * Number as typed when add is pressed; the yes button may strip its leading zero, and the
     * success observer sends on that stripped value.
     */
    String phone;
    private CountrySpinnerAdapter spinnerAdapter;
    private List<Country> countries = new ArrayList<>();


    public static OwnerAddProviderFragment newInstance() {
        return new OwnerAddProviderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.owner_add_provider_fragment, container, false);
        Utils.setupUIForKeyBoard(view.findViewById(R.id.parent), getActivity());
        // Together with onCreateOptionsMenu clearing the menu, this leaves the toolbar with no
        // menu items on this screen.
        setHasOptionsMenu(true);
        initView(view);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(OwnerAddProviderViewModel.class);

        observeAddProvider();
    }

    private void initView(View view) {
        etPhone = view.findViewById(R.id.et_phone);
        btnAdd = view.findViewById(R.id.btn_add);
        spinner = view.findViewById(R.id.country_spinner);
        countries = CountriesPhone.getCountriesSigned();
        spinnerAdapter = new CountrySpinnerAdapter(getContext(), countries);
        spinner.setAdapter(spinnerAdapter);

        progressBar = view.findViewById(R.id.bar);

        btnAdd.setOnClickListener(this);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Indexes the countries field, which populateCountries replaces with the list
                // backing the current adapter, so positions match.
                Country country = countries.get(i);
                cc = country.code;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        Utils.setMaxPhoneDigit(etPhone);
        // Replaces the list and adapter built just above and sets cc, so cc has a value even
        // before the spinner reports any selection.
        populateCountries();
    }

    private void populateCountries() {
        countries = CountriesPhone.getCountriesSigned();

        spinnerAdapter = new CountrySpinnerAdapter(getContext(), countries);
        spinner.setAdapter(spinnerAdapter);
        // An empty country list would make get(0) throw IndexOutOfBoundsException.
        cc = countries.get(0).code;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the field on every resume, including when coming back from the code screen, so a
        // stale number is never resent.
        if (etPhone != null)
            etPhone.setText("");
        ((MainActivity) getActivity()).showBackButton(true, getString(R.string.add_provider));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_add) {
            addServiceProvider();
        }
    }

    private void addServiceProvider() {
        phone = etPhone.getText().toString();
        // An empty or invalid local number marks the field with an error and no dialog opens.
        if (InputValidatorHelper.isNullOrEmpty(phone) || !(InputValidatorHelper.isValidLocalPhone(phone))) {
            etPhone.requestFocus();
            etPhone.setError(getString(R.string.valid_phone));
            return;
        } else {
            showDialogConfirm(getContext());
        }
    }


    private void observeAddProvider() {
        mViewModel.onProviderAdded().observe(getViewLifecycleOwner(), new Observer<User>() {
            @Override
            public void onChanged(User user) {
                Bundle bundle = new Bundle();
                // fullPhone has no plus sign; with cc "20" and typed "0123", the dialog shows "+20
                // 0123" but the bundle gets "20 123" after stripping.
                bundle.putString("fullPhone", cc + " " + phone);
                bundle.putString("phone", phone);
                bundle.putString("cc", cc);
                bundle.putString("where", "addProvider");
                Navigation.findNavController(view).navigate(R.id.action_global_receiveCodeFragment, bundle);

            }
        });
        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);
                // Other error types only hide the progress bar.
                switch (errorModel.getType()) {
                    case NO_INTERNET:
                    case NO_INTERNET_REQUEST:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), getString(R.string.no_internet));
                        break;
                    case STATUS_FALSE:
                    case ERROR_RESPONSE:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), errorModel.getMessage());
                        break;
                }
            }
        });

    }

    public void showDialogConfirm(Context context) {
        // A theme id of 0 makes the builder use the context's default alert dialog theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 0);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because the dialog becomes the view's container once setView is
        // called.
        View dialogView = inflater.inflate(R.layout.dialog_confirm, null);

        builder.setView(dialogView);
        TextView tvTitle = dialogView.findViewById(R.id.tv_tittle);
        TextView tvChangeStatus = dialogView.findViewById(R.id.tv_change_status);
        // Built before the yes button strips anything, so the user sees the number exactly as
        // typed.
        tvTitle.setText(String.format(getString(R.string.msg_add_provider_mobile), "+" + cc + " " + phone));
        tvChangeStatus.setText(getString(R.string.add_provider));

        Button btnYes = dialogView.findViewById(R.id.btn_yes);
        Button btnNo = dialogView.findViewById(R.id.btn_no);
        btnNo.setVisibility(View.VISIBLE);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                progressBar.setVisibility(View.VISIBLE);
                // The number is sent without its leading zero
                if (phone.startsWith("0")) {
                    // replaceFirst treats "0" as a regex matching the first zero, which startsWith
                    // guarantees is at index 0; "0501" becomes "501", and "00501" only becomes
                    // "0501".
                    phone = phone.replaceFirst("0", "");
                }
                mViewModel.addServiceProvider(cc, phone);
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });


        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
        // A transparent window background lets the dialog layout's own shape and edges show
        // instead of the default frame.
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.show();
    }
}
