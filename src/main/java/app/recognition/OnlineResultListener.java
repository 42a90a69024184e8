/*
 * Casts each response to String and passes it, with the shared reference and semaphore, to
 * SetupOnlineCallable.completeWith, which stores the answer before releasing the waiting call.
 */
package app.recognition;

import e3.p_2;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

public final class OnlineResultListener implements p_2.b_2 {
    public final AtomicReference resultRef;
    public final Semaphore lock;

    public OnlineResultListener(AtomicReference ref, Semaphore semaphore) {
        resultRef = ref;
        lock = semaphore;
    }

    @Override
    public final void onResponse(Object obj) {
        SetupOnlineCallable.completeWith(resultRef, lock, (String) obj);
    }
}
