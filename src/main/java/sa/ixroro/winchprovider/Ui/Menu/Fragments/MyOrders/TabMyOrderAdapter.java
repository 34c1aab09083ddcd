package sa.ixroro.winchprovider.Ui.Menu.Fragments.MyOrders;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import sa.ixroro.winchprovider.Owner.Providers.TabAdapter;

/**
 * The order history's tabs (previous, cancelled): the same fragment-and-title pager adapter as the
 * owner's TabAdapter.
 */
public class TabMyOrderAdapter extends TabAdapter {
    public TabMyOrderAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }
}
