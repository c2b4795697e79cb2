/*
 * Wraps an insert, update or delete of one Group as a function of a SQLite connection. kind picks
 * the operation. The DAO instance travels with the group because each static helper takes it as
 * its first argument.
 */
package app.database.adapter;

import androidx.sqlite.SQLiteConnection;
import com.veldato.database.dao.GroupDao_Impl;
import com.veldato.database.entities.Group;
import kotlin.jvm.functions.Function1;

public final class GroupWriteAction implements Function1 {
   public final int kind;
   public final GroupDao_Impl dao;
   public final Group group;

   public GroupWriteAction(GroupDao_Impl dao, Group group, int kind) {
      this.kind = kind;
      this.dao = dao;
      this.group = group;
   }

   @Override
   public final Object invoke(Object connection) {
      switch (kind) {
         case 0:
            return GroupDao_Impl.insertGroup(dao, group, (SQLiteConnection) connection);
         case 1:
            return GroupDao_Impl.updateGroup(dao, group, (SQLiteConnection) connection);
         // Every kind other than 0 or 1 deletes, so a wrong kind removes the group.
         default:
            return GroupDao_Impl.deleteGroup(dao, group, (SQLiteConnection) connection);
      }
   }
}
