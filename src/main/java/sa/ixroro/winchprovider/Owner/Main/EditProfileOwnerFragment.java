/*
 * Shows the owner's cached profile from SharedPreferenceManager, refreshes it from the server
 * through the activity-scoped EditProfileOwnerViewModel, and saves the email together with the
 * view model's service cities and any picked avatar. onCreateView inflates the layout once and
 * fills it from the cached User. onActivityCreated then binds the view model, asks for the profile
 * only when mViewModel is still null, and registers the observers. The selectedCities flag and the
 * city count text are written by setUserData and the serviceCities observer, and updateProfile
 * reads the flag. A successful save stores the returned user, shows a toast, pops back and hands
 * the user to MainActivityViewModel.
 */
package sa.ixroro.winchprovider.Owner.Main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.MainActivityViewModel;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.Country;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Messages.Fragments.ChoosePictureFragment;
import sa.ixroro.winchprovider.Utils.CountriesPhone;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.Ui.CountrySpinnerAdapter;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class EditProfileOwnerFragment extends Fragment implements View.OnClickListener {

    private EditProfileOwnerViewModel mViewModel;


    ImageView ivUser;
    CustomProgressBar progressBar;
    FrameLayout changeImage;
    TextView tvFacilityName, tvCity, tvCommercialRegistration, tvVatNumber,
            tvCommercial, tvPhone;
    EditText etEmail;
    ImageView icErrorNoEmail;
    RelativeLayout rlPhone, rlCity,
            rlCommercial, rlCommercialRegistration, rlVatNumber;
    User user;
    View view;
    private CountrySpinnerAdapter spinnerAdapter;
    private List<Country> countries = new ArrayList<>();
    private Spinner spinner;
    /**
     * True once profile data is shown or a non-empty city list arrives, and false after an empty
     * list; updateProfile refuses to save while it is false.
     */
    private boolean selectedCities;


    public static EditProfileOwnerFragment newInstance() {
        return new EditProfileOwnerFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so when this fragment instance comes back from the
        // back stack the same widgets are returned with the typed email still in place, and the
        // cache is not read again.
        if (view != null) {
            return view;
        }
        view = inflater.inflate(R.layout.edit_profile_owner_fragment, container, false);
        setHasOptionsMenu(true);

        // Read before initView because populateCountries matches the spinner entry against
        // user.getCc().
        user = SharedPreferenceManager.getInstance().getUser(getContext());
        Utils.setupUIForKeyBoard(view.findViewById(R.id.parent), getActivity());

        initView();
        setUserData(user);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mViewModel is null only on this instance's first pass, so a rebuilt view re-observes
        // without fetching the profile again. The view model belongs to the activity, so values
        // set by other screens stay visible here.
        boolean firstLoad = mViewModel == null;
        mViewModel = new ViewModelProvider(getActivity()).get(EditProfileOwnerViewModel.class);
        if (firstLoad) mViewModel.profile();
        observeProfile();
    }


    /**
     * Rows for commercial registration and VAT number are hidden when the value is null or empty.
     * An empty email shows the error icon and a hint.
     */
    private void setUserData(User user) {

        tvFacilityName.setText(user.getName());

        if (!InputValidatorHelper.isNullOrEmpty(user.getCommercial_registration_id())) {
            tvCommercialRegistration.setText(user.getCommercial_registration_id());
            rlCommercialRegistration.setVisibility(View.VISIBLE);
        } else {
            rlCommercialRegistration.setVisibility(View.GONE);
        }

        if (!InputValidatorHelper.isNullOrEmpty(user.getTax_no())) {
            tvVatNumber.setText(user.getTax_no());
            rlVatNumber.setVisibility(View.VISIBLE);
        } else {
            rlVatNumber.setVisibility(View.GONE);
        }


        tvPhone.setText(user.getMobile());

        etEmail.setText(user.getEmail());
        if (InputValidatorHelper.isNullOrEmpty(user.getEmail())) {
            icErrorNoEmail.setVisibility(View.VISIBLE);
            etEmail.setHint(getString(R.string.add_your_email));
        } else {
            icErrorNoEmail.setVisibility(View.GONE);
        }


        Glide.with(getContext()).load(user.getAvatar()).transform(new CircleCrop()).into(ivUser);

        // The count is turned into a string and fed to the format resource; for example
        // cities_count 3 gives the argument "3".
        tvCity.setText(String.format(getString(R.string.selcted_city_format), user.getCities_count() + ""));
        // Set even when the count is zero, so saving stays allowed until the serviceCities
        // observer reports an empty list.
        selectedCities = true;
    }

    private void initView() {

        ivUser = view.findViewById(R.id.iv_user);
        progressBar = view.findViewById(R.id.bar);

        changeImage = view.findViewById(R.id.fl_img);
        tvFacilityName = view.findViewById(R.id.tv_facility_name);
        tvCity = view.findViewById(R.id.tv_city);
        tvCommercialRegistration = view.findViewById(R.id.tv_commercial_registration);
        tvVatNumber = view.findViewById(R.id.tv_vat_number);
        tvCommercial = view.findViewById(R.id.tv_commercial);
        icErrorNoEmail = view.findViewById(R.id.ic_error);
        tvPhone = view.findViewById(R.id.tv_phone);
        etEmail = view.findViewById(R.id.et_email);

        rlPhone = view.findViewById(R.id.rl_phone);
        rlCity = view.findViewById(R.id.rl_city);
        rlCommercial = view.findViewById(R.id.rl_commercial);
        rlCommercialRegistration = view.findViewById(R.id.rl_commercial_registration);
        rlVatNumber = view.findViewById(R.id.rl_vat_number);

        Button btnSave = view.findViewById(R.id.btn_save);


        rlPhone.setOnClickListener(this);
        changeImage.setOnClickListener(this);
        rlCity.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        populateCountries();

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items that other parts of the screen added, so this page shows no options menu.
        menu.clear();
    }


    /**
     * The spinner only displays the country: it is disabled and not clickable. It is set to the
     * first entry whose code equals the user's cc; with no match it keeps the adapter's default
     * selection.
     */
    private void populateCountries() {
        spinner = view.findViewById(R.id.country_spinner);
        spinnerAdapter = new CountrySpinnerAdapter(getContext(), countries);
        countries = CountriesPhone.getCountriesSigned();
        spinnerAdapter = new CountrySpinnerAdapter(getContext(), countries);
        spinner.setAdapter(spinnerAdapter);
        spinner.setEnabled(false);
        spinner.setClickable(false);

        for (int i = 0; i < countries.size(); i++) {
            Country country = countries.get(i);
            if (user.getCc().equals(country.code)) {
                spinner.setSelection(i);
                break;
            }
        }
    }


    private void observeProfile() {

        mViewModel.serviceCities().observe(getViewLifecycleOwner(), s -> {
            // The empty check is needed because "".split(",") returns one empty element, which
            // would count as one city. The view model joins cities with ", ", so "a, b" splits
            // into two entries and shows 2.
            String[] array = s.isEmpty() ? new String[0] : s.split(",");
            if (array.length != 0) {
                selectedCities = true;
                tvCity.setText(String.format(getString(R.string.selcted_city_format), array.length + ""));
            } else {
                selectedCities = false;
                tvCity.setText(null);
            }
        });


        // Order matters: the user is stored and the toast shown before the back-stack pop, and
        // MainActivityViewModel gets the new user so the activity reflects it.
        mViewModel.onUpdateProfile().observe(getViewLifecycleOwner(), user -> {
            SharedPreferenceManager.getInstance().storeUser(getContext(), user);
            Toast.makeText(getActivity(), getString(R.string.update_profile_success), Toast.LENGTH_SHORT).show();
            Navigation.findNavController(view).popBackStack();
            MainActivityViewModel mainActivityViewModel = new ViewModelProvider(getActivity()).get(MainActivityViewModel.class);
            mainActivityViewModel.setUserData(user);
        });

        mViewModel.userData().observe(getViewLifecycleOwner(), user -> {
            // The server copy replaces the cached one and is persisted, so the next visit starts
            // from it. The same copy, delivered again when the view is rebuilt, is skipped so it
            // does not overwrite the typed email and the chosen cities.
            if (user == this.user) return;
            this.user = user;
            SharedPreferenceManager.getInstance().storeUser(getContext(), this.user);

            setUserData(user);
        });

        // The progress bar is hidden for every error, but only the four listed types show a toast;
        // any other type just hides the bar.
        mViewModel.onError().observe(getViewLifecycleOwner(), model -> {
            progressBar.setVisibility(View.GONE);
            switch (model.getType()) {

                case NO_INTERNET:
                case NO_INTERNET_REQUEST:
                    Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

                    break;
                case ERROR_RESPONSE:
                case STATUS_FALSE:
                    Toast.makeText(getContext(), model.getMessage(), Toast.LENGTH_SHORT).show();
                    break;
            }
        });
    }


    /**
     * The guard keeps repeated taps on the image from adding another observer each time. Because
     * userImage keeps its last value, a new observer is handed any earlier pick at once.
     */
    private void observeChangeImage() {
        if (!mViewModel.userImage().hasActiveObservers())
            mViewModel.userImage().observe(getViewLifecycleOwner(), uri -> {
                Glide.with(getContext()).load(uri).transform(new CircleCrop()).into(ivUser);
            });
    }

    private void openDialogChooseImage() {
        FragmentManager fm = getParentFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The "ownerProfile" argument is passed to the picture chooser, which decides from it
        // where the picked image goes.
        ChoosePictureFragment.FromWhere("ownerProfile").show(ft, null);
    }


    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).showBackButton(true, getString(R.string.edit_profile));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * The outgoing User carries only the email; the cities and the avatar come from the view
     * model's own state. The progress bar stays visible until an error or the back-stack pop.
     */
    private void updateProfile() {
        if (!selectedCities) {
            Toast.makeText(getContext(), getString(R.string.please_select_service_cities), Toast.LENGTH_SHORT).show();
            return;
        }

        String email = etEmail.getText().toString();

        progressBar.setVisibility(View.VISIBLE);
        User user = new User();

        user.setEmail(email);

        mViewModel.updateProfile(user);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {


            case R.id.fl_img: {

                observeChangeImage();
                openDialogChooseImage();

            }
            break;

            case R.id.btn_save: {

                updateProfile();


            }
            break;


            // The "where" key tells the service-cities screen that it was opened from profile
            // editing.
            case R.id.rl_city: {

                Bundle bundle = new Bundle();
                bundle.putString("where", "editProfile");
                Navigation.findNavController(view).navigate(R.id.action_global_serviceCitiesOwnerFragment, bundle);
                break;

            }


        }
    }


}
