/*
 * Declares an empty ViewModel with no state or behaviour of its own.
 */
package sa.ixroro.winchprovider.Ui.payment;

import androidx.lifecycle.ViewModel;

public class EnterCvvViewModel extends ViewModel {
}
