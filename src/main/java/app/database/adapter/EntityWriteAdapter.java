/*
 * Gives Room the SQL text and the parameter binding for deleting or updating rows in six tables:
 * contacts, contact key chains, groups, messages, pending friend requests and wallets. Room
 * prepares a statement from createQuery and fills its placeholders with bind. Both methods switch
 * on the same kind, so the bind branch for a kind must fill exactly the placeholders of that
 * kind's query, in order. Update branches bind every column in SET order, then bind the key a
 * second time for the WHERE clause.
 */
package app.database.adapter;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.sqlite.SQLiteStatement;
import com.veldato.database.entities.Contact;
import com.veldato.database.entities.ContactKeyChain;
import com.veldato.database.entities.Group;
import com.veldato.database.entities.Message;
import com.veldato.database.entities.PendingFriendRequest;
import com.veldato.database.entities.Wallet;

public final class EntityWriteAdapter extends EntityDeleteOrUpdateAdapter {
    // Even kinds delete a row by its key, odd kinds update the whole row.
    public final int kind;

    /**
     * The kind is fixed for the adapter's lifetime, so one instance serves one table and one
     * operation: 0 and 1 are contacts, 2 and 3 key chains, 4 and 5 groups, 6 and 7 messages, 8 and
     * 9 friend requests, and 10 and anything else wallets.
     */
    public EntityWriteAdapter(int kind) {
        this.kind = kind;
    }

    /**
     * Casts the entity to the class that matches the kind, so an entity of another type throws
     * ClassCastException before anything is bound; parameter indices are 1-based, as in SQLite.
     */
    @Override
    public final void bind(SQLiteStatement statement, Object entity) {
        // Values outside 0 to 10, including negatives, land in the wallet update branch both here
        // and in createQuery, so the query and its binding still agree for them.
        switch (kind) {
            case 0: {
                // A contact delete needs only the numeric id in parameter 1, matching the single
                // placeholder of the DELETE statement.
                Contact contact = (Contact) entity;
                long _tmp = contact.getId();
                statement.bindLong(1, _tmp);
                break;
            }
            case 1: {
                // The contact update has 24 placeholders: 23 SET columns starting with id, then
                // the id again in the WHERE clause at index 24.
                Contact contact = (Contact) entity;
                long _tmp_1 = contact.getId();
                statement.bindLong(1, _tmp_1);
                // displayName, solanaAddress and both public keys are bound with bindText and no
                // null branch, so the code relies on these getters returning non-null text.
                statement.bindText(2, contact.getDisplayName());
                statement.bindText(3, contact.getSolanaAddress());
                statement.bindText(4, contact.getPublicKeyBase64());
                statement.bindText(5, contact.getX25519PublicKeyBase64());
                // A nullable text column gets SQL NULL when its getter returns null, instead of
                // null being passed to bindText; the same two-way pattern repeats for every
                // optional field below.
                String _tmp_2 = contact.getKyberPublicKeyBase64();
                if (_tmp_2 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, _tmp_2);
                }

                String _tmp_3 = contact.getTorOnionAddress();
                if (_tmp_3 == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindText(7, _tmp_3);
                }

                // The friend-request onion is bound directly, while the onion columns around it
                // are null-checked, so only this one is treated as always present.
                statement.bindText(8, contact.getFriendRequestOnion());
                String _tmp_4 = contact.getMessagingOnion();
                if (_tmp_4 == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindText(9, _tmp_4);
                }

                String _tmp_5 = contact.getVoiceOnion();
                if (_tmp_5 == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindText(10, _tmp_5);
                }

                String _tmp_6 = contact.getIpfsCid();
                if (_tmp_6 == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindText(11, _tmp_6);
                }

                String _tmp_7 = contact.getContactPin();
                if (_tmp_7 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindText(12, _tmp_7);
                }

                String _tmp_8 = contact.getProfilePictureBase64();
                if (_tmp_8 == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindText(13, _tmp_8);
                }

                // The timestamps and the trust level are read as primitives, so they cannot be
                // null and are always bound as integers.
                long _tmp_9 = contact.getAddedTimestamp();
                statement.bindLong(14, _tmp_9);
                long _tmp_10 = contact.getLastContactTimestamp();
                statement.bindLong(15, _tmp_10);
                long _tmp_11 = contact.getTrustLevel();
                statement.bindLong(16, _tmp_11);
                // SQLite has no boolean type, so each flag is stored as 1 for true and 0 for
                // false; a contact with isDistressContact true gets 1 at index 17.
                int _tmp_12 = contact.isDistressContact() ? 1 : 0;
                statement.bindLong(17, (long) _tmp_12);
                String _tmp_13 = contact.getNotes();
                if (_tmp_13 == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindText(18, _tmp_13);
                }

                int _tmp_14 = contact.isBlocked() ? 1 : 0;
                statement.bindLong(19, (long) _tmp_14);
                statement.bindText(20, contact.getFriendshipStatus());
                int _tmp_15 = contact.getNeedsTapSync() ? 1 : 0;
                statement.bindLong(21, (long) _tmp_15);
                int _tmp_16 = contact.isPinned() ? 1 : 0;
                statement.bindLong(22, (long) _tmp_16);
                String _tmp_17 = contact.getNickname();
                if (_tmp_17 == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindText(23, _tmp_17);
                }

                // Index 24 is the WHERE id, read from the same getter as index 1, so SET rewrites
                // the key to its existing value and the entity's id alone decides which row is
                // overwritten.
                long _tmp_18 = contact.getId();
                statement.bindLong(24, _tmp_18);
                break;
            }
            case 2: {
                // Key-chain delete, keyed by the numeric id in parameter 1.
                ContactKeyChain chain = (ContactKeyChain) entity;
                long _tmp_19 = chain.getId();
                statement.bindLong(1, _tmp_19);
                break;
            }
            case 3: {
                // The key-chain update binds 10 parameters: 9 SET columns from id to
                // lastEvolutionTimestamp, then the id for WHERE.
                ContactKeyChain chain = (ContactKeyChain) entity;
                long _tmp = chain.getId();
                statement.bindLong(1, _tmp);
                long _tmp_1 = chain.getContactId();
                statement.bindLong(2, _tmp_1);
                // The root, send and receive chain keys are bound as text without null checks.
                statement.bindText(3, chain.getRootKeyBase64());
                statement.bindText(4, chain.getSendChainKeyBase64());
                statement.bindText(5, chain.getReceiveChainKeyBase64());
                // The send and receive counters go to indices 6 and 7 in that order, matching
                // sendCounter then receiveCounter in the query.
                long _tmp_2 = chain.getSendCounter();
                statement.bindLong(6, _tmp_2);
                long _tmp_3 = chain.getReceiveCounter();
                statement.bindLong(7, _tmp_3);
                long _tmp_4 = chain.getCreatedTimestamp();
                statement.bindLong(8, _tmp_4);
                long _tmp_5 = chain.getLastEvolutionTimestamp();
                statement.bindLong(9, _tmp_5);
                long _tmp_6 = chain.getId();
                statement.bindLong(10, _tmp_6);
                break;
            }
            case 4: {
                // Groups are keyed by the text groupId, so the delete binds text rather than a
                // number at parameter 1.
                Group group = (Group) entity;
                statement.bindText(1, group.getGroupId());
                break;
            }
            case 5: {
                // The group update binds 14 parameters: groupId, then 12 more SET columns through
                // unreadCount, then groupId again at index 14 for WHERE.
                Group group = (Group) entity;
                statement.bindText(1, group.getGroupId());
                statement.bindText(2, group.getName());
                // The group secret is bound as non-null text; the icon after it may be NULL.
                statement.bindText(3, group.getGroupSecretB64());
                String _tmp = group.getGroupIcon();
                if (_tmp == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, _tmp);
                }

                long _tmp_1 = group.getCreatedAt();
                statement.bindLong(5, _tmp_1);
                long _tmp_2 = group.getLastActivityTimestamp();
                statement.bindLong(6, _tmp_2);
                int _tmp_3 = group.isMuted() ? 1 : 0;
                statement.bindLong(7, (long) _tmp_3);
                String _tmp_4 = group.getDescription();
                if (_tmp_4 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindText(8, _tmp_4);
                }

                // Member count and unread count are primitives, so they are always bound as
                // integers and never as NULL.
                long _tmp_5 = group.getMemberCount();
                statement.bindLong(9, _tmp_5);
                String _tmp_6 = group.getLastMessagePreview();
                if (_tmp_6 == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindText(10, _tmp_6);
                }

                // The pending-invite and pinned flags become 1 or 0 at indices 11 and 12.
                int _tmp_7 = group.isPendingInvite() ? 1 : 0;
                statement.bindLong(11, (long) _tmp_7);
                int _tmp_8 = group.isPinned() ? 1 : 0;
                statement.bindLong(12, (long) _tmp_8);
                long _tmp_9 = group.getUnreadCount();
                statement.bindLong(13, _tmp_9);
                statement.bindText(14, group.getGroupId());
                break;
            }
            case 6: {
                // Message delete, keyed by numeric id.
                Message message = (Message) entity;
                long _tmp = message.getId();
                statement.bindLong(1, _tmp);
                break;
            }
            case 7: {
                // The message update is the widest: 40 SET columns from id to isPinned, then the
                // id again at index 41 for WHERE.
                Message message = (Message) entity;
                long _tmp = message.getId();
                statement.bindLong(1, _tmp);
                long _tmp_1 = message.getContactId();
                statement.bindLong(2, _tmp_1);
                // Message id, encrypted content, signature, nonce and message type are bound as
                // text without null checks.
                statement.bindText(3, message.getMessageId());
                statement.bindText(4, message.getEncryptedContent());
                int _tmp_2 = message.isSentByMe() ? 1 : 0;
                statement.bindLong(5, (long) _tmp_2);
                long _tmp_3 = message.getTimestamp();
                statement.bindLong(6, _tmp_3);
                long _tmp_4 = message.getStatus();
                statement.bindLong(7, _tmp_4);
                statement.bindText(8, message.getSignatureBase64());
                statement.bindText(9, message.getNonceBase64());
                long _tmp_5 = message.getMessageNonce();
                statement.bindLong(10, _tmp_5);
                statement.bindText(11, message.getMessageType());
                // The voice duration is a boxed Integer: null becomes SQL NULL; otherwise it is
                // unboxed and widened to long, so 42 is stored as the integer 42.
                Integer _tmp_6 = message.getVoiceDuration();
                if (_tmp_6 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindLong(12, (long) _tmp_6);
                }

                String _tmp_7 = message.getVoiceFilePath();
                if (_tmp_7 == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindText(13, _tmp_7);
                }

                String _tmp_8 = message.getAttachmentType();
                if (_tmp_8 == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindText(14, _tmp_8);
                }

                String _tmp_9 = message.getAttachmentData();
                if (_tmp_9 == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindText(15, _tmp_9);
                }

                int _tmp_10 = message.isRead() ? 1 : 0;
                statement.bindLong(16, (long) _tmp_10);
                // Boxed Long fields such as selfDestructAt are optional: null stores SQL NULL, and
                // any other value is unboxed with longValue.
                Long _tmp_11 = message.getSelfDestructAt();
                if (_tmp_11 == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindLong(17, _tmp_11.longValue());
                }

                int _tmp_12 = message.getRequiresReadReceipt() ? 1 : 0;
                statement.bindLong(18, (long) _tmp_12);
                String _tmp_13 = message.getPingId();
                if (_tmp_13 == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindText(19, _tmp_13);
                }

                Long _tmp_14 = message.getPingTimestamp();
                if (_tmp_14 == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindLong(20, _tmp_14.longValue());
                }

                String _tmp_15 = message.getEncryptedPayload();
                if (_tmp_15 == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindText(21, _tmp_15);
                }

                // The retry count is a primitive and always bound, while the last and next retry
                // times beside it are nullable.
                long _tmp_16 = message.getRetryCount();
                statement.bindLong(22, _tmp_16);
                Long _tmp_17 = message.getLastRetryTimestamp();
                if (_tmp_17 == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindLong(23, _tmp_17.longValue());
                }

                Long _tmp_18 = message.getNextRetryAtMs();
                if (_tmp_18 == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindLong(24, _tmp_18.longValue());
                }

                String _tmp_19 = message.getLastError();
                if (_tmp_19 == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindText(25, _tmp_19);
                }

                // The ping, message and tap delivery flags are plain booleans, stored as 1 or 0 at
                // indices 26 to 28.
                int _tmp_20 = message.getPingDelivered() ? 1 : 0;
                statement.bindLong(26, (long) _tmp_20);
                int _tmp_21 = message.getMessageDelivered() ? 1 : 0;
                statement.bindLong(27, (long) _tmp_21);
                int _tmp_22 = message.getTapDelivered() ? 1 : 0;
                statement.bindLong(28, (long) _tmp_22);
                // Pong delivery has three states: null stays NULL, true becomes 1 and false
                // becomes 0. The value passes through a nullable Integer so the null case is not
                // forced to 0.
                Boolean _tmp_23 = message.getPongDelivered();
                Integer _tmp_24 = null;
                if (_tmp_23 != null) {
                    _tmp_24 = _tmp_23 ? 1 : 0;
                }

                if (_tmp_24 == null) {
                    statement.bindNull(29);
                } else {
                    statement.bindLong(29, (long) _tmp_24);
                }

                String _tmp_25 = message.getPingWireBytes();
                if (_tmp_25 == null) {
                    statement.bindNull(30);
                } else {
                    statement.bindText(30, _tmp_25);
                }

                String _tmp_26 = message.getPaymentQuoteJson();
                if (_tmp_26 == null) {
                    statement.bindNull(31);
                } else {
                    statement.bindText(31, _tmp_26);
                }

                String _tmp_27 = message.getPaymentStatus();
                if (_tmp_27 == null) {
                    statement.bindNull(32);
                } else {
                    statement.bindText(32, _tmp_27);
                }

                String _tmp_28 = message.getTxSignature();
                if (_tmp_28 == null) {
                    statement.bindNull(33);
                } else {
                    statement.bindText(33, _tmp_28);
                }

                String _tmp_29 = message.getPaymentToken();
                if (_tmp_29 == null) {
                    statement.bindNull(34);
                } else {
                    statement.bindText(34, _tmp_29);
                }

                // The payment amount is a nullable Long, so a missing amount stores NULL rather
                // than 0.
                Long _tmp_30 = message.getPaymentAmount();
                if (_tmp_30 == null) {
                    statement.bindNull(35);
                } else {
                    statement.bindLong(35, _tmp_30.longValue());
                }

                String _tmp_31 = message.getCorrelationId();
                if (_tmp_31 == null) {
                    statement.bindNull(36);
                } else {
                    statement.bindText(36, _tmp_31);
                }

                String _tmp_32 = message.getReplyToMessageId();
                if (_tmp_32 == null) {
                    statement.bindNull(37);
                } else {
                    statement.bindText(37, _tmp_32);
                }

                int _tmp_33 = message.isEdited() ? 1 : 0;
                statement.bindLong(38, (long) _tmp_33);
                // The self-destruct TTL is the only floating-point column here and is bound with
                // bindDouble; null stores NULL.
                Double _tmp_34 = message.getSelfDestructTtl();
                if (_tmp_34 == null) {
                    statement.bindNull(39);
                } else {
                    statement.bindDouble(39, _tmp_34.doubleValue());
                }

                int _tmp_35 = message.isPinned() ? 1 : 0;
                statement.bindLong(40, (long) _tmp_35);
                // Index 41 repeats the id for the WHERE clause, choosing the row to overwrite.
                long _tmp_36 = message.getId();
                statement.bindLong(41, _tmp_36);
                break;
            }
            case 8: {
                // Friend-request delete, keyed by numeric id.
                PendingFriendRequest request = (PendingFriendRequest) entity;
                long _tmp = request.getId();
                statement.bindLong(1, _tmp);
                break;
            }
            case 9: {
                // The friend-request update binds 21 parameters: 20 SET columns from id to
                // leaseExpiresAt, then the id again for WHERE.
                PendingFriendRequest request = (PendingFriendRequest) entity;
                long _tmp_2 = request.getId();
                statement.bindLong(1, _tmp_2);
                // Recipient onion and direction are bound as text without null checks; the
                // recipient PIN may be NULL.
                statement.bindText(2, request.getRecipientOnion());
                String _tmp_3 = request.getRecipientPin();
                if (_tmp_3 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, _tmp_3);
                }

                // Phase is read as a primitive and stored as an integer.
                long _tmp_4 = request.getPhase();
                statement.bindLong(4, _tmp_4);
                statement.bindText(5, request.getDirection());
                int _tmp_5 = request.getNeedsRetry() ? 1 : 0;
                statement.bindLong(6, (long) _tmp_5);
                int _tmp_6 = request.isCompleted() ? 1 : 0;
                statement.bindLong(7, (long) _tmp_6);
                int _tmp_7 = request.isFailed() ? 1 : 0;
                statement.bindLong(8, (long) _tmp_7);
                // The last sent time is a nullable Long, while the next retry time after it is a
                // primitive and always bound.
                Long _tmp_8 = request.getLastSentAt();
                if (_tmp_8 == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, _tmp_8.longValue());
                }

                long _tmp_9 = request.getNextRetryAt();
                statement.bindLong(10, _tmp_9);
                long _tmp_10 = request.getRetryCount();
                statement.bindLong(11, _tmp_10);
                String _tmp_11 = request.getPhase1PayloadJson();
                if (_tmp_11 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindText(12, _tmp_11);
                }

                String _tmp_12 = request.getPhase2PayloadBase64();
                if (_tmp_12 == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindText(13, _tmp_12);
                }

                String _tmp_13 = request.getContactCardJson();
                if (_tmp_13 == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindText(14, _tmp_13);
                }

                // The payload, contact card and shared-secret columns are all optional text and
                // store NULL when absent.
                String _tmp_14 = request.getHybridSharedSecretBase64();
                if (_tmp_14 == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindText(15, _tmp_14);
                }

                long _tmp_15 = request.getCreatedAt();
                statement.bindLong(16, _tmp_15);
                Long _tmp_16 = request.getCompletedAt();
                if (_tmp_16 == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindLong(17, _tmp_16.longValue());
                }

                // Contact id is a nullable Long in this table, so a null contact id stores NULL in
                // contactId.
                Long _tmp_17 = request.getContactId();
                if (_tmp_17 == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindLong(18, _tmp_17.longValue());
                }

                String _tmp_18 = request.getLeaseToken();
                if (_tmp_18 == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindText(19, _tmp_18);
                }

                // The lease token may be NULL, but the lease expiry is a primitive and always
                // bound, so a request with a null token still writes an expiry value.
                long _tmp_19 = request.getLeaseExpiresAt();
                statement.bindLong(20, _tmp_19);
                long _tmp_20 = request.getId();
                statement.bindLong(21, _tmp_20);
                break;
            }
            case 10: {
                // Wallets are keyed by the text walletId, which is bound as text at parameter 1
                // for the delete.
                Wallet wallet = (Wallet) entity;
                statement.bindText(1, wallet.getWalletId());
                break;
            }
            default: {
                // The wallet update has 7 parameters: walletId, name, solanaAddress, the
                // main-wallet flag as 1 or 0, the created and last-used times, then walletId again
                // for WHERE.
                Wallet wallet = (Wallet) entity;
                statement.bindText(1, wallet.getWalletId());
                statement.bindText(2, wallet.getName());
                statement.bindText(3, wallet.getSolanaAddress());
                int _tmp = wallet.isMainWallet() ? 1 : 0;
                statement.bindLong(4, (long) _tmp);
                long _tmp_1 = wallet.getCreatedAt();
                statement.bindLong(5, _tmp_1);
                long _tmp_2 = wallet.getLastUsedAt();
                statement.bindLong(6, _tmp_2);
                statement.bindText(7, wallet.getWalletId());
                break;
            }
        }
    }

    /**
     * Returns the fixed SQL for the kind; each ? is a positional placeholder, numbered from 1,
     * that bind fills.
     */
    @Override
    public final String createQuery() {
        switch (kind) {
            // Each delete query has a single WHERE placeholder on the key column: id for contacts,
            // key chains, messages and friend requests, groupId for groups and walletId for
            // wallets.
            case 0: return "DELETE FROM `contacts` WHERE `id` = ?";
            // UPDATE OR ABORT makes SQLite abort this statement and undo its changes if a
            // constraint is violated, while earlier statements in the same transaction keep their
            // effect.
            case 1: return "UPDATE OR ABORT `contacts` SET `id` = ?,`displayName` = ?,`solanaAddress` = ?,`publicKeyBase64` = ?,`x25519PublicKeyBase64` = ?,`kyberPublicKeyBase64` = ?,`torOnionAddress` = ?,`friendRequestOnion` = ?,`messagingOnion` = ?,`voiceOnion` = ?,`ipfsCid` = ?,`contactPin` = ?,`profilePictureBase64` = ?,`addedTimestamp` = ?,`lastContactTimestamp` = ?,`trustLevel` = ?,`isDistressContact` = ?,`notes` = ?,`isBlocked` = ?,`friendshipStatus` = ?,`needsTapSync` = ?,`isPinned` = ?,`nickname` = ? WHERE `id` = ?";
            case 2: return "DELETE FROM `contact_key_chains` WHERE `id` = ?";
            case 3: return "UPDATE OR ABORT `contact_key_chains` SET `id` = ?,`contactId` = ?,`rootKeyBase64` = ?,`sendChainKeyBase64` = ?,`receiveChainKeyBase64` = ?,`sendCounter` = ?,`receiveCounter` = ?,`createdTimestamp` = ?,`lastEvolutionTimestamp` = ? WHERE `id` = ?";
            // Backticks make SQLite read each table and column name as an identifier.
            case 4: return "DELETE FROM `groups` WHERE `groupId` = ?";
            case 5: return "UPDATE OR ABORT `groups` SET `groupId` = ?,`name` = ?,`groupSecretB64` = ?,`groupIcon` = ?,`createdAt` = ?,`lastActivityTimestamp` = ?,`isMuted` = ?,`description` = ?,`memberCount` = ?,`lastMessagePreview` = ?,`isPendingInvite` = ?,`isPinned` = ?,`unreadCount` = ? WHERE `groupId` = ?";
            case 6: return "DELETE FROM `messages` WHERE `id` = ?";
            // The placeholder order here must stay in step with the index order in the messages
            // branch of bind; a new column has to be added in both places at the same position.
            case 7: return "UPDATE OR ABORT `messages` SET `id` = ?,`contactId` = ?,`messageId` = ?,`encryptedContent` = ?,`isSentByMe` = ?,`timestamp` = ?,`status` = ?,`signatureBase64` = ?,`nonceBase64` = ?,`messageNonce` = ?,`messageType` = ?,`voiceDuration` = ?,`voiceFilePath` = ?,`attachmentType` = ?,`attachmentData` = ?,`isRead` = ?,`selfDestructAt` = ?,`requiresReadReceipt` = ?,`pingId` = ?,`pingTimestamp` = ?,`encryptedPayload` = ?,`retryCount` = ?,`lastRetryTimestamp` = ?,`nextRetryAtMs` = ?,`lastError` = ?,`pingDelivered` = ?,`messageDelivered` = ?,`tapDelivered` = ?,`pongDelivered` = ?,`pingWireBytes` = ?,`paymentQuoteJson` = ?,`paymentStatus` = ?,`txSignature` = ?,`paymentToken` = ?,`paymentAmount` = ?,`correlationId` = ?,`replyToMessageId` = ?,`isEdited` = ?,`selfDestructTtl` = ?,`isPinned` = ? WHERE `id` = ?";
            case 8: return "DELETE FROM `pending_friend_requests` WHERE `id` = ?";
            case 9: return "UPDATE OR ABORT `pending_friend_requests` SET `id` = ?,`recipientOnion` = ?,`recipientPin` = ?,`phase` = ?,`direction` = ?,`needsRetry` = ?,`isCompleted` = ?,`isFailed` = ?,`lastSentAt` = ?,`nextRetryAt` = ?,`retryCount` = ?,`phase1PayloadJson` = ?,`phase2PayloadBase64` = ?,`contactCardJson` = ?,`hybridSharedSecretBase64` = ?,`createdAt` = ?,`completedAt` = ?,`contactId` = ?,`leaseToken` = ?,`leaseExpiresAt` = ? WHERE `id` = ?";
            case 10: return "DELETE FROM `wallets` WHERE `walletId` = ?";
            default: return "UPDATE OR ABORT `wallets` SET `walletId` = ?,`name` = ?,`solanaAddress` = ?,`isMainWallet` = ?,`createdAt` = ?,`lastUsedAt` = ? WHERE `walletId` = ?";
        }
    }
}
