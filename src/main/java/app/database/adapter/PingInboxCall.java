/*
 * Captures a name, a count and a timestamp at construction, so invoke can later run one of four
 * static DAO queries on the SQLiteConnection it receives, passing them as name, count, timestamp.
 */
package app.database.adapter;

import androidx.sqlite.SQLiteConnection;
import com.veldato.database.dao.CrdtOpLogDao_Impl;
import com.veldato.database.dao.PingInboxDao_Impl;
import kotlin.jvm.functions.Function1;

/**
 * Connection callbacks for the CRDT op log and ping inbox DAOs, selected by kind.
 */
public final class PingInboxCall implements Function1 {
    public final int kind;
    public final int count;
    public final long timestamp;
    public final String name;

    /**
     * Takes count before kind, and it is the only constructor that can set kinds 1 and 2.
     */
    public PingInboxCall(int count, int kind, long timestamp, String name) {
        this.kind = kind;
        this.count = count;
        this.timestamp = timestamp;
        this.name = name;
    }

    /**
     * Fixes kind 0, the op-log query; the other three-argument constructor, which takes the
     * timestamp first, fixes kind 3.
     */
    public PingInboxCall(String name, long timestamp, int count) {
        this.kind = 0;
        this.name = name;
        this.timestamp = timestamp;
        this.count = count;
    }

    public PingInboxCall(long timestamp, String name, int count) {
        this.kind = 3;
        this.timestamp = timestamp;
        this.name = name;
        this.count = count;
    }

    @Override
    public final Object invoke(Object p0) {
        // Any kind other than 0, 1 or 2, including 3, goes to the ping-retry routine.
        switch (kind) {
            case 0: return CrdtOpLogDao_Impl.queryOpsAfter(name, count, timestamp, (SQLiteConnection) p0);
            case 1: return PingInboxDao_Impl.queryFailAutoDownload(name, count, timestamp, (SQLiteConnection) p0);
            case 2: return PingInboxDao_Impl.queryTransitionToMsgStored(name, count, timestamp, (SQLiteConnection) p0);
            default: return PingInboxDao_Impl.queryUpdatePingRetry(name, count, timestamp, (SQLiteConnection) p0);
        }
    }

}
