/*
 * Supplies the SQL text that inserts a call_history row and fills its eight placeholders from a
 * CallHistory entity, converting the type enum through the DAO's own string mapper.
 */
package app.database.adapter;

import androidx.room.e_2;
import com.veldato.database.dao.CallHistoryDao_Impl;
import com.veldato.database.entities.CallHistory;
import h4.c_2;

/**
 * Binds a {@link CallHistory} row to the `call_history` insert statement.
 */
public final class CallHistoryInsertAdapter extends e_2 {
    public final CallHistoryDao_Impl dao;

    public CallHistoryInsertAdapter(CallHistoryDao_Impl dao) {
        this.dao = dao;
    }

    @Override
    public String b() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh rowid; OR ABORT makes
        // a constraint conflict abort the statement.
        return "INSERT OR ABORT INTO `call_history` (`id`,`contactId`,`contactName`,`callId`,`timestamp`,`type`,`duration`,`missedReason`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
    }

    @Override
    public void a(c_2 statement, Object entity) {
        final com.veldato.database.entities.CallHistory call = (CallHistory) entity;
        // Calling getClass on each makes a null statement or entity throw NullPointerException
        // before any placeholder is touched.
        statement.getClass();
        call.getClass();
        // Placeholder positions 1 to 8 follow the column order in b(): id, contactId, contactName,
        // callId, timestamp, type, duration, missedReason.
        statement.d((int) 1L, call.getId());
        statement.d((int) 2L, call.getContactId());
        statement.g((int) 3L, call.getContactName());
        statement.g((int) 4L, call.getCallId());
        statement.d((int) 5L, call.getTimestamp());
        statement.g((int) 6L, dao.__CallType_enumToString(call.getType()));
        statement.d((int) 7L, call.getDuration());
        final String reason = call.getMissedReason();
        // A null missedReason goes through f with only the index instead of through g, so g never
        // receives null here.
        if (reason == null) {
            statement.f((int) 8L);
        } else {
            statement.g((int) 8L, reason);
        }
    }
}
