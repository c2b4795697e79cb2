package g;

import android.content.DialogInterface;

/**
 * AppCompat's AlertController.AlertParams under its renamed name: the title (d) and the list items (n)
 * with their listener (p), which z6.b_2 applies when it creates the dialog.
 */
public class f_2 {
    public CharSequence d;
    public CharSequence[] n;
    public DialogInterface.OnClickListener p;
}
