/*
 * Creates call_quality_logs and an index on its timestamp column. Every column but the
 * autoincrement id is NOT NULL with no default, so an insert must supply each metric; callId has
 * no unique constraint, so one call may appear in several rows.
 */
package app.database.migrations;

import d4.a_2;

/**
 * Call quality logging
 */
public final class CreateCallQualityLogs extends a_2 {
    public CreateCallQualityLogs(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void a(i4.a_2 db) {
        // IF NOT EXISTS leaves an already present table untouched, even if its columns differ from
        // this definition.
        db.l(
            "CREATE TABLE IF NOT EXISTS call_quality_logs (\n" +
            "    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
            "    callId TEXT NOT NULL,\n" +
            "    contactName TEXT NOT NULL,\n" +
            "    timestamp INTEGER NOT NULL,\n" +
            "    durationSeconds INTEGER NOT NULL,\n" +
            "    qualityScore INTEGER NOT NULL,\n" +
            "    totalFrames INTEGER NOT NULL,\n" +
            "    latePercent REAL NOT NULL,\n" +
            "    plcPercent REAL NOT NULL,\n" +
            "    fecSuccessPercent REAL NOT NULL,\n" +
            "    outOfOrderPercent REAL NOT NULL,\n" +
            "    jitterBufferMs INTEGER NOT NULL,\n" +
            "    audioUnderruns INTEGER NOT NULL,\n" +
            "    circuitStatsJson TEXT NOT NULL\n" +
            ")"
        );
        db.l("CREATE INDEX IF NOT EXISTS index_call_quality_logs_timestamp ON call_quality_logs(timestamp)");
    }
}
