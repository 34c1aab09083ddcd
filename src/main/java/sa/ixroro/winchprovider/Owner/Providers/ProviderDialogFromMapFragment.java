/*
 * Shows one provider's profile in a bottom-sheet dialog opened from the map. newInstance stores
 * the id, onCreateView inflates the layout and caches its views through initView, and
 * onActivityCreated then fetches the view model, registers both observers, shows the progress bar
 * and requests the profile. The user observer fills the views and hides the progress bar, and the
 * error observer hides it and shows a toast. The observers use getViewLifecycleOwner, so they can
 * only be registered after onCreateView has returned a view, which is why the request starts in
 * onActivityCreated.
 */
package sa.ixroro.winchprovider.Owner.Providers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.MyApplication;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;

public class ProviderDialogFromMapFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Set by newInstance and shared by every instance of this dialog. newInstance also keeps the id
     * in the fragment's arguments, which take precedence; this field serves dialogs without them.
     */
    static String PROVIDER_ID;
    ImageView ivImageUser, icVerified, icX, icServices;
    TextView tvProviderName, tvPhone, tvWinchId, tvCarInfo, tvService;

    ProgressBar progressBar;
    RelativeLayout rlServiceProvider, car;
    View view;
    private ProviderProfileByOwnerViewModel mViewModel;


    /**
     * Puts the id both in the static field and in the arguments bundle under "provider_id"; for
     * example, newInstance("42") makes both hold "42".
     */
    public static ProviderDialogFromMapFragment newInstance(String mPROVIDER_ID) {
        PROVIDER_ID = mPROVIDER_ID;
        ProviderDialogFromMapFragment fragment = new ProviderDialogFromMapFragment();
        Bundle args = new Bundle();
        args.putString("provider_id", mPROVIDER_ID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, and onCreate comes before
        // onCreateDialog, so the BottomDialog style applies to this sheet.
        setStyle(STYLE_NORMAL, R.style.BottomDialog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to this fragment, so each dialog gets its own and its LiveData
        // observers are bound to this fragment's view.
        mViewModel = new ViewModelProvider(this).get(ProviderProfileByOwnerViewModel.class);
        observeProfile();
        // The spinner shown here is hidden only by the success observer or the error observer.
        progressBar.setVisibility(View.VISIBLE);
        // An id in the arguments wins over the static field, so a recreated dialog still loads the
        // id it was built with.
        mViewModel.profileProvider(getArguments() != null && getArguments().containsKey("provider_id")
                ? getArguments().getString("provider_id") : PROVIDER_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.info_marker_provider, container, false);
        initView(view);
        return view;
    }

    private void observeProfile() {
        mViewModel.userData().observe(getViewLifecycleOwner(), new Observer<User>() {
            @Override
            public void onChanged(User user) {

                tvProviderName.setText(user.getFullName());
                // A provider without a vehicle or its company leaves the car text empty.
                if (user.getVehicle() != null && user.getVehicle().getCompany() != null) {
                    tvCarInfo.setText(String.format(getContext().getString(R.string.car_info_value),
                            user.getVehicle().getCompany().getName(),
                            user.getVehicle().getYear(),
                            user.getVehicle().getPlate_number_localized()));
                }
                // Only the first category's name and icon are shown; with no categories both views
                // keep whatever the layout gave them.
                if (!user.getCategories().isEmpty()) {
                    tvService.setText(user.getCategories().get(0).getNameOnly());
                    Glide.with(MyApplication.getAppContext()).load(user.getCategories().get(0).getIcon()).into(icServices);
                }
                tvWinchId.setText(user.getWinchId());
                tvPhone.setText(user.getFullMobileWithPlus());
                // A verified provider gets a green tick; otherwise a Saudi account gets its own
                // untinted icon, and any other account gets the tick tinted grey.
                if (user.getIsVerified()) {
                    icVerified.setImageResource(R.drawable.ic_verified);
                    icVerified.setColorFilter(ContextCompat.getColor(getContext(), R.color.green));
                } else {
                    if (user.isSaAccount()) {
                        icVerified.setImageResource(R.drawable.ic_saudiverfied);
                    } else {
                        icVerified.setImageResource(R.drawable.ic_verified);
                        icVerified.setColorFilter(ContextCompat.getColor(getContext(), R.color.grey_text));
                    }
                }

                // Loads the avatar with 4 dp rounded corners, showing the grey placeholder until
                // the image arrives.
                Glide.with(getContext()).load(user.getAvatar())
                        .transform(new RoundedCorners(Utils.dpToPx(4)))
                        .placeholder(R.drawable.grey_background).into(ivImageUser);
                // The provider and car sections are shown only once profile data has been bound.
                rlServiceProvider.setVisibility(View.VISIBLE);
                car.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

            }
        });

        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);
                // Only the four listed error types produce a toast; for any other type the spinner
                // is hidden and nothing else happens.
                switch (errorModel.getType()) {
                    case STATUS_FALSE:
                    case ERROR_RESPONSE:
                        Toast.makeText(getContext(), errorModel.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                    case NO_INTERNET:
                    case NO_INTERNET_REQUEST:
                        Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * Caches the view references that the observers write into; this must run in onCreateView,
     * before observeProfile.
     */
    private void initView(View view) {
        ivImageUser = view.findViewById(R.id.iv_image);
        icX = view.findViewById(R.id.icX);
        icVerified = view.findViewById(R.id.ic_verified);
        tvProviderName = view.findViewById(R.id.tv_provider_name);
        tvWinchId = view.findViewById(R.id.tv_winch_id);
        tvPhone = view.findViewById(R.id.tv_phone);
        progressBar = view.findViewById(R.id.bar);
        rlServiceProvider = view.findViewById(R.id.rl_service_provider);
        car = view.findViewById(R.id.car);
        icServices = view.findViewById(R.id.ic_sub_services);
        tvCarInfo = view.findViewById(R.id.tvCarInfo);
        tvService = view.findViewById(R.id.tvService);
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }
}
