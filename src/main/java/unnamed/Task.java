/*
 * Declares a cancellable task that takes lists of inputs and reports results.
 */
package unnamed;

import java.util.List;

public interface Task {
    void cancel();
    TaskResult submit(List<TaskInput> list);
    List<TaskResult> getResults();
}
