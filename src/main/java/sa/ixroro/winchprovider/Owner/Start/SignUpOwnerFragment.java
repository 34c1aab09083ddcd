/*
 * Collects owner or broker sign-up details, validates them and submits them as an
 * OwnerRegisterModel. The account-type spinner decides which fields are shown and which checks
 * signUp applies. Document choices and service cities arrive through LiveData observers, which set
 * flags and paths that signUp later reads. onCreateView must run before onActivityCreated, because
 * it reads isEmployee from the arguments. That flag then picks whether cities, registration and
 * errors go through SignUpOwnerViewModel or MultiAccountsListViewModel.
 */
package sa.ixroro.winchprovider.Owner.Start;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import java.util.ArrayList;
import java.util.Arrays;

import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.Owner.Model.OwnerRegisterModel;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Messages.Fragments.ChoosePictureFragment;
import sa.ixroro.winchprovider.Ui.MultiAccount.MultiAccountsListViewModel;
import sa.ixroro.winchprovider.Utils.Dialog;
import sa.ixroro.winchprovider.Utils.FileUtils;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.Spinners.GenericSpinnerAdapter;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class SignUpOwnerFragment extends Fragment implements  View.OnClickListener{
    /**
     * Scoped to the activity, so other fragments of the same activity get this same instance from
     * ViewModelProvider. Document-file observation always uses it, even in employee mode.
     */
    private SignUpOwnerViewModel mViewModel;
    /**
     * Only created when isEmployee is true; in that mode it supplies cities, registration and
     * errors. Any use of it outside that mode would hit a null.
     */
    private MultiAccountsListViewModel mViewModelEmp;
    /**
     * Kept across calls so onCreateView can hand back the already built hierarchy instead of
     * inflating again.
     */
    View view;
    CustomProgressBar progressBar;
    ImageView icFileOption, icBack;
    TextView tvFileName, tvTermsConditions, tvServiceCities, tvHintAccountType;
    EditText etFullName, etEmail, etCommercialNo, etCompanyName, etTaxNo;
    RelativeLayout selectDoc, serviceCities, selectDocTax;
    Button btnSignUp;
    /**
     * isLoadImage and isLoadImageVat are set only by the docFile and docFileVat observers.
     * isEmployee stays false unless the arguments carry the isEmployee key.
     */
    boolean isLoadImage, isLoadImageVat, isEmployee = false;
    /**
     * urlDoc/docType and urlDocVat/docTypeVat are filled by the file observers. accountType stays
     * null until a real spinner entry is chosen. updateToken comes from the fragment arguments and
     * is passed through to the register model.
     */
    String urlDoc, docType, urlDocVat, docTypeVat, accountType, updateToken;
    /**
     * True only while the latest cities string from the active view model is non-empty; signUp
     * refuses to continue while it is false.
     */
    private boolean selectedCities;
    LinearLayout llInformation, docConitainer, docTaxConitainer;
    TextView tvFileNameTax;
    CheckBox checkBoxVatReg;
    ImageView icFileOptionTax;
    Spinner accountTypeSpinner;

    public static SignUpOwnerFragment newInstance() {
        return new SignUpOwnerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning the cached view skips inflation, initView and listener wiring when the
        // fragment's view is recreated. Text, visibility and spinner state therefore survive
        // returning from a pushed screen.
        if (view != null) return view;
        view = inflater.inflate(R.layout.sign_up_owner_fragment, container,
                false);
        Utils.setupUIForKeyBoard(view.findViewById(R.id.parent), getActivity());
        initView();
        checkBoxTaxListener();
        // getArguments() is dereferenced here without a check, so this fragment is expected to be
        // opened with an arguments bundle.
        updateToken = getArguments().getString("updateToken");
        checkEmployee();
        return view;
    }


    /**
     * Reads the employee flag before onActivityCreated, which branches on it to choose which view
     * model and observers to use.
     */
    private void checkEmployee() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("isEmployee")) {
                isEmployee = bundle.getBoolean("isEmployee", false);
            }
        }
    }

    /**
     * Binds every view field and routes clicks on the clickable ones to onClick. The spinner gets
     * its own listener at the end.
     */
    private void initView() {
        llInformation = view.findViewById(R.id.llInformation);
        docConitainer = view.findViewById(R.id.docConitainer);
        icBack = view.findViewById(R.id.ic_arrow_back);
        tvTermsConditions = view.findViewById(R.id.tvTermsConditions);
        tvServiceCities = view.findViewById(R.id.tvServiceCities);
        tvHintAccountType = view.findViewById(R.id.tvHintAccountType);
        tvFileName = view.findViewById(R.id.tvFileName);
        etFullName = view.findViewById(R.id.etFullName);
        etCompanyName = view.findViewById(R.id.etCompanyName);
        etEmail = view.findViewById(R.id.etEmail);
        etCommercialNo = view.findViewById(R.id.etCommercialNo);
        progressBar = view.findViewById(R.id.bar);
        selectDoc = view.findViewById(R.id.selectDoc);
        serviceCities = view.findViewById(R.id.serviceCities);
        icFileOption = view.findViewById(R.id.icFileOption);
        btnSignUp = view.findViewById(R.id.btn_sign_up);
        checkBoxVatReg = view.findViewById(R.id.checkBox_vat_reg);
        etTaxNo = view.findViewById(R.id.et_tax_no);
        docTaxConitainer = view.findViewById(R.id.docTaxConitainer);
        selectDocTax = view.findViewById(R.id.selectDocTax);
        tvFileNameTax = view.findViewById(R.id.tv_file_name_tax);
        icFileOptionTax = view.findViewById(R.id.ic_file_option_tax);
        accountTypeSpinner = view.findViewById(R.id.accountTypeSpinner);

        selectDocTax.setOnClickListener(this);
        progressBar.setOnClickListener(this);
        tvTermsConditions.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);
        selectDoc.setOnClickListener(this);
        icBack.setOnClickListener(this);
        serviceCities.setOnClickListener(this);
        listenerAccountTypeSpinner();
    }

    /**
     * Fills the account-type spinner from the string array plus one blank trailing entry. The
     * spinner starts at the position equal to the adapter's count, and the listener treats that
     * same position as "nothing chosen yet".
     */
    private void listenerAccountTypeSpinner() {
        String[] accountTypesArray = getContext().getResources().
                getStringArray(R.array.array_account_type_owner);
        ArrayList<String> accountTypes = new ArrayList<>(Arrays.asList(accountTypesArray));
        // The extra blank item gives the spinner a neutral entry to show before the user picks a
        // type.
        accountTypes.add(" ");
        GenericSpinnerAdapter adapterAccountType = new GenericSpinnerAdapter<>
                (getContext(), R.layout.support_simple_spinner_dropdown_item, accountTypes);
        accountTypeSpinner.setAdapter(adapterAccountType);
        // The same getCount() value is compared against in onItemSelected, so the initial
        // selection hides llInformation and shows the hint.
        accountTypeSpinner.setSelection(adapterAccountType.getCount());

        accountTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 3 must match the order of array_account_type_owner. Both owner
                // types show company name, commercial number and document; both broker types show
                // only the full-name field.
                if (position != adapterAccountType.getCount()) {
                    tvHintAccountType.setVisibility(View.GONE);
                    switch (position) {
                        case 0:
                            // النقل الكبير
                            accountType = "transport_owner";
                            etFullName.setVisibility(View.GONE);
                            etCompanyName.setVisibility(View.VISIBLE);
                            etCommercialNo.setVisibility(View.VISIBLE);
                            docConitainer.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            //نقل مبرد
                            accountType = "refrigerated_owner";
                            etFullName.setVisibility(View.GONE);
                            etCompanyName.setVisibility(View.VISIBLE);
                            etCommercialNo.setVisibility(View.VISIBLE);
                            docConitainer.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            // شركة الوساطة للنقل العام
                            accountType = "transport_broker";
                            etFullName.setVisibility(View.VISIBLE);
                            etCompanyName.setVisibility(View.GONE);
                            etCommercialNo.setVisibility(View.GONE);
                            docConitainer.setVisibility(View.GONE);
                            break;
                        case 3:
                            //شركة الوساطة للأثاث
                            accountType = "furniture_broker";
                            etFullName.setVisibility(View.VISIBLE);
                            etCompanyName.setVisibility(View.GONE);
                            etCommercialNo.setVisibility(View.GONE);
                            docConitainer.setVisibility(View.GONE);
                            break;
                    }
                    // Shown for any real selection, so the form stays hidden until a type is
                    // picked.
                    llInformation.setVisibility(View.VISIBLE);
                } else {
                    tvHintAccountType.setVisibility(View.VISIBLE);
                    llInformation.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity-scoped provider lets this fragment read values posted to the same view
        // model by other screens of the activity.
        mViewModel = new ViewModelProvider(getActivity()).get(SignUpOwnerViewModel.class);
        observeDocFile();

        if (isEmployee) {
            mViewModelEmp = new ViewModelProvider(getActivity())
                    .get(MultiAccountsListViewModel.class);
            observeSignUpByEmployee();
            observeCitiesEmployee();
        } else {
            observeSignUp();
            observeCities();
        }
    }

    /**
     * Keeps selectedCities and the summary text in step with the comma-separated city string. For
     * example, "a,b,c" splits into 3 parts and fills the format string with "3".
     */
    private void observeCities() {
        mViewModel.serviceCities()
                .observe(getViewLifecycleOwner(), new Observer<String>() {
                    @Override
                    public void onChanged(String cities) {
                        String[] list = cities.split(",");
                        // The isEmpty test is needed because splitting an empty string still
                        // yields one element, [""], so the length alone would count one city.
                        if (!cities.isEmpty() && list.length != 0) {
                            selectedCities = true;
                            tvServiceCities.setText(String.format(getString(R.string.selcted_city_format), "" + list.length));
                        } else {
                            selectedCities = false;
                            // Clearing the text lets the layout fall back to its hint when no city
                            // is chosen.
                            tvServiceCities.setText(null);
                        }
                    }
                });
    }

    /**
     * Same handling as observeCities, but it reads the employee view model. In employee mode the
     * city count and selectedCities come from MultiAccountsListViewModel instead.
     */
    private void observeCitiesEmployee() {
        mViewModelEmp.serviceCities()
                .observe(getViewLifecycleOwner(), new Observer<String>() {
                    @Override
                    public void onChanged(String cities) {
                        String[] list = cities.split(",");
                        if (!cities.isEmpty() && list.length != 0) {
                            selectedCities = true;
                            tvServiceCities.setText(String.format(getString(R.string.selcted_city_format), "" + list.length));
                        } else {
                            selectedCities = false;
                            tvServiceCities.setText(null);
                        }
                    }
                });
    }

    /**
     * Shows the picker dialog through the parent fragment manager. The string passed is
     * "winchOwner" for the commercial document and "vatReg" for the VAT document.
     */
    private void openDialogChooseImage(String fromWhere) {
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        ChoosePictureFragment.FromWhere(fromWhere).show(ft, null);
    }

    /**
     * Turns each chosen document Uri into a file path, a type string and a file name label. A null
     * Uri resets the flag, the label and the icon.
     */
    private void observeDocFile() {
        mViewModel.docFile()
                .observe(getViewLifecycleOwner(), new Observer<Uri>() {
                    @Override
                    public void onChanged(Uri uri) {
                        if (uri != null) {
                            isLoadImage = true;
                            // Image is assumed first; when Utils.getPath returns null, the
                            // FileUtils result is used and the type is switched to "pdf".
                            docType = "image";
                            urlDoc = Utils.getPath(uri);
                            if (urlDoc == null) {
                                urlDoc = FileUtils.getPath(getContext(), uri);
                                docType = "pdf";
                            }
                            // Keeps only the part after the last slash. "/storage/docs/cr.pdf"
                            // becomes "cr.pdf", and a path with no slash gives index -1 + 1 = 0,
                            // so the whole string is shown.
                            tvFileName.setText(urlDoc.substring(urlDoc.lastIndexOf("/") + 1));
                            icFileOption.setImageResource(R.drawable.ic_edit_file);
                        } else {
                            isLoadImage = false;
                            tvFileName.setText(null);
                            icFileOption.setImageResource(R.drawable.ic_plus_image);
                        }
                    }
                });

        // Mirror of the commercial-document observer for the VAT certificate, writing the *Vat
        // fields that signUp copies only when the VAT box is ticked.
        mViewModel.docFileVat()
                .observe(getViewLifecycleOwner(), new Observer<Uri>() {
                    @Override
                    public void onChanged(Uri uri) {
                        if (uri != null) {
                            isLoadImageVat = true;
                            docTypeVat = "image";
                            urlDocVat = Utils.getPath(uri);
                            if (urlDocVat == null) {
                                urlDocVat = FileUtils.getPath(getContext(), uri);
                                docTypeVat = "pdf";
                            }
                            tvFileNameTax.setText(urlDocVat.substring(urlDocVat.lastIndexOf("/") + 1));
                            icFileOptionTax.setImageResource(R.drawable.ic_edit_file);
                        } else {
                            isLoadImageVat = false;
                            tvFileNameTax.setText(null);
                            icFileOptionTax.setImageResource(R.drawable.ic_plus_image);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. The progress bar is registered too but has no case, so clicks on
        // it are absorbed without doing anything.
        switch (v.getId()) {
            case R.id.btn_sign_up:
                signUp();
                break;

            case R.id.selectDoc:
                openDialogChooseImage("winchOwner");
                break;

            case R.id.selectDocTax:
                openDialogChooseImage("vatReg");
                break;

            case R.id.serviceCities:
                Navigation.findNavController(view)
                        .navigate(R.id.action_global_serviceCitiesOwnerFragment);
                break;

            case R.id.tvTermsConditions:
                Navigation.findNavController(view)
                        .navigate(R.id.action_global_termsFragment);
                break;
            case R.id.ic_arrow_back:
                Navigation.findNavController(view)
                        .popBackStack();
                break;
        }
    }

    /**
     * Validates in a fixed order and stops at the first failure, focusing the field or showing a
     * toast. The order is account type, the type-specific fields, cities, email, then the VAT
     * number.
     */
    private void signUp() {
        String fullName = etFullName.getText().toString();
        String companyName = etCompanyName.getText().toString();
        String email = etEmail.getText().toString();
        String commercialNo = etCommercialNo.getText().toString();
        String taxNo = etTaxNo.getText().toString();

        // A null accountType means the spinner is still on its blank entry.
        if (InputValidatorHelper.isNullOrEmpty(accountType)) {
            Toast.makeText(getContext(), getString(R.string.select_account_type), Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the two owner types need a commercial number, a company name and an uploaded
        // document. Broker types need only a valid full name.
        if (accountType.equals("transport_owner")
                || accountType.equals("refrigerated_owner")) {

            if (InputValidatorHelper.isNullOrEmpty(commercialNo)) {
                etCommercialNo.requestFocus();
                etCommercialNo.setError(getString(R.string.cant_empty));
                return;
            }

            if (InputValidatorHelper.isNullOrEmpty(companyName)
                    || !InputValidatorHelper.isPersonName(companyName)) {
                etCompanyName.requestFocus();
                etCompanyName.setError(getString(R.string.valid_name));
                return;
            }

            if (!isLoadImage) {
                Toast.makeText(getContext(), getString(R.string.upload_image_commerical),
                        Toast.LENGTH_SHORT).show();
                return;
            }

        } else {
            if (InputValidatorHelper.isNullOrEmpty(fullName)
                    || !InputValidatorHelper.isPersonName(fullName)) {
                etFullName.requestFocus();
                etFullName.setError(getString(R.string.valid_name));
                return;
            }
        }

        // selectedCities comes from whichever cities observer is active, so this check uses the
        // employee list in employee mode.
        if (!selectedCities) {
            Toast.makeText(getContext(), getString(R.string.please_select_service_cities),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (InputValidatorHelper.isNullOrEmpty(email)
                || !InputValidatorHelper.isValidEmail(email)) {
            etEmail.requestFocus();
            etEmail.setError(getString(R.string.valid_email));
            return;
        }

        // The tax number is required only when the VAT box is ticked. The VAT document is not
        // required at all.
        if (checkBoxVatReg.isChecked()) {
            if (InputValidatorHelper.isNullOrEmpty(taxNo)) {
                etTaxNo.requestFocus();
                etTaxNo.setError(getString(R.string.valid_vat));
                return;
            }
        }

        OwnerRegisterModel ownerRegisterModel = new OwnerRegisterModel();
        // Empty fields are left unset so hidden inputs add nothing to the model. The company name,
        // however, is always set, even when empty for broker types.
        if (!InputValidatorHelper.isNullOrEmpty(fullName)) {
            ownerRegisterModel.setFullName(fullName);
        }
        if (!InputValidatorHelper.isNullOrEmpty(commercialNo)) {
            ownerRegisterModel.setCommercial(commercialNo);
        }
        ownerRegisterModel.setCompanyName(companyName);
        ownerRegisterModel.setEmail(email);

        // urlDoc and docType keep the last file chosen even if the account type was later changed
        // to a broker type, so such a document is still attached.
        if (!InputValidatorHelper.isNullOrEmpty(urlDoc)) {
            ownerRegisterModel.setUrlDoc(urlDoc);
        }
        if (!InputValidatorHelper.isNullOrEmpty(docType)) {
            ownerRegisterModel.setDocType(docType);
        }
        ownerRegisterModel.setAccountType(accountType);
        ownerRegisterModel.setUpdateToken(updateToken);

        ownerRegisterModel.setHasVatReg(checkBoxVatReg.isChecked());
        if (checkBoxVatReg.isChecked()) {

            ownerRegisterModel.setVatNumber(taxNo);

            // The VAT document path and its type are set together, so the model never carries one
            // without the other.
            if (!InputValidatorHelper.isNullOrEmpty(urlDocVat)) {
                ownerRegisterModel.setUrlDocVat(urlDocVat);
                ownerRegisterModel.setDocTypeVat(docTypeVat);
            }
        }

        // The button stays disabled until a success or error observer re-enables it, which blocks
        // repeat submissions while a request is pending.
        progressBar.setVisibility(View.VISIBLE);
        btnSignUp.setEnabled(false);

        // Sends to the same view model whose observers were registered in onActivityCreated, so
        // the result reaches the matching success and error handlers.
        if (isEmployee) {
            mViewModelEmp.registerOwner(ownerRegisterModel);
        } else {
            mViewModel.registerOwner(ownerRegisterModel);
        }
    }

    /**
     * Shows the VAT document area only while the box is ticked; the tax-number check in signUp
     * follows the same checkbox state.
     */
    private void checkBoxTaxListener() {
        checkBoxVatReg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    docTaxConitainer.setVisibility(View.VISIBLE);
                } else {
                    docTaxConitainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * On success it passes the returned winch id and hideIndicator=true to the sign-up done
     * screen.
     */
    private void observeSignUp() {
        mViewModel.isRegister()
                .observe(getViewLifecycleOwner(), new Observer<User>() {
                    @Override
                    public void onChanged(User user) {
                        progressBar.setVisibility(View.GONE);
                        btnSignUp.setEnabled(true);

                        Bundle bundle = new Bundle();
                        bundle.putString("id", user.getWinchId());
                        bundle.putBoolean("hideIndicator", true);

                        Navigation.findNavController(view)
                                .navigate(R.id.action_global_signUpDoneFragment, bundle);
                    }
                });

        // Every error re-enables the form. Only no-internet, status-false and error-response types
        // open a dialog; any other type just hides the progress bar.
        mViewModel.onError()
                .observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
                    @Override
                    public void onChanged(ErrorModel errorModel) {
                        progressBar.setVisibility(View.GONE);
                        btnSignUp.setEnabled(true);
                        switch (errorModel.getType()) {
                            // Both no-internet variants share the fixed no-internet message, while
                            // server-side failures show the message carried by the ErrorModel.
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

    /**
     * Employee counterpart of observeSignUp: success arrives through userData() of
     * MultiAccountsListViewModel and leads to the same done screen with the same arguments.
     */
    private void observeSignUpByEmployee() {
        mViewModelEmp.userData()
                .observe(getViewLifecycleOwner(), new Observer<User>() {
                    @Override
                    public void onChanged(User user) {
                        progressBar.setVisibility(View.GONE);
                        btnSignUp.setEnabled(true);

                        Bundle bundle = new Bundle();
                        bundle.putString("id", user.getWinchId());
                        bundle.putBoolean("hideIndicator", true);

                        Navigation.findNavController(view)
                                .navigate(R.id.action_global_signUpDoneFragment, bundle);
                    }
                });

        // Same error handling as observeSignUp, attached to the employee view model so failures of
        // employee registrations re-enable the form.
        mViewModelEmp.onError()
                .observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
                    @Override
                    public void onChanged(ErrorModel errorModel) {
                        progressBar.setVisibility(View.GONE);
                        btnSignUp.setEnabled(true);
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

}
