package app.vpn.client;

import android.content.Context;
import android.widget.Adapter;
import android.widget.Spinner;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The app's spinner and file helpers, and the store's update component once onStart builds it.
 */
public final class ClientUtils {
    public static c.b.b.c.a.a.d_2 updateComponent;

    /**
     * Fills the spinner with the names. An adapter that already holds the same names is kept, so
     * a rebuild does not reset the selection and fire another selection event.
     */
    public static void setItems(Context context, Spinner spinner, String[] names) {
        Adapter adapter = spinner.getAdapter();
        // Only this app's adapter with the same count is compared; any other adapter is always
        // replaced.
        if (adapter instanceof ServerSpinnerAdapter && adapter.getCount() == names.length) {
            boolean same = true;
            for (int i = 0; i < names.length; i++) {
                // A null entry in names throws here.
                same &= names[i].equals(adapter.getItem(i));
            }
            if (same) {
                return;
            }
        }
        spinner.setAdapter(new ServerSpinnerAdapter(context, names, spinner));
    }

    /**
     * Selects the item of that name, when the spinner has it. The selection event comes later,
     * from the spinner's layout, as it does for a user's choice.
     */
    public static void select(Spinner spinner, String name) {
        Adapter adapter = spinner.getAdapter();
        // With no adapter or no matching name, the selection stays as it was.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i).equals(name)) {
                // false turns off the selection animation.
                spinner.setSelection(i, false);
                return;
            }
        }
    }

    /** The name of the selected item, or null. */
    public static String getSelected(Spinner spinner) {
        Object item = spinner.getSelectedItem();
        return item != null ? item.toString() : null;
    }

    /** Writes text to a file of the app's private folder. */
    public static void writeFile(Context context, String fileName, String text) throws IOException {
        // MODE_PRIVATE replaces the file's contents rather than appending.
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
