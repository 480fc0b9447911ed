/*
 * Request that always passes 7000000 to the base class instead of maxTime.
 */
package unnamed;

import java.util.Collection;

public final class CollectionRequest extends CollectionRequestBase {
  public CollectionRequest(String namespace, Collection dataSets, Collection order, int maxTime) {
    super(namespace, dataSets, order, 7000000);
  }
}
