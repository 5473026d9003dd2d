package app.state;

/**
 * What a list row's click needs from its screen: the fragment showing the list and the list's
 * state (LoginActionClickListener kinds 1 and 4 read both when the row is tapped).
 */
public final class ViewModel {
    public final Object fragment;
    public final Object state;

    public ViewModel(Object fragment, Object state) {
        this.fragment = fragment;
        this.state = state;
    }
}
