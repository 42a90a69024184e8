/*
 * Supplies random numbers from the calling thread's ThreadLocalRandom, either as a bounded int or
 * as the generator itself.
 */
package app.random;

import app.random.base.AbstractRandomSource;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class RandomSource extends AbstractRandomSource {
    @Override
    public int nextInt(int origin, int bound) {
        // Origin is inclusive and bound exclusive: nextInt(1, 4) returns 1, 2 or 3. If origin is
        // not below bound, it throws IllegalArgumentException.
        return ThreadLocalRandom.current().nextInt(origin, bound);
    }

    @Override
    public Random getRandom() {
        // The returned generator belongs to the calling thread and is meant to be used only on it.
        ThreadLocalRandom current = ThreadLocalRandom.current();
        return current;
    }
}
