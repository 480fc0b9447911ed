/*
 * Holds horizontal and vertical scale factors, both required positive, plus a mirroring flag.
 * Equality and hashing use the exact float bit values.
 */
package unnamed;

public final class ScaleFactor {

  /**
   * Instance with both factors 1 and not mirrored.
   */
  public static final ScaleFactor UNIT = new ScaleFactor(1.0f, 1.0f, false);

  public final float scaleX;
  public final float scaleY;

  public final boolean mirrored;

  // scaleX in thousandths, rounded
  public final int scaleKey;

  public ScaleFactor(float scaleX, float scaleY, boolean mirrored) {
    AppUtils.checkArgument(scaleX > 0.0f);
    AppUtils.checkArgument(scaleY > 0.0f);
    this.scaleX = scaleX;
    this.scaleY = scaleY;
    this.mirrored = mirrored;
    // Example: a scaleX of 0.75 gives 750.
    this.scaleKey = Math.round(scaleX * 1000.0f);
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || ScaleFactor.class != object.getClass()) {
      return false;
    }
    ScaleFactor factor = (ScaleFactor) object;
    // scaleKey is not compared, since it follows from scaleX; exact float comparison means 0.1f
    // and 0.1000001f differ.
    return this.scaleX == factor.scaleX &&
        this.scaleY == factor.scaleY &&
        this.mirrored == factor.mirrored;
  }

  @Override
  public int hashCode() {
    int result = 17;
    // Raw bits keep hashCode consistent with the exact comparison used in equals.
    result = 31 * result + Float.floatToRawIntBits(scaleX);
    result = 31 * result + Float.floatToRawIntBits(scaleY);
    result = 31 * result + (mirrored ? 1 : 0);
    return result;
  }
}
