/*
 * Wraps an insert, update or delete of one PendingFriendRequest as a function of a SQLite
 * connection, with kind choosing which. The DAO instance is carried along because the static
 * helpers take it first.
 */
package app.database.adapter;

import androidx.sqlite.SQLiteConnection;
import com.veldato.database.dao.PendingFriendRequestDao_Impl;
import com.veldato.database.entities.PendingFriendRequest;
import kotlin.jvm.functions.Function1;

public final class PendingFriendRequestAction implements Function1 {
   public final int kind;
   public final PendingFriendRequestDao_Impl dao;
   public final PendingFriendRequest request;

   public PendingFriendRequestAction(PendingFriendRequestDao_Impl dao, PendingFriendRequest request, int kind) {
      this.kind = kind;
      this.dao = dao;
      this.request = request;
   }

   @Override
   public final Object invoke(Object connection) {
      switch (kind) {
         case 0:
            return PendingFriendRequestDao_Impl.insertRequest(dao, request, (SQLiteConnection) connection);
         case 1:
            return PendingFriendRequestDao_Impl.updateRequest(dao, request, (SQLiteConnection) connection);
         // Every kind other than 0 or 1 deletes, so an unexpected kind removes the request.
         default:
            return PendingFriendRequestDao_Impl.deleteRequest(dao, request, (SQLiteConnection) connection);
      }
   }
}
