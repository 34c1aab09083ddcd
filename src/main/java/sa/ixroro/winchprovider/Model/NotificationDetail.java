package sa.ixroro.winchprovider.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The offer shown by a notification (Notification.detail): a title, a short description, an
 * optional image URL (img) and HTML content loaded into a WebView.
 */
public class NotificationDetail implements Parcelable {
    String title;
    String description;
    String content;
    String img;

    public NotificationDetail() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected NotificationDetail(Parcel in) {
        title = in.readString();
        description = in.readString();
        content = in.readString();
        img = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(content);
        dest.writeString(img);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationDetail> CREATOR = new Creator<NotificationDetail>() {
        @Override
        public NotificationDetail createFromParcel(Parcel in) {
            return new NotificationDetail(in);
        }

        @Override
        public NotificationDetail[] newArray(int size) {
            return new NotificationDetail[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public String getImg() {
        return img;
    }
}
