package unnamed;

/**
 * Marks the screen that shows the rate, like and promotion prompts (MainActivity). It declares
 * nothing.
 */
public interface PromptCallback {
}
