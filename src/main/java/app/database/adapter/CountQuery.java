/*
 * Wraps one of two count queries as a function of a SQLite connection. The block can then be
 * handed to code that runs it on a connection and gets an int back. The constructor used sets kind
 * and so picks the query.
 */
package app.database.adapter;

import androidx.sqlite.SQLiteConnection;
import com.veldato.database.dao.PendingFriendRequestDao_Impl;
import com.veldato.database.dao.PingInboxDao_Impl;
import kotlin.jvm.functions.Function1;

public final class CountQuery implements Function1 {
   public final int kind;
   public final long first;
   public final long second;
   public final String key;

   /**
    * Both constructors take the same three values and differ only in order. Calling this one, with
    * the String in the middle, selects the ping inbox count.
    */
   public CountQuery(long first, String key, long second) {
      this.kind = 1;
      this.first = first;
      this.key = key;
      this.second = second;
   }

   public CountQuery(long first, long second, String key) {
      this.kind = 0;
      this.first = first;
      this.second = second;
      this.key = key;
   }

   @Override
   public final Object invoke(Object connection) {
      int count;
      switch (kind) {
         case 0:
            count = PendingFriendRequestDao_Impl.countRecent(key, first, second, (SQLiteConnection) connection);
            break;
         default:
            count = PingInboxDao_Impl.countSince(key, first, second, (SQLiteConnection) connection);
            break;
      }
      // The int is boxed to an Integer here because Function1.invoke returns Object.
      return count;
   }
}
