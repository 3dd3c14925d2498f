// Stand-in for the AndroidX AppCompat AlertDialog (shrunk name b.b.c.i).
package b.b.c;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class i extends AlertDialog {
    public i(Context context, int theme) {
        super(context, theme);
    }

    public static class b_2 {
        public CharSequence d;
        public CharSequence f;
        public View o;
        public CharSequence positiveText;
        public DialogInterface.OnClickListener positiveListener;
        public CharSequence negativeText;
        public DialogInterface.OnClickListener negativeListener;
    }

    public static class a_2 {
        public final b_2 a = new b_2();
        private final Context context;
        private final int theme;

        public a_2(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        public a_2 b(int messageRes) {
            a.f = context.getText(messageRes);
            return this;
        }

        public a_2 c(int textRes, DialogInterface.OnClickListener l) {
            a.negativeText = context.getText(textRes);
            a.negativeListener = l;
            return this;
        }

        public a_2 d(int textRes, DialogInterface.OnClickListener l) {
            a.positiveText = context.getText(textRes);
            a.positiveListener = l;
            return this;
        }

        public a_2 e(int titleRes) {
            a.d = context.getText(titleRes);
            return this;
        }

        /**
         * This stub copies only the title, message, view and two buttons onto the dialog, while
         * AppCompat's builder also applies cancelable and the cancel, dismiss and key listeners.
         */
        public i a() {
            i dialog = new i(context, theme);
            if (a.d != null) {
                dialog.setTitle(a.d);
            }
            if (a.f != null) {
                dialog.setMessage(a.f);
            }
            if (a.o != null) {
                dialog.setView(a.o);
            }
            // A null listener still gives a button; AlertDialog dismisses on every button click.
            if (a.positiveText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, a.positiveText, a.positiveListener);
            }
            if (a.negativeText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, a.negativeText, a.negativeListener);
            }
            return dialog;
        }

        public i f() {
            i dialog = a();
            dialog.show();
            return dialog;
        }
    }
}
