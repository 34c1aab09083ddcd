/*
 * Represents one chat list entry: the last message text, sender and receiver, unread count, typing
 * state, and linked trip and order ids. getNameDay labels the entry's creation time as "today",
 * "yesterday" or a formatted date. It does this by comparing the text Utils produces for create_at
 * with Utils' text for today and for yesterday.
 */
package sa.ixroro.winchprovider.Model;

import sa.ixroro.winchprovider.Utils.Utils;

public class ItemMessage {
    long create_at;
    long timestamp;
    String last_msg;
    String receiver;
    String sender;
    String profile_picture;
    String winch_id;
    boolean typing;
    int number_of_unread_messages;
    String trip_id;
    String order_id;
    String msg_type;

    /**
     * True when at least one unread message is counted; a zero or negative count gives false.
     */
    public boolean isHasNew() {
        return number_of_unread_messages>0;
    }

    public long getCreate_at() {
        return create_at;
    }

    public void setCreate_at(long create_at) {
        this.create_at = create_at;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getLast_msg() {
        return last_msg;
    }

    public void setLast_msg(String last_msg) {
        this.last_msg = last_msg;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public void setProfile_picture(String profile_picture) {
        this.profile_picture = profile_picture;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getWinch_id() {
        return winch_id;
    }

    public void setWinch_id(String winch_id) {
        this.winch_id = winch_id;
    }

    public boolean isTyping() {
        return typing;
    }

    public void setTyping(boolean typing) {
        this.typing = typing;
    }

    public int getNumber_of_unread_messages() {
        return number_of_unread_messages;
    }

    public void setNumber_of_unread_messages(int number_of_unread_messages) {
        this.number_of_unread_messages = number_of_unread_messages;
    }
    /**
     * Uses create_at, not timestamp, so the label reflects when the entry was created.
     */
    public String getNameDay() {
        return checkTime(create_at);
    }
    /**
     * The match is exact text equality, so a label only appears when Utils.timestampToDate formats
     * in the same pattern as Utils.getDateToday and getYesterdayDateString. Example: if all three
     * give day-level text, a time from earlier today returns "today". The primitive create_at is
     * boxed to Long when passed in.
     */
    private String checkTime(Long time) {
        String dateToday = Utils.getDateToday();
        String yesterdayDate = Utils.getYesterdayDateString();
        String timeLong = Utils.timestampToDate(time);
        if (timeLong.equals(dateToday))
            return "today";
        if (timeLong.equals(yesterdayDate))
            return "yesterday";
        return Utils.timestampToDate(time);
    }

    public String getTrip_id() {
        return trip_id;
    }

    public void setTrip_id(String trip_id) {
        this.trip_id = trip_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }
}
