package sa.ixroro.winchprovider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sa.ixroro.winchprovider.Ui.Start.Activity.StartActivity;

/**
 * The start command (see README), not a test: starts the backend stand-in, launches the launcher
 * activity under Robolectric on a device where the app has never run, lets it route, and prints
 * what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Host.freshDevice();
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        try {
            Host.until("the splash to route", () -> activity.isFinishing()
                    || Host.destination(activity, R.id.splashFragment).getId() != R.id.splashFragment);
        } finally {
            System.out.println(Host.screen(activity, R.id.splashFragment));
        }
    }
}
