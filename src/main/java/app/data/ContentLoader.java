package app.data;

import callbacks2.Cancellable;

import camera.ResultCallback;

/** Loads the content (an icon or image) for a key and reports it to the callback; cancellable. */
public interface ContentLoader {
    Cancellable load(String key, ResultCallback callback);
}
