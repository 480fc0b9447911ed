/*
 * Binder-based interface to native ad content: text fields, images, media and video controller,
 * click and ad listeners, impression recording, view tracking, destruction and extras. Views and
 * listeners pass through it as WrappedObject values.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;

import java.util.List;

public interface NativeAdContent extends IInterface {

  List getImages();

  String getBody();

  String getCallToAction();

  String getHeadline();

  String getPrice();

  ImageData getMediaContentView();

  VideoControlHandle getVideoController();

  void setClickListener(WrappedObject listener);

  void setAdListener(WrappedObject listener);

  boolean hasVideoContent();

  WrappedObject getMediaContent();

  WrappedObject getIconImage();

  WrappedObject getDefaultImage();

  void destroy();

  void trackViews(WrappedObject target, WrappedObject launcher, WrappedObject stack);

  boolean hasOverlay();

  void recordImpression(WrappedObject impression);

  Bundle getExtras();

}
