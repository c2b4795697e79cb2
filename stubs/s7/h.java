package s7;

import android.widget.AutoCompleteTextView;

/** Stand-in for Material's dropdown end icon (renamed): {@code t()} shows or hides the dropdown. */
public class h {
    private final AutoCompleteTextView field;
    /** When the dropdown was last toggled (uptime ms), and whether a release has toggled it since. */
    public long o;
    public boolean m;

    public h(AutoCompleteTextView field) {
        this.field = field;
    }

    public void t() {
        if (field.isPopupShowing()) {
            field.dismissDropDown();
        } else {
            field.showDropDown();
        }
    }
}
