/*
 * Holds app-wide settings loaded by Gson: contact channels, store links, wallet and points
 * thresholds, tax values and the provider's order decision time. Every value is kept as a String,
 * even the numeric ones, so callers must parse them. Most getters return the raw field, which is
 * null when the key is missing; only getMinimum_withdraw_amount substitutes a default.
 */
package sa.ixroro.winchprovider.Model;

import com.google.gson.annotations.SerializedName;

public class ConfigsModel {
    /**
     * Filled from the JSON key provider_decision_seconds and kept as text.
     */
    @SerializedName("provider_decision_seconds")
    String waitOrderSecond;
    /**
     * Filled from whatsapp_mobile_provider and telegram_providers, not from keys named after these
     * fields.
     */
    @SerializedName("whatsapp_mobile_provider")
    String whatsapp;
    @SerializedName("telegram_providers")
    String telegram_mobile;

    /**
     * Fields without an annotation map from JSON keys spelled exactly as the field names.
     */
    String vat_number;

    String google_play;
    String facebook;
    String twitter;
    String phone_number;
    String linkedin;
    String website_email;
    String instagram;
    String youtube;
    String appstore;
    /**
     * The withdraw and free balance thresholds are strings as well; only minimum_withdraw_amount
     * gets a fallback in its getter.
     */
    String minimum_withdraw_amount;
    String call_center_number_provider;
    String free_balance_amount;
    String free_balance_user_count;
    /**
     * Filled from provider_minimum_transfer_points_amount and
     * provider_minimum_transfer_points_count.
     */
    @SerializedName("provider_minimum_transfer_points_amount")
    String pointsMinAmount;
    @SerializedName("provider_minimum_transfer_points_count")
    String pointsMinCount;
    String free_balance_provider_km;
    String tax_value;

    public String getGooglePlay() {
        return google_play;
    }

    public void setGooglePlay(String google_play) {
        this.google_play = google_play;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getWebsiteEmail() {
        return website_email;
    }

    public void setWebsiteEmail(String website_email) {
        this.website_email = website_email;
    }

    /**
     * Reads phone_number; the getter and setter names differ from the field name and its JSON key.
     */
    public String getWebsiteMobile() {
        return phone_number;
    }

    public void setWebsiteMobile(String phone_number) {
        this.phone_number = phone_number;
    }


    public String getLinkedin() {
        return linkedin;
    }

    public void setLinkedin(String linkedin) {
        this.linkedin = linkedin;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public String getAppstore() {
        return appstore;
    }

    public void setAppstore(String appstore) {
        this.appstore = appstore;
    }

    /**
     * Returns "0" when the key was missing or empty, so a caller parsing it as a number never
     * receives null or "". For example, null and "" both give "0", while "50" is returned
     * unchanged. A string of spaces is not empty and passes through as it is.
     */
    public String getMinimum_withdraw_amount() {
        if (minimum_withdraw_amount == null || minimum_withdraw_amount.isEmpty())
            return "0";
        return minimum_withdraw_amount;
    }

    public void setMinimum_withdraw_amount(String minimum_withdraw_amount) {
        this.minimum_withdraw_amount = minimum_withdraw_amount;
    }

    public String getCall_center_number_provider() {
        return call_center_number_provider;
    }

    public void setCall_center_number_provider(String call_center_number_provider) {
        this.call_center_number_provider = call_center_number_provider;
    }

    public String getFree_balance_amount() {
        return free_balance_amount;
    }

    public void setFree_balance_amount(String free_balance_amount) {
        this.free_balance_amount = free_balance_amount;
    }

    public String getFree_balance_user_count() {
        return free_balance_user_count;
    }

    public void setFree_balance_user_count(String free_balance_user_count) {
        this.free_balance_user_count = free_balance_user_count;
    }

    public String getPointsMinAmount() {
        return pointsMinAmount;
    }

    public String getPointsMinCount() {
        return pointsMinCount;
    }

    public String getFree_balance_provider_km() {
        return free_balance_provider_km;
    }

    public String getTelegram_mobile() {
        return telegram_mobile;
    }

    /**
     * Returns the raw text from provider_decision_seconds; null if the server left it out.
     */
    public String getWaitOrderSecond() {
        return waitOrderSecond;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public String getTax_value() {
        return tax_value;
    }

    public void setTax_value(String tax_value) {
        this.tax_value = tax_value;
    }

    public String getVat_number() {
        return vat_number;
    }
}
