/*
 * Binds one string to a numbered DAO or matcher call so it can be passed around as a one-argument
 * Kotlin function. Each invoke switches on opcode and casts the incoming object to the type that
 * call expects. It then passes the stored string first and the cast object second, and returns the
 * call's result unchanged.
 */
package com.veldato.models;

import com.veldato.database.dao.ContactDao_Impl;
import com.veldato.database.dao.CrdtOpLogDao_Impl;
import com.veldato.database.dao.GroupDao_Impl;
import com.veldato.database.dao.GroupPeerDao_Impl;
import com.veldato.database.dao.MessageDao_Impl;
import com.veldato.database.dao.PendingFriendRequestDao_Impl;

import kotlin.jvm.functions.Function1;

import h4.a_2;

import t9.h;

public final class DaoCallFunction implements Function1 {
    /**
     * Selects the target call: values 0 through 28 have their own case, and any other value,
     * including negatives, falls to the default.
     */
    public final int opcode;
    /**
     * Passed unchanged as the first argument on every invocation.
     */
    public final String argument;

    public DaoCallFunction(String argument, int opcode) {
        this.opcode = opcode;
        this.argument = argument;
    }

    @Override
    public final Object invoke(final Object o) {
        // Opcode 0 expects an h, opcode 1 a PendingPing and every other opcode an a_2. Any other
        // input type throws ClassCastException at the cast, before the target runs.
        switch (opcode) {
            case 0:
                return AckStateTracker.matchesKey(argument, (h) o);
            case 1:
                return ((PendingPing.Companion) null).matchesKey(argument, (PendingPing) o);
            // Opcodes 2 to 7 all route to ContactDao_Impl and differ only in which query receives
            // the string.
            case 2:
                return ContactDao_Impl.queryContactByPublicKey(argument, (a_2) o);
            case 3:
                return ContactDao_Impl.queryContactExists(argument, (a_2) o);
            case 4:
                return ContactDao_Impl.queryContactByOnionAddress(argument, (a_2) o);
            case 5:
                return ContactDao_Impl.queryContactBySolanaAddress(argument, (a_2) o);
            case 6:
                return ContactDao_Impl.queryContactByX25519PublicKey(argument, (a_2) o);
            case 7:
                return ContactDao_Impl.querySearchContacts(argument, (a_2) o);
            // Opcodes 8 to 13 route to CrdtOpLogDao_Impl, 14 to 18 to GroupDao_Impl, and 19 to 21
            // to GroupPeerDao_Impl.
            case 8:
                return CrdtOpLogDao_Impl.queryOpExists(argument, (a_2) o);
            case 9:
                return CrdtOpLogDao_Impl.queryOpsForGroup(argument, (a_2) o);
            case 10:
                return CrdtOpLogDao_Impl.queryMembershipOps(argument, (a_2) o);
            case 11:
                return CrdtOpLogDao_Impl.runDeleteOpsForGroup(argument, (a_2) o);
            case 12:
                return CrdtOpLogDao_Impl.queryMaxLamport(argument, (a_2) o);
            case 13:
                return CrdtOpLogDao_Impl.queryOpCount(argument, (a_2) o);
            case 14:
                return GroupDao_Impl.deleteGroupById2(argument, (a_2) o);
            case 15:
                return GroupDao_Impl.clearUnreadCount2(argument, (a_2) o);
            case 16:
                return GroupDao_Impl.incrementUnreadCount2(argument, (a_2) o);
            case 17:
                return GroupDao_Impl.groupExists2(argument, (a_2) o);
            case 18:
                return GroupDao_Impl.getGroupById2(argument, (a_2) o);
            case 19:
                return GroupPeerDao_Impl.queryPeersForGroup(argument, (a_2) o);
            case 20:
                return GroupPeerDao_Impl.executeDeletePeersForGroup(argument, (a_2) o);
            case 21:
                return GroupPeerDao_Impl.queryGroupIdsForPeer(argument, (a_2) o);
            case 22:
                return MessageDao_Impl.markPingDeliveredUpdate(argument, (a_2) o);
            // For example, new DaoCallFunction(id, 24).invoke(x) returns
            // MessageDao_Impl.messageExistsQuery(id, (a_2) x).
            case 23:
                return MessageDao_Impl.selectByMessageId(argument, (a_2) o);
            case 24:
                return MessageDao_Impl.messageExistsQuery(argument, (a_2) o);
            case 25:
                return MessageDao_Impl.selectByCorrelationId(argument, (a_2) o);
            case 26:
                return MessageDao_Impl.deleteByMessageIdUpdate(argument, (a_2) o);
            case 27:
                return MessageDao_Impl.selectByPingId(argument, (a_2) o);
            // Opcode 28 and the default both target PendingFriendRequestDao_Impl. With opcode 99
            // and argument "k", invoke calls runQueryForKey("k", (a_2) o).
            case 28:
                return PendingFriendRequestDao_Impl.runStatementForKey(argument, (a_2) o);
            default:
                return PendingFriendRequestDao_Impl.runQueryForKey(argument, (a_2) o);
        }
    }
}
