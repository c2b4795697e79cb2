/*
 * Routes view clicks through one View.OnClickListener, with `kind` selecting the behaviour and
 * `target` supplying the object it acts on. Most kinds pass the target and the clicked view to a
 * static handler on the matching screen class. Kinds 13 and 23 close the target directly, and
 * kinds 25 and up work inline on helper objects: a popup, a photo-editor graphic, a text field's
 * contents and its password masking. `target` is cast per kind, so a listener built with a
 * mismatched target throws ClassCastException on the first click.
 */
package app.tasks;

import android.app.Dialog;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.veldato.AddAdminPickerActivity;
import com.veldato.AppearanceActivity;
import com.veldato.AutoLockActivity;
import com.veldato.BackupSeedPhraseActivity;
import com.veldato.BannedUsersActivity;
import com.veldato.CallLogActivity;
import com.veldato.ChatActivity;
import com.veldato.ComposeActivity;
import com.veldato.GroupPermissionsActivity;
import com.veldato.IncomingCallActivity;
import com.veldato.MainActivity;
import com.veldato.NotificationsActivity;
import com.veldato.PremiumActivity;
import com.veldato.PrivacyPolicyActivity;
import com.veldato.QRScannerActivity;
import com.veldato.QrSettingsActivity;
import com.veldato.RecentActionsActivity;
import com.veldato.SupportComposerActivity;
import com.veldato.TermsOfServiceActivity;
import com.veldato.TransactionDetailActivity;
import com.veldato.WelcomeActivity;
import com.veldato.WipeAccountActivity;
import com.veldato.ui.adapters.ContactSelectionAdapter;

import ja.burhanrashid52.photoeditor.PhotoEditorView;

import java.util.ArrayList;
import java.util.Stack;

public final class ActivityClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ActivityClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                AddAdminPickerActivity.onViewClicked((AddAdminPickerActivity) target, view);
                return;
            case 1:
                AppearanceActivity.onViewClicked((AppearanceActivity) target, view);
                return;
            case 2:
                AutoLockActivity.onViewClicked((AutoLockActivity) target, view);
                return;
            case 3:
                BackupSeedPhraseActivity.onViewClicked((BackupSeedPhraseActivity) target, view);
                return;
            case 4:
                BannedUsersActivity.onViewClicked((BannedUsersActivity) target, view);
                return;
            case 5:
                CallLogActivity.onViewClicked((CallLogActivity) target, view);
                return;
            case 6:
                // Unlike the neighbouring cases, the target here is a Dialog, not an activity.
                ChatActivity.onDialogViewClicked((Dialog) target, view);
                return;
            case 7:
                ComposeActivity.onViewClicked((ComposeActivity) target, view);
                return;
            case 8:
                GroupPermissionsActivity.onViewClicked((GroupPermissionsActivity) target, view);
                return;
            case 9:
                IncomingCallActivity.onViewClicked((IncomingCallActivity) target, view);
                return;
            case 10:
                // Cases 10 and 11 carry card objects as their targets and route them to
                // MainActivity's static handlers.
                MainActivity.onOnboardingCardClicked((OnboardingCard) target, view);
                return;
            case 11:
                MainActivity.onOnboardingCardCopyClicked((OnboardingCardCopy) target, view);
                return;
            case 12:
                NotificationsActivity.onViewClicked((NotificationsActivity) target, view);
                return;
            case 13:
                ((PremiumActivity) target).finish();
                return;
            case 14:
                PrivacyPolicyActivity.onViewClicked((PrivacyPolicyActivity) target, view);
                return;
            case 15:
                QRScannerActivity.onViewClicked((QRScannerActivity) target, view);
                return;
            case 16:
                QrSettingsActivity.onViewClicked((QrSettingsActivity) target, view);
                return;
            case 17:
                RecentActionsActivity.onViewClicked((RecentActionsActivity) target, view);
                return;
            case 18:
                SupportComposerActivity.onViewClicked((SupportComposerActivity) target, view);
                return;
            case 19:
                TermsOfServiceActivity.onViewClicked((TermsOfServiceActivity) target, view);
                return;
            case 20:
                TransactionDetailActivity.onViewClicked((TransactionDetailActivity) target, view);
                return;
            case 21:
                WelcomeActivity.onViewClicked((WelcomeActivity) target, view);
                return;
            case 22:
                WipeAccountActivity.onViewClicked((WipeAccountActivity) target, view);
                return;
            case 23:
                ((MaterialDatePicker) target).dismiss();
                return;
            case 24:
                ContactSelectionAdapter.ContactViewHolder.onViewClicked((ContactSelectionAdapter.ContactViewHolder) target, view);
                return;
            case 25:
                // Calls m() on the holder first, then takes the popup helper from holder.L.h. It
                // opens the popup only when b() returns false and field f is set, calling d(0, 0,
                // false, false) to do so. With f null, the anchor message goes to j8.j_2.s
                // instead.
                r6.g_2 holder = (r6.g_2) target;
                Object obj = r6.g_2.U;
                holder.m();
                l.w_2 menuPopupHelper = (l.w_2) holder.L.h;
                if (!menuPopupHelper.b()) {
                    if (menuPopupHelper.f != null) {
                        menuPopupHelper.d(0, 0, false, false);
                        return;
                    } else {
                        j8.j_2.s("MenuPopupHelper cannot be used without an anchor");
                        return;
                    }
                }
                return;
            case 26:
                // Removes a graphic view from the editor and records it. A null editor state
                // leaves everything unchanged.
                c5.f_2 photoEditorAction = (c5.f_2) target;
                c5.h photoEditorState = (c5.h) photoEditorAction.a;
                if (photoEditorState != null) {
                    View graphicView = (View) photoEditorAction.b;
                    c5.m_2 graphicManager = (c5.m_2) photoEditorState.c;
                    ArrayList views = (ArrayList) graphicManager.c;
                    // Forces a NullPointerException right away if the graphic view is null.
                    graphicView.getClass();
                    // Only a view still listed in graphicManager.c is removed. A second click on
                    // the same view finds nothing and returns, so the view is never pushed twice.
                    if (views.contains(graphicView)) {
                        ((PhotoEditorView) photoEditorState.b).removeView(graphicView);
                        views.remove(graphicView);
                        Stack stack = (Stack) graphicManager.h;
                        // Pushes the removed view onto the stack in graphicManager.h after taking
                        // it out of both the layout and the list.
                        stack.push(graphicView);
                        return;
                    }
                    return;
                }
                return;
            case 27:
                // Clears the field's text and then calls p(). A null EditText skips both steps,
                // while a null Editable skips only the clear.
                s7.c_2 clearTextDelegate = (s7.c_2) target;
                EditText editText = clearTextDelegate.i;
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    clearTextDelegate.p();
                }
                return;
            case 28:
                ((s7.h) target).t();
                break;
            default:
                // Toggles the text between masked and plain. The caret position is captured before
                // the transformation method changes and restored afterwards, so a caret at 5 stays
                // at 5.
                s7.s passwordToggleDelegate = (s7.s) target;
                TextView textView = passwordToggleDelegate.f;
                if (textView != null) {
                    int selectionEnd = textView.getSelectionEnd();
                    TextView currentTextView = passwordToggleDelegate.f;
                    // Text counts as hidden only when the current method is a
                    // PasswordTransformationMethod. A hidden field is shown in plain text, and any
                    // other field is masked.
                    boolean passwordHidden = currentTextView != null && (currentTextView.getTransformationMethod() instanceof PasswordTransformationMethod);
                    TextView toggledTextView = passwordToggleDelegate.f;
                    if (passwordHidden) {
                        toggledTextView.setTransformationMethod(null);
                    } else {
                        toggledTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // getSelectionEnd gives -1 when there is no selection, and that case is not
                    // restored.
                    if (selectionEnd >= 0) {
                        passwordToggleDelegate.f.setSelection(selectionEnd);
                    }
                    // p() runs after every toggle; a null text view skips both the toggle and this
                    // call.
                    passwordToggleDelegate.p();
                    return;
                }
                return;
        }
    }
}
