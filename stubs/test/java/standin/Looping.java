/*
 * Test helper: runs the main looper, where the SDK delivers its results, until a condition holds;
 * finds the threads a class started.
 */
package standin;

import java.util.HashSet;
import java.util.Map;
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

    /** @return the live threads of the classes nested in outer, or that run their code */
    public static Set<Thread> threadsOf(Class<?> outer) {
        String nested = outer.getName() + "$";
        Set<Thread> threads = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey().getClass().getName().startsWith(nested)) {
                threads.add(thread.getKey());
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith(nested)) {
                    threads.add(thread.getKey());
                }
            }
        }
        return threads;
    }

    /** Idles the main looper until each of the threads has ended or waits without a time limit. */
    public static void untilWaitingOrEnded(Set<Thread> threads) throws InterruptedException {
        until(() -> threads.stream().allMatch(thread -> thread.getState() == Thread.State.WAITING
                || thread.getState() == Thread.State.TERMINATED));
    }
}
