/*
 * Wraps many one-argument callbacks in a single Function1, and `kind` picks which one `invoke`
 * runs. `value` holds what that branch acts on: an activity or view, a KeyManager, a byte array, a
 * collection, a map, a nested function or a Mutex. Each branch casts both `value` and the argument
 * to its own types. A `kind` paired with the wrong `value` or argument type therefore fails with
 * ClassCastException when invoked. Most branches hand both objects to a static handler and return
 * its result. The collection and map branches build display strings, and the rest return
 * kotlin.Unit.
 */
package app.tasks;

import android.net.Uri;

import com.veldato.AddAdminPickerActivity;
import com.veldato.BannedUsersActivity;
import com.veldato.ComposeActivity;
import com.veldato.ContactCallActivity;
import com.veldato.CreateGroupActivity;
import com.veldato.GroupAdminsActivity;
import com.veldato.GroupChatActivity;
import com.veldato.NewCallActivity;
import com.veldato.QRScannerActivity;
import com.veldato.RecentTransactionsActivity;
import com.veldato.adapters.CallableContact;
import com.veldato.crypto.KeyManager;
import com.veldato.database.dao.PendingPingDao_Impl;
import com.veldato.database.entities.CallHistory;
import com.veldato.database.entities.Contact;
import com.veldato.services.SolanaService;
import com.veldato.utils.BiometricAuthHelper;
import com.veldato.views.GifPickerView;
import com.veldato.views.StickerPickerView;

import java.util.Map;

import kotlin.collections.AbstractCollection;
import kotlinx.coroutines.sync.Mutex;

public final class ActionCallback implements kotlin.jvm.functions.Function1<Object, Object> {
    public final int kind;
    public final Object value;

    public ActionCallback(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    /**
     * `callbackFactory` is ignored. `kind` 17 has no case, so `invoke` takes the default branch,
     * as any unlisted kind does, and unlocks this mutex regardless of the argument.
     */
    public ActionCallback(Mutex callbackHolder, Object callbackFactory) {
        this.kind = 17;
        this.value = callbackHolder;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return AddAdminPickerActivity.onCandidateSelected((AddAdminPickerActivity) this.value, (Candidate) obj);
            case 1:
                return BannedUsersActivity.onBannedEntrySelected((BannedUsersActivity) this.value, (BannedEntry) obj);
            case 2:
                return ComposeActivity.onContactSelected((ComposeActivity) this.value, (Contact) obj);
            case 3:
                return ContactCallActivity.onCallHistorySelected((ContactCallActivity) this.value, (CallHistory) obj);
            case 4:
                byte[] imageBytes = (byte[]) obj;
                // Returns whatever KeyManager.decryptData produces for the argument bytes, using
                // the held KeyManager instance rather than a static handler.
                return ((KeyManager) this.value).decryptData(imageBytes);
            case 5:
                return CreateGroupActivity.onContactSelected((CreateGroupActivity) this.value, (Contact) obj);
            case 6:
                AdminEntry adminEntry = (AdminEntry) obj;
                return GroupAdminsActivity.onAdminEntrySelected((GroupAdminsActivity) this.value, adminEntry);
            case 7:
                return GroupChatActivity.handleTextResult((GroupChatActivity) this.value, (String) obj);
            case 8:
                return NewCallActivity.onCallableContactSelected((NewCallActivity) this.value, (CallableContact) obj);
            case 9:
                return QRScannerActivity.onScanResult((QRScannerActivity) this.value, (String) obj);
            case 10:
                ((RecentTransactionsActivity) this.value).openTransactionDetail((SolanaService.TransactionInfo) obj);
                // Returns Unit so this branch still meets the Function1 contract after calling an
                // instance method.
                return kotlin.Unit.INSTANCE;
            case 11:
                // `value` is itself a function here, and the static helper receives it together
                // with the string argument.
                return BiometricAuthHelper.invokeCallback((kotlin.jvm.functions.Function1<Object, Object>) this.value, (String) obj);
            case 12:
                return GifPickerView.onGifPicked((GifPickerView) this.value, (Uri) obj);
            case 13:
                return StickerPickerView.onStickerPicked((StickerPickerView) this.value, (String) obj);
            case 14:
                h4.a_2 connection = (h4.a_2) obj;
                // The roles are reversed compared with the other branches: the stored bytes go
                // first and the invocation argument is passed as the second parameter.
                return PendingPingDao_Impl.deleteBySignerStatement((byte[]) this.value, connection);
            case 15:
                // Compared by reference: an element that is the collection itself prints as a
                // placeholder, so a self-containing collection does not recurse into its own
                // string form.
                return (obj == (AbstractCollection) this.value) ? "(this Collection)" : String.valueOf(obj);
            case 16:
                Map map = (Map) this.value;
                Map.Entry entry = (Map.Entry) obj;
                StringBuilder sb = new StringBuilder();
                Object key = entry.getKey();
                // Keys and values get the same reference check against the enclosing map; an entry
                // whose value is the map prints as "a=(this Map)".
                sb.append(key == map ? "(this Map)" : String.valueOf(key)).append('=');
                Object entryValue = entry.getValue();
                return sb.append(entryValue != map ? String.valueOf(entryValue) : "(this Map)").toString();
            default:
                ((Mutex) this.value).unlock(null);
                return kotlin.Unit.INSTANCE;
        }
    }
}
