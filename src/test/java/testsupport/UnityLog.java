package testsupport;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** Messages that reached Unity (log tag "Unity"), taken and cleared. */
public final class UnityLog {
    private UnityLog() {
    }

    public static List<String> take() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            out.add(item.msg);
        }
        ShadowLog.clear();
        return out;
    }
}
