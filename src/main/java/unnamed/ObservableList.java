/*
 * Declares a raw List that takes listeners, reads items by index, copies itself and gives
 * snapshots.
 */
package unnamed;

import java.util.List;

public interface ObservableList extends List {
    void addListener(SourceInfo listener);
    Object getItemAt(int index);
    ObservableList copy();
    List<?> getSnapshot();
}
