/*
 * Orders two items by an integer key picked by id: the circuit snapshot index when id is 0,
 * otherwise the map entry key.
 */
package app.circuit;

import java.util.Comparator;
import java.util.Map;

public final class OrderComparator implements Comparator {
   public final int id;

   public OrderComparator(int id) {
      this.id = id;
   }

   @Override
   public final int compare(Object first, Object second) {
      // Any id other than 0 treats both arguments as map entries with Integer keys.
      switch(this.id) {
         case 0:
            return c5.d_2.l(((CircuitSnapshot)first).index, ((CircuitSnapshot)second).index);
         default:
            return c5.d_2.l((Integer)((Map.Entry)first).getKey(), (Integer)((Map.Entry)second).getKey());
      }
   }
}
