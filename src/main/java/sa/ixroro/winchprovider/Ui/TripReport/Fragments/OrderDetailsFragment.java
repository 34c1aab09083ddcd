/*
 * Shows one order's details. It takes an order id and a display number from the fragment
 * arguments, or from the host activity's intent extras when there are no arguments. It asks the
 * view model for the order, then fills the layout when the order observer fires. That observer is
 * the hub: it stores the order, fills the shared address, receiver, notes, image and city views,
 * and branches on the category's top parent id into a refrigerator, furniture or goods section. It
 * then relabels roadside-assistance orders and only after that requests the map, whose callback
 * reads the coordinates the observer just set. Click handlers read the stored order to open
 * directions, the dialer or a document, or to navigate back.
 */
package sa.ixroro.winchprovider.Ui.TripReport.Fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Model.AdditionalQuestions;
import sa.ixroro.winchprovider.Model.FurnitureOrderData;
import sa.ixroro.winchprovider.Model.ImageModel;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.Model.RefrigeratorType;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Furniture.QuestionsFurnitureAdapter;
import sa.ixroro.winchprovider.Ui.ViewGalleryAdapter;
import sa.ixroro.winchprovider.Utils.Ui.VarColumnGridLayoutManager;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

/**
 * Acts as the map callback, so getMapAsync(this) delivers the map to onMapReady, and as the click
 * listener for four views registered in initView.
 */
public class OrderDetailsFragment extends Fragment implements OnMapReadyCallback, View.OnClickListener {
    /**
     * orderId is what the view model is asked to load; winchId is used only to format the visible
     * order title.
     */
    String orderId, winchId;
    ImageView back ;
    private OrderDetailsViewModel mViewModel;
    LinearLayout orderData , llTitle , llReceiver, refrigeratedContainer, goodContainer, QuestionsContainer;
    NoInternet noInternet;
    CustomProgressBar progressBar ;
    RecyclerView rvImages , rvStoreInvoice ;
    RelativeLayout rlReceiverName, rlReceiverPhone , rlUnloading; ;
    ViewGalleryAdapter mGalleryAdapter , mGalleryAdapterStoreInvoice;
    QuestionsFurnitureAdapter mQuestionsFurnitureAdapter ;
    LinearLayout cities , fromCity , toCity ;
    TextView  labelFromCity  , tvFromCity ,tvToCity,  tvLoading , tvUnloading , tvNotes , tvReceiverName , tvReceiverPhone,
             tvWorker  , tvVehicleType, tvServiceType, tvTittle, labelLoading , labelUnloading,labelNotes , labelReceiverName , labelReceiverPhone,
            // for refrigerated
             tvType ,tvTypeName ,tvDegree ,tvCustomDegree;
    // for goods
    TextView tvUnloadingWorker , tvWeight , tvReceiptShipmentFromStore , tvStoreName ;
    RelativeLayout degree, weight  , seeTransportationContainer, receiptShipmentFromStore, storeName;
    LinearLayout llNotes ,additionalQuestions, storeInvoice;
    ImageView icDirections  , secondCircle , dashLine ;
    View dividerReceiver ;
    /**
     * Assigned by the order observer and read by the section setters and click handlers; it is
     * null until the first order arrives.
     */
    OrderDetails mMyorder ;
    /**
     * Set from the pickup location on every order emission, before initMap is called.
     */
    LatLng loading ;
    /**
     * Set only when the order has a drop-off location with a non-zero latitude; otherwise it keeps
     * whatever value it already had, which is null on the first order.
     */
    LatLng unloading ;
    /**
     * Markers added in onMapReady; the count decides whether the camera zooms on one point or fits
     * a bounds box.
     */
    ArrayList<Marker> markers = new ArrayList<>();
    GoogleMap mMap ;
    RecyclerView rvQuestions ;
    /**
     * Root view kept as a field so initGalleryImage and the back-navigation lookup can reach it
     * outside onCreateView.
     */
    View view ;

    /**
     * Creates the fragment without arguments, so onActivityCreated then reads the ids from the
     * activity's intent extras.
     */
    public static OrderDetailsFragment newInstance() {
        return new OrderDetailsFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached here (attachToRoot false) because the fragment manager attaches
        // it to the container itself.
        view = inflater.inflate(R.layout.order_details_fragment, container, false);
        initView(view);
        return view ;
    }

    private void initView(View v) {
        noInternet = v.findViewById(R.id.no_internet);
        progressBar = v.findViewById(R.id.bar);
        orderData = v.findViewById(R.id.orderData);
        llTitle = v.findViewById(R.id.ll_title);
        llReceiver = v.findViewById(R.id.ll_receiver);
        refrigeratedContainer = v.findViewById(R.id.refrigeratedContainer);
        goodContainer = v.findViewById(R.id.goodContainer);
        QuestionsContainer = v.findViewById(R.id.furnitureContainer);
        rlReceiverName = v.findViewById(R.id.rl_receiver_name);
        rlReceiverPhone = v.findViewById(R.id.rl_receiver_phone);
        seeTransportationContainer = v.findViewById(R.id.seeTransportationContainer);
        cities = v.findViewById(R.id.cities);
        fromCity = v.findViewById(R.id.fromCity);
        toCity = v.findViewById(R.id.toCity);
        labelFromCity = v.findViewById(R.id.labelFromCity);
        tvFromCity = v.findViewById(R.id.tvFromCity);
        tvToCity = v.findViewById(R.id.tvToCity);
        rlUnloading = v.findViewById(R.id.rl_unloading);
        degree = v.findViewById(R.id.degree);
        llNotes = v.findViewById(R.id.ll_notes);
        tvTittle = v.findViewById(R.id.tv_title);
        labelLoading = v.findViewById(R.id.tv_loading);
        labelUnloading = v.findViewById(R.id.tv_unloading);
        labelNotes = v.findViewById(R.id.label_notes);
        labelReceiverName = v.findViewById(R.id.label_receiver_name);
        labelReceiverPhone = v.findViewById(R.id.label_receiver_phone);
        tvLoading = v.findViewById(R.id.tv_loading_address);
        tvUnloading = v.findViewById(R.id.tv_unloading_address);
        tvNotes = v.findViewById(R.id.tv_notes);
        tvReceiverName = v.findViewById(R.id.tv_receiver_name);
        tvReceiverPhone = v.findViewById(R.id.tv_receiver_phone);
        dividerReceiver = v.findViewById(R.id.dividerReceiver);
        icDirections = v.findViewById(R.id.icDirections);
        secondCircle = v.findViewById(R.id.second_circle);
        dashLine = v.findViewById(R.id.dash_line);
        // refrigerated
        tvType = v.findViewById(R.id.tvType);
        tvTypeName = v.findViewById(R.id.tvTypeName);
        tvDegree = v.findViewById(R.id.tvDegree);
        tvCustomDegree = v.findViewById(R.id.tvCustomDegree);
        tvWorker = v.findViewById(R.id.tvWorker);
        tvServiceType = v.findViewById(R.id.tvServiceType);
        tvVehicleType = v.findViewById(R.id.tvVehicleType);
        back = v.findViewById(R.id.ic_arrow_back);
        // initGalleryImage looks up views through the view field rather than the v parameter; this
        // works only because the field was assigned before initView ran.
        initGalleryImage();
        // for good
        weight = v.findViewById(R.id.weight);
        tvUnloadingWorker = v.findViewById(R.id.tvUnloadingWorker);
        tvWeight = v.findViewById(R.id.tvWeight);
        additionalQuestions = v.findViewById(R.id.additionalQuestions);
        receiptShipmentFromStore = v.findViewById(R.id.receiptShipmentFromStore);
        storeName = v.findViewById(R.id.storeName);
        storeInvoice = v.findViewById(R.id.storeInvoice);
        tvReceiptShipmentFromStore = v.findViewById(R.id.tvReceiptShipmentFromStore);
        tvStoreName = v.findViewById(R.id.tvStoreName);
        rvQuestions = v.findViewById(R.id.rv_q);
        // A one-column grid lays the questions out as a plain vertical list.
        rvQuestions.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mQuestionsFurnitureAdapter = new QuestionsFurnitureAdapter();
        rvQuestions.setAdapter(mQuestionsFurnitureAdapter);
        // listeners
        icDirections.setOnClickListener(this);
        seeTransportationContainer.setOnClickListener(this);
        rlReceiverPhone.setOnClickListener(this);
        back.setOnClickListener(this);

    }

    private void initGalleryImage() {
        rvStoreInvoice = view.findViewById(R.id.rvStoreInvoice);
        rvImages = view.findViewById(R.id.rvImages);
        // Each gallery gets its own layout manager instance, because a RecyclerView layout manager
        // can be attached to only one RecyclerView at a time.
        VarColumnGridLayoutManager mGalleryLayoutManager = new VarColumnGridLayoutManager(getContext(), Utils.dpToPx(70));
        VarColumnGridLayoutManager mGalleryLayoutManagerStoreInvoice = new VarColumnGridLayoutManager(getContext(), Utils.dpToPx(70));
        rvStoreInvoice.setLayoutManager(mGalleryLayoutManagerStoreInvoice);
        rvImages.setLayoutManager(mGalleryLayoutManager);
        mGalleryAdapter = new ViewGalleryAdapter();
        mGalleryAdapterStoreInvoice = new ViewGalleryAdapter();
        rvImages.setAdapter(mGalleryAdapter);
        rvStoreInvoice.setAdapter(mGalleryAdapterStoreInvoice);
    }


    /**
     * Runs at the end of every order emission; the map fragment must exist in the child fragment
     * manager under R.id.map, and its map is handed to onMapReady asynchronously.
     */
    private void initMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment, so the view model and its pending request survive configuration
        // changes for the same fragment.
        mViewModel = new ViewModelProvider(this).get(OrderDetailsViewModel.class);
        // Fragment arguments take precedence; the intent extras are used only when the fragment
        // was created without a bundle, as newInstance does.
        if(getArguments() == null) {
            orderId = requireActivity().getIntent().getExtras().getString("orderId");
            winchId = requireActivity().getIntent().getExtras().getString("winchId");
        } else {
            orderId = getArguments().getString("orderId");
            winchId = getArguments().getString("winchId");
        }
        // Both observers are attached before the request is sent, so the first result or error
        // goes to them.
        observeOrder();
        // show progressBar
        orderData.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        mViewModel.getOrderDetails(orderId);
    }



    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // add marker from location
        if(loading != null) {
            markers.add(mMap.addMarker(new MarkerOptions().position(loading).icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.ic_marker))));
        }
        // add marker to location
        if(unloading != null) {
            markers.add(mMap.addMarker(new MarkerOptions().position(unloading).icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_red))));
        }

        // Every marker position goes into the bounds, so with both markers the box spans pickup
        // and drop-off.
        LatLngBounds.Builder bc = new LatLngBounds.Builder();
        for (Marker mMarker : markers) {
            bc.include(mMarker.getPosition());
        }

        // The camera move is delayed by 200 ms on the current thread's looper. newLatLngBounds
        // throws if the map has no size yet, and building empty bounds throws too. Either failure
        // lands in the catch, which falls back to a plain zoom level of 15. One marker (pickup
        // only) zooms to 15 on loading; two markers fit both inside a 100-pixel padding.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (markers.size() == 1){
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loading, 15f));
                    }else {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 100));
                    }
                } catch (Exception e) {
                    mMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
                    e.printStackTrace();
                }
            }
        }, 200);
        // Panning is turned off, so the user can only zoom around the framed route, with buttons
        // or gestures.
        mMap.getUiSettings().setScrollGesturesEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
    }

    /**
     * Called after the category-specific setters, so for roadside-assistance orders these labels
     * replace the loading and receiver captions.
     */
    private void customUiAsRoadsideAssistance(){
        if(mMyorder.getCategory().isRoadsideAssistance()){
            labelLoading.setText(getString(R.string.the_location));
            labelReceiverName.setText(getString(R.string.broken_down_name_));
            labelReceiverPhone.setText(getString(R.string.broken_down_phone_));
        }
    }


    private void observeOrder() {
        mViewModel.orderData().observe(getViewLifecycleOwner(), new Observer<OrderDetails>() {
            @Override
            public void onChanged(OrderDetails mMyOrder) {
                // Stores the order for the section setters and click handlers, which read the
                // field rather than this parameter.
                OrderDetailsFragment.this.mMyorder = mMyOrder ;
                noInternet.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                orderData.setVisibility(View.VISIBLE);
                // The title shows winchId from the arguments or extras, not a value from the
                // loaded order.
                tvTittle.setText(String.format(getString(R.string.order_number_format), winchId));
                tvVehicleType.setText(mMyOrder.getCategory().getName());
                String fromLocation;
                // The second address line is appended only when it is non-null and non-empty; for
                // example, "King Rd" and "Gate 3" become "King Rd - Gate 3", while a missing
                // second line leaves just "King Rd".
                if(mMyOrder.getFrom_location().getAddress2() != null && !mMyOrder.getFrom_location().getAddress2().isEmpty())
                    fromLocation = mMyOrder.getFrom_location().getAddress() + " - " + mMyOrder.getFrom_location().getAddress2();
                else
                    fromLocation = mMyOrder.getFrom_location().getAddress();
                tvLoading.setText(fromLocation);
                // if has no notes hide that  view
                if(mMyOrder.getNote() != null) {
                    updateText(tvNotes, getString(R.string.notes_), mMyOrder.getNote());
                }else{
                    llNotes.setVisibility(View.GONE);
                }

                if(mMyOrder.getReceiver() != null) {
                    // A receiver named exactly "Temp User" hides the name row and its divider, but
                    // the phone row is still filled and stays clickable.
                    if(mMyOrder.getReceiver().getName().equals("Temp User")){
                        rlReceiverName.setVisibility(View.GONE);
                        dividerReceiver.setVisibility(View.GONE);
                    }else {
                        tvReceiverName.setText(mMyOrder.getReceiver().getName());
                        rlReceiverName.setVisibility(View.VISIBLE);
                        dividerReceiver.setVisibility(View.VISIBLE);
                    }
                    tvReceiverPhone.setText(mMyOrder.getReceiver().getFullMobileWithPlus());
                }else {
                    llReceiver.setVisibility(View.GONE);
                }

                double latitude = mMyOrder.getFrom_location().getLatitude();
                double longitude = mMyOrder.getFrom_location().getLongitude();
                loading = new LatLng(latitude, longitude);

                // An empty image list only hides the gallery; the adapter still receives the
                // converted, empty list.
                if(mMyOrder.getImages().isEmpty()) {
                    rvImages.setVisibility(View.GONE);
                }
                mGalleryAdapter.setImagesList(convertStringToImageModel(mMyOrder.getImages()));

                // An "inside" transport type means a single city. The from-city label becomes a
                // plain city label, the weight sum of 1 lets that one column fill the row, and the
                // to-city column is hidden. Any other value shows both cities.
                if(mMyOrder.getTransport_type().equals("inside")){
                    tvFromCity.setText(mMyOrder.getFrom_city().getName());
                    labelFromCity.setText(getString(R.string.city_));
                    cities.setWeightSum(1f);
                    toCity.setVisibility(View.GONE);
                }else {
                    // show cities
                    tvFromCity.setText(mMyOrder.getFrom_city().getName());
                    tvToCity.setText(mMyOrder.getTo_city().getName());
                }
                // if has unloading Location
                if(mMyOrder.getTo_location() != null && mMyOrder.getTo_location().getLatitude() != 0) {
                    String toLocation;
                    if (mMyOrder.getTo_location().getAddress2() != null && !mMyOrder.getTo_location().getAddress2().isEmpty())
                        toLocation = mMyOrder.getTo_location().getAddress() + " - " + mMyOrder.getTo_location().getAddress2();
                    else
                        toLocation = mMyOrder.getTo_location().getAddress();
                    tvUnloading.setText(toLocation);
                    double latitudeTo = mMyOrder.getTo_location().getLatitude();
                    double longitudeTo = mMyOrder.getTo_location().getLongitude();
                    unloading = new LatLng(latitudeTo, longitudeTo);
                }else{
                    // get rid of unloading location views
                    rlUnloading.setVisibility(View.GONE);
                    dashLine.setVisibility(View.GONE);
                    secondCircle.setVisibility(View.GONE);
                    labelUnloading.setVisibility(View.GONE);
                }
                // if has Transportation Doc
                if(mMyorder.getTransportationDoc() != null && !mMyorder.getTransportationDoc().isEmpty()) {
                    seeTransportationContainer.setVisibility(View.VISIBLE);
                }else{
                    seeTransportationContainer.setVisibility(View.GONE);
                }

                // The top-level parent category id picks the extra section: 4 is refrigerator, 3
                // is furniture and 2 is goods. Any other id shows no extra section.
                switch (mMyOrder.getCategory().getFirst_parent().getId()){
                    case 4 : setRefrigeratorData() ; break;
                    case 3 : setFurnitureData() ; break;
                    case 2 : setGoodData() ; break;
                }
                // Relabeling runs after the sections, and the map is requested last so that
                // loading and unloading are already set when onMapReady reads them.
                customUiAsRoadsideAssistance();
                initMap();
            }
        });

        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel error) {
                // hide progressBar
                progressBar.setVisibility(View.GONE);

                // Only the two no-internet types are handled; any other error just hides the
                // progress bar and leaves the content hidden.
                switch (error.getType()){
                    case NO_INTERNET:
                        noInternet.setVisibility(View.VISIBLE);
                        // Retry shows the progress bar and repeats the request; the no-internet
                        // view stays visible until a successful order emission hides it.
                        noInternet.setOnRetryClickListener(new NoInternet.OnRetryClickListener() {
                            @Override
                            public void onClick() {
                                progressBar.setVisibility(View.VISIBLE);
                                mViewModel.getOrderDetails(orderId);
                            }
                        });
                        break;

                    case NO_INTERNET_REQUEST:
                        Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
    }

    /**
     * Bolds only the label part. For example, label "Notes:" and value "Fragile" give "Notes:
     * Fragile" with the first 6 characters bold. The span excludes its end, so the space and the
     * value stay normal.
     */
    private void updateText(TextView title , String label , String value){
        SpannableString ss = new SpannableString(label+ " "+value);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        ss.setSpan(boldSpan, 0,label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setText(ss);
    }

    /**
     * Uses the same notes view but swaps the generic notes label for the shipment-information
     * label.
     */
    private void  setFurnitureData(){
        if(mMyorder.getNote() != null) {
            updateText(tvNotes, getString(R.string.shipment_information_), mMyorder.getNote());
        }
        QuestionsContainer.setVisibility(View.VISIBLE);
        FurnitureOrderData furnitureOrderData = mMyorder.getFurniture();
        // A null question list leaves the adapter untouched, although the questions container is
        // shown anyway.
        if(furnitureOrderData.getQuestions() != null) {
            mQuestionsFurnitureAdapter.setQuestionsList(furnitureOrderData.getQuestions());
        }
    }

    private void setRefrigeratorData() {
        // A refrigerator category without an id counts as absent and hides the whole refrigerated
        // block.
        if(mMyorder.getRefrigerator_category() != null && mMyorder.getRefrigerator_category().getId() != null) {
            refrigeratedContainer.setVisibility(View.VISIBLE);
            RefrigeratorType refrigeratorTitleData = mMyorder.getRefrigerator_category();
            // set refrigerator title
            if (refrigeratorTitleData.getType().getKey().equals(RefrigeratorType.REFRIGERATED)) {
                tvType.setText(R.string.refrigerated);
            } else if (refrigeratorTitleData.getType().getKey().equals(RefrigeratorType.FROZEN)) {
                tvType.setText(R.string.frozen);
            }

            // set name title
            tvTypeName.setText(refrigeratorTitleData.getTitle());

            // Combined with the check below, the result is: both temperatures present shows the
            // formatted range, for example "2" and "8". A missing from-temperature hides the row,
            // which also gets the instructions text. A present from with a missing to keeps the
            // row visible and shows the instructions text, because the second check overwrites the
            // first.
            if (refrigeratorTitleData.getTemperature_from() == null) {
                tvDegree.setVisibility(View.GONE);
            } else {
                tvDegree.setText(String.format(getString(R.string.degree_format), refrigeratorTitleData.getTemperature_from() + "", refrigeratorTitleData.getTemperature_to() + ""));
            }

            if (refrigeratorTitleData.getTemperature_from() != null && refrigeratorTitleData.getTemperature_to() != null) {
                tvDegree.setText(String.format(getString(R.string.degree_format), refrigeratorTitleData.getTemperature_from() + "", refrigeratorTitleData.getTemperature_to() + ""));
            } else {
                tvDegree.setText(getString(R.string.please_see_instructions));
            }
        }else{
            refrigeratedContainer.setVisibility(View.GONE);
        }
    }

    private void  setGoodData() {
        if(mMyorder.getNote() != null) {
            updateText(tvNotes, getString(R.string.shipment_information_), mMyorder.getNote());
        }
        goodContainer.setVisibility(View.VISIBLE);

        // Zero means no loading worker; any other value is shown as yes. The unloading worker
        // below follows the same rule.
        if(mMyorder.getHas_load_worker() == 0) {
            tvWorker.setText(getContext().getString(R.string.without));
        }else {
            tvWorker.setText(getString(R.string.yes));
        }

        if(mMyorder.getHas_unload_worker() == 0) {
            tvUnloadingWorker.setText(getContext().getString(R.string.without));
        }else {
            tvUnloadingWorker.setText(getString(R.string.yes));
        }

        // Only the exact value "sharing" counts as a shared vehicle; every other service type,
        // including different casing, is shown as a dedicated vehicle.
        if(mMyorder.getService_type().equals("sharing")) {
            tvServiceType.setText(getContext().getString(R.string.sharing_vehicle));
        }else {
            tvServiceType.setText(getContext().getString(R.string.special_vehicle));
        }
        // The weight row appears only for a non-empty weight. A suffix of exactly "kg" uses the
        // kilogram string and any other suffix uses tons, so "500" with "kg" shows as 500 followed
        // by the localized kilogram unit.
        if(mMyorder.getWeight() != null && !mMyorder.getWeight().isEmpty()) {
            weight.setVisibility(View.VISIBLE);
            String measuringUnit;
            if(mMyorder.getWeight_suffix().equals("kg")){
                measuringUnit = getString(R.string.kg);
            }else {
                measuringUnit = getString(R.string.ton);
            }
            tvWeight.setText(mMyorder.getWeight()+ " "+ measuringUnit);
        }

        // Goods orders reuse the furniture data type; questions are shown only when the list is
        // non-null and non-empty.
        FurnitureOrderData furnitureOrderData = mMyorder.getGoods();
        if(furnitureOrderData.getQuestions() != null && !furnitureOrderData.getQuestions().isEmpty()) {
            QuestionsContainer.setVisibility(View.VISIBLE);
            mQuestionsFurnitureAdapter.setQuestionsList(furnitureOrderData.getQuestions());
        }


        setAdditionalQuestions(furnitureOrderData);
    }


    private void setAdditionalQuestions(FurnitureOrderData furnitureOrderData){
        AdditionalQuestions mAdditionalQuestions = furnitureOrderData.getAdditional_questions();
        if(mAdditionalQuestions == null){
            return ;
        }
        // A null store-receipt answer hides all store rows. An answer of 0 hides the store-name
        // row. Any other value marks it yes and shows the store name and the
        // invoice gallery only when they are non-empty. The receipt row itself stays hidden in
        // every case.
        if(mAdditionalQuestions.receiptShipmentFromStore() != null) {
            additionalQuestions.setVisibility(View.VISIBLE);
            receiptShipmentFromStore.setVisibility(View.GONE);
            if (mAdditionalQuestions.receiptShipmentFromStore() == 0) {
                storeName.setVisibility(View.GONE);
                // Clears any store name a previous emission may have set on the reused view.
                tvStoreName.setText("");
            }else {
                tvReceiptShipmentFromStore.setText(getString(R.string.yes));
                if (!mAdditionalQuestions.getStore_name().isEmpty()) {
                    storeName.setVisibility(View.VISIBLE);
                    tvStoreName.setText(mAdditionalQuestions.getStore_name());
                }
                if (mAdditionalQuestions.getStore_invoice() != null && !mAdditionalQuestions.getStore_invoice().isEmpty()) {
                    storeInvoice.setVisibility(View.VISIBLE);
                    mGalleryAdapterStoreInvoice.setImagesList(convertStringToImageModel(mAdditionalQuestions.getStore_invoice()));
                }
            }
        }else{
            receiptShipmentFromStore.setVisibility(View.GONE);
            storeName.setVisibility(View.GONE);
            storeInvoice.setVisibility(View.GONE);
        }
    }

    /**
     * Turns each map entry into an image model whose first value is the key written as text; for
     * example, {1: "a.jpg"} becomes ("1", "a.jpg"). Iteration order follows the map's own entry
     * order.
     */
    private List<ImageModel> convertMapToImageModel(Map<Integer, String> images) {
        List<ImageModel> imageModels = new ArrayList<>();
        for (Map.Entry<Integer, String> entry : images.entrySet()) {
            imageModels.add(new ImageModel(entry.getKey() + "", entry.getValue()));
        }
        return imageModels;
    }

    /**
     * Keeps the input order and pairs each URL with the file type derived from it. A null type
     * becomes the text "null" through the string concatenation.
     */
    private List<ImageModel> convertStringToImageModel(List<String> images) {
        List<ImageModel> imageModels = new ArrayList<>();
        for ( String entry: images) {
            String fileType = Utils.getFileTypeFromUrl(entry);
            imageModels.add(new ImageModel(fileType + "", entry));
        }
        return imageModels;
    }

    @Override
    public void onResume() {
        super.onResume();
        // for change title for CustomToolbar
        if(getActivity() instanceof MainActivity){
            ((MainActivity) getActivity()).showBackButton(true, String.format(getString(R.string.order_number_format), winchId));
            llTitle.setVisibility(View.GONE);
            setHasOptionsMenu(true);
        }else {
            llTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item already added to the shared menu, so this screen shows no menu
        // actions.
        menu.clear();
    }

    private void setDirectionsButtons(String fromLatitude, String fromLongitude , String toLatitude, String toLongitude) {
        // The pickup coordinates fill saddr and the drop-off coordinates fill daddr; without a
        // drop-off both strings are empty, which gives "daddr=,".
        Uri gmmIntentUri = Uri.parse(String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s", fromLatitude, fromLongitude, toLatitude, toLongitude));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Prefers the Google Maps app; when it is missing, any handler of the URL may open it.
        mapIntent.setPackage("com.google.android.apps.maps");
        try {
            getContext().startActivity(mapIntent);
        } catch (ActivityNotFoundException e) {
            // Clearing the package lifts the restriction to the maps app, so the system can pick
            // any app that handles the URL.
            mapIntent.setPackage(null);
            getContext().startActivity(mapIntent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icDirections:
                // The coordinates become text through concatenation of doubles, for example 24.71
                // becomes "24.71".
                double latitudeFrom = (mMyorder.getFrom_location().getLatitude());
                double longitudeFrom = (mMyorder.getFrom_location().getLongitude());
                String latitudeTo = "", longitudeTo = "";

                if(mMyorder.getTo_location() != null && mMyorder.getTo_location().getLatitude() != 0) {
                    latitudeTo = (mMyorder.getTo_location().getLatitude()) + "";
                    longitudeTo = (mMyorder.getTo_location().getLongitude()) + "";
                }
                setDirectionsButtons((latitudeFrom) + "", (longitudeFrom) + "", latitudeTo, longitudeTo);
                break;

            case R.id.ic_arrow_back :
                // popBackStack returns false when there is nothing to pop, as when this screen is
                // the start of its graph, so the whole activity is closed instead.
                boolean isPopped = Navigation.findNavController(this.view).popBackStack();
                if (!isPopped) getActivity().finish();
                break;

            case R.id.rl_receiver_phone :
                // The phone row is clickable before any order has loaded, so both the order and
                // its receiver are checked first.
                if(mMyorder != null && mMyorder.getReceiver() != null) {
                    openDialPad(mMyorder.getReceiver().getFullMobileWithPlus());
                }
                break;

            case R.id.seeTransportationContainer :
                openPDF(mMyorder.getTransportationDoc());
                break ;
        }
    }

    public void openDialPad(String number) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call, so no call permission is needed.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    public void openPDF(String url) {
        // The document URL is handed to whichever app handles its scheme; nothing here checks that
        // the file is a PDF.
        Uri uri = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

}
