/*
 * Shows one provider's profile to an owner: a header with avatar, rating, verification and
 * availability, plus a three-page pager of financial, rate and account details. onActivityCreated
 * asks the ViewModel for the profile using the provider_id argument. The userData observer stores
 * the User, rebuilds the pager, and fills the header and any page already bound. ViewPager2
 * creates pages through a RecyclerView adapter, so each page's holder binds its widgets into
 * fragment fields and onBindViewHolder fills them from the stored user; each page setter returns
 * early while its widgets are still null. Page rows navigate to detail screens, the availability
 * switch asks the ViewModel to change status, and the delete button asks it to remove the
 * provider, after which the fragment navigates back.
 */
package sa.ixroro.winchprovider.Owner.Providers;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Model.Bank;
import sa.ixroro.winchprovider.Model.City;
import sa.ixroro.winchprovider.Model.Country;
import sa.ixroro.winchprovider.Model.Nationality;
import sa.ixroro.winchprovider.Model.ServiceModel;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.CountriesPhone;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.MyApplication;
import sa.ixroro.winchprovider.Utils.Ui.CountrySpinnerAdapter;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class ProviderProfileByOwnerFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Sends the profile, status and removal requests; it is created in onActivityCreated, and the
     * touch and click handlers call it after that.
     */
    private ProviderProfileByOwnerViewModel mViewModel;
    /**
     * Root view, inflated once and handed back on later onCreateView calls; the observers and
     * click handlers also use it to look up the nav controller.
     */
    private View view;
    private CountrySpinnerAdapter spinnerAdapter;
    /**
     * Page layout ids, assigned by the MyViewPagerAdapter constructor; its length (3) is both the
     * pager's item count and its offscreen page limit.
     */
    private int[] layouts;
    ViewPager2 viewPager2;

    /**
     * Shared by both dialogs; each dialog's button listeners dismiss whichever dialog was created
     * last.
     */
    AlertDialog mDialog;


    SwipeRefreshLayout swipe;
    SwitchButton switchStatus;
    RelativeLayout container;

    FrameLayout flImg, frameSwitch;
    LinearLayout availabilityHr, acceptanceRatio;
    ImageView ivUser, ivEdit, icAcceptanceRatio, icStatusAccount;
    ImageView icCall, icTracking;



    TextView tvStatusAccount, tvReasonDisable, tvAvailabilityHr, tvName, tvAcceptanceRatio, tvStatus, tvFirstName, tvLastName, tvNationality,
            tvPassword, tvInvitationsValue, tvCity, tvId, tvBank, tvEmail, tvPhone, tvWinchId, tvBalanceAmount, tvBalanceCurrency,
            tvRevenueAmount, tvRevenueCurrency, tvOrderNumberValue, tvRatingCount;

    LinearLayout llDisableAccount,  llFinancial, llAccount;


    RelativeLayout rlPhone, llStatus;

    Button btnDelete;
    private RatingBar ratingBar;
    private Spinner spinner, myServicesSpinner;
    RelativeLayout emailContainer;
    private RelativeLayout balance, totalRevenue, ordersNumber, rating, additionalService;
    /**
     * Replaced in populateCountries by the list from CountriesPhone.getCountriesSigned().
     */
    private List<Country> countries = new ArrayList<>();
    private TabLayout tabLayout;
    private TabLayoutMediator tabLayoutMediator;
    private MyViewPagerAdapter myViewPagerAdapter;
    ArrayAdapter<ServiceModel> spinnerServicesAdapter;
    /**
     * providerId comes from the fragment arguments and is sent with the profile and status
     * requests; userPhone is set by setUserData and is the number icCall dials.
     */
    String providerId, userPhone;
    CustomProgressBar progressBar;

    RelativeLayout rlPassword;
    /**
     * Online flag from the last loaded profile. The switch touch listener reads it to choose
     * between confirming and going offline at once, and setStatusProvider copies it into the
     * switch.
     */
    boolean isAvailable;

    EditText etIban;

    /**
     * Last profile delivered by the ViewModel; it is null until the first delivery, which is why
     * the click handlers check it.
     */
    User user;

    City cityUser;
    Bank userBank;
    Nationality nationalityUser;

    /**
     * Only the scroll-state callback does work; it ties pull-to-refresh to the pager's state.
     */
    ViewPager2.OnPageChangeCallback viewPagerPageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Pull-to-refresh is enabled only at SCROLL_STATE_IDLE, so it is off while a page is
            // being dragged or is settling.
            enableDisableSwipeRefresh(state == ViewPager2.SCROLL_STATE_IDLE);
        }
    };




    public static ProviderProfileByOwnerFragment newInstance() {
        return new ProviderProfileByOwnerFragment();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Returning the cached view keeps the widgets and their listeners, so initView runs at
        // most once per fragment instance.
        if (view != null)
            return view;
        view = inflater.inflate(R.layout.provider_profile_by_owner_fragment, container, false);
        Utils.setupUIForKeyBoard(view.findViewById(R.id.parent), getActivity());
        setHasOptionsMenu(true);
        // getArguments() is dereferenced directly, so the fragment must be given arguments holding
        // a provider_id string.
        providerId = getArguments().getString("provider_id");
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ViewModelProvider(this) scopes the ViewModel to this fragment. Both observers are
        // attached before the first profile request, and the progress bar stays up until the
        // userData or error observer hides it.
        mViewModel = new ViewModelProvider(this).get(ProviderProfileByOwnerViewModel.class);
        observeProfile();
        observeRemove();
        progressBar.setVisibility(View.VISIBLE);
        mViewModel.profileProvider(providerId);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared first so no earlier items show here; the home action is added only
        // when MyApplication.UserType() returns owners.
        menu.clear();

        if (MyApplication.UserType().equals("owners")) {
            getActivity().getMenuInflater().inflate(R.menu.owner_home, menu);
            MenuItem menuItem = menu.findItem(R.id.action_owner_home);

            // The item uses a custom action view, so its clicks are wired on that view; a click
            // forwards to onOptionsItemSelected and then navigates to the owner home.
            menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(menuItem);
                    Navigation.findNavController(view).navigate(R.id.action_global_homeOwnerFragment);
                }
            });
        }
    }


    /**
     * Runs on every profile delivery. A fresh adapter replaces the old one, so all pages are
     * recreated and rebound from the new user.
     */
    private void initTabs(View view) {

        tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.setTabTextColors(Color.parseColor("#AFAFAF"), Color.parseColor("#2A2A2A"));
        // Constructing the adapter assigns layouts, which setOffscreenPageLimit reads below, so
        // this order is required; a limit of 3 keeps all three pages alive.
        myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager2 = view.findViewById(R.id.pager);
        viewPager2.setAdapter(myViewPagerAdapter);
        // keep every page alive
        viewPager2.setOffscreenPageLimit(layouts.length);
        // adding scroll listener
        viewPager2.unregisterOnPageChangeCallback(viewPagerPageChangeListener);
        // Unregistering first leaves a single callback registered, even though initTabs runs on
        // each refresh.
        viewPager2.registerOnPageChangeCallback(viewPagerPageChangeListener);


        // The previous mediator is detached before a new one ties the tabs to the new adapter; tab
        // titles come from getPageTitle.
        if (tabLayoutMediator != null)
            tabLayoutMediator.detach();
        tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager2,
                (tab, position) -> tab.setText(myViewPagerAdapter.getPageTitle(position))
        );
        tabLayoutMediator.attach();

    }

    private void enableDisableSwipeRefresh(boolean enable) {
        if (swipe != null) {
            swipe.setEnabled(enable);
        }
    }


    private void initView(View view) {
        progressBar = view.findViewById(R.id.bar);
        container = view.findViewById(R.id.container);
        // Content stays hidden until the first profile arrives, and the progress bar shown in
        // onActivityCreated covers the wait.
        container.setVisibility(View.GONE);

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
        llFinancial = view.findViewById(R.id.ll_financial);
        llAccount = view.findViewById(R.id.ll_account);
        ratingBar = view.findViewById(R.id.ratingBar);

        icCall = view.findViewById(R.id.icCall);
        icTracking = view.findViewById(R.id.icTracking);
        frameSwitch = view.findViewById(R.id.frame_switch);
        switchStatus = view.findViewById(R.id.switch_status);
        // The listener is attached before any data loads; until the first profile, isAvailable is
        // false, so a touch at that point opens the confirmation dialog.
        switchStatusConfirm();

        llFinancial.setOnClickListener(this);
        llAccount.setOnClickListener(this);

        icCall.setOnClickListener(this);
        icTracking.setOnClickListener(this);
        llStatus.setOnClickListener(this);
        swipe = view.findViewById(R.id.swipe_main);
        swipe.setOnRefreshListener(this);
        swipe.setColorSchemeColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.black));

    }

    /**
     * Intercepts touches instead of letting the switch toggle itself. On ACTION_DOWN, an offline
     * provider gets a confirmation dialog before going online, while an online provider is set
     * offline at once with the progress bar shown. The switch's checked state is written only by
     * setStatusProvider, from isAvailable.
     */
    private void switchStatusConfirm() {
        switchStatus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        if (!isAvailable) {
                            showDialogChangeStatus();

                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            mViewModel.changeStatus(false, providerId);
                        }

                        // Returning true consumes ACTION_DOWN so the switch's own touch handling
                        // does not get it; every other action returns false.
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Binds the rate page's widgets into fragment fields when that page's holder is created;
     * setRateData returns early while tvAcceptanceRatio is still null.
     */
    private void initViewRate(View view) {
        icAcceptanceRatio = view.findViewById(R.id.icAcceptanceRatio);
        tvAcceptanceRatio = view.findViewById(R.id.tvAcceptanceRatio);
        tvAvailabilityHr = view.findViewById(R.id.tvAvailabilityHr);

        acceptanceRatio = view.findViewById(R.id.acceptanceRatio);
        availabilityHr = view.findViewById(R.id.availabilityHr);
    }

    /**
     * Runs when the account page's holder is created, which happens only after initTabs in the
     * userData observer, so user is already set when getCc() is read below.
     */
    private void populateCountries() {
        spinnerAdapter = new CountrySpinnerAdapter(getContext(), countries);
        // A new adapter is built over the list from CountriesPhone.
        countries = CountriesPhone.getCountriesSigned();

        spinnerAdapter = new CountrySpinnerAdapter(getContext(), countries);
        spinner.setAdapter(spinnerAdapter);
        // The country spinner only displays the value: it is disabled and not clickable.
        spinner.setEnabled(false);
        spinner.setClickable(false);

        // Selects the first country whose code equals the user's cc; if none matches, the spinner
        // keeps its default selection.
        for (int i = 0; i < countries.size(); i++) {
            Country c = countries.get(i);

            if (user.getCc().equals(c.code)) {
                spinner.setSelection(i);
                break;
            }
        }


    }

    /**
     * Lists the provider's categories in a dropdown; ArrayAdapter renders each ServiceModel
     * through its toString().
     */
    private void ServicesSpinner(List<ServiceModel> services) {
        spinnerServicesAdapter = new ArrayAdapter<ServiceModel>(getContext(),
                R.layout.support_simple_spinner_dropdown_item_no_padding, services);
        myServicesSpinner.setAdapter(spinnerServicesAdapter);

    }

    /**
     * Sets the status row from trip count and availability. With one or more current trips, the
     * provider shows as busy, the switch is hidden and tracking is shown. Otherwise the switch
     * mirrors isAvailable: true gives green "available now" with tracking, false gives red "not
     * available" without it.
     */
    private void setStatusProvider() {


        if (user.getCurrent_trips_count() >= 1) {
            tvStatus.setText(getString(R.string.busy));
            tvStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            icTracking.setVisibility(View.VISIBLE);
            frameSwitch.setVisibility(View.GONE);
        }else {
            frameSwitch.setVisibility(View.VISIBLE);
            switchStatus.setChecked(isAvailable);

            if (isAvailable) {
                tvStatus.setText(getString(R.string.available_now));
                tvStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
                icTracking.setVisibility(View.VISIBLE);
            } else {
                tvStatus.setText(getString(R.string.not_available));
                tvStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                icTracking.setVisibility(View.GONE);
            }
        }


    }

    /**
     * The emitted Boolean is not inspected; every emission navigates back with the pop action.
     */
    private void observeRemove() {
        mViewModel.isDeletedProvider().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                Navigation.findNavController(view).navigate(R.id.action_global_ownerProvidersFragment_pop);
            }
        });
    }

    /**
     * Confirms going online. Yes dismisses the dialog, shows the progress bar and calls
     * changeStatus(true); no only dismisses it. The dialog is kept in mDialog so the button
     * listeners can reach it.
     */
    public void showDialogChangeStatus() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(), 0);
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog, null);
        dialog.setView(dialogView);

        TextView tvTitle = dialogView.findViewById(R.id.tv_tittle);
        TextView tvMessage = dialogView.findViewById(R.id.tv_message);
        Button btnOk = dialogView.findViewById(R.id.btn_ok);
        Button btnNo = dialogView.findViewById(R.id.btn_no);

        btnNo.setVisibility(View.VISIBLE);
        btnOk.setText(R.string.yes);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                progressBar.setVisibility(View.VISIBLE);
                mViewModel.changeStatus(true, providerId);
            }
        });

        tvTitle.setText(getString(R.string.change_status));

        tvMessage.setText(R.string.change_status_message);

        mDialog = dialog.create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.show();
    }


    /**
     * Fills the financial page, and returns while its widgets are unbound or no user is loaded.
     * Balance and revenue are coloured by sign: a balance of -15 turns amount and currency red, 0
     * black, 20 green.
     */
    private void setFinancialData(User user) {

        if(tvWinchId == null || user == null) return;
        tvWinchId.setText(""+user.getId());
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

        // The additional service row shows when the provider has additional categories or is a
        // road assistant, and is hidden otherwise.
        if (user.hasAdditionalCategories() || user.isRoadAssistant())
            additionalService.setVisibility(View.VISIBLE);
        else
            additionalService.setVisibility(View.GONE);
    }

    /**
     * Fills the rate page; a null tvAcceptanceRatio means the page has not been bound yet.
     */
    private void setRateData(User user) {
        if (tvAcceptanceRatio == null)
            return;

        // Splits availability into whole hours and leftover minutes: 135 minutes gives hours 2.25,
        // shown as 2 after the int cast, and minutes 15.0, formatted by twoDigitDouble.
        double hours = user.getAvailability_minutes() / 60.0;
        double minutes = user.getAvailability_minutes() % 60.0;

        // When getFirst_parent() is 3, the acceptance row is hidden. Otherwise the ratio is shown
        // with a percent sign and coloured by band: 80 or more green, 30 up to below 80 accent,
        // below 30 red, so 79.5 is accent.
        if (user.getFirst_parent() == 3)
            acceptanceRatio.setVisibility(View.GONE);
        else {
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
        tvAvailabilityHr.setText(String.format(getString(R.string.hr_min_value), String.valueOf((int) hours), "" + Utils.twoDigitDouble(minutes)));



    }

    /**
     * Fills the account page, and returns while its widgets are unbound or no user is loaded;
     * nationality, city, national id and bank come from the nested driver object.
     */
    private void setAccountData(User user) {

        if (tvFirstName == null)
            return;

        if(user == null) return;

        tvFirstName.setText(user.getFullName());
        tvLastName.setText(user.getLastName());
        tvNationality.setText(user.getDriver().getNationality().getName());
        tvCity.setText(user.getDriver().getCity().getName());

        tvPhone.setText(user.getMobile());
        tvId.setText(user.getDriver().getNationalId());

        // Without a bank, the label shows no_bank and the IBAN field is left untouched; with a
        // bank, both are filled.
        if (user.getDriver().getBankName() == null) {
            tvBank.setText(getString(R.string.no_bank));
        } else {
            tvBank.setText(user.getDriver().getBankName().getName());
            etIban.setText(user.getDriver().getIban());
        }


        // Only a null email hides the row; an empty string still shows it.
        if (user.getEmail() == null) {
            emailContainer.setVisibility(View.GONE);
        } else {
            emailContainer.setVisibility(View.VISIBLE);
            tvEmail.setText(user.getEmail());
        }

        // Keeps the driver's city, nationality and bank in fields alongside the displayed values.
        cityUser = user.getDriver().getCity();
        nationalityUser = user.getDriver().getNationality();
        userBank = user.getDriver().getBankName();

        ServicesSpinner(user.getCategories());
    }

    /**
     * Fills the header and sets userPhone and isAvailable, which the call icon, the switch
     * listener and setStatusProvider read later; isAvailable must be set before setStatusProvider
     * runs below.
     */
    private void setUserData(User user) {

        if (user == null)
            return;

        userPhone = user.getFullMobileWithPlus();

        if (user.getFullName() != null)
            tvName.setText(user.getFullName());
        ratingBar.setRating((float) user.getRating());

        isAvailable = user.getIsOnline();





        // Verified takes precedence over isSaAccount(). The verified and unverified branches tint
        // the icon, while the isSaAccount() branch replaces its image instead.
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


        // A disabled account swaps the status row for the disabled box, which opens contact us
        // when tapped; the reason text is replaced only when it is non-empty. An enabled account
        // gets the status row through setStatusProvider.
        if (user.isDisabled()) {
            llStatus.setVisibility(View.GONE);
            llDisableAccount.setVisibility(View.VISIBLE);
            llDisableAccount.setOnClickListener(this);

            if (!InputValidatorHelper.isNullOrEmpty(user.getDisableReason()))
                tvReasonDisable.setText(user.getDisableReason());
        } else {
            llDisableAccount.setVisibility(View.GONE);
            llStatus.setVisibility(View.VISIBLE);
            setStatusProvider();
        }

    }


    /**
     * userData is the entry point for new data: each delivery stores the user, ends any refresh,
     * rebuilds the pager, fills the header and any bound pages, then shows the content.
     */
    private void observeProfile() {
        mViewModel.userData().observe(getViewLifecycleOwner(), new Observer<User>() {
            @Override
            public void onChanged(User usr) {

                user = usr;

                swipe.setRefreshing(false);
                // Rebuilding the pager here means pages are created and bound after user is set,
                // which populateCountries relies on.
                initTabs(view);

                setUserData(user);
                setAccountData(user);
                setRateData(user);
                setFinancialData(user);
                container.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });

        // error
        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);
                swipe.setRefreshing(false);
                // Only the internet and server error types show a toast; any other type just
                // clears the loading indicators above.
                switch (errorModel.getType()) {

                    case NO_INTERNET:
                    case NO_INTERNET_REQUEST:
                        Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        break;

                    case ERROR_RESPONSE:
                    case STATUS_FALSE:
                        Toast.makeText(getContext(), errorModel.getMessage(), Toast.LENGTH_SHORT).show();

                        break;
                }

            }
        });

    }

    /**
     * Casts the host to MainActivity to show the back button titled providers, so this fragment
     * must be hosted by that activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showBackButton(true, getString(R.string.providers));
    }

    @Override
    public void onRefresh() {
        // The progress bar is not shown here; the swipe indicator covers the wait. The userData
        // and error observers clear it.
        mViewModel.profileProvider(providerId);
    }


    /**
     * Binds the financial page's widgets and makes each summary row clickable; setFinancialData
     * returns early while tvWinchId is null.
     */
    private void initViewFinancial(View view) {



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
        additionalService = view.findViewById(R.id.additionalService);


        balance.setOnClickListener(this);
        totalRevenue.setOnClickListener(this);
        ordersNumber.setOnClickListener(this);
        rating.setOnClickListener(this);
        additionalService.setOnClickListener(this);

    }


    /**
     * Inner holder that, by page type, binds that page's widgets into the enclosing fragment's
     * fields; the holder itself keeps nothing beyond itemView.
     */
    public class ViewProfileHolder extends RecyclerView.ViewHolder {
        public ViewProfileHolder(@NonNull View itemView, int itemType) {
            super(itemView);
            switch (itemType) {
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

    /**
     * Pager adapter with one view type per page: getItemViewType returns the position, so
     * positions 0, 1 and 2 inflate the financial, rate and account layouts.
     */
    public class MyViewPagerAdapter extends RecyclerView.Adapter {

        public MyViewPagerAdapter() {
            layouts = new int[]{
                    R.layout.layout_financial,
                    R.layout.layout_rate,
                    R.layout.layout_account};
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // A type outside 0 to 2 would leave the holder null; getItemCount keeps positions, and
            // therefore types, within the three layouts.
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case 0:
                    View v = LayoutInflater.from(parent.getContext()).inflate(layouts[0], parent, false);
                    viewHolder = new ViewProfileHolder(v, viewType);
                    break;
                case 1:
                    View v1 = LayoutInflater.from(parent.getContext()).inflate(layouts[1], parent, false);
                    viewHolder = new ViewProfileHolder(v1, viewType);
                    break;
                case 2:
                    View v2 = LayoutInflater.from(parent.getContext()).inflate(layouts[2], parent, false);
                    viewHolder = new ViewProfileHolder(v2, viewType);
                    break;
            }
            return viewHolder;
        }

        /**
         * Binding refills a page from the stored user, which covers pages created after the
         * profile arrived.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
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
         * Supplies tab titles to TabLayoutMediator; positions beyond the three pages get an empty
         * title.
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
     * Binds the account page's widgets, makes the delete button visible and routes it and the
     * password row to onClick; populateCountries runs last because it needs spinner bound.
     */
    private void initViewAccount(View view) {

        tvFirstName = view.findViewById(R.id.tv_first_name);
        emailContainer = view.findViewById(R.id.emailContainer);
        tvLastName = view.findViewById(R.id.tv_last_name);
        btnDelete = view.findViewById(R.id.btn_delete);

        tvNationality = view.findViewById(R.id.tv_nationality);
        tvCity = view.findViewById(R.id.tv_city);
        tvPhone = view.findViewById(R.id.tv_phone);

        tvPassword = view.findViewById(R.id.tv_password);
        tvId = view.findViewById(R.id.tv_id);
        tvBank = view.findViewById(R.id.tv_bank);
        tvEmail = view.findViewById(R.id.tv_email);
        etIban = view.findViewById(R.id.et_iban);
        spinner = view.findViewById(R.id.country_spinner);
        myServicesSpinner = view.findViewById(R.id.my_services_spinner);
        rlPassword = view.findViewById(R.id.rl_password);
        rlPhone = view.findViewById(R.id.rl_phone);


        rlPassword.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnDelete.setVisibility(View.VISIBLE);


        populateCountries();


    }


    @Override
    public void onPause() {
        super.onPause();

        if (swipe != null)
            swipe.setRefreshing(false);

    }

    /**
     * Handles every registered click. Detail screens receive the user's id as a providerId string
     * and isOwnerSeeProvider set to true, and each action that needs the profile does nothing
     * until one has loaded.
     */
    @Override
    public void onClick(View v) {

        Bundle bundle = new Bundle();

        switch (v.getId()) {

            // This route finds the controller through the activity's mainFragment host, while the
            // other routes use the fragment's root view.
            case R.id.ll_disable_account:
                Navigation.findNavController(getActivity(), R.id.mainFragment).navigate(R.id.action_global_contactUsFragment);
                break;


            // Financial layout

            case R.id.balance:
                if (user != null) {
                    bundle.putBoolean("isOwnerSeeProvider", true);
                    bundle.putString("providerId", "" + user.getId());
                    Navigation.findNavController(view).navigate(R.id.action_global_walletReportFragment, bundle);
                }
                break;

            case R.id.total_revenue:
                if (user != null) {
                    bundle.putBoolean("isOwnerSeeProvider", true);
                    bundle.putString("providerId", "" + user.getId());
                    Navigation.findNavController(view).navigate(R.id.action_global_totalRevenueFragment, bundle);
                }
                break;


            case R.id.orders_number:
                if (user != null) {
                    bundle.putBoolean("isOwnerSeeProvider", true);
                    bundle.putString("providerId", "" + user.getId());
                    Navigation.findNavController(view).navigate(R.id.action_global_myOrdersFragment, bundle);
                }
                break;

            case R.id.rating:
                if (user != null) {
                    bundle.putBoolean("isOwnerSeeProvider", true);
                    bundle.putString("providerId", "" + user.getId());
                    Navigation.findNavController(view).navigate(R.id.action_global_userRatingFragment, bundle);
                }
                break;


            case R.id.additionalService:
                if (user != null) {
                    bundle.putBoolean("isOwnerSeeProvider", true);
                    bundle.putString("providerId", "" + user.getId());
                    Navigation.findNavController(view).navigate(R.id.action_global_myServicesRoadsideFragment, bundle);
                }
                break;

            case R.id.btn_delete:
                if (user != null)
                    showRemoveDialog(user);
                break;

            case R.id.icCall:
                if (userPhone != null && !userPhone.isEmpty())
                    Utils.openDialPad(getContext(), userPhone);

                break;
            case R.id.icTracking:

                // Tracking is keyed by getFirebase_uuid() rather than the numeric id, and passes
                // getFirst_parent() as categoryId.
                if (user != null) {
                    bundle.putString("providerId", "" + user.getFirebase_uuid());
                    bundle.putInt("categoryId", user.getFirst_parent());
                    Navigation.findNavController(view).navigate(R.id.action_global_trackingSingleProviderFragment, bundle);
                }
                break;

            // Status history receives only the provider id, without the isOwnerSeeProvider flag.
            case R.id.status:
                if (user != null) {
                    bundle.putString("providerId", "" + user.getId());

                    Navigation.findNavController(view).navigate(R.id.action_global_statusHistoryFragment, bundle);
                }
                break;

        }
    }

    /**
     * Asks the owner to confirm removing the provider, with a title formatted from the user's full
     * name. Yes dismisses the dialog, shows the progress bar and calls removeProvider with the
     * user's id; observeRemove then navigates back when the ViewModel emits.
     */
    private void showRemoveDialog(User user) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(), 0);
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_confirm, null);
        dialog.setView(dialogView);
        TextView tvTitle = dialogView.findViewById(R.id.tv_tittle);
        TextView tvChangeStatus = dialogView.findViewById(R.id.tv_change_status);


        tvTitle.setText(String.format(getString(R.string.msg_delete_provider_mobile), user.getFullName()));
        tvChangeStatus.setText(getString(R.string.remove_provider));

        Button btnYes = dialogView.findViewById(R.id.btn_yes);
        Button btnNo = dialogView.findViewById(R.id.btn_no);

        btnNo.setVisibility(View.VISIBLE);


        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                progressBar.setVisibility(View.VISIBLE);
                mViewModel.removeProvider(user.getId());
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog = dialog.create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.show();
    }

}
