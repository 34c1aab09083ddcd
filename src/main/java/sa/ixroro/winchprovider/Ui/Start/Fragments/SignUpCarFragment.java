/*
 * Second step of a provider sign-up: it collects the car's company, model year, plate number and
 * four document photos, then sends them for registration. Selections and images live in an
 * activity-scoped SignUpCarViewModel. This fragment observes its LiveData, mirrors each value into
 * the views and into local fields, and writes picked image URIs back into it. Clicks open dialogs
 * or the picture chooser, and the sign-up button runs checkCarInformation, which validates the
 * local fields, reshapes the plate text into the order sent to the backend and calls
 * registerProvider. The register and error observers end the request by restoring the button and
 * hiding the progress bar.
 */
package sa.ixroro.winchprovider.Ui.Start.Fragments;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import sa.ixroro.winchprovider.Manger.LocaleManager;
import sa.ixroro.winchprovider.Model.CarCompany;
import sa.ixroro.winchprovider.Model.CarInformation;
import sa.ixroro.winchprovider.Model.CarModels;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Start.ViewModel.SignUpCarViewModel;
import sa.ixroro.winchprovider.Ui.Start.ViewModel.SignUpPersonalViewModel;
import sa.ixroro.winchprovider.Utils.Dialog;
import sa.ixroro.winchprovider.Utils.PermissionUtils;
import sa.ixroro.winchprovider.Utils.Spinners.GenericSpinnerAdapter;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

/**
 * Acts as the click listener for its tappable views, and onClick dispatches on the view id.
 */
public class SignUpCarFragment extends Fragment implements View.OnClickListener {

    /**
     * These four request codes double as slot indexes. loadImageGallery passes one as the activity
     * request code, and onActivityResult uses it to pick which image slot receives the returned
     * URI. They differ from 1000, the code used for the permission request.
     */
    public static final int PICK_IMAGE_FRONT = 2;
    public static final int PICK_IMAGE_BACK = 3;
    public static final int PICK_IMAGE_INSURANCE = 4;
    public static final int PICK_IMAGE_CAR_LICENSE = 5;

    Spinner carCompanySpinner, yearSpinner;
    /**
     * Backing lists for the spinner adapters, created empty in spinnersCar.
     */
    private List<CarCompany> listCompanies;
    private List<CarModels> listModels;
    GenericSpinnerAdapter<CarCompany> mCarCompanyAdapter;
    GenericSpinnerAdapter<CarModels> mCarModelsAdapter;
    View view;

    private SignUpCarViewModel mViewModel;
    SignUpPersonalViewModel mPersonalViewModel;

    /**
     * The last company delivered by the view model observer; it is null until one arrives, and
     * checkCarInformation refuses to submit while it is null.
     */
    CarCompany carUser;
    /**
     * updateToken is read from the fragment arguments and copied into the CarInformation sent at
     * registration; yearCar holds the selected year string, and a null or empty value blocks
     * submission.
     */
    String updateToken, yearCar;

    ImageView icArrowBack, icRemoveFront, icRemoveBack, icRemoveInsurance, icRemoveCarLicense, ivBack, ivFront, ivInsurance, ivCarLicense;
    RelativeLayout rlFront, rlBack, rlInsurance, rlCarLicense, rlCarCompany, rlYear, rlImageFront, rlImageBack, rlImageInsurance, rlImageCarLicense;
    LinearLayout llAddFront, llAddBack, llAddInsurance, llAddCarLicense;
    TextView tvTitle, tvOne, tvTwo, tvThree, tvCarCompany, tvFront, tvBack, tvInsurance, tvCarLicense, tvPlateNumber, tvDrivingLicense, tvHintYear;
    Button btnSignUp;
    CustomProgressBar progressBar;

    /**
     * Attaches no arguments, so a caller must set a Bundle with "updateToken" before the view is
     * created.
     */
    public static SignUpCarFragment newInstance() {
        return new SignUpCarFragment();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.sign_up_car_fragment, container, false);
        Utils.setupUIForKeyBoard(view.findViewById(R.id.parent), getActivity());

        // getArguments() returns null when no Bundle was set, and this call would then throw a
        // NullPointerException.
        updateToken = getArguments().getString("updateToken");

        initView(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both view models come from the activity's ViewModelStore, so their values outlive this
        // fragment's view and are shared with any fragment of the same activity that requests the
        // same class.
        mViewModel = new ViewModelProvider(getActivity()).get(SignUpCarViewModel.class);
        mPersonalViewModel = new ViewModelProvider(getActivity()).get(SignUpPersonalViewModel.class);
        mViewModel.CarCompany();

        // Observers are bound to the view lifecycle and registered after the view exists. LiveData
        // hands each active observer its current value, so images and selections picked earlier
        // are shown again after the view is recreated.
        observeFrontImage();
        observeBackImage();
        observeInsuranceImage();
        observeCarLicenseImage();
        observePlateNumber();
        observeOnRegister();
        observeError();
        observeCarCompany();
    }

    /**
     * Looks up the views by id and routes clicks to onClick. The routed views are the sign-up
     * button, the four image areas and their remove icons, the plate number, the back arrow icon,
     * ivBack, and the company and year rows.
     */
    private void initView(View view) {
        //TextView
        tvTitle = view.findViewById(R.id.tv_title);
        tvOne = view.findViewById(R.id.tv_one);
        tvTwo = view.findViewById(R.id.tv_two);
        tvThree = view.findViewById(R.id.tv_three);
        tvCarCompany = view.findViewById(R.id.tv_car_company);
        tvFront = view.findViewById(R.id.tv_front);
        tvBack = view.findViewById(R.id.tv_back);
        tvInsurance = view.findViewById(R.id.tv_insurance);
        tvCarLicense = view.findViewById(R.id.tv_car_license);
        tvPlateNumber = view.findViewById(R.id.tv_plate_number);
        progressBar = view.findViewById(R.id.bar);
        tvHintYear = view.findViewById(R.id.tv_hint_year);

        //RelativeLayout
        rlFront = view.findViewById(R.id.rl_front);
        rlBack = view.findViewById(R.id.rl_back);
        rlInsurance = view.findViewById(R.id.rl_insurance);
        rlCarLicense = view.findViewById(R.id.rl_car_license);
        rlCarCompany = view.findViewById(R.id.rl_car_company);
        rlYear = view.findViewById(R.id.rl_year);
        rlImageFront = view.findViewById(R.id.rl_image_front);
        rlImageBack = view.findViewById(R.id.rl_image_back);
        rlImageInsurance = view.findViewById(R.id.rl_image_insurance);
        rlImageCarLicense = view.findViewById(R.id.rl_image_car_license);

        //LinearLayout
        llAddFront = view.findViewById(R.id.ll_add_front);
        llAddBack = view.findViewById(R.id.ll_add_back);
        llAddInsurance = view.findViewById(R.id.ll_add_insurance);
        llAddCarLicense = view.findViewById(R.id.ll_add_car_license);

        //ImageView
        icArrowBack = view.findViewById(R.id.ic_arrow_back);
        ivFront = view.findViewById(R.id.iv_front);
        ivBack = view.findViewById(R.id.iv_back);
        ivInsurance = view.findViewById(R.id.iv_insurance);
        ivCarLicense = view.findViewById(R.id.iv_car_license);
        icRemoveFront = view.findViewById(R.id.ic_remove_front);
        icRemoveBack = view.findViewById(R.id.ic_remove_back);
        icRemoveInsurance = view.findViewById(R.id.ic_remove_insurance);
        icRemoveCarLicense = view.findViewById(R.id.ic_remove_car_license);

        //Button
        btnSignUp = view.findViewById(R.id.btn_sign_up);

        //Spinner
        carCompanySpinner = view.findViewById(R.id.car_company_spinner);
        yearSpinner = view.findViewById(R.id.year_spinner);

        btnSignUp.setOnClickListener(this);

        rlFront.setOnClickListener(this);
        rlBack.setOnClickListener(this);
        rlInsurance.setOnClickListener(this);
        rlCarLicense.setOnClickListener(this);

        icRemoveFront.setOnClickListener(this);
        icRemoveBack.setOnClickListener(this);
        icRemoveInsurance.setOnClickListener(this);
        icRemoveCarLicense.setOnClickListener(this);

        tvPlateNumber.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        icArrowBack.setOnClickListener(this);

        rlCarCompany.setOnClickListener(this);
        rlYear.setOnClickListener(this);


    }

    private void observeCarCompany() {
        mViewModel.getSelectedCarCompany().observe(getViewLifecycleOwner(), new Observer<CarCompany>() {
            @Override
            public void onChanged(CarCompany carUser) {
                // Shows the chosen company name and keeps the object for checkCarInformation,
                // which puts it into the CarInformation.
                tvCarCompany.setText(carUser.getName());
                SignUpCarFragment.this.carUser = carUser;
            }
        });

        mViewModel.getSelectedYear().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String yearCar) {
                // The year is kept as the string the view model posts and shown in place of the
                // hint text.
                SignUpCarFragment.this.yearCar = yearCar;
                tvHintYear.setText(yearCar);
            }
        });
    }

    /**
     * Builds spinner pickers: adapters over the empty company and model lists, and a year list.
     * The listeners toggle the hint views by comparing the selected position with the adapter
     * count.
     */
    @Deprecated
    private void spinnersCar() {
        listCompanies = new ArrayList<>();
        listModels = new ArrayList<>();
        mCarCompanyAdapter = new GenericSpinnerAdapter<>(getContext(), R.layout.support_simple_spinner_dropdown_item, listCompanies);
        mCarModelsAdapter = new GenericSpinnerAdapter<>(getContext(), R.layout.support_simple_spinner_dropdown_item, listModels);
        carCompanySpinner.setAdapter(mCarCompanyAdapter);

        carCompanySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != mCarCompanyAdapter.getCount()) {
                    tvCarCompany.setVisibility(View.GONE);

                } else
                    tvCarCompany.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //Year, newest first
        ArrayList<String> carYears = new ArrayList<>();
        // For a current year Y, the loop adds Y − 1980 + 1 strings, and a blank entry is appended
        // after them.
        for (int i = Calendar.getInstance().get(Calendar.YEAR); i >= 1980; i--) {
            carYears.add(Integer.toString(i));
        }
        carYears.add(" ");
        GenericSpinnerAdapter<String> adapterYear = new GenericSpinnerAdapter<>(getContext(), R.layout.support_simple_spinner_dropdown_item, carYears);
        yearSpinner.setAdapter(adapterYear);
        yearSpinner.setSelection(adapterYear.getCount());

        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position != adapterYear.getCount()) {
                    tvHintYear.setVisibility(View.GONE);

                } else
                    tvHintYear.setVisibility(View.VISIBLE);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void checkCarInformation() {
        // The display puts a space before each letter (see observePlateNumber), and stripping them
        // restores the compact form, e.g. "1234 A B D" becomes "1234ABD".
        String plateNumber = tvPlateNumber.getText().toString().replaceAll(" ", "");

        // Checks run in a fixed order: company, year, plate, then the front, back, insurance and
        // car license images. Only the first failure is shown as a toast, and nothing is sent
        // until every check passes.
        if (carUser == null)
            Toast.makeText(getContext(), getString(R.string.please_select_car_company), Toast.LENGTH_SHORT).show();
        else if (yearCar == null || yearCar.isEmpty())
            Toast.makeText(getContext(), getString(R.string.please_select_year), Toast.LENGTH_SHORT).show();
        else if (plateNumber == null || plateNumber.isEmpty())
            Toast.makeText(getContext(), getString(R.string.please_select_plate_number), Toast.LENGTH_SHORT).show();
        else if (!isLoadFront)
            Toast.makeText(getContext(), getString(R.string.please_add_image_front), Toast.LENGTH_SHORT).show();
        else if (!isLoadBack)
            Toast.makeText(getContext(), getString(R.string.please_add_image_back), Toast.LENGTH_SHORT).show();
        else if (!isLoadInsurance)
            Toast.makeText(getContext(), getString(R.string.please_add_insurance), Toast.LENGTH_SHORT).show();
        else if (!isLoadCarLicense)
            Toast.makeText(getContext(), getString(R.string.please_add_car_license), Toast.LENGTH_SHORT).show();
        else {
            // The progress bar is shown and the button disabled so another tap cannot send a
            // second request; observeOnRegister or observeError re-enable the button and hide the
            // bar when the view model answers.
            progressBar.setVisibility(View.VISIBLE);
            btnSignUp.setEnabled(false);

            CarInformation info = new CarInformation();
            info.setCarCompany(carUser);
            info.setCarYear(yearCar);
            // The letter mapping and the swap run only in Arabic. Other languages enter Latin
            // letters in the English order, which goes straight to the reorder.
            if (LocaleManager.getLanguage(getContext()).equals("ar"))
                info.setPlateNumber(repairPlateNumberToBackEnd(replacePlateNumberToEnglish(plateNumber)));
            else
                info.setPlateNumber(repairPlateNumberToBackEnd(plateNumber));

            // The token from the fragment arguments travels with the car data so the registration
            // call can tie it to the earlier step.
            info.setUpdateToken(updateToken);

            // The result arrives asynchronously through onRegister or onError, not as a return
            // value.
            mViewModel.registerProvider(info);
        }
    }

    // Reverses the letter part and the four digits separately: reverse(plate[4..]) + reverse(plate[0..4])
    private String repairPlateNumberToBackEnd(String plate) {
        // Needs at least four characters, or substring throws StringIndexOutOfBoundsException.
        // Worked: "1234ABC" has suffix "ABC", which becomes "CBA", then "4321" is appended, giving
        // "CBA4321".
        StringBuilder number = new StringBuilder();
        if (!LocaleManager.getLanguage(getContext()).equals("en")) {
            String x = plate.substring(0, 4);
            // number is reversed right after the suffix goes in and before the digits are
            // appended, so that reverse() call turns around only the suffix.
            number.append(plate.substring(4)).reverse().append(new StringBuilder().append(x).reverse().toString());

        } else {
            String x = plate.substring(0, 4);
            number.append(plate.substring(4)).reverse().append(new StringBuilder().append(x).reverse().toString());
        }
        return number.toString();
    }

    /**
     * Maps each listed Arabic letter to one Latin letter and leaves digits and unlisted characters
     * unchanged, then reorders the letters.
     */
    private String replacePlateNumberToEnglish(String plate) {
        char[] charArray = plate.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (charArray[i]) {
                case 'ا':
                    charArray[i] = 'A';
                    break;
                case 'ح':
                    charArray[i] = 'J';
                    break;
                case 'د':
                    charArray[i] = 'D';
                    break;
                case 'ر':
                    charArray[i] = 'R';
                    break;
                case 'س':
                    charArray[i] = 'S';
                    break;
                case 'ص':
                    charArray[i] = 'X';
                    break;
                case 'ع':
                    charArray[i] = 'E';
                    break;
                case 'ط':
                    charArray[i] = 'T';
                    break;
                case 'ك':
                    charArray[i] = 'K';
                    break;
                case 'ل':
                    charArray[i] = 'L';
                    break;
                case 'ن':
                    charArray[i] = 'N';
                    break;
                case 'ه':
                    charArray[i] = 'H';
                    break;
                case 'ب':
                    charArray[i] = 'B';
                    break;
                case 'ق':
                    charArray[i] = 'G';
                    break;
                case 'م':
                    charArray[i] = 'Z';
                    break;
                case 'و':
                    charArray[i] = 'U';
                    break;
                case '\u0649':
                    charArray[i] = 'V';
            }
        }

        // Spaces are removed after mapping. The swap below reads indexes 4 and 6, so the compact
        // plate needs at least seven characters, otherwise it throws
        // ArrayIndexOutOfBoundsException.
        char[] fixArray = String.copyValueOf(charArray).replaceAll(" ", "").toCharArray();

        // On a four-digit, three-letter plate, this swaps the first and third letters. Traced with
        // the reorder: "1234ابد" maps to "1234ABD", swaps to "1234DBA", and
        // repairPlateNumberToBackEnd gives "ABD4321". Arabic input therefore keeps its letter
        // order, while Latin input such as "1234ABD" becomes "DBA4321".
        char temp = fixArray[6];
        fixArray[6] = fixArray[4];
        fixArray[4] = temp;

        return String.copyValueOf(fixArray);
    }

    /**
     * check storage permission, then open the gallery
     */

    public void loadImageGallery(int index) {
        // Without the storage permission, this call only requests it with code 1000 and opens no
        // gallery. onRequestPermissionsResult does not start the pick either, so the gallery opens
        // on a later call once the permission is held.
        if (!PermissionUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
        } else {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // The slot constant is the request code, so the picked image returns to
            // onActivityResult under the same constant.
            startActivityForResult(galleryIntent, index);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            int grantPermissionCamera = grantResults[0];
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent leaves every slot unchanged; resultCode is not checked.
        if (data != null) {
            Uri selectedImageUri = data.getData();
            // Request codes other than the four slot constants fall through and are ignored.
            switch (requestCode) {
                case PICK_IMAGE_FRONT:
                    // The URI is set on the view model, not on the view, so the matching observer
                    // updates the preview and its isLoad flag, and the value survives view
                    // recreation.
                    mViewModel.setFrontImage(selectedImageUri);
                    break;
                case PICK_IMAGE_BACK:
                    mViewModel.setBackImage(selectedImageUri);
                    break;
                case PICK_IMAGE_INSURANCE:
                    mViewModel.setInsuranceImage(selectedImageUri);
                    break;
                case PICK_IMAGE_CAR_LICENSE:
                    mViewModel.setCarLicenseImage(selectedImageUri);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views without a matching case, ivBack among them, do nothing here.
        switch (v.getId()) {
            case R.id.btn_sign_up:
                checkCarInformation();
                break;

            case R.id.rl_car_company:
                // The company and year dialogs are shown through the parent fragment manager under
                // fixed tags.
                new DialogCarCompany().show(getParentFragmentManager(), "DialogCarCompany");
                break;

            case R.id.rl_year:
                new DialogYearCar().show(getParentFragmentManager(), "DialogYearCar");
                break;

            case R.id.rl_front:
                openDialogChooseImage(PICK_IMAGE_FRONT);
                break;

            case R.id.rl_back:
                openDialogChooseImage(PICK_IMAGE_BACK);
                break;

            case R.id.rl_insurance:
                openDialogChooseImage(PICK_IMAGE_INSURANCE);
                break;

            case R.id.rl_car_license:
                openDialogChooseImage(PICK_IMAGE_CAR_LICENSE);
                break;

            case R.id.ic_remove_front:
                // Removal also goes through the view model; the observer then receives a null URI,
                // clears the preview and shows the add area again.
                mViewModel.removeFrontImage();
                break;

            case R.id.ic_remove_back:
                mViewModel.removeBackImage();
                break;

            case R.id.ic_remove_insurance:
                mViewModel.removeInsuranceImage();
                break;

            case R.id.ic_remove_car_license:
                mViewModel.removeCarLicenseImage();
                break;

            case R.id.tv_plate_number:
                // The current plate is passed without display spaces under "plateNumber" so the
                // dialog starts from it.
                String plateNumber = tvPlateNumber.getText().toString().replaceAll(" ", "");
                PlateNumberFragment numberFragment = PlateNumberFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putString("plateNumber", plateNumber);
                numberFragment.setArguments(bundle);
                numberFragment.show(getParentFragmentManager(), "plateNumberFragment");
                break;

            case R.id.ic_arrow_back:
                // Pops this destination off the back stack of the NavController that owns the
                // inflated view.
                Navigation.findNavController(view).popBackStack();
        }
    }

    private void openDialogChooseImage(int index) {
        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
        // Shows the picture chooser as a dialog, created with the slot constant and added without
        // a tag in a fresh parent-manager transaction.
        ChoosePictureSignUpFragment.FromWhere(index).show(fragmentTransaction, null);
    }

    /**
     * Each flag mirrors whether the matching LiveData currently holds a URI. The image observers
     * are the only code shown that sets them, and checkCarInformation requires all four to be
     * true.
     */
    Boolean isLoadFront = false;
    Boolean isLoadBack = false;
    Boolean isLoadInsurance = false;
    Boolean isLoadCarLicense = false;

    private void observeOnRegister() {
        mViewModel.onRegister().observe(getViewLifecycleOwner(), new Observer<User>() {
            @Override
            public void onChanged(User user) {
                // Success restores the button and hides progress before leaving the screen, so
                // returning to it does not show a stuck progress bar.
                btnSignUp.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                Bundle bundle = new Bundle();
                // The winch id from the returned User is passed to the done screen under "id",
                // using the NavController found from the view inflated in onCreateView.
                bundle.putString("id", user.getWinchId());
                Navigation.findNavController(view).navigate(R.id.action_global_signUpDoneFragment, bundle);
            }
        });
    }

    private void observeError() {
        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                btnSignUp.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                // Only the listed types show a dialog: the three network types show the fixed
                // no-internet text, and ERROR_RESPONSE and STATUS_FALSE show the error model's
                // message. Any other type only resets the button and progress bar.
                switch (errorModel.getType()) {
                    case WEEK_INTERNET:
                    case NO_INTERNET:
                    case NO_INTERNET_REQUEST:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong),
                                getString(R.string.no_internet));
                        break;

                    case ERROR_RESPONSE:
                    case STATUS_FALSE:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong),
                                errorModel.getMessage());
                        break;
                }
            }
        });
    }

    private void observePlateNumber() {
        // The fragment's view lifecycle is the owner here, so this observer is removed with the view.
        mViewModel.plateNumber().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Inserts a space before every non-digit, so "1234ABD" displays as "1234 A B D";
                // checkCarInformation and the plate click strip these spaces again.
                char[] plateNumber = s.toCharArray();
                String text = "";
                for (char numbers : plateNumber) {
                    if (!Character.isDigit(numbers))
                        text += " ";
                    text += numbers;
                }
                tvPlateNumber.setText(text);
            }
        });
    }

    /**
     * observe Images live data
     */

    private void observeFrontImage() {
        mViewModel.frontImage().observe(getViewLifecycleOwner(), new Observer<Uri>() {
            @Override
            public void onChanged(Uri uri) {
                // A non-null URI marks the slot loaded, swaps the add area for the preview and
                // loads it with Glide using 4 dp rounded corners. A null URI, as after removal,
                // clears the drawable so the hidden view keeps no old image, and shows the add
                // area again.
                if (uri != null) {
                    isLoadFront = true;
                    llAddFront.setVisibility(View.GONE);
                    rlImageFront.setVisibility(View.VISIBLE);

                    Glide.with(getContext()).load(uri).transform(new RoundedCorners(Utils.dpToPx(4))).into(ivFront);
                } else {
                    isLoadFront = false;
                    ivFront.setImageDrawable(null);
                    llAddFront.setVisibility(View.VISIBLE);
                    rlImageFront.setVisibility(View.GONE);
                }
            }
        });
    }

    private void observeBackImage() {
        mViewModel.backImage().observe(getViewLifecycleOwner(), new Observer<Uri>() {
            @Override
            public void onChanged(Uri uri) {
                // Same pattern as the front image, driving isLoadBack and the back preview.
                if (uri != null) {
                    isLoadBack = true;
                    llAddBack.setVisibility(View.GONE);
                    rlImageBack.setVisibility(View.VISIBLE);

                    Glide.with(getContext()).load(uri).transform(new RoundedCorners(Utils.dpToPx(4))).into(ivBack);
                } else {
                    isLoadBack = false;
                    ivBack.setImageDrawable(null);
                    llAddBack.setVisibility(View.VISIBLE);
                    rlImageBack.setVisibility(View.GONE);
                }

            }
        });
    }

    private void observeInsuranceImage() {
        mViewModel.insuranceImage().observe(getViewLifecycleOwner(), new Observer<Uri>() {
            @Override
            public void onChanged(Uri uri) {
                // Same pattern for the insurance photo and isLoadInsurance.
                if (uri != null) {
                    isLoadInsurance = true;
                    llAddInsurance.setVisibility(View.GONE);
                    rlImageInsurance.setVisibility(View.VISIBLE);

                    Glide.with(getContext()).load(uri).transform(new RoundedCorners(Utils.dpToPx(4))).into(ivInsurance);
                } else {
                    isLoadInsurance = false;
                    ivInsurance.setImageDrawable(null);
                    llAddInsurance.setVisibility(View.VISIBLE);
                    rlImageInsurance.setVisibility(View.GONE);
                }

            }
        });
    }

    private void observeCarLicenseImage() {
        mViewModel.carLicenseImage().observe(getViewLifecycleOwner(), new Observer<Uri>() {
            @Override
            public void onChanged(Uri uri) {
                // Same pattern for the car license photo and isLoadCarLicense.
                if (uri != null) {
                    isLoadCarLicense = true;
                    llAddCarLicense.setVisibility(View.GONE);
                    rlImageCarLicense.setVisibility(View.VISIBLE);

                    Glide.with(getContext()).load(uri).transform(new RoundedCorners(Utils.dpToPx(4))).into(ivCarLicense);
                } else {
                    isLoadCarLicense = false;
                    ivCarLicense.setImageDrawable(null);
                    llAddCarLicense.setVisibility(View.VISIBLE);
                    rlImageCarLicense.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The guard skips cleanup when the view model was never obtained; removeObservers(this)
        // drops observers registered with the fragment itself as owner.
        if (mViewModel != null && mViewModel.backImage() != null) {
            mViewModel.backImage().removeObservers(this);
            mViewModel.frontImage().removeObservers(this);
            mViewModel.insuranceImage().removeObservers(this);
            mViewModel.carLicenseImage().removeObservers(this);
            mViewModel.plateNumber().removeObservers(this);
        }
    }
}
