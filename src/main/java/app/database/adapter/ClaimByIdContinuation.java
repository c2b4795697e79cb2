/*
 * Keeps the paused state of PendingFriendRequestDao.claimById so that coroutine can continue after
 * a suspension. When awaited work completes, invokeSuspend stores its outcome and calls
 * claimById$suspendImpl again with this object, which reads back label and the saved fields.
 */
package app.database.adapter;

import com.veldato.database.dao.PendingFriendRequestDao;
import com.veldato.database.entities.PendingFriendRequest;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ClaimByIdContinuation extends ContinuationImpl {
   public int label;
   /**
    * L$0 through J$2 hold a DAO, a string, a request and three longs across suspension points, so
    * they survive until the function resumes.
    */
   public PendingFriendRequestDao L$0;
   public String L$1;
   public PendingFriendRequest L$2;
   public long J$0;
   public long J$1;
   public long J$2;
   public Object result;
   public final PendingFriendRequestDao this$0;

   public ClaimByIdContinuation(PendingFriendRequestDao dao, Continuation completion) {
      super(completion);
      this.this$0 = dao;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Flags the resume so the suspend function continues from its saved state
      this.label |= Integer.MIN_VALUE;
      return PendingFriendRequestDao.claimById$suspendImpl(this.this$0, 0L, 0L, null, 0L, this);
   }
}
