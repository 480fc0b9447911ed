package unnamed;

/**
 * Two values handed back together, such as a result and the error that kept it from being read.
 */
public class ResultPair<F, S> {
    public final F first;
    public final S second;

    public ResultPair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
