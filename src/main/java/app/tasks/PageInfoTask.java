package app.tasks;

import app.browser.ui.ResultDispatcher;
import app.util.ThreadUtils;

import callbacks2.ResultListener;

/**
 * Receives the saved sites read for the page info of a BookmarkController and hands them to the
 * main thread: a result fills the title (ResultDispatcher kind 1), a failure refreshes the UI and
 * shows the failure text (UiUpdateRunnable kind 2). Both check requestId there.
 */
public final class PageInfoTask implements ResultListener {
    public Object controller;
    public int requestId;
    public String url;

    @Override
    public void onResult(Object result) {
        ThreadUtils.runOnMainThread(new ResultDispatcher(this, this.requestId, result, this.url, 1));
    }

    @Override
    public void onFailure() {
        ThreadUtils.runOnMainThread(new UiUpdateRunnable(this, this.requestId, 2));
    }
}
