/*
 * Keeps a login flag and ID in one private SharedPreferences file, and shows one-button alert
 * dialogs for the screens.
 */
package railway.app.footplate_alld;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

/**
 * The login kept in SharedPreferences, and the alerts every screen shows.
 */
public class Util {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("footplate", Context.MODE_PRIVATE);
    }

    public static void setLogin(Context context, String id) {
        // Writes the flag and the ID in one editor. apply() saves to disk asynchronously, but
        // later reads in the same process already see the new values.
        prefs(context).edit().putBoolean("login", true).putString("id", id).apply();
    }

    public static boolean getLogin(Context context) {
        return prefs(context).getBoolean("login", false);
    }

    public static String getID(Context context) {
        // Returns an empty string, not null, when no ID was ever set.
        return prefs(context).getString("id", "");
    }

    public static void showAlert(Context context, String message) {
        showAlert(context, message, null);
    }

    /**
     * With a null listener, OK only closes the dialog.
     */
    public static void showAlert(Context context, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .show();
    }
}
