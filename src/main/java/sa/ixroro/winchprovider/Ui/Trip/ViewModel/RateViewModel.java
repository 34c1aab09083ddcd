/*
 * Declares an empty ViewModel with no state or methods.
 */
package sa.ixroro.winchprovider.Ui.Trip.ViewModel;

import androidx.lifecycle.ViewModel;

public class RateViewModel extends ViewModel {
}
