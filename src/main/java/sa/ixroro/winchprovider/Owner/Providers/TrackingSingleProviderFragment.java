/*
 * Shows one provider's live position on a Google map, using the provider id and category taken
 * from the fragment arguments. The map is requested asynchronously in onCreateView. Once it is
 * ready, the view model starts listening, and each position it posts reaches
 * setLocationProviderAtMap through the observer registered in onActivityCreated. The first
 * position places a category-specific marker and centres the camera. Each later, different
 * position animates the marker in a straight line from its current spot, rotates it toward the new
 * point and makes the camera follow. A progress bar stays visible until the first position
 * arrives.
 */
package sa.ixroro.winchprovider.Owner.Providers;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Model.LatLngProvider;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class TrackingSingleProviderFragment extends Fragment implements OnMapReadyCallback {

    View view;
    String providerIdFirebase;
    private TrackingSingleViewModel mViewModel;
    GoogleMap mMap;
    /**
     * startPosition is where the next animation begins and is rewritten on every animation frame;
     * endPosition is the latest received fix.
     */
    private LatLng startPosition, endPosition;
    private float fraction;
    private Double startLatitude, startLongitude;
    /**
     * Cleared only after the first-position branch finishes, so until a marker exists every update
     * is handled as the first one.
     */
    private boolean isFirstPosition = true;
    private Marker carMarker;
    private ValueAnimator markerAnimator;
    /**
     * Every move takes this many milliseconds, whatever its distance.
     */
    private static final long ANIMATION_TIME_PER_ROUTE = 3000;
    int categoryId;
    private int index, next;
    private double lng ;
    private double lat ;
    CustomProgressBar bar;

    public static TrackingSingleProviderFragment newInstance() {
        return new TrackingSingleProviderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tracking_single_fragment, container, false);

        // Arguments must carry "providerId" and "categoryId"; with no arguments bundle
        // getArguments returns null and this line throws.
        providerIdFirebase = getArguments().getString("providerId");
        categoryId = getArguments().getInt("categoryId");
        setHasOptionsMenu(true);
        // Needs a SupportMapFragment with id map in this layout, looked up through the child
        // fragment manager.
        initMap();
        bar = view.findViewById(R.id.bar);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment, so the Firebase listener lasts as long as the fragment and is
        // removed in the view model's onCleared.
        mViewModel = new ViewModelProvider(this).get(TrackingSingleViewModel.class);
        observeProviderLocation();
        bar.setVisibility(View.VISIBLE);

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every menu item, including ones added by the host activity, while this screen
        // shows.
        menu.clear();
    }

    private void initMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() instanceof MainActivity)
            ((MainActivity)getActivity()).showBackButton(true, getString(R.string.tracking));

    }

    private void observeProviderLocation() {
        // Tied to the view lifecycle, so updates stop when the view is destroyed; each update also
        // hides the progress bar.
        mViewModel.listenerPositionProvider().observe(getViewLifecycleOwner(), new Observer<LatLngProvider>() {
            @Override
            public void onChanged(LatLngProvider latLngProvider) {
                bar.setVisibility(View.GONE);
             setLocationProviderAtMap(latLngProvider);
            }
        });
    }



    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The Firebase listener starts only here, so no position is handled before mMap is set;
        // this needs mViewModel, which onActivityCreated creates.
        mMap = googleMap;
        mViewModel.listenerTrackingOrder(providerIdFirebase);
    }

    /**
     * Moves carMarker from start to end over ANIMATION_TIME_PER_ROUTE. A running animation is
     * cancelled first, so a fix that arrives mid-move restarts from where the marker was last
     * drawn.
     */
    private void startBikeAnimation(LatLng start, final LatLng end) {
        if (markerAnimator != null) {
            markerAnimator.cancel();
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        markerAnimator = valueAnimator;
        valueAnimator.setDuration(ANIMATION_TIME_PER_ROUTE);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Linear interpolation between the previous and the new position
                fraction = valueAnimator.getAnimatedFraction();
                // Example: fraction 0.25, start longitude 46.0 and end 46.4 give 0.25*46.4 +
                // 0.75*46.0 = 46.1.
                lng = fraction * end.longitude + (1 - fraction) * start.longitude;
                lat = fraction * end.latitude + (1 - fraction) * start.latitude;
                LatLng newPost = new LatLng(lat, lng);
                carMarker.setPosition(newPost);
                carMarker.setAnchor(0.5f, 0.5f);
                // The bearing comes from the whole segment, so the heading stays fixed for one
                // move.
                carMarker.setRotation(getBearing(start, end));
                mMap.moveCamera(CameraUpdateFactory
                        .newCameraPosition(new CameraPosition.Builder()
                                .target(newPost)
                                .zoom(15.5f)
                                .build()));
                // Keeps startPosition at the marker's last drawn point, which the next update
                // compares against and animates from.
                startPosition = carMarker.getPosition();
            }
        });
        valueAnimator.start();
    }

    /**
     * Returns degrees clockwise from north. It picks the quadrant from whether latitude and
     * longitude rise or fall and measures the angle with atan of the absolute differences.
     * Example: (0,0) to (1,1) gives atan(1) = 45; (1,0) to (0,1) gives 90-45+90 = 135, heading
     * south-east. setLocationProviderAtMap passes only distinct points, so both differences are
     * never zero together.
     */
    public static float getBearing(LatLng begin, LatLng end) {
        double lat = Math.abs(begin.latitude - end.latitude);
        double lng = Math.abs(begin.longitude - end.longitude);

        if (begin.latitude < end.latitude && begin.longitude < end.longitude)
            return (float)(Math.toDegrees(Math.atan(lng / lat)));
        else if (begin.latitude >= end.latitude && begin.longitude < end.longitude)
            return (float)((90 - Math.toDegrees(Math.atan(lng / lat))) + 90);
        else if (begin.latitude >= end.latitude && begin.longitude >= end.longitude)
            return (float)(Math.toDegrees(Math.atan(lng / lat)) + 180);
        else if (begin.latitude < end.latitude && begin.longitude >= end.longitude)
            return (float)((90 - Math.toDegrees(Math.atan(lng / lat))) + 270);
        return -1;
    }

    /**
     * Any NullPointerException in this method ends in the empty catch, and that update is dropped:
     * for example a null LatLngProvider, or a categoryId that left carMarker unset.
     */
    private void setLocationProviderAtMap(LatLngProvider latLngProvider) {
        try {
            startLatitude = latLngProvider.getLat();
            startLongitude = latLngProvider.getLng();

            if (isFirstPosition) {
                startPosition = new LatLng(startLatitude, startLongitude);
                // categoryId 1 to 4 selects the marker icon. With any other value carMarker stays
                // null, setAnchor throws, and isFirstPosition stays true, so the next update tries
                // again.
                switch (categoryId){
                    case 1:
                        carMarker = mMap.addMarker(new MarkerOptions().position(startPosition)
                                .flat(true)
                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_car_services)));
                        break;
                    case 2:
                        carMarker = mMap.addMarker(new MarkerOptions().position(startPosition)
                                .flat(true)
                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_goods)));
                        break;
                    case 3:
                        carMarker = mMap.addMarker(new MarkerOptions().position(startPosition)
                                .flat(true)
                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_furniture)));
                        break;
                    case 4:
                        carMarker = mMap.addMarker(new MarkerOptions().position(startPosition)
                                .flat(true)
                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_refrigerator)));
                        break;

                }

                // A centre anchor makes the flat icon rotate about its middle.
                carMarker.setAnchor(0.5f, 0.5f);
                // The first fix uses a wider zoom (12.5) than the 15.5 used while following
                // movement.
                mMap.moveCamera(CameraUpdateFactory
                        .newCameraPosition(new CameraPosition.Builder()
                                .target(startPosition)
                                .zoom(12.5f)
                                .build()));
                isFirstPosition = false;
            } else {
                endPosition = new LatLng(startLatitude, startLongitude);
                // A fix equal to startPosition starts no animation, which also keeps getBearing
                // from getting identical points.
                if ((startPosition.latitude != endPosition.latitude) ||
                        (startPosition.longitude != endPosition.longitude)) {
                    startBikeAnimation(startPosition, endPosition);
                }
            }
        } catch (NullPointerException ignored) {
        }
    }
}
