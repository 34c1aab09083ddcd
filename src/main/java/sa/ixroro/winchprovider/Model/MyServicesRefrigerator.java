/*
 * Groups RefrigeratorType entries into two lists, frozen and refrigerated; both are null on a new
 * instance until assigned, so callers should expect null lists.
 */
package sa.ixroro.winchprovider.Model;

import java.util.List;

public class MyServicesRefrigerator {

    List<RefrigeratorType> frozen;
    List<RefrigeratorType> refrigerated;

    public List<RefrigeratorType> getRefrigerated() {
        return refrigerated;
    }

    public void setRefrigerated(List<RefrigeratorType> refrigerated) {
        this.refrigerated = refrigerated;
    }

    public List<RefrigeratorType> getFrozen() {
        return frozen;
    }

    public void setFrozen(List<RefrigeratorType> frozen) {
        this.frozen = frozen;
    }
}
