/*
 * Base fragment that keeps a position and a sub-position across recreation through the saved-state
 * bundle, and creates a slide touch listener bound to itself. Before inflating its subclass's
 * content, it binds a weak reference to its parent fragment as the callback receiver.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public abstract class PositionFragment extends Fragment {
  public int position = -1;
  public int subPosition = -1;
  public View.OnTouchListener touchListener;
  public WeakReference<Callbacks> callbacks;

  public interface Callbacks {
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    if (bundle != null) {
      this.position = bundle.getInt("siPos");
      this.subPosition = bundle.getInt("");
    }
    this.touchListener = new SlideTouchListener(this);
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    // The parent is looked up again only when no live callback is held; if the parent does not
    // implement Callbacks, no view is inflated and null is returned.
    if (this.callbacks == null || this.callbacks.get() == null) {
      try {
        this.callbacks = new WeakReference<>((Callbacks) getParentFragment());
      } catch (ClassCastException e) {
        return null;
      }
    }
    return inflateContent(layoutInflater, viewGroup, bundle);
  }

  public abstract View inflateContent(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle);

  public void onReady() {
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
    bundle.putInt("siPos", this.position);
    bundle.putInt("", this.subPosition);
  }
}
