/*
 * An empty ViewModel subclass that holds no state or behaviour.
 */
package sa.ixroro.winchprovider.Ui.Start.ViewModel;

import androidx.lifecycle.ViewModel;

public class SignUpDoneViewModel extends ViewModel {
}
