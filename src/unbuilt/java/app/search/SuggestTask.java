package app.search;

import suggest.SuggestionSink;

// Library mode of the merged SuggestTask (an androidx.core reply runnable: state 1, delivering a
// result with its generation to a reply callback), moved out unchanged; nothing in the app builds it.
public final class SuggestTask implements Runnable {
    public int state;
    public Object target;
    public Object query;
    public int generation;

    public SuggestTask(SuggestionSink suggestionSink, int generation, Object obj) {
        this.state = 1;
        this.target = suggestionSink;
        this.generation = generation;
        this.query = obj;
    }

    public final void run() {
        switch (this.state) {
            default:
                SuggestionSink suggestionSink = (SuggestionSink) this.target;
                Object obj = this.query;
                // The generation is handed over together with the value.
                suggestionSink.callback.deliver(this.generation, obj);
                return;
        }
    }
}
