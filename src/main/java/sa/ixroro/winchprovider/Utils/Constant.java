/*
 * Central holder of the API paths, broadcast action names, request codes and key strings used
 * across the app. The paths are relative with no leading slash, so appending one to BASE_URL,
 * which ends in a slash, gives exactly one separator. Paths containing %s are String.format
 * templates filled left to right, and those ending in lat=%s&lng=%s take latitude first, then
 * longitude. The static getters build paths whose first segment comes from
 * MyApplication.UserType() at call time, so one call site serves whichever account type that
 * returns.
 */
package sa.ixroro.winchprovider.Utils;

/**
 * Abstract, so the class itself is never instantiated; its static members are read through the
 * class name.
 */
public abstract class Constant {

    /**
     * Base for every relative path below; its trailing slash means a path such as LOGIN is
     * appended without adding one.
     */
    public static String BASE_URL = "https://provider-api.example/api/v1/";

    public static String BANKS = "banks";
    public static String SYSTEM_ORDER_DETAILS = "system_order_details";
    public static String SYSTEM_BILL_ISSUANCE = "system_bill_issuance";
    public static String SYSTEM_DELIVERY_DONE = "system_delivery_done";

    public static String BANKS_ACCOUNTS = "banks_accounts";
    public static String REGIONS_KSA = "sa_country_cities";
    /**
     * Two placeholders, latitude then longitude: String.format(CAR_SERVICES_ORDERS, 24.7, 46.7)
     * gives "providers/car_services_orders?lat=24.7&lng=46.7". A %s conversion uses the argument's
     * toString, so doubles keep a dot as the decimal separator whatever the device locale.
     */
    public static String CAR_SERVICES_ORDERS = "providers/car_services_orders?lat=%s&lng=%s";
    /**
     * The first placeholder is the order id and the second the offer id: ("12", "7") gives
     * "providers/car_services_orders/12/offers/7".
     */
    public static String CAR_SERVICES_DELETE_OFFER = "providers/car_services_orders/%s/offers/%s";

    /**
     * Same order-id-then-offer-id placeholder order as the car-service delete path above.
     */
    public static String FURNITURE_DELETE_OFFER = "providers/furniture_orders/%s/offers/%s";
    public static String FURNITURE_ORDERS = "providers/furniture_orders?lat=%s&lng=%s";
    /**
     * A single placeholder for the order id, e.g. "providers/furniture_orders/5"; the send-offer
     * path below adds "/offers" to the same id.
     */
    public static String FURNITURE_ORDER_DATA = "providers/furniture_orders/%s";
    public static String FURNITURE_SEND_OFFER = "providers/furniture_orders/%s/offers";

    public static String REFRIGERATOR_INSTRUCTIONS = "pages/refrigerator_services_instructions";
    public static String TRANSPORT_ROUTES = "providers/transport_routes";
    public static String ACCOUNT_VERIFY_PAGE = "pages/account_Verify";

    public static String CAR_SERVICES_ORDER_DATA = "providers/car_services_orders/%s";
    public static String CAR_SERVICES_SEND_OFFER = "providers/car_services_orders/%s/offers";

    /**
     * The refrigerator group follows the same pattern as the furniture group: coordinates for the
     * list, the order id for data and send-offer, and the order id then offer id for delete.
     */
    public static String REFRIGERATOR_ORDERS = "providers/refrigerators_orders?lat=%s&lng=%s";
    public static String REFRIGERATOR_ORDER_DATA = "providers/refrigerators_orders/%s";
    public static String REFRIGERATOR_SEND_OFFER = "providers/refrigerators_orders/%s/offers";
    public static String REFRIGERATOR_DELETE_OFFER = "providers/refrigerators_orders/%s/offers/%s";

    /**
     * The goods group uses the same four shapes as the refrigerator group, only under the
     * goods_orders segment.
     */
    public static String TRANSPORT_VEHICLES_ORDERS = "providers/goods_orders?lat=%s&lng=%s";
    public static String TRANSPORT_VEHICLES_ORDER_DATA = "providers/goods_orders/%s";
    public static String TRANSPORT_VEHICLES_SEND_OFFER = "providers/goods_orders/%s/offers";
    public static String TRANSPORT_VEHICLES_DELETE_OFFER = "providers/goods_orders/%s/offers/%s";

    public static String MY_SERVICES_REFRIGERATOR = "providers/refrigerator_categories";

    public static String RESET_PASSWORD = "providers/auth/reset_password";

    public static String GET_REPORTS = "reports";
    public static String UPLOAD_FILE_CHAT = "file_for_chat";

    /**
     * The order actions take the order id as their only placeholder, e.g.
     * "providers/orders/42/cancel".
     */
    public static String CANCEL_ORDER = "providers/orders/%s/cancel";
    public static String REJECT_ORDER = "providers/orders/%s/reject";
    public static String ACCEPT_ORDER = "providers/orders/%s/accept";

    /**
     * Each of these status paths also has the order id as its only placeholder, and its final
     * segment is sent exactly as written.
     */
    public static String CHANGE_STATUS_IN_THE_WAY =  "providers/orders/%s/go_to_user";
    public static String CHANGE_STATUS_ARRIVE =  "providers/orders/%s/arrive";
    public static String CHANGE_STATUS_START_TRIP =  "providers/orders/%s/star_trip";
    public static String CHANGE_STATUS_End_TRIP =  "providers/orders/%s/end_trip";
    public static String COLLECT_AMOUNT = "providers/orders/%s/collect_amount";
    public static String REQUEST_CHANGE_IMAGE = "providers/profile/change_avatar_request";
    /**
     * Both take coordinates in lat, lng order; the count path differs only in the segment before
     * the query.
     */
    public static String ACTIVE_ORDERS = "providers/orders/current?lat=%s&lng=%s";
    public static String ORDERS_COUNT = "providers/orders/near_by_count?lat=%s&lng=%s";

    public static String OWNERS_SHOW_PROVIDERS = "owners/providers/%s";
    public static String OWNERS_PROVIDERS = "owners/providers";

    /**
     * Final, unlike most members here, and equal to the prefix written into most of the
     * BROADCAST_* action strings below.
     */
    public static final String PACKAGE_NAME = "sa.ixroro.winchprovider";

    public static String LOGIN = "providers/auth/login";
    public static String SEND_NOTIFICATION = "send_msg_notification";
    public static String LOGIN_REQUEST = "providers/auth/login_request";
    public static String REQUEST_ACCOUNT_VERIFY ="providers/profile/request_verification";
    public static String VERIFICATION = "providers/auth/verification";
    public static String REGISTER = "providers/auth/register";
    public static String UPDATE_REGISTER = "providers/auth/register/update";
    public static String CHANGE_STATUS = "providers/profile/update_status";
    /**
     * Order id placeholder, e.g. "providers/orders/42/external_invoice".
     */
    public static String EXTERNAL_INVOICES = "providers/orders/%s/external_invoice";
    public static String ALL_COUNTRIES = "all_countries";

    public static String BALANCE_TRANSFER = "amount_transfers";
    public static String SERVICES = "provider_categories";
    public static String OWNER_MY_SERVICES = "owner_categories";

    public static String ADDITIONAL_CATEGORIES = "providers/additional_categories";

    public static String POINT_TO_CASH = "providers/transactions/points_to_cash";
    public static String ADD_COUPON_WALLET = "providers/transactions/coupon";
    public static String FORGET_PASSWORD = "providers/auth/forget_password";
    public static String CHANGE_PASSWORD = "providers/profile/password";
    public static String CONFIRM_RECEIVER = "providers/orders/%s/confirm_receive";
    public static String SEND_CONFIRM_RECEIVER = "providers/orders/%s/send_confirmation";
    public static String RATE = "providers/rates";
    public static String RESEND_CODE = "providers/auth/verification/resend";
    /**
     * TERMS_AND_CONDITIONS and PRIVACY_AND_POLICY hold the same path, so both load the same page.
     */
    public static String TERMS_AND_CONDITIONS = "pages/privacy_and_policy";
    public static String PRIVACY_AND_POLICY = "pages/privacy_and_policy";
    /**
     * The report id fills the placeholder, e.g. "reports/9/done".
     */
    public static String REPORT_FEEDBACK = "reports/%s/done";
    public static String CHANNEL_ID_FURNITURE_ORDERS = "2";
    public static String CONFIGS = "configs";

    public static int ADD_PRODUCT = 13;
    public static int DELETE_PRODUCT = 6;
    public static int END = 5;
    public static int PICK_IMAGE = 1;

    public static int UPDATE_PRODUCT = 7;
    public static int DELETE_STORE = 8;
    public static int UPDATE_STORE = 9;
    public static int IS_SEND = 10;

    /**
     * Several of these codes share values: ON_THE_WAY_TO_CUSTOMER and CHOOSED_CATEGORY_STORE are
     * both 2, ARRIVED_TO_CUSTOMER and SELECTED_LOCATION_CATEGORY_STORE both 3, STARTED_TRANSPORT
     * and SELECTED_LOCATION_DELIVERY both 4, and END and SELECTED_LOCATION_RECEIVING both 5. Codes
     * from different groups therefore cannot be told apart by value.
     */
    public static int ON_THE_WAY_TO_CUSTOMER = 2;
    public static int ARRIVED_TO_CUSTOMER = 3;
    public static int STARTED_TRANSPORT = 4;
    public static int CHOOSED_CATEGORY_STORE = 2;
    public static int SELECTED_LOCATION_CATEGORY_STORE = 3;


    public static int SELECTED_LOCATION_DELIVERY = 4;

    public static int ACCEPTED_ORDER = 1;




    public static int SELECTED_LOCATION_RECEIVING = 5;
    public static int SELECTED_STORE_ONYOURWAY = 11;



    public static int IS_SEND_DELIVERY = 12;

    /**
     * Declared without static, so this is an instance field with package access, readable only
     * through an instance of a concrete subclass. The same holds for every other field in this
     * class that lacks a static modifier.
     */
    String CUSTOMER_SERVICE_ACTIVITY_TITLE = "CUSTOMER_SERVICE_ACTIVITY_TITLE";

    /**
     * Request codes 100 to 102 are distinct from each other and from the permission and result
     * codes 1000 to 1002 further down.
     */
    public static int REQUEST_CODE_BACK = 101;
    public static int REQUEST_CODE_CARD_RECORD = 102;

    public static int REQUEST_CODE_SCAN_CARD = 100;

    public static String BROADCAST_NEW_FURNITURE_ORDER = "sa.ixroro.winchprovider.broadcast_new_furniture_order";

    /**
     * A nested enum is implicitly static, so it is used as Constant.SORT.ASC or Constant.SORT.DESC
     * with no instance.
     */
    public enum SORT {ASC, DESC}
    public static String CONTACT_US = "contact";

    public static String FAQS = "faqs";
    /**
     * One placeholder for an id, e.g. "payments/add_amount/55".
     */
    public static String TOP_UP_PAYMENT_STATUS = "payments/add_amount/%s";

    public static String COUPONS = "coupons";
    public static String CHECK_COUPON = "check_coupon";

    public static String CARS = "cars_companies";

    public static String COUNTRIES = "countries";

    public static String NATIONALITIES = "nationalities";

    public static String OWNER_LOGIN = "owners/auth/login";
    public static String OWNER_LOGIN_REQUEST = "owners/auth/login_request";
    public static String OWNER_UPDATE_REGISTER = "owners/auth/register/update";

    /**
     * The provider id fills the placeholder, e.g. "owners/providers/3/update_status".
     */
    public static String OWNERS_UPDATE_STATUS_FOR_PROVIDER ="owners/providers/%s/update_status";

    public static String OWNER_PROFILE = "owners/profile";

    /**
     * The owners/orderable paths put the orderable id first. The delete-offer path adds the offer
     * id second, and the list and count paths take latitude then longitude.
     */
    public static String OWNERS_TAKE_ORDER = "owners/orderable/%s/take";
    public static String OWNERS_ORDERABLE = "owners/orderable?lat=%s&lng=%s";
    public static String OWNERS_ORDERABLE_DATA = "owners/orderable/%s";
    public static String OWNERS_ORDERABLE_ORDERS_COUNT = "owners/orderable/near_by_count?lat=%s&lng=%s";
    public static String OWNERS_ORDERABLE_SEND_OFFER = "owners/orderable/%s/offers";
    public static String OWNERS_ORDERABLE_DELETE_OFFER = "owners/orderable/%s/offers/%s";
    public static String OWNERS_ORDERABLE_ASSIGN = "owners/orderable/%s/assign";
    public static String OWNERS_SHOW_ADDITIONAL_CATEGORIES = "owners/providers/%s/categories";
    public static String OWNERS_SHOW_PROVIDER_ORDER = "owners/orders";
    /**
     * Only the provider id is filled in; the date=week query is fixed in the string, so a
     * different range needs a different constant.
     */
    public static String OWNERS_SHOW_PROVIDER_STATUSES_HISTORY = "owners/providers/%s/statuses_history?date=week";
    /**
     * Holds the same path as OWNERS_SHOW_PROVIDERS; the two constants differ only by name.
     */
    public static String OWNERS_DELETE_PROVIDERS = "owners/providers/%s";
    public static String OWNERS_ORDERABLE_AVAILABLE_PROVIDERS = "owners/orderable/%s/providers";
    public static String OWNER_RATES = "owners/rates";

    public static String OWNER_CONFIRM_ADD_PROVIDER = "owners/providers/add/confirmation";

    public static String OWNER_ADD_PROVIDER = "owners/providers/add";

    public static String OWNER_CHANGE_STATUS = "owners/profile/update_status";


    /**
     * These four employee paths are static final with literal values, so they are compile-time
     * constants, inlined wherever they are read.
     */
    public static final String EMPLOYEES_USERS_LIST = "owners/employees/owners_list";

    public static final String EMPLOYEES_CREATE_OWNER = "owners/employees/new_owner";

    public static final String EMPLOYEES_GET_TOKEN = "owners/employees/get_owner_token";

    public static final String EMPLOYEES_DESTROY_TOKEN = "owners/employees/destroy_owner_token";

    public static String USER_RATES = "users/rates";

    public static String BROADCAST_ACCOUNT_DISABLED = "sa.ixroro.winchprovider.broadcast_account_disabled";
    public static String BROADCAST_NEW_ORDER_REQUEST = "sa.ixroro.winchprovider.broadcast_new_order_request";
    public static String BROADCAST_HIDE_ORDER_REQUEST = "sa.ixroro.winchprovider.broadcast_hide_order_request";
    public static String BROADCAST_FINISHED_ORDER = "sa.ixroro.winchprovider.broadcast_finished_order";
    public static String BROADCAST_MONEY_COLLECTED = "sa.ixroro.winchprovider.broadcast_money_collected";
    public static String BROADCAST_CANCELED_ORDER = "sa.ixroro.winchprovider.broadcast_canceled_order";
    public static String BROADCAST_ORDER_RATED = "sa.ixroro.winchprovider.broadcast_order_rated";
    public static String BROADCAST_ORDER_SEND = "sa.ixroro.winchprovider.broadcast_order_send";
    public static String BROADCAST_LOCATION_CHANGED = "sa.ixroro.winchprovider.broadcast_location_changed";
    public static String BROADCAST_SESSION_EXPIRED_RECEIVER = "sa.ixroro.winchprovider.broadcast_session_expired_receiver";
    public static String BROADCAST_FURNITURE_OFFER_ACCEPTED = "sa.ixroro.winchprovider.broadcast_furniture_offer_accepted";
    public static String BROADCAST_PAYMENT_WAS_MADE = "sa.ixroro.winchprovider.broadcast_payment_was_made";
    public static String BROADCAST_PAYMENT_METHOD_CHANGED = "sa.ixroro.winchprovider.broadcast_payment_method_changed";

    /**
     * These three are final, whereas the broadcast action fields above them are not and can be
     * reassigned at runtime.
     */
    public final static String BROADCAST_PROVIDER_ARRIVE = "sa.ixroro.winchprovider.broadcast_provider_arrived";
    public final static String BROADCAST_ACCEPTED_ORDER = "sa.ixroro.winchprovider.broadcast_accepted_order";
    public final static String BROADCAST_TRIP_STARTED = "sa.ixroro.winchprovider.broadcast_trip_started";

    public static final int REQUEST_PERMISSION_CAMERA = 1001;
    public static final int PAINT_CAR_CONDITION_RESULT = 1002;


    /**
     * These action names do not carry the app's package prefix and are not static; see the note on
     * CUSTOMER_SERVICE_ACTIVITY_TITLE.
     */
    String BROADCAST_LOGIN = "com.modanisa.login";
    String BROADCAST_LOGOUT = "com.modanisa.logout";
    String BROADCAST_CART = "com.modanisa.cart";

    String BROADCAST_LOGIN_KEY_RESULT = "login_key_result";

    String DEEP_LINK_WEBVIEW = "webView";
    String DEEP_LINK_UPDATE_PASSWORD = "updatePassword";
    String DEEP_LINK_PRODUCT_KEY_PRODUCT_ID = "productId";

    String DEEP_LINK_SEARCH = "search";

    /**
     * Fixed opaque tokens, one per named event; nothing in this class derives or checks them, so
     * each must be kept exactly as written.
     */
    String ADJUST_ADD_TO_BASKET = "ym22i3";
    String ADJUST_APP_DEEPLINK = "i0vwcw";
    String ADJUST_COMPLETE_ORDER_CLICK = "t620a7";
    String ADJUST_GOTO_BASKET = "ea8poa";
    String ADJUST_GOTO_CHECKOUT = "tqq4ff";
    String ADJUST_HOMEPAGE = "55g66s";
    String ADJUST_LOGIN = "ke58s3";
    String ADJUST_ORDER_FAIL = "xobuxq";
    String ADJUST_ORDER_SUCCESS = "uo816a";
    String ADJUST_PAYMENT_SELECTION = "cbden8";
    String ADJUST_PRODUCT_LIST = "p9npvl";
    String ADJUST_PRODUCT_PAGE = "p7z7ga";
    String ADJUST_PRODUCT_PAGE_UNIQUE = "9v9j1z";
    String ADJUST_REGISTER = "1qfln7";

    String APPLINK_KEY = "applink_key";
    String APPLINK_URL = "applink_url";

    String ARG_DATA_SEARCH = "search_data";
    String ARG_DATA_URL = "data_url";
    String ARG_ID = "id";
    String ARG_QUERY = "query";
    String ARG_SEARCH_QUERY = "search_query";
    String ARG_TITLE = "title";

    String CONVERSION_ID = "YOUR_CONVERSION_ID";

    String EXPERIENCED_USER = "experiencedUser";


    public static final int REQUEST_PERMISSION_STORAGE = 1000;

    public static int ID_NOTIFICATION_NEW_ORDER = 12345;


    /**
     * Members of a nested interface are implicitly public static final, so NOT_FOUND is read as
     * Constant.ERROR_CODES.NOT_FOUND. It shares the value 1001 with REQUEST_PERMISSION_CAMERA, but
     * the two live in separate name groups.
     */
    public interface ERROR_CODES {
        int NOT_FOUND = 1001;
    }


    String PER_PERMISSION = "14";
    
    String CAMPAIGN_AVAILABILITY_LAST_CHECK = "campaignAvailabilityLastCheck";
    String CAMPAIGN_ACTIVE = "campaignActive";

    /**
     * Each getter concatenates at call time, so the first segment follows whatever
     * MyApplication.UserType() returns at that moment. A return of "owners" gives
     * "owners/auth/logout", and "providers" gives "providers/auth/logout".
     */
    public static String getLogOut(){
        return MyApplication.UserType() + "/auth/logout" ;
    }


    public static String getNotifications(){
        return MyApplication.UserType() + "/notifications" ;
    }

    public static String getRevenue(){
        return MyApplication.UserType() + "/orders/revenue" ;
    }

    public static String getRates(){
        return MyApplication.UserType() + "/rates" ;
    }

    public static String getSendBankTransfer(){
        return MyApplication.UserType() + "/transactions/bank_transfer" ;
    }

    public static String getMyOrders(){
        return MyApplication.UserType() + "/orders" ;
    }

    /**
     * Returns a template, not a finished path: the caller still fills %s with the order id, so
     * prefix "providers" and id 8 give "providers/orders/8".
     */
    public static String getOrderData(){
        return MyApplication.UserType() + "/orders/%s";
    }

    /**
     * Also a template, with the notification id as its only placeholder.
     */
    public static String getMakeReadNotification(){
        return MyApplication.UserType() + "/notifications/%s/read";
    }

    public static String getNotificationContent(){
        return MyApplication.UserType() + "/notifications/by_details/%s" ;
    }

    public static String getBalanceWithdraw() {
        return MyApplication.UserType() + "/transactions/withdraw" ;
    }

    public static String getWalletReport() {
        return MyApplication.UserType() + "/transactions";
    }

    /**
     * The furniture, goods, refrigerator and car-service take-order getters all leave the order id
     * as the single placeholder under the account-type prefix.
     */
    public static String getFurnitureTakeOrder(){
        return MyApplication.UserType() + "/furniture_orders/%s/take";
    }

    public static String getGenerateInvoice(){
        return MyApplication.UserType() + "/orders/%s/print";
    }

    public static String getCheckoutIdForSaveCard(){
        return MyApplication.UserType() + "/payment_cards/checkout_id" ;
    }
    /**
     * Returns exactly the same string as getSavedCreditCard, both built on the payment_cards
     * segment.
     */
    public static String getRegistrationStatusForSaveCard(){
        return MyApplication.UserType() + "/payment_cards" ;
    }
    /**
     * No placeholder here, unlike the take-order getters; the path is complete once the prefix is
     * added.
     */
    public static String getCheckoutIdForTopUp(){
        return MyApplication.UserType() + "/transactions/top_up";}
    public static String getSavedCreditCard(){
        return MyApplication.UserType() + "/payment_cards" ;
    }

    public static String getTransportVehiclesTakeOrder(){
        return MyApplication.UserType() + "/goods_orders/%s/take";
    }

    public static String getRefrigeratorTakeOrder(){
        return MyApplication.UserType() + "/refrigerators_orders/%s/take";
    }

    public static String getCarServicesTake_order(){
        return MyApplication.UserType() + "/car_services_orders/%s/take";
    }

    /**
     * Appends "/update" to the same prefixed base that getProfile returns.
     */
    public static String getUpdateProfile(){
        return MyApplication.UserType() + "/profile/update";
    }

    public static String getProfile(){
        return MyApplication.UserType() + "/profile";
    }




}
