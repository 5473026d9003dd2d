/*
 * Delivers a result from a Runnable after checking that it is still wanted. Kind 0 passes a Bitmap
 * to a consumer when the generation recorded at request time still matches the RequestQueue behind
 * the ResultCallback. Any other kind first checks BookmarkController.isCurrent() against the
 * recorded generation. It then resolves the current URL against a list of saved sites for that
 * controller, marks the controller ready and refreshes its UI.
 */
package app.browser.ui;

import android.graphics.Bitmap;

import app.browser.BookmarkController;
import app.data.SavedSite;
import app.tasks.PageInfoTask;

import callbacks2.ResultListener;

import camera.ResultCallback;

import java.util.Iterator;

public final class ResultDispatcher
        implements Runnable {
    public final int kind;
    public final ResultListener listener;
    public final int generation;
    /**
     * The slots hold different types for each kind: for kind 0, payload is the consumer and value
     * the Bitmap; otherwise payload is the site list and value the current URL.
     */
    public final Object payload;

    public final Object value;

    public ResultDispatcher(
            ResultListener listener,
            int generation,
            Object payload,

            Object value,
            int kind) {

        this.kind = kind;
        this.listener = listener;
        this.generation = generation;
        this.payload = payload;
        this.value = value;
    }

    @Override
    public void run() {

        switch (this.kind) {
            case 0: {
                ResultCallback callback =
                        (ResultCallback) this.listener;
                java.util.function.Consumer
                        consumer =
                        (java.util.function.Consumer) this.payload;

                Bitmap screenshot =
                        (Bitmap) this.value;
                RequestQueue owner =
                        (RequestQueue) callback.queue;


                int gen = this.generation;
                // A mismatch means cancelAll() ran after the request was made, so the bitmap is
                // discarded.
                if (gen != owner.generation) return;

                consumer.accept(screenshot);
                return;
            }

            default: {
                PageInfoTask task =
                        (PageInfoTask) this.listener;
                java.util.List
                        sites =
                        (java.util.List) this.payload;
                String currentUrl = (String) this.value;
                BookmarkController controller =
                        (BookmarkController) task.controller;


                int gen = this.generation;
                if (!BookmarkController.isCurrent(controller, gen)) {
                    return;
                }

                Iterator it =
                        sites.iterator();
                // Reset first, so a URL with no saved match leaves the title null. When several
                // sites match, the last one wins: matches at positions 1 and 3 leave the id from
                // position 3.
                controller.title = null;
                while (it
                        .hasNext()) {
                    SavedSite site =
                            (SavedSite) it.next();
                    if (site.url.equals(currentUrl)) {
                        controller.title =
                                site.id;
                    }
                }

                // ready is set even when no site matched.
                controller.ready = true;
                controller.refreshUi();


            }
        }

    }
}
