/*
 * Runs the provider app's main screen: a navigation drawer and toolbar around a NavHostFragment,
 * with drawer rows and toolbar items turned into navigation actions. At creation it reads the
 * stored user to set the owner flags, picks the start destination and header layout, binds views,
 * and opens any screen named in the launch extras. It then observes MainActivityViewModel for user
 * data and logout. A location chain runs next: a settings check, an optional system resolution
 * dialog, runtime permission requests, and finally a flag handed to ProfileViewModel. Badge counts
 * are held in fields and written to the toolbar action views once the menu exists, while
 * checkVersion and the Firebase token upload run alongside.
 */
package sa.ixroro.winchprovider;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;

import sa.ixroro.winchprovider.Manger.LocaleManager;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.AppVersionModel;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.Receiver.NewOrderReceiver;
import sa.ixroro.winchprovider.Receiver.OfferFurnitureAcceptedReceiver;
import sa.ixroro.winchprovider.Ui.Profile.ViewModel.ProfileViewModel;
import sa.ixroro.winchprovider.Ui.Start.UpdateAppDialog;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.FontsSingleton;
import sa.ixroro.winchprovider.Utils.GPSTracker;
import sa.ixroro.winchprovider.Utils.MyApplication;
import sa.ixroro.winchprovider.Utils.PermissionUtils;
import sa.ixroro.winchprovider.Utils.ShareUtils;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

/**
 * Click handling for every drawer row and share icon goes through onClick, since initView
 * registers this activity as their listener.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Serves as the request code both for the location-settings resolution, which returns in
     * onActivityResult, and for permission requests, which return in onRequestPermissionsResult.
     * The two come back through separate callbacks, so sharing the value 1 does not mix them up.
     */
    public static final int REQUEST_LOCATION = 1;
    public ActionBarDrawerToggle toggle;
    public DrawerLayout drawer;
    /**
     * Drawer rows and header pieces, all bound in initView; setViewAsOwner and setUserData change
     * their visibility depending on the user's role.
     */
    LinearLayout llNameRating, llName, llMyOrders, llWallet, llMyServices, llContactUs, llTransportRoutes, llWalletValue,
            llSettings, llProfileOwner, llAddProviderOwner, rating;
    TextView tvUsername, tvRatingValue, tvCurrency, tvShareVia, tvWalletValue, tvMyOrders, tvContactUs, tvWallet, tvMyServices, tvTransportRoutes, tvSettings, tvAddProviderOwner, tvProfile;
    RatingBar ratingBar;
    RelativeLayout rlChangeLanguage, headerUser;
    LinearLayout llVerifyAccount;
    TextView tvFreeBalance, tvVerifyAccount;
    GPSTracker gpsTracker;
    LinearLayout llFreeBalance;
    Task<LocationSettingsResponse> pendingResult;
    LocationRequest locationRequest;
    LocationSettingsRequest.Builder locationSettingsRequest;
    Toolbar toolbar;
    /**
     * Badge view inside the notifications action layout. It stays null until onCreateOptionsMenu
     * runs, which is why setupBadgeNotification checks for null before touching it.
     */
    TextView tvNotificationsCount;
    /**
     * Badge view inside the furniture-order action layout. It is null before the menu is inflated,
     * so counts that arrive earlier are only stored in mOrdersCount until then.
     */
    TextView tvOrdersCount;
    ImageView ivUser, icShare, icFb, icTw, icInsta, icWhats;
    LocationManager locationManager;
    View inflated;
    ViewStub stub;
    String shareApp;
    MainActivityViewModel mViewModel;
    /**
     * Shared by every dialog of this activity. Each new dialog replaces the reference, and its
     * buttons dismiss whatever mDialog holds at click time.
     */
    AlertDialog mDialog;
    CustomProgressBar progressBar;
    User user;
    TextView tvRewards, tvRewardsPoints, tvCities;
    RelativeLayout llRewards;
    LinearLayout llCities;
    Boolean hasTrip = false;
    /**
     * Counts mirrored from the user or from broadcasts. They are kept apart from the views so they
     * survive until the badge views exist.
     */
    int mNotificationsCount = 0;
    int mMessagesCount = 0;
    int mOrdersCount = 0;
    /**
     * Both flags are set in checkOwnerOrProvider. isRequestExecutor is assigned only for owners
     * with a non-null role and stays false for everyone else.
     */
    boolean isOwner, isRequestExecutor;
    /**
     * Tracks whether the drawer toggle's toolbar navigation listener has been set while in
     * back-button mode; showBackButton(false) resets it, so the next switch to back mode sets the
     * listener again.
     */
    private boolean mToolBarNavigationListenerIsRegistered = false;
    private String newToken;

    /**
     * Increments the furniture order badge by one per broadcast, so three broadcasts before the
     * user opens the list show "3". It is registered only from setUserData, for owners, roadside
     * assistants and first_parent 2 or 3.
     */
    public BroadcastReceiver mNewFurnitureOrder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A broadcast with a null action throws here and is absorbed by the catch below,
                // so it leaves the count unchanged.
                if (intent.getAction().equalsIgnoreCase(Constant.BROADCAST_NEW_FURNITURE_ORDER)) {
                    mOrdersCount++;
                    setupBadgeMessages();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleManager.setLocale(this);

        setContentView(R.layout.activity_main);
        // The provider is scoped to this activity, so the same MainActivityViewModel survives
        // configuration changes and is shared with anything that asks the activity for it.
        mViewModel = new ViewModelProvider(this).get(MainActivityViewModel.class);

        Utils.registerBroadcast(this, new NewOrderReceiver(), Constant.BROADCAST_NEW_ORDER_REQUEST);
        Utils.registerBroadcast(this, new OfferFurnitureAcceptedReceiver(), Constant.BROADCAST_FURNITURE_OFFER_ACCEPTED);
        // The toolbar lives in the layout inflated from this stub, so the stub must be inflated
        // before findViewById(R.id.toolbar) below, or the lookup returns null.
        stub = findViewById(R.id.layout_stub);
        stub.setLayoutResource(R.layout.app_bar_main_big);
        inflated = stub.inflate();

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextAppearance(getApplicationContext(), R.style.ActionBarTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        drawer = findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's hamburger icon; syncState matches the icon to the
        // drawer's current open or closed state.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Must run before setStartFragment, setViewAsOwner and any menu preparation, because they
        // all read isOwner and isRequestExecutor.
        checkOwnerOrProvider();

        setStartFragment();

        initView();
        setViewAsOwner();
        // Runs after the start graph is set, so a screen requested through the launch extras is
        // pushed on top of the correct start destination.
        checkOpenSpecialFragment();
        initFonts();
        // The observer needs the views bound by initView, because setUserData writes straight into
        // them.
        mViewModel.userData().observe(this, new Observer<User>() {
            @Override
            public void onChanged(User userData) {
                setUserData(userData);
            }
        });
        // The progress bar was shown by the logout dialog's OK button; it is hidden for either
        // result. Only on true are preferences cleared and the start screen opened, and finish
        // removes this activity so back does not return to a logged-out session.
        mViewModel.onLogout().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean onLogout) {
                progressBar.setVisibility(View.GONE);
                if (onLogout) {
                    SharedPreferenceManager.getInstance().clearAllPreferences(MainActivity.this);
                    NavController navController = Navigation.findNavController(MainActivity.this, R.id.mainFragment);
                    navController.navigate(R.id.action_global_startActivity);
                    finish();
                }
            }
        });

        // Starts the location chain: mLocationSetting leads to mResult, then initPermissions, then
        // sendToProfile.
        mLocationSetting();
        // Compares the installed version code with the stored version data; this can restart the
        // app or show an update dialog.
        checkVersion();
        MyApplication.newOrderInVisible();
        // Fetches the Firebase instance token asynchronously; the upload happens later, in the
        // success callback.
        getTokenFirebase();
    }

    /**
     * Acts only for owners. It shows the owner rows, hides the rewards, transport, verify and
     * orders rows, and reshapes the header. For other users the XML defaults stay in place until
     * setUserData adjusts them.
     */
    private void setViewAsOwner() {
        if (isOwner) {
            llAddProviderOwner.setVisibility(View.VISIBLE);
            llProfileOwner.setVisibility(View.VISIBLE);
            llMyServices.setVisibility(View.VISIBLE);
            llRewards.setVisibility(View.GONE);
            rating.setVisibility(View.VISIBLE);
            llTransportRoutes.setVisibility(View.GONE);
            llVerifyAccount.setVisibility(View.GONE);
            llCities.setVisibility(View.VISIBLE);
            llMyOrders.setVisibility(View.GONE);

            // Stacks the name block vertically and centers it. The header is widened to match its
            // parent and the name-and-rating block loses its start margin, so the owner header is
            // centered instead of sitting beside the avatar.
            llName.setOrientation(LinearLayout.VERTICAL);
            llName.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams value2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headerUser.setLayoutParams(value2);

            LinearLayout.LayoutParams value = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            value.setMarginStart(0);
            llNameRating.setLayoutParams(value);


        }
    }

    /**
     * For owners the main graph is inflated again with homeOwnerFragment as the start destination
     * and set on the controller. Other users keep the graph declared in the layout.
     */
    private void setStartFragment() {
        if (isOwner) {
            // The cast requires the view with id mainFragment to host a NavHostFragment.
            NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.mainFragment);
            NavController navController = navHostFragment.getNavController();
            NavGraph graph = navController.getNavInflater().inflate(R.navigation.main_graph);
            if (isEmployee()) {

                graph.setStartDestination(R.id.homeOwnerFragment);
            } else {
                graph.setStartDestination(R.id.homeOwnerFragment);
            }
            navController.setGraph(graph);

        }
    }

    /**
     * Returns true only when a stored employee exists and has the same id as the stored main user;
     * for example, ids 7 and 7 give true, and no employee gives false. The stored main user must
     * be present whenever an employee is stored, because its id is read without a check.
     */
    private boolean isEmployee() {
        User employeeUser = SharedPreferenceManager.getInstance().getEmployee(this);
        User mainUser = SharedPreferenceManager.getInstance().getUser(this);
        if (employeeUser != null) {
            if (employeeUser.getId() == mainUser.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * isOwner is true only when user_type equals "owner" exactly, and the comparison is
     * case-sensitive. A missing user or a missing type leaves isOwner false.
     */
    private void checkOwnerOrProvider() {
        user = SharedPreferenceManager.getInstance().getUser(this);
        if (user != null && user.getUser_type() != null) {
            isOwner = user.getUser_type().equals("owner");
            if (isOwner && user.getRole() != null) {
                // A role of "request_executor" makes the furniture order menu item visible for an
                // owner in onPrepareOptionsMenu.
                isRequestExecutor = user.getRole().equals("request_executor");
            }
        } else {
            isOwner = false;
        }

    }

    private void getTokenFirebase() {
        // Passing the activity to the listener scopes it to the activity's lifecycle, so the
        // callback is dropped if the activity stops before the task completes.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        newToken = instanceIdResult.getToken();
                        // An empty token is not uploaded, so sendTokenToServer only ever receives
                        // a non-empty string.
                        if (!newToken.isEmpty()) {
                            sendTokenToServer(newToken);
                        }

                    }
                });
    }

    private void checkHasNewOrder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Notification notification = getActiveNotification(Constant.ID_NOTIFICATION_NEW_ORDER);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
        }
    }

    /**
     * Scans the notifications this app currently shows and returns the first one whose id matches;
     * tags are ignored. getActiveNotifications needs API 23 or later.
     */
    public Notification getActiveNotification(int id) {
        NotificationManager mNotificationManager;
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        StatusBarNotification[] activeNotifications = mNotificationManager.getActiveNotifications();

        for (StatusBarNotification notification : activeNotifications) {
            if (notification.getId() == id) {
                return notification.getNotification();
            }
        }

        return null; // Returns null if no notification with matching id is currently active
    }

    /**
     * Chooses a screen from the "open" extra, which falls back to "default" when the extra is
     * absent, and does nothing in that case. "points" and "new_order" both open the recharge
     * screen with showRewards set to "true".
     */
    private void checkOpenSpecialFragment() {
        Bundle extras = getIntent().getExtras();

        Bundle bundle = new Bundle();
        if (extras != null) {
            OrderDetails orderDetails = null;
            if (extras.containsKey("order")) {
                orderDetails = extras.getParcelable("order");
            }

            String open = extras.getString("open", "default");
            switch (open) {
                case "furnitureOrders":
                    // The furniture orders screen needs a stored location, so without one a toast
                    // is shown and the method returns with no navigation.
                    if (SharedPreferenceManager.getInstance().getCurrentLocation(this) == null) {
                        Toast.makeText(this, getString(R.string.wait_location), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Navigation.findNavController(this, R.id.mainFragment).navigate(R.id.action_global_furnitureOrdersFragment);
                    break;
                case "furnitureOrderDetails":
                    // This case requires an "order" parcelable in the extras, because orderDetails
                    // is otherwise still null when its id is read.
                    bundle.putInt("orderId", orderDetails.getId());
                    bundle.putInt("winchId", orderDetails.getWinchId());
                    Navigation.findNavController(this, R.id.mainFragment).navigate(R.id.action_global_furnitureOrderDetailsFragment, bundle);
                    break;
                case "complaintsList":
                    Navigation.findNavController(this, R.id.mainFragment).navigate(R.id.action_global_listComplaintsFragment);
                    break;
                case "wallet":
                    Navigation.findNavController(this, R.id.mainFragment).navigate(R.id.action_global_walletFragment);
                    break;
                case "points":
                    bundle.putString("showRewards", "true");

                    Navigation.findNavController(this, R.id.mainFragment).navigate(R.id.action_global_reChargeBalanceFragment, bundle);
                    break;
                case "new_order":
                    bundle.putString("showRewards", "true");

                    Navigation.findNavController(this, R.id.mainFragment).navigate(R.id.action_global_reChargeBalanceFragment, bundle);
                    break;
                default:
                    break;
            }
        }
    }

    public void changeHasTrip(Boolean hasTrip) {
        this.hasTrip = hasTrip;
    }

    /**
     * Refreshes the drawer header, badges and role-based rows from a fresh User, and also replaces
     * the cached user that onClick and onPrepareOptionsMenu read.
     */
    private void setUserData(User user) {
        this.user = user;
        tvUsername.setText(user.getFullName());
        ratingBar.setRating((float) user.getRating());
        tvRatingValue.setText(String.valueOf(user.getRating()));
        // The balance goes through its string form and back to a double to choose the pill color:
        // 12.5 gives green, -3 gives red, and 0 matches neither branch, so the previous background
        // stays.
        String value = String.valueOf(user.getCurrentBalance());
        if (Double.valueOf(value) > 0.0) {
            llWalletValue.setBackground(ContextCompat.getDrawable(this, R.drawable.green_background_50));
        } else if (Double.valueOf(value) < 0) {
            llWalletValue.setBackground(ContextCompat.getDrawable(this, R.drawable.red_background_50));
        }
        tvWalletValue.setText(value);

        Glide.with(this).load(user.getAvatar()).transform(new CircleCrop()).into(ivUser);
        // The notification badge takes the server's unread count. The orders badge is driven
        // separately by mOrdersCount.
        mNotificationsCount = user.getUnreadNotification();
        mMessagesCount = user.getUnreadMessage();
        setupBadgeNotification();


        // The verify row is only ever hidden here; nothing in this class shows it again for a user
        // who becomes unverified.
        if (user.getIsVerified()) {
            llVerifyAccount.setVisibility(View.GONE);
        }
        // Owners, roadside assistants and first_parent 2 or 3 listen for furniture-order
        // broadcasts. The transport routes row is hidden in both branches.
        if (isOwner || user.isRoadAssistant() || user.getFirst_parent() == 2 || user.getFirst_parent() == 3) {

            Utils.registerBroadcast(this, mNewFurnitureOrder, Constant.BROADCAST_NEW_FURNITURE_ORDER);
            llTransportRoutes.setVisibility(View.GONE);
        } else {
            llTransportRoutes.setVisibility(View.GONE);

        }
        // My services is hidden for first_parent 2, 3 and 4 and shown for every other value, such
        // as 1.
        if (user.getFirst_parent() == 4 || user.getFirst_parent() == 2 || user.getFirst_parent() == 3) {
            llMyServices.setVisibility(View.GONE);
        } else {
            llMyServices.setVisibility(View.VISIBLE);
        }
        if (user != null) {
            // Tags crash reports with the user's full mobile number and name, so reports can be
            // matched to an account.
            FirebaseCrashlytics.getInstance().setUserId(user.getFullMobile());
            FirebaseCrashlytics.getInstance().setCustomKey("name", user.getName());
        }
        // Concatenating with "" turns the numeric points value into text for setText.
        tvRewardsPoints.setText("" + user.getPoints());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the view model to reload the user each time the screen returns to the foreground;
        // the userData observer then runs setUserData with the result.
        mViewModel.getUserData();
        try {
            // Any exception from the notification check is sent to Crashlytics instead of crashing
            // the activity.
            checkHasNewOrder();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Binds every drawer view by id and registers this activity as the click listener for the
     * clickable rows and share icons.
     */
    private void initView() {
        progressBar = findViewById(R.id.bar);
        tvUsername = findViewById(R.id.tv_username);
        tvAddProviderOwner = findViewById(R.id.tv_add_provider_owner);
        tvProfile = findViewById(R.id.tv_profile);
        tvRatingValue = findViewById(R.id.tv_rating_value);
        tvCurrency = findViewById(R.id.tv_currency);
        tvShareVia = findViewById(R.id.tv_share_via);
        ivUser = findViewById(R.id.iv_user);
        ratingBar = findViewById(R.id.ratingBar);
        icShare = findViewById(R.id.ic_share);
        icFb = findViewById(R.id.ic_fb);
        icTw = findViewById(R.id.ic_tw);
        icInsta = findViewById(R.id.ic_insta);
        rlChangeLanguage = findViewById(R.id.rl_change_language);
        headerUser = findViewById(R.id.header_user);
        llNameRating = findViewById(R.id.ll_name_rating);
        llName = findViewById(R.id.ll_name);
        rating = findViewById(R.id.rating);
        llMyOrders = findViewById(R.id.ll_my_orders);
        llProfileOwner = findViewById(R.id.ll_profile_owner);
        llAddProviderOwner = findViewById(R.id.ll_add_provider_owner);
        llContactUs = findViewById(R.id.ll_contact_us);
        llWallet = findViewById(R.id.ll_wallet);
        llMyServices = findViewById(R.id.ll_my_services);
        llTransportRoutes = findViewById(R.id.ll_transport_routes);
        llWalletValue = findViewById(R.id.ll_wallet_value);
        llFreeBalance = findViewById(R.id.ll_free_balance);
        llVerifyAccount = findViewById(R.id.ll_verify_account);
        llSettings = findViewById(R.id.ll_settings);
        llRewards = findViewById(R.id.ll_rewards);
        llCities = findViewById(R.id.ll_cities);
        tvMyOrders = findViewById(R.id.tv_my_orders);
        tvContactUs = findViewById(R.id.tv_contact_us);
        tvWallet = findViewById(R.id.tv_wallet);
        tvMyServices = findViewById(R.id.tv_my_services);
        tvTransportRoutes = findViewById(R.id.tv_transport_routes);
        tvWalletValue = findViewById(R.id.tv_wallet_value);
        tvFreeBalance = findViewById(R.id.tv_free_balance);
        tvVerifyAccount = findViewById(R.id.tv_verify_account);
        tvSettings = findViewById(R.id.tv_settings);
        tvRewards = findViewById(R.id.tv_rewards);
        tvRewardsPoints = findViewById(R.id.tv_rewards_points);
        tvCities = findViewById(R.id.tv_cities);
        llRewards.setOnClickListener(this);
        llFreeBalance.setOnClickListener(this);
        llVerifyAccount.setOnClickListener(this);
        llMyOrders.setOnClickListener(this);
        llContactUs.setOnClickListener(this);
        llWallet.setOnClickListener(this);
        llTransportRoutes.setOnClickListener(this);
        llMyServices.setOnClickListener(this);
        llSettings.setOnClickListener(this);
        icShare.setOnClickListener(this);
        icFb.setOnClickListener(this);
        icTw.setOnClickListener(this);
        icInsta.setOnClickListener(this);
        llProfileOwner.setOnClickListener(this);
        llAddProviderOwner.setOnClickListener(this);
        llCities.setOnClickListener(this);

    }

    /**
     * Gives the drawer labels, wallet value and currency the shared semi-bold typeface from
     * FontsSingleton.
     */
    private void initFonts() {
        tvShareVia.setTypeface(FontsSingleton.getInstance(this).getFontsSemiBold());
        tvMyOrders.setTypeface(FontsSingleton.getInstance(this).getFontsSemiBold());
        tvContactUs.setTypeface(FontsSingleton.getInstance(this).getFontsSemiBold());
        tvWallet.setTypeface(FontsSingleton.getInstance(this).getFontsSemiBold());
        tvMyServices.setTypeface(FontsSingleton.getInstance(this).getFontsSemiBold());
        tvTransportRoutes.setTypeface(FontsSingleton.getInstance(this).getFontsSemiBold());
        tvFreeBalance.setTypeface(FontsSingleton.getInstance(this).getFontsSemiBold());
        tvVerifyAccount.setTypeface(FontsSingleton.getInstance(this).getFontsSemiBold());
        tvSettings.setTypeface(FontsSingleton.getInstance(this).getFontsSemiBold());
        tvRewards.setTypeface(FontsSingleton.getInstance(this).getFontsSemiBold());
        tvContactUs.setTypeface(FontsSingleton.getInstance(this).getFontsSemiBold());
        tvWalletValue.setTypeface(FontsSingleton.getInstance(this).getFontsSemiBold());
        tvCurrency.setTypeface(FontsSingleton.getInstance(this).getFontsSemiBold());
        tvAddProviderOwner.setTypeface(FontsSingleton.getInstance(this).getFontsSemiBold());
        tvProfile.setTypeface(FontsSingleton.getInstance(this).getFontsSemiBold());
        tvCities.setTypeface(FontsSingleton.getInstance(this).getFontsSemiBold());
    }

    /**
     * The framework calls this before the menu is shown. With no cached user the furniture item
     * keeps its XML visibility. An owner sees it only as a request executor; a non-owner loses it
     * only when they have an executor owner and are also a roadside assistant.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itemFurniture = menu.findItem(R.id.action_furniture_order);
        if (itemFurniture != null) {

            if (user != null) {
                if (isOwner) {

                    itemFurniture.setVisible(isRequestExecutor);
                } else {
                    if (user.hasExecutorOwner() && user.isRoadAssistant()) {

                        itemFurniture.setVisible(false);
                    } else {
                        itemFurniture.setVisible(true);

                    }
                }
            }

        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Closes an open drawer first. Otherwise it pops the navigation back stack, and finishes only
     * when nothing could be popped, which means the start destination was showing.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            NavController navController = Navigation.findNavController(this, R.id.mainFragment);
            if (!navController.popBackStack()) {
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.main, menu);

        // Both menu items use custom action views, which the framework does not route through
        // onOptionsItemSelected, so the click listeners below forward taps by hand. The layouts
        // must contain the badge ids, or the badge fields stay null.
        final MenuItem menuItem = menu.findItem(R.id.action_notifications);
        View actionView = menuItem.getActionView();
        tvNotificationsCount = actionView.findViewById(R.id.notification_badge);

        final MenuItem menuItemOrders = menu.findItem(R.id.action_furniture_order);
        View actionViewOrders = menuItemOrders.getActionView();
        tvOrdersCount = actionViewOrders.findViewById(R.id.message_badge);

        // Applies any counts gathered before the menu existed, such as from setUserData or
        // broadcasts that arrived earlier.
        setupBadgeNotification();
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping notifications zeroes its badge before navigating, while tapping
                // furniture orders leaves its count for clearBadgeOrders to reset.
                clearBadgeNotification();
                onOptionsItemSelected(menuItem);
            }
        });

        setupBadgeMessages();

        actionViewOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItemOrders);
            }
        });

        return true;
    }

    /**
     * Handles the toolbar items and the up arrow; android.R.id.home goes to onBackPressed so the
     * up arrow behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_notifications:
                NavController navController = Navigation.findNavController(this, R.id.mainFragment);
                navController.navigate(R.id.action_global_notificationsFragment);
                return true;
            case R.id.action_furniture_order:
                navController = Navigation.findNavController(this, R.id.mainFragment);
                navController.navigate(R.id.action_global_furnitureOrdersFragment);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ic_share:
                // The share_app string is a format pattern that takes the app download address;
                // every share target below builds the same text.
                shareApp = String.format(getString(R.string.share_app), getUrlApp());
                ShareUtils.invokeShare(this, shareApp);
                break;
            case R.id.ic_fb:
                shareApp = String.format(getString(R.string.share_app), getUrlApp());
                ShareUtils.shareFacebook(this, shareApp, "");
                break;
            case R.id.ic_insta:
                shareApp = String.format(getString(R.string.share_app), getUrlApp());
                ShareUtils.shareInstagram(this, shareApp);
                break;
            case R.id.ic_tw:
                shareApp = String.format(getString(R.string.share_app), getUrlApp());
                ShareUtils.shareTwitter(this, shareApp, "", "", "");
                break;
            case R.id.ll_my_orders:
                Navigation.findNavController(this, R.id.mainFragment).navigate(R.id.action_global_myOrdersFragment);
                break;
            case R.id.ll_rewards:
                Bundle bundle = new Bundle();
                bundle.putString("showRewards", "true");

                Navigation.findNavController(this, R.id.mainFragment).navigate(R.id.action_global_reChargeBalanceFragment, bundle);
                break;
            case R.id.ll_contact_us:
                Navigation.findNavController(this, R.id.mainFragment).navigate(R.id.action_global_contactUsFragment);
                break;
            case R.id.ll_wallet:
                Navigation.findNavController(this, R.id.mainFragment).navigate(R.id.action_global_walletFragment);
                break;
            // Owners go to the owner services screen. For other users first_parent picks the
            // screen: 4 opens refrigerator services and 2 opens goods, both returning at once; 1
            // without roadside opens roadside services with additionalCategories. Every other
            // path, such as 1 or 3 for a roadside assistant, reaches the check below and opens
            // roadside services without a bundle.
            case R.id.ll_my_services:
                if (isOwner) {
                    Navigation.findNavController(this, R.id.mainFragment).navigate(R.id.action_global_myServicesOwnerFragment);
                } else {
                    // Reads the cached user, which checkOwnerOrProvider or setUserData must have
                    // set before this row can be tapped.
                    switch (user.getFirst_parent()) {
                        case 1:
                            if (!user.isRoadAssistant()) {
                                Bundle bundlePosition = new Bundle();
                                bundlePosition.putString("additionalCategories", "true");
                                Navigation.findNavController(this, R.id.mainFragment).navigate(R.id.action_global_myServicesRoadsideFragment, bundlePosition);
                                break;
                            }
                            break;
                        case 4:
                            Navigation.findNavController(this, R.id.mainFragment).navigate(R.id.action_global_myServicesRefrigeratorFragment);
                            return;
                        case 2:
                            Navigation.findNavController(this, R.id.mainFragment).navigate(R.id.action_global_myServicesGoodFragment);
                            return;

                    }
                    if (user.isRoadAssistant()) {
                        Navigation.findNavController(this, R.id.mainFragment).navigate(R.id.action_global_myServicesRoadsideFragment);
                    }
                }
                break;
            case R.id.ll_transport_routes:
                Navigation.findNavController(this, R.id.mainFragment).navigate(R.id.action_global_transportRoutesFragment);
                break;
            case R.id.ll_free_balance:
                Navigation.findNavController(this, R.id.mainFragment).navigate(R.id.action_global_freeBlanaceFragment);
                break;
            case R.id.ll_verify_account:
                Navigation.findNavController(this, R.id.mainFragment).navigate(R.id.action_global_verifyAccountFragment);
                break;
            case R.id.ll_settings:
                Navigation.findNavController(this, R.id.mainFragment).navigate(R.id.action_global_generalSettingsFragment);
                break;
            case R.id.ll_profile_owner:
                Navigation.findNavController(this, R.id.mainFragment).navigate(R.id.action_global_edit_profile_owner_fragment);
                break;
            case R.id.ll_add_provider_owner:
                Navigation.findNavController(this, R.id.mainFragment).navigate(R.id.action_global_ownerAddProviderFragment);
                break;
            case R.id.ll_cities:
                Bundle cities = new Bundle();
                cities.putString("where", "editProfile");
                Navigation.findNavController(this, R.id.mainFragment).navigate(R.id.action_global_serviceCitiesOwnerFragment, cities);
                break;
            case R.id.rl_change_language:
                showDialogLanguage();
                break;
        }
    }

    /**
     * Resets the unread count on the cached user as well as the field, so the badge stays hidden
     * until a fresh user reload brings a new count. The cached user must be non-null.
     */
    public void clearBadgeNotification() {
        this.user.setUnreadNotification(0);
        mNotificationsCount = 0;
        setupBadgeNotification();
    }

    /**
     * Resets both the cached user's furniture-orders counter and the badge count, then hides the
     * orders badge.
     */
    public void clearBadgeOrders() {
        this.user.setFurniture_orders_read(0);
        mOrdersCount = 0;
        setupBadgeMessages();
    }

    /**
     * Shows the badge when the count is non-zero and hides it at zero. The current visibility is
     * checked first, so an unchanged state triggers no layout pass.
     */
    private void setupBadgeNotification() {
        if (tvNotificationsCount != null) {
            if (mNotificationsCount == 0) {
                if (tvNotificationsCount.getVisibility() != View.GONE) {
                    tvNotificationsCount.setVisibility(View.GONE);
                }
            } else {
                if (tvNotificationsCount.getVisibility() != View.VISIBLE) {
                    tvNotificationsCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * A positive count is shown as text, so 4 displays "4". Zero or a negative count hides the
     * badge and clears its text.
     */
    private void setupBadgeMessages() {
        if (tvOrdersCount != null) {
            if (mOrdersCount > 0) {
                tvOrdersCount.setVisibility(View.VISIBLE);
                tvOrdersCount.setText("" + mOrdersCount);
            } else {
                if (tvOrdersCount.getVisibility() != View.GONE) {
                    tvOrdersCount.setVisibility(View.GONE);
                }
                tvOrdersCount.setText("");
            }
        }
    }

    /**
     * Passing true hides the toolbar entirely and false shows it again.
     */
    public void hideToolbar(boolean isCheck) {
        if (isCheck) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With true, the drawer is locked closed, an arrow replaces the hamburger, and both the
     * toolbar and the toggle send navigation taps to onBackPressed. With false, the drawer is
     * unlocked and closed, and the navigation icon opens or closes it.
     */
    public void showBackButton(boolean showBackButton, String title) {
        if (showBackButton) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            toolbar.setNavigationOnClickListener((v) -> {
                onBackPressed();
            });
            // The title is set in both modes so each screen can name itself when it calls this
            // method.
            getSupportActionBar().setTitle(title);

            // when DrawerToggle is disabled i.e. setDrawerIndicatorEnabled(false), navigation click events can be listened to this way
            if (!mToolBarNavigationListenerIsRegistered) {
                toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

                mToolBarNavigationListenerIsRegistered = true;
            }

        } else {
            getSupportActionBar().setTitle(title);

            //Show hamburger
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawer.closeDrawer(GravityCompat.START);
            toolbar.setNavigationOnClickListener((v) -> {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            });
            // Redraws the hamburger indicator after the arrow mode. The flag is cleared so the
            // toggle listener is set again the next time back mode is entered.
            toggle.syncState();
            mToolBarNavigationListenerIsRegistered = false;
        }
    }

    /**
     * Builds the logout confirmation from the shared dialog layout. Yes dismisses it, closes the
     * drawer, shows progress and calls logout, and the onLogout observer then finishes the flow.
     */
    public void showDialogLogOut() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogLayout = inflater.inflate(R.layout.dialog, null);
        builder.setView(dialogLayout);

        TextView tvTittle = dialogLayout.findViewById(R.id.tv_tittle);
        TextView tvMessage = dialogLayout.findViewById(R.id.tv_message);
        Button btnOk = dialogLayout.findViewById(R.id.btn_ok);
        Button btnNo = dialogLayout.findViewById(R.id.btn_no);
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
                drawer.closeDrawer(GravityCompat.START);
                progressBar.setVisibility(View.VISIBLE);
                mViewModel.logout();

            }
        });

        tvTittle.setText(getString(R.string.log_out));
        tvMessage.setText(R.string.log_out_message);
        // The button listeners run after this assignment, so they dismiss this dialog as long as
        // no other dialog has replaced mDialog in between.
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
        // The window animation and transparent background are applied before show so the rounded
        // custom layout appears without the default frame.
        mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.show();
    }

    /**
     * Uses the same dialog layout and button wiring as the logout dialog, but with the language
     * title and message.
     */
    public void showDialogLanguage() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogLayout = inflater.inflate(R.layout.dialog, null);
        builder.setView(dialogLayout);

        TextView tvTittle = dialogLayout.findViewById(R.id.tv_tittle);
        TextView tvMessage = dialogLayout.findViewById(R.id.tv_message);
        Button btnOk = dialogLayout.findViewById(R.id.btn_ok);
        Button btnNo = dialogLayout.findViewById(R.id.btn_no);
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

            }
        });

        tvTittle.setText(getString(R.string.change_language_title));
        tvMessage.setText(R.string.change_language_message);
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.show();
    }

    @Override
    public void attachBaseContext(Context base) {
        // The base context is wrapped by LocaleManager before the activity uses it, so resources
        // are resolved through the context it returns.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    /**
     * Builds a clear-task intent for the package's launcher activity, starts it, then ends the
     * process with status 0. The package must have a launch intent, because its component is read
     * without a check.
     */
    public static void triggerRebirth(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        ComponentName componentName = intent.getComponent();
        Intent mainIntent = Intent.makeRestartActivityTask(componentName);
        context.startActivity(mainIntent);
        Runtime.getRuntime().exit(0);
    }

    public void mLocationSetting() {
        // High accuracy with a 1000 ms interval and a 1000 ms fastest interval. The builder is
        // kept in a field because mResult builds the settings request from it.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1 * 1000);//update interval
        locationRequest.setFastestInterval(1 * 1000);//latest update interval
        locationSettingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        mResult();
    }

    /**
     * Checks the device location settings asynchronously. When they already satisfy the request,
     * initPermissions runs. When a resolution is needed, the system dialog is started with
     * REQUEST_LOCATION and its result arrives in onActivityResult. Other status codes end the
     * chain without further action.
     */
    public void mResult() {
        pendingResult = LocationServices.getSettingsClient(MainActivity.this).checkLocationSettings(locationSettingsRequest.build());
        pendingResult.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    LocationSettingsResponse result = task.getResult(ApiException.class);
                    initPermissions();
                } catch (ApiException e) {
                    if (e.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        try {
                            ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                            // A failure to launch the resolution, or an exception that is not
                            // resolvable, is ignored, so the chain stops quietly in that case.
                            startIntentSenderForResult(resolvableApiException.getResolution().getIntentSender(), REQUEST_LOCATION, null, 0, 0, 0, null);

                        } catch (IntentSender.SendIntentException ignored) {

                        } catch (ClassCastException ignored) {

                        }
                    }
                }
            }
        });
    }

    /**
     * Receives the answer from the location-settings dialog. Accepting moves on to the permission
     * step, while cancelling runs the settings check again, so the dialog comes back until the
     * user accepts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_LOCATION:
                switch (resultCode) {
                    case RESULT_OK:
                        initPermissions();
                        break;
                    case RESULT_CANCELED:
                        mLocationSetting();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * On Android Q and later, the explanation dialog appears only when background location is
     * missing and fine or coarse is also missing; for example, fine and coarse granted with
     * background denied still proceeds. Below Q both fine and coarse are required. Devices without
     * runtime permissions proceed directly.
     */
    private void initPermissions() {
        if (PermissionUtils.useRunTimePermissions()) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    showDialogDeclaredPermissions();
                } else {
                    // Proceeding means creating the GPS tracker, setting canContinue to true and
                    // pushing that flag to ProfileViewModel.
                    gpsTracker = new GPSTracker(this);
                    canContinue = true;
                    sendToProfile();
                }
            } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                showDialogDeclaredPermissions();
            } else {
                gpsTracker = new GPSTracker(this);
                canContinue = true;
                sendToProfile();
            }
        } else {
            gpsTracker = new GPSTracker(this);
            canContinue = true;
            sendToProfile();
        }
    }

    /**
     * Starts false and is only ever set to true, once initPermissions finds the location
     * permissions it needs.
     */
    public boolean canContinue = false;

    /**
     * The ProfileViewModel is scoped to this activity, so any fragment that requests it from the
     * activity sees the flag pushed here.
     */
    private void sendToProfile() {
        ProfileViewModel profileViewModel = new ViewModelProvider(this).get(ProfileViewModel.class);
        profileViewModel.setCanContinue(canContinue);
    }

    /**
     * Explains why location is needed before asking for it. The request runs in the dismiss
     * listener, so the done button, back and an outside touch all lead to the system permission
     * prompt. From Q on, background location is included.
     */
    public void showDialogDeclaredPermissions() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogLayout = inflater.inflate(R.layout.dialog_done, null);
        builder.setView(dialogLayout);

        ImageView imgIcon = dialogLayout.findViewById(R.id.icon);
        imgIcon.setImageResource(R.drawable.ic_declared_permission);
        TextView tvDone = dialogLayout.findViewById(R.id.tvText);
        Button btnDone = dialogLayout.findViewById(R.id.btn_done);
        btnDone.setText(R.string.ok);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        tvDone.setText(String.format(getString(R.string.declared_permission)));

        mDialog = builder.create();
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION}, REQUEST_LOCATION);
                } else {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
                }
            }
        });
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.show();
    }

    /**
     * When the first or second result is granted, initPermissions checks again and may show the
     * explanation dialog once more if a needed permission is still missing. Otherwise the settings
     * prompt is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED || (grantResults.length >= 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    initPermissions();
                } else {
                    showNotPermission();
                }
            }
        }
    }

    /**
     * Offers the app's system settings page, opened as a new task, or finishes the activity when
     * the user chooses back.
     */
    void showNotPermission() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.not_premission_message))
                .setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent, 0);
                    }
                })
                .setNegativeButton(getString(R.string.back), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Uses the version data stored in preferences; without it nothing happens. Installed 20 with a
     * deprecated version of 20 and a latest of 25 leads to Utils.triggerRebirth, installed 22
     * opens the update dialog, and installed 25 does nothing.
     */
    private void checkVersion() {
        AppVersionModel appVersionModel = SharedPreferenceManager.getInstance().getAppVersion(this);
        if (appVersionModel == null) {
            return;
        }
        PackageManager pm = MyApplication.getAppContext().getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pm.getPackageInfo(MyApplication.getAppContext().getPackageName(), 0);
            // The long version code is cast to int before it is compared with the stored values.
            int version = (int) PackageInfoCompat.getLongVersionCode(pInfo);
            if (version <= appVersionModel.getVersionDeprecated()) {
                Utils.triggerRebirth(this);
            } else if (version < appVersionModel.getVersionCode()) {
                openUpdateAppDialog();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows UpdateAppDialog through a new transaction under the tag "dialog".
     */
    private void openUpdateAppDialog() {
        UpdateAppDialog.newInstance()
                .show(getSupportFragmentManager().beginTransaction(), "dialog");
    }

    /**
     * Posts the token as device_token to the profile update endpoint. Both callbacks are empty, so
     * success and failure have no effect on the screen.
     */
    private void sendTokenToServer(String token) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_token", token);
        IResult onCompleteFutureMarketDetails = new IResult() {
            @Override
            public void notifySuccessPost(String response) {

            }

            @Override
            public void notifyError(EErrorType eErrorType, String message, String errorBody) {

            }
        };
        VolleyService volleyService = new VolleyService(onCompleteFutureMarketDetails, getApplicationContext());
        volleyService.postDataVolley(Constant.BASE_URL + Constant.getUpdateProfile(), params);

    }

    /**
     * Replaces the orders count outright instead of adding to it, then redraws the badge. A null
     * Integer throws when it is unboxed.
     */
    public void setOrderCount(Integer number) {
        mOrdersCount = number;
        setupBadgeMessages();
    }

    /**
     * Supplies the download address inserted into the share_app text for every share target in
     * onClick.
     */
    private String getUrlApp() {
        return "https://share.example/download";
    }
}
