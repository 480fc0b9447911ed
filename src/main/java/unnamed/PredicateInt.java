package unnamed;

/**
 * Represents a predicate of one argument.
 */
public interface PredicateInt {
    
    /**
     * Evaluates this predicate on the given argument.
     */
    boolean test(int value);
    
}
