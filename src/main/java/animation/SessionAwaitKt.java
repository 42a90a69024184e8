/*
 * Passes one element of the continuation's context to a helper, then delegates to
 * FrameClocks.awaitFrame with the frame callback and the continuation.
 */
package animation;

import androidx.compose.ui.platform.n1_2;
import coroutine.Resumable;
import app.functional.Invoker1;
import runtime.FrameClocks;

public abstract class SessionAwaitKt {
   public static final Object awaitWithSession(Invoker1 onFrame, Resumable continuation) {
      android.support.v4.media.session.b_2.a(continuation.getContext().get(n1_2.S8));
      return FrameClocks.awaitFrame(onFrame, continuation);
   }
}
