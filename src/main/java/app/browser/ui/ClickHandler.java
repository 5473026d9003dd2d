/*
 * Serves the two tappable views that LinksFragment builds: kind 0 is the add-site row and opens an
 * empty edit dialog, and any other kind is the status text, which reloads the view model's data.
 */
package app.browser.ui;

import android.view.View;

import app.search.TodayViewModel;

public final class ClickHandler
        implements View.OnClickListener {

    public final int kind;
    public final LinksFragment owner;


    public ClickHandler(LinksFragment owner, int kind) {

        this.kind = kind;
        this.owner = owner;
    }



    @Override
    public void onClick(View view) {

        switch (this.kind) {
            case 0: {
                this.owner.showEditDialog(null);
                return;
            }

            default: {
                LinksFragment owner =
                        this.owner;



                // isAdding comes from the fragment's "today" argument and decides whether
                // fetchFallback() or refresh() runs.
                if (owner.isAdding) {

                    TodayViewModel viewModel = owner.viewModel;
                    viewModel.fetchFallback();
                } else {
                    TodayViewModel viewModel = owner.viewModel;
                    viewModel.refresh();
                }
            }
        }
    }


}
