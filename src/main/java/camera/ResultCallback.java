package camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.browser.ui.DeferredTask;
import app.browser.ui.RequestQueue;
import app.browser.ui.ResultDispatcher;

import callbacks2.ResultListener;

import java.util.function.Consumer;

/**
 * Receives the image bytes of one RequestQueue load. Decoded bytes go to the consumer on the
 * main thread through ResultDispatcher kind 0 (which drops them if the queue was cancelled since);
 * a failure, or bytes that are no image, runs the retry task, which queues the request again.
 */
public final class ResultCallback implements ResultListener {
    public final RequestQueue queue;
    public final DeferredTask retryTask;
    public final int generation;
    public final Consumer consumer;

    public ResultCallback(RequestQueue queue, DeferredTask retryTask, int generation, Consumer consumer) {
        this.queue = queue;
        this.retryTask = retryTask;
        this.generation = generation;
        this.consumer = consumer;
    }

    @Override
    public void onResult(Object result) {
        byte[] data = (byte[]) result;
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            onFailure();
            return;
        }
        queue.handler.post(new ResultDispatcher(this, generation, consumer, bitmap, 0));
    }

    @Override
    public void onFailure() {
        retryTask.run();
    }
}
