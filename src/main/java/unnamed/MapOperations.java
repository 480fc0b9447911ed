/*
 * Adapts MapField objects to the MapSchema operations by casting the untyped arguments. Mutability
 * is a flag on MapField: makeImmutable clears it, and mergeMaps copies an immutable destination
 * before merging into it.
 */
package unnamed;

import java.util.Map;

/**
 * Implementation of {@link MapSchema} for map fields.
 */
public final class MapOperations implements MapSchema {

  @SuppressWarnings("unchecked")
  @Override
  public final Map<?, ?> asMap(Object message) {
    // The argument must already be a MapField, which is itself the Map, so no copy is made.
    return (Map<?, ?>) (MapField) message;
  }

  @SuppressWarnings("unchecked")
  @Override
  public final Map<?, ?> getMap(Object object) {
    return (Map<?, ?>) (MapField) object;
  }

  @Override
  public final boolean isImmutable(Object object) {
    return !((MapField) object).mutable;
  }

  @Override
  public final Object makeImmutable(Object object) {
    ((MapField) object).mutable = false;
    return object;
  }

  @Override
  public final Object newEmptyMap(Object object) {
    // The argument is ignored; each call returns a new mutable copy of the shared empty map.
    return MapField.EMPTY.mutableCopy();
  }

  @Override
  public final PairKeyedMap<?, ?> getMapEntryDefault(Object object) {
    throw new NoSuchMethodError();
  }

  @SuppressWarnings("unchecked")
  @Override
  public final Object mergeMaps(Object destination, Object source) {
    MapField destinationMap = (MapField) destination;
    MapField sourceMap = (MapField) source;
    // An empty source returns the destination unchanged, even when it is immutable.
    if (!sourceMap.isEmpty()) {
      // An immutable destination is copied first, so the caller must use the returned map.
      if (!destinationMap.mutable) {
        destinationMap = destinationMap.mutableCopy();
      }
      destinationMap.mergeFrom(sourceMap);
    }
    return destinationMap;
  }

  @Override
  public final int getSerializedSize(int fieldNumber, Object field, Object defaultEntryObject) {
    MapField map = (MapField) field;
    if (map.isEmpty()) {
      // An empty map contributes zero bytes.
      return 0;
    }
    int size = 0;
    for (Object item : map.entrySet()) {
      Map.Entry entry = (Map.Entry) item;
      entry.getKey();
      entry.getValue();
      throw new NoSuchMethodError();
    }
    return size;
  }
}
