/*
 * Prepares emoji font loading off the main thread: first holds the context that builds the config,
 * second the callback that hears any failure, third the executor the loader is given. If no config
 * can be built or any step throws, the callback's E gets the error and the executor is shut down.
 */
package app.auth;
// Library kind (default) of the merged app.auth.BackgroundTask2: emoji2 FontRequestEmojiCompatConfig loader init; the real emoji2 supplies it.
import java.util.concurrent.ThreadPoolExecutor;
public final class BackgroundTask2 implements Runnable {
    public int kind;
    public Object first;
    public Object second;
    public Object third;
    @Override
    public void run() {
        switch (kind) {
            default: {
            MultiHandler multiHandler = (MultiHandler) first;
            androidx.emoji2.text.k_2 emojiPayload = (androidx.emoji2.text.k_2) second;
            ThreadPoolExecutor emojiExecutor = (ThreadPoolExecutor) third;
            try {
                androidx.emoji2.text.g_2 config = SdkUtils.createEmojiConfig((Context) multiHandler.context);
                if (config == null) {
                    throw new RuntimeException("EmojiCompat font provider not available on this device.");
                }
                androidx.emoji2.text.p_2 loader = (androidx.emoji2.text.p_2) config.b;
                // The executor is stored under lock j, the same lock the loading task holds while
                // reading its callback.
                synchronized (loader.j) {
                    loader.l = emojiExecutor;
                }
                ((androidx.emoji2.text.j_2) config.b).d(new androidx.emoji2.text.m_2(emojiPayload, emojiExecutor));
            } catch (Throwable t) {
                emojiPayload.E(t);
                emojiExecutor.shutdown();
            }
        }
        }
    }
}
