package sa.ixroro.winchprovider.Ui.Wallet.Adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import sa.ixroro.winchprovider.Owner.Providers.TabAdapter;

/**
 * The wallet report's tabs: the same fragment-and-title pager adapter as the owner's TabAdapter.
 */
public class TabWalletAdapter extends TabAdapter {
    public TabWalletAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }
}
