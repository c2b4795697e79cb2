package app.tasks;

import android.content.DialogInterface;

import com.veldato.VaultActivity;

/**
 * Item listener of a list dialog, handed the labels it shows. Code 9 is the vault's settings list:
 * the chosen label goes to the vault.
 */
public final class DialogItemClickListener implements DialogInterface.OnClickListener {
    public final String[] items;
    public final int code;
    public final Object owner;

    public DialogItemClickListener(String[] items, int code, Object owner) {
        this.items = items;
        this.code = code;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((VaultActivity) owner).onVaultSetting(items[which]);
    }
}
