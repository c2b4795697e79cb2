/*
 * Holds one selector, fixed at construction, and uses it in invoke to choose what to do with the
 * single argument. Selectors 0 to 24 each cast the argument to h4.a_2, pass it to one static DAO
 * method and return that method's result. Selector 25 ignores the argument and returns a new
 * AtomicInteger starting at zero. Selectors 26 and 27 format a Byte as hex, and 28 turns a regex
 * match into an emoji result or null. Any other value, negatives included, returns whether the
 * argument is null.
 */
package app.database.adapter;

import com.veldato.database.dao.MessageDao_Impl;
import com.veldato.database.dao.PendingFriendRequestDao_Impl;
import com.veldato.database.dao.PendingPingDao_Impl;
import com.veldato.database.dao.PendingProfilePhotoDao_Impl;
import com.veldato.database.dao.PingInboxDao_Impl;
import com.veldato.database.dao.ReceivedIdDao_Impl;
import com.veldato.database.dao.UsedSignatureDao_Impl;
import com.veldato.database.dao.VaultItemDao_Impl;
import com.veldato.database.dao.WalletDao_Impl;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;

/**
 * Single-argument callbacks selected by {@code selector}: DAO calls that only take the
 * connection, plus a few small helpers (counter creation, hex formatting of a byte,
 * emoji lookup for a regex match and a null test).
 */
public final class DaoDispatcher implements kotlin.jvm.functions.Function1<Object, Object> {

    /**
     * Never changes after construction, so every invoke on one instance takes the same branch.
     */
    public final int selector;

    public DaoDispatcher(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke(Object conn) {
        // For selectors 0 to 24, an argument that is not an h4.a_2 throws ClassCastException
        // before any DAO method runs.
        switch (this.selector) {
            case 0: return MessageDao_Impl.queryTotalUnreadCount((h4.a_2) conn);
            case 1: return MessageDao_Impl.queryPendingMessages((h4.a_2) conn);
            case 2: return MessageDao_Impl.deleteAllMessagesStatement((h4.a_2) conn);
            case 3: return MessageDao_Impl.clearAllRetryBackoffUpdate((h4.a_2) conn);
            case 4: return PendingFriendRequestDao_Impl.firstNoArgStatement((h4.a_2) conn);
            case 5: return PendingFriendRequestDao_Impl.secondNoArgStatement((h4.a_2) conn);
            case 6: return PendingFriendRequestDao_Impl.thirdNoArgStatement((h4.a_2) conn);
            case 7: return PendingFriendRequestDao_Impl.fourthNoArgStatement((h4.a_2) conn);
            case 8: return PendingPingDao_Impl.countStatement((h4.a_2) conn);
            case 9: return PendingProfilePhotoDao_Impl.firstNoArgStatement((h4.a_2) conn);
            case 10: return PendingProfilePhotoDao_Impl.secondNoArgStatement((h4.a_2) conn);
            case 11: return PendingProfilePhotoDao_Impl.thirdNoArgStatement((h4.a_2) conn);
            case 12: return PingInboxDao_Impl.queryCountGlobalPending((h4.a_2) conn);
            case 13: return PingInboxDao_Impl.queryCountPendingPerContact((h4.a_2) conn);
            case 14: return PingInboxDao_Impl.queryDeleteAll((h4.a_2) conn);
            case 15: return PingInboxDao_Impl.queryUnclaimedPingSeen((h4.a_2) conn);
            case 16: return PingInboxDao_Impl.queryRetryablePings((h4.a_2) conn);
            case 17: return ReceivedIdDao_Impl.runDeleteAll((h4.a_2) conn);
            case 18: return UsedSignatureDao_Impl.executeGetCount((h4.a_2) conn);
            case 19: return VaultItemDao_Impl.executeCount((h4.a_2) conn);
            case 20: return VaultItemDao_Impl.executeFetchAll((h4.a_2) conn);
            case 21: return VaultItemDao_Impl.executeDeleteAll((h4.a_2) conn);
            case 22: return WalletDao_Impl.queryMainWallet((h4.a_2) conn);
            case 23: return WalletDao_Impl.queryAllWallets((h4.a_2) conn);
            case 24: return WalletDao_Impl.queryWalletCount((h4.a_2) conn);
            case 25: return new AtomicInteger(0);
            // %02x pads to two lowercase digits, and the formatter treats a negative Byte as
            // unsigned: (byte) 10 gives "0a" and (byte) -1 gives "ff".
            case 26: return String.format("%02x", Byte.valueOf(((Byte) conn).byteValue()));
            case 27: return String.format("%02x", Byte.valueOf(((Byte) conn).byteValue()));
            case 28: {
                // Looks up the matched text as an emoji and returns it with the match's range, or null
                na.e_2 matchResult = (na.e_2) conn;
                LinkedHashMap emojiMap = k9.c_2.a;
                Matcher matcher = matchResult.a;
                String group = matcher.group();
                k9.a_2[] registered = k9.c_2.c;
                k9.e_2 result = null;
                // The lookup runs only when k9.c_2.c is non-null; otherwise j8.j_2.s gets the
                // install-first message and result stays null.
                if (registered != null) {
                    // The key is the exact matched text, so text with no map entry leaves result
                    // null.
                    l9.a_2 emoji = (l9.a_2) k9.c_2.a.get(group);
                    if (emoji != null) {
                        // The start offset and the exclusive end offset of the match go to
                        // h5.g1_2.q0, and the emoji is paired with what it returns.
                        result = new k9.e_2(emoji, h5.g1_2.q0(matcher.start(), matcher.end()));
                    }
                } else {
                    j8.j_2.s("Please install an EmojiProvider through the EmojiManager.install() method first.");
                }
                return result;
            }
            default: return Boolean.valueOf(conn == null);
        }
    }
}
