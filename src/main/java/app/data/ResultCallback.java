/*
 * Callback contract reporting either a failure or a list of suggestions.
 */
package app.data;

import java.util.ArrayList;

public interface ResultCallback {
    void onFailure();

    void onSuccess(ArrayList suggestions);
}
