/*
 * Binds one string to a one-argument function whose work is picked by kind. For kinds 0 to 23,
 * value is used as a lookup key and the argument is a SQLite connection, dispatched to get,
 * delete, exists, mark, count or update helpers on eight DAOs. For any kind from 24 up, value is
 * an indent and the argument is a line of text to indent.
 */
package app.database.adapter;

import androidx.sqlite.SQLiteConnection;
import com.veldato.database.dao.PendingFriendRequestDao_Impl;
import com.veldato.database.dao.PendingGroupDeliveryDao_Impl;
import com.veldato.database.dao.PendingPingDao_Impl;
import com.veldato.database.dao.PingInboxDao_Impl;
import com.veldato.database.dao.ReceivedIdDao_Impl;
import com.veldato.database.dao.UsedSignatureDao_Impl;
import com.veldato.database.dao.VaultItemDao_Impl;
import com.veldato.database.dao.WalletDao_Impl;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class StringArgDispatcher implements Function1 {
   public final int kind;
   public final String value;

   public StringArgDispatcher(String value, int kind) {
      this.kind = kind;
      this.value = value;
   }

   @Override
   public final Object invoke(Object arg) {
      switch (kind) {
         // Each DAO's cases are contiguous and in the same order where they exist: get, then
         // delete, then any exists or update, so adding a case shifts every kind after it.
         case 0:
            return PendingFriendRequestDao_Impl.getByKey(this.value, (SQLiteConnection) arg);
         case 1:
            return PendingFriendRequestDao_Impl.deleteByKey(this.value, (SQLiteConnection) arg);
         // Kinds 2 and 3 fetch or remove a pending group delivery using only this one key.
         case 2:
            return PendingGroupDeliveryDao_Impl.getByKey(this.value, (SQLiteConnection) arg);
         case 3:
            return PendingGroupDeliveryDao_Impl.deleteByKey(this.value, (SQLiteConnection) arg);
         case 4:
            return PendingPingDao_Impl.getByKey(this.value, (SQLiteConnection) arg);
         case 5:
            return PendingPingDao_Impl.deleteByKey(this.value, (SQLiteConnection) arg);
         // Kinds 6 to 12 cover the ping inbox, which has the most operations, including three
         // markers and a count.
         case 6:
            return PingInboxDao_Impl.getByKey(this.value, (SQLiteConnection) arg);
         case 7:
            return PingInboxDao_Impl.deleteByKey(this.value, (SQLiteConnection) arg);
         case 8:
            return PingInboxDao_Impl.existsByKey(this.value, (SQLiteConnection) arg);
         case 9:
            return PingInboxDao_Impl.markDeliveredByKey(this.value, (SQLiteConnection) arg);
         case 10:
            return PingInboxDao_Impl.markReadByKey(this.value, (SQLiteConnection) arg);
         case 11:
            return PingInboxDao_Impl.markAckedByKey(this.value, (SQLiteConnection) arg);
         case 12:
            return PingInboxDao_Impl.countByKey(this.value, (SQLiteConnection) arg);
         // Kinds 13 to 18 give received ids and used signatures the same get, delete and exists
         // trio.
         case 13:
            return ReceivedIdDao_Impl.getByKey(this.value, (SQLiteConnection) arg);
         case 14:
            return ReceivedIdDao_Impl.deleteByKey(this.value, (SQLiteConnection) arg);
         case 15:
            return ReceivedIdDao_Impl.existsByKey(this.value, (SQLiteConnection) arg);
         case 16:
            return UsedSignatureDao_Impl.getByKey(this.value, (SQLiteConnection) arg);
         case 17:
            return UsedSignatureDao_Impl.deleteByKey(this.value, (SQLiteConnection) arg);
         case 18:
            return UsedSignatureDao_Impl.existsByKey(this.value, (SQLiteConnection) arg);
         // Kinds 19 to 23 serve vault items and wallets, with wallets also having an update that
         // takes nothing but the key.
         case 19:
            return VaultItemDao_Impl.getByKey(this.value, (SQLiteConnection) arg);
         case 20:
            return VaultItemDao_Impl.deleteByKey(this.value, (SQLiteConnection) arg);
         case 21:
            return WalletDao_Impl.getByKey(this.value, (SQLiteConnection) arg);
         case 22:
            return WalletDao_Impl.deleteByKey(this.value, (SQLiteConnection) arg);
         case 23:
            return WalletDao_Impl.updateByKey(this.value, (SQLiteConnection) arg);
         default:
            {
               // Prefixes a line with the indent; blank lines become at least the indent
               String line = (String) arg;
               // isBlank is true for text made only of whitespace, not just for text with no
               // characters.
               boolean blank = StringsKt.isBlank(line);
               String indent = this.value;
               // With indent of four spaces, a line of two spaces is shorter and becomes four
               // spaces, a line of six spaces is kept as is, and "x" becomes four spaces then "x".
               if (blank) {
                  if (line.length() < indent.length()) {
                     line = indent;
                  }
               } else {
                  line = indent.concat(line);
               }
               return line;
            }
      }
   }
}
