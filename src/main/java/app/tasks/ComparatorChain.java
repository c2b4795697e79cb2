/*
 * Provides six comparators selected by $callbackId; all but id 3 consult an inner comparator first
 * and use a tie-breaker only when it returns 0. The tie-breakers compare the second values of
 * ValuePair items, contact names, last-call timestamps, or a NodeEntry's node and position. Id 3
 * instead orders circuit indexes by the healthScore of CircuitScheduler.circuits. Ids 1 and 5 wrap
 * another ComparatorChain, so instances can be nested to build a sort on several keys.
 */
package app.tasks;

import com.veldato.adapters.CallableContact;
import com.veldato.database.entities.CallHistory;

import app.circuit.CircuitScheduler;
import app.work.CloseableUtils;
import core.ValuePair;
import layout.TreeNode;
import semantics.NodeEntry;

import java.util.Comparator;

public final class ComparatorChain implements Comparator {
    public final int $callbackId;
    public final Object $onLogCallback;

    public ComparatorChain(int i, Object obj) {
        this.$callbackId = i;
        this.$onLogCallback = obj;
    }

    /**
     * Wraps any Comparator as id 4, adding TreeNode.ORDER on the entries' nodes as its
     * tie-breaker.
     */
    public ComparatorChain(Comparator comparator) {
        this.$callbackId = 4;
        this.$onLogCallback = comparator;
    }

    @Override
    public final int compare(Object p0, Object p1) {
        int i = this.$callbackId;
        switch (i) {
            case 0:
                int compare = ((SortOrder) this.$onLogCallback).compare(p0, p1);
                // The ValuePair values are passed as (p1, p0), so this tie-break runs in the
                // reverse of compareNullable's own order.
                return compare == 0 ? CloseableUtils.compareNullable((Comparable) ((ValuePair) p1).second, (Comparable) ((ValuePair) p0).second) : compare;
            case 1:
                int compare2 = ((ComparatorChain) this.$onLogCallback).compare(p0, p1);
                return compare2 == 0 ? CloseableUtils.compareNullable(((CallableContact) p0).getContactName(), ((CallableContact) p1).getContactName()) : compare2;
            case 2:
                int compare3 = ((SortOrder) this.$onLogCallback).compare(p0, p1);
                if (compare3 != 0) {
                    return compare3;
                }
                // Contacts without a call sort as if their last call was at time 0
                Comparable noCall = 0L;
                // As in case 0, p1's value comes first, reversing the tie-break; for example, p0
                // with a call at 500 and p1 with none compares (0, 500).
                CallHistory lastCall = ((CallableContact) p1).getLastCall();
                Comparable valueOf = lastCall != null ? Long.valueOf(lastCall.getTimestamp()) : noCall;
                CallHistory lastCall2 = ((CallableContact) p0).getLastCall();
                Comparable l = lastCall2 != null ? Long.valueOf(lastCall2.getTimestamp()) : noCall;
                return CloseableUtils.compareNullable(valueOf, l);
            case 3:
                // p0 and p1 are indexes into circuits, so each must be in range or the array
                // access throws.
                return CloseableUtils.compareNullable(((CircuitScheduler) this.$onLogCallback).circuits[((Number) p0).intValue()].healthScore(), ((CircuitScheduler) this.$onLogCallback).circuits[((Number) p1).intValue()].healthScore());
            case 4:
                int compare4 = ((Comparator) this.$onLogCallback).compare(p0, p1);
                if (compare4 == 0) {
                    return TreeNode.ORDER.compare(((NodeEntry) p0).node, ((NodeEntry) p1).node);
                }
                return compare4;
            default:
                int compare5 = ((ComparatorChain) this.$onLogCallback).compare(p0, p1);
                // The last key is NodeEntry.position, compared as p0 then p1, in the same
                // direction as case 1's name comparison.
                return compare5 == 0 ? CloseableUtils.compareNullable(Integer.valueOf(((NodeEntry) p0).position), Integer.valueOf(((NodeEntry) p1).position)) : compare5;
        }
    }
}
