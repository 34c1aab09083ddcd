/*
 * Empty view model with no state or behaviour; the owner services screen uses
 * MyServicesRoadsideViewModel instead.
 */
package sa.ixroro.winchprovider.Owner.Main;

import androidx.lifecycle.ViewModel;

public class MyServicesOwnerViewModel extends ViewModel {

}
