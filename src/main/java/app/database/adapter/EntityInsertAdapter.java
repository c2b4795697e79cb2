/*
 * Pairs each of nineteen entity classes with an INSERT statement and with code that hands that
 * entity's fields to a statement object in column order. One instance serves one entity type,
 * chosen by the integer kind fixed at construction. a() switches on that kind to cast the entity
 * and pass each getter's value with a 1-based index, and b() switches on the same kind to return
 * the SQL text whose column list those indices follow. The two switches must stay in step: a
 * column added to one SQL string needs a matching call at the same position in a(). Kinds 1 and 2
 * share the Contact binding and differ only in their conflict clause.
 */
package app.database.adapter;

import com.veldato.database.entities.CallQualityLog;
import com.veldato.database.entities.Contact;
import com.veldato.database.entities.ContactKeyChain;
import com.veldato.database.entities.CrdtOpLog;
import com.veldato.database.entities.Group;
import com.veldato.database.entities.GroupPeer;
import com.veldato.database.entities.Message;
import com.veldato.database.entities.MessageReaction;
import com.veldato.database.entities.PendingFriendRequest;
import com.veldato.database.entities.PendingGroupApplyAck;
import com.veldato.database.entities.PendingGroupDelivery;
import com.veldato.database.entities.PendingPing;
import com.veldato.database.entities.PendingProfilePhoto;
import com.veldato.database.entities.PingInbox;
import com.veldato.database.entities.ReceivedId;
import com.veldato.database.entities.SkippedMessageKey;
import com.veldato.database.entities.UsedSignature;
import com.veldato.database.entities.VaultItem;
import com.veldato.database.entities.Wallet;

/**
 * Declares only the kind field, and both methods read nothing else from the instance, so one
 * object can be reused for any number of entities of its type.
 */
public final class EntityInsertAdapter extends androidx.room.e_2 {
    // Selects which entity type this adapter binds and which insert statement it uses
    public final int kind;

    /**
     * No range check is made: any int is stored, and a kind outside 0 to 18 is treated by both a()
     * and b() as the wallet branch, so kind 19 or -1 binds a Wallet and inserts into wallets.
     */
    public EntityInsertAdapter(int kind0) {
        super();
        this.kind = kind0;
    }

    /**
     * Passes every column value of entity to statement in the order of the column list that b()
     * returns for the same kind, starting at index 1. Nullable getters are tested first: a null
     * value makes the branch call f with only the index, while a present value is passed with its
     * index as the non-nullable columns are. Booleans are turned into 1 or 0 before they are
     * passed, and each branch returns straight after its last index.
     */
    @Override
    public void a(h4.c_2 statement, Object entity) {
        // The cast in each branch depends on the caller giving an entity of the class that kind
        // selects; a different class makes Java throw ClassCastException before any index is set.
        switch (this.kind) {
            case 0: {
                // Fourteen values for call_quality_logs, matched to the fourteen placeholders of
                // the INSERT OR ABORT string; none of them is tested for null.
                CallQualityLog callQualityLog = (CallQualityLog) entity;
                // Index 1 fills nullif(?, 0) in the SQL, so an id of 0 is stored as NULL, while an
                // id such as 42 is stored as 42.
                statement.d(1, callQualityLog.getId());
                statement.g(2, callQualityLog.getCallId());
                statement.g(3, callQualityLog.getContactName());
                statement.d(4, callQualityLog.getTimestamp());
                statement.d(5, callQualityLog.getDurationSeconds());
                statement.d(6, callQualityLog.getQualityScore());
                statement.d(7, callQualityLog.getTotalFrames());
                // The four percent values go through b, the same call that later takes the Double
                // selfDestructTtl and the VaultItem duration, whereas the integer and timestamp
                // columns go through d.
                statement.b(8, callQualityLog.getLatePercent());
                statement.b(9, callQualityLog.getPlcPercent());
                statement.b(10, callQualityLog.getFecSuccessPercent());
                statement.b(11, callQualityLog.getOutOfOrderPercent());
                statement.d(12, callQualityLog.getJitterBufferMs());
                statement.d(13, callQualityLog.getAudioUnderruns());
                // circuitStatsJson is passed without a null test, unlike the optional strings in
                // the other branches.
                statement.g(14, callQualityLog.getCircuitStatsJson());
                return;
            }
            case 1: {
                // Kind 1 goes with the INSERT OR REPLACE contacts statement; its binding is the
                // same as kind 2, so each new Contact column has to be added to both branches and
                // to both SQL strings at the same position.
                Contact contact = (Contact) entity;
                statement.d(1, contact.getId());
                statement.g(2, contact.getDisplayName());
                statement.g(3, contact.getSolanaAddress());
                statement.g(4, contact.getPublicKeyBase64());
                statement.g(5, contact.getX25519PublicKeyBase64());
                // Optional columns follow one pattern: a null string leads to f with only index 6,
                // a present string to g with index 6 and the value; s is reused for each optional
                // string in turn.
                String s = contact.getKyberPublicKeyBase64();
                if (s == null) {
                    statement.f(6);
                } else {
                    statement.g(6, s);
                }

                s = contact.getTorOnionAddress();
                if (s == null) {
                    statement.f(7);
                } else {
                    statement.g(7, s);
                }

                // friendRequestOnion, unlike the onion addresses around it, is passed straight to
                // g without a null test.
                statement.g(8, contact.getFriendRequestOnion());
                s = contact.getMessagingOnion();
                if (s == null) {
                    statement.f(9);
                } else {
                    statement.g(9, s);
                }

                s = contact.getVoiceOnion();
                if (s == null) {
                    statement.f(10);
                } else {
                    statement.g(10, s);
                }

                s = contact.getIpfsCid();
                if (s == null) {
                    statement.f(11);
                } else {
                    statement.g(11, s);
                }

                s = contact.getContactPin();
                if (s == null) {
                    statement.f(12);
                } else {
                    statement.g(12, s);
                }

                s = contact.getProfilePictureBase64();
                if (s == null) {
                    statement.f(13);
                } else {
                    statement.g(13, s);
                }

                statement.d(14, contact.getAddedTimestamp());
                statement.d(15, contact.getLastContactTimestamp());
                statement.d(16, contact.getTrustLevel());
                // isDistressContact is stored as an integer: true becomes 1 and false becomes 0;
                // isBlocked, needsTapSync and isPinned below follow the same rule.
                statement.d(17, (long)(contact.isDistressContact() ? 1 : 0));
                s = contact.getNotes();
                if (s == null) {
                    statement.f(18);
                } else {
                    statement.g(18, s);
                }

                statement.d(19, (long)(contact.isBlocked() ? 1 : 0));
                statement.g(20, contact.getFriendshipStatus());
                statement.d(21, (long)(contact.getNeedsTapSync() ? 1 : 0));
                statement.d(22, (long)(contact.isPinned() ? 1 : 0));
                s = contact.getNickname();
                if (s == null) {
                    statement.f(23);
                } else {
                    statement.g(23, s);
                }

                return;
            }
            case 2: {
                // Same 23 values as kind 1 in the same order; only the conflict clause of the SQL
                // for kind 2 differs, which makes an insert that clashes with a stored contact
                // keep the old row instead of replacing it.
                Contact contact = (Contact) entity;
                statement.d(1, contact.getId());
                statement.g(2, contact.getDisplayName());
                statement.g(3, contact.getSolanaAddress());
                statement.g(4, contact.getPublicKeyBase64());
                statement.g(5, contact.getX25519PublicKeyBase64());
                String s = contact.getKyberPublicKeyBase64();
                if (s == null) {
                    statement.f(6);
                } else {
                    statement.g(6, s);
                }

                s = contact.getTorOnionAddress();
                if (s == null) {
                    statement.f(7);
                } else {
                    statement.g(7, s);
                }

                statement.g(8, contact.getFriendRequestOnion());
                s = contact.getMessagingOnion();
                if (s == null) {
                    statement.f(9);
                } else {
                    statement.g(9, s);
                }

                s = contact.getVoiceOnion();
                if (s == null) {
                    statement.f(10);
                } else {
                    statement.g(10, s);
                }

                s = contact.getIpfsCid();
                if (s == null) {
                    statement.f(11);
                } else {
                    statement.g(11, s);
                }

                s = contact.getContactPin();
                if (s == null) {
                    statement.f(12);
                } else {
                    statement.g(12, s);
                }

                s = contact.getProfilePictureBase64();
                if (s == null) {
                    statement.f(13);
                } else {
                    statement.g(13, s);
                }

                statement.d(14, contact.getAddedTimestamp());
                statement.d(15, contact.getLastContactTimestamp());
                statement.d(16, contact.getTrustLevel());
                statement.d(17, (long)(contact.isDistressContact() ? 1 : 0));
                s = contact.getNotes();
                if (s == null) {
                    statement.f(18);
                } else {
                    statement.g(18, s);
                }

                statement.d(19, (long)(contact.isBlocked() ? 1 : 0));
                statement.g(20, contact.getFriendshipStatus());
                statement.d(21, (long)(contact.getNeedsTapSync() ? 1 : 0));
                statement.d(22, (long)(contact.isPinned() ? 1 : 0));
                s = contact.getNickname();
                if (s == null) {
                    statement.f(23);
                } else {
                    statement.g(23, s);
                }

                return;
            }
            case 3: {
                // Nine values for contact_key_chains, all passed without null tests; id goes
                // through nullif(?, 0) like the other numeric ids.
                ContactKeyChain contactKeyChain = (ContactKeyChain) entity;
                statement.d(1, contactKeyChain.getId());
                statement.d(2, contactKeyChain.getContactId());
                statement.g(3, contactKeyChain.getRootKeyBase64());
                statement.g(4, contactKeyChain.getSendChainKeyBase64());
                statement.g(5, contactKeyChain.getReceiveChainKeyBase64());
                statement.d(6, contactKeyChain.getSendCounter());
                statement.d(7, contactKeyChain.getReceiveCounter());
                statement.d(8, contactKeyChain.getCreatedTimestamp());
                statement.d(9, contactKeyChain.getLastEvolutionTimestamp());
                return;
            }
            case 4: {
                // The first value here is the text opId, and the SQL has no nullif, so the key
                // comes wholly from the entity; under INSERT OR IGNORE a row that breaks a
                // constraint is skipped without error.
                CrdtOpLog crdtOpLog = (CrdtOpLog) entity;
                statement.g(1, crdtOpLog.getOpId());
                statement.g(2, crdtOpLog.getGroupId());
                statement.g(3, crdtOpLog.getOpType());
                // opBytes goes through e, the call also used for the payloads of the pending group
                // rows, for signerPubKey and for messageKey.
                statement.e(4, crdtOpLog.getOpBytes());
                statement.d(5, crdtOpLog.getLamport());
                statement.d(6, crdtOpLog.getCreatedAt());
                return;
            }
            case 7: {
                // Message carries forty columns, the most of any kind; indices 1 to 40 here must
                // match the forty names in the messages SQL, where a swapped index would put a
                // value into another column.
                Message message = (Message) entity;
                statement.d(1, message.getId());
                statement.d(2, message.getContactId());
                statement.g(3, message.getMessageId());
                statement.g(4, message.getEncryptedContent());
                statement.d(5, (long)(message.isSentByMe() ? 1 : 0));
                statement.d(6, message.getTimestamp());
                statement.d(7, message.getStatus());
                statement.g(8, message.getSignatureBase64());
                statement.g(9, message.getNonceBase64());
                statement.d(10, message.getMessageNonce());
                statement.g(11, message.getMessageType());
                // voiceDuration is a nullable Integer; intValue() is only reached after the null
                // test, so a missing duration becomes a call to f(12).
                Integer num = message.getVoiceDuration();
                if (num == null) {
                    statement.f(12);
                } else {
                    statement.d(12, num.intValue());
                }

                String s = message.getVoiceFilePath();
                if (s == null) {
                    statement.f(13);
                } else {
                    statement.g(13, s);
                }

                s = message.getAttachmentType();
                if (s == null) {
                    statement.f(14);
                } else {
                    statement.g(14, s);
                }

                s = message.getAttachmentData();
                if (s == null) {
                    statement.f(15);
                } else {
                    statement.g(15, s);
                }

                statement.d(16, (long)(message.isRead() ? 1 : 0));
                // l holds each optional Long in turn, from selfDestructAt here through
                // paymentAmount at index 35, and each is tested before it is passed.
                Long l = message.getSelfDestructAt();
                if (l == null) {
                    statement.f(17);
                } else {
                    statement.d(17, l);
                }

                statement.d(18, (long)(message.getRequiresReadReceipt() ? 1 : 0));
                s = message.getPingId();
                if (s == null) {
                    statement.f(19);
                } else {
                    statement.g(19, s);
                }

                l = message.getPingTimestamp();
                if (l == null) {
                    statement.f(20);
                } else {
                    statement.d(20, l);
                }

                s = message.getEncryptedPayload();
                if (s == null) {
                    statement.f(21);
                } else {
                    statement.g(21, s);
                }

                statement.d(22, message.getRetryCount());
                l = message.getLastRetryTimestamp();
                if (l == null) {
                    statement.f(23);
                } else {
                    statement.d(23, l);
                }

                l = message.getNextRetryAtMs();
                if (l == null) {
                    statement.f(24);
                } else {
                    statement.d(24, l);
                }

                s = message.getLastError();
                if (s == null) {
                    statement.f(25);
                } else {
                    statement.g(25, s);
                }

                statement.d(26, (long)(message.getPingDelivered() ? 1 : 0));
                statement.d(27, (long)(message.getMessageDelivered() ? 1 : 0));
                statement.d(28, (long)(message.getTapDelivered() ? 1 : 0));
                // pongDelivered is a Boolean that may be null, so it has three outcomes rather
                // than two: true gives bl = 1 and d(29, 1), false gives bl = 0 and d(29, 0), and
                // null leaves bl null and calls f(29).
                Boolean pongInt = message.getPongDelivered();
                // The conditional maps the Boolean to an Integer before the null test, which keeps
                // the null case apart from false.
                Integer bl = pongInt != null ? (int)(pongInt ? 1 : 0) : null;
                if (bl == null) {
                    statement.f(29);
                } else {
                    statement.d(29, bl.intValue());
                }

                s = message.getPingWireBytes();
                if (s == null) {
                    statement.f(30);
                } else {
                    statement.g(30, s);
                }

                s = message.getPaymentQuoteJson();
                if (s == null) {
                    statement.f(31);
                } else {
                    statement.g(31, s);
                }

                s = message.getPaymentStatus();
                if (s == null) {
                    statement.f(32);
                } else {
                    statement.g(32, s);
                }

                s = message.getTxSignature();
                if (s == null) {
                    statement.f(33);
                } else {
                    statement.g(33, s);
                }

                s = message.getPaymentToken();
                if (s == null) {
                    statement.f(34);
                } else {
                    statement.g(34, s);
                }

                l = message.getPaymentAmount();
                if (l == null) {
                    statement.f(35);
                } else {
                    statement.d(35, l);
                }

                s = message.getCorrelationId();
                if (s == null) {
                    statement.f(36);
                } else {
                    statement.g(36, s);
                }

                s = message.getReplyToMessageId();
                if (s == null) {
                    statement.f(37);
                } else {
                    statement.g(37, s);
                }

                statement.d(38, (long)(message.isEdited() ? 1 : 0));
                // selfDestructTtl is a nullable Double; a present value goes to b like the percent
                // values of kind 0.
                Double duration = message.getSelfDestructTtl();
                if (duration == null) {
                    statement.f(39);
                } else {
                    statement.b(39, duration);
                }

                // isPinned closes the list at index 40, the last column of the messages SQL.
                statement.d(40, (long)(message.isPinned() ? 1 : 0));
                return;
            }
            case 8: {
                // Eight values, none tested for null; under the REPLACE statement a reaction row
                // that clashes with a stored one takes its place, and isRemoved is kept as 1 or 0.
                MessageReaction messageReaction = (MessageReaction) entity;
                statement.d(1, messageReaction.getId());
                statement.d(2, messageReaction.getContactId());
                statement.g(3, messageReaction.getTargetMessageId());
                statement.g(4, messageReaction.getReactorPubKey());
                statement.g(5, messageReaction.getEmoji());
                statement.d(6, (long)(messageReaction.isRemoved() ? 1 : 0));
                statement.d(7, messageReaction.getCreatedAt());
                statement.d(8, messageReaction.getUpdatedAt());
                return;
            }
            case 9: {
                // Twenty values for pending_friend_requests; nine are optional and take the null
                // branch, the rest are passed directly.
                PendingFriendRequest pendingFriendRequest = (PendingFriendRequest) entity;
                statement.d(1, pendingFriendRequest.getId());
                statement.g(2, pendingFriendRequest.getRecipientOnion());
                String s = pendingFriendRequest.getRecipientPin();
                if (s == null) {
                    statement.f(3);
                } else {
                    statement.g(3, s);
                }

                statement.d(4, pendingFriendRequest.getPhase());
                statement.g(5, pendingFriendRequest.getDirection());
                statement.d(6, (long)(pendingFriendRequest.getNeedsRetry() ? 1 : 0));
                statement.d(7, (long)(pendingFriendRequest.isCompleted() ? 1 : 0));
                statement.d(8, (long)(pendingFriendRequest.isFailed() ? 1 : 0));
                Long l = pendingFriendRequest.getLastSentAt();
                if (l == null) {
                    statement.f(9);
                } else {
                    statement.d(9, l);
                }

                // nextRetryAt is passed without a null test, whereas lastSentAt just above may be
                // null; retryCount is likewise always passed.
                statement.d(10, pendingFriendRequest.getNextRetryAt());
                statement.d(11, pendingFriendRequest.getRetryCount());
                s = pendingFriendRequest.getPhase1PayloadJson();
                if (s == null) {
                    statement.f(12);
                } else {
                    statement.g(12, s);
                }

                s = pendingFriendRequest.getPhase2PayloadBase64();
                if (s == null) {
                    statement.f(13);
                } else {
                    statement.g(13, s);
                }

                s = pendingFriendRequest.getContactCardJson();
                if (s == null) {
                    statement.f(14);
                } else {
                    statement.g(14, s);
                }

                s = pendingFriendRequest.getHybridSharedSecretBase64();
                if (s == null) {
                    statement.f(15);
                } else {
                    statement.g(15, s);
                }

                statement.d(16, pendingFriendRequest.getCreatedAt());
                l = pendingFriendRequest.getCompletedAt();
                if (l == null) {
                    statement.f(17);
                } else {
                    statement.d(17, l);
                }

                // contactId is a nullable Long here, unlike the contactId of the message, reaction
                // and key-chain rows, which is passed without a test.
                l = pendingFriendRequest.getContactId();
                if (l == null) {
                    statement.f(18);
                } else {
                    statement.d(18, l);
                }

                s = pendingFriendRequest.getLeaseToken();
                if (s == null) {
                    statement.f(19);
                } else {
                    statement.g(19, s);
                }

                // leaseExpiresAt is passed without a null test, even though leaseToken before it
                // may be null.
                statement.d(20, pendingFriendRequest.getLeaseExpiresAt());
                return;
            }
            case 10: {
                // No id column: all eight values come from the entity, and under INSERT OR REPLACE
                // a clash with a stored row replaces that row.
                PendingGroupApplyAck pendingGroupApplyAck = (PendingGroupApplyAck) entity;
                statement.g(1, pendingGroupApplyAck.getGroupId());
                statement.g(2, pendingGroupApplyAck.getAuthorDeviceIdHex());
                statement.d(3, pendingGroupApplyAck.getLamport());
                statement.g(4, pendingGroupApplyAck.getTargetPeerPubkeyHex());
                statement.e(5, pendingGroupApplyAck.getPayload());
                statement.d(6, pendingGroupApplyAck.getAttemptCount());
                statement.d(7, pendingGroupApplyAck.getNextRetryAt());
                statement.d(8, pendingGroupApplyAck.getCreatedAt());
                return;
            }
            case 11: {
                // Same shape as kind 10 except for a leading id through nullif(?, 0) and an INSERT
                // OR ABORT statement, so a clash stops the statement with an error instead of
                // replacing a row.
                PendingGroupDelivery pendingGroupDelivery = (PendingGroupDelivery) entity;
                statement.d(1, pendingGroupDelivery.getId());
                statement.g(2, pendingGroupDelivery.getGroupId());
                statement.g(3, pendingGroupDelivery.getTargetPubkeyHex());
                statement.d(4, pendingGroupDelivery.getWireType());
                statement.e(5, pendingGroupDelivery.getPayload());
                statement.d(6, pendingGroupDelivery.getAttemptCount());
                statement.d(7, pendingGroupDelivery.getNextRetryAt());
                statement.d(8, pendingGroupDelivery.getCreatedAt());
                return;
            }
            case 12: {
                // Four values keyed by the text pingId with no nullif; signerPubKey goes through e
                // and the two elapsed times through d.
                PendingPing pendingPing = (PendingPing) entity;
                statement.g(1, pendingPing.getPingId());
                statement.e(2, pendingPing.getSignerPubKey());
                statement.d(3, pendingPing.getCreatedAtElapsed());
                statement.d(4, pendingPing.getExpiresAtElapsed());
                return;
            }
            case 13: {
                // Four numeric values with contactId first and no nullif, so a contactId of 0 is
                // stored as 0; INSERT OR IGNORE leaves a clashing row, with its retryCount and
                // nextRetryAtMs, as it was.
                PendingProfilePhoto pendingProfilePhoto = (PendingProfilePhoto) entity;
                statement.d(1, pendingProfilePhoto.getContactId());
                statement.d(2, pendingProfilePhoto.getRetryCount());
                statement.d(3, pendingProfilePhoto.getNextRetryAtMs());
                statement.d(4, pendingProfilePhoto.getCreatedAtMs());
                return;
            }
            case 14: {
                // Thirteen values for ping_inbox; six are optional, five Long timestamps and the
                // wire-bytes string, and each null one calls f with its index.
                PingInbox pingInbox = (PingInbox) entity;
                statement.g(1, pingInbox.getPingId());
                statement.d(2, pingInbox.getContactId());
                statement.d(3, pingInbox.getState());
                statement.d(4, pingInbox.getFirstSeenAt());
                statement.d(5, pingInbox.getLastUpdatedAt());
                statement.d(6, pingInbox.getLastPingAt());
                Long l = pingInbox.getPingAckedAt();
                if (l == null) {
                    statement.f(7);
                } else {
                    statement.d(7, l);
                }

                l = pingInbox.getPongSentAt();
                if (l == null) {
                    statement.f(8);
                } else {
                    statement.d(8, l);
                }

                l = pingInbox.getMsgAckedAt();
                if (l == null) {
                    statement.f(9);
                } else {
                    statement.d(9, l);
                }

                statement.d(10, pingInbox.getAttemptCount());
                String s = pingInbox.getPingWireBytesBase64();
                if (s == null) {
                    statement.f(11);
                } else {
                    statement.g(11, s);
                }

                l = pingInbox.getDownloadQueuedAt();
                if (l == null) {
                    statement.f(12);
                } else {
                    statement.d(12, l);
                }

                l = pingInbox.getLastPongSentAt();
                if (l == null) {
                    statement.f(13);
                } else {
                    statement.d(13, l);
                }

                return;
            }
            case 18: {
                // VaultItem uses a text id with no nullif; of its eight values only id, type and
                // createdAtMs are passed without a null test.
                VaultItem vaultItem = (VaultItem) entity;
                statement.g(1, vaultItem.getId());
                statement.g(2, vaultItem.getType());
                String s = vaultItem.getData();
                if (s == null) {
                    statement.f(3);
                } else {
                    statement.g(3, s);
                }

                s = vaultItem.getFileName();
                if (s == null) {
                    statement.f(4);
                } else {
                    statement.g(4, s);
                }

                // duration is a nullable Double and, when present, goes to b like the other
                // fractional values.
                Double duration = vaultItem.getDuration();
                if (duration == null) {
                    statement.f(5);
                } else {
                    statement.b(5, duration);
                }

                s = vaultItem.getSenderName();
                if (s == null) {
                    statement.f(6);
                } else {
                    statement.g(6, s);
                }

                Long l = vaultItem.getSourceTimestamp();
                if (l == null) {
                    statement.f(7);
                } else {
                    statement.d(7, l);
                }

                statement.d(8, vaultItem.getCreatedAtMs());
                return;
            }
            case 5: {
                // Group rows are keyed by the text groupId with no nullif; three optional strings
                // take the null branch and the flags become 1 or 0.
                Group group = (Group) entity;
                statement.g(1, group.getGroupId());
                statement.g(2, group.getName());
                statement.g(3, group.getGroupSecretB64());
                String s = group.getGroupIcon();
                if (s == null) {
                    statement.f(4);
                } else {
                    statement.g(4, s);
                }

                statement.d(5, group.getCreatedAt());
                statement.d(6, group.getLastActivityTimestamp());
                statement.d(7, (long)(group.isMuted() ? 1 : 0));
                s = group.getDescription();
                if (s == null) {
                    statement.f(8);
                } else {
                    statement.g(8, s);
                }

                statement.d(9, group.getMemberCount());
                s = group.getLastMessagePreview();
                if (s == null) {
                    statement.f(10);
                } else {
                    statement.g(10, s);
                }

                statement.d(11, (long)(group.isPendingInvite() ? 1 : 0));
                statement.d(12, (long)(group.isPinned() ? 1 : 0));
                statement.d(13, group.getUnreadCount());
                return;
            }
            case 6: {
                // GroupPeer pairs nullif(?, 0) with INSERT OR REPLACE: an id of 0 is stored as
                // NULL, while a non-zero id that clashes with a stored row replaces that row.
                GroupPeer groupPeer = (GroupPeer) entity;
                statement.d(1, groupPeer.getId());
                statement.g(2, groupPeer.getGroupId());
                statement.g(3, groupPeer.getPubkeyHex());
                statement.g(4, groupPeer.getX25519PubkeyHex());
                statement.g(5, groupPeer.getMessagingOnion());
                statement.g(6, groupPeer.getDisplayName());
                statement.d(7, groupPeer.getAddedAt());
                String s = groupPeer.getProfilePictureBase64();
                if (s == null) {
                    statement.f(8);
                } else {
                    statement.g(8, s);
                }

                return;
            }
            case 15: {
                // Five values under INSERT OR IGNORE; processed becomes 1 or 0, and a clashing row
                // is kept unchanged.
                ReceivedId receivedId = (ReceivedId) entity;
                statement.d(1, receivedId.getId());
                statement.g(2, receivedId.getReceivedId());
                statement.g(3, receivedId.getIdType());
                statement.d(4, receivedId.getReceivedTimestamp());
                statement.d(5, (long)(receivedId.getProcessed() ? 1 : 0));
                return;
            }
            case 16: {
                // id is text here and sits in a plain placeholder, so unlike most ids it is never
                // turned into NULL; messageKey goes through e.
                SkippedMessageKey skippedMessageKey = (SkippedMessageKey) entity;
                statement.g(1, skippedMessageKey.getId());
                statement.d(2, skippedMessageKey.getContactId());
                statement.d(3, skippedMessageKey.getSequence());
                statement.e(4, skippedMessageKey.getMessageKey());
                statement.d(5, skippedMessageKey.getTimestamp());
                return;
            }
            case 17: {
                // Six values, none optional; under INSERT OR IGNORE a clashing insert adds nothing
                // and raises no error.
                UsedSignature usedSignature = (UsedSignature) entity;
                statement.d(1, usedSignature.getId());
                statement.g(2, usedSignature.getSignature());
                statement.g(3, usedSignature.getQuoteId());
                statement.g(4, usedSignature.getToken());
                statement.d(5, usedSignature.getAmount());
                statement.d(6, usedSignature.getUsedAt());
                return;
            }
            // The default branch, not a numbered case, handles Wallet, so it runs for kind 19 and
            // for every other value outside 0 to 18.
            default: {
                Wallet wallet = (Wallet) entity;
                statement.g(1, wallet.getWalletId());
                statement.g(2, wallet.getName());
                statement.g(3, wallet.getSolanaAddress());
                statement.d(4, (long)(wallet.isMainWallet() ? 1 : 0));
                statement.d(5, wallet.getCreatedAt());
                statement.d(6, wallet.getLastUsedAt());
                return;
            }
        }
    }

    /**
     * Returns the SQL text for kind; each string lists its columns in the order a() passes
     * indices, and its placeholder count equals the number of values a() passes, such as 14 for
     * kind 0 and 40 for kind 7.
     */
    @Override
    public String b() {
        // Cases here are in numeric order while those in a() are not; the mapping is the same kind
        // for kind, and the default again means wallets.
        switch (this.kind) {
            case 0:
                // OR ABORT makes a constraint clash fail this statement and undo the statement's
                // own changes.
                return "INSERT OR ABORT INTO `call_quality_logs` (`id`,`callId`,`contactName`,`timestamp`,`durationSeconds`,`qualityScore`,`totalFrames`,`latePercent`,`plcPercent`,`fecSuccessPercent`,`outOfOrderPercent`,`jitterBufferMs`,`audioUnderruns`,`circuitStatsJson`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 1:
                // OR REPLACE deletes any row that clashes on a unique or primary key and then
                // inserts the new one.
                return "INSERT OR REPLACE INTO `contacts` (`id`,`displayName`,`solanaAddress`,`publicKeyBase64`,`x25519PublicKeyBase64`,`kyberPublicKeyBase64`,`torOnionAddress`,`friendRequestOnion`,`messagingOnion`,`voiceOnion`,`ipfsCid`,`contactPin`,`profilePictureBase64`,`addedTimestamp`,`lastContactTimestamp`,`trustLevel`,`isDistressContact`,`notes`,`isBlocked`,`friendshipStatus`,`needsTapSync`,`isPinned`,`nickname`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 2:
                // Same columns as kind 1 but OR IGNORE, so a clashing row is kept and the new one
                // is dropped without error.
                return "INSERT OR IGNORE INTO `contacts` (`id`,`displayName`,`solanaAddress`,`publicKeyBase64`,`x25519PublicKeyBase64`,`kyberPublicKeyBase64`,`torOnionAddress`,`friendRequestOnion`,`messagingOnion`,`voiceOnion`,`ipfsCid`,`contactPin`,`profilePictureBase64`,`addedTimestamp`,`lastContactTimestamp`,`trustLevel`,`isDistressContact`,`notes`,`isBlocked`,`friendshipStatus`,`needsTapSync`,`isPinned`,`nickname`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 3:
                return "INSERT OR IGNORE INTO `contact_key_chains` (`id`,`contactId`,`rootKeyBase64`,`sendChainKeyBase64`,`receiveChainKeyBase64`,`sendCounter`,`receiveCounter`,`createdTimestamp`,`lastEvolutionTimestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            case 4:
                // No nullif here: opId is text and is stored as given.
                return "INSERT OR IGNORE INTO `crdt_op_log` (`opId`,`groupId`,`opType`,`opBytes`,`lamport`,`createdAt`) VALUES (?,?,?,?,?,?)";
            case 5:
                return "INSERT OR REPLACE INTO `groups` (`groupId`,`name`,`groupSecretB64`,`groupIcon`,`createdAt`,`lastActivityTimestamp`,`isMuted`,`description`,`memberCount`,`lastMessagePreview`,`isPendingInvite`,`isPinned`,`unreadCount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 6:
                return "INSERT OR REPLACE INTO `group_peers` (`id`,`groupId`,`pubkeyHex`,`x25519PubkeyHex`,`messagingOnion`,`displayName`,`addedAt`,`profilePictureBase64`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            case 7:
                // OR IGNORE keeps an already stored message when the new row clashes with it.
                return "INSERT OR IGNORE INTO `messages` (`id`,`contactId`,`messageId`,`encryptedContent`,`isSentByMe`,`timestamp`,`status`,`signatureBase64`,`nonceBase64`,`messageNonce`,`messageType`,`voiceDuration`,`voiceFilePath`,`attachmentType`,`attachmentData`,`isRead`,`selfDestructAt`,`requiresReadReceipt`,`pingId`,`pingTimestamp`,`encryptedPayload`,`retryCount`,`lastRetryTimestamp`,`nextRetryAtMs`,`lastError`,`pingDelivered`,`messageDelivered`,`tapDelivered`,`pongDelivered`,`pingWireBytes`,`paymentQuoteJson`,`paymentStatus`,`txSignature`,`paymentToken`,`paymentAmount`,`correlationId`,`replyToMessageId`,`isEdited`,`selfDestructTtl`,`isPinned`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 8:
                return "INSERT OR REPLACE INTO `message_reactions` (`id`,`contactId`,`targetMessageId`,`reactorPubKey`,`emoji`,`isRemoved`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            case 9:
                return "INSERT OR REPLACE INTO `pending_friend_requests` (`id`,`recipientOnion`,`recipientPin`,`phase`,`direction`,`needsRetry`,`isCompleted`,`isFailed`,`lastSentAt`,`nextRetryAt`,`retryCount`,`phase1PayloadJson`,`phase2PayloadBase64`,`contactCardJson`,`hybridSharedSecretBase64`,`createdAt`,`completedAt`,`contactId`,`leaseToken`,`leaseExpiresAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 10:
                return "INSERT OR REPLACE INTO `pending_group_apply_ack` (`groupId`,`authorDeviceIdHex`,`lamport`,`targetPeerPubkeyHex`,`payload`,`attemptCount`,`nextRetryAt`,`createdAt`) VALUES (?,?,?,?,?,?,?,?)";
            case 11:
                // Like call_quality_logs, this table uses OR ABORT, so a clash is reported as an
                // error rather than skipped.
                return "INSERT OR ABORT INTO `pending_group_delivery` (`id`,`groupId`,`targetPubkeyHex`,`wireType`,`payload`,`attemptCount`,`nextRetryAt`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            case 12:
                return "INSERT OR REPLACE INTO `pending_pings` (`pingId`,`signerPubKey`,`createdAtElapsed`,`expiresAtElapsed`) VALUES (?,?,?,?)";
            case 13:
                return "INSERT OR IGNORE INTO `pending_profile_photo` (`contactId`,`retryCount`,`nextRetryAtMs`,`createdAtMs`) VALUES (?,?,?,?)";
            case 14:
                return "INSERT OR IGNORE INTO `ping_inbox` (`pingId`,`contactId`,`state`,`firstSeenAt`,`lastUpdatedAt`,`lastPingAt`,`pingAckedAt`,`pongSentAt`,`msgAckedAt`,`attemptCount`,`pingWireBytesBase64`,`downloadQueuedAt`,`lastPongSentAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 15:
                return "INSERT OR IGNORE INTO `received_ids` (`id`,`receivedId`,`idType`,`receivedTimestamp`,`processed`) VALUES (nullif(?, 0),?,?,?,?)";
            case 16:
                // OR REPLACE with a plain id placeholder: a key that is already stored has its row
                // replaced.
                return "INSERT OR REPLACE INTO `skipped_message_keys` (`id`,`contactId`,`sequence`,`messageKey`,`timestamp`) VALUES (?,?,?,?,?)";
            case 17:
                return "INSERT OR IGNORE INTO `used_signatures` (`id`,`signature`,`quoteId`,`token`,`amount`,`usedAt`) VALUES (nullif(?, 0),?,?,?,?,?)";
            case 18:
                return "INSERT OR REPLACE INTO `vault_items` (`id`,`type`,`data`,`fileName`,`duration`,`senderName`,`sourceTimestamp`,`createdAtMs`) VALUES (?,?,?,?,?,?,?,?)";
            // Reached for kind 19 and for any unlisted kind, matching the Wallet branch of a().
            default:
                return "INSERT OR REPLACE INTO `wallets` (`walletId`,`name`,`solanaAddress`,`isMainWallet`,`createdAt`,`lastUsedAt`) VALUES (?,?,?,?,?,?)";
        }
    }
}
