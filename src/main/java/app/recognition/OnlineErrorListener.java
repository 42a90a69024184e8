/*
 * Forwards each request error to SetupOnlineCallable.failWith with the shared semaphore, which
 * logs it and releases the waiting call.
 */
package app.recognition;

import e3.p_2;
import e3.u_2;

import java.util.concurrent.Semaphore;

public final class OnlineErrorListener implements p_2.a_2 {
    public final Semaphore lock;

    public OnlineErrorListener(Semaphore semaphore) {
        lock = semaphore;
    }

    @Override
    public final void a(u_2 error) {
        SetupOnlineCallable.failWith(lock, error);
    }
}
