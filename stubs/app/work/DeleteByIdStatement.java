package app.work;

import androidx.room.RoomDatabase;
import androidx.room.w0_2;

/** Stand-in for WorkManager's shared "delete progress of one work spec" statement. */
public final class DeleteByIdStatement extends w0_2 {
    public DeleteByIdStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    protected String createQuery() {
        return "DELETE from WorkProgress where work_spec_id=?";
    }
}
