package app.pelbenor;

import java.util.function.Supplier;

public final class SessionSupplier implements Supplier {
  public final AppComponents owner;

  public SessionSupplier(AppComponents owner) {
    this.owner = owner;
  }

  @Override public Object get() {
    AppComponents components = owner;
    // Yields null while no session is active; otherwise the signed-in account's id.
    if (components.getApiClient().state.info == null) {
      return null;
    }
    return components.getApiClient().state.info.key;
  }
}
