package unnamed;

import java.util.Random;

/**
 * Applies a random amount of the jitter to any backoff delay provided.
 */
public class JitteredBackoff implements BackoffStrategy {
  public final double jitterPercent;
  public final Random random;
  public final BackoffStrategy backoff;

  /**
   * @param backoff The backoff to apply the jitter to.
   * @param jitterPercent The percentage of the jitter that should be applied [0, 1]. The closer
   *     to 1, the more jitter will be applied.
   * @throws IllegalArgumentException if {@code jitterPercent} is less than 0d or greater than 1d.
   * @throws NullPointerException if {@code backoff} is null.
   */
  public JitteredBackoff(BackoffStrategy backoff, double jitterPercent) {
    Random random = new Random();
    if (jitterPercent < 0d || jitterPercent > 1d) {
      throw new IllegalArgumentException("jitterPercent must be between 0.0 and 1.0");
    }
    if (backoff == null) {
      throw new NullPointerException("backoff must not be null");
    }

    this.backoff = backoff;
    this.jitterPercent = jitterPercent;
    this.random = random;
  }

  @Override
  public long computeDelay(int attempt) {
    // Scales the delay by a random factor in [1 - jitter, 1 + jitter].
    double baseJitterPercent = 1d - jitterPercent;
    // This reduces to 2j * r + (1 - j). With j = 0.2 and a base delay of 1000, the result lies
    // from 800 up to but not including 1200.
    double factor = (jitterPercent + 1d - baseJitterPercent) * random.nextDouble() + baseJitterPercent;
    // The cast truncates, so 1199.9 becomes 1199.
    return (long) (factor * backoff.computeDelay(attempt));
  }
}
