package sa.ixroro.winchprovider.Utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * A plain message dialog with a title, a message and an OK button.
 */
public class Dialog {

    public static void showDialog(Context context, String title, String message) {
        if (context == null) return;
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
