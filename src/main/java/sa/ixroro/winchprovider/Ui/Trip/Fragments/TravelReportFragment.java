/*
 * Shows the money report for one order and runs the step where its payment is collected. The order
 * and a mode string, where, come from the fragment arguments or the activity intent;
 * onActivityCreated then asks TravelReportViewModel for fresh details, and each result goes
 * through beforeOrAfterCollect, which picks the before- or after-collection layout, and then
 * setMyOrderData, which fills the amount rows from the order's totals. Collection ends either when
 * the cash-confirm dialog calls collectAmount or when a payment broadcast arrives for an online
 * payment, and both routes end in whenMoneyCollected. Broadcast receivers keep myOrder in step
 * with outside changes, and the share icon downloads the invoice PDF and passes it to a share
 * chooser.
 */
package sa.ixroro.winchprovider.Ui.Trip.Fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.krishna.fileloader.FileLoader;
import com.krishna.fileloader.listener.FileRequestListener;
import com.krishna.fileloader.pojo.FileResponse;
import com.krishna.fileloader.request.FileLoadRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.ImageModel;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.Model.PricesValueReport;
import sa.ixroro.winchprovider.Model.Rate;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Trip.ViewModel.TravelReportViewModel;
import sa.ixroro.winchprovider.Ui.TripReport.Fragments.RateUserFragment;
import sa.ixroro.winchprovider.Ui.TripReport.TripReportActivity;
import sa.ixroro.winchprovider.Ui.ViewGalleryAdapter;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.Dialog;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.PermissionUtils;
import sa.ixroro.winchprovider.Utils.Ui.VarColumnGridLayoutManager;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.ImageSlider.ImageSliderDialog;
import sa.ixroro.winchprovider.Widget.NoInternet;

/**
 * Serves as its own click listener: initView points seven views at this object (end, edit-rate,
 * back, received-amount, chat, details and share), and onClick picks the action by view id.
 */
public class TravelReportFragment extends Fragment implements View.OnClickListener {

    View view;
    CustomProgressBar progressBar;

    private TravelReportViewModel mViewModel;

    TextView tvHint;
    LinearLayout hint;
    TextView tvTittle;
    TextView labelCustomerName;
    TextView tvCustomerName;
    TextView labelTraveledDistance;
    TextView tvTraveledDistance;
    TextView labelTotalAmount;
    TextView tvTotalAmount;
    TextView tvTotalAmountCurrency;
    TextView labelBalanceAccount;
    TextView tvBalanceAccount;
    TextView tvBalanceAccountCurrency;
    TextView labelCoupon;
    TextView tvCoupon;
    TextView tvCouponCurrency;
    TextView labelAmount;
    TextView tvAmount;
    TextView tvAmountCurrency;
    TextView tvRateCustomer;
    TextView tvCommentRate;
    TextView tvBalanceAdded;

    TextView tvWinchCommission;
    TextView tvNetProfit;

    TextView labelTax;
    TextView tvTax;

    TextView labelWorkers;
    TextView tvWorkersAmount;

    TextView tvServiceType;
    TextView tvExternalInvoices;
    TextView tvExternalInvoicesCurrency;

    TextView tvDeductBalance;
    TextView tvCollectedBalance;
    TextView tvDeductBalanceCurrency;

    TextView tvVatNumber;
    TextView tvOwnerVat;
    TextView tvDeductVat;

    Button btnEnd;
    Button btnReceivedAmount;
    LinearLayout llTitle;
    RelativeLayout rlData;
    RelativeLayout rlTraveledDistance;
    RelativeLayout rlExternalInvoices;
    RatingBar ratingBar;
    ImageView icOpenChat;
    ImageView icOrderDetails;
    ImageView icShare;
    ImageView icEditRate;
    ImageView back;
    ImageView circleWait;
    LinearLayout llRateServiceProvider;
    LinearLayout llProviderWinch;
    LinearLayout llExternalInvoicesImages;
    RelativeLayout waitPayment;
    RelativeLayout rlWorkers;
    RelativeLayout rlCoupon;
    RelativeLayout rlTotalAmount;
    RelativeLayout rlAmount;
    RelativeLayout rlTax;
    RelativeLayout rlOwnerVat;
    RelativeLayout rlDeductVat;
    RelativeLayout rlBalanceAccount;
    RelativeLayout rlNetProfit;
    RelativeLayout rlDeductBalance;
    RelativeLayout rlCollectedBalance;
    /**
     * Mode flag. The value "beforeCollect" selects the collecting layout in beforeOrAfterCollect;
     * any other value, such as the "default" fallback or the "afterCollect" set by
     * whenMoneyCollected, selects the finished layout.
     */
    String where;
    /**
     * Current order. The orderData observer, the moneyCollected path and matching broadcasts
     * replace it, and every display and click path reads it, so it must hold the latest server
     * copy before any redraw.
     */
    OrderDetails myOrder;
    RelativeLayout rlBalanceAddedInWallet;
    /**
     * Kept as a field so the dialog's own confirm button can dismiss it.
     */
    androidx.appcompat.app.AlertDialog mConfirmAmountDialog;
    ViewGalleryAdapter mGalleryAdapter;
    NoInternet noInternet;
    /**
     * Amount shown in the collect dialog. setMyOrderData first sets it from getTotal, then the
     * "total" entry of the totals list replaces it when the default branch runs.
     */
    String amountToCollect;

    /**
     * Matches the broadcast to this screen by order id. It stores the new order and reruns layout
     * mode and data fill on the UI thread, because the payment method decides whether the screen
     * waits for an online payment or shows the collect button. Any failure, such as a missing
     * extra or a detached activity, is caught and only printed.
     */
    public BroadcastReceiver mReceiverPaymentMethodChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equalsIgnoreCase(Constant.BROADCAST_PAYMENT_METHOD_CHANGED)) {
                    OrderDetails order = intent.getParcelableExtra("order");
                    if (order.getId() == myOrder.getId()) {
                        myOrder = order;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                beforeOrAfterCollect();
                                setMyOrderData();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Registered only while beforeOrAfterCollect is in before-collect mode with an online payment.
     * When this order's payment arrives it switches the screen to after-collect and then
     * unregisters itself, so later broadcasts for the same order do not repeat the switch.
     */
    public BroadcastReceiver mReceiverPaymentMade = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equalsIgnoreCase(Constant.BROADCAST_PAYMENT_WAS_MADE)) {
                    OrderDetails order = intent.getParcelableExtra("order");
                    if (order.getId() == myOrder.getId()) {
                        myOrder = order;
                        whenMoneyCollected(order);
                        Utils.unRegisterBroadcast(context,mReceiverPaymentMade);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Does not use the broadcast's order directly; it reloads the order through the view model,
     * and the orderData observer redraws the screen when the reply arrives.
     */
    public BroadcastReceiver mReceiverMoneyCollected = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equalsIgnoreCase(Constant.BROADCAST_MONEY_COLLECTED)) {
                    OrderDetails order = intent.getParcelableExtra("order");
                    if (order.getId() == myOrder.getId()) {
                        mViewModel.getOrderDetails("" + order.getId());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Reloads the order so the new rating is shown, and brings back the back arrow that
     * before-collect mode or onResume may have hidden.
     */
    public BroadcastReceiver mReceiverOrderRated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equalsIgnoreCase(Constant.BROADCAST_ORDER_RATED)) {
                    OrderDetails order = intent.getParcelableExtra("order");
                    if (order.getId() == myOrder.getId()) {
                        mViewModel.getOrderDetails("" + order.getId());
                        back.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public static TravelReportFragment newInstance() {
        return new TravelReportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.travel_report_fragment, container, false);
        // Arguments take priority. When there are none, the order and mode come from the hosting
        // activity's intent extras, so both ways of opening the fragment must supply the "myOrder"
        // and "where" keys.
        if (getArguments() == null) {
            myOrder = requireActivity().getIntent().getExtras().getParcelable("myOrder");
            where = requireActivity().getIntent().getExtras().getString("where", "default");
        } else {
            myOrder = getArguments().getParcelable("myOrder");
            where = getArguments().getString("where", "default");
        }
        // These three receivers stay registered until the fragment's view is destroyed. The
        // payment-made receiver is managed separately in beforeOrAfterCollect.
        Utils.registerBroadcast(getActivity(),mReceiverPaymentMethodChanged, Constant.BROADCAST_PAYMENT_METHOD_CHANGED);
        Utils.registerBroadcast(getActivity(),mReceiverMoneyCollected, Constant.BROADCAST_MONEY_COLLECTED);
        Utils.registerBroadcast(getActivity(),mReceiverOrderRated, Constant.BROADCAST_ORDER_RATED);
        // initView must run before setVatNumber, which writes into tvVatNumber as bound there. It
        // also builds the gallery adapter that setMyOrderData fills later.
        initView(view);
        setVatNumber();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model and observers are set up here because the observers use
        // getViewLifecycleOwner, which needs the view created above. The data area stays hidden
        // behind the progress bar until the first orderData result. Only the id of the passed-in
        // order is used for the request.
        mViewModel = new ViewModelProvider(this).get(TravelReportViewModel.class);
        progressBar.setVisibility(View.VISIBLE);
        rlData.setVisibility(View.GONE);
        observeOrderData();
        observeInvoice();
        mViewModel.getOrderDetails(myOrder.getId() + "");
    }

    /**
     * Grid whose column count follows the available width, with a 70dp column size. Tapping an
     * image opens a slider dialog on the whole current list, starting at the tapped position.
     */
    private void initGalleryImage() {
        RecyclerView rvImages = view.findViewById(R.id.rvImages);
        VarColumnGridLayoutManager layoutManager = new VarColumnGridLayoutManager(getContext(), Utils.dpToPx(70));
        rvImages.setLayoutManager(layoutManager);
        rvImages.setAdapter(mGalleryAdapter = new ViewGalleryAdapter());

        mGalleryAdapter.setOnItemClickListener(new ViewGalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(List<ImageModel> currentList, int position) {
                ImageSliderDialog.newInstance(currentList, position, false).show(getParentFragmentManager().beginTransaction(), "dialog");
            }
        });
    }

    private void observeInvoice() {
        mViewModel.urlInvoice().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String url) {
                // Caches the generated invoice URL so later share taps skip generation, then
                // downloads and shares the file at once.
                cashedUrlInvoice = url;
                loadFileInvoiceToLocal(url);
            }
        });
    }

    /**
     * Fills the report from myOrder. The customer, distance, service type and rating rows are
     * handled first. After that exactly one of four branches picks the money rows: rent orders,
     * fixed-cost postpaid bank transfer, postpaid without bank transfer, and all other orders,
     * which walk the totals list by code. Rows a branch does not touch keep the visibility set by
     * beforeOrAfterCollect, and every caller runs that first.
     */
    private void setMyOrderData() {
        if (myOrder.getUser() != null && myOrder.getUser().getName() != null)
            tvCustomerName.setText(myOrder.getUser().getName());

        tvTraveledDistance.setText(String.valueOf(myOrder.getDistance()));
        if (myOrder.getCategory().isRoadsideAssistance())
            rlTraveledDistance.setVisibility(View.GONE);

        tvServiceType.setText(myOrder.getCategory().getName());

        // The rating block appears only once the order has been rated.
        if (myOrder.isIRated())
            llRateServiceProvider.setVisibility(View.VISIBLE);
        else llRateServiceProvider.setVisibility(View.GONE);

        if (myOrder.isIRated()) {
            icEditRate.setVisibility(myOrder.getMyRate().isCanEdit() ? View.VISIBLE : View.GONE);
            btnEnd.setVisibility(View.GONE);
            // The stored rate is text and is parsed to a float for the bar, so a value that is not
            // numeric throws here.
            ratingBar.setRating(Float.parseFloat(myOrder.getMyRate().getRate()));
            if (InputValidatorHelper.isNullOrEmpty(myOrder.getMyRate().getComment())) {
                tvCommentRate.setVisibility(View.GONE);
            } else tvCommentRate.setText(myOrder.getMyRate().getComment());
        } else if (myOrder.isCollectMoney()) {
            btnEnd.setVisibility(View.VISIBLE);
            icOpenChat.setVisibility(View.GONE);
            icOrderDetails.setVisibility(View.VISIBLE);
            icShare.setVisibility(View.VISIBLE);
        }
        // Defaults set before the branches. The branches below may overwrite tvAmount,
        // tvTotalAmount and amountToCollect from the totals list.
        tvAmount.setText(String.valueOf(myOrder.getTotal()));
        amountToCollect = String.valueOf(myOrder.getTotal());
        tvTotalAmount.setText(String.valueOf(myOrder.getTotalBefore()));

        myOrder.getHas_worker();

        // Rent orders hide profit, total and amount rows and show a hint built from the rent type
        // and rent total. Any rent_type other than "daily" is shown as monthly. The tax row
        // appears only when a non-zero "rent_vat" entry exists.
        if (myOrder.getIsRentOrder()) {
            rlNetProfit.setVisibility(View.GONE);
            llProviderWinch.setVisibility(View.GONE);
            rlTotalAmount.setVisibility(View.GONE);
            rlAmount.setVisibility(View.GONE);
            hint.setVisibility(View.VISIBLE);
            String rentType = myOrder.getRent_type().equals("daily") ? getString(R.string.daily) : getString(R.string.monthly);
            tvHint.setText(String.format(getString(R.string.rent_text_format), rentType, myOrder.getRent_total()+""));
            for (int i = 0; i < myOrder.getTotals().size(); i++) {
                PricesValueReport priceItem = myOrder.getTotals().get(i);
                if (priceItem.getCode().equals("rent_vat")) {
                    if (Double.valueOf(priceItem.getValue()).doubleValue() != 0) {
                        rlTax.setVisibility(View.VISIBLE);
                        tvTax.setText(String.valueOf(priceItem.getValue()));
                    }
                }
            }
        } else if (myOrder.postpaid_bank_transfer() && myOrder.geOrderDataByParent() != null && myOrder.geOrderDataByParent().isFixedCost()) {
            String netProfit = "";
            String winchCommission = "0";
            String subTotal = "0";
            String ownerVat = "";

            for (int i = 0; i < myOrder.getTotals().size(); i++) {
                PricesValueReport priceItem = myOrder.getTotals().get(i);
                if (priceItem.getCode().equals("net_profit")) {
                    netProfit = String.valueOf(priceItem.getValue());
                }
                if (priceItem.getCode().equals("winch_commission")) {
                    if (Double.valueOf(priceItem.getValue()).doubleValue() != 0) {
                        winchCommission = String.valueOf(priceItem.getValue());
                    }
                }
                if (priceItem.getCode().equals("sub_total")) {
                    subTotal = String.valueOf(priceItem.getValue());
                }
                if (priceItem.getCode().equals("owner_vat")) {
                    if (Double.valueOf(priceItem.getValue()).doubleValue() != 0) {
                        ownerVat = String.valueOf(priceItem.getValue());
                    }
                }
            }

            if (myOrder.getOwner_of_provider_tax_type() != null && myOrder.getOwner_of_provider_tax_type().equals("calculated")) {
                // Total shown as sub_total plus winch_commission, formatted by Utils.prettyDouble;
                // for example sub_total 100 and winch_commission 15 display 115. The VAT row is
                // relabelled as total VAT and shows owner_vat.
                double totalAmount = Double.parseDouble(subTotal) + Double.parseDouble(winchCommission);
                tvTotalAmount.setText(String.valueOf(Utils.prettyDouble(totalAmount)));
                labelTax.setText(getString(R.string.total_vat));
                tvTax.setText(ownerVat);
                rlTax.setVisibility(View.VISIBLE);
                rlTotalAmount.setVisibility(View.VISIBLE);
            } else {
                rlTotalAmount.setVisibility(View.GONE);
                rlTax.setVisibility(View.GONE);
            }

            // Net profit fills both the net-profit row and the main amount row, so the main amount
            // is the provider's share and not the customer total.
            tvNetProfit.setText(netProfit);
            tvAmount.setText(netProfit);
            llProviderWinch.setVisibility(View.GONE);

            // The wallet hint stays until the order is rated, then it is hidden.
            if (!myOrder.isIRated()) {
                hint.setVisibility(View.VISIBLE);
                tvHint.setText(getString(R.string.amount_added_to_wallet));
            } else hint.setVisibility(View.GONE);


        } else if (myOrder.getCompany_payment_method() != null && myOrder.getCompany_payment_method().equals("postpaid") && !myOrder.postpaid_bank_transfer()) {
            // Only the "net_profit" entry is used here; the total row and provider rows are
            // hidden, and the wallet hint follows the same rated rule as the branch above.
            String netProfit = "";
            for (int i = 0; i < myOrder.getTotals().size(); i++) {
                PricesValueReport priceItem = myOrder.getTotals().get(i);
                if (priceItem.getCode().equals("net_profit")) {
                    netProfit = String.valueOf(priceItem.getValue());
                }
            }

            tvNetProfit.setText(netProfit);
            tvAmount.setText(netProfit);
            rlTotalAmount.setVisibility(View.GONE);
            llProviderWinch.setVisibility(View.GONE);

            if (!myOrder.isIRated()) {
                hint.setVisibility(View.VISIBLE);
                tvHint.setText(getString(R.string.amount_added_to_wallet));
            } else hint.setVisibility(View.GONE);
        }else {
            // Each code fills its own row. Most rows become visible only for a non-zero value, but
            // their text is set either way, so a zero value sits in a hidden row. Inside this loop
            // rows are only ever turned visible, never hidden.
            for (int i = 0; i < myOrder.getTotals().size(); i++) {
                PricesValueReport priceItem = myOrder.getTotals().get(i);
                if (priceItem.getCode().equals("sub_total")) {
                    tvTotalAmount.setText(String.valueOf(priceItem.getValue()));
                } else if (priceItem.getCode().equals("from_user_wallet")) {
                    if (Double.valueOf(priceItem.getValue()).doubleValue() != 0) {
                        rlBalanceAccount.setVisibility(View.VISIBLE);
                    }
                    tvBalanceAccount.setText(String.valueOf(priceItem.getValue()));
                } else if (priceItem.getCode().equals("coupon_discount")) {
                    if (Double.valueOf(priceItem.getValue()).doubleValue() != 0) {
                        rlCoupon.setVisibility(View.VISIBLE);
                        tvCoupon.setText(String.valueOf(priceItem.getValue()));
                    }
                } else if (priceItem.getCode().equals("total")) {
                    // The "total" entry is the amount the collect dialog confirms; for example an
                    // entry of 250 makes showDialogCollect display 250.
                    tvAmount.setText(String.valueOf(priceItem.getValue()));
                    amountToCollect = String.valueOf(priceItem.getValue());
                } else if (priceItem.getCode().equals("provider_wallet")) {
                    if (Double.valueOf(priceItem.getValue()).doubleValue() != 0) {
                        rlBalanceAddedInWallet.setVisibility(View.VISIBLE);
                    }
                    tvBalanceAdded.setText(String.valueOf(priceItem.getValue()));
                } else if (priceItem.getCode().equals("worker")) {
                    tvWorkersAmount.setText(String.valueOf(priceItem.getValue()));
                } else if (priceItem.getCode().equals("external_invoices")) {
                    if (Double.valueOf(priceItem.getValue()).doubleValue() != 0) {
                        rlExternalInvoices.setVisibility(View.VISIBLE);
                    }
                    tvExternalInvoices.setText(String.valueOf(priceItem.getValue()));
                } else if (priceItem.getCode().equals("winch_commission")) {
                    tvWinchCommission.setText(String.valueOf(priceItem.getValue()));
                } else if (priceItem.getCode().equals("net_profit")) {
                    tvNetProfit.setText(String.valueOf(priceItem.getValue()));
                } else if (priceItem.getCode().equals("deduct_balance")) {
                    if (Double.valueOf(priceItem.getValue()).doubleValue() != 0) {
                        rlCollectedBalance.setVisibility(View.VISIBLE);
                    }
                    tvCollectedBalance.setText(String.valueOf(priceItem.getValue()));
                } else if (priceItem.getCode().equals("tax")) {
                    if (Double.valueOf(priceItem.getValue()).doubleValue() != 0) {
                        rlTax.setVisibility(View.VISIBLE);
                    }
                    tvTax.setText(String.valueOf(priceItem.getValue()));
                } else if (priceItem.getCode().equals("deduct_vat")) {
                    if (Double.valueOf(priceItem.getValue()).doubleValue() != 0) {
                        rlDeductVat.setVisibility(View.VISIBLE);
                    }
                    tvDeductVat.setText(String.valueOf(priceItem.getValue()));
                }

                // Checked outside the else-if chain. Owner VAT appears only when it is non-zero
                // and the owner's tax type is "calculated".
                if (priceItem.getCode().equals("owner_vat")) {
                    if (Double.valueOf(priceItem.getValue()).doubleValue() != 0) {
                        String ownerVat = String.valueOf(priceItem.getValue());
                        if (myOrder.getOwner_of_provider_tax_type() != null && myOrder.getOwner_of_provider_tax_type().equals("calculated")) {
                            tvOwnerVat.setText(ownerVat);
                            rlOwnerVat.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // The gallery section hides when the list is empty; a null list leaves both the
            // section and the adapter unchanged.
            if(myOrder.getExternal_invoices() != null ) {
                llExternalInvoicesImages.setVisibility(myOrder.getExternal_invoices().isEmpty() ? View.GONE : View.VISIBLE);
                mGalleryAdapter.setImagesList(convertStringToImageModel(myOrder.getExternal_invoices()));
            }


            // Postpaid bank-transfer orders that are not fixed cost end up in this branch, and
            // they get the same wallet hint until rated as the other postpaid branches.
            if (myOrder.getCompany_payment_method() != null && myOrder.getCompany_payment_method().equals("postpaid") && myOrder.postpaid_bank_transfer()) {
                if (!myOrder.isIRated()) {
                    hint.setVisibility(View.VISIBLE);
                    tvHint.setText(getString(R.string.amount_added_to_wallet));
                } else hint.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Wraps each invoice string in an ImageModel for the gallery adapter, keeping list order; an
     * empty list gives an empty list.
     */
    private List<ImageModel> convertStringToImageModel(List<String> externalInvoices) {
        List<ImageModel> imageModelList = new ArrayList<>();
        for (String item : externalInvoices)
            imageModelList.add(new ImageModel(" ", item));

        return imageModelList;
    }

    /**
     * Binds every view used elsewhere, routes the seven clickable views to onClick, and builds the
     * gallery last so mGalleryAdapter exists before any order data arrives.
     */
    private void initView(View view) {
        noInternet = view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.bar);
        icOpenChat = view.findViewById(R.id.ic_open_chat);
        icOrderDetails = view.findViewById(R.id.ic_order_details);
        icShare = view.findViewById(R.id.ic_share);
        rlData = view.findViewById(R.id.rl_data);
        rlBalanceAccount = view.findViewById(R.id.rl_balance_account);
        rlTraveledDistance = view.findViewById(R.id.rl_traveled_distance);
        rlExternalInvoices = view.findViewById(R.id.rl_external_invoices);
        rlWorkers = view.findViewById(R.id.rl_workers);
        rlBalanceAddedInWallet = view.findViewById(R.id.rl_balance_added);
        rlCoupon = view.findViewById(R.id.rl_coupon);
        rlTotalAmount = view.findViewById(R.id.rl_total_amount);
        rlAmount = view.findViewById(R.id.rl_amount);
        rlNetProfit = view.findViewById(R.id.rl_net_profit);
        rlDeductBalance = view.findViewById(R.id.rl_deduct_balance);
        rlCollectedBalance = view.findViewById(R.id.rl_collected_balance);
        tvTittle = view.findViewById(R.id.tv_tittle);
        labelCustomerName = view.findViewById(R.id.label_customer_name);
        tvCustomerName = view.findViewById(R.id.tv_customer_name);
        labelTraveledDistance = view.findViewById(R.id.label_traveled_distance);
        tvTraveledDistance = view.findViewById(R.id.tv_traveled_distance);
        labelTotalAmount = view.findViewById(R.id.label_total_amount);
        tvTotalAmount = view.findViewById(R.id.tv_total_amount);
        tvTotalAmountCurrency = view.findViewById(R.id.tv_total_amount_currency);
        labelBalanceAccount = view.findViewById(R.id.label_balance_account);
        tvBalanceAccount = view.findViewById(R.id.tv_balance_account);
        tvBalanceAccountCurrency = view.findViewById(R.id.tv_balance_account_currency);
        labelCoupon = view.findViewById(R.id.label_coupon);
        tvCoupon = view.findViewById(R.id.tv_coupon);
        tvCouponCurrency = view.findViewById(R.id.tv_coupon_currency);
        labelAmount = view.findViewById(R.id.label_amount);
        tvAmount = view.findViewById(R.id.tv_amount);
        tvAmountCurrency = view.findViewById(R.id.tv_amount_currency);
        tvRateCustomer = view.findViewById(R.id.tv_rate_customer);
        tvCommentRate = view.findViewById(R.id.tv_comment_rate);
        tvBalanceAdded = view.findViewById(R.id.tv_balance_added);

        tvWinchCommission = view.findViewById(R.id.tv_winch_commission);
        tvNetProfit = view.findViewById(R.id.tv_net_profit);

        labelTax = view.findViewById(R.id.label_tax);
        tvExternalInvoices = view.findViewById(R.id.tv_external_invoices);
        tvExternalInvoicesCurrency = view.findViewById(R.id.tv_external_invoices_currency);

        labelWorkers = view.findViewById(R.id.label_workers);
        tvWorkersAmount = view.findViewById(R.id.tv_workers_amount);

        tvDeductBalance = view.findViewById(R.id.tv_deduct_balance);
        tvCollectedBalance = view.findViewById(R.id.tv_collected_balance);
        tvDeductBalanceCurrency = view.findViewById(R.id.tv_deduct_balance_currency);

        ratingBar = view.findViewById(R.id.ratingBar);
        btnEnd = view.findViewById(R.id.btn_end);
        btnReceivedAmount = view.findViewById(R.id.btn_received_amount);
        llTitle = view.findViewById(R.id.ll_title);
        llRateServiceProvider = view.findViewById(R.id.ll_rate_service_provider);
        llProviderWinch = view.findViewById(R.id.ll_provider_winch);
        llExternalInvoicesImages = view.findViewById(R.id.ll_external_invoices_images);

        hint = view.findViewById(R.id.hint);
        tvHint = view.findViewById(R.id.tvHint);

        icEditRate = view.findViewById(R.id.icEditRate);
        back = view.findViewById(R.id.ic_arrow_back);
        waitPayment = view.findViewById(R.id.waitPayment);

        rlTax = view.findViewById(R.id.rl_tax);
        tvTax = view.findViewById(R.id.tv_tax);
        rlOwnerVat = view.findViewById(R.id.rl_owner_vat);
        tvOwnerVat = view.findViewById(R.id.tv_owner_vat);
        rlDeductVat = view.findViewById(R.id.rl_deduct_vat);
        tvDeductVat = view.findViewById(R.id.tv_deduct_vat);
        tvVatNumber = view.findViewById(R.id.tvVatNumber);
        tvServiceType = view.findViewById(R.id.tv_service_type);

        btnEnd.setOnClickListener(this);
        icEditRate.setOnClickListener(this);
        back.setOnClickListener(this);
        btnReceivedAmount.setOnClickListener(this);
        icOpenChat.setOnClickListener(this);
        icOrderDetails.setOnClickListener(this);
        icShare.setOnClickListener(this);
        initGalleryImage();
    }

    /**
     * The VAT number comes from the stored app configs; the row is shown only when it is
     * non-empty, and otherwise it keeps its layout default.
     */
    private void setVatNumber() {
        String vatNumber = SharedPreferenceManager.getInstance().getConfigs(getContext()).getVat_number();
        if (!InputValidatorHelper.isNullOrEmpty(vatNumber)){
            tvVatNumber.setVisibility(View.VISIBLE);
            tvVatNumber.setText(String.format(getString(R.string.vat_number_format), vatNumber));
        }
    }

    /**
     * Looks up the waiting circle when first needed, attaches the animation from
     * R.anim.linear_interpolator and shows the waiting panel.
     */
    private void animationCircleWaiting() {
        circleWait = view.findViewById(R.id.circleWait);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.linear_interpolator);
        circleWait.setAnimation(animation);
        waitPayment.setVisibility(View.VISIBLE);
    }

    /**
     * Switches between the two layouts according to where. Before collection it hides the end
     * button, rating, profit, provider rows, all toolbar icons and the back arrow. An online
     * payment then shows the waiting panel and listens for the payment-made broadcast; otherwise
     * the received-amount button shows and listening stops. After collection it stops listening
     * and shows the end button, profit and provider rows, and the details and share icons.
     */
    private void beforeOrAfterCollect() {
        if (where.equals("beforeCollect")) {
            btnEnd.setVisibility(View.GONE);
            if (isOnlinePayment()) {
                animationCircleWaiting();
                btnReceivedAmount.setVisibility(View.GONE);
                waitPayment.setVisibility(View.VISIBLE);
                Utils.registerBroadcast(getActivity(),mReceiverPaymentMade, Constant.BROADCAST_PAYMENT_WAS_MADE);
            } else {
                Utils.unRegisterBroadcast(getContext(),mReceiverPaymentMade);
                btnReceivedAmount.setVisibility(View.VISIBLE);
                waitPayment.setVisibility(View.GONE);
            }
            llRateServiceProvider.setVisibility(View.GONE);
            rlNetProfit.setVisibility(View.GONE);
            llProviderWinch.setVisibility(View.GONE);
            icOpenChat.setVisibility(View.GONE);
            icOrderDetails.setVisibility(View.GONE);
            icShare.setVisibility(View.GONE);
            back.setVisibility(View.GONE);
        } else {
            Utils.unRegisterBroadcast(getContext(),mReceiverPaymentMade);
            waitPayment.setVisibility(View.GONE);
            btnEnd.setVisibility(View.VISIBLE);
            // Inside TripReportActivity the activity is told to hide its own back arrow and chat
            // stays hidden; in any other host the chat icon is shown.
            if (getActivity() instanceof TripReportActivity){
                ((TripReportActivity) getActivity()).hideArrowBack(true);
                icOpenChat.setVisibility(View.GONE);
            }else icOpenChat.setVisibility(View.VISIBLE);
            btnReceivedAmount.setVisibility(View.GONE);
            rlNetProfit.setVisibility(View.VISIBLE);
            llProviderWinch.setVisibility(View.VISIBLE);
            icOrderDetails.setVisibility(View.VISIBLE);
            icShare.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the receiver method when isPaymentOnReceiver holds and the main method otherwise.
     * Returns true only when that method and its id are non-null and its type is "online"; any
     * missing piece gives false, which makes beforeOrAfterCollect show the manual collect button.
     */
    private boolean isOnlinePayment() {
        if (isPaymentOnReceiver()) {
            if (myOrder.getPayment().getReceiver_method() != null && myOrder.getPayment().getReceiver_method().getId() != null) {
                return myOrder.getPayment().getReceiver_method().getType().equals("online");
            }

        } else {
            if (myOrder.getPayment().getMain_method() != null && myOrder.getPayment().getMain_method().getId() != null) {
                return myOrder.getPayment().getMain_method().getType().equals("online");
            }
        }
        return false;
    }

    /**
     * True only when the main method exists and its id, turned into text, equals "5".
     * Concatenating with "" allows the comparison whatever type the id has, and turns a null id
     * into "null", which gives false.
     */
    private boolean isPaymentOnReceiver() {
        if (myOrder.getPayment().getMain_method() != null)
            return (myOrder.getPayment().getMain_method().getId() + "").equals("5");
        return false;
    }

    /**
     * Inside MainActivity the activity's toolbar back button and title replace the fragment's own
     * title bar, and options are enabled so onCreateOptionsMenu can clear the menu. In other hosts
     * only the fragment's back arrow is hidden; the rated broadcast can show it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showBackButton(true, getString(R.string.trip_report));
            llTitle.setVisibility(View.GONE);
            setHasOptionsMenu(true);
        } else {
            back.setVisibility(View.GONE);

        }
    }

    /**
     * Unregisters all four receivers, including payment-made, which may still be registered while
     * an online payment is awaited. It also dismisses any share dialog and clears the class-level
     * reference before the view goes away.
     */
    @Override
    public void onDestroyView() {
        Utils.unRegisterBroadcast(getActivity(), mReceiverPaymentMethodChanged);
        Utils.unRegisterBroadcast(getActivity(), mReceiverMoneyCollected);
        Utils.unRegisterBroadcast(getActivity(), mReceiverOrderRated);
        Utils.unRegisterBroadcast(getActivity(), mReceiverPaymentMade);
        if (mDialogShareInvoice != null) {
            mDialogShareInvoice.dismiss();
            mDialogShareInvoice = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes the items already in the menu, so this screen shows none.
        menu.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_end:
                // Opens the rating dialog for this order, passing only the order id, for an order
                // not yet rated.
                Bundle args = new Bundle();
                args.putString("orderId", "" + myOrder.getId());
                RateUserFragment rateUserFragment = RateUserFragment.newInstance();
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                rateUserFragment.setArguments(args);
                rateUserFragment.show(transaction, null);
                break;
            case R.id.btn_received_amount:
                showDialogCollect();
                break;
            case R.id.icEditRate:
                openEditRate();
                break;
            case R.id.ic_arrow_back:
                // Launched through TripReportActivity, back starts MainActivity and finishes the
                // report activity; otherwise it pops the navigation back stack.
                if (getActivity() instanceof TripReportActivity) {
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    getActivity().finish();
                } else Navigation.findNavController(view).popBackStack();

                break;
            case R.id.ic_open_chat: {
                // Chat and order details both receive the order id and winch id as strings.
                Bundle arg = new Bundle();
                arg.putString("orderId",""+myOrder.getId());
                arg.putString("winchId",""+myOrder.getWinchId());
                Navigation.findNavController(view).navigate(R.id.action_global_MessageActivity, arg);
            }
            break;
            case R.id.ic_order_details: {

                Bundle arg = new Bundle();
                arg.putString("orderId",""+myOrder.getId());
                arg.putString("winchId",""+myOrder.getWinchId());
                Navigation.findNavController(view).navigate(R.id.action_global_orderDetailsFragment,arg);

            }
            break;
            case R.id.ic_share:
                prepareInvoiceFromAPI();
                break;
            default:
                break;
        }
    }

    /**
     * Checks only the write-storage permission but requests read and write together. Code 1000
     * ties the request to onRequestPermissionsResult, which calls back here once it is granted.
     * With permission it shows the waiting dialog, then reuses the cached URL or asks the view
     * model to generate the PDF, whose URL arrives through observeInvoice.
     */
    private void prepareInvoiceFromAPI() {
        if (!PermissionUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
        }else {
            showDialogShareInvoice();
            if (cashedUrlInvoice != null && !cashedUrlInvoice.isEmpty()){
                loadFileInvoiceToLocal(cashedUrlInvoice);
            }else
                mViewModel.generateInvoicePdf(myOrder.getId());
        }
    }

    /**
     * Builds the edit-rate dialog on the activity's intent extras, or on the fragment arguments
     * when the intent has none, adding the order id and the current rate. The callback updates the
     * bar and comment in place without reloading the order.
     */
    private void openEditRate() {
        RateUserFragment rateUserFragment = RateUserFragment.newInstance();
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        Bundle args = requireActivity().getIntent().getExtras();
        if (args == null)
            args = getArguments();
        args.putString("orderId", "" + myOrder.getId());
        args.putParcelable("previousRate", myOrder.getMyRate());
        rateUserFragment.setArguments(args);
        rateUserFragment.show(transaction, null);
        rateUserFragment.setOnEditRateDone(new RateUserFragment.onEditRateDone() {
            @Override
            public void onDone(Rate rate) {
                ratingBar.setRating(Float.parseFloat(rate.getRate()));
                if (InputValidatorHelper.isNullOrEmpty(rate.getComment())) {
                    tvCommentRate.setVisibility(View.GONE);
                } else {
                    // Unlike setMyOrderData, the comment row is made visible again here when the
                    // edited comment is non-empty.
                    tvCommentRate.setVisibility(View.VISIBLE);
                    tvCommentRate.setText(rate.getComment());
                }
            }
        });
    }

    /**
     * All three observers are tied to the view lifecycle. An orderData result runs
     * beforeOrAfterCollect before setMyOrderData, and that order matters because setMyOrderData
     * then overrides some of its visibility, such as hiding the end button once rated.
     */
    private void observeOrderData() {
        mViewModel.orderData().observe(getViewLifecycleOwner(), new Observer<OrderDetails>() {
            @Override
            public void onChanged(OrderDetails order) {
                myOrder = order;
                progressBar.setVisibility(View.GONE);
                beforeOrAfterCollect();
                rlData.setVisibility(View.VISIBLE);
                setMyOrderData();
            }
        });

        mViewModel.moneyCollected().observe(getViewLifecycleOwner(), new Observer<OrderDetails>() {
            @Override
            public void onChanged(OrderDetails order) {
              whenMoneyCollected(order);
            }

        });

        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel message) {
                // Every error hides the progress bar. Server errors and false statuses show a
                // dialog with the server message; both no-internet kinds show a toast, and any
                // other type only hides the progress bar.
                progressBar.setVisibility(View.GONE);
                switch (message.getType()) {
                    case ERROR_RESPONSE:
                    case STATUS_FALSE:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), message.getMessage());
                        break;
                    case NO_INTERNET:
                        Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        break;
                    case NO_INTERNET_REQUEST:
                        Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        break;
                }

            }
        });
    }

    /**
     * Shared end point for both ways money gets collected: the view model's moneyCollected result
     * after the confirm dialog, and the payment-made broadcast for online payments. It redraws in
     * the same order as the orderData observer and hides the progress bar that the confirm button
     * turned on.
     */
    private void whenMoneyCollected(OrderDetails order) {
        myOrder = order;
        try {
            // The new where value is written back into both the activity's intent extras and the
            // fragment arguments, because onCreateView re-reads where from one of them when the
            // view is recreated; without this a recreated view would fall back to the
            // before-collect layout. The arguments can be null depending on how the fragment was
            // opened, so that failure is swallowed.
            requireActivity().getIntent().putExtra("where", "afterCollect");
            getArguments().putString("where", "afterCollect");
        } catch (Exception e) {
        }
        where = "afterCollect";
        progressBar.setVisibility(View.GONE);
        rlData.setVisibility(View.VISIBLE);
        beforeOrAfterCollect();
        setMyOrderData();
    }

    /**
     * Shows amountToCollect for confirmation. Confirming dismisses the dialog, shows progress and
     * calls collectAmount, whose result arrives through the moneyCollected or onError observer.
     * Tapping outside closes the dialog without collecting.
     */
    public void showDialogCollect() {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext(), 0);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_collect_amount, null);
        alertDialogBuilder.setView(view);

        TextView tvAmount = view.findViewById(R.id.tv_amount);
        Button btnConfirm = view.findViewById(R.id.btn_confirm);
        tvAmount.setText(amountToCollect);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mConfirmAmountDialog.dismiss();
                progressBar.setVisibility(View.VISIBLE);
                mViewModel.collectAmount(""+myOrder.getId());
            }
        });

        mConfirmAmountDialog = alertDialogBuilder.create();
        mConfirmAmountDialog.setCanceledOnTouchOutside(true);
        mConfirmAmountDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mConfirmAmountDialog.show();
    }

    /**
     * Class-level so the cancel button, both download callbacks and onDestroyView can reach
     * whichever share dialog is current.
     */
    static AlertDialog mDialogShareInvoice;
    /**
     * Set by observeInvoice and null until the first invoice URL arrives; it then stays for this
     * fragment instance, so repeated shares download the same URL.
     */
    String cashedUrlInvoice;
    /**
     * Waiting dialog shown while the invoice downloads; the cancel button or either download
     * callback closes it.
     */
    public void showDialogShareInvoice() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(), 0);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_share_order_bill, null);
        alertDialogBuilder.setView(view);

        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogShareInvoice.dismiss();
            }
        });

        mDialogShareInvoice = alertDialogBuilder.create();
        mDialogShareInvoice.setCanceledOnTouchOutside(true);
        mDialogShareInvoice.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        mDialogShareInvoice.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialogShareInvoice.show();
    }

    /**
     * Downloads the PDF with FileLoader into the "WinchDocuments" directory, then shares it
     * through a FileProvider content URI under the app's provider authority and opens a chooser.
     * On failure it only closes the waiting dialog, with no message.
     */
    private void loadFileInvoiceToLocal(String url) {

        FileLoader.with(getContext())
                .load(url, false)
                .fromDirectory("WinchDocuments", 4)
                .asFile(new FileRequestListener<File>() {
                    @Override
                    public void onLoad(FileLoadRequest request, FileResponse<File> response) {
                        File loadedFile = response.getBody();
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        Uri path = FileProvider.getUriForFile(getContext(), "sa.ixroro.winchprovider.android.fileprovider", loadedFile);
                        intent.setType("application/pdf");
                        intent.putExtra(Intent.EXTRA_STREAM, path);
                        startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
                        if (mDialogShareInvoice != null)
                            mDialogShareInvoice.dismiss();
                    }

                    @Override
                    public void onError(FileLoadRequest request, Throwable t) {
                        if (mDialogShareInvoice != null)
                            mDialogShareInvoice.dismiss();

                    }
                });
    }

    /**
     * Looks only at the first result, which belongs to write storage as the first permission
     * requested, and retries the share when it is granted; a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 1000) {
                prepareInvoiceFromAPI();
            }

        }
    }
}
