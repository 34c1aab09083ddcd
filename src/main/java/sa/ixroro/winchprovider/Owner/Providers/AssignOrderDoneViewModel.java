/*
 * Empty view model scoped to the assignment confirmation screen, holding no state.
 */
package sa.ixroro.winchprovider.Owner.Providers;

import androidx.lifecycle.ViewModel;

public class AssignOrderDoneViewModel extends ViewModel {
}
