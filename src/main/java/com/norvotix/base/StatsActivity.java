/*
 * Shows a statistics screen of six cards, filled from the shared Statistics summary, which
 * onCreate either reads at once or waits for through a weakly held listener while a loader runs.
 * When the data was not cached, every card starts invisible and updateViews slides in only the
 * card at visibleStep, then fills every card that is visible. updateViews ends with
 * triggerNextStep, which moves visibleStep to the next hidden card and, if that card is on screen,
 * posts a StatsRevealTask after 500 ms. scrollPending blocks new reveals from the time one is
 * posted until updateViews runs again. Tapping a card title opens help articles chosen by that
 * title's tag.
 */
package com.norvotix.base;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotix.base.ui.components.CircularProgressBar;
import com.norvotix.base.ui.components.InteractiveScrollView;
import com.norvotix.finnish.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import zendesk.support.guide.HelpCenterActivity;

import unnamed.AppComponents;
import unnamed.AppUtils;
import unnamed.MessageDialogFragment;
import unnamed.Statistics;
import unnamed.StatsBottomReachedListener;
import unnamed.StatsRevealTask;
import unnamed.StatsTitleClickListener;
import unnamed.StringUtils;

public class StatsActivity extends AppCompatActivity implements Statistics.Listener, MessageDialogFragment.ResultHandler
{
    /**
     * Learned-word targets, one per badge; index i pairs with lwTexts[i] and lwImages[i], so all
     * three must keep the same length of 16.
     */
    public static final int[] progressThresholds = {1, 5, 10, 50, 100, 200, 300, 400, 500, 1000, 1500, 2000, 3000, 4000, 5000, 6000};

    /**
     * True when the statistics were already loaded at creation, in which case the cards keep their
     * layout visibility and show at once.
     */
    public boolean cached;
    /**
     * From AppUtils.hasDrawableSpace; when false, the word and review rows lose their compound
     * drawable padding.
     */
    public boolean compactDrawables;
    /**
     * Set when a reveal has been posted and cleared by updateViews, so scroll or bottom events in
     * between cannot post a second reveal.
     */
    public boolean scrollPending;

    public Locale locale;

    public InteractiveScrollView rootLayout;
    public View loadingLayout;

    /**
     * Index 0 to 5 of the card being revealed, in the order of viewForStep; saved under "vlid"
     * across recreation.
     */
    public int visibleStep;

    public TextView taTitle;
    public TextView taWrong;
    public TextView taRight;
    public CircularProgressBar taProgress;
    public View taCard;

    public TextView wsTitle;
    public TextView wsWords;
    public TextView wsAvgTime;
    public TextView wsTotalWords;
    public TextView wsTotalTime;
    public View wsCard;

    public TextView lcTitle;
    public CircularProgressBar lcProgressB;
    public CircularProgressBar lcProgressI;
    public CircularProgressBar lcProgressA;
    public View lcCard;

    public TextView wrTitle;
    public TextView wrFailed;
    public TextView wrNotReviewed;
    public TextView wrTotalRepeats;
    public TextView wrTotalTime;
    public View wrCard;

    public TextView ysTitle;
    public CircularProgressBar ysRightProgress;
    public CircularProgressBar ysLeftProgress;
    public CircularProgressBar ysWrongProgress;
    public CircularProgressBar ysTotalProgress;
    public View ysCard;

    public TextView lwTitle;
    /**
     * Badge labels and images for the learned-word targets, filled in onCreate in the same order
     * as progressThresholds.
     */
    public List<TextView> lwTexts;
    public List<ImageView> lwImages;
    public View lwCard;

    public View.OnClickListener tabClickListener;

    // entry points for the listeners living outside this package

    public static void showSummary(StatsActivity activity, Statistics.Summary summary)
    {
        activity.updateViews(summary);
    }

    public static void revealNext(StatsActivity activity)
    {
        activity.triggerNextStep();
    }

    public static void sendSectionRequest(StatsActivity activity, int posId)
    {
        activity.requestSection(posId);
    }

    @Override
    public void onBackPressed()
    {
        // The transition override runs after super, so it applies to the finish that super starts.
        super.onBackPressed();
        AppUtils.overrideOpenTransition(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the inflated layout and strings use it.
        AppUtils.applyLocale(this);

        setContentView(R.layout.activity_stats);

        this.locale = AppUtils.getCurrentLocale();

        Statistics mng = AppComponents.getInstance().statistics;

        // Captured before any loading starts, so it reflects only whether data existed when the
        // screen opened.
        this.cached = mng.loaded;

        Toolbar toolbar = this.findViewById(R.id.main_toolbar);
        this.setSupportActionBar(toolbar);
        if (this.getSupportActionBar() != null)
        {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        this.rootLayout = this.findViewById(R.id.root_layout);
        this.loadingLayout = this.findViewById(R.id.loading_layout);
        // With no data yet, the content is hidden behind the loading layout until updateViews
        // swaps them.
        if (!this.cached)
        {
            this.rootLayout.setVisibility(View.INVISIBLE);
            this.loadingLayout.setVisibility(View.VISIBLE);
        }

        this.rootLayout.setOnBottomReachedListener(new StatsBottomReachedListener(this));

        this.tabClickListener = new StatsTitleClickListener(this);
        // compactDrawables must be known before the drawable padding checks below.
        this.compactDrawables = AppUtils.hasDrawableSpace(this.rootLayout);

        this.taCard = this.findViewById(R.id.cv_stats_ta);
        this.taWrong = this.findViewById(R.id.tv_stats_ta_wrong);
        this.taRight = this.findViewById(R.id.tv_stats_ta_right);
        this.taProgress = this.findViewById(R.id.pb_stats_ta);
        this.taTitle = this.findViewById(R.id.tv_title_ta);
        // Tags 0 to 5 on the titles match the posId cases of requestSection, one per card.
        this.taTitle.setTag(0);
        this.taTitle.setOnClickListener(this.tabClickListener);
        this.taProgress.setInnerLayoutType(CircularProgressBar.InnerLayoutType.ILT_EMPTY);

        this.wsCard = this.findViewById(R.id.cv_stats_ws);
        this.wsWords = this.findViewById(R.id.tv_stats_ws_w);
        this.wsAvgTime = this.findViewById(R.id.tv_stats_ws_ad);
        this.wsTotalWords = this.findViewById(R.id.tv_stats_ws_tw);
        this.wsTotalTime = this.findViewById(R.id.tv_stats_ws_tt);
        this.wsTitle = this.findViewById(R.id.tv_title_ws);
        this.wsTitle.setTag(1);
        this.wsTitle.setOnClickListener(this.tabClickListener);

        if (!this.compactDrawables)
        {
            this.wsWords.setCompoundDrawablePadding(0);
            this.wsAvgTime.setCompoundDrawablePadding(0);
            this.wsTotalWords.setCompoundDrawablePadding(0);
            this.wsTotalTime.setCompoundDrawablePadding(0);
        }

        this.lcCard = this.findViewById(R.id.cv_stats_lc);
        this.lcProgressB = this.findViewById(R.id.pb_stats_lc_b);
        this.lcProgressI = this.findViewById(R.id.pb_stats_lc_i);
        this.lcProgressA = this.findViewById(R.id.pb_stats_lc_a);
        this.lcTitle = this.findViewById(R.id.tv_title_lc);
        this.lcTitle.setTag(2);
        this.lcTitle.setOnClickListener(this.tabClickListener);
        this.lcProgressB.setInnerLayoutType(CircularProgressBar.InnerLayoutType.ILT_EMPTY);
        this.lcProgressI.setInnerLayoutType(CircularProgressBar.InnerLayoutType.ILT_EMPTY);
        this.lcProgressA.setInnerLayoutType(CircularProgressBar.InnerLayoutType.ILT_EMPTY);

        this.wrCard = this.findViewById(R.id.cv_stats_wr);
        this.wrFailed = this.findViewById(R.id.tv_stats_wr_fw);
        this.wrNotReviewed = this.findViewById(R.id.tv_stats_wr_nr);
        this.wrTotalRepeats = this.findViewById(R.id.tv_stats_wr_tr);
        this.wrTotalTime = this.findViewById(R.id.tv_stats_wr_tt);
        this.wrTitle = this.findViewById(R.id.tv_title_wr);
        this.wrTitle.setTag(3);
        this.wrTitle.setOnClickListener(this.tabClickListener);

        if (!this.compactDrawables)
        {
            this.wrFailed.setCompoundDrawablePadding(0);
            this.wrNotReviewed.setCompoundDrawablePadding(0);
            this.wrTotalRepeats.setCompoundDrawablePadding(0);
            this.wrTotalTime.setCompoundDrawablePadding(0);
        }

        this.ysCard = this.findViewById(R.id.cv_stats_ys);
        this.ysRightProgress = this.findViewById(R.id.pb_stats_ys_r);
        this.ysLeftProgress = this.findViewById(R.id.pb_stats_ys_l);
        this.ysWrongProgress = this.findViewById(R.id.pb_stats_ys_w);
        this.ysTotalProgress = this.findViewById(R.id.pb_stats_ys_t);
        this.ysTitle = this.findViewById(R.id.tv_title_ys);
        this.ysTitle.setTag(4);
        this.ysTitle.setOnClickListener(this.tabClickListener);
        // The skill rings start at 0 until updateViews sets their real values.
        this.ysRightProgress.setProgress(0);
        this.ysLeftProgress.setProgress(0);
        this.ysWrongProgress.setProgress(0);
        this.ysTotalProgress.setProgress(0);

        this.lwCard = this.findViewById(R.id.cv_stats_lw);
        this.lwTitle = this.findViewById(R.id.tv_title_lw);
        this.lwTitle.setTag(5);
        this.lwTitle.setOnClickListener(this.tabClickListener);

        this.lwTexts = new ArrayList<>(progressThresholds.length);
        this.lwTexts.add((TextView) this.findViewById(R.id.tv_s_lw_1));
        this.lwTexts.add((TextView) this.findViewById(R.id.tv_s_lw_2));
        this.lwTexts.add((TextView) this.findViewById(R.id.tv_s_lw_3));
        this.lwTexts.add((TextView) this.findViewById(R.id.tv_s_lw_4));
        this.lwTexts.add((TextView) this.findViewById(R.id.tv_s_lw_5));
        this.lwTexts.add((TextView) this.findViewById(R.id.tv_s_lw_6));
        this.lwTexts.add((TextView) this.findViewById(R.id.tv_s_lw_7));
        this.lwTexts.add((TextView) this.findViewById(R.id.tv_s_lw_8));
        this.lwTexts.add((TextView) this.findViewById(R.id.tv_s_lw_9));
        this.lwTexts.add((TextView) this.findViewById(R.id.tv_s_lw_10));
        this.lwTexts.add((TextView) this.findViewById(R.id.tv_s_lw_11));
        this.lwTexts.add((TextView) this.findViewById(R.id.tv_s_lw_12));
        this.lwTexts.add((TextView) this.findViewById(R.id.tv_s_lw_13));
        this.lwTexts.add((TextView) this.findViewById(R.id.tv_s_lw_14));
        this.lwTexts.add((TextView) this.findViewById(R.id.tv_s_lw_15));
        this.lwTexts.add((TextView) this.findViewById(R.id.tv_s_lw_16));

        this.lwImages = new ArrayList<>(progressThresholds.length);
        this.lwImages.add((ImageView) this.findViewById(R.id.iv_s_lw_1));
        this.lwImages.add((ImageView) this.findViewById(R.id.iv_s_lw_2));
        this.lwImages.add((ImageView) this.findViewById(R.id.iv_s_lw_3));
        this.lwImages.add((ImageView) this.findViewById(R.id.iv_s_lw_4));
        this.lwImages.add((ImageView) this.findViewById(R.id.iv_s_lw_5));
        this.lwImages.add((ImageView) this.findViewById(R.id.iv_s_lw_6));
        this.lwImages.add((ImageView) this.findViewById(R.id.iv_s_lw_7));
        this.lwImages.add((ImageView) this.findViewById(R.id.iv_s_lw_8));
        this.lwImages.add((ImageView) this.findViewById(R.id.iv_s_lw_9));
        this.lwImages.add((ImageView) this.findViewById(R.id.iv_s_lw_10));
        this.lwImages.add((ImageView) this.findViewById(R.id.iv_s_lw_11));
        this.lwImages.add((ImageView) this.findViewById(R.id.iv_s_lw_12));
        this.lwImages.add((ImageView) this.findViewById(R.id.iv_s_lw_13));
        this.lwImages.add((ImageView) this.findViewById(R.id.iv_s_lw_14));
        this.lwImages.add((ImageView) this.findViewById(R.id.iv_s_lw_15));
        this.lwImages.add((ImageView) this.findViewById(R.id.iv_s_lw_16));

        // Every badge starts disabled with its target number as text; updateViews enables those
        // reached once the target card is visible.
        for (int i = 0; i < this.lwTexts.size(); i++)
        {
            TextView text = this.lwTexts.get(i);
            text.setText(this.formatCount(progressThresholds[i]));

            this.setSectionEnabled(text, this.lwImages.get(i), false);
        }

        // Hiding the cards makes each one pass through slideInView, which only animates a card
        // that is not yet visible.
        if (!this.cached)
        {
            this.taCard.setVisibility(View.INVISIBLE);
            this.wsCard.setVisibility(View.INVISIBLE);
            this.lcCard.setVisibility(View.INVISIBLE);
            this.wrCard.setVisibility(View.INVISIBLE);
            this.ysCard.setVisibility(View.INVISIBLE);
            this.lwCard.setVisibility(View.INVISIBLE);
        }

        // Restores the reveal position after recreation; a fresh start begins at the first card.
        if (savedInstanceState != null)
        {
            this.visibleStep = savedInstanceState.getInt("vlid", 0);
        }
        else
        {
            this.visibleStep = 0;
        }

        this.scrollPending = false;

        // Three cases: data ready shows it now; a load already running only needs this activity as
        // its new listener; otherwise a load is started.
        if (mng.loaded)
        {
            this.updateViews(mng.summary);
        }
        else
        {
            if (mng.loading)
            {
                // A weak reference lets the activity be collected while the load is still running.
                mng.listener = new WeakReference<>(this);
            }
            else
            {
                mng.listener = new WeakReference<>(this);
                mng.loading = true;
                mng.loaded = false;
                // The loader is only created when none exists, so a leftover loader is not
                // replaced or run twice.
                if (mng.loader == null)
                {
                    mng.loader = new Statistics.Loader(mng);
                    mng.loader.execute(new Statistics.Summary[]{mng.summary});
                }
            }
        }

        this.setTitle(this.getString(R.string.nd_statistics));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Home finishes with result -1, and super still runs afterwards.
            StringUtils.finishWithResult(this, -1, this);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("vlid", this.visibleStep);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        AppUtils.presentActivityAd(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        AppUtils.prepareActivityAd(this);
    }

    @Override
    public void onResult(int resultTag)
    {
        // 2 is the tag the error dialog is shown with in onStatisticsError, so only a result with
        // that tag finishes the screen; other tags are ignored.
        if (resultTag == 2)
        {
            StringUtils.finishWithResult(this, resultTag, this);
        }
    }

    @Override
    public void onStatisticsLoaded(Statistics.Summary summary)
    {
        // Fresh data restarts the reveal sequence from the first card.
        this.visibleStep = 0;
        this.updateViews(summary);
    }

    @Override
    public void onStatisticsError(Exception error)
    {
        // The dialog carries tag 2, which onResult uses to close the screen.
        MessageDialogFragment.show(
                this, MessageDialogFragment.MessageType.MDT_ERROR, this.getString(R.string.error_title),
                this.getString(R.string.stats_error), 2);

        AppUtils.trackException(error, false);
    }

    /**
     * Maps a card title's tag to one help-centre label and opens the help articles of a fixed
     * section filtered by that label.
     */
    public final void requestSection(int posId)
    {
        List<String> requested = new ArrayList<>();

        // An unknown posId adds nothing, and the help centre still opens with an empty label list.
        switch (posId)
        {
            case 0:
                requested.add("today_answers");
                break;

            case 1:
                requested.add("overall_stats");
                break;

            case 2:
                requested.add("completed_levels");
                break;

            case 3:
                requested.add("reviewed_words");
                break;

            case 4:
                requested.add("skills");
                break;

            case 5:
                requested.add("words_targets");
                break;
        }

        HelpCenterActivity.builder().withArticlesForSectionIds(202717229L).withLabelNames(requested).show(this);
    }

    // skips the cards already shown and schedules the reveal of the next one once it scrolls into view
    public final void triggerNextStep()
    {
        // A reveal is already posted; updateViews will clear the flag and call this again.
        if (this.scrollPending) return;

        // Index of the last card, lwCard.
        int totStep = 5;

        View nextView = this.viewForStep(this.visibleStep);

        // Skips cards that are already visible (or steps with no card) until it reaches a hidden
        // one or the last index. Example: step 0 with taCard visible and wsCard hidden stops at
        // step 1.
        while (this.visibleStep < totStep && (nextView == null || nextView.getVisibility() == View.VISIBLE))
        {
            nextView = this.viewForStep(++this.visibleStep);
        }

        // Only a hidden card that exists is a candidate; when every card is visible the loop ends
        // at 5 with a visible card and nothing is posted.
        if (this.visibleStep <= totStep && nextView != null && nextView.getVisibility() != View.VISIBLE)
        {
            Rect rect = new Rect();
            this.rootLayout.getHitRect(rect);

            // getLocalVisibleRect overwrites rect and returns true only when part of the card is
            // on screen; otherwise the reveal waits for a later scroll or bottom-reached event to
            // call this again.
            if (nextView.getLocalVisibleRect(rect))
            {
                // The flag is set before posting, so calls during the 500 ms delay return early.
                this.scrollPending = true;
                new Handler().postDelayed(new StatsRevealTask(this), 500L);
            }
        }
    }

    public final void updateViews(Statistics.Summary summary)
    {
        // The first data arrival replaces the loading layout with the content.
        this.loadingLayout.setVisibility(View.GONE);
        this.rootLayout.setVisibility(View.VISIBLE);

        // Only the card at the current step is slid in; the others stay as they are until their
        // step comes.
        switch (this.visibleStep)
        {
            case 0:
                this.slideInView(this.taCard);
                break;

            case 1:
                this.slideInView(this.wsCard);
                break;

            case 2:
                this.slideInView(this.lcCard);
                break;

            case 3:
                this.slideInView(this.wrCard);
                break;

            case 4:
                this.slideInView(this.ysCard);
                break;

            case 5:
                this.slideInView(this.lwCard);
                break;
        }

        // today answers data

        if (this.taCard.getVisibility() == View.VISIBLE)
        {
            int rightAnswers = summary.rightAnswers;
            int wrongAnswers = summary.wrongAnswers;

            this.taRight.setText(this.formatCount(rightAnswers));
            this.taWrong.setText(this.formatCount(wrongAnswers));

            this.taProgress.setInnerLayoutType(CircularProgressBar.InnerLayoutType.ILT_EMPTY);
            // The ring spans all answers and fills with the right ones. Example: 30 right and 10
            // wrong give max 40 and progress 30.
            this.taProgress.setMax(wrongAnswers + rightAnswers);
            this.taProgress.setProgress(rightAnswers);
        }

        // words statistics

        if (this.wsCard.getVisibility() == View.VISIBLE)
        {
            int answeredWords = summary.answeredWords;
            long averageDuration = summary.averageDuration;

            int totalWords = summary.totalWords;
            long totalDuration = summary.totalDuration;

            this.wsWords.setText(this.formatCount(answeredWords));
            // Integer division truncates: an average of 150000 divided by 60000 shows 2, and a
            // total of 5400000 divided by 3600000 below shows 1.
            this.wsAvgTime.setText(this.formatDuration(averageDuration / 60000L));

            this.wsTotalWords.setText(this.formatCount(totalWords));
            this.wsTotalTime.setText(this.formatDuration(totalDuration / 3600000L));
        }

        // levels completed data

        if (this.lcCard.getVisibility() == View.VISIBLE)
        {
            int completedB = summary.completedLevelsB;
            int completedI = summary.completedLevelsI;
            int completedA = summary.completedLevelsA;

            this.lcProgressB.setInnerLayoutType(CircularProgressBar.InnerLayoutType.ILT_PROGRESS_TEXT);
            // Each level ring uses a fixed max of 141, whatever the summary holds.
            this.lcProgressB.setMax(141);
            this.lcProgressB.setProgress(completedB);

            this.lcProgressI.setInnerLayoutType(CircularProgressBar.InnerLayoutType.ILT_PROGRESS_TEXT);
            this.lcProgressI.setMax(141);
            this.lcProgressI.setProgress(completedI);

            this.lcProgressA.setInnerLayoutType(CircularProgressBar.InnerLayoutType.ILT_PROGRESS_TEXT);
            this.lcProgressA.setMax(141);
            this.lcProgressA.setProgress(completedA);
        }

        // review data

        if (this.wrCard.getVisibility() == View.VISIBLE)
        {
            int failedToday = summary.failedWords;
            int notReviewed = summary.notReviewedWords;
            int totalRepeats = summary.totalReviews;
            long totalDuration = summary.reviewDuration;

            this.wrFailed.setText(this.formatCount(failedToday));
            this.wrNotReviewed.setText(this.formatCount(notReviewed));
            this.wrTotalRepeats.setText(this.formatCount(totalRepeats));
            // Same whole-number truncation as the words card, dividing by 3600000.
            this.wrTotalTime.setText(this.formatDuration(totalDuration / 3600000L));
        }

        // skills data

        if (this.ysCard.getVisibility() == View.VISIBLE)
        {
            int skillsKnownRight = summary.skillsRight;
            int skillsKnownRightOther = summary.skillsRightOther;
            int skillsKnownLeft = summary.skillsLeft;
            int skillsKnownLeftOther = summary.skillsLeftOther;
            int skillsKnownWrong = summary.skillsWrong;
            int skillsKnownWrongOther = summary.skillsWrongOther;
            int skillsTotal = summary.skillsTotal;
            int skillsTotalOther = summary.skillsTotalOther;

            this.ysRightProgress.setInnerLayoutType(CircularProgressBar.InnerLayoutType.ILT_IMAGE_PROGRESS);
            // Each skill ring's max is the value plus its "other" counterpart and its progress is
            // the value. Example: 12 and 8 give max 20 and progress 12.
            this.ysRightProgress.setMax(skillsKnownRightOther + skillsKnownRight);
            this.ysRightProgress.setProgress(skillsKnownRight);

            this.ysLeftProgress.setInnerLayoutType(CircularProgressBar.InnerLayoutType.ILT_IMAGE_PROGRESS);
            this.ysLeftProgress.setMax(skillsKnownLeftOther + skillsKnownLeft);
            this.ysLeftProgress.setProgress(skillsKnownLeft);

            this.ysWrongProgress.setInnerLayoutType(CircularProgressBar.InnerLayoutType.ILT_IMAGE_PROGRESS);
            this.ysWrongProgress.setMax(skillsKnownWrongOther + skillsKnownWrong);
            this.ysWrongProgress.setProgress(skillsKnownWrong);

            this.ysTotalProgress.setInnerLayoutType(CircularProgressBar.InnerLayoutType.ILT_IMAGE_PROGRESS);
            this.ysTotalProgress.setMax(skillsTotalOther + skillsTotal);
            this.ysTotalProgress.setProgress(skillsTotal);
        }

        // words targets data

        if (this.lwCard.getVisibility() == View.VISIBLE)
        {
            int lWords = summary.learnedWords;

            // A badge is enabled when its target is at most the learned count. Example: 120
            // learned enables 1, 5, 10, 50 and 100, and leaves 200 and above disabled.
            for (int i = 0; i < this.lwTexts.size(); i++)
            {
                TextView text = this.lwTexts.get(i);
                ImageView image = this.lwImages.get(i);
                int target = progressThresholds[i];

                this.setSectionEnabled(text, image, target <= lWords);
            }
        }

        // Clearing the flag before triggerNextStep lets this update post the next reveal, so each
        // delayed task leads to the next card.
        this.scrollPending = false;
        this.triggerNextStep();
    }

    public final String formatDuration(long duration)
    {
        // Prints the already divided value as a whole number in the screen's locale.
        return String.format(this.locale, "%d", duration);
    }

    public final String formatCount(int count)
    {
        // The current locale decides the digits, so counts match the rest of the localized UI.
        return String.format(this.locale, "%d", count);
    }

    /**
     * Swaps the background and top image between the normal and disabled drawables of one target
     * badge.
     */
    public final void setSectionEnabled(TextView label, ImageView image, boolean enabled)
    {
        label.setBackgroundResource(enabled ? R.drawable.s_lwt_bk : R.drawable.s_lwt_bk_disabled);
        image.setImageResource(enabled ? R.drawable.s_lwt_top : R.drawable.s_lwt_top_disabled);

    }

    /**
     * Maps a step to its card in reveal order; any step outside 0 to 5 gives null, which
     * triggerNextStep skips or ignores.
     */
    public final View viewForStep(int step)
    {
        switch (step)
        {
            case 0:
                return this.taCard;

            case 1:
                return this.wsCard;

            case 2:
                return this.lcCard;

            case 3:
                return this.wrCard;

            case 4:
                return this.ysCard;

            case 5:
                return this.lwCard;
        }

        return null;
    }

    public final void slideInView(View view)
    {
        // An already visible card is left alone, so calling updateViews again with the same step
        // does not replay the animation.
        if (view.getVisibility() == View.VISIBLE) return;

        view.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.g_mw_in_right);
        // The slide-in lasts 500 ms, the same length as the delay triggerNextStep waits before the
        // next reveal.
        animation.setDuration(500L);
        view.setAnimation(animation);

        animation.start();
    }
}
