package unnamed;

import java.util.LinkedList;

/**
 * Queue of items belonging to an owner that can be replaced when an item is taken.
 */
@ClassMarker
public final class ChannelQueue {
  public QueueOwner owner;
  public final String name;
  public final int capacity;
  public final LinkedList<QueuedItem> items;
  public boolean active;

  public ChannelQueue(QueueOwner owner, String name, int capacity) {
    AppUtils.requireNonNull(owner);
    AppUtils.requireNonNull(name);
    items = new LinkedList<QueuedItem>();
    this.owner = owner;
    this.name = name;
    this.capacity = capacity;
  }

  /**
   * Takes the head item. A non-null newOwner replaces the owner first; null keeps the current one.
   */
  public final QueuedItem dequeue(QueueOwner newOwner) {
    if (newOwner != null) {
      this.owner = newOwner;
    }

    // LinkedList.remove throws NoSuchElementException on an empty queue, after the owner may
    // already have changed.
    return items.remove();
  }

  public final int size() {
    return items.size();
  }
}
