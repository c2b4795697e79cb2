package s7;

import android.widget.EditText;

/** Stand-in for Material's clear-text end icon (renamed): {@code i} its field, {@code p()} refreshes the icon. */
public class c_2 {
    public EditText i;
    public boolean iconVisible;

    public c_2(EditText field) {
        this.i = field;
    }

    public void p() {
        iconVisible = i != null && i.getText() != null && i.getText().length() > 0;
    }
}
