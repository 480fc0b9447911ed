/*
 * Declares a source that exposes its info, binds a listener, reports a count and returns two
 * CloneableSpec values.
 */
package unnamed;

public interface DataSource extends BaseSource {
    SourceInfo getSource();

    void bind(Listener listener);

    int getCount();

    CloneableSpec getFirst();

    CloneableSpec getSecond();
}
