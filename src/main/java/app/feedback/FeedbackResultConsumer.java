/*
 * Applies the result of one feedback request to the view model's state. The result is ignored
 * unless its request id still matches the view model's counter and the state is marked as sending.
 */
package app.feedback;

import app.data.Token;

import androidx.lifecycle.MutableLiveData;

import java.util.function.Consumer;

public final class FeedbackResultConsumer implements Consumer {
    public final FeedbackViewModel viewModel;
    public final FeedbackState initialState;
    public final int requestId;

    public FeedbackResultConsumer(FeedbackViewModel viewModel, int requestId, FeedbackState initialState) {
        this.viewModel = viewModel;
        this.requestId = requestId;
        this.initialState = initialState;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        Token token = (Token) obj;
        FeedbackViewModel vm = this.viewModel;
        MutableLiveData liveData = vm.stateLiveData;
        // onCleared increments the counter, so results from earlier requests fail this check. For
        // example, id 3 against counter 4 is dropped.
        if (this.requestId == vm.requestCounter && ((FeedbackState) liveData.getValue()).sending) {
            // An empty value with expiresAt above zero clears the form and stores expiresAt as
            // retryAfter. Otherwise the form captured at creation is kept, and the value, or
            // UNAVAILABLE when the value is empty, becomes the message.
            if (token.expiresAt > 0 && token.value.isEmpty()) {
                liveData.setValue(new FeedbackState(new FeedbackForm("", "", ""), false, token.expiresAt, ""));
                return;
            }
            FeedbackForm form = this.initialState.form;
            String msg = token.value;
            if (msg.isEmpty()) {
                msg = "UNAVAILABLE";
            }
            liveData.setValue(new FeedbackState(form, false, 0, msg));
        }
    }
}
