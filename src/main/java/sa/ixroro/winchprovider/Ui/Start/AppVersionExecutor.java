package sa.ixroro.winchprovider.Ui.Start;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs the app-version check's callback on the main thread, where it may navigate.
 */
public class AppVersionExecutor implements Executor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
