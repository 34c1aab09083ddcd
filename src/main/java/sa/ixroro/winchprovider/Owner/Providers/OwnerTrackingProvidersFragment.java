/*
 * Shows an owner's providers as map markers, filtered by a status tab and a service spinner. Each
 * tab or spinner change calls the view model's getProviders with the owner id, the chosen service
 * id and the status. Every list the view model posts replaces providersList, starts an async map
 * load whose onMapReady clears and redraws all markers, and refreshes the tab badges. Markers
 * carry the provider id as their tag, which links them to the provider dialog on click and to
 * single-provider updates that recolor a marker and slide it to its new position. The camera is
 * fitted to the markers only on the first map load.
 */
package sa.ixroro.winchprovider.Owner.Providers;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.CategoryForProviders;
import sa.ixroro.winchprovider.Model.ProviderFirebase;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class OwnerTrackingProvidersFragment extends Fragment implements
        OnMapReadyCallback,
        View.OnClickListener {

    /**
     * Created in onActivityCreated; the tab and spinner listeners set up earlier in onCreateView
     * call it, so they rely on it existing by the time they fire.
     */
    private OwnerTrackingProvidersViewModel mViewModel;

    View view;
    ImageView back;
    CustomProgressBar bar;
    Spinner servicesSpinner ;

    /**
     * Latest filtered list from the view model; onMapReady draws markers from it and tab 0's badge
     * shows its size.
     */
    List<ProviderFirebase> providersList ;

    User user;
    /**
     * -1 means no service filter; it equals the id of the spinner's first entry and the value the
     * view model checks for.
     */
    int selectedServiceId ;
    /**
     * One of all, online, busy or offline; set from the selected tab position and passed as the
     * status filter.
     */
    String status;
    boolean firstTimeTab = true;
    /**
     * Lets the spinner listener ignore its first selection callback, so the initial query from
     * onActivityCreated is not sent twice.
     */
    boolean firstTime = true;

    /**
     * Markers currently on the map, each tagged with its provider id; rebuilt in onMapReady and
     * searched by observeSingleProvidersChanged.
     */
    ArrayList<Marker> markers = new ArrayList<>();
    GoogleMap mMap;

    /**
     * Duration in milliseconds of each marker slide from one position to the next.
     */
    private static final long ANIMATION_TIME_PER_ROUTE = 3000;
    private float animatedFraction;
    /**
     * True until the first onMapReady, so the camera is fitted to the markers once and later
     * redraws keep the current view.
     */
    private boolean isFirstPosition = true;

    /**
     * Filled from the stored user in setBadgeOnTabs; tab 0's badge shows providersList size rather
     * than allCount.
     */
    int allCount, onlineCount, busyCount, offlineCount;
    TabLayout tabLayout;


    public static OwnerTrackingProvidersFragment newInstance() {
        return new OwnerTrackingProvidersFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.owner_tracking_porivders_fragment, container, false);
        setHasOptionsMenu(true);
        // The stored user supplies the owner id for every query and the online, busy and offline
        // badge counts.
        user = SharedPreferenceManager.getInstance().getUser(getContext());
        // Starting filters select all statuses and all services, matching tab 0 and the spinner's
        // first entry.
        status = "all";
        selectedServiceId = -1 ;

        initView(view);

        return view ;
    }

    private void initView(View view) {

        back = view.findViewById(R.id.ic_arrow_back);
        bar = view.findViewById(R.id.bar);
        servicesSpinner = view.findViewById(R.id.filterSpinner);
        tabLayout = view.findViewById(R.id.tab_layout);
        // Unselected tabs get the lighter grey, the selected tab the dark one.
        tabLayout.setTabTextColors(Color.parseColor("#AFAFAF"), Color.parseColor("#2A2A2A"));
        // Tab order fixes positions 0 to 3, which the tab listener maps to statuses and the badge
        // code reads by index.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.all)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.online)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.busy)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.offline)));

        listenerTabLayout(tabLayout);
        listenerServicesSpinner();

        back.setOnClickListener(this);

        // Must follow the addTab calls, since it fetches tabs 0 to 3 by index; setBadgeOnTabs
        // later looks up the badge views installed here.
        initBadgeOnTabs();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing drops any items the host activity added, so this screen shows no menu actions.
        menu.clear();
    }

    // when select from tabLayout
    private void listenerTabLayout(TabLayout tabLayout) {

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only a change of tab reaches here; reselecting the current tab does nothing and
                // sends no reload. Example: tapping the third tab sets status to busy and reloads
                // with the current service filter.
                switch (tab.getPosition()) {
                    case 0 :
                        status = "all";
                        break;
                    case 1 :
                        status = "online";
                        break;
                    case 2 :
                        status = "busy";
                        break;
                    case 3 :
                        status = "offline";
                        break;
                }

                // The bar stays visible until the next list arrives in observeProviders.
                bar.setVisibility(View.VISIBLE);
                mViewModel.getProviders(user.getId(), selectedServiceId, status);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });

    }

    private void initMap(){

        // The map fragment is declared in this fragment's layout, so the child fragment manager
        // holds it.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // Runs on every list update; each callback calls onMapReady, which redraws everything from
        // providersList.
        supportMapFragment.getMapAsync(this);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment, so the database listener lives until the fragment is destroyed
        // and the view model's onCleared removes it.
        mViewModel = new ViewModelProvider(this).get(OwnerTrackingProvidersViewModel.class);

        bar.setVisibility(View.VISIBLE);
        observeProviders();
        observeSingleProvidersChanged();
        // Both observers are attached before the first query, so its result and later
        // single-provider updates reach the map.
        mViewModel.getProviders(user.getId(), selectedServiceId, status);
    }

    private void observeSingleProvidersChanged() {
        mViewModel.providerChanged().observe(getViewLifecycleOwner(), new Observer<ProviderFirebase>() {
            @Override
            public void onChanged(ProviderFirebase providerFirebase) {
                // Finds the marker tagged with the changed provider's id; a provider with no
                // marker is ignored.
                for (Marker marker: markers){
                    if (((Integer) marker.getTag()) == providerFirebase.getId() ){

                        LatLng oldLatLong = marker.getPosition();
                        LatLng newLatLong = new LatLng(providerFirebase.getLat(), providerFirebase.getLng());
                        // Unchanged coordinates only recolor the marker; a move also slides it to
                        // the new point over three seconds.
                        if (oldLatLong.latitude == newLatLong.latitude &&
                                oldLatLong.longitude == newLatLong.longitude){
                            changeColorMarker(marker, providerFirebase.getStatus());
                        }else{
                            changeColorMarker(marker, providerFirebase.getStatus());
                            startBikeAnimation(marker, oldLatLong,
                                    new LatLng(providerFirebase.getLat(), providerFirebase.getLng()));
                        }

                    }
                }
            }
        });
    }

    private void changeColorMarker(Marker marker,String status) {
        // Status text picks the icon; any text other than online or busy, offline included, gets
        // the offline icon.
        switch (status) {
            case "online":
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_online));
                break;
            case "busy":
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_busy));

                break;
            case "offline":
            default:
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_offline));
                break;
        }
    }

    private void observeProviders() {
        mViewModel.providers().observe(getViewLifecycleOwner(), new Observer<List<ProviderFirebase>>() {
            @Override
            public void onChanged(List<ProviderFirebase> providersList) {

                // Replaces the field read by onMapReady and setBadgeOnTabs, so it must be set
                // before initMap runs.
                OwnerTrackingProvidersFragment.this.providersList = providersList ;
                initMap();

                bar.setVisibility(View.GONE);
                // Tab 0's badge shows this list's size, so it follows the current filters.
                setBadgeOnTabs();

            }
        });
    }

    private void listenerServicesSpinner() {
        ArrayList<CategoryForProviders> services = new ArrayList<>();
        // The first entry has id -1, the no-filter value, so position 0 means all services.
        services.add(new CategoryForProviders(-1, getContext().getString(R.string.all_services)));
        // The user's categories are added only when a user and its category list are stored;
        // otherwise only the all-services entry is offered.
        if (SharedPreferenceManager.getInstance().getUser(getContext()) != null && SharedPreferenceManager.getInstance().getUser(getContext()).getProviders_categories() != null)
        services.addAll(SharedPreferenceManager.getInstance().getUser(getContext()).getProviders_categories());

        ArrayAdapter<CategoryForProviders> adapter = new ArrayAdapter<>(getContext(),
                R.layout.support_simple_spinner_dropdown_item, services);

        servicesSpinner.setAdapter(adapter);
        servicesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // skip the initial selection the spinner fires on setup
                if ( firstTime ){
                    firstTime = false;
                    return;
                }
                // Positions map straight into services, and the chosen entry's id becomes the
                // filter for the view model.
                selectedServiceId = services.get(position).getId();

                bar.setVisibility(View.VISIBLE);
                mViewModel.getProviders(user.getId(), selectedServiceId, status);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.ic_arrow_back:
                // popBackStack returns false when there is nothing to pop; then the home screen is
                // opened directly.
                if ( !Navigation.findNavController(this.view).popBackStack() ){
                    Navigation.findNavController(this.view).navigate(R.id.homeOwnerFragment);
                }
                break;
        }
    }

    // ***************************************** MAP Scope ************************************************


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap ;
        // Both are reset because every list update calls onMapReady again and redraws all markers
        // from scratch.
        markers.clear();
        mMap.clear();

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The tag holds the provider id, which is passed to the dialog as text.
                ProviderDialogFromMapFragment.newInstance(""+marker.getTag().toString()).show(getParentFragmentManager(),
                        "providerDialogFromMapFragment");
                // Returning false keeps the map's default marker-click behaviour in addition to
                // opening the dialog.
                return false;
            }
        });

        for (ProviderFirebase provider: providersList){

            LatLng latLng = new LatLng(provider.getLat(), provider.getLng());
            Marker marker1;
            // Providers with no status get no marker, so live updates cannot match them either.
            if (provider.getStatus() != null){
                switch (provider.getStatus()) {
                    case "online":
                        // Status selects the colour set; first_parent then selects the vehicle
                        // icon inside it.
                        marker1 = setMakerOnline(latLng, provider.getFirst_parent());
                        break;
                    case "busy":
                        marker1 = setMakerBusy(latLng, provider.getFirst_parent());
                        break;
                    case "offline":
                    default:
                        marker1 = setMakerOffline(latLng, provider.getFirst_parent());
                        break;
                }
                // The provider id set here is what clicks and live updates use to find this
                // marker.
                marker1.setTag(provider.getId());
                markers.add(marker1);
            }
        }

        if ( isFirstPosition ){
            isFirstPosition = false ;

            // The bounds cover every marker drawn in this pass.
            LatLngBounds.Builder bc = new LatLngBounds.Builder();
            for(Marker item : markers){
                bc.include(item.getPosition());
            }
            Handler handler = new Handler();
            // Runs 200 ms later; if moving to the bounds throws, the catch zooms to level 15
            // instead.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        // With no markers the camera is left where it is.
                        if ( !markers.isEmpty() ){
                            // 300 is the padding in pixels kept around the bounds.
                            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(),300));
                        }
                    }catch (Exception e) {
                        mMap.moveCamera(CameraUpdateFactory.zoomTo(15));
                        e.printStackTrace();
                    }

                }
            },200);
        }
    }

    private Marker setMakerOnline(LatLng latLng, String firstParent) {
        // A null first_parent becomes 0, which matches no case and keeps the car-services icon set
        // when the marker was added. Example: a value of 3 falls into the 2 to 4 group and gets
        // the furniture icon.
        if (firstParent == null) firstParent = "0";
        Marker marker1 = mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_car_services_online)));
        switch (Integer.parseInt(firstParent)) {
            case 1:
                marker1.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_car_services_online));
                break;
            case 2:
            case 3:
            case 4:
                marker1.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_furniture_online));
                break;
        }
        return marker1;
    }

    private Marker setMakerOffline(LatLng latLng, String firstParent) {
        // Same first_parent mapping as setMakerOnline, using the offline icons.
        if ( firstParent == null )firstParent = "0";
        Marker marker1 = mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_car_services_offline)));
        switch (Integer.parseInt(firstParent)){
            case 1:
                marker1.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_car_services_offline));
                break;
            case 2:
            case 3:
            case 4:
                marker1.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_furniture_offline));
                break;
        }
        return marker1;
    }

    private Marker setMakerBusy(LatLng latLng, String firstParent){
        // Same first_parent mapping as setMakerOnline, using the busy icons.
        if (firstParent == null) firstParent = "0";
        Marker marker1 = mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_car_services_busy)));
        switch (Integer.parseInt(firstParent)){
            case 1:
                marker1.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_car_services_busy));
                break;
            case 2:
            case 3:
            case 4:
                marker1.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_furniture_busy));
                break;
        }
        return marker1;
    }

    private void initBadgeOnTabs() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Each tab is given its own inflated badge view, because a single view can have only one
        // parent.
        View allView = inflater.inflate(R.layout.custom_tab_badge, null);
        View onlineView = inflater.inflate(R.layout.custom_tab_badge, null);
        View busyView = inflater.inflate(R.layout.custom_tab_badge, null);
        View offlineView = inflater.inflate(R.layout.custom_tab_badge, null);

        tabLayout.getTabAt(0).setCustomView(allView);
        tabLayout.getTabAt(1).setCustomView(onlineView);
        tabLayout.getTabAt(2).setCustomView(busyView);
        tabLayout.getTabAt(3).setCustomView(offlineView);
    }

    private void setBadgeOnTabs() {
        // These counts come from the user loaded in onCreateView, not from providersList, so they
        // do not change with the service filter.
        allCount        = user.getProviders_count();
        onlineCount     = user.getOnline_providers();
        busyCount       = user.getBusy_providers();
        offlineCount    = user.getOffline_providers();

        TextView badge = tabLayout.getTabAt(0).getCustomView().findViewById(R.id.badge);
        // Example: with three providers matching the current tab and service, tab 0 shows 3.
        badge.setText( String.valueOf(providersList.size()));
        badge.setTextColor(ContextCompat.getColor(getContext() , R.color.text_near_black ));
        badge.setBackground(ContextCompat.getDrawable(getContext() , R.drawable.grey_light_point_badge ));

        badge = tabLayout.getTabAt(1).getCustomView().findViewById(R.id.badge);
        badge.setText( String.valueOf(onlineCount));
        badge.setTextColor(ContextCompat.getColor(getContext() , R.color.green ));
        badge.setBackground(ContextCompat.getDrawable(getContext() , R.drawable.green_light_point_badge ));

        badge = tabLayout.getTabAt(2).getCustomView().findViewById(R.id.badge);
        badge.setText( String.valueOf(busyCount));
        badge.setTextColor(ContextCompat.getColor(getContext() , R.color.yellowDark ));
        badge.setBackground(ContextCompat.getDrawable(getContext() , R.drawable.yellow_light_point_badge ));

        badge = tabLayout.getTabAt(3).getCustomView().findViewById(R.id.badge);
        badge.setText( String.valueOf(offlineCount) );
        badge.setTextColor(ContextCompat.getColor(getContext() , R.color.red ));
        badge.setBackground(ContextCompat.getDrawable(getContext() , R.drawable.red_light_point_badge ));
    }

    private void startBikeAnimation(final Marker marker, final LatLng start, final LatLng end) {

        // Animates a fraction from 0 to 1 at a constant rate over ANIMATION_TIME_PER_ROUTE.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(ANIMATION_TIME_PER_ROUTE);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                animatedFraction = valueAnimator.getAnimatedFraction();
                // Linear blend of start and end. Example: start (10, 20), end (12, 24) and
                // fraction 0.5 give lat 11 and lng 22.
                double lng = end.longitude * animatedFraction + (1 - animatedFraction) * start.longitude;
                double lat = end.latitude   * animatedFraction + (1 - animatedFraction) * start.latitude;
                LatLng newPos = new LatLng(lat, lng);
                marker.setPosition(newPos);
                marker.setAnchor(0.5f, 0.5f);
                // The bearing from start to end is the same on every frame, so the icon faces the
                // direction of travel for the whole slide.
                marker.setRotation(getBearing(start, end));
            }
        });
        valueAnimator.start();
    }

    /**
     * Returns degrees clockwise from north, computed from plain latitude and longitude
     * differences, with the quadrant chosen by the direction each coordinate changes. Example: (0,
     * 0) to (1, 1) gives atan(1) = 45; (1, 0) to (0, 1) takes the second branch and gives (90 -
     * 45) + 90 = 135.
     */
    public static float getBearing(LatLng begin, LatLng end) {
        double latDifference = Math.abs(begin.latitude - end.latitude);
        double lngDifference = Math.abs(begin.longitude - end.longitude);
        if ( begin.latitude < end.latitude && begin.longitude < end.longitude )
            return (float) (Math.toDegrees(Math.atan(lngDifference / latDifference)));

        else if ( begin.latitude >= end.latitude && begin.longitude < end.longitude )
            return (float) ((90 - Math.toDegrees(Math.atan(lngDifference / latDifference))) + 90);

        else if ( begin.latitude >= end.latitude && begin.longitude >= end.longitude )
            return (float) (Math.toDegrees(Math.atan(lngDifference / latDifference)) + 180);

        else if ( begin.latitude < end.latitude && begin.longitude >= end.longitude )
            return (float) ((90 - Math.toDegrees(Math.atan(lngDifference / latDifference))) + 270);
        return -1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a MainActivity host shows the back button and the tracking title; other hosts are
        // left alone.
        if (getActivity() instanceof MainActivity)
            ((MainActivity)getActivity()).showBackButton(true, getString(R.string.tracking));
    }
}
