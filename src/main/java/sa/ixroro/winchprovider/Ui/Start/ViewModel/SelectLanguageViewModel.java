/*
 * A view model with no state or behavior; its constructor does nothing.
 */
package sa.ixroro.winchprovider.Ui.Start.ViewModel;

import androidx.lifecycle.ViewModel;

public class SelectLanguageViewModel extends ViewModel {

    public SelectLanguageViewModel() {
    }


}
