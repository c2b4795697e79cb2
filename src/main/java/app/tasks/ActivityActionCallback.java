/*
 * Turns a single kind code, fixed at construction, into one of many actions, so one class can
 * serve as a Function1 callback in many places. Each call to invoke reads owner and payload
 * captured earlier and the argument v passed at call time, then branches on kind. Kind 0 previews
 * a picked image URI in a chat, 1 forwards PIN input, 2 opens a chat or group chat, 3 and 4
 * forward a security-mode choice, and 5 through 24 forward v to a DAO static helper. Any other
 * kind removes a runnable from a dispatcher. The casts happen only inside invoke, so a mismatched
 * kind, owner and payload combination fails only when invoked.
 */
package app.tasks;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.widget.SwitchCompat;

import com.veldato.ChatActivity;
import com.veldato.GroupChatActivity;
import com.veldato.LockActivity;
import com.veldato.MainActivity;
import com.veldato.SecurityModeActivity;
import com.veldato.SettingsActivity;
import com.veldato.database.VeldaToDatabase;
import com.veldato.database.dao.CallHistoryDao_Impl;
import com.veldato.database.dao.CallQualityLogDao_Impl;
import com.veldato.database.dao.ContactDao_Impl;
import com.veldato.database.dao.CrdtOpLogDao_Impl;
import com.veldato.database.dao.GroupPeerDao_Impl;
import com.veldato.database.dao.MessageDao_Impl;
import com.veldato.database.dao.MessageReactionDao_Impl;
import com.veldato.database.dao.PendingGroupApplyAckDao_Impl;
import com.veldato.database.dao.PendingGroupDeliveryDao_Impl;
import com.veldato.database.dao.PendingPingDao_Impl;
import com.veldato.database.dao.PendingProfilePhotoDao_Impl;
import com.veldato.database.dao.PingInboxDao_Impl;
import com.veldato.database.dao.ReceivedIdDao_Impl;
import com.veldato.database.dao.SkippedMessageKeyDao_Impl;
import com.veldato.database.dao.UsedSignatureDao_Impl;
import com.veldato.database.dao.VaultItemDao_Impl;
import com.veldato.database.entities.CallHistory;
import com.veldato.database.entities.CallQualityLog;
import com.veldato.database.entities.CrdtOpLog;
import com.veldato.database.entities.GroupPeer;
import com.veldato.database.entities.MessageReaction;
import com.veldato.database.entities.PendingGroupDelivery;
import com.veldato.database.entities.PendingPing;
import com.veldato.database.entities.PendingProfilePhoto;
import com.veldato.database.entities.PingInbox;
import com.veldato.database.entities.ReceivedId;
import com.veldato.database.entities.SkippedMessageKey;
import com.veldato.database.entities.UsedSignature;
import com.veldato.database.entities.VaultItem;
import com.veldato.models.Chat;
import com.veldato.utils.ActivityExtensionsKt;
import com.veldato.utils.GlassBottomSheetDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.List;

import org.veldato.R;

public final class ActivityActionCallback implements Function1 {
    /**
     * Branch selector. Values 0 to 24 have their own case, and every other value, negative ones
     * included, falls to the default case, which needs a ra.d_2 owner.
     */
    public final int kind;
    /**
     * Meaning depends on kind: for example, for kind 2 it is the MainActivity, and for most of
     * kinds 5 to 24 it is the DAO instance.
     */
    public final Object owner;
    /**
     * Second captured value; for kind 2 it is the VeldaToDatabase, and for most DAO kinds it is
     * the entity or list to write.
     */
    public final Object payload;

    /**
     * Parameter order is owner, kind, payload, which differs from the field order, so check
     * callers against this signature rather than the field list.
     */
    public ActivityActionCallback(Object o, int i, Object payload) {
        this.kind = i;
        this.owner = o;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object v) {
        switch (kind) {
            case 0:  {
                GlassBottomSheetDialog bottomSheet = (GlassBottomSheetDialog) owner;
                ChatActivity chatActivity = (ChatActivity) payload;
                Uri uri = (Uri) v;
                // A null sheet is tolerated and the preview still opens; chatActivity has no such
                // check.
                if (bottomSheet != null) {
                    bottomSheet.dismiss();
                }
                // The attachment panel is hidden before the preview starts.
                chatActivity.hideAttachmentPanel();
                chatActivity.launchImagePreview(uri);
                return Unit.INSTANCE;
            }
            case 1:
                // The PIN handler's own return value is passed back unchanged.
                return LockActivity.handlePinInput((LockActivity) owner, (kotlin.jvm.functions.Function0<Object>) payload, (String) v);
            case 2: {
                MainActivity mainActivity = (MainActivity) owner;
                VeldaToDatabase database = (VeldaToDatabase) payload;
                Chat chat = (Chat) v;
                // Both conditions are needed: a chat marked as a group but with a null group id
                // goes to the one-to-one path below.
                if (chat.isGroup() && chat.getGroupId() != null) {
                    Intent intent = new Intent(mainActivity, GroupChatActivity.class);
                    intent.putExtra("group_id", chat.getGroupId());
                    intent.putExtra("group_name", chat.getNickname());
                    mainActivity.startActivity(intent);
                    // The slide animation is applied right after startActivity so it covers this
                    // transition.
                    ActivityExtensionsKt.applySlideInTransition(mainActivity, R.anim.slide_in_right, R.anim.slide_out_left);
                    return Unit.INSTANCE;
                }
                // Non-group chats open through OpenChatCoroutine, built from the activity, the
                // database and the chat. It is handed to qa.a0_2.u with a value from
                // androidx.lifecycle.u0_2.e(mainActivity), null and 3.
                qa.a0_2.u(androidx.lifecycle.u0_2.e(mainActivity), null, new OpenChatCoroutine(mainActivity, database, chat, null), 3);
                return Unit.INSTANCE;
            }
            case 3:
                // Kinds 3 and 4 pass the same switch and chosen mode string, but to different
                // activities' handlers.
                return SecurityModeActivity.onSecurityModeSelected((SecurityModeActivity) owner, (SwitchCompat) payload, (String) v);
            case 4:
                return SettingsActivity.onSecurityModeSelected((SettingsActivity) owner, (SwitchCompat) payload, (String) v);
            case 5:
                // Kinds 5 to 24 return the DAO helper's result unchanged and pass v through as
                // h4.a_2. Kinds 6 and 8 have a String owner, and kind 6 has the DAO as payload.
                return CallHistoryDao_Impl.writeCallHistory((CallHistoryDao_Impl) owner, (CallHistory) payload, (h4.a_2) v);
            case 6:
                return CallHistoryDao_Impl.executeForString((String) owner, (CallHistoryDao_Impl) payload, (h4.a_2) v);
            case 7:
                return CallQualityLogDao_Impl.writeCallQualityLog((CallQualityLogDao_Impl) owner, (CallQualityLog) payload, (h4.a_2) v);
            case 8:
                return ContactDao_Impl.executeForList((String) owner, (List) payload, (h4.a_2) v);
            case 9:
                return CrdtOpLogDao_Impl.writeCrdtOpLog((CrdtOpLogDao_Impl) owner, (CrdtOpLog) payload, (h4.a_2) v);
            case 10:
                return CrdtOpLogDao_Impl.writeCrdtOpLogList((CrdtOpLogDao_Impl) owner, (List) payload, (h4.a_2) v);
            case 11:
                return GroupPeerDao_Impl.writeGroupPeerList((GroupPeerDao_Impl) owner, (List) payload, (h4.a_2) v);
            case 12:
                return GroupPeerDao_Impl.writeGroupPeer((GroupPeerDao_Impl) owner, (GroupPeer) payload, (h4.a_2) v);
            case 13:
                return MessageDao_Impl.writeMessageList((MessageDao_Impl) owner, (List) payload, (h4.a_2) v);
            case 14:
                return MessageReactionDao_Impl.writeMessageReaction((MessageReactionDao_Impl) owner, (MessageReaction) payload,
                        (h4.a_2) v);
            case 15:
                return PendingGroupApplyAckDao_Impl.writePendingGroupApplyAckList((PendingGroupApplyAckDao_Impl) owner, (List) payload, (h4.a_2) v);
            case 16:
                return PendingGroupDeliveryDao_Impl.writePendingGroupDelivery((PendingGroupDeliveryDao_Impl) owner,
                        (PendingGroupDelivery) payload, (h4.a_2) v);
            case 17:
                return PendingPingDao_Impl.writePendingPing((PendingPingDao_Impl) owner, (PendingPing) payload, (h4.a_2) v);
            case 18:
                return PendingProfilePhotoDao_Impl.writePendingProfilePhoto((PendingProfilePhotoDao_Impl) owner, (PendingProfilePhoto) payload,
                        (h4.a_2) v);
            case 19:
                return PingInboxDao_Impl.writePingInbox((PingInboxDao_Impl) owner, (PingInbox) payload, (h4.a_2) v);
            case 20:
                return ReceivedIdDao_Impl.writeReceivedId((ReceivedIdDao_Impl) owner, (ReceivedId) payload, (h4.a_2) v);
            case 21:
                return SkippedMessageKeyDao_Impl.writeSkippedMessageKeyList((SkippedMessageKeyDao_Impl) owner, (List) payload, (h4.a_2) v);
            case 22:
                return SkippedMessageKeyDao_Impl.writeSkippedMessageKey((SkippedMessageKeyDao_Impl) owner, (SkippedMessageKey) payload,
                        (h4.a_2) v);
            case 23:
                return UsedSignatureDao_Impl.writeUsedSignature((UsedSignatureDao_Impl) owner, (UsedSignature) payload, (h4.a_2) v);
            case 24:
                return VaultItemDao_Impl.writeVaultItem((VaultItemDao_Impl) owner, (VaultItem) payload, (h4.a_2) v);
            default: {
                // The default case casts v to Throwable but uses it only for that cast; its effect
                // is removing the payload runnable from the dispatcher's c.
                ra.d_2 dispatcher = (ra.d_2) this.owner;
                androidx.recyclerview.widget.e_2 runnable = (androidx.recyclerview.widget.e_2) payload;
                Throwable th = (Throwable) v;
                dispatcher.c.removeCallbacks(runnable);
                return Unit.INSTANCE;
            }
        }
    }
}
