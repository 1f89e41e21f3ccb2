/*
 * Reads Unity messages back from Robolectric's log for test assertions.
 */
package testsupport;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/**
 * Messages that reached Unity (log tag "Unity"), taken and cleared. PromotionBridge's finalizers
 * send sendRemoveCallbackMessage whenever the garbage collector runs, so those are left out.
 */
public final class UnityLog {
    private UnityLog() {
    }

    public static List<String> take() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (!item.msg.contains(".sendRemoveCallbackMessage ")) {
                out.add(item.msg);
            }
        }
        // Clears every tag, not only Unity, so each take sees only what was logged since the
        // previous one.
        ShadowLog.clear();
        return out;
    }
}
