/*
 * Holds the amount entered for a credit-card charge as LiveData, which survives configuration
 * changes because it lives in a ViewModel.
 */
package sa.ixroro.winchprovider.Ui.Wallet.ViewModel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ChargeWithCreditCardViewModel extends ViewModel {
    private MutableLiveData<String> ValueAmount = new MutableLiveData<>();

    public void setValueAmount(String amount) {
        // setValue must be called on the main thread.
        ValueAmount.setValue(amount);
    }

    public LiveData<String> getValueAmount() {
        return ValueAmount;
    }

}
