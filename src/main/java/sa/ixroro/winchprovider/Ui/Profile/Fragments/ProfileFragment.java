/*
 * Shows the provider's own profile: a header with avatar, name, rating, verification badge and an
 * online switch, above a three-page ViewPager2 (financial, rate, account). The pages come from an
 * inner RecyclerView adapter whose holders assign this fragment's page fields when they are
 * created. The cached user from SharedPreferenceManager fills the screen first, then
 * ProfileViewModel's userData stream refreshes the header and any page whose views already exist,
 * storing the user again. A second stream, userDataCurrentTrip, sends the provider to a trip or
 * report screen when there is an active trip, waiting on MainActivity's canContinue flag. Two
 * broadcast receivers reload the profile when the account is disabled and request the nearby order
 * count once the first location arrives.
 */
package sa.ixroro.winchprovider.Ui.Profile.Fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.MainActivityViewModel;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.Bank;
import sa.ixroro.winchprovider.Model.City;
import sa.ixroro.winchprovider.Model.Country;
import sa.ixroro.winchprovider.Model.Driver;
import sa.ixroro.winchprovider.Model.Nationality;
import sa.ixroro.winchprovider.Model.ServiceModel;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Messages.Fragments.ChoosePictureFragment;
import sa.ixroro.winchprovider.Ui.Profile.ViewModel.ProfileViewModel;
import sa.ixroro.winchprovider.Ui.Start.ViewModel.SignUpPersonalViewModel;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.CountriesPhone;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.PermissionUtils;
import sa.ixroro.winchprovider.Utils.Ui.CountrySpinnerAdapter;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

/**
 * Acts as the click listener for the header, the financial tiles and the account page, and as the
 * pull-to-refresh listener that reloads the profile.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private ProfileViewModel mViewModel;
    private ImageView ivUser;
    private ImageView ivEdit;
    FrameLayout flImg;
    LinearLayout llDisableAccount;
    private TextView tvReasonDisable;
    RelativeLayout llStatus;


    /**
     * Holds the online flag from the last setUserData call. The switch's touch handler reads it to
     * choose between asking before going online and going offline at once.
     */
    boolean isAvailable;
    /**
     * Root view kept across calls to onCreateView, so a second call returns the same tree with its
     * listeners, adapter and registered receivers instead of inflating again.
     */
    private View view;
    SwitchButton switchStatus;
    /**
     * All dialogs in this class share this reference; each show method overwrites it, so a
     * button's dismiss closes whichever dialog was built most recently.
     */
    AlertDialog mDialog;
    CustomProgressBar progressBar;
    private ImageView icStatusAccount;
    private TextView tvName;
    private TextView tvStatusAccount;
    private Spinner spinner;
    private CountrySpinnerAdapter spinnerAdapter;
    /**
     * Request code passed to loadImageGallery and matched in onActivityResult.
     */
    private static final int PICK_IMAGE_USER = 0;
    private RatingBar ratingBar;
    private TextView tvStatus;
    SwipeRefreshLayout swipe;
    private ImageView icAcceptanceRatio;
    private TextView tvAcceptanceRatio;
    private TextView tvAvailabilityHr;
    //rate
    LinearLayout acceptanceRatio, availabilityHr;
    //financial
    private TextView tvWinchId;
    private TextView tvBalanceAmount;
    private TextView tvBalanceCurrency;
    private TextView tvRevenueAmount;
    private TextView tvRevenueCurrency;
    private TextView tvOrderNumberValue;
    private TextView tvRatingCount;
    private TextView tvInvitationsValue;
    private RelativeLayout balance;
    private RelativeLayout totalRevenue;
    private RelativeLayout ordersNumber;
    private RelativeLayout rating;
    //accounts
    TextView tvFirstName;
    RelativeLayout emailContainer;
    TextView tvLastName;
    TextView tvEmail;
    TextView tvNationality;
    TextView tvCity;
    TextView tvPhone;
    TextView tvPassword;
    TextView tvId;
    TextView tvBank;
    EditText etIban;
    RelativeLayout rlPhone;
    RelativeLayout rlPassword;
    /**
     * User read from SharedPreferenceManager when the view is created; onBindViewHolder fills each
     * page from this object, not from the ViewModel's later value.
     */
    User user;
    ViewPager2 viewPager2;
    private MyViewPagerAdapter myViewPagerAdapter;
    private TabLayout tabLayout;
    RelativeLayout ownerNameContainer;
    TextView tvOwnerName;
    ArrayAdapter<ServiceModel> spinnerServicesAdapter;
    Spinner myServicesSpinner;
    private LinearLayout llFinancial, llAccount;
    /**
     * Page layout ids, assigned in MyViewPagerAdapter's constructor; their length is both the page
     * count and the pager's offscreen limit.
     */
    private int[] layouts;
    private SignUpPersonalViewModel mViewModelCityNat;
    /**
     * The driver's city, nationality and bank are copied into these three fields by
     * setAccountData.
     */
    City cityUser;
    Nationality nationalityUser;
    Bank userBank;
    FrameLayout frameSwitch;


    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On later calls the cached tree is returned as-is, which skips receiver registration and
        // the cached-user fill below.
        if (view != null) {
            return view;
        }
        view = inflater.inflate(R.layout.profile_fragment, container, false);
        Utils.registerBroadcast(getContext(), mReceiverAccountDisabled, Constant.BROADCAST_ACCOUNT_DISABLED);
        Utils.setupUIForKeyBoard(view.findViewById(R.id.parent), getActivity());
        // The user must be loaded before the pager binds pages, because onBindViewHolder reads
        // this field. initView must run before setUserData, which writes to the header views
        // initView finds.
        user = SharedPreferenceManager.getInstance().getUser(getContext());
        initTabs(view);
        initView(view);
        setUserData(user);
        // The location receiver is only needed when no location is stored; it unregisters itself
        // after the first location broadcast.
        if (SharedPreferenceManager.getInstance().getCurrentLocation(getContext()) == null) {
            Utils.registerBroadcast(getContext(), mReceiverLocation, Constant.BROADCAST_LOCATION_CHANGED);
        }
        return view;
    }

    private void initTabs(View view) {
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // The first colour is for unselected tabs, the second for the selected one.
        tabLayout.setTabTextColors(Color.parseColor("#AFAFAF"), Color.parseColor("#2A2A2A"));
        // Creating the adapter assigns layouts, which the next lines read; reading layouts.length
        // before this would throw a NullPointerException.
        myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager2 = view.findViewById(R.id.pager);
        viewPager2.setAdapter(myViewPagerAdapter);
        // With a limit equal to the page count (3), all pages are created and kept, so every page
        // field is set and later profile updates reach all three pages.
        viewPager2.setOffscreenPageLimit(layouts.length);
        viewPager2.registerOnPageChangeCallback(viewPagerPageChangeListener);
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager2,
                (tab, position) -> tab.setText(myViewPagerAdapter.getPageTitle(position)));
        tabLayoutMediator.attach();
    }

    /**
     * Ties the avatar's edit affordance to the selected page and pauses pull-to-refresh during
     * horizontal paging.
     */
    ViewPager2.OnPageChangeCallback viewPagerPageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            // the profile image can only be changed from the account page
            if (position == 2) {
                // Index 2 is the account page; on any other page the edit icon is hidden and
                // avatar taps are ignored.
                ivEdit.setVisibility(View.VISIBLE);
                flImg.setOnClickListener(ProfileFragment.this);
            } else {
                ivEdit.setVisibility(View.GONE);
                flImg.setOnClickListener(null);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Pull-to-refresh is only enabled while the pager is idle, so a horizontal drag or
            // settle cannot start a refresh.
            enableDisableSwipeRefresh(state == ViewPager2.SCROLL_STATE_IDLE);
        }
    };

    /**
     * Guards against swipe being null, since the pager's callback is registered in initTabs,
     * before initView assigns swipe.
     */
    private void enableDisableSwipeRefresh(boolean enable) {
        if (swipe != null) {
            swipe.setEnabled(enable);
        }
    }

    /**
     * Binds the header, the disabled-account banner and the refresh layout. The two colours set on
     * swipe are the spinner colours of the refresh indicator.
     */
    private void initView(@NonNull View view) {
        progressBar = view.findViewById(R.id.bar);
        switchStatus = view.findViewById(R.id.switch_status);
        tvStatus = view.findViewById(R.id.tv_status);
        tvStatusAccount = view.findViewById(R.id.tv_status_account);
        icStatusAccount = view.findViewById(R.id.ic_status_account);
        ivUser = view.findViewById(R.id.iv_user);
        ivEdit = view.findViewById(R.id.iv_edit);
        flImg = view.findViewById(R.id.fl_img);
        tvName = view.findViewById(R.id.tv_name);
        tvReasonDisable = view.findViewById(R.id.tv_reason_disable);
        llStatus = view.findViewById(R.id.status);
        llDisableAccount = view.findViewById(R.id.ll_disable_account);
        frameSwitch = view.findViewById(R.id.frame_switch);
        llFinancial = view.findViewById(R.id.ll_financial);
        llAccount = view.findViewById(R.id.ll_account);
        ratingBar = view.findViewById(R.id.ratingBar);
        llFinancial.setOnClickListener(this);
        llAccount.setOnClickListener(this);
        swipe = view.findViewById(R.id.swipe_main);
        swipe.setOnRefreshListener(this);
        swipe.setColorSchemeColors(getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.black));
        switchStatus();


    }


    /**
     * Called only from the rate page's holder; until then these fields stay null, and setRateData
     * checks that before writing.
     */
    private void initViewRate(@NonNull View view) {
        icAcceptanceRatio = view.findViewById(R.id.icAcceptanceRatio);
        tvAcceptanceRatio = view.findViewById(R.id.tvAcceptanceRatio);
        tvAvailabilityHr = view.findViewById(R.id.tvAvailabilityHr);
        acceptanceRatio = view.findViewById(R.id.acceptanceRatio);
        availabilityHr = view.findViewById(R.id.availabilityHr);
    }

    /**
     * Fills the read-only country spinner and selects the entry whose code equals the user's
     * country code. The loop stops at the first match; with no match the spinner keeps its default
     * first entry. It needs the user field to be loaded already.
     */
    private void populateCountries() {
        spinnerAdapter = new CountrySpinnerAdapter(getContext(), countries);

        countries = CountriesPhone.getCountriesSigned();
        spinnerAdapter = new CountrySpinnerAdapter(getContext(), countries);
        spinner.setAdapter(spinnerAdapter);
        spinner.setEnabled(false);
        spinner.setClickable(false);

        for (int i = 0; i < countries.size(); i++) {

            Country country = countries.get(i);
            //Set selected current Country code
            if (user.getCc().equals(country.code)) {
                spinner.setSelection(i);
                break;
            }
        }
    }


    /**
     * ArrayAdapter shows each ServiceModel through its toString(); the list is replaced each time
     * account data is applied.
     */
    private void ServicesSpinner(List<ServiceModel> categories) {
        spinnerServicesAdapter = new ArrayAdapter<ServiceModel>(getContext(),
                R.layout.support_simple_spinner_dropdown_item_no_padding, categories);
        myServicesSpinner.setAdapter(spinnerServicesAdapter);
    }

    /**
     * The touch listener consumes ACTION_DOWN, so the press is handled here rather than toggling
     * the switch itself. The switch's checked state is then set only from isAvailable in
     * setStatusProvider. Going online asks for confirmation first; going offline shows progress
     * and sends the request at once.
     */
    private void switchStatus() {
        switchStatus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!isAvailable) {
                        showDialogChangeStatus();
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        mViewModel.changeStatus(false);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ViewModel is scoped to the activity, so it outlives this fragment's views and is
        // shared with anything else in the same activity.
        mViewModel = new ViewModelProvider(getActivity()).get(ProfileViewModel.class);
        // The guard keeps a reused fragment from registering a second set of profile, trip and
        // error observers on the shared ViewModel.
        if (!mViewModel.userData().hasObservers()) {
            observeProfile();
        }
        // Starts the profile request; its result arrives through the userData and
        // userDataCurrentTrip observers.
        mViewModel.profile();
        observeUserImage();
        observeOrderCount();


    }

    private void observeOrderCount() {
        mViewModel.orderCount().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer orderCount) {
                // Skips the update while the fragment is detached; otherwise the host is assumed
                // to be MainActivity.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).setOrderCount(orderCount);
                }
            }
        });
    }

    /**
     * Decides where an active trip takes the provider. Categories 2 and 3 with open trips go to
     * the multi-order trip screen. Otherwise a trip with a non-zero id goes to the report or trip
     * screen, and the activity finishes. Example: first_parent 1, trip id 42, status key trip_end,
     * not rated, money collected gives the report screen with orderId "42" and where
     * "afterCollect". An ended trip that is already rated returns early: the activity does not
     * finish, but changeHasTrip(true) has already been called.
     */
    private void checkCurrentTrip(User userData) {

        // Until MainActivity reports it can continue, routing waits on canContinue. That retry
        // uses the latest userData passed here.
        if(!checkPermissionAndGps()){
            // The latest user is kept, so each canContinue emission retries with the newest trip
            // data rather than the data from the first call.
            pendingTripUser = userData;
            observeCanContinue();
            return;
        }

        int categoryId = userData.getFirst_parent();
        if ((categoryId == 3 || categoryId == 2)
                && userData.getCurrent_trips_count() > 0) {
            Bundle args = new Bundle();
            args.putString("where", "multiOrder");
            // Finishing the activity right after navigating leaves the trip screen as the only one
            // open.
            Navigation.findNavController(view).navigate(R.id.action_global_tripActivity_without_pop, args);
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            // A null trip or an id of 0 means no active trip, and the provider stays on the
            // profile.
            if (userData.getCurrent_trip() != null && userData.getCurrent_trip().getId() != 0) {
                ((MainActivity) getActivity()).changeHasTrip(true);

                if (userData.getCurrent_trip().getStatus().getKey().equals("trip_end")) {
                    if (userData.getCurrent_trip().isIRated())
                        return;

                    Bundle args = new Bundle();
                    // Both ids go to the report screen as strings, built by concatenating with an
                    // empty string.
                    args.putString("orderId", "" + userData.getCurrent_trip().getId());
                    args.putString("winchId", "" + userData.getCurrent_trip().getWinchId());
                    if (userData.getCurrent_trip().isCollectMoney()) {
                        args.putString("where", "afterCollect");

                    } else {
                        args.putString("where", "beforeCollect");

                    }
                    args.putParcelable("myOrder", userData.getCurrent_trip());
                    Navigation.findNavController(view).navigate(R.id.action_global_tripReportActivity, args);

                } else {
                    // A trip that is not yet ended but whose receipt is confirmed opens the report
                    // screen. It starts at external invoices unless the invoices step was skipped,
                    // in which case it starts before collection.
                    if (userData.getCurrent_trip().isReceiveConfirmed()) {
                        Bundle args = new Bundle();
                        args.putString("orderId", "" + userData.getCurrent_trip().getId());
                        args.putString("winchId", "" + userData.getCurrent_trip().getWinchId());
                        if (userData.getCurrent_trip().isInvoicesSkipped()) {
                            args.putString("where", "beforeCollect");
                        } else {
                            args.putString("where", "externalInvoices");
                        }
                        args.putParcelable("myOrder", userData.getCurrent_trip());
                        Navigation.findNavController(view).navigate(R.id.action_global_tripReportActivity, args);
                    } else {
                        Bundle args = new Bundle();
                        // The trip screen receives the trip as a JSON string made by GsonWrapper,
                        // while the report screen receives the Parcelable trip.
                        args.putString("order", GsonWrapper.getInstance().toJson(userData.getCurrent_trip()));
                        Navigation.findNavController(view).navigate(R.id.action_global_tripActivity,args);
                    }
                }

                getActivity().finish();
            }
        }
    }

    /**
     * Reads MainActivity's public canContinue field, so this fragment must be hosted by
     * MainActivity.
     */
    private boolean checkPermissionAndGps() {
        return ((MainActivity) getActivity()).canContinue ;
    }


    private User pendingTripUser;
    /**
     * Ignores the emitted value and re-runs checkCurrentTrip, which reads the activity flag again;
     * if it is still false, the user is stashed again and routing waits for the next emission.
     */
    private final Observer<Boolean> canContinueObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean canContinue) {
            checkCurrentTrip(pendingTripUser);
        }
    };

    private void observeCanContinue() {
        // SingleLiveEvent wraps each observer anew, so a second observe would add another one.
        if (!mViewModel.canContinue().hasObservers())
            mViewModel.canContinue().observe(getViewLifecycleOwner(), canContinueObserver);
    }

    /**
     * Confirms going online. Yes shows progress and requests the online status; No only dismisses,
     * leaving the switch and isAvailable as they were.
     */
    public void showDialogChangeStatus() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), 0);
        View view1 = LayoutInflater.from(getContext()).inflate(R.layout.dialog, null);
        builder.setView(view1);
        TextView title = view1.findViewById(R.id.tv_tittle);
        TextView tvMessage = view1.findViewById(R.id.tv_message);
        Button okButton = view1.findViewById(R.id.btn_ok);
        Button noButton = view1.findViewById(R.id.btn_no);
        noButton.setVisibility(View.VISIBLE);
        okButton.setText(R.string.yes);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                progressBar.setVisibility(View.VISIBLE);
                mViewModel.changeStatus(true);


            }
        });
        title.setText(getString(R.string.change_status));
        tvMessage.setText(R.string.change_status_message);
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
        // The animation is set on the window attributes before show() so that it applies to this
        // showing.
        mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.show();
    }

    /**
     * The type argument is used as the request code. Without write-storage permission it requests
     * write and read storage with code 1000 and returns without opening the picker; nothing in
     * this class reopens the picker after a grant.
     */
    public void loadImageGallery(int type) {
        if (!PermissionUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtils.requestPermissions(ProfileFragment.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
        } else {
            // open gallery
            new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickPhoto.setType("image/*");
            Intent chooser = Intent.createChooser(pickPhoto, getString(R.string.select_image));
            startActivityForResult(chooser, type);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a non-null result Intent is used. Request code 0 passes the picked Uri, which may
        // be null, to the ViewModel's setUserImage.
        if (data != null) {
            Uri uri = data.getData();
            switch (requestCode) {
                case PICK_IMAGE_USER:
                    mViewModel.setUserImage(uri);
                    break;
            }
        }

    }

    /**
     * A non-null Uri asks whether to request the image change; null is ignored, so clearing the
     * image after a cancel or a saved update does not reopen the dialog.
     */
    private void observeUserImage() {

        mViewModel.userImage().observe(getViewLifecycleOwner(), new Observer<Uri>() {
            @Override
            public void onChanged(Uri uri) {
                if (uri != null)
                    showDialogChangeImage();
            }
        });


    }

    @Override
    public void onClick(View v) {
        // btn_save and rl_password belong to the account page; balance, total_revenue,
        // orders_number and rating belong to the financial page; fl_img is only clickable while
        // the account page is selected.
        switch (v.getId()) {
            case R.id.btn_save:
                saveProfile();
                break;
            case R.id.orders_number:
                Navigation.findNavController(view).navigate(R.id.action_global_myOrdersFragment);
                break;
            case R.id.total_revenue:
                Navigation.findNavController(view).navigate(R.id.action_global_totalRevenueFragment);
                break;
            case R.id.balance:
                Navigation.findNavController(view).navigate(R.id.action_global_walletFragment);
                break;
            case R.id.rating:
                Navigation.findNavController(view).navigate(R.id.action_global_userRatingFragment);
                break;
            case R.id.fl_img:
                // The preview observer is registered before the picture chooser opens, so a Uri
                // set during that flow can be shown.
                observeChangeImage();
                openDialogChooseImage();
                break;
            case R.id.ll_disable_account:
                // This and the two dialog actions look up the main nav host by id, while the other
                // actions use the fragment's root view.
                Navigation.findNavController(getActivity(), R.id.mainFragment).navigate(R.id.action_global_contactUsFragment);
                break;
            case R.id.rl_password:
                Navigation.findNavController(view).navigate(R.id.changePasswordFragment);
                break;
        }
    }

    /**
     * Loads the chosen Uri into the avatar with a circle crop. It is only added when userImage has
     * no active observer.
     */
    private void observeChangeImage() {

        if (!mViewModel.userImage().hasActiveObservers())
            mViewModel.userImage().observe(getViewLifecycleOwner(), new Observer<Uri>() {
                @Override
                public void onChanged(Uri uri) {
                    Glide.with(getContext()).load(uri).transform(new CircleCrop()).into(ivUser);
                }
            });


    }

    private void openDialogChooseImage() {
        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        ChoosePictureFragment.FromWhere("profile").show(transaction, null);
    }

    /**
     * Sends a User that carries only the driver's IBAN from the account page; every other field
     * keeps the value of a freshly constructed User.
     */
    private void saveProfile() {

        User user = new User();
        user.setDriver(new Driver());
        user.getDriver().setIban(etIban.getText().toString());

        progressBar.setVisibility(View.VISIBLE);
        // The update observer is registered before the request, so a fast response still reaches
        // it.
        observeOnUpdateProfile();
        mViewModel.updateProfile(user);
    }

    /**
     * Shows green "available now" or grey "not available", and sets the switch's checked state
     * from isAvailable without a user touch.
     */
    private void setStatusProvider() {
        if (isAvailable) {
            tvStatus.setText(getString(R.string.available_now));
            tvStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
        } else {
            tvStatus.setText(getString(R.string.not_available));
            tvStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_text));

        }
        switchStatus.setChecked(isAvailable);
    }

    /**
     * The financial page may not have a holder yet, in which case its views are null and nothing
     * happens. Balance and revenue are each coloured by sign: above zero green, below zero red,
     * zero black. Example: a balance of -15.5 shows "-15.5" in red.
     */
    private void setFinancialData(User user) {
        if (tvWinchId == null || user == null)
            return;

        tvWinchId.setText("" + user.getId());
        tvBalanceAmount.setText(String.valueOf(user.getCurrentBalance()));
        if (user.getCurrentBalance() > 0) {
            tvBalanceAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
            tvBalanceCurrency.setTextColor(ContextCompat.getColor(getContext(), R.color.green));

        } else if (user.getCurrentBalance() < 0) {
            tvBalanceAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            tvBalanceCurrency.setTextColor(ContextCompat.getColor(getContext(), R.color.red));

        } else {
            tvBalanceAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            tvBalanceCurrency.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        }

        if (user.getTotalRevenue() > 0) {
            tvRevenueAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
            tvRevenueCurrency.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
        } else if (user.getTotalRevenue() < 0) {
            tvRevenueAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            tvRevenueCurrency.setTextColor(ContextCompat.getColor(getContext(), R.color.red));

        } else {
            tvRevenueAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            tvRevenueCurrency.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        }

        tvRevenueAmount.setText(String.valueOf(user.getTotalRevenue()));
        tvOrderNumberValue.setText(String.valueOf(user.getOrdersCount()));
        tvRatingCount.setText(String.valueOf(user.getRatingCount()));
        tvInvitationsValue.setText(String.valueOf(user.getInvitations()));
    }

    /**
     * Splits availability minutes into hours and remainder. Example: 135 minutes gives 2.25, shown
     * as 2 hours, and 135 % 60 = 15, passed to twoDigitDouble as the minutes. Category 3 hides the
     * acceptance row. Otherwise the ratio is coloured green at 80 or more, accent at 30 to below
     * 80, and red below 30, so 79.9 is accent.
     */
    private void setRateData(User user) {
        if (tvAcceptanceRatio == null)
            return;

        double availabilityHr = user.getAvailability_minutes() / (double) 60;
        double availabilityMin = user.getAvailability_minutes() % (double) 60;
        if (user.getFirst_parent() == 3) {
            acceptanceRatio.setVisibility(View.GONE);
        } else {
            tvAcceptanceRatio.setText(Utils.twoDigitDouble(user.getAcceptance_ratio()) + "%");
            if (user.getAcceptance_ratio() >= 80) {
                tvAcceptanceRatio.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
                icAcceptanceRatio.setColorFilter(ContextCompat.getColor(getContext(), R.color.green));
            } else if (user.getAcceptance_ratio() >= 30) {
                tvAcceptanceRatio.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                icAcceptanceRatio.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent));
            } else {
                tvAcceptanceRatio.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                icAcceptanceRatio.setColorFilter(ContextCompat.getColor(getContext(), R.color.red));
            }
        }

        tvAvailabilityHr.setText(String.format(getString(R.string.hr_min_value), String.valueOf((int) availabilityHr), "" + Utils.twoDigitDouble(availabilityMin)));
    }

    /**
     * Needs the account page's views, which exist only after its holder is created. The full name
     * goes into the first-name field. Driver, nationality and city are dereferenced without
     * checks, so the userData observer only calls this after checking the driver and nationality
     * and catches what else throws.
     */
    private void setAccountData(User user) {
        if (tvFirstName == null)
            return;

        if (user == null)
            return;

        tvFirstName.setText(user.getFullName());
        tvLastName.setText(user.getLastName());
        tvNationality.setText(user.getDriver().getNationality().getName());
        tvCity.setText(user.getDriver().getCity().getName());
        tvPhone.setText(user.getMobile());
        tvId.setText(user.getDriver().getNationalId());
        // Without a bank, the "no bank" text is shown and the IBAN field keeps its current text.
        if (user.getDriver().getBankName() == null) {
            tvBank.setText(getString(R.string.no_bank));
        } else {
            tvBank.setText(user.getDriver().getBankName().getName());
            etIban.setText(user.getDriver().getIban());
        }
        if (user.getEmail() == null) {
            emailContainer.setVisibility(View.GONE);
        } else {
            emailContainer.setVisibility(View.VISIBLE);
            tvEmail.setText(user.getEmail());
        }

        // The owner row is shown only for a non-empty owner name; this method never hides it
        // again.
        if (user.getOwner() != null && !InputValidatorHelper.isNullOrEmpty(user.getOwner().getName())) {
            ownerNameContainer.setVisibility(View.VISIBLE);
            tvOwnerName.setText(user.getOwner().getName());
        }

        cityUser = user.getDriver().getCity();
        nationalityUser = user.getDriver().getNationality();
        userBank = user.getDriver().getBankName();


        ServicesSpinner(user.getCategories());
    }

    /**
     * The badge prefers verified over the Saudi account badge over unverified. A disabled account
     * swaps the status row for a clickable banner that leads to contact us; the reason text is
     * replaced only when it is non-empty. Only the enabled branch refreshes the availability text
     * and switch.
     */
    private void setUserData(User user) {
        if (user == null)
            return;


        if (user.getFullName() != null)
            tvName.setText(user.getFullName());
        ratingBar.setRating((float) user.getRating());
        isAvailable = user.getIsOnline();
        if (user.getIsVerified()) {
            tvStatusAccount.setText(getString(R.string.verified_account));
            icStatusAccount.setColorFilter(ContextCompat.getColor(getContext(), R.color.green));
        } else if (user.isSaAccount()) {
            tvStatusAccount.setText(getString(R.string.saudi_account));
            icStatusAccount.setImageResource(R.drawable.ic_saudiverfied);
        } else {
            tvStatusAccount.setText(getString(R.string.unverified_account));
            icStatusAccount.setColorFilter(ContextCompat.getColor(getContext(), R.color.grey_text));
        }

        ratingBar.setRating((float) user.getRating());
        Glide.with(getContext()).load(user.getAvatar()).transform(new CircleCrop()).into(ivUser);

        if (user.isDisabled()) {
            llStatus.setVisibility(View.GONE);
            llDisableAccount.setVisibility(View.VISIBLE);
            llDisableAccount.setOnClickListener(this);
            if (!InputValidatorHelper.isNullOrEmpty(user.getDisableReason())) {
                tvReasonDisable.setText(user.getDisableReason());
            }

        } else {
            llDisableAccount.setVisibility(View.GONE);
            llStatus.setVisibility(View.VISIBLE);
            setStatusProvider();

        }


    }

    /**
     * Shared by saveProfile and the image-change dialog; the hasObservers guard adds the observer
     * only once. On success it clears the pending image, stores the user, passes it to
     * MainActivityViewModel and navigates to the profile destination again.
     */
    private void observeOnUpdateProfile() {
        if (!mViewModel.onUpdateProfile().hasObservers())
            mViewModel.onUpdateProfile().observe(getViewLifecycleOwner(), new Observer<User>() {
                @Override
                public void onChanged(User userData) {
                    mViewModel.setUserImage(null);
                    progressBar.setVisibility(View.GONE);
                    SharedPreferenceManager.getInstance().storeUser(getContext(), userData);
                    new ViewModelProvider(getActivity()).get(MainActivityViewModel.class).setUserData(userData);
                    Navigation.findNavController(view).navigate(R.id.action_global_profileFragment);
                }
            });
    }


    /**
     * Stops the refresh indicator and progress on every emission. The screen is updated and the
     * user stored only when the driver and nationality are present. Exceptions from the setters
     * are sent to Crashlytics instead of crashing the screen.
     */
    private void observeProfile() {
        mViewModel.userData().observe(getViewLifecycleOwner(), new Observer<User>() {
            @Override
            public void onChanged(User userData) {
                swipe.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                if (userData != null) {
                    try {
                        if (userData.getDriver() != null && userData.getDriver().getNationality() != null) {
                            SharedPreferenceManager.getInstance().storeUser(getContext(), userData);
                            setUserData(userData);
                            setAccountData(userData);
                            setRateData(userData);
                            setFinancialData(userData);

                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                }
            }
        });
        // Trip routing has its own stream, so the header and pages update independently of
        // navigation.
        mViewModel.userDataCurrentTrip().observe(getViewLifecycleOwner(), new Observer<User>() {
            @Override
            public void onChanged(User userData) {
                checkCurrentTrip(userData);
            }
        });
        // Every error hides the progress bar. No-internet types show a toast, and response or
        // status errors with one of two known keys open a dialog leading to the missing setup.
        // Other error types show nothing else.
        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel error) {
                progressBar.setVisibility(View.GONE);
                switch (error.getType()) {
                    case NO_INTERNET:
                    case NO_INTERNET_REQUEST:
                        Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        break;
                    case ERROR_RESPONSE:
                    case STATUS_FALSE:
                        if (error.getErrorKey() != null && error.getErrorKey().equals("you_dose_not_has_transport_route")) {
                            showDialogNoTransport();
                        } else if (error.getErrorKey() != null && error.getErrorKey().equals("you_dose_not_has_refrigerator_category")) {
                            showDialogNoRefrigeator();
                        } else {
                            Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();

                        }
                        break;
                }
            }
        });


    }

    @Override
    public void onResume() {
        // Hides the activity's back button while the profile is the visible screen.
        super.onResume();
        ((MainActivity) getActivity()).showBackButton(false, "");

    }

    /**
     * Offers to open transport routes when the server reports the provider has none; Yes navigates
     * through the main nav host and then dismisses.
     */
    public void showDialogNoTransport() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), 0);
        View view1 = LayoutInflater.from(getContext()).inflate(R.layout.dialog, null);
        builder.setView(view1);
        TextView title = view1.findViewById(R.id.tv_tittle);
        TextView tvMessage = view1.findViewById(R.id.tv_message);
        Button okButton = view1.findViewById(R.id.btn_ok);
        Button noButton = view1.findViewById(R.id.btn_no);
        noButton.setVisibility(View.VISIBLE);
        okButton.setText(R.string.yes);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.findNavController(getActivity(), R.id.mainFragment).navigate(R.id.action_global_transportRoutesFragment);
                mDialog.dismiss();


            }
        });
        title.setText(getString(R.string.transport_routes));
        tvMessage.setText(R.string.transport_routes_should_added);
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.show();
    }

    /**
     * Same flow as the transport dialog, but it leads to the refrigerated services screen.
     */
    public void showDialogNoRefrigeator() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), 0);
        View view1 = LayoutInflater.from(getContext()).inflate(R.layout.dialog, null);
        builder.setView(view1);
        TextView title = view1.findViewById(R.id.tv_tittle);
        TextView tvMessage = view1.findViewById(R.id.tv_message);
        Button okButton = view1.findViewById(R.id.btn_ok);
        Button noButton = view1.findViewById(R.id.btn_no);
        noButton.setVisibility(View.VISIBLE);
        okButton.setText(R.string.yes);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.findNavController(getActivity(), R.id.mainFragment).navigate(R.id.action_global_myServicesRefrigeratorFragment);
                mDialog.dismiss();


            }
        });
        title.setText(getString(R.string.refrigerated));
        tvMessage.setText(R.string.refrigerator_should_added);
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.show();
    }


    /**
     * The dialog cannot be closed by tapping outside, so the user must choose. No clears the
     * pending image; Yes registers the update observer before calling requestChangeImage, so its
     * result reaches the observer.
     */
    public void showDialogChangeImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), 0);
        View view1 = LayoutInflater.from(getContext()).inflate(R.layout.dialog, null);
        builder.setView(view1);
        TextView title = view1.findViewById(R.id.tv_tittle);
        TextView tvMessage = view1.findViewById(R.id.tv_message);
        Button okButton = view1.findViewById(R.id.btn_ok);
        Button noButton = view1.findViewById(R.id.btn_no);
        noButton.setVisibility(View.VISIBLE);
        okButton.setText(R.string.yes);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                mViewModel.setUserImage(null);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                observeOnUpdateProfile();
                mViewModel.requestChangeImage();
                mDialog.dismiss();


            }
        });
        title.setText(getString(R.string.request_change_presonal_image));
        tvMessage.setText(R.string.request_change_presonal_image_text);
        mDialog = builder.create();
        // Unlike the other dialogs, this one stays open on an outside tap.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.show();
    }


    @Override
    public void onRefresh() {
        // The refresh indicator is stopped when userData emits, not here.
        mViewModel.profile();

    }

    /**
     * Binds the financial page. Its four tiles route through onClick to the wallet, revenue,
     * orders and rating screens.
     */
    private void initViewFinancial(@NonNull View view) {
        tvWinchId = view.findViewById(R.id.tv_winch_id);
        tvBalanceAmount = view.findViewById(R.id.tv_balance_amount);
        tvBalanceCurrency = view.findViewById(R.id.tv_balance_currency);
        tvRevenueAmount = view.findViewById(R.id.tv_revenue_amount);
        tvRevenueCurrency = view.findViewById(R.id.tv_revenue_currency);
        tvOrderNumberValue = view.findViewById(R.id.tv_order_number_value);
        tvRatingCount = view.findViewById(R.id.tv_rating_count);
        tvInvitationsValue = view.findViewById(R.id.tv_invitations_value);
        balance = view.findViewById(R.id.balance);
        totalRevenue = view.findViewById(R.id.total_revenue);
        ordersNumber = view.findViewById(R.id.orders_number);
        rating = view.findViewById(R.id.rating);
        balance.setOnClickListener(ProfileFragment.this);
        totalRevenue.setOnClickListener(ProfileFragment.this);
        ordersNumber.setOnClickListener(ProfileFragment.this);
        rating.setOnClickListener(ProfileFragment.this);
    }

    /**
     * populateCountries runs last because it needs spinner, which is assigned above.
     */
    private void initViewAccount(@NonNull View view) {
        tvFirstName = view.findViewById(R.id.tv_first_name);
        emailContainer = view.findViewById(R.id.emailContainer);
        tvLastName = view.findViewById(R.id.tv_last_name);
        tvNationality = view.findViewById(R.id.tv_nationality);
        tvCity = view.findViewById(R.id.tv_city);
        tvPhone = view.findViewById(R.id.tv_phone);
        tvPassword = view.findViewById(R.id.tv_password);
        tvId = view.findViewById(R.id.tv_id);
        tvBank = view.findViewById(R.id.tv_bank);
        tvEmail = view.findViewById(R.id.tv_email);
        etIban = view.findViewById(R.id.et_iban);
        tvOwnerName = view.findViewById(R.id.tv_owner_name);
        ownerNameContainer = view.findViewById(R.id.ownerNameContainer);
        spinner = view.findViewById(R.id.country_spinner);
        myServicesSpinner = view.findViewById(R.id.my_services_spinner);
        rlPassword = view.findViewById(R.id.rl_password);
        rlPhone = view.findViewById(R.id.rl_phone);
        rlPassword.setOnClickListener(ProfileFragment.this);
        view.findViewById(R.id.btn_save).setOnClickListener(ProfileFragment.this);
        populateCountries();

    }

    /**
     * The view type equals the position, so each page gets its own holder type and a holder is
     * never reused for another page. The constructor fills layouts, which getItemCount returns,
     * keeping positions within the three handled types.
     */
    public class MyViewPagerAdapter extends RecyclerView.Adapter {

        public MyViewPagerAdapter() {
            layouts = new int[]{R.layout.layout_financial, R.layout.layout_rate, R.layout.layout_account};
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0:
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_financial, parent, false);
                    return new ViewProfileHolder(view, viewType);
                case 1:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_rate, parent, false);
                    return new ViewProfileHolder(view, viewType);
                case 2:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_account, parent, false);
                    return new ViewProfileHolder(view, viewType);
            }
            // Reached only for a type outside 0 to 2, which the count of 3 does not produce.
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Binding picks the setter by position and fills it from the fragment's user field;
            // the holder itself is not read.
            switch (position) {
                case 0:
                    setFinancialData(user);
                    break;
                case 1:
                    setRateData(user);
                    break;

                case 2:
                    setAccountData(user);
                    break;

            }
        }

        @Override
        public int getItemCount() {
            return layouts.length;
        }

        /**
         * Titles follow the same order as layouts; any other position gets an empty title.
         */
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getContext().getString(R.string.financial);
                case 1:
                    return getContext().getString(R.string.rate_layout_title);
                case 2:
                    return getContext().getString(R.string.account);
                default:
                    return "";
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

    /**
     * Creating a holder assigns the fragment's fields for that page, so those fields always point
     * at the views of the most recently created holder of each type.
     */
    public class ViewProfileHolder extends RecyclerView.ViewHolder {


        public ViewProfileHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case 0:
                    initViewFinancial(itemView);
                    break;

                case 1:
                    initViewRate(itemView);
                    break;

                case 2:
                    initViewAccount(itemView);
                    break;

            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // Stops a refresh in progress when leaving, so the indicator does not resume spinning on
        // return.
        if(swipe!=null){
            swipe.setRefreshing(false);
        }

    }

    @Override
    public void onDestroy() {
        // Both receivers are unregistered when the fragment is destroyed, not when its view is,
        // matching their registration alongside the cached view.
        super.onDestroy();
        Utils.unRegisterBroadcast(getContext(), mReceiverAccountDisabled);
        Utils.unRegisterBroadcast(getContext(), mReceiverLocation);
    }

    public BroadcastReceiver mReceiverLocation = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The action is compared ignoring case. Latitude and longitude arrive as string
                // extras and are passed on unchanged, and the receiver removes itself after the
                // first fix. Any exception, such as a null action, is only printed.
                if (intent.getAction().equalsIgnoreCase(Constant.BROADCAST_LOCATION_CHANGED)) {
                    String lat = intent.getStringExtra("lat");
                    String lng = intent.getStringExtra("lng");
                    mViewModel.orderCountNearBy(lat, lng);
                    Utils.unRegisterBroadcast(getContext(), mReceiverLocation);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Replaced in populateCountries with the signed country list before the spinner is filled.
     */
    private List<Country> countries = new ArrayList<>();


    public BroadcastReceiver mReceiverAccountDisabled = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A disabled-account broadcast shows progress and reloads the profile; the reply
                // then shows the disabled banner through setUserData.
                if (intent.getAction().equalsIgnoreCase(Constant.BROADCAST_ACCOUNT_DISABLED)) {
                    progressBar.setVisibility(View.VISIBLE);
                    mViewModel.profile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

}
