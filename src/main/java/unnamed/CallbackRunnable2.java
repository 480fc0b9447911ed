/*
 * Runnable that, when run, asks the stored listener to show its banner by calling
 * showBanner(true).
 */
package unnamed;

public class CallbackRunnable2 implements Runnable {
  public final BannerHelper.Listener target;

  @Override
  public void run() {
    this.target.showBanner(true);
  }

  public CallbackRunnable2(BannerHelper bannerHelper, BannerHelper.Listener listener) {
    this.target = listener;
  }
}
