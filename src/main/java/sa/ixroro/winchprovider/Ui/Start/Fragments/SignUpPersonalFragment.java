/*
 * Second sign-up step: gathers names, nationality, city, ID number, an optional invitation code
 * and three images (personal, identity, driving license), then submits them through
 * SignUpPersonalViewModel. The view model is taken from the activity, so selections held there
 * outlive this fragment's view. Observers copy each selection into its label, preview and the
 * local fields and flags that validation reads. setPersonalInformation checks the inputs in a
 * fixed order, builds a PersonalInformation with the update token from the arguments and hands it
 * to the view model. On success it navigates to the car step with the same arguments bundle.
 */
package sa.ixroro.winchprovider.Ui.Start.Fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.CityV2;
import sa.ixroro.winchprovider.Model.Nationality;
import sa.ixroro.winchprovider.Model.PersonalInformation;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.SearchCity.DialogSearchNationality;
import sa.ixroro.winchprovider.Ui.SearchCity.SelectCityProfileBottomSheet;
import sa.ixroro.winchprovider.Ui.Start.ViewModel.SignUpPersonalViewModel;
import sa.ixroro.winchprovider.Utils.Dialog;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class SignUpPersonalFragment extends Fragment implements View.OnClickListener {

    private SignUpPersonalViewModel mViewModel;
    private String countryCode;
    private LinearLayout llAddIdentity, llAddDrivingLicense;
    private RelativeLayout rlIdentity, rlDrivingLicense, rlImageIdentity, rlImageDrivingLicense,rlCity,rlNationality;
    private ImageView ivIdentity, ivDrivingLicense, icRemoveIdentity, icRemoveDrivingLicense;
    /**
     * Request values handed to ChoosePictureSignUpFragment to say which image slot a pick is for;
     * the three values are distinct.
     */
    public static final int PICK_IMAGE_IDENTITY = 0;
    public static final int PICK_IMAGE_DRIVING_LICENSE = 1;
    public static final int PICK_IMAGE_PERSONAL_IMAGE = 6;
    private TextView tvNationality,tvCity;
    /**
     * Set only by the nationality observer; null means nothing chosen yet, which blocks
     * submission.
     */
    private Nationality userNationality;
    /**
     * Set only by the city observer; null blocks submission.
     */
    private CityV2 userCity;
    /**
     * Each flag mirrors whether its view-model image is non-null and is written only by the
     * matching observer; validation reads them.
     */
    private Boolean isLoadIdentity = false, isLoadDrivingLicense = false,isLoadPersonalImage=false;
    private CustomProgressBar progressBar;
    private EditText etFirstName, etLastName, etEmail, etIdNumber,etCodeInvite;
    private Button btnContinue;
    private ImageView ivUser;
    private FrameLayout flImg;
    /**
     * Read from the fragment arguments and copied into the submitted PersonalInformation.
     */
    private String updateToken;
    View view;

    public static SignUpPersonalFragment newInstance() {
        return new SignUpPersonalFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.sign_up_personal_fragment, container, false);
        Utils.setupUIForKeyBoard(view.findViewById(R.id.parent), getActivity());
        initView(view);
        // Runs after initView, because it writes to the invitation field that initView looks up.
        checkCodeInvitation();
        // Requires arguments to be set; null arguments would throw a NullPointerException here.
        updateToken=getArguments().getString("updateToken");
        return view;
    }

    private void checkCodeInvitation() {
        // When a stored invitation code exists, it is filled in and the field is locked, so the
        // user cannot change it.
        String code=SharedPreferenceManager.getInstance().getCodeInvitation(getContext());
        if(!InputValidatorHelper.isNullOrEmpty(code)){
            etCodeInvite.setText(code);
            etCodeInvite.setEnabled(false);
        }
    }

    private void initView(View view) {
        tvNationality=view.findViewById(R.id.tv_nationality);
        tvCity=view.findViewById(R.id.tv_city);
        progressBar = view.findViewById(R.id.bar);
        ivUser = view.findViewById(R.id.iv_user);
        flImg=view.findViewById(R.id.fl_img);
        etCodeInvite=view.findViewById(R.id.et_code_invitation);
        etFirstName = view.findViewById(R.id.et_first_name);
        etLastName = view.findViewById(R.id.et_last_name);
        etEmail = view.findViewById(R.id.et_email);
        etIdNumber = view.findViewById(R.id.et_id_number);
        btnContinue = view.findViewById(R.id.btn_continue);
        ImageView icArrowBack = view.findViewById(R.id.ic_arrow_back);
        ivIdentity = view.findViewById(R.id.iv_identity);
        ivDrivingLicense = view.findViewById(R.id.iv_driving_license);
        icRemoveIdentity = view.findViewById(R.id.ic_remove_identity);
        icRemoveDrivingLicense = view.findViewById(R.id.ic_remove_driving_license);

        rlIdentity = view.findViewById(R.id.rl_identity);
        rlDrivingLicense = view.findViewById(R.id.rl_driving_license);
        rlImageIdentity = view.findViewById(R.id.rl_image_identity);
        rlImageDrivingLicense = view.findViewById(R.id.rl_image_driving_license);
        rlCity=view.findViewById(R.id.rl_city);
        rlNationality=view.findViewById(R.id.rl_nationality);

        llAddIdentity = view.findViewById(R.id.ll_add_identity);
        llAddDrivingLicense = view.findViewById(R.id.ll_add_driving_license);

        btnContinue.setOnClickListener(this);
        flImg.setOnClickListener(this);
        rlIdentity.setOnClickListener(this);
        rlDrivingLicense.setOnClickListener(this);
        rlCity.setOnClickListener(this);
        rlNationality.setOnClickListener(this);
        icRemoveIdentity.setOnClickListener(this);
        icRemoveDrivingLicense.setOnClickListener(this);
        icArrowBack.setOnClickListener(this);
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Activity scope shares one view model instance with anything else in the same activity
        // that asks for SignUpPersonalViewModel.
        mViewModel = new ViewModelProvider(getActivity()).get(SignUpPersonalViewModel.class);
        // Runs after mViewModel is assigned, because it may write the selected services.
        isFurnitureServices();
        observeCity();
        observeNationality();
        observeImageIdentity();
        observePersonalImage();
        observeDrivingLicenseImage();
        observeOnUpdateRegister();
    }
    private void isFurnitureServices() {
        // Acts only when the furnitureServices argument is present and true; otherwise the
        // selected services are left untouched.
        if(getArguments()!=null){
            if (getArguments().containsKey("furnitureServices")){
                boolean furnitureServices = getArguments().getBoolean("furnitureServices");
                if(furnitureServices){
                    List<Integer> list=new ArrayList<>();
                    // Passes a single-entry list holding 3 as the selected services.
                    list.add(3);
                    mViewModel.setSelectedServices(list);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ic_arrow_back:
                Navigation.findNavController(this.view).popBackStack();
                break;
            case R.id.rl_identity:
                openDialogChooseImage(PICK_IMAGE_IDENTITY);
                break;
            case R.id.rl_driving_license:
                openDialogChooseImage(PICK_IMAGE_DRIVING_LICENSE);
                break;
            case R.id.ic_remove_identity:
                mViewModel.removeImageIdentity();
                break;
            case R.id.ic_remove_driving_license:
                mViewModel.removeImageDrivingLicense();
                break;
            case R.id.fl_img:
                openDialogChooseImage(PICK_IMAGE_PERSONAL_IMAGE);
                break;
            case R.id.btn_continue:
                setPersonalInformation();
                break;
            case R.id.rl_city:
                // The chosen city is expected to come back through getSelectedCity, which
                // observeCity listens to.
                new SelectCityProfileBottomSheet().show(getParentFragmentManager(),"SelectCityProfileBottomSheet");
                break;
            case R.id.rl_nationality:
                // Shown with a fresh transaction and no tag.
                new DialogSearchNationality().show(getParentFragmentManager().beginTransaction(), null);
                break;
        }
    }



    private void openDialogChooseImage(int fromWhere) {
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        // fromWhere tells the dialog which of the three image slots the pick belongs to.
        ChoosePictureSignUpFragment dialogFragment = ChoosePictureSignUpFragment.FromWhere(fromWhere);
        dialogFragment.show(ft, null);
    }

    private void observeCity() {
        mViewModel.getSelectedCity().observe(getViewLifecycleOwner(), new Observer<CityV2>() {
            @Override
            public void onChanged(CityV2 cityV2) {
                // Assumes a non-null city; a null emission would throw here.
                tvCity.setText(cityV2.getName());
                userCity=cityV2;
            }
        });
    }
    private void observeNationality() {
        mViewModel.getSelectedNationality().observe(getViewLifecycleOwner(), new Observer<Nationality>() {
            @Override
            public void onChanged(Nationality nationality) {
                // Assumes a non-null nationality, the same as the city observer.
                tvNationality.setText(nationality.getName());
                userNationality=nationality;
            }
        });
    }

    private void observePersonalImage() {
        mViewModel.userImage().observe(getViewLifecycleOwner(), new Observer<Uri>() {
            @Override
            public void onChanged(Uri uri) {
                // A null Uri means the personal image was cleared; only the flag is reset and the
                // preview is left as is.
                if (uri != null) {
                    isLoadPersonalImage = true;
                    // Loads the picked image into the avatar with a circular crop.
                    Glide.with(getContext())
                            .load(uri)
                            .transform(new CircleCrop())
                            .into(ivUser);
                } else {
                    isLoadPersonalImage = false;
                }
            }
        });
    }

    private void observeImageIdentity() {
        mViewModel.identityImage().observe(getViewLifecycleOwner(), new Observer<Uri>() {
            @Override
            public void onChanged(Uri uri) {
                // A non-null Uri swaps the add prompt for the preview; null clears the preview and
                // shows the prompt again.
                if (uri != null) {
                    isLoadIdentity = true;
                    llAddIdentity.setVisibility(View.GONE);
                    rlImageIdentity.setVisibility(View.VISIBLE);
                    // Corner radius is 4dp converted to pixels through Utils.dpToPx.
                    Glide.with(getContext())
                            .load(uri)
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(Utils.dpToPx(4))))
                            .into(ivIdentity);
                } else {
                    isLoadIdentity = false;
                    // Clears the preview, so a removed identity image does not stay visible.
                    ivIdentity.setImageDrawable(null);
                    llAddIdentity.setVisibility(View.VISIBLE);
                    rlImageIdentity.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Same show and hide logic as the identity observer, applied to the driving license views.
     */
    private void observeDrivingLicenseImage() {
        mViewModel.drivingLicenseImage().observe(getViewLifecycleOwner(), new Observer<Uri>() {
            @Override
            public void onChanged(Uri uri) {
                if (uri != null) {
                    isLoadDrivingLicense = true;
                    llAddDrivingLicense.setVisibility(View.GONE);
                    rlImageDrivingLicense.setVisibility(View.VISIBLE);
                    Glide.with(getContext())
                            .load(uri)
                            .transform(new RoundedCorners(Utils.dpToPx(4)))
                            .into(ivDrivingLicense);
                } else {
                    isLoadDrivingLicense = false;
                    ivDrivingLicense.setImageDrawable(null);
                    llAddDrivingLicense.setVisibility(View.VISIBLE);
                    rlImageDrivingLicense.setVisibility(View.GONE);
                }
            }
        });
    }


    private void setPersonalInformation(){
        String firstName = etFirstName.getText().toString();
        String lastName = etLastName.getText().toString();
        String email = etEmail.getText().toString();
        String idNumber = etIdNumber.getText().toString();
        // Checks run in this order: personal image, first name, last name, nationality, city, ID
        // number, identity image, driving license. The first failure shows a message and stops.
        // Email and invitation code are passed on as typed, without checks.
        if (!isLoadPersonalImage) {
            Toast.makeText(getContext(), getString(R.string.please_select_personal), Toast.LENGTH_SHORT).show();
            return;
        }else {
            if (InputValidatorHelper.isNullOrEmpty(firstName) || !InputValidatorHelper.isPersonName(firstName)) {
                etFirstName.requestFocus();
                etFirstName.setError(getString(R.string.valid_name));
                return;
            }else {
                if (InputValidatorHelper.isNullOrEmpty(lastName) || !InputValidatorHelper.isPersonName(lastName)) {
                    etLastName.requestFocus();
                    etLastName.setError(getString(R.string.valid_name));
                    return;
                }else {
                    if (userNationality==null){
                        Toast.makeText(getContext(), getString(R.string.please_select_nationality), Toast.LENGTH_SHORT).show();
                        return;
                    }else
                    if (userCity==null){
                        Toast.makeText(getContext(), getString(R.string.please_select_city), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else if (InputValidatorHelper.isNullOrEmpty(idNumber)) {
                        etIdNumber.requestFocus();
                        etIdNumber.setError(getString(R.string.please_enter_id_number));
                        return;
                    } else if (!isLoadIdentity) {
                        Toast.makeText(getContext(), getString(R.string.please_select_identity), Toast.LENGTH_SHORT).show();
                        return;
                    } else if (!isLoadDrivingLicense) {
                        Toast.makeText(getContext(), getString(R.string.please_select_driving_license), Toast.LENGTH_SHORT).show();
                        return;
                    }else {
                        // Read here, so a value filled from shared preferences is included even
                        // though the field is disabled.
                        String codeInvite=etCodeInvite.getText().toString();
                        PersonalInformation personalInformation = new PersonalInformation();
                        personalInformation.setCc(countryCode);
                        personalInformation.setInvitationCode(codeInvite);
                        personalInformation.setFirstName(firstName);
                        personalInformation.setLastName(lastName);
                        personalInformation.setNationality(userNationality);
                        personalInformation.setCity(userCity);
                        personalInformation.setEmail(email);
                        personalInformation.setIdNumber(idNumber);
                        personalInformation.setUpdateToken(updateToken);
                        // Disabled to block a second submission; both the success and the error
                        // observer enable it again.
                        btnContinue.setEnabled(false);
                        progressBar.setVisibility(View.VISIBLE);
                        mViewModel.setPersonalInformation(personalInformation);
                    }
                }

            }
        }
    }

    private void observeOnUpdateRegister() {
        // On success the UI is reset before navigating, so it is usable again if the user comes
        // back.
        mViewModel.OnUpdate().observe(getViewLifecycleOwner(), new Observer<User>() {
            @Override
            public void onChanged(User user) {
                btnContinue.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                // Forwards this fragment's own arguments, including updateToken and any
                // furnitureServices flag, to the car step.
                Navigation.findNavController(view).navigate(R.id.action_signUpPersonalFragment_to_signUpCarFragment,getArguments());
            }
        });
        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                btnContinue.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                // Unlike the first step, WEEK_INTERNET also gets the no-internet dialog. Other
                // types only reset the button and progress bar.
                switch (errorModel.getType()) {
                    case NO_INTERNET:
                    case WEEK_INTERNET:
                    case NO_INTERNET_REQUEST:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), getString(R.string.no_internet));
                        break;
                    case ERROR_RESPONSE:
                    case STATUS_FALSE:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), errorModel.getMessage());
                        break;
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mViewModel is still null if the fragment is destroyed before onActivityCreated ran,
        // hence the check.
        if (mViewModel != null) {
            if(mViewModel.identityImage()!=null) {
                mViewModel.identityImage().removeObservers(this);
                mViewModel.drivingLicenseImage().removeObservers(this);
            }
        }

    }
}
