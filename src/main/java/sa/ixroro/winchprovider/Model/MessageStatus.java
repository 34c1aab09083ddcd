/*
 * Pairs two ChatUsersTime values, one for the last delivered message and one for the last read
 * message, exposed through plain getters and setters that keep the snake_case names.
 */
package sa.ixroro.winchprovider.Model;

public class MessageStatus {
    ChatUsersTime last_delivered_message;
    ChatUsersTime last_read_message;

    public ChatUsersTime getLast_delivered_message() {
        return last_delivered_message;
    }

    public void setLast_delivered_message(ChatUsersTime last_delivered_message) {
        this.last_delivered_message = last_delivered_message;
    }

    public ChatUsersTime getLast_read_message() {
        return last_read_message;
    }

    public void setLast_read_message(ChatUsersTime last_read_message) {
        this.last_read_message = last_read_message;
    }
}
