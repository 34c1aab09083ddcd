package sa.ixroro.winchprovider.Ui.Messages;

import sa.ixroro.winchprovider.Model.LatLngProvider;

/**
 * One chat record under message/<order>/<key> in the Realtime Database, with the keys
 * MessageViewModel.sendMessage writes (and the customer's app writes alike); system records also
 * carry trans_attributes, location records a coordinate.
 */
public class ChatModelFireBase {
    String msg_id;
    String msg_text;
    String msg_type;
    String profile_picture;
    String media_url;
    String sender_id;
    String order_id;
    long timestamp;
    String duration;
    LatLngProvider coordinate;
    TransAttributes trans_attributes;

    public ChatModelFireBase() {
    }

    public String getMsg_id() {
        return msg_id;
    }

    public String getMsg_text() {
        return msg_text;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public String getMedia_url() {
        return media_url;
    }

    public String getSender_id() {
        return sender_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getDuration() {
        return duration;
    }

    public LatLngProvider getCoordinate() {
        return coordinate;
    }

    public TransAttributes getTrans_attributes() {
        return trans_attributes;
    }
}
