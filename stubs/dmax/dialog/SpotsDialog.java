// Stand-in for the SpotsDialog library (served by no registry here): a plain waiting dialog.
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class SpotsDialog extends AlertDialog {

    /**
     * Only calls super, so no spots animation is shown, unlike the library's SpotsDialog.
     */
    public SpotsDialog(Context context) {
        super(context);
    }
}
