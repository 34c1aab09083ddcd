package sa.ixroro.winchprovider.Ui.Menu.ViewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

/**
 * The free-balance screen's view model. The screen builds its invitation link itself and asks
 * nothing of it.
 */
public class FreeBlanaceViewModel extends AndroidViewModel {
    public FreeBlanaceViewModel(@NonNull Application application) {
        super(application);
    }
}
