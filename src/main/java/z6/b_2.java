package z6;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Material's MaterialAlertDialogBuilder under its renamed name: q sets the negative button, l creates
 * the dialog with what was set on the params b.
 */
public class b_2 extends MaterialAlertDialogBuilder {
    public final g.f_2 b = new g.f_2();

    public b_2(Context context, int theme) {
        super(context, theme);
    }

    public b_2 q(CharSequence text, DialogInterface.OnClickListener listener) {
        setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog l() {
        if (b.d != null) setTitle(b.d);
        if (b.n != null) setItems(b.n, b.p);
        return create();
    }
}
