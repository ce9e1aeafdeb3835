/*
 * Runs child BudgetedTasks one after another as the items of a parent task, reporting the
 * unfinished child's own progress as the current item's progress.
 */
package app.util;

import java.io.IOException;
import java.util.List;

/** A task that runs a list of child tasks one after another. */

public final class CompositeTask extends BudgetedTask {
  @Override
  public final boolean processItem(Object item, double budget) throws IOException {
    final BudgetedTask child = (BudgetedTask) item;
    // Each child gets the whole budget passed in, not what remains of it.
    final boolean done = child.runFor(budget);
    if (done) {
      // The next child starts from zero.
      lastProgress = 0;
    } else {
      lastProgress = child.getProgress();
    }
    return done;
  }

  public CompositeTask(List items, List weights) {
    super(items, weights);
  }

  @Override
  public final double currentItemProgress() {
    return lastProgress;
  }

  private double lastProgress;
}
