/*
 * Shows one transport order's details to a provider and sends them on to make an offer, view their
 * offer, or assign the order. onCreateView reads orderId, winchId and categoryParent from the
 * arguments and settles the category using the stored user. onActivityCreated then attaches the
 * observers and asks FurnitureOrderDetailsViewModel to fetch the order for that category. When the
 * order arrives, the observer fills the shared fields, then the section picked by categoryParent,
 * and sets the main button's label and the goToAssignOrder flag that onClick reads later. Orders
 * whose status is neither new nor owner-connecting show a toast and leave the screen.
 */
package sa.ixroro.winchprovider.Ui.Furniture;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.AdditionalQuestions;
import sa.ixroro.winchprovider.Model.FurnitureOrderData;
import sa.ixroro.winchprovider.Model.ImageModel;
import sa.ixroro.winchprovider.Model.MyOfferFurniture;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.Model.RefrigeratorType;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.ViewGalleryAdapter;
import sa.ixroro.winchprovider.Utils.Dialog;
import sa.ixroro.winchprovider.Utils.Ui.VarColumnGridLayoutManager;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

public class FurnitureOrderDetailsFragment extends Fragment implements View.OnClickListener {
    private FurnitureOrderDetailsViewModel mViewModel;
    /**
     * Latest order delivered by the observer. setGoodData and setRefrigeratorData read it, so it
     * is assigned before either of them runs.
     */
    OrderDetails mMyorder;
    TextView tvTitle, tvCustomerName, tvNotes, tvWorker, tvUnloadingWorker, tvServiceType, tvStoreName, tvOfferAccepted, labelFromCity,
            tvFromCity, tvToCity, tvType, tvTypeName, tvDegree, tvCustomDegree, tvServiceName;
    RecyclerView rvImages, rvQuestions;
    Button btnMakeOffer, btnSee;
    ViewGalleryAdapter mGalleryAdapter;
    View view;
    LinearLayout Attachments, goodContainer, refrigeratedContainer, llTitle, cities, additionalQuestions;
    NoInternet noInternet;
    CustomProgressBar progressBar;
    RelativeLayout orderData, fromCity, toCity, offerAccepted, degree, serviceName, storeName, storeInvoice, llNotes;
    ImageView back;
    QuestionsFurnitureAdapter mQuestionsFurnitureAdapter;
    /**
     * categoryParent picks both the endpoint in the view model and the section shown here: 1 reads
     * getCar_services, 2 getGoods, 3 getFurniture, 4 getRefrigerators, and 9999 uses the owners
     * endpoint. winchId is used only for the toolbar title in onResume.
     */
    int categoryParent, orderId, winchId;
    User user;
    /**
     * Set to true only in the order observer, when the owner offer reports it can be assigned;
     * onClick then takes the assign route instead of the offer route.
     */
    private boolean goToAssignOrder;


    public static FurnitureOrderDetailsFragment newInstance() {
        return new FurnitureOrderDetailsFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.furniture_order_details_fragment, container, false);

        // getArguments() must be non-null here. A missing orderId reads as 0.
        orderId = getArguments().getInt("orderId");
        winchId = getArguments().getInt("winchId",0);
        categoryParent = getArguments().getInt("categoryParent",0);

        user = SharedPreferenceManager.getInstance().getUser(getContext());
        // Owners always get 9999, whatever argument was passed, so the view model calls the owners
        // endpoint.
        if(user.getUser_type().equals("owner")){
            categoryParent = 9999;
        }else {
            // 0 is the default for a missing argument. In that case the category falls back to the
            // user's first parent, e.g. a user whose first parent is 2 sees the goods layout.
            if(categoryParent == 0) {
                categoryParent = user.getFirst_parent();
            }
        }

            // Needed so onCreateOptionsMenu is called, which clears any inherited menu items.
            setHasOptionsMenu(true);

        initView(view);
        return view;
    }

    private void initView(View view) {

        noInternet = view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.bar);
        orderData = view.findViewById(R.id.orderData);
        goodContainer = view.findViewById(R.id.goodContainer);
        Attachments = view.findViewById(R.id.Attachments);
        llNotes = view.findViewById(R.id.notes);

        tvCustomerName = view.findViewById(R.id.tvCustomerName);
        tvNotes = view.findViewById(R.id.tv_notes);
        btnMakeOffer = view.findViewById(R.id.btnMakeOffer);

        tvWorker = view.findViewById(R.id.tvWorker);
        tvUnloadingWorker = view.findViewById(R.id.tvUnloadingWorker);
        tvServiceType = view.findViewById(R.id.tvServiceType);

        cities = view.findViewById(R.id.cities);

        fromCity = view.findViewById(R.id.fromCity);
        toCity = view.findViewById(R.id.toCity);

        labelFromCity = view.findViewById(R.id.labelFromCity);
        tvFromCity = view.findViewById(R.id.tvFromCity);
        tvToCity = view.findViewById(R.id.tvToCity);

        llTitle = view.findViewById(R.id.ll_title);
        back = view.findViewById(R.id.ic_arrow_back);

        refrigeratedContainer = view.findViewById(R.id.refrigeratedContainer);
        degree = view.findViewById(R.id.degree);

        tvType = view.findViewById(R.id.tvType);
        tvTypeName = view.findViewById(R.id.tvTypeName);
        tvDegree = view.findViewById(R.id.tvDegree);
        tvCustomDegree = view.findViewById(R.id.tvCustomDegree);
        serviceName = view.findViewById(R.id.serviceName);
        tvServiceName = view.findViewById(R.id.tvServiceName);
        offerAccepted = view.findViewById(R.id.offerAccepted);
        tvOfferAccepted = view.findViewById(R.id.tvOfferAccepted);

        additionalQuestions = view.findViewById(R.id.additionalQuestions);
        storeName = view.findViewById(R.id.storeName);
        storeInvoice = view.findViewById(R.id.storeInvoice);
        tvStoreName = view.findViewById(R.id.tvStoreName);

        tvTitle = view.findViewById(R.id.tv_title);
        btnSee = view.findViewById(R.id.btnSee);

        initGalleryImage();
        // Order content stays hidden until the first order arrives; the order observer makes it
        // visible.
        orderData.setVisibility(View.GONE);
        rvQuestions = view.findViewById(R.id.rv_q);
        // A one-column grid, so the questions read as a plain vertical list.
        rvQuestions.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mQuestionsFurnitureAdapter = new QuestionsFurnitureAdapter();
        rvQuestions.setAdapter(mQuestionsFurnitureAdapter);

        btnMakeOffer.setOnClickListener(this);

        back.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to this fragment. The observers are attached before the
        // request, and the progress bar shown here is hidden by either the order observer or the
        // error observer.
        mViewModel = new ViewModelProvider(this).get(FurnitureOrderDetailsViewModel.class);

        observeOrder();

        progressBar.setVisibility(View.VISIBLE);
        mViewModel.getOrderDetails(categoryParent, orderId);

    }

    private void initGalleryImage() {
        rvImages = view.findViewById(R.id.rvImages);
        // Passes a 70 dp size, converted to pixels, to the variable-column layout manager for the
        // attachment thumbnails.
        VarColumnGridLayoutManager gridLayoutManager = new VarColumnGridLayoutManager(getContext(), Utils.dpToPx(70));
        rvImages.setLayoutManager(gridLayoutManager);
        mGalleryAdapter = new ViewGalleryAdapter();
        rvImages.setAdapter(mGalleryAdapter);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items added by the host activity or other fragments, so this screen shows no
        // options menu.
        menu.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Inside MainActivity the activity toolbar shows the back button and a title built from
        // the winchId argument, so the fragment's own title bar is hidden. Any other host shows
        // llTitle with its back arrow instead.
        if(getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).showBackButton(true, String.format(getString(R.string.dash_format), "" + winchId));
            llTitle.setVisibility(View.GONE);
        } else {
            llTitle.setVisibility(View.VISIBLE);
        }
    }

    private void observeOrder() {
        mViewModel.orderData().observe(getViewLifecycleOwner(), new Observer<OrderDetails>() {
            @Override
            public void onChanged(OrderDetails myorder) {

                // Kept in a field for the helper methods and onClick paths that run after this
                // callback.
                mMyorder = myorder;

                // This in-layout title uses the order's own winch id, not the winchId argument.
                tvTitle.setText(String.format(getString(R.string.dash_format), "" + myorder.getWinchId()));
                noInternet.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                orderData.setVisibility(View.VISIBLE);

                tvCustomerName.setText(myorder.getUser().getName());

                // Only a null note hides the notes row; an empty string still shows it with no
                // text.
                if (myorder.getNote()!= null){
                    tvNotes.setText(myorder.getNote());
                }else {
                    llNotes.setVisibility(View.GONE);
                }

                // Attachments are hidden when the list is null or empty. Otherwise each URL is
                // wrapped as an ImageModel for the gallery adapter.
                if (myorder.getImages() != null && !myorder.getImages().isEmpty()) {
                    mGalleryAdapter.setImagesList(convertStringToImageModel(myorder.getImages()));
                } else {
                    Attachments.setVisibility(View.GONE);
                }

                // An "inside" trip shows one city: the label changes, the weight sum of 1 lets the
                // single row fill the width, and the to-city row is hidden. Any other value needs
                // both getFrom_city and getTo_city to be non-null.
                if (myorder.getTransport_type().equals("inside")) {
                    labelFromCity.setText(getString(R.string.inside_city));
                    cities.setWeightSum(1);
                    toCity.setVisibility(View.GONE);
                    tvFromCity.setText(myorder.getFrom_city().getName());
                } else {
                    tvFromCity.setText(myorder.getFrom_city().getName());
                    tvToCity.setText(myorder.getTo_city().getName());
                }

                // Furniture data is the default. Categories 2, 4 and 1 replace it, while 9999 and
                // any other value keep the furniture section, which supplies the offer and
                // additional questions further down.
                FurnitureOrderData mData = mMyorder.getFurniture();
                if(categoryParent == 3) {
                    mData = mMyorder.getFurniture();
                    rvQuestions.setVisibility(View.VISIBLE);
                    if(mData.getQuestions()!= null) {
                        mQuestionsFurnitureAdapter.setQuestionsList(mData.getQuestions());
                    }
                } else if(categoryParent == 2) {
                    mData = mMyorder.getGoods();
                    rvQuestions.setVisibility(View.VISIBLE);
                    if(mData.getQuestions()!= null) {
                        mQuestionsFurnitureAdapter.setQuestionsList(mData.getQuestions());
                    }
                    setGoodData();
                }else if(categoryParent == 4) {
                    mData = mMyorder.getRefrigerators();
                    rvQuestions.setVisibility(View.VISIBLE);
                    if(mData.getQuestions()!= null) {
                        mQuestionsFurnitureAdapter.setQuestionsList(mData.getQuestions());
                    }
                    setRefrigeratorData();
                }else if(categoryParent == 1) {
                    mData = mMyorder.getCar_services();
                }

                // Gets whichever section was chosen above; it returns at once when that section
                // has no additional questions.
                setAdditionalQuestions(mData);

                serviceName.setVisibility(View.VISIBLE);
                tvServiceName.setText(myorder.getCategory().getName());

                offerAccepted.setVisibility(View.GONE);


                // Button state, checked in order. First, an assignable owner offer shows the
                // accepted amount and the assign label. Next, an offer id on either this section's
                // offer or the owner offer shows "offer details". Otherwise the label is "make
                // offer". Example: an owner offer with an id that cannot be assigned gives "offer
                // details".
                MyOfferFurniture offer = mData.getMyOffer();
                if (myorder.getOwner_offer() !=null && myorder.getOwner_offer().ownerCanAssign()){
                    offerAccepted.setVisibility(View.VISIBLE);

                    String offerAcceptMessage = String.format(getString(R.string.offer_accpted_with_amount),
                            ""+myorder.getOwner_offer().getDelivery_cost_with_tax());
                    tvOfferAccepted.setText(offerAcceptMessage);

                    btnMakeOffer.setText(getString(R.string.assign_order));
                    goToAssignOrder = true;

               }else if((offer!= null && offer.getId() != null)
                        || (myorder.getOwner_offer()!=null && myorder.getOwner_offer().getId() != null)){
                    btnMakeOffer.setText(getString(R.string.offer_details));
               }else {
                    btnMakeOffer.setText(getString(R.string.make_offer));
                }

                String orderStatus = myorder.getStatus().getKey();

                // Only new or owner-connecting orders can be viewed here
                if(!"new".equals(orderStatus) && !"owner_connecting_status".equals(orderStatus)){
                    Toast.makeText(getContext(), getString(R.string.order_old), Toast.LENGTH_SHORT).show();
                    Navigation.findNavController(view).popBackStack();
                }

            }
        });

        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                // Every error hides the progress bar, but only the two internet cases change the
                // screen. Any other error type leaves it as it was.
                progressBar.setVisibility(View.GONE);
                switch (errorModel.getType()) {
                    case NO_INTERNET:
                        noInternet.setVisibility(View.VISIBLE);
                        // Retry repeats the same request with the current category and order id.
                        noInternet.setOnRetryClickListener(new NoInternet.OnRetryClickListener() {
                            @Override
                            public void onClick() {
                                progressBar.setVisibility(View.VISIBLE);
                                mViewModel.getOrderDetails(categoryParent, orderId);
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
     * Each URL becomes an ImageModel whose first field is a single space. The result keeps the
     * input order and is empty for an empty list.
     */
    private List<ImageModel> convertStringToImageModel(List<String> stringList) {
        List<ImageModel> imageList = new ArrayList<>();
        for (String item : stringList) {
            ImageModel imageModel = new ImageModel(" ", item);
            imageList.add(imageModel);
        }
        return imageList;
    }

    private void setGoodData() {
        goodContainer.setVisibility(View.VISIBLE);
        // A worker flag of 0 shows "without"; any other value, such as 1 or 2, shows "yes".
        if (mMyorder.getHas_load_worker() == 0) {
            tvWorker.setText(getContext().getString(R.string.without));
        } else {
            tvWorker.setText(getString(R.string.yes));
        }

        if (mMyorder.getHas_unload_worker() == 0) {
            tvUnloadingWorker.setText(getContext().getString(R.string.without));
        } else {
            tvUnloadingWorker.setText(getString(R.string.yes));
        }
        // Only the exact value "sharing" picks the sharing-vehicle text; every other value shows
        // special vehicle. getService_type must be non-null.
        if (mMyorder.getService_type().equals("sharing")){
            tvServiceType.setText(getContext().getString(R.string.sharing_vehicle));
        }else {
            tvServiceType.setText(getContext().getString(R.string.special_vehicle));
        }
    }


    private void setRefrigeratorData() {
        // The refrigerated section is shown only when a category object exists and has an id;
        // otherwise it is hidden.
        if (mMyorder.getRefrigerator_category() != null && mMyorder.getRefrigerator_category().getId()!=null) {
            refrigeratedContainer.setVisibility(View.VISIBLE);
            RefrigeratorType refrigeratorCategory = mMyorder.getRefrigerator_category();
            // A type key matching neither constant leaves tvType with the text it already had.
            if (refrigeratorCategory.getType().getKey().equals(RefrigeratorType.REFRIGERATED)) {
                tvType.setText(R.string.refrigerated);
            } else if (refrigeratorCategory.getType().getKey().equals(RefrigeratorType.FROZEN)) {
                tvType.setText(R.string.frozen);
            }
            tvTypeName.setText(refrigeratorCategory.getTitle());
            tvDegree.setText(String.format(getString(R.string.degree_format), "" + refrigeratorCategory.getTemperature_from(),
                    "" + refrigeratorCategory.getTemperature_to()));

            // A range is shown only when both bounds are present. Example: from -18 and to -15
            // fill the degree format, while a missing bound shows the instructions text.
            if (refrigeratorCategory.getTemperature_from() != null && refrigeratorCategory.getTemperature_to() != null) {
                tvDegree.setText(String.format(getString(R.string.degree_format), "" + refrigeratorCategory.getTemperature_from(),
                        "" + refrigeratorCategory.getTemperature_to()));
            }else {
                tvDegree.setText(getString(R.string.please_see_instructions));
            }

            // Without an order temperature, the whole custom-degree row is hidden.
            if (refrigeratorCategory.getOrder_temperature() != null) {
                tvCustomDegree.setText(String.format(getString(R.string.temperature_format), "" + refrigeratorCategory.getOrder_temperature()));
            }else {
                degree.setVisibility(View.GONE);
            }
        }else {
            refrigeratedContainer.setVisibility(View.GONE);
        }
    }



    /**
     * Controls the store rows from the chosen section's additional questions. A null receipt
     * answer hides both store rows. An answer of 0 also clears the store name. Any other answer
     * shows the name only if it is non-empty and the invoice only if it is non-null and non-empty.
     */
    private void setAdditionalQuestions(FurnitureOrderData furnitData) {
        AdditionalQuestions additionalQuestions = furnitData.getAdditional_questions();

        if (additionalQuestions == null){
            return;
        }

        if (additionalQuestions.receiptShipmentFromStore() != null) {
            this.additionalQuestions.setVisibility(View.VISIBLE);
            if (additionalQuestions.receiptShipmentFromStore() == 0) {
                storeName.setVisibility(View.GONE);
                storeInvoice.setVisibility(View.GONE);
                tvStoreName.setText("");
            } else {
                if (! additionalQuestions.getStore_name().isEmpty()) {
                    storeName.setVisibility(View.VISIBLE);
                    tvStoreName.setText(additionalQuestions.getStore_name());
                }else {
                    storeName.setVisibility(View.GONE);
                }

                if ( !(additionalQuestions.getStore_invoice() == null
                        || additionalQuestions.getStore_invoice().isEmpty())) {
                    storeInvoice.setVisibility(View.VISIBLE);
                    // The invoice row and the btnSee button both show the same alert dialog, and
                    // these listeners are set only when an invoice is present.
                    storeInvoice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog.showDialog(getContext(),
                                    getString(R.string.alert), getString(R.string.store_invoice_alert));
                        }
                    });
                    btnSee.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog.showDialog(getContext(),
                                    getString(R.string.alert), getString(R.string.store_invoice_alert));
                        }
                    });
                }
            }
        } else {
            storeName.setVisibility(View.GONE);
            storeInvoice.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMakeOffer:
                // The assign route builds a new bundle that carries orderId as a string, with
                // where set to availableProvider.
                if(goToAssignOrder) {
                    Bundle assignOrderMap = new Bundle();
                    assignOrderMap.putString("where", "availableProvider");
                    assignOrderMap.putString("orderId","" + orderId);
                    Navigation.findNavController(this.view).navigate(R.id.action_global_tripActivity_without_pop, assignOrderMap);
                } else {

                    // This reuses and changes the fragment's own argument bundle. Inside
                    // MainActivity, where is set to furniture and the trip activity opens; other
                    // hosts open the make-offer fragment with the arguments unchanged.
                    Bundle bundle = getArguments();
                    if(getActivity() instanceof MainActivity) {
                        bundle.putString("where","furniture");
                        Navigation.findNavController(this.view).navigate(R.id.action_global_tripActivity_without_pop, bundle);
                    }
                    else {
                        Navigation.findNavController(this.view).navigate(R.id.action_global_makeOfferFurnitureFragment, bundle);
                    }
                }

                break;
            case R.id.ic_arrow_back:
                // popBackStack returns false when there is nothing to pop, so the order list is
                // opened directly in that case.
                if(!Navigation.findNavController(this.view).popBackStack()){
                    Navigation.findNavController(this.view).navigate(R.id.multiOrderListFragment);
                }
                break;
        }
    }
}
