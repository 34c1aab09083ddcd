/*
 * Shows a confirmation screen for an order that has just been assigned to a provider. The screen
 * is filled from the OrderDetails passed in the fragment arguments under the key "order".
 * onCreateView binds the views first, then reads that order and renders the provider's details,
 * verification badge and availability dot. Both the Done button and the system back action finish
 * the whole task with finishAffinity and start MainActivity again, so neither leads back to the
 * assignment screens.
 */
package sa.ixroro.winchprovider.Owner.Providers;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.MyApplication;
import sa.ixroro.winchprovider.Utils.Utils;

public class AssignOrderDoneFragment extends Fragment {

    private AssignOrderDoneViewModel mViewModel;
    /**
     * Set from the navigation bundle built in AvailableProvidersFragment; its provider supplies
     * every value shown on this screen.
     */
    OrderDetails order;
    ImageView ivImageUser;
    ImageView icServices;
    ImageView icStatus;
    ImageView icVerified;
    TextView tvProviderName;
    TextView tvWinchId;
    TextView tvPhone;
    TextView tvCarInfo;
    TextView tvService;
    View view;

    public static AssignOrderDoneFragment newInstance() {
        return new AssignOrderDoneFragment();
    }

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.assign_order_done_fragment, container, false);
        // Views must be bound before setOrderData runs, because it writes into them directly.
        initView(view);
        // The fragment must be created with arguments holding the order under "order"; this is the
        // same key the provider list uses when it navigates here.
        order = getArguments().getParcelable("order");
        setOrderData();
        noBack();

        return view;
    }

    private void noBack(){
        // The callback is enabled and registered with this fragment as lifecycle owner, so it
        // replaces the default back behaviour only while the fragment is at least started, and it
        // is removed when the fragment is destroyed.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (getActivity() != null){
                    // finishAffinity closes this activity and those below it with the same
                    // affinity. MainActivity is then started from the still-attached activity, so
                    // the app resumes at its main screen.
                    getActivity().finishAffinity();
                    startActivity(new Intent(getActivity(), MainActivity.class));
                }
            }
        };
        getActivity().getOnBackPressedDispatcher().addCallback(this, callback);

    }

    private void setOrderData(){

        User provider = order.getProvider();
        tvProviderName.setText(provider.getFullName());
        // The vehicle text is set only when both the vehicle and its company exist; the format
        // takes the company name, the year and the localized plate number, in that order.
        if (provider.getVehicle() != null && provider.getVehicle().getCompany() != null) {
            tvCarInfo.setText(String.format(getString(R.string.car_info_value),
                    provider.getVehicle().getCompany().getName(),
                    provider.getVehicle().getYear(),
                    provider.getVehicle().getPlate_number_localized()));
        }
        // Only the first category is shown. Its icon is loaded through the application context, so
        // the load is not tied to this fragment's lifecycle.
        if (!provider.getCategories().isEmpty()){
            tvService.setText(provider.getCategories().get(0).getNameOnly());
            Glide.with(MyApplication.getAppContext()).load(provider.getCategories().get(0).getIcon()).into(icServices);
        }
        tvWinchId.setText(provider.getWinchId());
        tvPhone.setText(provider.getFullMobileWithPlus());
        // Badge choice: a verified provider gets the verified icon tinted green; an unverified Sa
        // account gets its own icon with no tint applied; any other provider gets the verified
        // icon tinted grey.
        if (provider.getIsVerified()) {
            icVerified.setImageResource(R.drawable.ic_verified);
            icVerified.setColorFilter(ContextCompat.getColor(getContext(), R.color.green));
        } else {
            if (provider.isSaAccount()) {
                icVerified.setImageResource(R.drawable.ic_saudiverfied);
            } else {
                icVerified.setImageResource(R.drawable.ic_verified);
                icVerified.setColorFilter(ContextCompat.getColor(getContext(), R.color.grey_text));
            }
        }

        boolean isOnline = provider.getIsOnline();

        // An active trip outranks online state. A count of one or more shows the plain circle, so
        // a count of 2 while online still shows the plain circle. With zero trips, online shows
        // green and offline shows red.
        if (provider.getCurrent_trips_count() >= 1) {
            icStatus.setImageResource(R.drawable.circle);
        } else {
            if (isOnline) {
                icStatus.setImageResource(R.drawable.circle_green);
            }else {
                icStatus.setImageResource(R.drawable.circle_red);
            }
        }
        // The avatar is drawn with 4dp corners converted to pixels, and the grey background shows
        // while it loads.
        Glide.with(getContext())
                .load(provider.getAvatar())
                .transform(new RoundedCorners(Utils.dpToPx(4)))
                .placeholder(R.drawable.grey_background)
                .into(ivImageUser);

    }

    private void initView(View view) {

        ivImageUser = view.findViewById(R.id.iv_image);
        icServices = view.findViewById(R.id.ic_sub_services);
        icStatus = view.findViewById(R.id.icStatus);
        icVerified = view.findViewById(R.id.ic_verified);

        tvProviderName = view.findViewById(R.id.tv_provider_name);
        tvWinchId = view.findViewById(R.id.tv_winch_id);
        tvPhone = view.findViewById(R.id.tv_phone);
        tvCarInfo = view.findViewById(R.id.tvCarInfo);
        tvService = view.findViewById(R.id.tvService);

        // Done behaves exactly like back: the task is cleared and MainActivity is started fresh.
        Button btnDone = view.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null){
                    getActivity().finishAffinity();
                    startActivity(new Intent(getActivity(), MainActivity.class));
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to this fragment, so it survives configuration changes until
        // the fragment is finally destroyed.
        mViewModel = new ViewModelProvider(this).get(AssignOrderDoneViewModel.class);
    }

}
