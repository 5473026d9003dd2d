/*
 * Picks the API base address: the test host only when the project environment is "staging"; any
 * other value, null included, gives the production host.
 */
package app.pelbenor;

import java.util.function.Supplier;

import jaltabex.JaltaBex;

public final class ApiBaseUrlSupplier implements Supplier {
  @Override public Object get() {
    if ("staging".equals(JaltaBex.projectEnv)) {
      return "https://test.service.example";
    }
    return "https://service.example";
  }
}
