/*
 * Holds the resume state of a suspended AudioPlaybackManager.playAudio call, and feeds itself back
 * into that method when resumed.
 */
package app.circuit;

import android.media.AudioTrack;

public final class PlaybackContinuation2 extends z9.c_2 {
   public AudioTrack L$0;
   public Object result;
   public int label;
   public final AudioPlaybackManager this$0;

   public PlaybackContinuation2(AudioPlaybackManager owner, z9.c_2 completion) {
      super(completion);
      this.this$0 = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Sets the top bit of label and keeps its lower bits before passing this object back.
      this.label |= -2147483648;
      return AudioPlaybackManager.playAudio(this.this$0, this);
   }
}
