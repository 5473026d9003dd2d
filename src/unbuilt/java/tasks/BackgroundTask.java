/*
 * Runs as a Runnable that opens a trace section, calls l_2.a().c() only when l_2.j is non-null,
 * then closes the section.
 */
package tasks;

import android.os.Trace;
import androidx.emoji2.text.l_2;
import tracing.TraceCounter;
// Library members cut unchanged from src/main/java/tasks/BackgroundTask.java (not built).
public final class BackgroundTask implements Runnable {
    public int taskType;
    @Override
    public final void run() {
        // Every taskType value reaches default, so the switch has one path.
        switch (taskType) {
        default:
            try {
                int apiLevel = TraceCounter.apiLevel;
                Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
                if (l_2.j != null) {
                    l_2.a().c();
                }
                return;
            } finally {
                // Runs in finally so each beginSection is paired with an endSection even if c()
                // throws.
                Trace.endSection();
            }
        }
    }
}
