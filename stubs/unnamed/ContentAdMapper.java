package unnamed;

import android.os.Bundle;

import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.List;

/** Stand-in for AdMob's mediation mapper of a content native ad: its assets. */
public interface ContentAdMapper {

    String getHeadline();

    List getImages();

    String getBody();

    NativeAdImage getLogo();

    String getCallToAction();

    String getAdvertiser();

    Bundle getExtras();

    IObjectWrapper getAdChoicesView();

    Object getVideoController();
}
