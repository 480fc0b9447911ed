/*
 * A pager page advertising locked content levels: inflateContent builds the card, fills title and
 * body from which levels ResourceLoader2 reports as unavailable, and routes every click through a
 * ClickHandler to handleClick by the view's Integer tag. The handler holds the fragment only
 * weakly and is cleared in onDestroyView, while onDestroy drops the view fields. Navigation and
 * autoplay clicks go to the VocabFragment behind callbacks; the purchase button opens
 * StoreActivity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotix.base.StoreActivity;
import com.norvotix.finnish.R;

import java.lang.ref.WeakReference;

public class OurAdFragment extends PositionFragment {

    public TextView titleView;
    public TextView bodyView;
    public Button purchaseButton;
    public View startEmptyView;
    public View endEmptyView;

    /**
     * Created anew on each inflation and kept here so onDestroyView can clear its reference.
     */
    public ClickHandler clickHandler;

    @Override
    public void onDestroy() {
        super.onDestroy();

        titleView = null;
        bodyView = null;
        purchaseButton = null;
        startEmptyView = null;
        endEmptyView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (clickHandler != null) {
            // Clearing the weak reference turns any late click on the old views into a no-op.
            clickHandler.fragmentRef.clear();
            clickHandler = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View inflateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_vocab_our_ad, container, false);
        clickHandler = new ClickHandler(this);

        CardView cv_img = (CardView) rootView.findViewById(R.id.cv_img);
        ImageView iv_ad = (ImageView) rootView.findViewById(R.id.iv_ad);

        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        bodyView = (TextView) rootView.findViewById(R.id.tv_body);

        purchaseButton = (Button) rootView.findViewById(R.id.mb_purchase);
        // Tag values pick the branch in handleClick: 0 previous page, 1 next page, 2 notifyGame, 4
        // purchase.
        purchaseButton.setTag(4);
        purchaseButton.setOnClickListener(clickHandler);

        SnapshotEntry currentEntry = null;
        // The current entry comes from the host VocabFragment's data listeners and stays null if
        // either is missing, which hides the body.
        if (callbacks.get() != null) {
            DataListeners<VocabularyPager> dataListeners = ((VocabFragment) callbacks.get()).dataListeners;
            if (dataListeners != null)
                currentEntry = dataListeners.getCurrentEntry();
        }

        ResourceLoader2.LoadResult cProgress = AppComponents.getInstance().resourceLoader.getResult();
        boolean level2Locked = !cProgress.isLevelAvailable(2);
        boolean level3Locked = !cProgress.isLevelAvailable(3);

        if (callbacks.get() != null && currentEntry != null) {
            int cardsCount = 0;

            // cardsCount sums cards of locked levels only: with both locked and counts 12 and 8 it
            // is 20; with none locked it is 0 and the body is hidden.
            if (level2Locked)
                cardsCount += ((VocabFragment) callbacks.get()).getCardCount(2);

            if (level3Locked)
                cardsCount += ((VocabFragment) callbacks.get()).getCardCount(3);

            if (cardsCount > 0) {
                bodyView.setText(String.format(AppUtils.getCurrentLocale(), getString(R.string.vocab_our_ad_body), cardsCount, currentEntry.description));
                bodyView.setVisibility(View.VISIBLE);
            } else {
                bodyView.setVisibility(View.INVISIBLE);
            }
        } else {
            bodyView.setVisibility(View.INVISIBLE);
        }

        // The title shows the summed figure: 2000 for level 2 alone, 3000 for level 3 alone, 5000
        // when both are locked; with neither locked the title is hidden.
        if (level2Locked || level3Locked) {
            int unlocks = 0;

            if (level2Locked)
                unlocks += 2000;

            if (level3Locked)
                unlocks += 3000;

            titleView.setText(String.format(AppUtils.getCurrentLocale(), getString(R.string.vocab_our_ad_title), Integer.toString(unlocks)));
        } else {
            titleView.setVisibility(View.INVISIBLE);
        }

        startEmptyView = rootView.findViewById(R.id.view_empty_start);
        startEmptyView.setTag(0);
        startEmptyView.setOnClickListener(clickHandler);

        endEmptyView = rootView.findViewById(R.id.view_empty_end);
        endEmptyView.setTag(1);
        endEmptyView.setOnClickListener(clickHandler);

        // The empty side areas also get the shared touchListener besides their click tags.
        startEmptyView.setOnTouchListener(touchListener);
        endEmptyView.setOnTouchListener(touchListener);

        View fab = rootView.findViewById(R.id.fab_autoplay);
        fab.setTag(2);
        fab.setOnClickListener(clickHandler);

        // The autoplay button is shown only in landscape.
        if (!AppUtils.isLandscape((Context) getActivity()))
            fab.setVisibility(View.GONE);

        return rootView;
    }

    public final void handleClick(View view) {
        // Every view registered with clickHandler carries an Integer tag, so the unboxing cast
        // holds; tags 0 to 2 need callbacks.get() to be a live VocabFragment.
        switch ((Integer) view.getTag()) {
            case 0:
                ((VocabFragment) callbacks.get()).goToPrevPage(position);
                break;
            case 1:
                ((VocabFragment) callbacks.get()).nextPage(position);
                break;
            case 2:
                ((VocabFragment) callbacks.get()).notifyGame();
                break;
            case 4: {
                // Opens the store with the ad placement as source and startIAB set, started for a
                // result through the host activity.
                Intent intent = new Intent(getActivity(), StoreActivity.class);
                intent.putExtra("pSource", GameData.AdPlacement.VOCAB_OUR_AD);
                intent.putExtra("startIAB", true);
                getActivity().startActivityForResult(intent, 15);
                break;
            }
        }
    }

    /**
     * Static bridge used by the nested ClickHandler.
     */
    public static void dispatchClick(OurAdFragment target, View v) {
        target.handleClick(v);
    }

    private static final class ClickHandler implements View.OnClickListener {

        public final WeakReference<OurAdFragment> fragmentRef;

        public ClickHandler(final OurAdFragment view) {
            fragmentRef = new WeakReference<OurAdFragment>(view);
        }

        @Override
        public void onClick(View v) {
            if (fragmentRef.get() != null) {
                dispatchClick(fragmentRef.get(), v);
            }
        }
    }
}
