/*
 * Self-typed comparable contract for models exposing level, enabled and visible state, placement,
 * bounds and spec-combining operations.
 */
package unnamed;

public interface ComparableModel<T extends ComparableModel<T>> extends Comparable<T> {
    CloneableSpec combineWith(CloneableSpec cloneableSpec, DataSource dataSource);

    Spec combineSame(Spec spec, Spec spec2);

    int getLevel();

    boolean isEnabled();

    Placement getPlacement();

    Bounds getBounds();

    boolean isVisible();
}
