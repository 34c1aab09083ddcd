/*
 * Lists the action keys that name the event a notification stands for: chat messages, order
 * lifecycle changes, offers, payments, account and wallet updates, and furniture or goods orders.
 * Each constant is a plain string, so a match against it depends on the exact text, including
 * case.
 */
package sa.ixroro.winchprovider.Model;

public interface ClickActionNotification {
    /**
     * Chat events: an incoming message, order requests and receipt, and adding a receiver to a
     * chat.
     */
    String MESSAGE_RECEIVE = "message_receive";
    String ORDER_REQUEST = "order_request";
    String ORDER_RECEIVED = "order_received";
    String ADD_RECEIVER_TO_CHAT = "add_receiver_to_chat";

    /**
     * Order lifecycle events, from assignment through cancellation or expiry to completion.
     */
    String ORDER_ASSIGNED = "order_assigned";
    String USER_CANCEL_ORDER = "user_cancel_order";
    String ORDER_CANCELED = "order_canceled";
    String ORDER_EXPIRED = "order_expired";
    String ORDER_COMPLETE = "order_complete";
    String ORDER_RECEIVED_FOR_ROADSIDE = "order_received_for_roadside";

    /**
     * Outcomes of offers made on an order.
     */
    String OFFER_ADDED = "offer_added";
    String OFFER_ACCEPTED = "offer_accepted";
    String OFFER_REJECTED = "offer_rejected";
    String OFFER_WITHDRAWN = "offer_withdrawn";

    /**
     * Cancellations started by the receiver or by the provider.
     */
    String RECEIVER_CANCEL_ORDER="receiver_cancel_order";
    String PROVIDER_CANCEL_ORDER="provider_cancel_order";

    /**
     * Provider progress on an order, followed by payment, account and admin events.
     */
    String PROVIDER_ACCEPT_ORDER="provider_accept_order";
    String PROVIDER_ON_WAY="provider_on_way";
    String PROVIDER_ARRIVE="provider_arrive";
    String PAYMENT_WAS_MADE="payment_was_made";
    String ACCOUNT_DISABLED="account_disabled";
    String MONEY_COLLECTED="money_collected";
    /**
     * Unlike the other values, this one is written in upper case.
     */
    String CREDIT_LIMIT_REACHED="CREDIT_LIMIT_REACHED";
    String ADMIN_CANCEL_ORDER="admin_cancel_order";
    String ORDER_RATED = "order_rated";
    /**
     * Tracking requests from the receiver and their answers, then review results for verification
     * and withdrawals.
     */
    String RECEIVER_TRACKING = "receiver_tracking";
    String RECEIVER_TRACKING_ACCEPT = "receiver_tracking_accept";
    String RECEIVER_TRACKING_REJECT = "receiver_tracking_reject";
    String VERIFICATION_ACCEPTED = "verification_accepted";
    String VERIFICATION_REJECTED = "verification_rejected";
    String WITHDRAW_ACCEPTED = "withdraw_accepted";
    String WITHDRAW_REJECTED = "withdraw_rejected";
    String HIDE_ORDER_REQUEST = "hide_order_request";
    String DASHBOARD_ADS = "dashboard_ads";
    String DASHBOARD_ADS_CONTENT = "dashboard_ads_content";

    /**
     * Changes to how an order will be paid.
     */
    String PAYMENT_METHOD_IS_CASH="payment_method_is_cash";
    String PAYMENT_METHOD_IS_ONLINE="payment_method_is_online";

    String TRANSPORTATION_DOCUMENT_ISSUED="transportation_document_issued";
    String REPORT_CLOSED="report_closed";
    String PROVIDER_CANCEL_ORDER_ACCEPTED="provider_cancel_order_accepted";

    /**
     * Wallet, points, avatar and bank transfer outcomes.
     */
    String AMOUNT_ADDED = "amount_added";
    String AMOUNT_SUBTRACTED = "amount_subtracted";
    String AMOUNT_RECEIVE = "amount_receive";
    String AMOUNT_SENT = "amount_sent";
    String POINTS_ADDED = "points_added";
    String CHANGE_AVATAR_ACCEPTED = "change_avatar_accepted";
    String CHANGE_AVATAR_REJECTED = "change_avatar_rejected";
    String BANK_TRANSFER_ACCEPTED = "bank_transfer_accepted";
    String BANK_TRANSFER_REJECTED = "bank_transfer_rejected";

    /**
     * Furniture and goods order events.
     */
    String NEW_FURNITURE_ORDER = "new_furniture_order";
    String OWNER_OFFER_ACCEPTED = "owner_offer_accepted";
    String OWNER_ORDER_ASSIGNED = "owner_order_assigned";

    String NEW_GOODS_ORDER = "new_goods_order";
    String TRIP_STARTED = "trip_started";

}
