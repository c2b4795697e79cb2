/*
 * Keeps the paused state of PendingFriendRequestDao.claimNextDue so that coroutine can continue
 * after a suspension. When awaited work completes, invokeSuspend stores its outcome and calls
 * claimNextDue$suspendImpl again with this object, which reads back label and the saved fields.
 */
package app.database.adapter;

import com.veldato.database.dao.PendingFriendRequestDao;
import com.veldato.database.entities.PendingFriendRequest;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ClaimNextDueContinuation extends ContinuationImpl {
   public int label;
   /**
    * L$0 through J$1 hold a DAO, a string, a request and two longs across suspension points, which
    * is one long fewer than the claimById state.
    */
   public PendingFriendRequestDao L$0;
   public String L$1;
   public PendingFriendRequest L$2;
   public long J$0;
   public long J$1;
   public Object result;
   public final PendingFriendRequestDao this$0;

   public ClaimNextDueContinuation(PendingFriendRequestDao dao, Continuation completion) {
      super(completion);
      this.this$0 = dao;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Flags the resume so the suspend function continues from its saved state
      this.label |= Integer.MIN_VALUE;
      return PendingFriendRequestDao.claimNextDue$suspendImpl(this.this$0, 0L, null, 0L, this);
   }
}
