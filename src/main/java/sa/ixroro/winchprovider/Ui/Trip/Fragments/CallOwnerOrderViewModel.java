/*
 * Empty ViewModel with no state or logic that the dialog only instantiates.
 */
package sa.ixroro.winchprovider.Ui.Trip.Fragments;

import androidx.lifecycle.ViewModel;

public class CallOwnerOrderViewModel extends ViewModel {

}
