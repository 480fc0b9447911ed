/*
 * Builds a native ad's image list from its remote source during construction. Each image binder
 * becomes an ImageData, either the local implementation or a proxy, and is wrapped in a
 * NativeAdImage. A RemoteException is logged rather than thrown, so it never stops construction,
 * though the list may end up partial or empty.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

@InternalApi
public final class NativeAdImageList extends NativeAdModel.Content {
   public final List<NativeAdModel.Image> images = new ArrayList<>();
   public final NativeAdSource source;

   public NativeAdImageList(NativeAdSource adSource) {
      this.source = adSource;

      try {
         // The text is fetched but not kept; a RemoteException from it is logged and the image
         // loop still runs.
         this.source.getText();
      } catch (RemoteException e) {
         AdLogger.error("", e);
      }

      try {
         for (Object image : this.source.getImages()) {
            ImageData imageData = null;
            // Elements that are not binders are skipped. A binder that answers with a local
            // ImageData is used as it is, and any other binder gets a proxy.
            if(image instanceof IBinder) {
               IBinder imageBinder = (IBinder)image;
               if(imageBinder != null) {
                  IInterface imageInterface = imageBinder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeAdImage");
                  if(imageInterface instanceof ImageData) {
                     imageData = (ImageData) imageInterface;
                  } else {
                     imageData = new ImageDataProxy(imageBinder);
                  }
               }
            }

            if(imageData != null) {
               this.images.add(new NativeAdImage(imageData));
            }
         }
      } catch (RemoteException e) {
         // A failure partway through keeps the images added before it.
         AdLogger.error("", e);
      }
   }
}
