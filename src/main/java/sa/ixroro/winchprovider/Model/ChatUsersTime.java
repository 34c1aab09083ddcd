/*
 * Pairs two boxed Long values, one for the customer side and one for the provider side of a chat;
 * either may be null.
 */
package sa.ixroro.winchprovider.Model;

public class ChatUsersTime {
    Long customer, provider;

    public Long getCustomer() {
        return customer;
    }

    public void setCustomer(Long customer) {
        this.customer = customer;
    }

    public Long getProvider() {
        return provider;
    }

    public void setProvider(Long provider) {
        this.provider = provider;
    }
}
