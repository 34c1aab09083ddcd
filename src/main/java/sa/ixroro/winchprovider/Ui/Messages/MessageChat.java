/*
 * A mutable holder filled field by field by whoever builds the row. It holds no logic: the date
 * and time text, status and flags are exactly what was set. Any field left unset reads null, or
 * false for the flags.
 */
package sa.ixroro.winchprovider.Ui.Messages;

import sa.ixroro.winchprovider.Model.LatLngProvider;

/**
 * One row of the order chat as ChatAdapter shows it. MessageActivity builds it from a
 * ChatModelFireBase record (or locally while a message is still being sent); type picks the row
 * layout and status the ticks on the provider's own messages.
 */
public class MessageChat {

    /**
     * A status that was never set stays null, which is different from all four values.
     */
    public enum MessageStatus {WAITING, SENT, DELIVERED, READ}

    String id;
    String type;
    String message;
    String imageUrl;
    String mediaUrl;
    String duration;
    /**
     * date and time are separate display strings, not a timestamp, so nothing here can sort or
     * reformat them.
     */
    String date;
    String time;
    /**
     * Null until setStatus is called. A row bound before then has no status value.
     */
    MessageStatus status;
    LatLngProvider coordinate;
    TransAttributes trans_attributes;
    /**
     * The three flags default to false. ownerOrder has no setter, so only code in this package can
     * set it through the field.
     */
    boolean thirdParty;
    boolean ownerOrder;
    boolean roadsideAssistance;

    public MessageChat() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public LatLngProvider getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(LatLngProvider coordinate) {
        this.coordinate = coordinate;
    }

    public TransAttributes getTrans_attributes() {
        return trans_attributes;
    }

    public void setTrans_attributes(TransAttributes trans_attributes) {
        this.trans_attributes = trans_attributes;
    }

    public boolean isThirdParty() {
        return thirdParty;
    }

    public void setThirdParty(boolean thirdParty) {
        this.thirdParty = thirdParty;
    }

    public boolean isOwnerOrder() {
        return ownerOrder;
    }

    public boolean isRoadsideAssistance() {
        return roadsideAssistance;
    }

    public void setRoadsideAssistance(boolean roadsideAssistance) {
        this.roadsideAssistance = roadsideAssistance;
    }
}
