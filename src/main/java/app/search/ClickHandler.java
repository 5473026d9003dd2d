/*
 * Dispatches a click on a search-screen view by the kind fixed at construction: kind 0 goes back
 * through the activity's back dispatcher, kind 1 empties the search input, and any other kind
 * submits the input text.
 */
package app.search;

import android.view.View;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;

public final class ClickHandler implements View.OnClickListener {
    public final SearchFragment host;
    public final int kind;

    public ClickHandler(SearchFragment host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                host.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                break;
            case 1:
                host.searchInput.setText("");
                break;
            // The text is read at click time, and the cast requires the hosting activity to be a
            // NativeMainActivity.
            default:
                ((NativeMainActivity) host.requireActivity()).submitInput(host.searchInput.getText().toString(), "ai");
                break;
        }
    }
}
