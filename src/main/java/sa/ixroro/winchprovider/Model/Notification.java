/*
 * Represents one notification with its text, read state, creation time and a detail object, and
 * can be passed through an Android Parcel. getNameDay turns create_at into a grouping label by
 * comparing date strings from Utils against today's and yesterday's. Click fields and winch_id
 * travel alongside for callers to act on.
 */
package sa.ixroro.winchprovider.Model;

import android.os.Parcel;
import android.os.Parcelable;

import sa.ixroro.winchprovider.Utils.Utils;

public class Notification implements Parcelable {
    int id;
    int click_id;
    int winch_id;
    String content;
    User user;
    Boolean is_read;
    long create_at;
    String click_action;
    NotificationDetail detail;
    String getNameDay;

    protected Notification(Parcel in) {
        id = in.readInt();
        click_id = in.readInt();
        winch_id = in.readInt();
        content = in.readString();
        // is_read is a nullable Boolean packed into one byte: 0 is null, 1 is true and 2 is false,
        // matching writeToParcel; any other non-zero byte would also read as false.
        byte tmpIs_read = in.readByte();
        is_read = tmpIs_read == 0 ? null : tmpIs_read == 1;
        create_at = in.readLong();
        click_action = in.readString();
        detail = in.readParcelable(NotificationDetail.class.getClassLoader());
        getNameDay = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(click_id);
        dest.writeInt(winch_id);
        dest.writeString(content);
        dest.writeByte((byte) (is_read == null ? 0 : is_read ? 1 : 2));
        dest.writeLong(create_at);
        dest.writeString(click_action);
        dest.writeParcelable(detail, flags);
        dest.writeString(getNameDay);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Boolean getIs_read() {
        return is_read;
    }

    public void setIs_read(Boolean is_read) {
        this.is_read = is_read;
    }

    /**
     * Getter and setter use the created_at name but read and write the create_at field.
     */
    public long getCreated_at() {
        return create_at;
    }

    public void setCreated_at(long created_at) {
        this.create_at = created_at;
    }

    public String getClick_action() {
        return click_action;
    }

    /**
     * Computes the label from create_at on every call instead of returning the getNameDay field,
     * which is only carried through the Parcel.
     */
    public String getNameDay() {
        return checkTime(create_at);
    }

    public void setClick_action(String click_action) {
        this.click_action = click_action;
    }

    /**
     * Returns "today" when the formatted date equals today's, "yesterday" when it equals
     * yesterday's, and "week" for every other date, older or newer; the long argument is
     * auto-boxed on the way in.
     */
    private String checkTime(Long times){
        String today = Utils.getDateToday();
        String yesterday = Utils.getYesterdayDateString();
        String time = Utils.timestampToDate(times);
        if (time.equals(today)){
            return "today";
        }
        else if (time.equals(yesterday)){
            return "yesterday";
        }
        return "week";
    }

    public int getClick_id() {
        return click_id;
    }

    public void setClick_id(int click_id) {
        this.click_id = click_id;
    }

    public NotificationDetail getDetail() {
        return detail;
    }

    public void setDetail(NotificationDetail detail) {
        this.detail = detail;
    }

    public int getWinch_id() {
        return winch_id;
    }

    public void setWinch_id(int winch_id) {
        this.winch_id = winch_id;
    }
}
