package sa.ixroro.winchprovider.Model;

/**
 * The server's answer to a coupon check or apply: whether the code is valid (and why not), its
 * value and value type ("fixed" or "percentage"), and its expiry as a timestamp (null or 0: no
 * expiry).
 */
public class CouponResponse {
    String code;
    boolean is_valid;
    String not_valid_reason;
    String coupon_value;
    String coupon_value_type;
    Long expire_at;

    public String getCode() {
        return code;
    }

    public boolean isIs_valid() {
        return is_valid;
    }

    public String getNot_valid_reason() {
        return not_valid_reason;
    }

    public String getCoupon_value() {
        return coupon_value;
    }

    public String getCoupon_value_type() {
        return coupon_value_type;
    }

    public Long getExpire_at() {
        return expire_at;
    }
}
