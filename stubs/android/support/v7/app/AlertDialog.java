// Stand-in for the support library's AlertDialog: its Builder, with the shrunk member names the app
// calls, builds a framework AlertDialog.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public final class AlertDialog {

    private AlertDialog() {
    }

    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        /** Sets the title. */
        public Builder a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        /** Sets the message. */
        public Builder b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        /** Sets a custom content view. */
        public Builder a(View view) {
            builder.setView(view);
            return this;
        }

        /** Lets back and outside touches cancel the dialog. */
        public Builder a() {
            builder.setCancelable(true);
            return this;
        }

        /** Shows the theme's alert icon beside the title. */
        public Builder b() {
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            return this;
        }

        /** Sets the positive button. */
        public Builder a(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        /** Sets the negative button. */
        public Builder b(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        /** Sets the cancel listener. */
        public Builder a(DialogInterface.OnCancelListener listener) {
            builder.setOnCancelListener(listener);
            return this;
        }

        /** Creates the dialog. */
        public android.app.AlertDialog c() {
            return builder.create();
        }
    }
}
