/*
 * Lets a test wait for a condition by repeatedly running the main looper's pending work.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for background work whose results are handed to the main looper. */
public final class Await {
    private Await() {
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs whatever has been posted to the main looper so far, and the 5 ms sleep
            // between rounds gives background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for background work");
            }
            Thread.sleep(5);
        }
    }
}
