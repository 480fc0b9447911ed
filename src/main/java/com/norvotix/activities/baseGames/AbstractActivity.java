/*
 * Base for the game screens. It reads game parameters from the launching intent, builds a toolbar
 * for each screen, and tracks the bee, flower, hint and progress values shown in it.
 * showToolbarForGame rebuilds the toolbar and hands the counters to updateHints and the bar to
 * updateProgressBar; both read the shared fields bees, flowers and progress that other methods
 * change. Playback runs through one lazily created GameApi whose listener toggles paused, and
 * stopGameTimer halts it. Hint packs are sold through SyncUtils, and whether their dialog is open
 * is carried across recreation by onSaveInstanceState and onCreate. Rules, report, menu and
 * premium-ad fragments are aimed at popup_menu_container, and back first closes any visible
 * CloseableFragment.
 */
package com.norvotix.activities.baseGames;

import ui.BounceInterpolator;
import ui.ClickHandler;
import ui.GameApi;
import ui.VersionChecker;

import dialogs.ChallengeData;
import dialogs.ConfirmDialog;
import dialogs.DialogHelper;
import dialogs.HintsDialog;

import promo.PromoDialog;
import promo.PromoTracker;

import payments.AccessChecker;
import payments.HintCounts;
import payments.PaymentStore;
import payments.ResourceHelper;

import offers.OfferInfo;

import events.FlagEvent;
import events.GameSettings;
import events.PackageRewards;

import notify.CloseableFragment;
import notify.MenuInGameFragment;
import notify.NotificationHelper;
import notify.RulesFragment;

import models.GameActionEvent;
import models.PermissionEvent;
import models.WordItem;
import models.WordListParcel;
import models.WpDescription;

import rules.RulesData;

import gameevents.GameEvent;
import gameevents.RequestResultEvent;

import challenge.ChallengeDialog;
import challenge.ReminderDialog;

import animators.FadeAnimator;
import animators.StarAnimator;

import b2.c_2;
import progressbar.ProgressAnimation;
import premium.PremiumAdFragment;

import org.greenrobot.eventbus.EventBus;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.norvotix.activities.Application;
import com.norvotix.activities.BaseActivity;
import com.norvotix.finnish.R;
import com.norvotix.utils.AppActions;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.PurchaseItem;
import com.norvotix.utils.SyncUtils;
import com.norvotix.utils.animations.EndGameCircleStar;
import com.norvotix.widgets.textview.TextViewCustom;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AbstractActivity extends BaseActivity {
    /**
     * Holds the layout most recently inflated into toolbarContainer by showToolbarForGame; every
     * toolbar button lookup goes through it.
     */
    public LinearLayout toolbarView = null;
    public Fragment fragment = null;
    /**
     * Last title handed to setTitle; showToolbarForGame compares it with the new title to decide
     * whether the title change is animated.
     */
    public String lastTitle = "";
    public int gameType;
    /**
     * Stays -1 when the intent carries no "reviewAppID". It is passed as appID when the toolbar or
     * hint dialog is rebuilt in onCreate, and isGameUnlocked checks it for game types 8 and 9.
     */
    public int reviewAppId = -1;
    public int userGameId;
    public int userGameType;
    public String reviewAppCode;
    public int gameId;
    public String topicTitle = "", subtopicTitle = "";
    public ArrayList<WordItem> listWords;
    /**
     * Session counters shown in the toolbar. The add methods keep them from going below zero,
     * resetCounters clears them, and onSaveInstanceState and onCreate carry them across
     * recreation.
     */
    public int bees = 0, flowers = 0;
    public GameSettings gameSettings = null;
    /**
     * Set true by a GameApi start callback and false on finish, error or stopGameTimer, so it
     * reflects whether loadGame or loadGameWithOffset playback is running.
     */
    public boolean paused = false;
    public GameApi gameApi;
    public boolean hasReviewAccess;
    public int circleGameId;
    /**
     * Playback speed factor used when a load call asks for it; it starts at 0.5 and is replaced in
     * onCreate by the saved value from gameSettings.
     */
    public float scale = 0.5f;
    /**
     * True between onPause and onResume; while true, loadGame and loadGameWithOffset skip playback
     * unless hands-free mode is on.
     */
    public boolean inBackground = false;
    public boolean vocabularyPlaying, vocabularyPause, adShowing;
    /**
     * Restored from the saved "onPauseTime" value, which holds the time of the last state save;
     * onResume compares it with the current time.
     */
    public long pauseTime;
    public int topicId;
    public AccessChecker accessChecker;
    public int subtopicId;
    public ResourceHelper resourceHelper;
    public ProgressBar progressBar;
    public boolean firstRule;
    public int reviewType;
    public int favoriteType;
    public int favoriteParent;
    public String favoriteTable;
    /**
     * Offset that turns screen y coordinates into positions inside the activity's parent view in
     * flyHintToCounter.
     */
    public int statusBarHeight = 0;
    public int visibleTop = 0;

    public TextViewCustom titleText;
    public LinearLayout toolbarContainer;
    public HintsDialog hintsDialog;
    public boolean handsFreeMode = false;
    /**
     * Fraction from 0 to 1 last given to updateProgressBar. It is the start point of the next
     * animated bar change and is reset to 0 when some toolbars are inflated.
     */
    public float progress = 0f;
    /**
     * True while the hint purchase dialog is open. It blocks a second showHintPurchase call and is
     * saved so the dialog can be reopened after recreation.
     */
    public boolean hintsByDialogState = false;
    /**
     * Index preselected in the hint purchase dialog; it is reset to 1 when the dialog closes or a
     * pack is bought, and is restored from saved state otherwise.
     */
    public int hintsDialogStateInt = 1;

    /**
     * Negative counts subtract; the result is clamped at zero, so 2 flowers plus -5 gives 0, not
     * -3.
     */
    public void addFlowers(int count) {
        flowers += count;

        if (flowers < 0) flowers = 0;
    }

    public void addBees(int count) {
        bees += count;

        if (bees < 0) bees = 0;
    }

    /**
     * Adds only when bees are not hidden for this user, or when reviewAppId is 1, which counts
     * bees either way; the same zero clamp as addBees applies.
     */
    public void addBeesIfCounted(int count) {
        if (!AppUtils.areBeesHidden(this) || reviewAppId == 1) {
            bees += count;

            if (bees < 0) bees = 0;
        }
    }

    /**
     * Grows the image to 120% around its centre over 250 ms and then plays back once in reverse,
     * so the whole pulse takes about 500 ms and ends at normal size.
     */
    public final void pulseView(ImageView image) {
        Animation scale = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(250);
        scale.setRepeatCount(1);
        scale.setRepeatMode(Animation.REVERSE);
        image.startAnimation(scale);
    }

    /**
     * Creates a temporary hint icon at the bottom centre of the screen, moves it to the counter's
     * on-screen position in 1000 ms, then removes it and bounces the counter. updateHints waits
     * the same 1000 ms before counting up, so the number changes when the icon lands.
     */
    public final void flyHintToCounter(final ImageView counterImage) {
        final ImageView imageView = new ImageView(this);
        // The easy icon is used only when the target counter is the easy hint image; any other
        // counter gets the smart icon.
        imageView.setImageResource(counterImage.getId() == R.id.easy_hint_image ? R.drawable.easy_color_20 : R.drawable.smart_color_20);

        int[] imageLocation = new int[2];
        counterImage.getLocationOnScreen(imageLocation);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;

        // If the parent view is missing, nothing is added and the counter does not bounce either.
        final RelativeLayout parentView = (RelativeLayout) findViewById(R.id.gameActivityParentView);
        if (parentView != null) {
            parentView.addView(imageView);
            // Starts at the bottom centre. On a 1080 x 1920 screen the icon starts at (540, 1920)
            // and flies to a counter at screen (900, 120) with a 63-pixel status bar, ending at
            // (900, 57) in the parent view.
            imageView.setX(width / 2f);
            imageView.setY(height);

            // Screen coordinates are turned into positions inside the parent view by subtracting
            // statusBarHeight on y; x is used as is. statusBarHeight is captured at the end of
            // onCreate.
            imageView.animate().x(imageLocation[0]).setDuration(1000).start();
            imageView.animate().y(imageLocation[1] - statusBarHeight).setDuration(1000).setInterpolator(new c_2()).start();

            // Posted for the same 1000 ms as the flight so the icon is removed only after it has
            // arrived; the bounce on the counter then lasts 1200 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    parentView.removeView(imageView);

                    Animation bounceAnim = AnimationUtils.loadAnimation(AbstractActivity.this, R.anim.bounce);
                    BounceInterpolator bounceInterp = new BounceInterpolator(0.1, 10);
                    bounceAnim.setDuration(1200);
                    bounceAnim.setInterpolator(bounceInterp);
                    counterImage.startAnimation(bounceAnim);
                }
            }, 1000);
        }
    }

    /**
     * Returns false when no AccessChecker exists yet, which is before onCreate creates it.
     */
    public final boolean isGameUnlocked() {
        boolean ok = false;

        if (accessChecker != null) {
            // Game types 8 and 9 are checked against the review app id alone.
            if (gameType == 8 || gameType == 9) {
                ok = accessChecker.isUnlocked(reviewAppId, userGameId);
            } else {
                // All other game types need both ids 2 and 3 unlocked for the current user game
                // id.
                ok = accessChecker.isUnlocked(2, userGameId) && accessChecker.isUnlocked(3, userGameId);
            }
        }

        return ok;
    }

    public void closeGame() {
        finish();
    }

    /**
     * Returns the top of the window's visible display frame, or 0 when there is no window or that
     * top is not positive.
     */
    public final int getVisibleTop() {
        int result = 0;
        if (getWindow() != null) {
            ViewGroup contentView = (ViewGroup) getWindow().getDecorView();
            Rect r = new Rect();
            contentView.getWindowVisibleDisplayFrame(r);

            if (r.top > 0) result = r.top;
        }

        return result;
    }

    /**
     * Starts from the platform's status_bar_height dimension and prefers the top of the visible
     * display frame when that is positive. For example, a dimension of 72 px and a frame top of 63
     * gives 63, and a frame top of 0 leaves 72.
     */
    public final int getStatusBarHeight() {
        int result = 0;
        if (getWindow() != null) {
            ViewGroup contentView = (ViewGroup) getWindow().getDecorView();

            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

            if (resourceId > 0) result = getResources().getDimensionPixelSize(resourceId);

            Rect r = new Rect();
            contentView.getWindowVisibleDisplayFrame(r);

            if (r.top > 0) result = r.top;
        }

        return result;
    }

    // 0 - no ad, 2 - premium ad
    public final int getPremiumAdType() {
        // Returns 2 only when all four checks pass in this order: the "ch" functional state is 0,
        // the user's offer type is not 0, 1 or 3, the purchase state is 4, and the "premium_ad"
        // feature is enabled. Any failure returns 0.
        int adType = 0;

        if (AppActions.getFunctionalState(AbstractActivity.this, 0, "ch") == 0) {
            OfferInfo offer = PaymentStore.getInstance(AbstractActivity.this).getOffer(AppUtils.getUserGameId(AbstractActivity.this));

            if (offer.getType() != 0 && offer.getType() != 1 && offer.getType() != 3) {
                if (AppActions.getPurchaseState(this) == 4) {
                    if (new VersionChecker().isFeatureEnabled(this, "premium_ad")) {
                        adType = 2;
                    }
                }
            }
        }

        return adType;
    }

    public float getProgress() {
        return progress;
    }

    public int getBees() {
        return bees;
    }

    public int getFlowers() {
        return flowers;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Default counters for game type 9: easy, smart and flowers are always shown, and bees are
     * shown only when they are not hidden for this user.
     */
    public final int[] getDefaultHintCounts() {
        return new int[] {1, 1, !AppUtils.areBeesHidden(this) ? 1 : 0, 1};
    }

    public float getScale() {
        return scale;
    }

    public boolean isVocabularyPause() {
        return vocabularyPause;
    }

    public boolean isVocabularyPlaying() {
        return vocabularyPlaying;
    }

    /**
     * Slides the current toolbar up and out, updates the title, and after a delay inflates the
     * layout that fits the screen code and wires its buttons. The new toolbar then slides back in
     * once it is laid out. The delay is 400 ms when showAnim is true and 10 ms otherwise.
     */
    public void showToolbarForGame(final int appID, final int screen, final String title, final boolean showAnim) {
        final boolean animation = AppActions.areAnimationsEnabled(this) && showAnim;
        // The slide only runs when the app-wide animation setting and showAnim are both true,
        // while the delay depends on showAnim alone.
        final long delay = showAnim ? 400 : 10;
        final Runnable toolbarRunnable;

        long startDelay = delay;

        // With no toolbar inflated yet there is nothing to slide out, so the rebuild is posted
        // without delay.
        if (toolbarContainer != null) {
            if (toolbarContainer.getChildCount() == 0) {
                startDelay = 0;
            }
        }

        new StringBuilder().append(screen).append(" ").append(title);

        // Moves the container up by its own measured height over 500 ms; fill-after is off, so the
        // view snaps back when the slide ends, by which time the rebuild has usually replaced its
        // content.
        if (animation) {
            if (toolbarContainer != null) {
                Animation a = new TranslateAnimation(
                        Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, -toolbarContainer.getMeasuredHeight());
                a.setDuration(500);
                a.setFillAfter(false);
                toolbarContainer.startAnimation(a);
            }
        }

        // The title animates only when it differs from the previous one, ignoring case, and
        // animations are on; lastTitle is then updated before the delayed rebuild runs.
        setTitle(title, (title != null && lastTitle != null && !lastTitle.equalsIgnoreCase(title) && animation));

        lastTitle = title;

        new Handler().postDelayed(toolbarRunnable = new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (inflater != null) {
                    // Clears the old toolbar before inflating the new one, since every inflate
                    // below attaches to toolbarContainer.
                    toolbarContainer.removeAllViewsInLayout();

                    // Locked games and screens 23 and 100 get the start-screen toolbar instead,
                    // and their progress is reset to 0.
                    if (isGameUnlocked() && screen != 23 && screen != 100) {
                        new StringBuilder().append("show toolbar: ").append(screen).append(" ").append(title);

                        switch (screen) {
                            case 24:
                            case 28:
                            case 29:
                            case 30:
                            case 31:
                            case 32:
                            case 33:
                            case 35:

                                // Challenge games (type 13) reuse the challenge toolbar with its
                                // info button made invisible; all other types get the end-game
                                // layout. In both cases progress is reset to 0 so the bar is
                                // redrawn empty.
                                toolbarView = (LinearLayout) inflater.inflate(gameType != 13 ? R.layout.toolbar_for_end_game_wp : R.layout.toolbar_for_challenge, toolbarContainer, true);
                                toolbarView.invalidate();

                                progress = 0f;

                                if (gameType == 13) {
                                    View info = toolbarView.findViewById(R.id.infoBtn);
                                    if (info != null) {
                                        info.setVisibility(View.INVISIBLE);
                                    }
                                }
                                break;
                            case 109:
                            case 117:

                                toolbarView = (LinearLayout) inflater.inflate(R.layout.toolbar_for_end_game_abc, toolbarContainer, true);
                                toolbarView.invalidate();

                                progress = 0f;
                                break;
                            case 36:

                                toolbarView = (LinearLayout) inflater.inflate(R.layout.toolbar_for_challenge, toolbarContainer, true);
                                toolbarView.invalidate();

                                progress = 0f;
                                break;
                            case 34:

                                // Screen 34 has no toolbar at all. toolbarView keeps the previous
                                // layout's reference, so the wiring below still looks up buttons
                                // on it.
                                toolbarContainer.removeAllViewsInLayout();
                                break;
                            case 27:
                                toolbarView = (LinearLayout) inflater.inflate(R.layout.toolbar_for_end_game_levels, toolbarContainer, true);
                                toolbarView.invalidate();

                                if (toolbarView != null) {
                                    RelativeLayout skipBtn = (RelativeLayout) toolbarView.findViewById(R.id.skipBtn);

                                    // The skip button posts a GameActionEvent with action 4 for
                                    // the current gameId and leaves handling to the event's
                                    // subscribers.
                                    new ClickHandler(skipBtn, true).setCallback(new ClickHandler.ClickCallback() {
                                        @Override
                                        public boolean onClick(View v) {
                                            EventBus.getDefault().post(new GameActionEvent(gameId, 4));
                                            return false;
                                        }
                                    });
                                }

                                updateHints(appID, screen, false, false);
                                break;
                            default:

                                toolbarView = (LinearLayout) inflater.inflate(R.layout.toolbar_for_games_fragments, toolbarContainer, true);
                                toolbarView.invalidate();

                                // Game type 11 hides the action bar inside the toolbar and skips
                                // the hint counters and their info taps.
                                if (gameType == 11) {
                                    LinearLayout hintButton = (LinearLayout) toolbarView.findViewById(R.id.included_action_bar);
                                    if (hintButton != null) {
                                        hintButton.setVisibility(View.GONE);
                                    }
                                    break;
                                }

                                // Counters are refreshed without animation or flying icons.
                                // Tapping the easy or smart hint container then only shows its
                                // explanation message.
                                updateHints(appID, screen, false, false);

                                final ConstraintLayout easyContainer = (ConstraintLayout) toolbarView.findViewById(R.id.easyHintContainer);
                                ConstraintLayout smartContainer = (ConstraintLayout) toolbarView.findViewById(R.id.smartHintContainer);

                                if (easyContainer != null) {
                                    new ClickHandler(easyContainer, true).setCallback(new ClickHandler.ClickCallback() {
                                        @Override
                                        public boolean onClick(View v) {
                                            DialogHelper helper = new DialogHelper();
                                            helper.showMessage(AbstractActivity.this, null, getResources().getString(R.string.info_dialog_easy_hint_message));
                                            return false;
                                        }
                                    });
                                }

                                if (smartContainer != null) {
                                    new ClickHandler(smartContainer, true).setCallback(new ClickHandler.ClickCallback() {
                                        @Override
                                        public boolean onClick(View v) {
                                            DialogHelper helper = new DialogHelper();
                                            helper.showMessage(AbstractActivity.this, null, getResources().getString(R.string.info_dialog_smart_hint_message));
                                            return false;
                                        }
                                    });
                                }

                                break;
                        }

                    } else {
                        // Reached for locked games and screens 23 and 100; this layout shows the
                        // title and back button without hint counters.
                        toolbarView = (LinearLayout) inflater.inflate(R.layout.toolbar_for_start_games_fragments, toolbarContainer, true);
                        toolbarView.invalidate();

                        progress = 0f;
                    }
                }

                if (toolbarView != null && toolbarContainer != null) {
                    titleText = (TextViewCustom) toolbarView.findViewById(R.id.title_txt);

                    if (titleText != null) {
                        // By this point lastTitle normally already equals title, set before the
                        // delay, so the title is usually written here without animation.
                        setTitle(title, (title != null && lastTitle != null && !lastTitle.equalsIgnoreCase(title)));
                    }

                    ViewTreeObserver vto = toolbarContainer.getViewTreeObserver();

                    // The slide-in needs the new toolbar's measured height, which is known only
                    // after layout; the listener removes itself so the slide runs once per
                    // rebuild.
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            toolbarContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            if (animation && screen != 34) {
                                Animation a = new TranslateAnimation(
                                        Animation.ABSOLUTE, 0.0f,
                                        Animation.ABSOLUTE, 0.0f,
                                        Animation.ABSOLUTE, -toolbarContainer.getMeasuredHeight(),
                                        Animation.ABSOLUTE, 0.0f);
                                a.setDuration(500);
                                a.setFillAfter(false);
                                toolbarContainer.startAnimation(a);
                            }
                        }
                    });

                    RelativeLayout back = (RelativeLayout) toolbarView.findViewById(R.id.back_btn);

                    if (back != null) {
                        // End-game screens 27 to 35 hide the back button, but its click handler is
                        // still attached.
                        if (screen == 31 || screen == 28 || screen == 32
                                || screen == 29 || screen == 34 || screen == 27
                                || screen == 33 || screen == 30 || screen == 35) {
                            back.setVisibility(View.GONE);
                        }

                        // Challenge games close the activity. For appID 1, screens 30, 31 and 35
                        // close the activity and other screens post GameEvent(1). Every other app
                        // clears a running auto-play and posts a back action for the current
                        // gameId.
                        new ClickHandler(back, true).setCallback(new ClickHandler.ClickCallback() {
                            @Override
                            public boolean onClick(View v) {
                                if (gameType == 13) {
                                    closeGame();
                                } else {
                                    if (appID == 1) {
                                        if (screen == 30 || screen == 31 || screen == 35) {
                                            closeGame();
                                        } else {
                                            EventBus.getDefault().post(new GameEvent(1));
                                        }
                                    } else {
                                        if (gameSettings != null && gameSettings.getAutoPlay() == 1) {
                                            AppUtils.clearAutoPlay(AbstractActivity.this);
                                        }

                                        EventBus.getDefault().post(new GameActionEvent(appID, gameId, 1));
                                    }
                                }

                                return false;
                            }
                        });
                    }

                    RelativeLayout notification = (RelativeLayout) toolbarView.findViewById(R.id.notifications_btn);

                    if (notification != null) {
                        // Hands-free mode and game type 11 keep the menu button invisible and
                        // leave it without a click handler; screen 110 forces it visible first.
                        if (handsFreeMode || gameType == 11) {
                            notification.setVisibility(View.INVISIBLE);
                        } else {
                            if (screen == 110) {
                                notification.setVisibility(View.VISIBLE);
                            }

                            new ClickHandler(notification, true).setCallback(new ClickHandler.ClickCallback() {
                                @Override
                                public boolean onClick(View v) {
                                    showMenuInGame(appID, true);
                                    return false;
                                }
                            });
                        }
                    }

                    View infoBtn = toolbarView.findViewById(R.id.infoBtn);

                    if (infoBtn != null) {
                        new ClickHandler(infoBtn, true).setCallback(new ClickHandler.ClickCallback() {
                            @Override
                            public boolean onClick(View v) {
                                if (gameType == 13) {
                                    ChallengeDialog challengeDialog = new ChallengeDialog();
                                    challengeDialog.show(getSupportFragmentManager(), 2);
                                    challengeDialog.setListener(new ChallengeDialog.ChallengeDialogListener() {
                                        @Override
                                        public void onConfirm() {
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                                }

                                return false;
                            }
                        });
                    }
                }

                // Redraws the bar without animation from the stored progress, which the branches
                // above may have just reset to 0.
                updateProgressBar(appID, false, progress);

            }
        }, startDelay);
    }

    /**
     * Refreshes the four toolbar counters in toolbarContainer. A counter whose flag is 0 is
     * hidden; the others show either the stored hint counts (easy, smart) or the bees and flowers
     * fields. With showAnim, changed values count up; with hintFly, a hint icon first flies in and
     * the count-up waits for it to land.
     */
    public void updateHints(final int appID, final int screen, boolean showAnim, boolean hintFly) {
        new StringBuilder().append(appID).append(" ").append(screen).append(" ").append(circleGameId);

        // Picks the key for the counter flags. Game type 10, appID 1 and screen 27 use the screen
        // code itself, and everything else uses circleGameId. For example, appID 2 on screen 40
        // with circleGameId 7 looks up 7, while appID 1 on screen 40 looks up 40.
        final int gameId = gameType != 10 && appID != 1 && screen != 27 ? circleGameId : screen;

        int[] counts = gameType != 9 ? AppUtils.getToolbarCounters(this, gameId) : getDefaultHintCounts(); //0 - easy, 1 - smart, 2 - bees, 3 - flowers

        // Favourites games (type 10) always show bees and never flowers, whatever the stored flags
        // say.
        if (gameType == 10) {
            counts[3] = 0;
            counts[2] = 1;
        }

        if (toolbarContainer != null) {
            final ConstraintLayout easyContainer = (ConstraintLayout) toolbarContainer.findViewById(R.id.easyHintContainer);
            final ConstraintLayout smartContainer = (ConstraintLayout) toolbarContainer.findViewById(R.id.smartHintContainer);
            ConstraintLayout flowerContainer = (ConstraintLayout) toolbarContainer.findViewById(R.id.flowersContainer);
            ConstraintLayout beeContainer = (ConstraintLayout) toolbarContainer.findViewById(R.id.beesContainer);

            // Hiding by flag happens even when the container's text view is missing; only a
            // visible container gets its number updated.
            if (counts[0] == 0) {
                if (easyContainer != null) {
                    easyContainer.setVisibility(View.GONE);
                }
            } else if (easyContainer != null) {
                easyContainer.setVisibility(View.VISIBLE);

                final TextViewCustom easyCount = (TextViewCustom) easyContainer.findViewById(R.id.easy_hint_count);

                if (easyCount != null) {
                    long delayEasy = 0;

                    // The 1000 ms delay matches the flight time in flyHintToCounter, so the
                    // count-up starts as the icon reaches the counter.
                    if (hintFly) {
                        ImageView easyImage = (ImageView) easyContainer.findViewById(R.id.easy_hint_image);

                        if (easyImage != null) {
                            flyHintToCounter(easyImage);
                            delayEasy = 1000;
                        }
                    }

                    HintCounts hints = new HintCounts();
                    final int[] hintCounts = hints.getCounts(this);

                    // Values above 99 widen the counter to its parent's full width before the
                    // number is set.
                    if (hintCounts[0] > 99) {
                        fullWidthText(easyCount);
                    }

                    // The current text must parse as an integer, otherwise a NumberFormatException
                    // is thrown. It is the starting value of the count-up.
                    final int current = Integer.parseInt(easyCount.getText().toString());

                    if (showAnim) {
                        if (current != hintCounts[0]) {
                            // Counts from the displayed number to the stored count over 700 ms and
                            // pulses the icon. With showAnim and no change, the number is simply
                            // set.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    animateCounter(easyCount, current, hintCounts[0], 700);
                                    ImageView easyImage = (ImageView) easyContainer.findViewById(R.id.easy_hint_image);

                                    if (easyImage != null) {
                                        pulseView(easyImage);
                                    }
                                }
                            }, delayEasy);
                        } else {
                            easyCount.setText(String.valueOf(hintCounts[0]));
                        }
                    } else {
                        easyCount.setText(String.valueOf(hintCounts[0]));
                    }
                }
            }

            if (counts[1] == 0) {
                if (smartContainer != null) {
                    smartContainer.setVisibility(View.GONE);
                }
            } else if (smartContainer != null) {
                smartContainer.setVisibility(View.VISIBLE);

                final TextViewCustom smartCount = (TextViewCustom) smartContainer.findViewById(R.id.smart_hint_count);

                if (smartCount != null) {
                    long delaySmart = 0;

                    if (hintFly) {
                        ImageView smartImage = (ImageView) smartContainer.findViewById(R.id.smart_hint_image);

                        if (smartImage != null) {
                            flyHintToCounter(smartImage);
                            delaySmart = 1000;
                        }
                    }

                    HintCounts hints = new HintCounts();
                    final int[] hintCounts = hints.getCounts(this);

                    if (hintCounts[1] > 99) {
                        fullWidthText(smartCount);
                    }

                    final int current = Integer.parseInt(smartCount.getText().toString());

                    // Behaves the same as the easy counter, with the two checks merged into one
                    // condition.
                    if (showAnim && current != hintCounts[1]) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animateCounter(smartCount, current, hintCounts[1], 700);
                                ImageView smartImage = (ImageView) smartContainer.findViewById(R.id.smart_hint_image);

                                if (smartImage != null) {
                                    pulseView(smartImage);
                                }
                            }
                        }, delaySmart);
                    } else {
                        smartCount.setText(String.valueOf(hintCounts[1]));
                    }
                }
            }

            new StringBuilder().append(screen).append(" ").append(counts[2]);

            if (counts[2] == 0) {
                if (beeContainer != null) {
                    beeContainer.setVisibility(View.GONE);
                }
            } else if (beeContainer != null) {
                beeContainer.setVisibility(View.VISIBLE);

                final TextViewCustom beeCount = (TextViewCustom) beeContainer.findViewById(R.id.bees_count);

                // Bees and flowers are only updated while their text view is actually shown, and
                // they animate at once without waiting for any flight.
                if (beeCount != null && beeCount.isShown()) {
                    if (bees > 99) {
                        fullWidthText(beeCount);
                    }

                    final int current = Integer.parseInt(beeCount.getText().toString());

                    if (showAnim) {
                        if (current != bees) {
                            animateCounter(beeCount, current, bees, 700);
                            ImageView beeImage = (ImageView) beeContainer.findViewById(R.id.bees_image);

                            if (beeImage != null) {
                                pulseView(beeImage);
                            }
                        } else {
                            beeCount.setText(String.valueOf(bees));
                        }
                    } else {
                        beeCount.setText(String.valueOf(bees));
                    }
                }
            }

            if (counts[3] == 0) {
                if (flowerContainer != null) {
                    flowerContainer.setVisibility(View.GONE);
                }
            } else if (flowerContainer != null) {
                flowerContainer.setVisibility(View.VISIBLE);

                final TextViewCustom flowerCount = (TextViewCustom) flowerContainer.findViewById(R.id.flower_count);

                if (flowerCount != null && flowerCount.isShown()) {
                    if (flowers > 99) {
                        fullWidthText(flowerCount);
                    }

                    final int current = Integer.parseInt(flowerCount.getText().toString());

                    if (showAnim) {
                        if (current != flowers) {
                            animateCounter(flowerCount, current, flowers, 700);
                            ImageView flowerImage = (ImageView) flowerContainer.findViewById(R.id.flower_image);

                            if (flowerImage != null) {
                                pulseView(flowerImage);
                            }
                        } else {
                            flowerCount.setText(String.valueOf(flowers));
                        }
                    } else {
                        flowerCount.setText(String.valueOf(flowers));
                    }
                }
            }
        }
    }

    /**
     * Counts the text from start to end. The animated value is cast to int on each frame, so 3 to
     * 10 over 700 ms writes whole numbers only. The counter ends on end exactly.
     */
    public void animateCounter(final TextViewCustom counter, int start, int end, long duration) {
        ValueAnimator countAnimator = new ValueAnimator();
        countAnimator.setInterpolator(new c_2());
        countAnimator.setObjectValues(start, end);
        countAnimator.setDuration(duration);

        countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int current = (int) animation.getAnimatedValue();
                counter.setText(String.valueOf(current));
            }
        });

        countAnimator.start();
    }

    /**
     * Opens the hint pack purchase flow. It does nothing while a purchase dialog is already open,
     * and it shows a connection message when the network type is 0. Otherwise it queries the five
     * pack products, shows a HintsDialog with the results, and on a successful purchase adds the
     * pack's hints, animates the counters and consumes the purchase.
     */
    public void showHintPurchase(final int appID) {
        if (!hintsByDialogState) {
            if (AppUtils.getNetworkType(this) != 0) {
                final ChallengeData challengeData = new ChallengeData();
                challengeData.show(this);

                // Callbacks may arrive after the activity is gone, so each one checks this weak
                // reference before showing dialogs.
                final WeakReference activityRef = new WeakReference<>(this);
                final SyncUtils syncUtils = SyncUtils.getInstance(this);

                // These ids must match the cases in onPurchaseSuccess; an id outside that switch
                // receives the 100 easy and 50 smart defaults.
                final List<String> skuList = new ArrayList<>();
                skuList.add("com.fel.all.gamepackage");
                skuList.add("com.fel.all.gamepackage1");
                skuList.add("com.fel.all.gamepackage2");
                skuList.add("com.fel.all.gamepackage3");
                skuList.add("com.fel.all.gamepackage4");

                syncUtils.setProductIds(skuList);

                // On a query error, ChallengeData is dismissed and the store message is shown in
                // the generic error dialog.
                syncUtils.setQueryListener(new SyncUtils.QueryListener() {
                    @Override
                    public void onQueryError(String message) {
                        if (activityRef.get() != null) {
                            challengeData.dismiss();

                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showMessage((Context) activityRef.get(), getResources().getString(R.string.dialog_wrong_title), getResources().getString(R.string.dialog_wrong_message, message));
                        }

                        new StringBuilder().append("onQueryError: ").append(message);
                    }

                    @Override
                    public void onQueryEnd(final ArrayList<PurchaseItem> list) {
                        // Only a non-empty result opens the purchase dialog, and it is built on
                        // the UI thread because the query listener may be called from elsewhere.
                        if (list != null && !list.isEmpty() && activityRef.get() != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new StringBuilder().append("onQueryInAppEnd: ").append(list.size());
                                    challengeData.dismiss();

                                    // Built from a copy of the product list and preselected with
                                    // hintsDialogStateInt, which holds either the restored
                                    // selection or the default 1.
                                    hintsDialog = new HintsDialog((Context) activityRef.get(), new ArrayList<>(list), AbstractActivity.this.getDisplayMode());
                                    hintsDialog.setSelectedIndex(hintsDialogStateInt);
                                    hintsDialog.setListener(new HintsDialog.HintsDialogListener() {
                                        @Override
                                        public boolean onClose() {
                                            NotificationHelper helper = new NotificationHelper();
                                            helper.onHintsClosed(AbstractActivity.this);

                                            hintsDialogStateInt = 1;
                                            hintsByDialogState = false;
                                            return false;
                                        }

                                        @Override
                                        public boolean onBuy(PurchaseItem item) {
                                            hintsDialogStateInt = 1;
                                            hintsByDialogState = false;

                                            startPurchase(syncUtils, item);
                                            return false;
                                        }
                                    });

                                    // Set after the dialog is built, so onSaveInstanceState
                                    // records an open dialog and onCreate can rebuild it with the
                                    // same selection.
                                    hintsByDialogState = true;
                                }
                            });
                        }
                    }
                });

                syncUtils.setPurchaseListener(new SyncUtils.PurchaseListener() {
                    @Override
                    public void onPurchaseSuccess(Purchase purchase) {
                        // The reward counts for each pack come from PackageRewards, with the first
                        // value used as easy hints and the second as smart hints.
                        PackageRewards rewards = new VersionChecker().getPackageRewards(AbstractActivity.this);
                        int easyCount = 100;
                        int smartCount = 50;

                        switch ((String) purchase.d().get(0)) {
                            case "com.fel.all.gamepackage1":
                                easyCount = rewards.package1[0];
                                smartCount = rewards.package1[1];
                                break;
                            case "com.fel.all.gamepackage2":
                                easyCount = rewards.package2[0];
                                smartCount = rewards.package2[1];
                                break;
                            case "com.fel.all.gamepackage3":
                                easyCount = rewards.package3[0];
                                smartCount = rewards.package3[1];
                                break;
                            case "com.fel.all.gamepackage4":
                                easyCount = rewards.package4[0];
                                smartCount = rewards.package4[1];
                                break;
                            case "com.fel.all.gamepackage":
                                easyCount = rewards.basePackage[0];
                                smartCount = rewards.basePackage[1];
                                break;
                        }

                        HintCounts hints = new HintCounts();
                        hints.addHints(AbstractActivity.this, easyCount, smartCount);

                        // The counters animate and the hint icons fly in; the field gameId is
                        // passed as the screen code.
                        updateHints(appID, gameId, true, true);

                        // Consuming the purchase lets the same pack be bought again.
                        syncUtils.consumePurchase((String) purchase.d().get(0), purchase.g());
                        new StringBuilder().append("onPurchaseSuccess: ").append((String) purchase.d().get(0));
                    }

                    @Override
                    public void onPurchaseError(BillingResult result) {
                        // Response code 1 is the billing library's user-cancel code and shows no
                        // message; any other failure does, while the activity is still reachable.
                        if (result.getResponseCode() != 1 && activityRef.get() != null) {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showMessage((Context) activityRef.get(), getResources().getString(R.string.dialog_wrong_title), getResources().getString(R.string.dialog_wrong_message, result.getDebugMessage()));
                            new StringBuilder().append("onPurchaseError: ").append(result.getDebugMessage());
                        }
                    }
                });
            } else {
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.showMessage(this, getResources().getString(R.string.internet_connection_title), getResources().getString(R.string.internet_connection_message));
            }
        }
    }

    /**
     * Fills the arguments for MenuInGameFragment with the current game state. It posts a
     * GameActionEvent with action 3 before the fragment transaction, so subscribers are told even
     * if the transaction then throws; such an exception is only printed.
     */
    public final void showMenuInGame(final int appID, boolean showToolbar) {
        Bundle bundle = new Bundle();
        bundle.putInt("AppID", appID);
        bundle.putBoolean("animated", showToolbar);
        bundle.putInt("gameTypeFlag", gameType);
        bundle.putInt("GameID", gameId);
        bundle.putFloat("progress", progress);
        bundle.putInt("bees", bees);
        bundle.putString("TopicTitleGame", topicTitle);
        bundle.putString("SubtopicTitleGame", subtopicTitle);

        try {
            EventBus.getDefault().post(new GameActionEvent(appID, 3));

            Fragment menuInGame = new MenuInGameFragment();
            menuInGame.setArguments(bundle);

            getSupportFragmentManager().n().s(R.id.popup_menu_container, menuInGame, "menuingame").i();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showRules(int appID, RulesData rulesData) {
        showRulesOrLogin(appID, rulesData, null);
    }

    /**
     * Logged-in users get a RulesFragment. Its arguments carry either rules data or a word
     * description, since showRules passes a null description and showReport passes null rules, and
     * the slide-in direction is mirrored for right-to-left layouts. Other users get a login prompt
     * instead.
     */
    public final void showRulesOrLogin(int appID, RulesData rulesData, WpDescription oldWordGames) {
        if (AppUtils.isLoggedIn(this)) {
            try {
                Bundle bundle = new Bundle();
                bundle.putInt("AppID", appID);
                bundle.putSerializable("rulesData", rulesData);
                bundle.putParcelable("wpDescription", oldWordGames);

                Fragment fragment = new RulesFragment();
                fragment.setArguments(bundle);

                FragmentTransaction transaction = getSupportFragmentManager().n();
                transaction.setCustomAnimations(AppUtils.isRtl(this) ? R.animator.slide_in_from_left : R.animator.slide_in_from_right, AppUtils.isRtl(this) ? R.animator.slide_out_to_right : R.animator.slide_out_to_left);
                transaction.s(R.id.popup_menu_container, fragment, "rapportFragment").i();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ConfirmDialog confirm = new ConfirmDialog(this);
            confirm.show(getResources().getString(R.string.go_to_login_button), getResources().getString(R.string.dialog_login_for_report_message), getResources().getString(R.string.dialog_store_login_later), getResources().getString(R.string.dialog_store_login_go_to), true);
            confirm.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public boolean onFirstButton() {
                    return false;
                }

                @Override
                public boolean onSecondButton() {
                    // The second button closes this activity and posts FlagEvent(18) one second
                    // later, through EventBus rather than through this finished activity.
                    finish();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new FlagEvent(18));
                        }
                    }, 1000);

                    return false;
                }
            });
        }
    }

    public void showReport(int appID, WpDescription wpDescription) {
        showRulesOrLogin(appID, null, wpDescription);
    }

    /**
     * A startTime of 0 resets NotificationHelper before the "l_" game is loaded; a non-zero start
     * leaves it as it is.
     */
    public GameApi loadWordsGame(int wordId, long startTime) {
        if (startTime == 0) {
            NotificationHelper helper = new NotificationHelper();
            helper.reset(this);
        }

        return loadGame(1, "l_", wordId, false, startTime);
    }

    /**
     * Plays the ids one after another. hintCounter indexes the list, and each finish callback
     * starts the next id until the list is used up. ids must hold at least one element. Speed
     * comes from scale when withSpeedLevel is true, else 1.0 for game 1, the secondary speed for
     * game 2 and the default speed otherwise.
     */
    public void loadGameSequence(final int game, final ArrayList<Integer> ids, final boolean withSpeedLevel)
    {
        if (gameApi == null) {
            gameApi = new GameApi(this);
        }

        // Restarts the sequence at the first id. The index is a shared field, so a second sequence
        // started meanwhile also restarts the first one's position.
        hintCounter = 0;

        if (game == 1) {
            gameApi.play(AppUtils.getUserGameId(this), game, "l_", ids.get(0), withSpeedLevel ? getScale() : 1.f, 0);
        } else {
            gameApi.playById(game, ids.get(0), withSpeedLevel ? getScale() : game == 2 ? gameSettings.getSecondarySpeed() : gameSettings.getDefaultSpeed());
        }

        gameApi.setListener(new GameApi.GameApiListener() {
            @Override
            public boolean onFinished(int userGameID) {
                // After the last id finishes, the counter equals ids.size() and nothing more is
                // played.
                hintCounter++;

                if (hintCounter < ids.size()) {
                    if (game == 1) {
                        gameApi.play(AppUtils.getUserGameId(AbstractActivity.this), game, "l_", ids.get(hintCounter), withSpeedLevel ? getScale() : 1.f, 0);
                    } else {
                        gameApi.playById(game, ids.get(hintCounter), withSpeedLevel ? getScale() : game == 2 ? gameSettings.getSecondarySpeed() : gameSettings.getDefaultSpeed());
                    }
                }

                return false;
            }

            @Override
            public boolean onStarted(int userGameID) {
                return false;
            }

            @Override
            public boolean onError(int userGameID) {
                return false;
            }
        });
    }

    /**
     * Index into the id list of loadGameSequence, advanced by its finish callback.
     */
    public int hintCounter = 0;

    /**
     * Plays one item and returns the shared GameApi, even when playback was skipped. Speed is
     * scale when setTmp is true, the secondary speed for game 2 and the default speed otherwise.
     * The listener replaces any sequence listener set by loadGameSequence.
     */
    public GameApi loadGame(int game, String letter, int ID, boolean setTmp, long delay) {

        if (gameApi == null) {
            gameApi = new GameApi(this);
        }

        // Keeps paused true from start until finish or error, so other code can tell that audio is
        // running.
        gameApi.setListener(new GameApi.GameApiListener() {
            @Override
            public boolean onFinished(int userGameID) {
                setPaused(false);
                return false;
            }

            @Override
            public boolean onStarted(int userGameID) {
                setPaused(true);
                return false;
            }

            @Override
            public boolean onError(int userGameID) {
                setPaused(false);
                return false;
            }
        });

        // Skips playback while the activity is in the background, unless hands-free mode is on.
        if (!inBackground || handsFreeMode) {
            gameApi.play(AppUtils.getUserGameId(this), game, letter, ID, setTmp ? getScale() : game == 2 ? gameSettings.getSecondarySpeed() : gameSettings.getDefaultSpeed(), delay);
        }

        return gameApi;
    }

    /**
     * Behaves like loadGame but plays under the given user game id with no letter prefix. In
     * hands-free mode the delay is replaced by the hands-free delay plus one, so a delay setting
     * of 3 plays after 4.
     */
    public void loadGameWithOffset(int game, int userGameID, int ID, boolean setTmp, long delay) {
        if (gameApi == null) {
            gameApi = new GameApi(this);
        }

        gameApi.setListener(new GameApi.GameApiListener() {
            @Override
            public boolean onFinished(int userGameID) {
                setPaused(false);
                return false;
            }

            @Override
            public boolean onStarted(int userGameID) {
                setPaused(true);
                return false;
            }

            @Override
            public boolean onError(int userGameID) {
                setPaused(false);
                return false;
            }
        });

        if (!inBackground || handsFreeMode) {
            gameApi.play(userGameID, game, null, ID, setTmp ? getScale() : game == 2 ? gameSettings.getSecondarySpeed() : gameSettings.getDefaultSpeed(), handsFreeMode ? AppUtils.getHandsFreeDelay(this) + 1 : delay);
        }
    }

    /**
     * Plays a hint only when the hints mode setting is 1; otherwise no GameApi is created.
     */
    public void loadHintsGame(int ID) {
        if (gameSettings.getHintsMode() == 1) {
            if (gameApi == null) {
                gameApi = new GameApi(this);
            }

            gameApi.playHint(ID);
        }
    }

    /**
     * Resets NotificationHelper only for an immediate load at normal speed, meaning setTmp is
     * false and the delay is 0.
     */
    public GameApi loadCircleGame(int game, int ID, boolean setTmp, long delay) {
        if (!setTmp && delay == 0) {
            NotificationHelper helper = new NotificationHelper();
            helper.reset(this);
        }

        return loadGame(game, null, ID, setTmp, delay);
    }

    public GameApi loadWordGame(int gameType, long delay) {
        if (delay == 0) {
            NotificationHelper helper = new NotificationHelper();
            helper.reset(this);
        }

        return loadGame(1, "w_", gameType, false, delay);
    }

    /**
     * Uses the same reset rule as loadCircleGame, with the "r_" prefix and game 1.
     */
    public GameApi loadReadGame(int gameType, boolean setTmp, long delay) {
        if (!setTmp && delay == 0) {
            NotificationHelper helper = new NotificationHelper();
            helper.reset(this);
        }

        return loadGame(1, "r_", gameType, setTmp, delay);
    }

    public void resetCounters() {
        flowers = 0;
        bees = 0;
    }

    /**
     * Closes every CloseableFragment that is added, shown, visible and not already being removed,
     * and returns true if at least one was closed.
     */
    public final boolean closeRulesFragment() {
        boolean ok = false;

        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        if (!fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                new StringBuilder().append(fragment instanceof RulesFragment).append(" ").append(fragment.isAdded()).append(" ")
                        .append(fragment.isHidden()).append(" ").append(fragment.isVisible()).append(" ").append(fragment.isRemoving());

                // All of these flags are checked so a fragment that is leaving or hidden is not
                // closed twice.
                if (fragment instanceof CloseableFragment && fragment.isAdded() && !fragment.isHidden() && fragment.isVisible() && !fragment.isRemoving()) {
                    ((CloseableFragment)fragment).close();

                    ok = true;
                }
            }
        }

        return ok;
    }

    public void setHandsFreeMode(boolean handsFree) {
        handsFreeMode = handsFree;
    }

    public void setPaused(boolean pause) {
        paused = pause;
    }

    /**
     * Updates the field, saves the value through gameSettings, which must not be null, and logs it
     * under "sr" after AppUtils.round with two places.
     */
    public void setScale(float scale) {
        this.scale = scale;

        gameSettings.saveScale(this, scale);

        PromoTracker tracker = new PromoDialog();
        tracker.logEvent(this, "sr", AppUtils.round(scale, 2));
    }

    /**
     * Shows the end-game star for a progress value. With full-screen drawing and animations on, a
     * large copy of the star plays in the middle of the container, then shrinks onto the small
     * star view, and the progress views fade in. Otherwise everything is shown at once and the
     * star jumps to a fixed frame for its file.
     */
    public void showEndGameAnimation(final RelativeLayout container, final LottieAnimationView starView, float progress, boolean fullScreenDraw, final EndGameCircleStar circle, final View progressImage, final View note, final View progressParent) {
        if (starView != null) {
            String jsonFile = AppUtils.getStarAnimation(progress);

            starView.setAnimation(jsonFile);

            final boolean animate = AppActions.areAnimationsEnabled(AbstractActivity.this);

            final String animationFile = jsonFile;

            // Both conditions must hold for the large animation; either one false takes the direct
            // path below.
            if (fullScreenDraw && animate) {
                // An info panel aligned to the container's bottom is added only while the end-game
                // info count is below 3; it is removed when the large star starts shrinking.
                if (AppActions.getEndGameInfoCount(AbstractActivity.this) < 3) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    if (inflater != null) {
                        final RelativeLayout toolbarView = new RelativeLayout(AbstractActivity.this);
                        toolbarView.setId(R.id.fullScreenDialog);

                        container.addView(toolbarView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        RelativeLayout.LayoutParams toolbarParams = (RelativeLayout.LayoutParams) toolbarView.getLayoutParams();
                        toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        toolbarView.setLayoutParams(toolbarParams);

                        inflater.inflate(R.layout.end_game_info_dialog, toolbarView, true);
                    }
                }

                // Orientation is read before layout because it decides how the horizontal start
                // and end points are computed.
                final int orientation = getResources().getConfiguration().orientation;

                starView.setVisibility(View.INVISIBLE);

                ViewTreeObserver vto = container.getViewTreeObserver();

                // Sizes and positions need the container and star measured, so the work waits for
                // the next layout pass and the listener removes itself to run once.
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // The large star is a square as big as the container's shorter side.
                        int newSize = Math.min(container.getMeasuredWidth(), container.getMeasuredHeight());

                        int smallAnimationSize = starView.getMeasuredWidth();

                        final int[] startCoordinates = new int[2];
                        final int[] endCoordinates = new int[2];

                        // In landscape the large star is centred horizontally and the target x
                        // adds the star's x to that of sizableContainer. In portrait the start x
                        // stays 0 and the small star is treated as centred in the container.
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            View sizableContainer = container.findViewById(R.id.sizableContainer);

                            startCoordinates[0] = (int) ((container.getMeasuredWidth() - newSize) / 2f);
                            endCoordinates[0] = (int) (starView.getX() + sizableContainer.getX());
                        } else {

                            endCoordinates[0] = (int) ((container.getMeasuredWidth() - smallAnimationSize) / 2f);
                        }

                        // The large star starts centred vertically. For a 1080 x 1920 portrait
                        // container it is 1080 px wide and starts at y 420, that is (1920 - 1080)
                        // / 2.
                        startCoordinates[1] = (int) ((container.getMeasuredHeight() - newSize) / 2f);
                        endCoordinates[1] = (int) starView.getY();

                        final RelativeLayout animationWrapper = new RelativeLayout(AbstractActivity.this);
                        container.addView(animationWrapper, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // The wrapper is forced to left-to-right so that setX on the large star
                        // means the same position in right-to-left locales.
                        animationWrapper.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

                        final LottieAnimationView bigStarView = new LottieAnimationView(AbstractActivity.this);
                        animationWrapper.addView(bigStarView, new RelativeLayout.LayoutParams(newSize, newSize));

                        FadeAnimator animator = new FadeAnimator();
                        // The large star fades in over 350 ms after a 150 ms pause.
                        animator.fadeIn(bigStarView, 350, 150);

                        bigStarView.setClickable(false);
                        bigStarView.setFocusable(false);
                        bigStarView.setId(R.id.fullScreenAnimationView);
                        bigStarView.setX(startCoordinates[0]);
                        bigStarView.setY(startCoordinates[1]);
                        bigStarView.setAnimation(animationFile);
                        bigStarView.setRepeatMode(ValueAnimator.RESTART);
                        // One repeat makes the animation play twice, and the repeat callback below
                        // is the point where the shrink starts.
                        bigStarView.setRepeatCount(1);
                        bigStarView.w();

                        bigStarView.i(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationRepeat(Animator animation) {
                                // On the repeat, the circle is filled and the progress image, note
                                // and progress container fade in 375 ms apart.
                                circle.setFilled(true);

                                progressImage.setVisibility(View.VISIBLE);

                                if (note != null) {
                                    note.setVisibility(View.VISIBLE);
                                }

                                progressParent.setVisibility(View.VISIBLE);

                                FadeAnimator fadeImage = new FadeAnimator();
                                fadeImage.fadeIn(progressImage, 350, 0);

                                if (note != null) {
                                    FadeAnimator fadeNote = new FadeAnimator();
                                    fadeNote.fadeIn(note, 350, 375);
                                }

                                FadeAnimator fadeContainer = new FadeAnimator();
                                fadeContainer.fadeIn(progressParent, 350, 750);

                                super.onAnimationRepeat(animation);

                                new StringBuilder().append(newSize).append(" ").append(smallAnimationSize).append(" ").append(startCoordinates[0]).append(" ")
                                        .append(endCoordinates[0]).append(" | ").append(startCoordinates[1]).append(" ").append(endCoordinates[1]);

                                // Moves and scales the large star from its start point to the
                                // small star's position over 600 ms.
                                StarAnimator a = new StarAnimator(bigStarView, startCoordinates, endCoordinates, newSize, smallAnimationSize);
                                a.setDuration(600);
                                a.start();
                                a.setEndListener(new StarAnimator.StarAnimatorEndListener() {
                                    @Override
                                    public void onEnd(View v) {
                                        starView.setVisibility(View.VISIBLE);
                                        starView.w();

                                        // The small star takes the large star's current frame so
                                        // the swap is seamless, and then the wrapper with the
                                        // large star is removed.
                                        starView.setFrame(bigStarView.getFrame());

                                        container.removeView(animationWrapper);
                                    }
                                });

                                RelativeLayout toolbar = (RelativeLayout) container.findViewById(R.id.fullScreenDialog);

                                if (toolbar != null) {
                                    container.removeView(toolbar);
                                }
                            }
                        });
                    }
                });
            } else {
                // progressImage must not be null on this path, unlike note and progressParent,
                // which are checked.
                progressImage.setVisibility(View.VISIBLE);

                if (note != null) {
                    note.setVisibility(View.VISIBLE);
                }

                if (progressParent != null) {
                    progressParent.setVisibility(View.VISIBLE);
                }

                starView.setVisibility(View.VISIBLE);
                starView.v();

                // Each star file has its own resting frame; files not listed here keep whatever
                // frame the view already has.
                switch (jsonFile) {
                    case "bee_1v2.json":
                        starView.setFrame(30);
                        break;
                    case "bee_2v2.json":
                        starView.setFrame(60);
                        break;
                    case "bee_3v2.json":
                        starView.setFrame(84);
                        break;
                    case "bee_4v2.json":
                    case "bee_5v2.json":
                        starView.setFrame(68);
                        break;
                }
            }
        }
    }

    /**
     * The text view's layout params are cast to ConstraintLayout's, so it must sit directly in a
     * ConstraintLayout.
     */
    public final void fullWidthText(TextView textView) {
        ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        textView.setLayoutParams(params);
    }

    public void setVocabularyPause(boolean vocabularyPause) {
        this.vocabularyPause = vocabularyPause;
    }

    /**
     * Also saves the value through AppActions, so it outlives this activity instance.
     */
    public void setVocabularyPlaying(boolean vocabularyPlaying) {
        this.vocabularyPlaying = vocabularyPlaying;

        AppActions.saveVocabularyPlaying(this, vocabularyPlaying);
    }

    /**
     * This method is final and is the only place the purchase dialog starts a billing flow.
     */
    public final void startPurchase(SyncUtils syncUtils, PurchaseItem item) {
        syncUtils.launchPurchase(this, item);
    }

    /**
     * A visible CloseableFragment takes the back press; the activity handles back only when none
     * was closed.
     */
    @Override
    public void onBackPressed() {
        if (!closeRulesFragment()) {
            super.onBackPressed();
        }
    }

    /**
     * Saves the screen layout before the superclass handles the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        new StringBuilder().append(newConfig.orientation).append(" ");

        AppUtils.saveScreenLayout(this, AppUtils.getScreenLayout(this));
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets up the window and layout and reads the intent extras and user settings. It then
     * restores counters, title, progress and any open purchase dialog from saved state. It ends by
     * measuring the status bar, which flyHintToCounter needs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                // gameType is read before setContentView because it decides the window style, and
                // challenge games (type 13) get style 1.
                gameType = getIntent().getExtras().getInt("gameTypeFlag");
            }
        }

        if (gameType == 13) {
            AppUtils.setupWindowStyle(this, 1);
        } else {
            AppUtils.setupDefaultWindowStyle(this);
        }

        setContentView(R.layout.activity_games);

        setActivityType(5);

        toolbarContainer = (LinearLayout) findViewById(R.id.toolbarContainer);

        // The extras are read again here with the other fields; reviewAppID falls back to -1 when
        // it is absent.
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                gameType = getIntent().getExtras().getInt("gameTypeFlag");
                reviewAppId = getIntent().getExtras().getInt("reviewAppID", -1);

                topicId = getIntent().getExtras().getInt("TopicID");
                subtopicId = getIntent().getExtras().getInt("SubtopicID");

                topicTitle = getIntent().getExtras().getString("TopicTitleGame");
                subtopicTitle = getIntent().getExtras().getString("SubtopicTitleGame");

                firstRule = getIntent().getExtras().getBoolean("firstRule");

                WordListParcel parcel = getIntent().getExtras().getParcelable("listWordsID");

                if (parcel != null) {
                    listWords = parcel.getWords();
                }

                // Only review games (type 9) read reviewType, and only favourites games (type 10)
                // read the favourite extras; favoriteType keeps its current value when its key is
                // missing.
                if (gameType == 9) {
                    reviewType = getIntent().getExtras().getInt("reviewType");
                } else if (gameType == 10) {
                    favoriteType = getIntent().getExtras().getInt("favoriteType", favoriteType);
                    favoriteParent = getIntent().getExtras().getInt("favoriteParent", 0);
                    favoriteTable = getIntent().getExtras().getString("favoriteTable");
                }

            }
        }

        // Game type 11 lets the user rotate freely unless the saved orientation mode is 1.
        if (gameType == 11 && AppActions.getUserSettings(this).getOrientationMode() != 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        userGameId = AppUtils.getUserGameId(this);
        reviewAppCode = AppUtils.getAppCode(this, reviewAppId);

        hasReviewAccess = PaymentStore.getInstance(this).hasReviewAccess(userGameId);
        userGameType = AppUtils.getScreenLayout(this);

        accessChecker = new AccessChecker(this);

        gameSettings = AppActions.getGameSettings(this, userGameId);

        if (gameSettings != null) {
            scale = gameSettings.getScale();
        }

        resourceHelper = new ResourceHelper();

        if (savedInstanceState != null) {
            gameId = savedInstanceState.getInt("GameID");

            bees = savedInstanceState.getInt("localBees");
            flowers = savedInstanceState.getInt("localFlowers");

            lastTitle = savedInstanceState.getString("lastTitle");

            progress = savedInstanceState.getFloat("lastProgress", 0);

            // Rebuilds the toolbar without animation, passing the restored gameId as the screen
            // code.
            showToolbarForGame(reviewAppId, gameId, lastTitle, false);

            // A dialog that was open is reopened. The flag is cleared first because
            // showHintPurchase returns at once while it is true, and the selection is restored so
            // the same pack is preselected.
            if (hintsByDialogState = savedInstanceState.getBoolean("hintsByDialogState")) {
                hintsByDialogState = false;
                hintsDialogStateInt = savedInstanceState.getInt("hintsByDialogStateInt");
                showHintPurchase(reviewAppId);
            }

            circleGameId = savedInstanceState.getInt("CircleGameID");

            pauseTime = savedInstanceState.getLong("onPauseTime");
            adShowing = savedInstanceState.getBoolean("adIsShowing", false);

            vocabularyPlaying = savedInstanceState.getBoolean("VocabularPlayngState");
            vocabularyPause = savedInstanceState.getBoolean("VocabularPause");

            handsFreeMode = savedInstanceState.getBoolean("HandsFreeMode", false);
        }

        if (hintsByDialogState) {
            showHintPurchase(reviewAppId);
        }

        // Measured last, after the window style and layout are in place, so the value matches the
        // current window.
        statusBarHeight = getStatusBarHeight();
        visibleTop = getVisibleTop();

        new StringBuilder().append(statusBarHeight).append(" ").append(visibleTop);
    }

    /**
     * Stops playback so GameApi does not keep running after the activity is gone.
     */
    @Override
    public void onDestroy() {
        stopGameTimer();

        super.onDestroy();
    }

    /**
     * Hands-free mode keeps playing in the background. The background flag then makes later loads
     * skip playback unless hands-free mode is on.
     */
    @Override
    public void onPause() {
        if (!handsFreeMode) {
            stopGameTimer();
        }

        inBackground = true;

        super.onPause();
    }

    /**
     * Handles three ranges of request codes. Code 10 opens ReminderDialog when granted. Codes of
     * 1000 and above post RequestResultEvent with the code minus 1000, so 1003 posts 3. Any other
     * code is treated as the audio recording request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        new StringBuilder().append(requestCode).append(" ");

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ReminderDialog reminderDialog = new ReminderDialog();
                reminderDialog.show(getSupportFragmentManager());
            }
        } else if (requestCode >= 1000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only a grant posts an event; a refusal in this range is ignored.
                EventBus.getDefault().post(new RequestResultEvent(1, requestCode - 1000));
            }
        } else {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // A grant posts PermissionEvent(4) with the original request code.
                EventBus.getDefault().post(new PermissionEvent(4, requestCode));

            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {

                // The rationale check returns false both before the first request and after a
                // permanent denial. The stored flag tells these apart, so the first refusal is
                // only recorded and later refusals offer the settings dialog.
                if (!AppActions.isAudioPermissionAsked(AbstractActivity.this)) {

                    AppActions.setAudioPermissionAsked(AbstractActivity.this);

                } else {

                    ConfirmDialog confirm = new ConfirmDialog(this);
                    confirm.show(getResources().getString(R.string.a_d_d_t), getResources().getString(R.string.a_d_d_m), getResources().getString(R.string.a_d_d_b1), getResources().getString(R.string.a_d_d_b2), false);
                    confirm.setListener(new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public boolean onFirstButton() {
                            // The first button opens this app's system settings page, where the
                            // permission can be granted by hand.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", AbstractActivity.this.getPackageName(), null);

                            intent.setData(uri);

                            AbstractActivity.this.startActivity(intent);
                            return false;
                        }

                        @Override
                        public boolean onSecondButton() {
                            return false;
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Outside hands-free mode, playback is stopped when the time since pauseTime is below 300
        // in the units of AppUtils.getCurrentTime.
        if ((!handsFreeMode) && (AppUtils.getCurrentTime() - pauseTime) < 300) {
            stopGameTimer();
        }

        inBackground = false;

        Application app = (Application) getApplication();

        if (app != null) {
            // Records this activity's class with the application object on every resume.
            app.setMainActivityClass(getClass());
        }

        super.onResume();
    }

    /**
     * Keys here must match the ones read in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("lastTitle", lastTitle);
        outState.putInt("localBees", bees);
        outState.putInt("localFlowers", flowers);
        outState.putFloat("lastProgress", progress);

        outState.putBoolean("hintsByDialogState", hintsByDialogState);

        // The selected index is stored only while a dialog is open; otherwise onCreate never reads
        // it.
        if (hintsByDialogState && hintsDialog != null) {
            outState.putInt("hintsByDialogStateInt", hintsDialog.getSelectedIndex());
        }

        outState.putInt("GameID", gameId);
        outState.putInt("CircleGameID", circleGameId);

        // The current time is saved as pauseTime, which onResume measures against after
        // recreation.
        outState.putLong("onPauseTime", AppUtils.getCurrentTime());
        outState.putBoolean("adIsShowing", adShowing);

        outState.putBoolean("VocabularPlayngState", vocabularyPlaying);
        outState.putBoolean("VocabularPause", vocabularyPause);
        outState.putBoolean("HandsFreeMode", handsFreeMode);
    }

    /**
     * Sets the bar for a progress fraction, where 1000 on the bar equals 1. With animated true,
     * 0.25 to 0.5 animates from 250 to 500 over 600 ms. Values above 1 leave the bar alone but are
     * still stored.
     */
    public void updateProgressBar(int appID, boolean animated, float progress) {
        progressBar = findViewById(R.id.game_progress);

        if (progressBar != null) {
            // Alphabet games (appID 1) get their own bar drawable, set again on every call.
            Drawable mDrawable = ContextCompat.getDrawable(this, appID == 1 ? R.drawable.game_progress_drawable_alphabet : R.drawable.game_progress_drawable);
            progressBar.setProgressDrawable(mDrawable);

            // Negative values never animate; they go straight to setProgress.
            if (progress <= 1f) {
                if (progress >= 0f && animated) {
                    // Animates from the previously stored progress, which is why the field is
                    // overwritten only after this block.
                    Animation a = new ProgressAnimation(progressBar, this.progress * 1000, progress * 1000);
                    a.setDuration(600);
                    a.setInterpolator(new AccelerateDecelerateInterpolator());
                    progressBar.startAnimation(a);
                } else {
                    progressBar.setProgress((int) (progress * 1000), false);
                }
            }
        }

        this.progress = progress;

        // Only exactly 1 counts as completion, and FlagEvent(24) is posted only when the
        // completion event setting is on.
        if (progress == 1f && AppActions.isCompletionEventEnabled(this)) {
            EventBus.getDefault().post(new FlagEvent(24));
        }
    }

    /**
     * Shows the premium ad fragment, with "openFromAd" set to 2, when getPremiumAdType allows it.
     * Otherwise it records the game as closed and finishes.
     */
    public void onPremiumAdOrClose() {
        int adType = getPremiumAdType();

        if (adType != 0) {
            if (adType == 2) {
                FragmentTransaction transaction = getSupportFragmentManager().n();
                transaction.setCustomAnimations(AppUtils.isRtl(this) ? R.animator.slide_in_from_left : R.animator.slide_in_from_right, AppUtils.isRtl(this) ? R.animator.slide_out_to_right : R.animator.slide_out_to_left);

                Fragment premiumAdFragment = new PremiumAdFragment();

                Bundle bundle = new Bundle();
                bundle.putInt("openFromAd", 2);
                premiumAdFragment.setArguments(bundle);

                transaction.s(R.id.popup_menu_container, premiumAdFragment, "premiumAdFragment").j();
            }
        } else {
            AppActions.onGameClosed(this);

            finish();
        }
    }

    /**
     * Stops the shared GameApi if one exists and always clears paused, since the stop may not
     * trigger the finish callback.
     */
    public void stopGameTimer() {
        if (gameApi != null) {
            gameApi.stop();
        }

        this.setPaused(false);
    }

    /**
     * Does nothing, not even updating lastTitle, before a toolbar with a title view has been
     * inflated.
     */
    public void setTitle(String title, boolean animated) {
        if (titleText != null) {
            if (animated) {
                AppUtils.animateText(titleText, title, 200);
            } else {
                titleText.setText(title);
            }

            lastTitle = title;
        }
    }

    /**
     * Only gameIds 24, 117, 109, 34 and 23 can show an ad, and only when the payment store allows
     * ads and a premium ad type is available.
     */
    public boolean shouldShowAd() {
        boolean ok = false;

        new StringBuilder().append(gameId).append(" ");

        switch (gameId) {
            case 24:
            case 117:
            case 109:
            case 34:
            case 23:
                ok = PaymentStore.getInstance(this).canShowAds() && getPremiumAdType() != 0;
                break;
        }

        return ok;
    }
}
