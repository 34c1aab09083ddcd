/*
 * Serializable profile of an account, holding identity, contact details, balance, rating, vehicle
 * and current trips. For owner accounts it also holds provider counts and a nested owner User.
 * Most yes/no values arrive as int fields that getters turn into booleans. Several getters compare
 * with 1, so any other value is false, while getIsVerified, getIsRecentlyCreated, isMobileVerified
 * and getIsOnline treat any nonzero value as true. The balance, acceptance ratio and availability
 * minutes are stored as strings and parsed to double on each read. Serializing a User also
 * serializes every non-null nested object, so those types must be Serializable too.
 */
package sa.ixroro.winchprovider.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class User implements Serializable {
    int id;
    /**
     * Read by getIsVerified as nonzero-means-true; e.g. 2 counts as verified.
     */
    int is_verified;

    public String getInvitationCode() {
        return invitation_code;
    }

    public void setInvitationCode(String invitation_code) {
        this.invitation_code = invitation_code;
    }

    String invitation_code;
    int unread_notification;
    int unread_message;
    int is_online;
    double total_revenue;

    public int getUnreadMessage() {
        return unread_message;
    }

    public void setUnreadMessage(int itemCount) {
        this.unread_message = itemCount;
    }


    long created_at ;

    public String getFirebase_uuid() {
        return firebase_uuid;
    }

    public void setFirebase_uuid(String firebase_uuid) {
        this.firebase_uuid = firebase_uuid;
    }

    public String getWinchId() {
        return winch_id;
    }

    public void setWinchId(String winch_id) {
        this.winch_id = winch_id;
    }

    String firebase_uuid;
    String winch_id;
    String first_name;
    String last_name;
    Driver driver;
    String email;
    String cc;
    String mobile;
    String avatar;
    String token;
    String name;
    String updateToken;
    /**
     * Stored as a string. getCurrentBalance and incrementBalanceUser parse it with Double.valueOf,
     * which throws NullPointerException when it is null and NumberFormatException when it is not
     * numeric.
     */
    String current_balance;
    String tax_no;
    int orders_count;
    int rate_count;
    double rate ;
    OrderDetails current_trip;
    List<ServiceModel> categories;
    boolean profile_updated ;

    int is_roadside_assistance_provider;

    int is_sa_account;
    int is_disabled;
    int is_mobile_verified;
    String disable_reason;
    int points ;
    int invitations;
    /**
     * Parsed by getAcceptance_ratio with Double.parseDouble and no null check.
     */
    String acceptance_ratio;
    /**
     * Parsed by getAvailability_minutes, which returns 0 when this is null.
     */
    String availability_minutes;
    int first_parent ;
    int is_recently_created;
    int can_provide_workers;

    Vehicle vehicle;
    int  furniture_orders_read;
    int current_trips_count ;
    int has_rent ;
    double rent_value ;
    String rent_type;
    /**
     * Ids of the current trips; the getter returns this same list, not a copy.
     */
    ArrayList<Integer> current_trips_ids ;
    String user_type;

    public int getHas_rent() {
        return has_rent;
    }

    public double getRent_value() {
        return rent_value;
    }

    public String getRent_type() {
        return rent_type;
    }

    public int getCurrent_trips_count() {
        return current_trips_count;
    }

    public ArrayList<Integer> getCurrent_trips_ids() {
        return current_trips_ids;
    }

    /**
     * True only when has_additional_categories is exactly 1.
     */
    public boolean hasAdditionalCategories() {
        return has_additional_categories == 1;
    }

    int has_additional_categories;
    int offline_providers ;
    int online_providers ;
    int busy_providers;
    int providers_count ;
    int current_orders_count ;
    EmployeeData employee_data ;

    int can_control_orders ;

    public boolean hasExecutorOwner() {
        return has_executor_owner == 1;
    }

    public int getCities_count() {
        return cities_count;
    }

    int cities_count ;



    int has_executor_owner ;


    ArrayList<CategoryForProviders> providers_categories ;
    String role ;
    String commercial_registration_id;

    /**
     * Nested User of the same class, serialized along with this one when non-null.
     */
    User owner ;


    public User() {

    }

    public Boolean getIsVerified() {
        if (is_verified == 0)
            return false;
        return true;
    }

    /**
     * Any nonzero value counts as recently created.
     */
    public Boolean getIsRecentlyCreated() {
        if (is_recently_created == 0)
            return false;
        return true;
    }

    public Boolean isMobileVerified() {
        if (is_mobile_verified == 0)
            return false;
        return true;
    }

    public void setIsVerified(int isVerified) {
        this.is_verified = isVerified;
    }

    public int  getUnreadNotification() {
        return unread_notification;
    }

    public void setUnreadNotification(int unreadNotification) {
        this.unread_notification = unreadNotification;
    }

    /**
     * Any nonzero value counts as online; e.g. 2 gives true.
     */
    public boolean getIsOnline() {

        if (is_online == 0){
            return false;
        }else return true;

    }

    public void setIsOnline(int mIsOnline) {
        this.is_online = mIsOnline ;
    }

    public double getTotalRevenue() {
        return total_revenue;
    }

    public void setTotalRevenue(double total_revenue) {
        this.total_revenue = total_revenue;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * When first_name is set, joins it and last_name with a space, so a null last_name shows as
     * the text "null". When first_name is null, returns name instead.
     */
    public String getFullName() {
        if (first_name != null){
            return  first_name + " "+ last_name;
        }else return name ;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCc() {
        return cc;
    }

    /**
     * Adds a leading "+" only when it is missing: "44" becomes "+44" and "+44" stays as it is. A
     * null cc throws NullPointerException.
     */
    public String getCcWithPlus() {
        if (cc.startsWith("+")){
            return cc;
        }
        return "+"+cc ;
    }

    /**
     * Joins cc and mobile with one space and no plus sign; e.g. "44" and "7000" give "44 7000".
     */
    public String getFullMobile() {
        return cc +" "+ mobile;
    }
    public String getFullMobileWithPlus() {
        return getCcWithPlus() +" "+ mobile;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public double getCurrentBalance() {
        return Double.valueOf(current_balance);
    }

    /**
     * Stores the double as text; e.g. 10 becomes "10.0" and 12.5 becomes "12.5".
     */
    public void setCurrentBalance(double currentBalance) {
        this.current_balance = String.valueOf(currentBalance);
    }

    public int getOrdersCount() {
        return orders_count;
    }

    public void setOrdersCount(int count) {
        this.orders_count = count ;
    }
    public int getRatingCount() {
        return rate_count;
    }

    public void setRatingCount(int count) {
        this.rate_count = count ;
    }

    public double getRating() {
        return rate;
    }

    public void setRating(double rate) {
        this.rate = rate;
    }

    public OrderDetails getCurrent_trip() {
        return current_trip;
    }

    public void setCurrent_trip(OrderDetails current_order_api) {
        this.current_trip = current_order_api;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUpdateToken() {
        return updateToken;
    }

    public List<ServiceModel> getCategories() {
        return categories;
    }

    public void setCategories(List<ServiceModel> categories) {
        this.categories = categories;
    }

    public boolean isDisabled() {
        return is_disabled == 1;
    }

    public String getDisableReason() {
        return disable_reason;
    }

    public String getFirstName() {
        return first_name;
    }

    public void setFirstName(String first_name) {
        this.first_name = first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public void setLastName(String last_name) {
        this.last_name = last_name;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    /**
     * Parses the stored balance and the argument, adds them, stores the sum back as text and
     * returns it. For example, "100.0" plus "25.5" stores "125.5" and returns 125.5. A null or
     * non-numeric value in either throws before the balance changes.
     */
    public double incrementBalanceUser(String balance_balance_before) {
        current_balance = String.valueOf(Double.valueOf(current_balance) + Double.valueOf(balance_balance_before));
        return Double.valueOf(current_balance);
    }

    public boolean isRoadAssistant() {

        return is_roadside_assistance_provider == 1;
    }

    public boolean isSaAccount() {
        return is_sa_account == 1;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getInvitations() {
        return invitations;
    }

    public void setInvitations(int invitations) {
        this.invitations = invitations;
    }

    /**
     * Throws NullPointerException when acceptance_ratio is null, unlike getAvailability_minutes.
     */
    public double getAcceptance_ratio() {
        return Double.parseDouble(acceptance_ratio);
    }

    /**
     * A null value gives 0; a non-numeric string still throws NumberFormatException.
     */
    public double getAvailability_minutes() {
        if (availability_minutes != null)
            return Double.parseDouble(availability_minutes);
        return 0;
    }

    public int getFirst_parent() {
        return first_parent;
    }

    public int getCan_provide_workers() {
        return can_provide_workers;
    }

    public void setCan_provide_workers(int can_provide_workers) {
        this.can_provide_workers = can_provide_workers;
    }

    public long getCreated_at() {
        return created_at;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public boolean isProfile_updated() {
        return profile_updated;
    }

    /**
     * Returns true when furniture_orders_read equals 1, as set by setFurniture_orders_read.
     */
    public boolean hasUnSeenFurnitureOrder() {
        return furniture_orders_read ==1;
    }

    public void setFurniture_orders_read(int furniture_orders_read) {
        this.furniture_orders_read = furniture_orders_read;
    }

    public void setProfile_updated(boolean profile_updated) {
        this.profile_updated = profile_updated;
    }


    /**
     * Writes "provider" into user_type when it is null, so later reads and serialization see that
     * value.
     */
    public String getUser_type() {
        if (user_type ==null)
            user_type = "provider";
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public int getOnline_providers() {
        return online_providers;
    }

    public void setOnline_providers(int online_providers) {
        this.online_providers = online_providers;
    }

    public int getOffline_providers() {
        return offline_providers;
    }

    public void setOffline_providers(int offline_providers) {
        this.offline_providers = offline_providers;
    }

    public int getBusy_providers() {
        return busy_providers;
    }

    public void setBusy_providers(int busy_providers) {
        this.busy_providers = busy_providers;
    }

    public ArrayList<CategoryForProviders> getProviders_categories() {
        return providers_categories;
    }

    public void setProviders_categories(ArrayList<CategoryForProviders> providers_categories) {
        this.providers_categories = providers_categories;
    }

    public int getProviders_count() {
        return providers_count;
    }

    public String getRole() {
        return role;
    }

    public String getCommercial_registration_id() {
        return commercial_registration_id;
    }
    public int getCurrent_orders_count() {
        return current_orders_count;
    }

    /**
     * Only a value of 1 grants control.
     */
    public boolean canControlOrders() {
        return can_control_orders == 1;
    }

    public EmployeeData getEmployee_Data() {
        return employee_data;
    }

    public String getTax_no() {
        return tax_no;
    }

    public User getOwner() {
        return owner;
    }

    public void setEmployee_data(EmployeeData employeeData) {
        this.employee_data = employeeData;
    }

}
