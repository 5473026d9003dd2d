package app.pelbenor;

import java.util.function.Supplier;

public final class SessionSupplier implements Supplier {
  public final AppComponents owner;

  public SessionSupplier(AppComponents owner) {
    this.owner = owner;
  }

  @Override public Object get() {
    AppComponents components = owner;
    // Yields null while no session is active; otherwise the current session's bearer token.
    if (components.getApiClient().sessions.current == null) {
      return null;
    }
    return components.getApiClient().sessions.current.bearer;
  }
}
