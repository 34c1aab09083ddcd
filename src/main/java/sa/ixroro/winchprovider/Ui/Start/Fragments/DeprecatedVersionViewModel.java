/*
 * An empty ViewModel with no state or methods of its own.
 */
package sa.ixroro.winchprovider.Ui.Start.Fragments;

import androidx.lifecycle.ViewModel;

public class DeprecatedVersionViewModel extends ViewModel {

}
