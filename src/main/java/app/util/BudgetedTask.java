package app.util;

import java.io.IOException;
import java.util.List;

/**
 * Spreads work over a list across several runFor calls and reports weighted progress. Subclasses
 * implement processItem.
 */
public abstract class BudgetedTask {
  /**
  Process a single item from the list.

  Return true when the item was completely processed and another item can be
  sent; this will advance the task to the next item and apply the relevant
  weight toward completion.

  Return false when processing isn't done, at which point this method will be
  called again with the same item until finally returning true.
  */
  public abstract boolean processItem(Object item, double budget) throws IOException;

  /** Returns progress of the currently processed item, between 0 and 1. */
  public double currentItemProgress() {
    return 0;
  }

  private List items;
  private List weights;
  private int index;
  private boolean finished;

  private double totalWeight;
  private double completedWeight;

  /**
  Initialize a task to run (in multiple frames) for a set of objects.

  @param weights A list where each entry is the weight (i.e. work units)
      for the corresponding item in items; can be left null to make all weights
      1.
  */
  public BudgetedTask(List items, List weights) {
    this.items = items;
    this.weights = weights;

    if (weights == null) {
      // Without weights each item counts as 1, so the total equals the item count.
      totalWeight = items.size();
    } else {
      for (Object weight : weights) {
        // Weights must be Doubles, one per item in the same order as items.
        totalWeight += ((Double)weight).doubleValue();
      }
    }

    // An empty list is finished at once, so getProgress returns 1 and never divides by a zero
    // total.
    if (items.size() == 0)
      finished = true;
  }

  public BudgetedTask(List items) {
    this(items, null);
  }

  /**
  Run as much of the task as we can in the budgeted number of milliseconds.
  May be run multiple times until the entire set is finished.

  @return True if the entire set was completed, false otherwise.
  */
  public final boolean runFor(double budgetMs) throws IOException {
    double startTime = AppClock.now();

    // The clock is checked only after processItem, so every call makes at least one processItem
    // call, even with a spent budget.
    while (index < items.size()) {
      if (processItem(items.get(index), budgetMs)) {
        if (weights == null)
          completedWeight += 1.0;
        else
          completedWeight += (Double)weights.get(index);

        index++;

        // We just processed a weight, so if we're at 100% ... bail already!
        if (index == items.size())
          break;
      }

      // Check the budget - but not if the budget is negative, which means
      // we're supposed to run to completion.
      if (budgetMs >= 0)
        if (AppClock.now() - startTime > budgetMs)
          return false;
    }

    // Reached only after every item has returned true.
    finished = true;
    return finished;
  }

  /** Runs the task to completion with no budget. */
  public final void runToCompletion() throws IOException {
    runFor(-1);
  }

  /** Returns progress on completing this task, between 0 and 1 (1 = completely
      finished). */
  public final double getProgress() {
    if (finished) return 1;

    // For example, weights 2 and 3, with the first item done and the second half done, give (3 *
    // 0.5 + 2) / 5 = 0.7.
    double progress = 1;
    if (weights != null) {
      progress = (Double)weights.get(index);
    }
    progress *= currentItemProgress();
    progress += completedWeight;
    progress /= totalWeight;

    return progress;
  }

  /**
  Return true if the entire set of weights has been exhausted.
  */
  public final boolean isFinished() {
    return finished;
  }
}
