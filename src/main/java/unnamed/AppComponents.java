package unnamed;

import android.app.Application;
import android.content.pm.PackageManager;

import com.norvotix.base.global.FileDownload;
import com.norvotix.base.global.Notifications;

/**
 * The app's service locator: one instance per process, made by {@link #init} from
 * FELApplication.onCreate, holding the shared loaders, settings and managers.
 */
public class AppComponents {

    private static AppComponents instance;

    public final Application application;
    public final UserPreferences preferences;
    /** The device's memory tier; its sampleSize is the least sample size bitmaps decode at. */
    public final BufferLevel deviceInfo;
    /** The languages of the database, once loaded. */
    public final ItemsLoader languageData;
    public final String versionName;
    public final LetterStatistics letterStatistics;
    public final GamesSignInManager signInManager;
    /** The cloud-save statistics and session counters. */
    public final Statistics statistics;
    /** The Play Games achievements; the games sign-in loads their state into it. */
    public final AchievementManager achievementManager;
    /** The word progress and the favorites. */
    public final CategoryLoader categoryLoader;
    /** The category tree and its images (CategoryLoader2), once the start has loaded it. */
    public final CategoryLoaderHolder loaders;
    public final PurchaseState purchaseState;
    public final TutorialManager tutorialManager;
    /** The main screen's strip selections (CategoryPlayFragment, ItemStripFragment). */
    public final StripSelections selections;
    /** The startup loader: languages (PhaseOneLSActivity) and statistics (PhaseTwoLSActivity). */
    public final DataLoader2 dataLoader2;
    /** The media sources of the level packs, opened by PhaseTwoLSActivity. */
    public final DataLoader dataLoader;
    /** The level packs on the device and their download. */
    public final ResourceLoader2 resourceLoader;
    public final FileDownload fileDownload;
    /** The in-app billing helper. */
    public final ActivityController activityController;
    /** The pages of the current lesson (FragmentStatePager). */
    public final FragmentCache fragmentCache;
    /** The lesson session: what GameLSActivity prepares and GameActivity plays. */
    public final SessionHolder session;
    /** The banners and full-screen ads (the same object as AppUtils.adManager). */
    public final AdManager adManager;
    /** The action a search command started, while it runs (MainActivity drops it). */
    public final ActionHandler actionHandler = new ActionHandler();
    /** The daily word notifications; made once the instance is set, since they read it. */
    public Notifications notifications;

    private AppComponents(Application application) {
        this.application = application;
        preferences = new UserPreferences(application);
        deviceInfo = AppUtils.getMemoryClassTier(application);
        languageData = new ItemsLoader();
        versionName = readVersionName(application);
        letterStatistics = new LetterStatistics();
        signInManager = new GamesSignInManager(application);
        statistics = new Statistics(application);
        achievementManager = new AchievementManager(application);
        categoryLoader = new CategoryLoader(application);
        loaders = new CategoryLoaderHolder();
        purchaseState = new PurchaseState();
        tutorialManager = new TutorialManager(application);
        selections = new StripSelections();
        dataLoader2 = new DataLoader2(application);
        dataLoader = new DataLoader(application);
        resourceLoader = new ResourceLoader2(application);
        fileDownload = new FileDownload(application);
        activityController = new ActivityController();
        fragmentCache = new FragmentCache();
        SlangList.load(application);
        session = new SessionHolder();
        adManager = AppUtils.adManager = new AdManager();
    }

    /** The versionName of the installed package, or "" when it cannot be read. */
    public static String readVersionName(Application application) {
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void init(Application application) {
        instance = new AppComponents(application);
        instance.notifications = new Notifications(application);
    }

    public static AppComponents getInstance() {
        return instance;
    }
}
