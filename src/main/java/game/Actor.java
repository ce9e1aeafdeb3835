/*
 * Declares callbacks for messages, readiness, enablement, child and target sets, and billing
 * state.
 */
package game;

import java.util.Set;

public interface Actor {
  void showMessage(String message);

  boolean isReady();

  Set getChildren();

  boolean isEnabled();

  Set getTargets();

  BillingStatus getState();
}
