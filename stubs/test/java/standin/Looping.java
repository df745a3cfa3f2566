/*
 * Test helper: runs the main looper, where the SDK delivers its results, until a condition holds;
 * finds the threads a class started.
 */
package standin;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

public final class Looping {

    private Looping() {
    }

    /** Idles the main looper until the condition holds; fails after 20 s. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** @return the live threads of the Thread subclasses nested in outer */
    public static Set<Thread> threadsOf(Class<?> outer) {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(outer.getName() + "$")) {
                threads.add(thread);
            }
        }
        return threads;
    }
}
