package s7;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

/** Stand-in for Material's password-toggle end icon (renamed): {@code f} its field, {@code p()} refreshes the icon state. */
public class s {
    public EditText f;
    public boolean checked;

    public s(EditText field) {
        this.f = field;
    }

    public void p() {
        checked = f != null && !(f.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
