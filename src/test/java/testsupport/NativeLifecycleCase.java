/*
 * Gives RecordNative and ShareNative one shared test. A subclass passes its class, the test calls
 * that class's static methods by reflection, and it compares the Unity log with the expected
 * callbacks.
 */
package testsupport;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** ShareNative's and RecordNative's lifecycle forwarding and action queue, driven as JNI does. */
public abstract class NativeLifecycleCase {
    private final Class<?> type;

    protected NativeLifecycleCase(Class<?> type) {
        this.type = type;
        System.load(System.getProperty("native.library"));
    }

    /**
     * Picks the first declared method with this name and argument count, private ones included,
     * and invokes it as static; overloads with equal counts are not told apart.
     */
    private void call(String name, Object... args) throws Exception {
        for (Method m : type.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(null, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void forwardsOnlyAfterStartAndRunsQueuedActionsAtResume() throws Exception {
        String p = "Native." + type.getSimpleName() + ".";
        call("setStarted", false);
        call("setActivity", (Object) null);
        UnityLog.take();
        // Calls made before start send nothing, but the action queued with 7 is kept and delivered
        // at the first resume after start, ahead of that resume's own message.
        call("runOnUiThread", 7L);
        call("onPause");
        call("onTrimMemory", 80);
        call("onActivityResult", 1, 2, null);
        call("onResume");
        assertEquals(List.of(), UnityLog.take());

        call("setStarted", true);
        call("onTrimMemory", 15);
        // Only one of the two trim levels produces nativeOnActivityEnterBackground, so the other
        // is not forwarded.
        call("onTrimMemory", 20);
        call("onPause");
        call("onActivityResult", 3, Activity.RESULT_OK, null);
        call("setActivity", Robolectric.buildActivity(Activity.class).setup().get());
        call("onResume");
        // The queued action runs once; the second resume sends only its own message.
        call("onResume");
        assertEquals(List.of(p + "nativeOnActivityEnterBackground ", p + "nativeOnActivityPaused ",
                p + "nativeOnActivityResult 3 -1 null", p + "nativeOnAndroidUiThread 7",
                p + "nativeOnActivityResume ", p + "nativeOnActivityResume "), UnityLog.take());
        // Resets the static started flag so later tests begin unstarted.
        call("setStarted", false);
    }
}
