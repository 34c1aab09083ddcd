/*
 * An empty ViewModel subclass that holds no state and defines no methods.
 */
package sa.ixroro.winchprovider.Ui.Wallet.ViewModel;

import androidx.lifecycle.ViewModel;

public class ReChargeBalanceViewModel extends ViewModel {


}
