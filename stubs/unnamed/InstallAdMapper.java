package unnamed;

import android.os.Bundle;

import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.List;

/** Stand-in for AdMob's mediation mapper of an app-install native ad: its assets. */
public interface InstallAdMapper {

    String getHeadline();

    List getImages();

    String getBody();

    NativeAdImage getIcon();

    String getCallToAction();

    double getStarRating();

    String getStore();

    String getPrice();

    Bundle getExtras();

    IObjectWrapper getAdChoicesView();

    Object getVideoController();
}
