/*
 * Handles clicks on the vault screen by a code set at construction. 0 closes the activity, 1 opens
 * a settings dialog, 2 and 3 open the image and voice categories, and any other value opens the
 * file category.
 */
package app.tasks;

import android.view.View;

import com.veldato.VaultActivity;
import com.veldato.utils.GlassDialog;

public final class VaultClickListener implements View.OnClickListener {
    public final int action;
    public final VaultActivity activity;

    public VaultClickListener(VaultActivity vaultActivity, int n) {
        this.action = n;
        this.activity = vaultActivity;
    }

    @Override
    public final void onClick(View view) {
        int n = this.action;
        VaultActivity vaultActivity = this.activity;
        switch (n) {
            default: {
                int n2 = VaultActivity.REQUEST_CODE;
                vaultActivity.openVaultCategory("file");
                break;
            }
            case 3: {
                int n3 = VaultActivity.REQUEST_CODE;
                vaultActivity.openVaultCategory("voice");
                break;
            }
            case 2: {
                int n4 = VaultActivity.REQUEST_CODE;
                vaultActivity.openVaultCategory("image");
                break;
            }
            case 1: {
                int n5 = VaultActivity.REQUEST_CODE;
                // Whether a PIN exists is judged only from the stored hash. A missing or blank
                // value counts as no PIN and gives the single option "Set PIN"; otherwise the
                // options are "Change PIN" and "Remove PIN".
                String pinHash = vaultActivity.getSharedPreferences("secure_vault", 0).getString("pin_sha256", null);
                boolean noPin = pinHash == null || kotlin.text.StringsKt.isBlank(pinHash);
                String[] stringArray = noPin ? new String[]{"Set PIN"} : new String[]{"Change PIN", "Remove PIN"};
                z6.b_2 builder = GlassDialog.INSTANCE.builder(vaultActivity);
                g.f_2 params = (g.f_2) builder.b;
                params.d = "Vault Settings";
                // The item listener receives the same label array as the dialog, so a tapped
                // position maps to the label it shows.
                DialogItemClickListener itemListener = new DialogItemClickListener(stringArray, 9, vaultActivity);
                params.n = stringArray;
                params.p = itemListener;
                builder.q("Close", null);
                builder.l().show();
                break;
            }
            case 0: {
                int n6 = VaultActivity.REQUEST_CODE;
                vaultActivity.finish();
                break;
            }
        }
    }
}
