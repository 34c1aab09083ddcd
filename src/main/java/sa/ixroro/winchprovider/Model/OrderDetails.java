/*
 * Holds one order as decoded from JSON by Gson, where @SerializedName maps JSON keys onto
 * differently named fields, and carries it between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel handle the same fields in the same order, because a Parcel is read
 * by position, not by name. created_at travels with a presence byte and provider travels as a JSON
 * string. Many flags are stored as ints and exposed through boolean getters that treat only 1 as
 * true. geOrderDataByParent picks one of four FurnitureOrderData slots by the OrdersType ids, and
 * getTransportationDoc chooses between two document fields.
 */
package sa.ixroro.winchprovider.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;

/**
 * Most fields have no access modifier, so other classes in this package can read and assign them
 * directly without going through the setters.
 */
public class OrderDetails implements Parcelable
{
    int                      id;
    @SerializedName("winch_id")
    int                      winchId;
    OrderStatus              status;
    /**
     * Boxed Long so that an order without a creation time stays null rather than 0; the parcel
     * code keeps that distinction with a leading presence byte.
     */
    Long created_at;

    @SerializedName ("from_location")
    LocationModel                   from_location;

    @SerializedName ("to_location")
    LocationModel                   to_location;

    CategoryForOrder category;
    int                      unread_messages;
    Rate                     rate;
    Rate                     my_rate;
    /**
     * The three money fields below use Java names that differ from their JSON keys (sub_total,
     * wallet_balance, coupon_discount); only the annotation value decides the mapping.
     */
    @SerializedName("sub_total")
    double                   totalBefore;
    @SerializedName("wallet_balance")
    double                    wallet;
    @SerializedName("coupon_discount")
    double                   coupon;    // value of coupon
    double                   distance;
    /**
     * Read from "estimated_distance", kept separate from distance; both are parcelled and have
     * their own getters and setters.
     */
    @SerializedName("estimated_distance")
    double                   estimated_distance;
    double                   total;

    String from_address;


    String to_address;
    String                   note;
    String                   transport_type;


    ReceiverModel receiver;

    City                     from_city;

    City                     to_city;
    double                   estimated_time;
    Customer user;
    /**
     * Integer flag where only 1 counts as set; a missing key leaves Gson's default 0, which
     * isCollectMoney reports as false.
     */
    @SerializedName("is_money_collected")
    int                      is_money_collected;
    int                   is_external_invoices_skipped;
    int                      is_receive_confirmed;
    long                     started_at;

    /**
     * These lists stay null when the key is absent; the parcel code writes and reads them with the
     * list-aware Parcel calls, which preserve null.
     */
    List<String>             images;
    List<PricesValueReport>  totals;
    List<String>             external_invoices;

    RefrigeratorType         refrigerator_category;

    int                      has_worker;
    int                      has_load_worker;
    int                      has_unload_worker;

    /**
     * Only the slot matching the category's first parent is returned by geOrderDataByParent; the
     * other three are still parcelled whether or not they are filled.
     */
    FurnitureOrderData       furniture; //furniture order type

    FurnitureOrderData       goods; //goods transportation order type
    FurnitureOrderData       refrigerators; //refrigerator order type
    FurnitureOrderData       car_services; //car_service order type
    /**
     * Private and mapped from "transportation_doc_pdf"; callers reach it only through
     * getTransportationDoc, which prefers provider_transportation_doc_pdf when that one has text.
     */
    @SerializedName("transportation_doc_pdf")
    private String              TransportationDoc;
    private String              provider_transportation_doc_pdf;

    int                    is_order_owner_receiver;
    Payment                  payment;
    String                   service_type;
    /**
     * Stored separately from unread_messages: isHasNewMessage returns this field, while
     * getHasNewMessage derives its answer from the unread count.
     */
    boolean                   hasNewMessage;
    double                   from_provider_to_loading;
    double                   from_provider_to_unloading;
    int                      is_rent_company;
    int                      is_rent_order;
    double                   rent_total;
    @SerializedName("rent_type_provider")
    String                   rent_type;
    MyOfferFurniture         owner_offer;
    double                   provider_fixed_total;
    User provider;
    String company_payment_method;
    String                   weight;
    String                   weight_suffix;
    int                      code_sent;
    int                      has_end_code;
    boolean                      postpaid_bank_transfer;
    String                      owner_of_provider_tax_type;

    /**
     * Reads every field in exactly the order writeToParcel writes it; a Parcel has no field names,
     * so one missing or reordered read shifts every later value onto the wrong field.
     */
    protected OrderDetails(Parcel in) {
        id = in.readInt();
        winchId = in.readInt();
        status = in.readParcelable(OrderStatus.class.getClassLoader());
        // Presence byte written by writeToParcel: 0 means null and no long follows, any other
        // value means a long follows.
        if (in.readByte() == 0) {
            created_at = null;
        } else {
            created_at = in.readLong();
        }
        from_location = in.readParcelable(LocationModel.class.getClassLoader());
        to_location = in.readParcelable(LocationModel.class.getClassLoader());
        category = in.readParcelable(CategoryForOrder.class.getClassLoader());
        unread_messages = in.readInt();
        rate = in.readParcelable(Rate.class.getClassLoader());
        my_rate = in.readParcelable(Rate.class.getClassLoader());
        totalBefore = in.readDouble();
        wallet = in.readDouble();
        coupon = in.readDouble();
        distance = in.readDouble();
        estimated_distance = in.readDouble();
        total = in.readDouble();
        from_address = in.readString();
        to_address = in.readString();
        note = in.readString();
        transport_type = in.readString();
        receiver = in.readParcelable(ReceiverModel.class.getClassLoader());
        from_city = in.readParcelable(City.class.getClassLoader());
        to_city = in.readParcelable(City.class.getClassLoader());
        estimated_time = in.readDouble();
        user = in.readParcelable(Customer.class.getClassLoader());
        is_money_collected = in.readInt();
        is_external_invoices_skipped = in.readInt();
        is_receive_confirmed = in.readInt();
        started_at = in.readLong();
        images = in.createStringArrayList();
        // Rebuilds the list element by element with PricesValueReport.CREATOR, matching
        // writeTypedList on the write side.
        totals = in.createTypedArrayList(PricesValueReport.CREATOR);
        external_invoices = in.createStringArrayList();
        refrigerator_category = in.readParcelable(RefrigeratorType.class.getClassLoader());
        has_worker = in.readInt();
        has_load_worker = in.readInt();
        has_unload_worker = in.readInt();
        furniture = in.readParcelable(FurnitureOrderData.class.getClassLoader());
        goods = in.readParcelable(FurnitureOrderData.class.getClassLoader());
        refrigerators = in.readParcelable(FurnitureOrderData.class.getClassLoader());
        car_services = in.readParcelable(FurnitureOrderData.class.getClassLoader());
        TransportationDoc = in.readString();
        provider_transportation_doc_pdf = in.readString();
        is_order_owner_receiver = in.readInt();
        payment = in.readParcelable(Payment.class.getClassLoader());
        service_type = in.readString();
        // Booleans travel as a single byte; any nonzero byte reads back as true.
        hasNewMessage = in.readByte() != 0;
        from_provider_to_loading = in.readDouble();
        from_provider_to_unloading = in.readDouble();
        is_rent_company = in.readInt();
        is_rent_order = in.readInt();
        rent_total = in.readDouble();
        rent_type = in.readString();
        owner_offer = in.readParcelable(MyOfferFurniture.class.getClassLoader());
        provider_fixed_total = in.readDouble();
        // User is Serializable but holds Parcelable ServiceModels, so it travels as JSON.
        provider = GsonWrapper.fromJson(in.readString(), User.class);
        company_payment_method = in.readString();
        weight = in.readString();
        weight_suffix = in.readString();
        code_sent = in.readInt();
        has_end_code = in.readInt();
        postpaid_bank_transfer = in.readByte() != 0;
        owner_of_provider_tax_type = in.readString();
    }

    /**
     * Writes fields in the exact order the Parcel constructor reads them, passing flags through to
     * every nested Parcelable; a field added here must be added there at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(winchId);
        dest.writeParcelable(status, flags);
        // A null created_at writes only the 0 byte and skips the long, so the reader must check
        // the byte before reading a long.
        if (created_at == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(created_at);
        }
        dest.writeParcelable(from_location, flags);
        dest.writeParcelable(to_location, flags);
        dest.writeParcelable(category, flags);
        dest.writeInt(unread_messages);
        dest.writeParcelable(rate, flags);
        dest.writeParcelable(my_rate, flags);
        dest.writeDouble(totalBefore);
        dest.writeDouble(wallet);
        dest.writeDouble(coupon);
        dest.writeDouble(distance);
        dest.writeDouble(estimated_distance);
        dest.writeDouble(total);
        dest.writeString(from_address);
        dest.writeString(to_address);
        dest.writeString(note);
        dest.writeString(transport_type);
        dest.writeParcelable(receiver, flags);
        dest.writeParcelable(from_city, flags);
        dest.writeParcelable(to_city, flags);
        dest.writeDouble(estimated_time);
        dest.writeParcelable(user, flags);
        dest.writeInt(is_money_collected);
        dest.writeInt(is_external_invoices_skipped);
        dest.writeInt(is_receive_confirmed);
        dest.writeLong(started_at);
        dest.writeStringList(images);
        dest.writeTypedList(totals);
        dest.writeStringList(external_invoices);
        dest.writeParcelable(refrigerator_category, flags);
        dest.writeInt(has_worker);
        dest.writeInt(has_load_worker);
        dest.writeInt(has_unload_worker);
        dest.writeParcelable(furniture, flags);
        dest.writeParcelable(goods, flags);
        dest.writeParcelable(refrigerators, flags);
        dest.writeParcelable(car_services, flags);
        dest.writeString(TransportationDoc);
        dest.writeString(provider_transportation_doc_pdf);
        dest.writeInt(is_order_owner_receiver);
        dest.writeParcelable(payment, flags);
        dest.writeString(service_type);
        dest.writeByte((byte) (hasNewMessage ? 1 : 0));
        dest.writeDouble(from_provider_to_loading);
        dest.writeDouble(from_provider_to_unloading);
        dest.writeInt(is_rent_company);
        dest.writeInt(is_rent_order);
        dest.writeDouble(rent_total);
        dest.writeString(rent_type);
        dest.writeParcelable(owner_offer, flags);
        dest.writeDouble(provider_fixed_total);
        // Paired with GsonWrapper.fromJson in the constructor, which parses this string back into
        // a User.
        dest.writeString(GsonWrapper.toJson(provider));
        dest.writeString(company_payment_method);
        dest.writeString(weight);
        dest.writeString(weight_suffix);
        dest.writeInt(code_sent);
        dest.writeInt(has_end_code);
        // Written as 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte((byte) (postpaid_bank_transfer ? 1 : 0));
        dest.writeString(owner_of_provider_tax_type);
    }

    /**
     * Returns 0 because none of the written values is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild an OrderDetails from a Parcel, for example when it is read back
     * as an Intent extra; createFromParcel delegates to the protected constructor.
     */
    public static final Creator<OrderDetails> CREATOR = new Creator<OrderDetails>() {
        @Override
        public OrderDetails createFromParcel(Parcel in) {
            return new OrderDetails(in);
        }

        @Override
        public OrderDetails[] newArray(int size) {
            return new OrderDetails[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int idfrom) {
        this.id = idfrom;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }

    public Long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Long created_at) {
        this.created_at = created_at;
    }

    /**
     * True only when the stored value is exactly 1; for example 0 or 2 both give false.
     * isInvoicesSkipped and isReceiveConfirmed below follow the same rule.
     */
    public boolean isCollectMoney() {
        return is_money_collected == 1;
    }

    public boolean isInvoicesSkipped() {
        return is_external_invoices_skipped == 1;
    }

    public boolean isReceiveConfirmed() {
        return is_receive_confirmed == 1;
    }

    public LocationModel getFrom_location() {
        return from_location;
    }

    public void setFrom_location(LocationModel from_location) {
        this.from_location = from_location;
    }

    public LocationModel getTo_location() {
        return to_location;
    }

    public void setTo_location(LocationModel to_location) {
        this.to_location = to_location;
    }


    public CategoryForOrder getCategory() {
        return category;
    }

    public void setCategory(CategoryForOrder category) {
        this.category = category;
    }

    /**
     * Derived from the unread count, not from the hasNewMessage field: 3 unread gives true, while
     * 0 or a negative count gives false.
     */
    public Boolean getHasNewMessage() {
        return unread_messages > 0 ? true : false;
    }

    /**
     * True whenever a Rate object is present, whatever its contents, unlike isIRated, which also
     * checks the id.
     */
    public Boolean isRated() {
        return rate == null ? false : true;
    }


    /**
     * Needs my_rate present and with a nonzero id; a Rate object whose id is 0 still counts as not
     * rated, so the result is false.
     */
    public Boolean isIRated() {
        return my_rate == null ? false : my_rate.getId() != 0;
    }


    public Rate getRate() {
        return rate;
    }

    public void setRate(Rate rate) {
        this.rate = rate;
    }

    public double getTotalBefore() {
        return totalBefore;
    }

    public void setTotalBefore(double totalBefore) {
        this.totalBefore = totalBefore;
    }

    public double getWallet() {
        return wallet;
    }

    public void setWallet(double wallet) {
        this.wallet = wallet;
    }

    public double getCoupon() {
        return coupon;
    }

    public void setCoupon(double coupon) {
        this.coupon = coupon;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getFrom_address() {
        return from_address;
    }

    public void setFrom_address(String from_address) {
        this.from_address = from_address;
    }

    public String getTo_address() {
        return to_address;
    }

    public void setTo_address(String to_address) {
        this.to_address = to_address;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTransport_type() {
        return transport_type;
    }

    public void setTransport_type(String transport_type) {
        this.transport_type = transport_type;
    }

    public ReceiverModel getReceiver() {
        return receiver;
    }

    public void setReceiver(ReceiverModel receiver) {
        this.receiver = receiver;
    }

    public City getFrom_city() {
        return from_city;
    }

    public double getEstimated_time() {
        return estimated_time;
    }

    public void setEstimated_time(double estimated_time) {
        this.estimated_time = estimated_time;
    }

    public double getEstimated_distance() {
        return estimated_distance;
    }

    public void setEstimated_distance(double estimated_distance) {
        this.estimated_distance = estimated_distance;
    }

    public Rate getMyRate() {
        return my_rate;
    }

    public Customer getUser() {
        return user;
    }

    public void setUser(Customer user) {
        this.user = user;
    }

    public long getStarted_at() {
        return started_at;
    }

    public void setStarted_at(long startedAtfrom) {
        this.started_at = startedAtfrom;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public List<PricesValueReport> getTotals() {
        return totals;
    }

    public List<String> getExternal_invoices() {
        return external_invoices;
    }

    public void setExternal_invoices(List<String> external_invoices) {
        this.external_invoices = external_invoices;
    }

    public RefrigeratorType getRefrigerator_category() {
        return refrigerator_category;
    }

    public int getHas_worker() {
        return has_worker;
    }

    public FurnitureOrderData getFurniture() {
        return furniture;
    }

    /**
     * Returns provider_transportation_doc_pdf when it is neither null nor empty, otherwise
     * TransportationDoc, which may itself be null. For example, a provider value of "" falls back
     * to TransportationDoc.
     */
    public String getTransportationDoc() {
        if (!InputValidatorHelper.isNullOrEmpty(provider_transportation_doc_pdf))
            return provider_transportation_doc_pdf;
        else
            return TransportationDoc;
    }

    public int getWinchId() {
        return winchId;
    }

    public void setWinchId(int winchId) {
        this.winchId = winchId;
    }

    /**
     * Only a stored 1 gives true; every other value gives false.
     */
    public boolean is_order_owner_receiver() {
        return is_order_owner_receiver == 1 ? true : false;
    }

    public Payment getPayment() {
        return payment;
    }

    public City getTo_city() {
        return to_city;
    }

    public FurnitureOrderData getGoods() {
        return goods;
    }

    public String getService_type() {
        return service_type;
    }

    /**
     * Returns the stored flag set by setHasNewMessage or read from the parcel, independent of
     * unread_messages.
     */
    public boolean isHasNewMessage() {
        return hasNewMessage;
    }

    public void setHasNewMessage(boolean hasNewMessage) {
        this.hasNewMessage = hasNewMessage;
    }

    public User getProvider() {
        return provider;
    }

    public FurnitureOrderData getRefrigerators() {
        return refrigerators;
    }

    public void setRefrigerators(FurnitureOrderData refrigerators) {
        this.refrigerators = refrigerators;
    }

    public FurnitureOrderData getCar_services() {
        return car_services;
    }

    public void setCar_services(FurnitureOrderData car_services) {
        this.car_services = car_services;
    }

    /**
     * Switches on the id of the category's first parent using the OrdersType constants: 1 returns
     * car_services, 2 returns goods, 3 returns furniture, and 4 returns refrigerators. Any other
     * id, for example ParentCategory.ROADSIDE_ASSISTANT (9999), reaches the final return null. The
     * category and its first parent must be set, because both are dereferenced before the switch.
     */
    public FurnitureOrderData geOrderDataByParent() {
        switch (getCategory().getFirst_parent().getId()) {
            case OrdersType.CAR_SERVICES:
                return getCar_services();
            case OrdersType.FURNITURE:
                return getFurniture();
            case OrdersType.REFRIGERATOR:
                return getRefrigerators();
            case OrdersType.TRANSPORT_VEHICLES:
                return getGoods();
        }
        return null;
    }

    public double getFrom_provider_to_loading() {
        return from_provider_to_loading;
    }

    public double getFrom_provider_to_unloading() {
        return from_provider_to_unloading;
    }

    /**
     * Rent flags follow the same int convention: only 1 means true.
     */
    public boolean isRentCompany() {
        return is_rent_company == 1;
    }

    public boolean getIsRentOrder() {
        return is_rent_order == 1;
    }

    public double getRent_total() {
        return rent_total;
    }

    public String getRent_type() {
        return rent_type;
    }

    public MyOfferFurniture getOwner_offer() {
        return owner_offer;
    }

    public void setOwner_offer(MyOfferFurniture owner_offer) {
        this.owner_offer = owner_offer;
    }

    public double getProvider_fixed_total() {
        return provider_fixed_total;
    }

    public String getCompany_payment_method() {
        return company_payment_method;
    }

    public int getHas_load_worker() {
        return has_load_worker;
    }

    public int getHas_unload_worker() {
        return has_unload_worker;
    }

    public String getWeight() {
        return weight;
    }

    public String getWeight_suffix() {
        return weight_suffix;
    }

    /**
     * True only when code_sent is exactly 1; hasEndCode applies the same test to has_end_code.
     */
    public boolean isCodeSent() {
        return code_sent == 1;
    }

    public boolean hasEndCode() {
        return has_end_code == 1;
    }

    /**
     * Shares its name with the boolean field and simply returns it.
     */
    public boolean postpaid_bank_transfer() {
        return postpaid_bank_transfer;
    }

    public String getOwner_of_provider_tax_type() {
        return owner_of_provider_tax_type;
    }
}
