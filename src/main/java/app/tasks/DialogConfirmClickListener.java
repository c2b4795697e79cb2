/*
 * Holds the values a confirm button needs and hands them to either the swap bottom-sheet handler
 * or the account-wipe handler when clicked. Each of the two constructors sets caseId itself, so a
 * listener always calls the handler that matches the types it was built with.
 */
package app.tasks;

import android.view.View;
import android.widget.EditText;

import com.veldato.SwapActivity;
import com.veldato.WipeAccountActivity;
import com.veldato.crypto.KeyManager;
import com.veldato.utils.GlassBottomSheetDialog;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Each constructor fixes its own index: 0 for the swap bottom sheet, 1 for wiping the account.
 * Both activities fit the AppCompatActivity-typed field.
 */
public final class DialogConfirmClickListener implements View.OnClickListener {
    public final int caseId;
    public final AppCompatActivity f$0;
    public final boolean f$1;
    /**
     * Holds a String for case 0 and an EditText for case 1, and f$3 likewise holds the dialog or
     * the KeyManager, so each is cast back by index.
     */
    public final Object f$2;
    public final Object f$3;

    public DialogConfirmClickListener(boolean z, SwapActivity swapActivity, String str, GlassBottomSheetDialog glassBottomSheetDialog) {
        this.caseId = 0;
        this.f$1 = z;
        this.f$0 = swapActivity;
        this.f$2 = str;
        this.f$3 = glassBottomSheetDialog;
    }

    public DialogConfirmClickListener(WipeAccountActivity wipeAccountActivity, boolean z, EditText editText, KeyManager keyManager) {
        this.caseId = 1;
        this.f$0 = wipeAccountActivity;
        this.f$1 = z;
        this.f$2 = editText;
        this.f$3 = keyManager;
    }

    public final void onClick(View view) {
        switch (this.caseId) {
            case 0:
                // Argument order differs between the two handlers: here the boolean comes first,
                // while in the wipe handler it follows the activity.
                SwapActivity.showBottomSheet$lambda$2(this.f$1, (SwapActivity) this.f$0, (String) this.f$2, (GlassBottomSheetDialog) this.f$3, view);
                return;
            default:
                WipeAccountActivity.showDialog$lambda$1((WipeAccountActivity) this.f$0, this.f$1, (EditText) this.f$2, (KeyManager) this.f$3, view);
                return;
        }
    }
}
