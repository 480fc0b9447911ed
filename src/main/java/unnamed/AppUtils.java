/*
 * Static helpers shared across the app: safe-parcel field writers and readers, API-level
 * compatibility shims, ad and analytics glue, media header parsers, bitmap decoding, locale
 * handling, store and web links, and a support-report builder. The parcel writers frame each field
 * with an int header holding a 16-bit id and a size. The readers take that header back to find
 * where the field ends. An object is opened with writeObjectHeader and closed with writeSizeFixup,
 * and it is read between readObjectEnd and readOverread. Reflection lookups are cached in static
 * field-and-flag pairs so each runs once per process, and several helpers read shared settings
 * through AppComponents.getInstance().
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.icu.text.DecimalFormatSymbols;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.Trace;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.internal.view.SupportMenu;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v4.text.PrecomputedTextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.support.v4.widget.TintableImageSourceView;
import android.support.v7.view.menu.MenuWrapperFactory;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.WithHint;
import android.text.Html;
import android.text.PrecomputedText;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.CompoundButton;
import android.widget.EdgeEffect;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvotix.finnish.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.common.GoogleSignatureVerifier;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ParseException;
import com.google.android.gms.common.wrappers.Wrappers;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import zendesk.support.CustomField;

public class AppUtils {

    /**
     * Reflection caches come in pairs: the Field or Method stays null when the lookup failed, and
     * the boolean records that the lookup already ran so a failure is not retried on every call.
     */
    public static Field inflaterFactory2Field;
    public static boolean inflaterFactory2Checked;
    public static Field buttonDrawableField;
    public static boolean buttonDrawableChecked;
    public static Method windowLayoutTypeMethod;
    public static boolean windowLayoutTypeChecked;
    public static Field overlapAnchorField;
    public static boolean overlapAnchorChecked;
    public static Field reflectedField;
    public static boolean reflectedFieldFetched;
    /**
     * The class object is found by name once in flushThemedResourceCache; while it stays null,
     * that method returns at once.
     */
    public static Class themedResourceCacheClass;
    public static boolean themedResourceCacheChecked;
    public static Field unthemedEntriesField;
    public static boolean unthemedEntriesChecked;
    public static Field secondReflectedField;
    public static boolean secondReflectedFieldFetched;
    /**
     * Read without a null check by prepareActivityAd and presentActivityAd, so it has to be
     * assigned before either runs.
     */
    public static AdManager adManager;
    /**
     * The track methods copy this into a local first. All but trackIntermediateTrialExpired skip
     * sending when it is null; that one dereferences it directly and so needs it set.
     */
    public static AnalyticsTracker analyticsTracker;
    public static AnalyticsManager activityHelper;
    /**
     * Filled lazily by getProvider while holding the ProviderRegistry class lock.
     */
    public static ProviderRegistry.Provider provider;
    /**
     * Tri-state caches for the device-feature checks: null means not yet queried, and after the
     * first query the answer is kept for the life of the process.
     */
    public static Boolean watchFeatureCache;
    public static Boolean cnFeatureCache;
    public static Boolean firstFeatureCache;
    public static Boolean secondFeatureCache;

    /**
     * The parent of shared_prefs and shared_prefs itself are made executable for everyone so the
     * directories can be traversed. commit() then writes synchronously, so name.xml exists on disk
     * before it is marked world-readable; with apply() the file might not be written yet when
     * setReadable runs.
     */
    @Deprecated
    public static void publishWorldReadablePreferences(Context context, SharedPreferences.Editor editor, String name) {
        File prefsDir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        File parentDir = prefsDir.getParentFile();
        if (parentDir != null) {
            parentDir.setExecutable(true, false);
        }
        prefsDir.setExecutable(true, false);
        editor.commit();
        new File(prefsDir, String.valueOf(name).concat(".xml")).setReadable(true, false);
    }

    /**
     * The check and the assignment happen under one lock, so two threads making the first call
     * both receive the same provider. When nothing was installed earlier, DefaultProvider.DEFAULT
     * becomes the stored value and is returned from then on.
     */
    public static ProviderRegistry.Provider getProvider() {
        ProviderRegistry.Provider result;
        synchronized (ProviderRegistry.class) {
            if (provider == null) {
                provider = DefaultProvider.DEFAULT;
            }
            result = provider;
        }
        return result;
    }

    /**
     * Both checks must pass. First, the uid must own com.google.android.gms. Second, that
     * package's signatures, fetched with flag 64 (GET_SIGNATURES), must pass
     * GoogleSignatureVerifier.isGooglePublicSignedPackage. A missing package gives false.
     */
    public static boolean verifyGmsPackage(Context context, int uid){
        // The uid ownership test runs first, so a uid that does not own the package is rejected
        // before any package lookup or signature work.
        if (!Wrappers.packageManager(context).zzb(uid, "com.google.android.gms"))
            return false;

        PackageManager manager = context.getPackageManager();

        PackageInfo gmsPackageInfo = null;

        try {
            gmsPackageInfo = manager.getPackageInfo("com.google.android.gms",
                    64);
        }
        catch (PackageManager.NameNotFoundException e) {

            Log.isLoggable(
                    "UidVerifier",
                    3);
            return false;
        }

        // Only reached when the package info was found, so the verifier always receives a non-null
        // PackageInfo here.
        return (GoogleSignatureVerifier.getInstance(context).isGooglePublicSignedPackage(gmsPackageInfo));
    }

    /**
     * Walks the tree depth-first and returns every descendant whose layout_tutorial tag equals
     * groupTag. Matches inside a child group are added before the group itself. For example, group
     * G tagged with child A tagged gives [A, G]. An empty parent gives an empty list, and the
     * parent itself is never tested.
     */
    public static ArrayList<View> findTutorialViews(ViewGroup parent, TutorialManager.ViewTag groupTag) {

        ArrayList<View> result = new ArrayList<>();

        int count = parent.getChildCount();

        for (int i = 0; i < count; i++) {
            View view = parent.getChildAt(i);

            if (view instanceof ViewGroup)
                result.addAll(findTutorialViews((ViewGroup) view, groupTag));

            Object obj = view.getTag(R.id.layout_tutorial);

            // Only tagged views are compared, and the comparison uses the tag's own equals, so a
            // tag of another type never matches.
            if (obj != null)
                if (obj.equals(groupTag))
                    result.add(view);
        }

        return result;
    }

    /**
     * Returns whole megabytes available to the app on the file system holding path, or 0 for a
     * null or empty path. With 1,000,000 free blocks of 4096 bytes, 4,096,000,000 / 1,048,576
     * gives 3906, since integer division drops the remainder.
     */
    public static long getAvailableStorageMb(String path) {

        if (path == null || path.isEmpty()) {
            return 0;
        }

        StatFs stat = new StatFs(path);
        long mb = 0;

        // Below API 18 the int-returning getters are the only ones present; holding the block
        // count in a long keeps the product from overflowing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long localBlocks = stat.getAvailableBlocks();
            int localBlockFactor = stat.getBlockSize();

            mb = (localBlocks * localBlockFactor) / (1024 * 1024);
        } else {
            long localBlocks = stat.getAvailableBlocksLong();
            long localBlockFactor = stat.getBlockSizeLong();

            mb = (localBlocks * localBlockFactor) / (1024 * 1024);
        }

        return mb;
    }

    /**
     * Ensures a named folder under the app's external files directory and returns it whether or
     * not it could be created. mkdirs returns false when the folder already exists, so its result
     * is not checked.
     */
    public static File getOrCreateMediaDir(String name, Context context) {

        File dir = new File(context.getExternalFilesDir(null), name);
        dir.mkdirs();

        String dirPath = dir.getPath();
        // An empty .nomedia marker tells media scanners to skip the folder; creating it is
        // attempted once per call until it exists, and a failure is ignored.
        File noMedia = new File(dirPath, ".nomedia");

        if (!noMedia.exists())
            try {
                noMedia.createNewFile();
            } catch (IOException e) {

            }

        return dir;
    }

    /**
     * Builds a per-lock tag: the process id fills the high 32 bits and the lock's identity hash
     * the low bits, then the caller's tag is appended. With pid 1234, hash 5 and tag "sync", 1234
     * << 32 | 5 is 5299989643269, giving "5299989643269sync". A null or empty tag leaves the
     * number alone.
     */
    public static String createWakeLockTag(PowerManager.WakeLock wakeLock, String tag) {
        long pid = (long) android.os.Process.myPid();
        long hash = (long) System.identityHashCode(wakeLock);
        String prefix = String.valueOf((pid << 32) | hash);
        String result;
        String suffix;
        if (TextUtils.isEmpty(tag)) {
            suffix = "";
        } else {
            suffix = tag;
        }

        String suffixValue = String.valueOf(suffix);
        if (suffixValue.length() != 0) {
            result = prefix.concat(suffixValue);
        } else {
            result = new String(prefix);
        }

        return result;
    }

    /**
     * The feature is asked for only on API 20 and later, and only on the first call; later calls
     * ignore the context and return the cached answer.
     */
    @TargetApi(20)
    public static boolean isWatchDevice(Context context) {
        if (watchFeatureCache == null) {
            watchFeatureCache = isApi20OrLater() && context.getPackageManager().hasSystemFeature("android.hardware.type.watch");
        }

        return watchFeatureCache;
    }

    /**
     * Same caching as isWatchDevice, for the "cn.google" system feature on API 21 and later.
     */
    @TargetApi(21)
    public static boolean isCnDevice(Context context) {
        if (cnFeatureCache == null) {
            cnFeatureCache = isApi21OrLater() && context.getPackageManager().hasSystemFeature("cn.google");
        }

        return cnFeatureCache;
    }

    /**
     * Each version helper reads Build.VERSION.SDK_INT on every call; nothing is cached.
     */
    public static boolean isApi17OrLater() {
        return Build.VERSION.SDK_INT >= 17;
    }

    public static boolean isApi18OrLater() {
        return Build.VERSION.SDK_INT >= 18;
    }

    public static boolean isApi19OrLater() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean isApi20OrLater() {
        return Build.VERSION.SDK_INT >= 20;
    }

    public static boolean isApi21OrLater() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean isApi24OrLater() {
        return Build.VERSION.SDK_INT >= 24;
    }

    public static boolean isApi26OrLater() {
        return Build.VERSION.SDK_INT >= 26;
    }

    public static boolean isApi28OrLater() {
        return Build.VERSION.SDK_INT >= 28;
    }

    /**
     * True only on watches that are below API 24, or that have the cn feature and are below API
     * 26. A non-cn watch on API 25 gives false, a cn watch on API 25 gives true, and any phone
     * gives false.
     */
    @TargetApi(26)
    public static boolean isRestrictedDevice(Context context) {
        return isWatchDevice(context) && (!isApi24OrLater() || isCnDevice(context) && !isApi26OrLater());
    }

    /**
     * The manager is read once into a local so the disabled test and the call use the same
     * instance.
     */
    public static void prepareActivityAd(Activity activity) {
        AdManager manager = adManager;
        if (!manager.disabled) {
            manager.prepare(activity);
        }
    }

    /**
     * Mirrors prepareActivityAd: nothing is shown while the manager is disabled.
     */
    public static void presentActivityAd(Activity activity) {
        AdManager manager = adManager;
        if (!manager.disabled) {
            manager.present(activity);
        }
    }

    /**
     * Up to 256 entries use the compact ArrayMap. Larger maps use a HashMap with load factor 1.0,
     * whose table rounds up to a power of two with a resize threshold equal to it, so the
     * requested count fits without rehashing. For example, 300 gives a 512 table.
     */
    public static Map newSizedMap(int initialCapacity) {
        if (initialCapacity <= 256) {
            return new ArrayMap<>(initialCapacity);
        }
        return new HashMap<>(initialCapacity, 1.0F);
    }

    /**
     * noIncrease lowers the ArraySet cutoff to 128 and uses the usual 0.75 load factor; otherwise
     * the cutoff is 256 and the load factor 1.0. For example, 200 with noIncrease gives
     * HashSet(200, 0.75), and without it gives ArraySet(200).
     */
    public static <T> Set<T> newSizedSet(int initialCapacity, boolean noIncrease) {
        float loadFactor = noIncrease ? 0.75F : 1.0F;
        if (initialCapacity <= (noIncrease ? 128 : 256)) {
            return new ArraySet<>(initialCapacity);
        }
        return new HashSet<>(initialCapacity, loadFactor);
    }

    /**
     * Equal arguments collapse, so the result may hold fewer than three items. The returned
     * wrapper throws on any change.
     */
    @Deprecated
    public static <T> Set<T> setOf(T t1, T t2, T t3) {
        Set<T> set = newSizedSet(3, false);
        set.add(t1);
        set.add(t2);
        set.add(t3);
        return Collections.unmodifiableSet(set);
    }

    /**
     * position is what writeObjectHeader returned, just past the zero size placeholder. The method
     * steps back 4 bytes, stores the byte count written since then, and returns to the end so
     * later writes append. A header returning 108 with data ending at 140 gets 32 written at 104.
     */
    public static void writeSizeFixup(Parcel parcel, int position) {
        int currentPos = parcel.dataPosition();
        parcel.setDataPosition(position - 4);
        parcel.writeInt(currentPos - position);
        parcel.setDataPosition(currentPos);
    }

    /**
     * Short form: one int with the id in the low 16 bits and the size in the high 16, so id 3 with
     * size 4 becomes 0x00040003. A high half of all ones marks the long form, where the size
     * follows in its own int. Because 0xFFFF itself is that marker, sizes of 0xFFFF and up must
     * take the long form.
     */
    public static void writeSizeHeader(Parcel parcel, int header, int size) {
        if (size >= '\uffff') {
            parcel.writeInt(header | -65536);
            parcel.writeInt(size);
        } else {
            parcel.writeInt(header | size << 16);
        }
    }

    /**
     * Always uses the long form with a size of 0 so the real length can be patched in later, and
     * returns the position just after that size int for writeSizeFixup.
     */
    public static int writeObjectHeader(Parcel parcel, int id) {
        parcel.writeInt(-65536 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /**
     * 20293 is the id that readObjectEnd requires in the low 16 bits of an object's header.
     */
    public static int writeObjectHeaderDefault(Parcel parcel) {
        return writeObjectHeader(parcel, 20293);
    }

    /**
     * A boolean takes a full 4-byte int, 1 or 0; readBooleanField treats any nonzero int as true.
     */
    public static void writeBooleanField(Parcel parcel, int id, boolean val) {
        writeSizeHeader(parcel, id, 4);
        parcel.writeInt(val ? 1 : 0);
    }

    public static void writeIntField(Parcel parcel, int id, int val) {
        writeSizeHeader(parcel, id, 4);
        parcel.writeInt(val);
    }

    public static void writeFloatField(Parcel parcel, int id, float val) {
        writeSizeHeader(parcel, id, 4);
        parcel.writeFloat(val);
    }

    /**
     * Longs are the only fixed-size primitive here with size 8, which readLongField checks.
     */
    public static void writeLongField(Parcel parcel, int id, long val) {
        writeSizeHeader(parcel, id, 8);
        parcel.writeLong(val);
    }

    /**
     * A null with writeNull leaves a size-0 header, which readLongObject turns back into null. A
     * null without writeNull writes nothing, so the reader never sees this id.
     */
    public static void writeLongObjectField(Parcel parcel, int id, Long val, boolean writeNull) {
        if (val == null) {
            if (writeNull) {
                AppUtils.writeSizeHeader(parcel, id, 0);
            }
        } else {
            AppUtils.writeSizeHeader(parcel, id, 8);
            parcel.writeLong(val.longValue());
        }
    }

    /**
     * Strings vary in length, so the long-form header is written first and the byte count is
     * patched in after writeString.
     */
    public static void writeStringField(Parcel parcel, int id, String val, boolean writeNull) {
        if (val == null) {
            if (writeNull) {
                writeSizeHeader(parcel, id, 0);
            }
        } else {
            int pos = writeObjectHeader(parcel, id);
            parcel.writeString(val);
            writeSizeFixup(parcel, pos);
        }
    }

    /**
     * header is the int the caller already read; the parameter is named position in the readers
     * below. If the high 16 bits are all ones the size is in the next int, which this consumes.
     * Otherwise it is the high half, so 0x00080005 gives 8.
     */
    public static int readSize(Parcel parcel, int header) {
        return (header & -65536) != -65536 ? header >> 16 & '\uffff' : parcel.readInt();
    }

    /**
     * Reading the size consumes the long-form size int when there is one, leaving the parcel at
     * the field's data. A mismatch throws ParseException naming both sizes, the actual one also in
     * hex.
     */
    public static void validateSize(Parcel parcel, int header, int expectedSize) {
        int size = readSize(parcel, header);
        if (size != expectedSize) {
            String hexSize = Integer.toHexString(size);
            // The capacity is only a starting estimate for the message; StringBuilder grows if it
            // is too small.
            StringBuilder sb = new StringBuilder(hexSize.length() + 46);
            sb.append("Expected size ").append(expectedSize).append(" got ").append(size).append(" (0x").append(hexSize).append(")");
            throw new ParseException(sb.toString(), parcel);
        }
    }

    /**
     * For callers that already read the size, so the parcel is not touched again before the
     * comparison.
     */
    public static void validateExactSize(Parcel parcel, int actual, int expected) {
        if (actual != expected) {
            String hexSize = Integer.toHexString(actual);
            StringBuilder sb = new StringBuilder(hexSize.length() + 46);
            sb.append("Expected size ").append(expected).append(" got ").append(actual).append(" (0x").append(hexSize).append(")");
            throw new ParseException(sb.toString(), parcel);
        }
    }

    /**
     * Takes the header int and jumps over the field's data, letting a reader pass over an id it
     * does not handle.
     */
    public static void skipField(Parcel parcel, int position) {
        int size = readSize(parcel, position);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    /**
     * Reads the object header and returns the position where the object's data ends, to be passed
     * to readOverread after the fields. The size is read before the id test, so a long-form size
     * int is consumed even when the header then proves wrong.
     */
    public static int readObjectEnd(Parcel parcel) {
        int header = parcel.readInt();
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if ((header & '\uffff') != 20293) {
            String hexHeader = String.valueOf(Integer.toHexString(header));
            throw new ParseException(hexHeader.length() != 0 ? "Expected object header. Got 0x".concat(hexHeader) : new String("Expected object header. Got 0x"), parcel);
        } else {
            int end = start + size;
            // end < start catches int overflow from a huge size; end > dataSize catches a size
            // running past the parcel.
            if (end < start || end > parcel.dataSize()) {
                throw new ParseException("Size read is invalid start=" + start + " end=" + end, parcel);
            }
            return end;
        }

    }

    /**
     * Requires the position to equal the end exactly, so stopping short throws here as well as
     * reading too far.
     */
    public static void readOverread(Parcel parcel, int position) {
        if (parcel.dataPosition() != position) {
            throw new ParseException("Overread allowed size end=" + position, parcel);
        }
    }

    /**
     * Precondition for each fixed-size reader: the header's size must be exactly what the type
     * occupies, 4 here, or ParseException is thrown before any data is read.
     */
    public static int readIntField(Parcel parcel, int position) {
        validateSize(parcel, position, 4);
        return parcel.readInt();
    }

    /**
     * Size must be 8; a field written with writeIntField fails here instead of reading past its
     * data.
     */
    public static long readLongField(Parcel parcel, int position) {
        validateSize(parcel, position, 8);
        return parcel.readLong();
    }

    /**
     * Size 0 means a null written by writeLongObjectField with writeNull. Any other size must be
     * 8.
     */
    public static Long readLongObject(Parcel parcel, int position) {
        int size = readSize(parcel, position);
        if (size == 0) {
            return null;
        } else {
            validateExactSize(parcel, size, 8);
            return parcel.readLong();
        }
    }

    /**
     * Size must be 4 for a float field.
     */
    public static float readFloatField(Parcel parcel, int position) {
        validateSize(parcel, position, 4);
        return parcel.readFloat();
    }

    /**
     * Size must be 4; any nonzero int reads as true.
     */
    public static boolean readBooleanField(Parcel parcel, int position) {
        validateSize(parcel, position, 4);
        return parcel.readInt() != 0;
    }

    /**
     * A size of 0 marks a null written with writeNull, and nothing further is read.
     */
    public static String readStringField(Parcel parcel, int position) {
        int size = readSize(parcel, position);
        int dataPosition = parcel.dataPosition();
        if (size == 0) {
            return null;
        } else {
            String str = parcel.readString();
            // The position is set from the recorded start plus the header size rather than left
            // where readString stopped, so padding after the string is skipped and the next header
            // is read at the right spot. The other variable-size readers below use the same step.
            parcel.setDataPosition(dataPosition + size);
            return str;
        }
    }

    /**
     * The creator reads the value; the jump afterwards keeps the parcel aligned even if the
     * creator reads fewer bytes than the field holds.
     */
    public static <T extends Parcelable> T readParcelableField(Parcel parcel, int position, Parcelable.Creator<T> creator) {
        int size = readSize(parcel, position);
        int dataPosition = parcel.dataPosition();
        if (size == 0) {
            return null;
        } else {
            T result = (T) creator.createFromParcel(parcel);
            parcel.setDataPosition(dataPosition + size);
            return result;
        }
    }

    /**
     * Null for a size-0 field; otherwise the bundle is read and the position moved to the field's
     * end.
     */
    public static Bundle readBundleField(Parcel parcel, int position) {
        int size = readSize(parcel, position);
        int dataPosition = parcel.dataPosition();
        if (size == 0) {
            return null;
        } else {
            Bundle bundle = parcel.readBundle();
            parcel.setDataPosition(dataPosition + size);
            return bundle;
        }
    }

    /**
     * Null for a size-0 field; otherwise the array is created from the parcel and the position
     * moved to the field's end.
     */
    public static byte[] createByteArray(Parcel parcel, int position) {
        int size = readSize(parcel, position);
        int dataPosition = parcel.dataPosition();
        if (size == 0) {
            return null;
        } else {
            byte[] byteArray = parcel.createByteArray();
            parcel.setDataPosition(dataPosition + size);
            return byteArray;
        }
    }

    /**
     * Same framing as createByteArray, for boolean arrays.
     */
    public static boolean[] readBooleanArrayField(Parcel parcel, int position) {
        int size = readSize(parcel, position);
        int dataPosition = parcel.dataPosition();
        if (size == 0) {
            return null;
        } else {
            boolean[] booleanArray = parcel.createBooleanArray();
            parcel.setDataPosition(dataPosition + size);
            return booleanArray;
        }
    }

    /**
     * Same framing, for string arrays.
     */
    public static String[] readStringArrayField(Parcel parcel, int position) {
        int size = readSize(parcel, position);
        int dataPosition = parcel.dataPosition();
        if (size == 0) {
            return null;
        } else {
            String[] stringArray = parcel.createStringArray();
            parcel.setDataPosition(dataPosition + size);
            return stringArray;
        }
    }

    /**
     * A binder is written inside a long-form header so its size can be patched in after
     * writeStrongBinder.
     */
    public static void writeBinderField(Parcel parcel, int id, IBinder iBinder, boolean writeNull) {
        if (iBinder == null) {
            if (writeNull) {
                writeSizeHeader(parcel, id, 0);
            }
        } else {
            int pos = writeObjectHeader(parcel, id);
            parcel.writeStrongBinder(iBinder);
            writeSizeFixup(parcel, pos);
        }
    }

    /**
     * Size 0 means null; otherwise the binder is read and the position moved past the field.
     */
    public static IBinder readBinder(Parcel parcel, int position) {
        int size = readSize(parcel, position);
        int startPos = parcel.dataPosition();
        if (size == 0) {
            return null;
        } else {
            IBinder binder = parcel.readStrongBinder();
            parcel.setDataPosition(size + startPos);
            return binder;
        }
    }

    /**
     * The creator builds every element; the size jump keeps the parcel aligned afterwards.
     */
    public static <T> T[] readTypedArrayField(Parcel parcel, int position, Parcelable.Creator<T> creator) {
        int size = readSize(parcel, position);
        int dataPosition = parcel.dataPosition();
        if (size == 0) {
            return null;
        } else {
            T[] arr = parcel.createTypedArray(creator);
            parcel.setDataPosition(dataPosition + size);
            return arr;
        }
    }

    /**
     * Hands input to the library's toString helper, which collects named values for a toString
     * result.
     */
    public static com.google.android.gms.common.internal.Objects.ToStringHelper wrapValue(Object input){
        return com.google.android.gms.common.internal.Objects.toStringHelper(input);
    }

    /**
     * Writes a count, then each element. A null element is a single int 0; any other element goes
     * through writeParcelableInline with flags 0, giving a length then its data. The whole list
     * sits inside one long-form header whose size is patched in at the end.
     */
    public static <T extends Parcelable> void writeParcelableList(Parcel parcel, int id, List<T> list, boolean writeNull) {
        if (list == null) {
            if (writeNull) {
                writeSizeHeader(parcel, id, 0);
            }
        } else {
            int objectHeader = writeObjectHeader(parcel, id);
            int size = list.size();
            parcel.writeInt(size);

            for (int i = 0; i < size; ++i) {
                Parcelable parcelAtIndex = list.get(i);
                if (parcelAtIndex == null) {
                    parcel.writeInt(0);
                } else {
                    writeParcelableInline(parcel, parcelAtIndex, 0);
                }
            }

            writeSizeFixup(parcel, objectHeader);
        }

    }

    /**
     * Anything that is not an IBinder, null included, gives null instead of a proxy.
     */
    public static NativeAdImage asNativeAdImage(Object iBinder){
        if (iBinder instanceof IBinder) {
            return NativeAdImageStub.asInterface((IBinder) iBinder);
        }
        return null;
    }

    /**
     * Same layout as writeParcelableList, but the caller's flags reach each element's
     * writeToParcel.
     */
    public static <T extends Parcelable> void writeParcelableArray(Parcel parcel, int id, T[] list, int flags, boolean writeNull) {
        if (list == null) {
            if (writeNull) {
                writeSizeHeader(parcel, id, 0);
            }
        } else {
            int objectHeader = writeObjectHeader(parcel, id);
            int size = list.length;
            parcel.writeInt(size);

            for (int i = 0; i < size; ++i) {
                T t = list[i];
                if (t == null) {
                    parcel.writeInt(0);
                } else {
                    writeParcelableInline(parcel, t, flags);
                }
            }

            writeSizeFixup(parcel, objectHeader);
        }

    }

    /**
     * Writes value preceded by its byte length. An int is reserved, the value is written, the
     * bytes written after the reserved int are counted, and the count goes into it. A value
     * writing 12 bytes after an int at 196 gets 12 stored at 196.
     */
    public static <T extends Parcelable> void writeParcelableInline(Parcel p, T value, int flags) {
        int sizePos = p.dataPosition();
        // placeholder for the object size, filled in below
        p.writeInt(1);
        final int dataPosition = p.dataPosition();
        value.writeToParcel(p, flags);
        final int finalPos = p.dataPosition();
        // Jumping back to the reserved int and then to the end is needed so the next write appends
        // after the value instead of overwriting it.
        p.setDataPosition(sizePos);
        p.writeInt(finalPos - dataPosition);
        p.setDataPosition(finalPos);
    }

    /**
     * Size 0 means null; otherwise the list is built with the creator and the position moved to
     * the field's end.
     */
    public static <T> ArrayList<T> readTypedArrayList(Parcel parcel, int position, Parcelable.Creator<T> parcelableCreator) {
        int size = readSize(parcel, position);
        int dataPosition = parcel.dataPosition();
        if (size == 0) {
            return null;
        } else {
            ArrayList<T> list = parcel.createTypedArrayList(parcelableCreator);
            parcel.setDataPosition(dataPosition + size);
            return list;
        }
    }

    // READ STRING ARRAY LIST FIELD

    public static ArrayList<String> readStringArrayListField(Parcel parcel, int position) {
        // Size 0 means null; otherwise the list is read and the position moved to the field's end.
        int size = readSize(parcel, position);
        int dataPosition = parcel.dataPosition();
        if (size == 0) {
            return null;
        } else {
            ArrayList<String> createStringArrayList = parcel.createStringArrayList();
            parcel.setDataPosition(size + dataPosition);
            return createStringArrayList;
        }
    }

    /**
     * Like writeStringField: null is a size-0 header only when writeNull is set, otherwise a
     * long-form header wraps the array.
     */
    public static void writeStringArray(Parcel parcel, int id, String[] values, boolean writeNull) {
        if (values == null) {
            if (writeNull) {
                writeSizeHeader(parcel, id, 0);
            }
        } else {
            int pos = writeObjectHeader(parcel, id);
            parcel.writeStringArray(values);
            writeSizeFixup(parcel, pos);
        }

    }

    /**
     * A list is written in the same format as an array, inside a patched long-form header.
     */
    public static void writeStringList(Parcel parcel, int id, List<String> values, boolean writeNull) {
        if (values == null) {
            if (writeNull) {
                writeSizeHeader(parcel, id, 0);
            }
        } else {
            int pos = writeObjectHeader(parcel, id);
            parcel.writeStringList(values);
            writeSizeFixup(parcel, pos);
        }

    }

    /**
     * Bundles vary in size, so the header's size is patched after writeBundle.
     */
    public static void writeBundleField(Parcel parcel, int id, Bundle bundle, boolean writeNull) {
        if (bundle == null) {
            if (writeNull) {
                writeSizeHeader(parcel, id, 0);
            }
        } else {
            int pos = writeObjectHeader(parcel, id);
            parcel.writeBundle(bundle);
            writeSizeFixup(parcel, pos);
        }

    }

    /**
     * The value writes itself with the caller's flags; unlike writeParcelableInline there is no
     * inner length, only the header's size.
     */
    public static void writeParcelableField(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeSizeHeader(parcel, id, 0);
            }
        } else {
            int pos = writeObjectHeader(parcel, id);
            value.writeToParcel(parcel, flags);
            writeSizeFixup(parcel, pos);
        }

    }

    // Async load app stats
    public static void executeTask(WordProgress.LoadCallback callback, int type) {
        // type is passed as the task's single argument: the group whose word progress is loaded
        // from the device, 0 for all.
        new ProgressLoadTask(callback).execute(new Integer[] { Integer.valueOf(type) });
    }

    /** Ids from 16900 up are the app's own review categories, which have no ratings. */
    public static boolean isAboveThreshold(int hash) {
        // The boundary is inclusive: 16900 gives true and 16899 false.
        return hash >= 16900;
    }

    /**
     * Only the upper bound is tested, so a negative index passes, and the ordinal of
     * GAMETYPE_INVALID passes too.
     */
    public static boolean isValidGameTypeIndex(int index) {
        return index < GameData.GameType.values().length;
    }

    /**
     * Makes one progress record per game type other than GAMETYPE_INVALID, tagged with the type's
     * ordinal and the stats' game id. The scores for slots 1 to 3 are packed into its status bits.
     */
    public static List<WordProgress> buildProgressList(GameStats stats) {
        List<WordProgress> result = new ArrayList<>();

        for (GameData.GameType type : GameData.GameType.values())  {
            if (type != GameData.GameType.GAMETYPE_INVALID) {

                WordProgress progress = new WordProgress(type.ordinal(), stats.gameId);

                // Each slot's score is packed into the bits carried over from the previous slot,
                // and the record is marked dirty for every slot.
                for (int i = 1; i <= 3; i++) {
                    int val = stats.getScore(i, type);

                    progress.statusBits = GameStats.packScore(progress.statusBits, val, i);
                    progress.dirty = true;
                }

                // A record whose packed bits stay 0 after all three slots is left out, so types
                // without any score add nothing.
                if (progress.statusBits != 0)
                    result.add(progress);

            }
        }

        return result;
    }

    /**
     * Joins only the values, never the keys, with no separators, in sorted key order so the output
     * is stable. Nested bundles are expanded recursively. For {b: 2, a: "x"} the result is "x2";
     * an empty bundle gives "" and a null one gives null.
     */
    public static String bundleToString(Bundle results) {

        if (results == null)
            return null;

        StringBuilder result = new StringBuilder();

        Set<String> keySet = new TreeSet<>(results.keySet());
        for (Iterator<String> iter = keySet.iterator(); iter.hasNext();) {
            String key = iter.next();
            Object value = results.get(key);

            String string;

            if (value == null)
                string = "null";
            else if (value instanceof Bundle)
                string = bundleToString((Bundle) value);
            else
                string = value.toString();

            result.append(string);
        }

        return result.toString();
    }

    /**
     * For each slang entry, finds a ',' or '/' in str, skips one space after it, and if the text
     * that follows starts with the entry, removes every index it covers from src. The count of
     * removed indices is returned.
     */
    public static int removeMatchedIndices(List<Integer> src, String str) {
        int matchCount = 0;

        for (String slang : SlangList.entries) {
            // The bound length - 2 leaves the last two characters unchecked as separators, so
            // charAt(next) below stays in range.
            for (int i = 0; i < str.length() - 2; i++) {
                if (",/".indexOf(str.charAt(i)) >= 0) {
                    int next = i + 1;
                    if (str.charAt(next) == ' ') {
                        i = next;
                    }
                    int j = i + 1;
                    // For str "a, bc" and entry "bc": the ',' at 1 is followed by a space, so i
                    // becomes 2, j is 3, "bc" matches, and indices 3 and 4 are removed from src
                    // when present.
                    if (str.substring(j).startsWith(slang)) {
                        for (; j < str.length() && j < slang.length() + i + 1; j++) {
                            // indexOf(j) boxes j and searches by value, while remove(idx) takes
                            // the int overload and removes by position; swapping them would remove
                            // the wrong element.
                            int idx = src.indexOf(j);
                            if (idx >= 0) {
                                src.remove(idx);
                                matchCount++;
                            }
                        }

                        // Moves i to the end of the matched entry so its letters are not scanned
                        // again as separators.
                        i += slang.length();
                    }
                }
            }
        }

        return matchCount;
    }

    /**
     * Reads whitespace-separated tokens from the slangs.txt asset, so an entry holding a space is
     * split into separate tokens. Any exception is swallowed, and the list is returned as far as
     * it got, unsorted if the failure came before the sort.
     */
    public static ArrayList<String> readSlangList(Context context) {
        ArrayList<String> result = new ArrayList<>();

        try {
            AssetManager am = context.getAssets();

            if (am != null) {
                InputStream slangFile = am.open("slangs.txt");

                if (slangFile != null) {
                    Scanner scn = new Scanner(slangFile);

                    while (scn.hasNext()) {
                        String slang = scn.next();
                        result.add(slang.trim());
                    }

                    scn.close();
                    slangFile.close();
                }
            }

            // The order comes from SlangComparator; removeMatchedIndices tries entries in the
            // order of SlangList.entries.
            Collections.sort(result, new SlangComparator());
        } catch (Exception e) {
        }

        return result;
    }

    // MENU

    public static Menu createMenuWrapper(Context context, SupportMenu castMenu) {
        // Wraps a support menu so it can be handed to code taking the framework Menu type.
        return MenuWrapperFactory.wrapSupportMenu(context, castMenu);
    }

    /**
     * Same wrapping for a single menu item.
     */
    public static MenuItem createMenuItemWrapper(Context context, SupportMenuItem mi) {
        return MenuWrapperFactory.wrapSupportMenuItem(context, mi);
    }

    // NUMBER UTILS

    public static int countBits(int m) {
        // Counts bit length, the position of the highest set bit, not set bits: 5 (binary 101)
        // gives 3 and 8 gives 4. Zero and negative values return 0 because the loop needs m > 0.
        int result = 0;

        while (m > 0) {
            result++;
            m = m >>> 1;
        }

        return result;
    }

    // DISPLAY & TOUCH UTILS
    public static boolean isPointInsideView(View view, float x, float y, float tolerance) {
        // x and y are in the view's own coordinates. The tolerance widens every side, with left
        // and top inclusive and right and bottom exclusive: for width 100 and tolerance 10, x =
        // -10 is inside and x = 110 is not.
        return x >= -tolerance && y >= -tolerance && x < ((float) (view.getWidth()) + tolerance) && y < ((float) (view.getHeight()) + tolerance);
    }

    /**
     * Returns a (0, 0) point when no window manager is available; otherwise the default display's
     * size in pixels.
     */
    @SuppressLint("NewApi")
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();

        if (wm != null)
            wm.getDefaultDisplay().getSize(size);

        return size;
    }

    /** Whether the screen is wide enough (360dp) for text rows to keep the padding beside their icons. */
    public static boolean hasDrawableSpace(View view) {
        // Exactly 360 counts as wide enough.
        return view.getResources().getConfiguration().screenWidthDp >= 360;
    }

    /**
     * A null context gives false instead of throwing.
     */
    public static boolean isLandscape(Context context) {
        return context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * new File(null) throws NullPointerException, caught here, so a null path gives false. Only
     * existence is tested, not whether the path can be read or written.
     */
    public static boolean isStorageReachable(String storageUrl) {

        File storage = null;

        try {
            storage = new File(storageUrl);
        } catch (Exception e) {
        }

        if (storage == null || !storage.exists())
            return false;

        return true;
    }

    /**
     * start is inclusive and end exclusive: index 5 in [0, 5) throws, and index 4 is returned
     * unchanged.
     */
    public static int checkIndexInRange(int idx, int start, int end) {
        if (idx < start || idx >= end)
            throw new IndexOutOfBoundsException();

        return idx;
    }

    /**
     * The checks below return their argument when it is valid so they can wrap an expression; this
     * one throws a message-less NullPointerException.
     */
    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        } else {
            return value;
        }
    }

    /**
     * Same as checkNotNull but the exception carries "null reference".
     */
    public static <T> T requireNonNull(T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        } else {
            return value;
        }
    }

    /**
     * Only zero is rejected; negative values pass.
     */
    public static int checkNonZero(int val) {
        if (val == 0) {
            throw new IllegalArgumentException("Given Integer is zero");
        } else {
            return val;
        }
    }

    /**
     * TextUtils.isEmpty rejects both null and "", with the same message.
     */
    public static String checkNotEmptyString(String Info) {
        if (TextUtils.isEmpty(Info)) {
            throw new IllegalArgumentException("Given String is empty or null");
        } else {
            return Info;
        }
    }

    /**
     * Message-less state check; verifyState and checkStateEnabled below behave identically.
     */
    public static void checkState(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }

    /**
     * readWavHeader uses this to require a fmt chunk of at least 16 bytes.
     */
    public static void verifyState(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }

    /**
     * The message is formatted only when the condition fails, so a passing check does no
     * formatting work.
     */
    public static void checkStateFormatted(boolean condition, String format, Object... args) {
        if (!condition) {
            throw new IllegalStateException(String.format(format, args));
        }
    }

    /**
     * Identical to checkState(boolean).
     */
    public static void checkStateEnabled(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }

    /**
     * String.valueOf lets any object, null included, become the message.
     */
    public static void checkStateMessage(boolean condition, Object message) {
        if (!condition) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }

    /**
     * Throws IllegalArgumentException rather than NullPointerException and returns nothing.
     */
    public static void checkNotNullArgument(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("null reference");
        }
    }

    /**
     * Same behaviour as checkStateMessage.
     */
    public static void checkState(boolean condition, Object message) {
        if (!condition) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }

    /**
     * Rejects null or empty values with the caller's message and otherwise returns the value.
     */
    public static String checkNotEmptyWithMessage(String value, Object message) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(String.valueOf(message));
        } else {
            return value;
        }
    }

    /**
     * Same as checkNotNullWithMessage below.
     */
    public static <T> T requireNonNullWithMessage(T value, Object message) {
        if (value == null) {
            throw new NullPointerException(String.valueOf(message));
        } else {
            return value;
        }
    }

    /**
     * Returns value so it can wrap an expression.
     */
    public static <T> T checkNotNullWithMessage(T value, Object message) {
        if (value == null) {
            throw new NullPointerException(String.valueOf(message));
        } else {
            return value;
        }
    }

    /**
     * Message-less argument check, the same as checkArgument(boolean).
     */
    public static void checkArgumentFlag(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Zero passes; only negative values throw. The text spacing helpers use it to reject negative
     * heights.
     */
    public static int checkNonNegative(int value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        } else {
            return value;
        }
    }

    /**
     * AssertionError is an Error, so catch (Exception) blocks do not stop it.
     */
    public static void checkAssertion(boolean condition, String message) {
        if (!condition) {
            throw new AssertionError(message);
        }
    }

    /**
     * The thread counts as main only when its looper is the main looper; a thread without any
     * looper gets null from myLooper and fails the check.
     */
    public static void checkOnMainThread(String message) {
        Looper mainLooper = Looper.getMainLooper();
        Looper currentLooper = Looper.myLooper();
        boolean onMainThread;
        if (mainLooper == currentLooper) {
            onMainThread = true;
        } else {
            onMainThread = false;
        }

        if (!onMainThread) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Compares the calling thread's looper with the handler's by identity, so a thread without a
     * looper always fails.
     */
    public static void checkOnHandlerThread(Handler handler) {
        Looper currentLooper = Looper.myLooper();
        if (currentLooper != handler.getLooper()) {
            throw new IllegalStateException("Must be called on the handler thread");
        }
    }

    /**
     * Message-less IllegalArgumentException.
     */
    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Same as checkArgumentWithMessage below.
     */
    public static void checkArgument(boolean condition, Object message) {
        if (!condition) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }

    /**
     * The message object is turned into text only when the check fails.
     */
    public static void checkArgumentWithMessage(boolean condition, Object message) {
        if (!condition) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }

    /**
     * The opposite of checkOnMainThread: a thread without a looper passes.
     */
    public static void checkNotOnMainThread(String message) {
        Looper mainLooper = Looper.getMainLooper();
        Looper currentLooper = Looper.myLooper();
        boolean onMainThread;
        if (mainLooper == currentLooper) {
            onMainThread = true;
        } else {
            onMainThread = false;
        }

        if (onMainThread) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Codes not listed fall to the default text, so 9 gives "unknown status code: 9".
     */
    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case -1:
                return "SUCCESS_CACHE";
            case 0:
                return "SUCCESS";
            case 2:
                return "SERVICE_VERSION_UPDATE_REQUIRED";
            case 3:
                return "SERVICE_DISABLED";
            case 4:
                return "SIGN_IN_REQUIRED";
            case 5:
                return "INVALID_ACCOUNT";
            case 6:
                return "RESOLUTION_REQUIRED";
            case 7:
                return "NETWORK_ERROR";
            case 8:
                return "INTERNAL_ERROR";
            case 10:
                return "DEVELOPER_ERROR";
            case 13:
                return "ERROR";
            case 14:
                return "INTERRUPTED";
            case 15:
                return "TIMEOUT";
            case 16:
                return "CANCELED";
            case 17:
                return "API_NOT_CONNECTED";
            case 18:
                return "DEAD_CLIENT";
            default:
                return "unknown status code: " + statusCode;
        }
    }

    /**
     * Appends a short class name, '{' and the identity hash in hex, or "null". Anonymous classes
     * have an empty simple name, so the last segment of the full name is used, turning "a.b.Foo$1"
     * into "Foo$1". No closing brace is written here.
     */
    public static void appendObjectTag(Object object, StringBuilder builder) {
        if (object == null) {
            builder.append("null");
        } else {
            String simpleName = object.getClass().getSimpleName();
            if (simpleName.length() <= 0) {
                simpleName = object.getClass().getName();
                int lastDot = simpleName.lastIndexOf('.');
                if (lastDot > 0) {
                    simpleName = simpleName.substring(lastDot + 1);
                }
            }
            builder.append(simpleName);
            builder.append('{');
            builder.append(Integer.toHexString(System.identityHashCode(object)));
        }
    }

    // BUNDLE TO JSON
    public static JSONObject bundleToJson(Bundle assets, String jsonSchemaTemplateStr) throws JSONException {
        // The template is a JSON object mapping asset keys to type names. Only keys found in both
        // the template and the bundle are copied. "image" entries must hold a Bitmap and become
        // PNG data URIs; a Bitmap under any other type is skipped with a warning. Other values are
        // stored via String.valueOf, so null becomes "null". An unparsable template throws
        // JSONException; a null bundle or empty template gives an empty object.
        JSONObject jsonData = new JSONObject();
        if (assets != null && !TextUtils.isEmpty(jsonSchemaTemplateStr)) {
            JSONObject jsonSchemaTemplate = new JSONObject(jsonSchemaTemplateStr);
            Iterator<String> iterator = jsonSchemaTemplate.keys();

            while(iterator.hasNext()) {
                String key = (String)iterator.next();
                if (assets.containsKey(key)) {
                    if ("image".equals(jsonSchemaTemplate.getString(key))) {
                        Object value = assets.get(key);
                        if (value instanceof Bitmap) {
                            jsonData.put(key, encodeBitmapToDataUri((Bitmap)value));
                        } else {
                            AdLog.warn("Invalid type. An image type extra should return a bitmap");
                        }
                    } else if (assets.get(key) instanceof Bitmap) {
                        AdLog.warn("Invalid asset type. Bitmap should be returned only for image type");
                    } else {
                        jsonData.put(key, String.valueOf(assets.get(key)));
                    }
                }
            }

            return jsonData;
        } else {
            return jsonData;
        }
    }

    /**
     * Compresses to PNG, whose quality argument has no effect since PNG is lossless, then
     * Base64-encodes the bytes after the data-URI prefix. A null bitmap gives "" instead of a
     * prefix with no data.
     */
    public static String encodeBitmapToDataUri(Bitmap bitmap) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        if (bitmap == null) {
            AdLog.warn("Bitmap is null. Returning empty string");
            return "";
        } else {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
            byte[] byteArray = byteStream.toByteArray();
            String b64Bitmap = String.valueOf(Base64.encodeToString(byteArray, 0));
            String dataUri;
            if (b64Bitmap.length() != 0) {
                dataUri = "data:image/png;base64,".concat(b64Bitmap);
            } else {
                dataUri = new String("data:image/png;base64,");
            }

            return dataUri;
        }
    }

    /**
     * Prefers the image's remote URI. When that is null or the call fails, it falls back to the
     * wrapped drawable and encodes it as a data URI, but only for a BitmapDrawable. Every other
     * case gives "".
     */
    public static String getImageUriString(NativeAdImage image) {
        String result = "";
        if (image == null) {
            AdLog.warn("Image is null. Returning empty string");
            return "";
        }

        try {
            Uri uri = image.getUri();
            if (uri != null) {
                return uri.toString();
            }
        } catch (RemoteException e) {
            AdLog.warn("Unable to get image uri. Trying data uri next");
        }

        Drawable drawable;
        try {
            IObjectWrapper drawableWrapper = image.getDrawableWrapper();
            if (drawableWrapper == null) {
                AdLog.warn("Drawable is null. Returning empty string");
                return result;
            }
            drawable = (Drawable) ObjectWrapper.unwrap(drawableWrapper);
        } catch (RemoteException e) {
            AdLog.warn("Unable to get drawable. Returning empty string");
            return result;
        }

        if (!(drawable instanceof BitmapDrawable)) {
            AdLog.warn("Drawable is not an instance of BitmapDrawable. Returning empty string");
        } else {
            result = encodeBitmapToDataUri(((BitmapDrawable) drawable).getBitmap());
        }

        return result;
    }

    // NATIVE AD

    public static boolean hasAdView(RequestPayload adState) {
        // True only for a web-view ad whose response carries HTML.
        return adState != null && adState.isWebViewAd && adState.response != null && adState.response.html != null;
    }

    /**
     * Uses the ad's web view when hasAdView holds and a web view exists; otherwise unwraps the
     * mediation adapter's view. A missing adapter, a null view or a remote failure all give null.
     */
    public static View getAdView(RequestPayload adState) {
        if (adState == null) {
            AdLog.debug("AdState is null");
            return null;
        }

        if (hasAdView(adState) && adState.webView != null) {
            return adState.webView.getView();
        }

        try {
            IObjectWrapper mediationView;

            if (adState.mediationAdapter != null) {
                mediationView = adState.mediationAdapter.getAdView();
            } else {
                mediationView = null;
            }

            if (mediationView == null) {
                AdLog.warn("View in mediation adapter is null.");
                return null;
            } else {
                return (View)ObjectWrapper.unwrap(mediationView);
            }

        } catch (RemoteException e) {
            AdLog.error("Could not get View from mediation adapter.", e);
            return null;
        }
    }

    /**
     * Loads the native template HTML into the hidden web view. A template id "2" with an install
     * mapper wins over "1" with a content mapper, and the chosen mapper's assets go to a render
     * listener. The latch is counted down here on every failing path, including a
     * RuntimeException, which is then rethrown. On success it is left to the two registered
     * handlers, which receive it.
     */
    public static boolean loadNativeAdTemplate(AdWebView webView, MediationResponse adMapper, CountDownLatch ctaLatch) {
        boolean success = false;

        try {
            View view = webView.getView();

            if (view == null) {
                AdLog.warn("AdWebView is null");
            } else {
                // The view stays invisible while the template loads.
                view.setVisibility(View.INVISIBLE);
                List<String> templateIds = adMapper.response.templateIds;

                if (templateIds != null && !templateIds.isEmpty()) {
                    webView.addHandler("/nativeExpressAssetsLoaded", new AssetsLoadedHandler(ctaLatch));
                    webView.addHandler("/nativeExpressAssetsLoadingFailed", new AssetsLoadFailedHandler(ctaLatch));
                    InstallAdMapper installMapper = adMapper.adapter.getInstallAdMapper();
                    ContentAdMapper contentMapper = adMapper.adapter.getContentAdMapper();
                    boolean hasMapper = true;

                    if (templateIds.contains("2") && installMapper != null) {
                        InstallAdAssets assets = new InstallAdAssets(installMapper.getHeadline(), installMapper.getImages(), installMapper.getBody(), installMapper.getIcon(), installMapper.getCallToAction(), installMapper.getStarRating(), installMapper.getStore(), installMapper.getPrice(), null, installMapper.getExtras(), null, installMapper.getAdChoicesView() != null ? (View)ObjectWrapper.unwrap(installMapper.getAdChoicesView()) : null, installMapper.getVideoController(), null);
                        String customTemplateId = adMapper.response.templateId;
                        webView.getLoadHandler().setRenderListener(new InstallAdRenderListener(assets, customTemplateId, webView));
                    } else if (templateIds.contains("1") && contentMapper != null) {
                        ContentAdAssets assets = new ContentAdAssets(contentMapper.getHeadline(), contentMapper.getImages(), contentMapper.getBody(), contentMapper.getLogo(), contentMapper.getCallToAction(), contentMapper.getAdvertiser(), null, contentMapper.getExtras(), null, contentMapper.getAdChoicesView() != null ? (View)ObjectWrapper.unwrap(contentMapper.getAdChoicesView()) : null, contentMapper.getVideoController(), null);
                        String customTemplateId = adMapper.response.templateId;
                        webView.getLoadHandler().setRenderListener(new ContentAdRenderListener(assets, customTemplateId, webView));
                    } else {
                        AdLog.warn("No matching template id and mapper");
                        hasMapper = false;
                    }

                    if (hasMapper) {
                        String html = adMapper.response.html;
                        String baseUrl = adMapper.response.baseUrl;
                        // With a base URL, relative references in the HTML resolve against it;
                        // without one the plain loadData form is used.
                        if (baseUrl != null) {
                            webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
                        } else {
                            webView.loadData(html, "text/html", "UTF-8");
                        }

                        success = true;
                    }
                } else {
                    AdLog.warn("No template ids present in mediation response");
                }
            }
        } catch (RemoteException e) {
            AdLog.error("Unable to invoke load assets", e);
        } catch (RuntimeException e) {
            ctaLatch.countDown();
            throw e;
        }

        if (!success)
            ctaLatch.countDown();

        return success;
    }

    /**
     * Builds the request from the "pref_type_of_ads" preference, defaulting to "pa". "npa" adds an
     * npa extra. Child-directed mode adds a "G" content rating and childDirectedTreatment 1. Any
     * other stored value matches no case and returns null. For example, "npa" for a non-child user
     * gives extras {npa: 1}.
     */
    public static AdRequestSpec buildAdRequest() {
        boolean forChildren = AppComponents.getInstance().preferences.isChildDirected();
        AdRequestSpec request = null;
        String adsType = AppComponents.getInstance().preferences.prefs.getString("pref_type_of_ads", "pa");

        switch (adsType) {
            case "pa":
                if (forChildren) {
                    Bundle bundle = new Bundle();
                    bundle.putString("max_ad_content_rating", "G");
                    AdRequestSpec.Builder builder = new AdRequestSpec.Builder();
                    builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
                    builder.config.childDirectedTreatment = 1;
                    request = builder.build();
                } else {
                    request = new AdRequestSpec.Builder().build();
                }
                break;
            case "npa": {
                Bundle bundle = new Bundle();
                bundle.putString("npa", "1");
                if (forChildren) {
                    bundle.putString("max_ad_content_rating", "G");
                    AdRequestSpec.Builder builder = new AdRequestSpec.Builder();
                    builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
                    builder.config.childDirectedTreatment = 1;
                    request = builder.build();
                } else {
                    AdRequestSpec.Builder builder = new AdRequestSpec.Builder();
                    builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
                    request = builder.build();
                }
                break;
            }
        }

        return request;
    }

    /**
     * On API 23 and later the theme-taking overload is used with a null theme.
     */
    @SuppressLint("NewApi")
    public static Drawable getDrawableFromResources(Resources res, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return res.getDrawable(id, null);
        else
            return res.getDrawable(id);
    }

    /**
     * Null context gives null; otherwise resolves like getDrawableFromResources with no theme.
     */
    @SuppressLint("NewApi")
    public static Drawable getDrawableCompat(Context context, int id) {
        if (context == null)
            return null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return context.getResources().getDrawable(id, null);
        else
            return context.getResources().getDrawable(id);
    }

    /**
     * Clears the unthemed drawable entries of a framework theme cache through reflection. The
     * class and its mUnthemedEntries field are looked up once; after a failed lookup the error is
     * logged once and later calls return at once. cache must be an instance of that class, or
     * Field.get throws IllegalArgumentException, which is not caught here.
     */
    public static void flushThemedResourceCache(Object cache) {
        if (!themedResourceCacheChecked) {
            try {
                AppUtils.themedResourceCacheClass = Class.forName("android.content.res.ThemedResourceCache");
            } catch (ClassNotFoundException ex) {
                Log.e("ResourcesFlusher", "Could not find ThemedResourceCache class", ex);
            }
            themedResourceCacheChecked = true;
        }

        Class cacheClass = AppUtils.themedResourceCacheClass;
        if (cacheClass == null) {
            return;
        }

        if (!unthemedEntriesChecked) {
            try {
                AppUtils.unthemedEntriesField = cacheClass.getDeclaredField("mUnthemedEntries");
                AppUtils.unthemedEntriesField.setAccessible(true);
            } catch (NoSuchFieldException ex) {
                Log.e("ResourcesFlusher", "Could not retrieve ThemedResourceCache#mUnthemedEntries field", ex);
            }
            unthemedEntriesChecked = true;
        }

        Field entriesField = AppUtils.unthemedEntriesField;
        if (entriesField == null) {
            return;
        }

        LongSparseArray longSparseArray;

        try {
            longSparseArray = (LongSparseArray) entriesField.get(cache);
        } catch (IllegalAccessException ex) {
            Log.e("ResourcesFlusher", "Could not retrieve value from ThemedResourceCache#mUnthemedEntries", ex);
            longSparseArray = null;
        }

        if (longSparseArray != null) {
            longSparseArray.clear();
        }
    }

    /**
     * Tests MediaUtil.sdkInt rather than Build.VERSION.SDK_INT; each begin must be matched by an
     * end on the same thread.
     */
    public static void beginTraceCompat(String label) {
        if (MediaUtil.sdkInt >= 18) {
            Trace.beginSection(label);
        }
    }

    /**
     * Ends the section started by beginTraceCompat, under the same version test.
     */
    public static void endTraceCompat() {
        if (MediaUtil.sdkInt >= 18) {
            Trace.endSection();
        }
    }

    /**
     * Ends a section started by beginTraceSection, which uses the Build version test.
     */
    public static void endTraceSection() {
        if (Build.VERSION.SDK_INT >= 18) {
            Trace.endSection();
        }
    }

    /**
     * Below API 17 the layout direction is ignored, so start and end gravities place the box as if
     * left to right.
     */
    public static void applyGravity(int gravity, int w, int h, Rect container, Rect outRect, int layoutDirection) {
        if (Build.VERSION.SDK_INT >= 17) {
            Gravity.apply(gravity, w, h, container, outRect, layoutDirection);
        } else {
            Gravity.apply(gravity, w, h, container, outRect);
        }

    }

    /**
     * Below API 17 the constant has every bit set except bit 23, so the mask clears that one bit
     * and leaves the rest of the gravity unchanged.
     */
    public static int getAbsoluteGravity(int gravity, int layoutDirection) {
        return Build.VERSION.SDK_INT >= 17 ? Gravity.getAbsoluteGravity(gravity, layoutDirection) : gravity & -8388609;
    }

    /**
     * Same test as isApi21OrLater.
     */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Takes the smaller of the device memory class and the heap ceiling in megabytes, then returns
     * the first tier in enum order whose maxMemoryMb covers it, or HIGH when none does. The
     * constants need ascending limits for the smallest fitting tier to win. With memory class 192
     * and a 256 MB heap, the value tested is 192.
     */
    public static BufferLevel getMemoryClassTier(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = Math.min(activityManager.getMemoryClass(), (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024));

        for (BufferLevel tier : BufferLevel.values())
            if (memoryClass <= tier.maxMemoryMb)
                return tier;

        return BufferLevel.HIGH;
    }

    /**
     * Writes the inflater's private mFactory2 field directly, bypassing setFactory2's one-time
     * rule. The field is looked up once; when it cannot be found or set, an error is logged and
     * inflation goes on without the factory.
     */
    public static void forceSetFactory2(LayoutInflater inflater, LayoutInflater.Factory2 factory) {
        if (!inflaterFactory2Checked) {
            try {
                inflaterFactory2Field = LayoutInflater.class.getDeclaredField("mFactory2");
                inflaterFactory2Field.setAccessible(true);
            } catch (NoSuchFieldException e) {
                Log.e("LayoutInflaterCompatHC", "forceSetFactory2 Could not find field 'mFactory2' on class " + LayoutInflater.class.getName() + "; inflation may have unexpected results.", e);
            }

            inflaterFactory2Checked = true;
        }

        Field factoryField = inflaterFactory2Field;
        if (factoryField != null) {
            try {
                factoryField.set(inflater, factory);
            } catch (IllegalAccessException e) {
                Log.e("LayoutInflaterCompatHC", "forceSetFactory2 could not set the Factory2 on LayoutInflater " + inflater + "; inflation may have unexpected results.", e);
            }
        }

    }

    /**
     * setFactory2 throws IllegalStateException when a factory is already set, so this must run
     * before any other factory is installed. Below API 21 the resulting factory is forced into the
     * private field, reusing the inflater's own Factory2 when it is one and falling back to the
     * given factory otherwise.
     */
    public static void setLayoutFactory(LayoutInflater inflater, LayoutInflater.Factory2 factory) {
        inflater.setFactory2(factory);
        if (Build.VERSION.SDK_INT < 21) {
            LayoutInflater.Factory currentFactory = inflater.getFactory();
            if (currentFactory instanceof LayoutInflater.Factory2) {
                forceSetFactory2(inflater, (LayoutInflater.Factory2) currentFactory);
            } else {
                forceSetFactory2(inflater, factory);
            }
        }

    }

    /**
     * Null-safe equality: two nulls are equal, and a null first value equals only null.
     */
    public static boolean objectEquals(Object first, Object second) {
        return first == second || first != null && first.equals(second);
    }

    /**
     * The four values are the two control points of a cubic curve running from (0, 0) to (1, 1);
     * below API 21 the support library builds an equivalent interpolator.
     */
    public static Interpolator createInterpolator(float controlX1, float controlY1, float controlX2, float controlY2) {
        return Build.VERSION.SDK_INT >= 21 ? new PathInterpolator(controlX1, controlY1, controlX2, controlY2) : PathInterpolatorCompat.create(controlX1, controlY1, controlX2, controlY2);
    }

    /**
     * Objects.hash delegates to Arrays.hashCode, so both branches give the same value for the same
     * arguments.
     */
    public static int hashObjects(Object... values) {
        return Build.VERSION.SDK_INT >= 19 ? Objects.hash(values) : Arrays.hashCode(values);
    }

    /**
     * Below API 23 the private mButtonDrawable field is read. After an access failure the field is
     * dropped while the checked flag stays set, so every later call returns null without trying
     * again.
     */
    public static Drawable getButtonDrawable(CompoundButton button) {
        if (Build.VERSION.SDK_INT >= 23) {
            return button.getButtonDrawable();
        } else {
            if (!AppUtils.buttonDrawableChecked) {
                try {
                    AppUtils.buttonDrawableField = CompoundButton.class.getDeclaredField("mButtonDrawable");
                    AppUtils.buttonDrawableField.setAccessible(true);
                } catch (NoSuchFieldException e) {
                }

                AppUtils.buttonDrawableChecked = true;
            }

            Field drawableField = AppUtils.buttonDrawableField;
            if (drawableField != null) {
                try {
                    return (Drawable) drawableField.get(button);
                } catch (IllegalAccessException e) {
                    AppUtils.buttonDrawableField = null;
                }
            }

            return null;
        }
    }

    /**
     * Same result as objectEquals on every API level.
     */
    public static boolean equalsSafe(Object first, Object second) {
        return Build.VERSION.SDK_INT >= 19 ? Objects.equals(first, second) : first == second || first != null && first.equals(second);
    }

    /**
     * Below API 23 the hidden setWindowLayoutType method is found once and invoked through
     * reflection. Every failure is swallowed, so on such devices the call may leave the type
     * unchanged without any sign.
     */
    public static void setWindowLayoutTypeCompat(PopupWindow window, int layoutType) {
        if (Build.VERSION.SDK_INT >= 23) {
            window.setWindowLayoutType(layoutType);
        } else {
            if (!AppUtils.windowLayoutTypeChecked) {
                try {
                    final Class[] parameterTypes = new Class[]{Integer.TYPE};
                    AppUtils.windowLayoutTypeMethod = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", parameterTypes);
                    AppUtils.windowLayoutTypeMethod.setAccessible(true);
                } catch (Exception e) {
                }

                AppUtils.windowLayoutTypeChecked = true;
            }

            Method layoutTypeMethod = AppUtils.windowLayoutTypeMethod;
            if (layoutTypeMethod != null) {
                try {
                    layoutTypeMethod.invoke(window, layoutType);
                } catch (Exception e) {
                }
            }

        }
    }

    /**
     * API 23 and up uses the public setter, and API 21 to 22 writes the private mOverlapAnchor
     * field. Below 21 the call does nothing.
     */
    public static void setOverlapAnchor(PopupWindow window, boolean overlapAnchor) {
        if (Build.VERSION.SDK_INT < 23) {
            if (Build.VERSION.SDK_INT >= 21) {
                if (!AppUtils.overlapAnchorChecked) {
                    try {
                        AppUtils.overlapAnchorField = PopupWindow.class.getDeclaredField("mOverlapAnchor");
                        AppUtils.overlapAnchorField.setAccessible(true);
                    } catch (NoSuchFieldException e) {
                    }

                    AppUtils.overlapAnchorChecked = true;
                }

                Field anchorField = AppUtils.overlapAnchorField;
                if (anchorField != null) {
                    try {
                        anchorField.set(window, overlapAnchor);
                    } catch (IllegalAccessException e) {
                    }
                }
            }

        } else {
            window.setOverlapAnchor(overlapAnchor);
        }
    }

    /**
     * Enables or disables the content view, and sets or clears window flag bit 16 with the same
     * mask so the two stay in step. A null activity is ignored, and a missing content view only
     * skips the first step.
     */
    public static void setContentEnabled(Activity context, boolean isEnabled) {
        if (context != null) {
            View viewContent = context.findViewById(android.R.id.content);
            if (viewContent != null) {
                viewContent.setEnabled(isEnabled);
            }

            if (!isEnabled) {
                context.getWindow().setFlags(16, 16);
            } else {
                context.getWindow().clearFlags(16);
            }
        }

    }

    /**
     * getFontMetricsInt(null) returns the font's own line height, and the difference is added as
     * extra spacing: lineHeight 60 with font height 48 adds 12. A smaller lineHeight gives
     * negative extra spacing. When they are equal, no call is made and any earlier spacing
     * remains.
     */
    public static void setLineSpacingPx(TextView view, int lineHeight) {
        AppUtils.checkNonNegative(lineHeight);
        int fontHeight = view.getPaint().getFontMetricsInt((android.graphics.Paint.FontMetricsInt) null);
        if (lineHeight != fontHeight) {
            view.setLineSpacing((float) (lineHeight - fontHeight), 1.0F);
        }

    }

    /**
     * Pads the bottom so the last baseline sits baselineHeight above the bottom edge, using bottom
     * or descent depending on font padding, both positive. Descent 6 with baselineHeight 20 gives
     * a padding of 14. Heights not above the metric leave the padding unchanged.
     */
    public static void setBaselineBottom(TextView view, int baselineHeight) {
        checkNonNegative(baselineHeight);
        Paint.FontMetricsInt fontMetrics = view.getPaint().getFontMetricsInt();
        int fm = view.getIncludeFontPadding() ? fontMetrics.bottom : fontMetrics.descent;
        if (baselineHeight > Math.abs(fm)) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), baselineHeight - fm);
        }

    }

    /**
     * top and ascent are negative, so baselineHeight - -top is baselineHeight minus the metric's
     * size: ascent -28 with baselineHeight 40 gives a top padding of 12. From API 28 the framework
     * setter does this.
     */
    public static void setBaselineTop(TextView view, int baselineHeight) {
        AppUtils.checkNonNegative(baselineHeight);

        if (Build.VERSION.SDK_INT >= 28) {
            view.setFirstBaselineToTopHeight(baselineHeight);
        } else {
            Paint.FontMetricsInt fontMetricsInt = view.getPaint().getFontMetricsInt();
            int top = view.getIncludeFontPadding() ? fontMetricsInt.top : fontMetricsInt.ascent;

            if (baselineHeight > Math.abs(top)) {
                view.setPadding(view.getPaddingLeft(), baselineHeight - -top, view.getPaddingRight(), view.getPaddingBottom());
            }
        }
    }

    /**
     * Rebuilds the text layout parameters the way the framework derives them, so setTextWithParams
     * can compare them with those of precomputed text. API 28 and later read them straight from
     * the view.
     */
    public static PrecomputedTextCompat.Params getTextParams(TextView textView) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            return new PrecomputedTextCompat.Params(textView.getTextMetricsParams());

        // The paint is copied, so later changes to the view's paint do not alter the returned
        // parameters.
        TextPaint textPaint = new TextPaint(textView.getPaint());
        int breakStrategy = 0;
        int hyphenationFrequency = 0;

        TextDirectionHeuristic textDir = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            breakStrategy = 1;
            hyphenationFrequency = 1;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            textDir = TextDirectionHeuristics.FIRSTSTRONG_LTR;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            breakStrategy = textView.getBreakStrategy();
            hyphenationFrequency = textView.getHyphenationFrequency();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Password transformations force left-to-right whatever the view's settings.
            if (textView.getTransformationMethod() instanceof PasswordTransformationMethod)
                textDir = TextDirectionHeuristics.LTR;
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                    (textView.getInputType() & 15) == 3) {
                // Phone input: the direction follows the locale's digits
                final byte digitDir = Character.getDirectionality(
                        DecimalFormatSymbols.getInstance(textView.getTextLocale())
                                .getDigitStrings()[0].codePointAt(0));
                if (digitDir == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                        || digitDir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                    textDir = TextDirectionHeuristics.RTL;
                } else {
                    textDir = TextDirectionHeuristics.LTR;
                }
            } else {
                // The first-strong heuristic falls back to the view's resolved layout direction;
                // unknown text-direction values take the same default branch.
                boolean defaultIsRtl = textView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

                switch (textView.getTextDirection()) {
                    default:
                    case TextView.TEXT_DIRECTION_FIRST_STRONG:
                        textDir = defaultIsRtl ? TextDirectionHeuristics.FIRSTSTRONG_RTL :
                                TextDirectionHeuristics.FIRSTSTRONG_LTR;
                        break;
                    case TextView.TEXT_DIRECTION_ANY_RTL:
                        textDir = TextDirectionHeuristics.ANYRTL_LTR;
                        break;
                    case TextView.TEXT_DIRECTION_LTR:
                        textDir = TextDirectionHeuristics.LTR;
                        break;
                    case TextView.TEXT_DIRECTION_RTL:
                        textDir = TextDirectionHeuristics.RTL;
                        break;
                    case TextView.TEXT_DIRECTION_LOCALE:
                        textDir = TextDirectionHeuristics.LOCALE;
                        break;
                    case TextView.TEXT_DIRECTION_FIRST_STRONG_LTR:
                        textDir = TextDirectionHeuristics.FIRSTSTRONG_LTR;
                        break;
                    case TextView.TEXT_DIRECTION_FIRST_STRONG_RTL:
                        textDir = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                        break;
                }
            }
        }

        return new PrecomputedTextCompat.Params.Builder(textPaint).setTextDirection(textDir).setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).build();
    }

    /**
     * On API 21 exactly, the tint is not re-applied to the current drawable, so its state is
     * synced and the drawable is set again. Below 21 only TintableImageSourceView views are tinted.
     */
    public static void setImageTintCompat(ImageView view, ColorStateList colorStateList) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setImageTintList(colorStateList);
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                Drawable drawable = view.getDrawable();
                // Both a tint list and a tint mode must be set; passing a null list skips the
                // refresh.
                boolean hasTint = view.getImageTintList() != null && view.getImageTintMode() != null;
                if (drawable != null && hasTint) {
                    if (drawable.isStateful()) {
                        drawable.setState(view.getDrawableState());
                    }

                    view.setImageDrawable(drawable);
                }
            }

        } else if (view instanceof TintableImageSourceView) {
            ((TintableImageSourceView) view).setSupportImageTintList(colorStateList);
        }

    }

    /**
     * From API 26 the framework tooltip is used. Below that, a pending tooltip for this view is
     * cancelled first. Empty text hides this view's showing tooltip and removes the long-click and
     * hover listeners, and other text hands view and text to a new TooltipHandler.
     */
    public static void setTooltipCompat(View view, CharSequence text) {
        if (Build.VERSION.SDK_INT >= 26) {
            view.setTooltipText(text);
        } else {
            TooltipHandler pending = TooltipHandler.pendingHandler;
            if (pending != null && pending.anchor == view) {
                TooltipHandler.setPendingHandler(null);
            }

            if (TextUtils.isEmpty(text)) {
                TooltipHandler active = TooltipHandler.activeHandler;
                if (active != null && active.anchor == view) {
                    active.hide();
                }
                view.setOnLongClickListener(null);
                view.setLongClickable(false);
                view.setOnHoverListener(null);
            } else {
                new TooltipHandler(view, text);
            }
        }

    }

    /**
     * setCompoundDrawables uses each drawable's existing bounds, so callers set bounds first. On
     * API 17 the relative order is mapped by hand, swapping start and end when the layout
     * direction is 1, right to left. Below 17, start is treated as left.
     */
    public static void setCompoundDrawablesCompat(TextView textView, Drawable start, Drawable top, Drawable end, Drawable bottom) {
        if (Build.VERSION.SDK_INT >= 18) {
            textView.setCompoundDrawablesRelative(start, top, end, bottom);
        } else if (Build.VERSION.SDK_INT >= 17) {
            boolean isRtl = textView.getLayoutDirection() == 1;
            Drawable left = isRtl ? end : start;
            Drawable right = isRtl ? start : end;
            textView.setCompoundDrawables(left, top, right, bottom);
        } else {
            textView.setCompoundDrawables(start, top, end, bottom);
        }

    }

    /**
     * Returns start, top, end, bottom on every level. On API 17 with right-to-left layout, entries
     * 0 and 2 of the left, top, right, bottom array are swapped to reach that order; below 17 left
     * stands in for start.
     */
    public static Drawable[] getCompoundDrawablesCompat(TextView view) {

        if (Build.VERSION.SDK_INT >= 18)
            return view.getCompoundDrawablesRelative();

        if (Build.VERSION.SDK_INT >= 17) {
            boolean rtl = view.getLayoutDirection() == 1;
            Drawable[] drawables = view.getCompoundDrawables();

            if (rtl) {
                Drawable temp = drawables[2];
                drawables[2] = drawables[0];
                drawables[0] = temp;
            }

            return drawables;
        }

        return view.getCompoundDrawables();
    }

    /**
     * Calls the API 21 method with no version test, so callers must check the level first.
     */
    @TargetApi(21)
    public static void setLetterSpacingCompat(TextView view, float letterSpacing) {
        view.setLetterSpacing(letterSpacing);
    }

    /**
     * Before API 21 the pull position is dropped and only the distance is used.
     */
    public static void pullEdgeEffect(EdgeEffect effect, float deltaDistance, float displacement) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            effect.onPull(deltaDistance, displacement);
        } else {
            effect.onPull(deltaDistance);
        }

    }

    /**
     * Mixes color1 toward color2 by color2's alpha and always returns an opaque color; color1's
     * alpha is ignored. Alpha 0 gives color1's channels, alpha 255 gives color2's, and the channel
     * casts truncate.
     */
    public static int blendColors(int color1, int color2) {
        float ratio = (float) Color.alpha(color2) * 1.0F / 255.0F;
        return Color.argb(255,
                (int) ((float) Color.red(color1) * (1.0F - ratio) + (float) Color.red(color2) * ratio),
                (int) ((float) Color.green(color1) * (1.0F - ratio) + (float) Color.green(color2) * ratio),
                (int) ((float) Color.blue(color1) * (1.0F - ratio) + (float) Color.blue(color2) * ratio));
    }

    /**
     * From API 23 the theme-aware overload is used with a null theme.
     */
    @SuppressLint("NewApi")
    public static int getColorFromResources(Resources resources, int id) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? resources.getColor(id, null) : resources.getColor(id);
    }

    /**
     * Same as getColorFromResources, resolved through the context's resources.
     */
    @SuppressLint("NewApi")
    public static int getColorCompat(Context context, int id) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getResources().getColor(id, null) : context.getResources().getColor(id);
    }

    // APP UTILS

    public static Rect getRelativeBounds(View view1, View view2) {
        // view2 must be an ancestor of view1, since the walk casts each parent to View. Offsets
        // add up layout positions, ignoring scroll and translation: at left 10 inside a parent at
        // left 30 within view2, the left is 40.
        int left = getLeftOffset(view1, view2);
        int top = getTopOffset(view1, view2);

        return new Rect(left, top, left + view1.getWidth(), top + view1.getHeight());
    }

    /**
     * Recursion ends when the parent is view2; each step adds the current view's left within its
     * parent.
     */
    public static int getLeftOffset(View view1, View view2) {

        if (view1.getParent() == view2)
            return view1.getLeft();

        return view1.getLeft() + getLeftOffset((View) view1.getParent(), view2);
    }

    /**
     * Same walk as getLeftOffset for the top edge.
     */
    public static int getTopOffset(View view1, View view2) {

        if (view1.getParent() == view2)
            return view1.getTop();

        return view1.getTop() + getTopOffset((View) view1.getParent(), view2);
    }

    /**
     * Calls the TextView method directly with no version test.
     */
    public static int getMaxLinesCompat(TextView view) {
        return view.getMaxLines();
    }

    /**
     * Fisher–Yates from the end: each slot last, from size - 1 down to 0, swaps with a random
     * index in [0, last]. The inner set returns the element it replaced, which the outer set
     * writes back at last. An empty list does nothing, and the final step swaps index 0 with
     * itself.
     */
    public static <T> void shuffleList(List<T> list, Random random) {
        int size = list.size();

        for (int i = 1; i <= size; ++i) {
            int last = size - i;
            list.set(last, list.set(random.nextInt(last + 1), list.get(last)));
        }

    }

    // Shuffles with a random key per item scaled by its weight
    public static <T> void shuffleByWeight(List<T> list, List<Integer> weights, Random random) {
        int size = list.size();
        // Calls the helper, starting from the weights' current size, until the count it returns
        // reaches the list's size; the get(i) calls below need weights to hold at least that many
        // entries.
        for (int weightCount = weights.size(); weightCount < size; weightCount = StringUtils.appendAndCount(1, weights, weightCount, 1)) {}

        List<Integer> randomKeys = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            // A positive weight w gives a key round(u * (w + 1)) in 0..w + 1, and zero or negative
            // weights give 0 or 1. Weight 4 with u = 0.5 gives round(2.5) = 3, since Math.round
            // rounds halves up.
            randomKeys.add(Integer.valueOf(Math.round(random.nextFloat()
                    * (weights.get(i).intValue() > 0 ? weights.get(i).intValue() + 1 : 1))));
        }

        List<WeightedItem> items = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            items.add(new WeightedItem(list.get(i), randomKeys.get(i).intValue(), weights.get(i).intValue()));
        }

        // The order comes from WeightedItemComparator; the list is then emptied and refilled in
        // place, so it must allow clear and add.
        Collections.sort(items, new WeightedItemComparator());
        list.clear();
        for (int i = 0; i < items.size(); i++) {
            list.add((T) items.get(i).value);
        }
    }

    /**
     * The index steps back after a removal so the element shifted into that slot is checked on the
     * next pass.
     */
    public static <T> void removeClearedReferences(List<WeakReference<T>> references) {
        int i = 0;

        while (i < references.size()) {
            if (references.get(i).get() == null) {
                references.remove(i);
                --i;
            }

            ++i;
        }

    }

    /**
     * No delay when start is false; otherwise 1500 ms when next is set and 1000 ms when not. new
     * Handler() uses the calling thread's looper, so this must run on a looper thread.
     */
    public static void postDelayedStart(Activity activity, TutorialManager.TutorialScreen screen, TutorialManager.TutorialCallback callback, boolean start, boolean next) {
        long delay = 0;
        if (start)
            delay = 500 * (next ? 3 : 2);

        new Handler().postDelayed(new DelayedTutorialStarter(activity, screen, callback), delay);
    }

    /**
     * Without smooth scrollbars the offset is the count of items before the first visible one,
     * counted from the end when reversed. With them, that count is scaled by the average pixel
     * size of the visible items, plus how far the start child sits past the start padding. With 5
     * visible items spanning 500 px from position 10 and the start child at -30, the offset is 10
     * × 100 + 30 = 1030.
     */
    public static int computeScrollOffset(RecyclerView.State state, OrientationHelper orientation, View startChild, View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled, boolean reverseLayout) {
        if (layoutManager.getChildCount() != 0 && state.getItemCount() != 0 && startChild != null && endChild != null) {
            int minPosition = Math.min(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild));
            int maxPosition = Math.max(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild));
            int itemsBefore;
            if (reverseLayout) {
                itemsBefore = Math.max(0, state.getItemCount() - maxPosition - 1);
            } else {
                itemsBefore = Math.max(0, minPosition);
            }
            if (!smoothScrollbarEnabled) {
                return itemsBefore;
            }
            return Math.round(itemsBefore * ((float) Math.abs(orientation.getDecoratedEnd(endChild) - orientation.getDecoratedStart(startChild))
                    / (Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1))
                    + (orientation.getStartAfterPadding() - orientation.getDecoratedStart(startChild)));
        }
        return 0;
    }

    /**
     * Without smooth scrollbars the extent is the number of visible items; with them it is the
     * pixel span between the two children, capped at the space available.
     */
    public static int computeScrollExtent(RecyclerView.State state, OrientationHelper orientation, View startChild, View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled) {
        if (layoutManager.getChildCount() != 0 && state.getItemCount() != 0 && startChild != null && endChild != null) {
            if (!smoothScrollbarEnabled) {
                return Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1;
            }
            int extend = orientation.getDecoratedEnd(endChild) - orientation.getDecoratedStart(startChild);
            return Math.min(orientation.getTotalSpace(), extend);
        }
        return 0;
    }

    /**
     * Without smooth scrollbars the range is the item count; with them it is the average visible
     * item size times the count, so 100 px over 100 items gives 10000.
     */
    public static int computeScrollRange(RecyclerView.State state, OrientationHelper orientation, View startChild, View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled) {
        if (layoutManager.getChildCount() != 0 && state.getItemCount() != 0 && startChild != null && endChild != null) {
            if (!smoothScrollbarEnabled) {
                return state.getItemCount();
            }
            return (int) ((float) (orientation.getDecoratedEnd(endChild) - orientation.getDecoratedStart(startChild))
                    / (Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1) * state.getItemCount());
        }
        return 0;
    }

    // TRACK
    public static void trackIntermediateTrialExpired(String dest) {
        // Sends a category, action and label event like the other track helpers, but without their
        // null test, so analyticsTracker must be set before this runs.
        AnalyticsTracker tracker = analyticsTracker;
        AnalyticsEventBuilder event = new AnalyticsEventBuilder();

        event.set("&ec", "Dialogs");
        event.set("&ea", "Intermediate Trial Expired");
        event.set("&el", dest);

        tracker.send(event.build());
    }

    /**
     * Action names are picked by EuaAction ordinal, so the enum's constant order must match this
     * array. A constant past the eleventh throws ArrayIndexOutOfBoundsException. Nothing is sent
     * while no tracker is set.
     */
    public static void trackUserAction(EuaAction actionCode, String label) {
        AnalyticsTracker tracker = analyticsTracker;
        if (tracker != null) {
            String[] actions = new String[] {
                    "ua-game_cancel",
                    "ua-game_repeat",
                    "ua-game_back",
                    "ua-game_next",
                    "ua-main_back",
                    "ua-rate",
                    "ua-more_apps",
                    "ua-remove_ads",
                    "ua-like",
                    "ua-purchase",
                    "ua-game_center"
            };

            AnalyticsEventBuilder event = new AnalyticsEventBuilder();
            event.set("&ec", "user-action");
            event.set("&ea", actions[actionCode.ordinal()]);
            event.set("&el", label);
            tracker.send(event.build());
        }
    }

    public static void trackException(Exception e, boolean isFatal) {
        AnalyticsTracker tracker = analyticsTracker;
        if (tracker != null) {
            ExceptionTrackingBuilder eb = new ExceptionTrackingBuilder();
            String threadName = Thread.currentThread().getName();

            StringBuilder info = new StringBuilder();
            info.append("@").append(threadName).append(" >> ");
            StringBuilder stb = new StringBuilder(e.toString());

            StackTraceElement[] elements = e.getStackTrace();
            int i = 0;
            for (; i < elements.length && i < 8; i++) {
                String elStr = elements[i].toString();
                stb.append("\nat ");
                stb.append(elStr.substring(0, elStr.lastIndexOf('(')));
            }

            if (i < elements.length)
                stb.append("...");

            Throwable cause = e.getCause();
            StackTraceElement[] causeElements;

            if (cause != null) {
                stb.append("\nCause: ");
                stb.append(cause.toString());
                stb.append(": ");
                stb.append(cause.getMessage());

                causeElements = cause.getStackTrace();
                i = 0;
                for (; i < causeElements.length && i < 8; i++) {
                    final String elStr = causeElements[i].toString();
                    stb.append("\nat ");
                    stb.append(elStr.substring(0, elStr.lastIndexOf('(')));
                }

                if (i < causeElements.length)
                    stb.append("...");
            }

            info.append(stb.toString());

            // The description goes under the exception-description parameter, with the fatal flag
            // set alongside it.
            eb.set("&exd", info.toString());
            eb.setFatal(isFatal);

            tracker.send(eb.build());
        }
    }

    // SOCIAL
    public static void trackTrialStarted(String label) {
        // Dialog event for a started trial; skipped when no tracker is set.
        AnalyticsTracker tracker = analyticsTracker;
        if (tracker != null) {
            AnalyticsEventBuilder event = new AnalyticsEventBuilder();
            event.set("&ec", "Dialogs");
            event.set("&ea", "Trial Started");
            event.set("&el", label);
            tracker.send(event.build());
        }
    }

    /** Large and extra-large screens. */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** A free build is published under a package name ending in "free". */
    public static boolean isFree(Context context) {
        return context.getPackageName().endsWith("free");
    }

    /** Who the user is for the saved progress: the games account while signed in, else "". */
    public static String getUserKey() {
        GamesSignInManager manager = AppComponents.getInstance().signInManager;
        // Being signed in while statusText is null also gives "".
        return manager.isSignedIn() && manager.statusText != null ? manager.statusText : "";
    }

    /** Drops the pages of the last lesson before the data is loaded again. */
    public static void resetCaches() {
        AppComponents.getInstance().fragmentCache.clear();
    }

    /**
     * The network name becomes the action and where the label, under the "user-social" category;
     * nothing is sent without a tracker.
     */
    public static void trackSocialEvent(String network, String where) {
        AnalyticsTracker tracker = analyticsTracker;

        if (tracker != null) {
            AnalyticsEventBuilder event = new AnalyticsEventBuilder();
            event.set("&ec", "user-social");
            event.set("&ea", network);
            event.set("&el", where);
            tracker.send(event.build());
        }
    }

    /**
     * Uses the Build version test; pair it with endTraceSection.
     */
    public static void beginTraceSection(String sectionName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            Trace.beginSection(sectionName);
    }

    /**
     * Each entry is stored under "csd-0", "csd-1" and so on, in list order; an empty list sets
     * nothing.
     */
    public static void setCodecSpecificData(MediaFormat format, List<byte[]> initializationData) {
        int index = 0;
        while (index < initializationData.size()) {
            format.setByteBuffer("csd-" + index, ByteBuffer.wrap(initializationData.get(index)));
            index++;
        }
    }

    /**
     * -1 means the value is unknown, so the key is left out of the format.
     */
    public static void setIntegerIfSet(MediaFormat format, String key, int value) {
        if (value != -1)
            format.setInteger(key, value);
    }

    /**
     * Checks for a RIFF chunk of form WAVE, skips chunks until "fmt ", and reads its 16 fixed
     * little-endian bytes. Everything is done by peeking, and the peek position ends just past the
     * fmt chunk. Unsupported formats or bit depths log and return null; a bad block alignment
     * throws MediaParseException.
     */
    public static WavHeader readWavHeader(MediaInput input) throws EOFException, InterruptedException, MediaParseException,
            AudioOutput.InitializationException, AudioRenderer.WriteException, VideoDecoderHelper.DecoderException,
            DrmSession.SessionException, MediaCodecSelector.QueryException {
        if (input == null) {
            throw new NullPointerException();
        }

        ParsableBuffer scratch = new ParsableBuffer(16);
        if (ChunkHeader.peek(input, scratch).id != MediaUtil.fourCc("RIFF")) {
            return null;
        }

        input.peekFully(scratch.data, 0, 4, false);
        scratch.setPosition(0);
        int riffFormat = scratch.readInt();
        if (riffFormat != MediaUtil.fourCc("WAVE")) {
            Log.e("WavHeaderReader", "Unsupported RIFF format: " + riffFormat);
            return null;
        }

        ChunkHeader chunkHeader;
        // Each chunk that is not "fmt " is skipped by its declared size, cast to int.
        for (chunkHeader = ChunkHeader.peek(input, scratch); chunkHeader.id != MediaUtil.fourCc("fmt "); chunkHeader = ChunkHeader.peek(input, scratch)) {
            input.advancePeekPosition((int) chunkHeader.size, false);
        }

        verifyState(chunkHeader.size >= 16L);
        input.peekFully(scratch.data, 0, 16, false);
        scratch.setPosition(0);
        int type = scratch.readLittleEndianUnsignedShort();
        int numChannels = scratch.readLittleEndianUnsignedShort();
        int sampleRateHz = scratch.readLittleEndianUnsignedIntToInt();
        int averageBytesPerSecond = scratch.readLittleEndianUnsignedIntToInt();
        int blockAlignment = scratch.readLittleEndianUnsignedShort();
        int bitsPerSample = scratch.readLittleEndianUnsignedShort();

        // Block alignment must equal channels times bytes per sample: 2 channels of 16 bits need
        // 4.
        int expectedBlockAlignment = numChannels * bitsPerSample / 8;
        if (blockAlignment != expectedBlockAlignment) {
            throw new MediaParseException("Expected block alignment: " + expectedBlockAlignment + "; got: " + blockAlignment);
        }

        int encoding;
        // Type 1 is integer PCM, 3 is IEEE float with only 32-bit samples supported, and 65534 is
        // the extensible form, mapped like PCM by bit depth. An encoding of 0 means the
        // combination has no mapping.
        if (type == 1) {
            encoding = MediaUtil.pcmEncodingForBits(bitsPerSample);
        } else if (type == 3) {
            encoding = bitsPerSample != 32 ? 0 : 4;
        } else if (type == 65534) {
            encoding = MediaUtil.pcmEncodingForBits(bitsPerSample);
        } else {
            Log.e("WavHeaderReader", "Unsupported WAV format type: " + type);
            return null;
        }

        if (encoding == 0) {
            Log.e("WavHeaderReader", "Unsupported WAV bit depth " + bitsPerSample + " for type " + type);
            return null;
        }

        // Skips any fmt bytes beyond the 16 already read.
        input.advancePeekPosition((int) chunkHeader.size - 16, false);
        return new WavHeader(numChannels, sampleRateHz, averageBytesPerSecond, blockAlignment, bitsPerSample, encoding);
    }

    /**
     * Needs 7 bytes: the header type, then the six bytes named in the last exception's message.
     * With quiet set, a failure returns false instead of throwing; either way, bytes read before
     * the failure stay consumed.
     */
    public static boolean checkVorbisHeader(int headerType, ParsableBuffer buffer, boolean quiet) throws MediaParseException {
        if (buffer.bytesLeft() < 7) {
            if (quiet)
                return false;

            throw new MediaParseException("too short header: " + buffer.bytesLeft());
        }
        if (buffer.readUnsignedByte() != headerType) {
            if (quiet)
                return false;

            throw new MediaParseException("expected header type " + Integer.toHexString(headerType));
        }
        if (buffer.readUnsignedByte() != 118
                || buffer.readUnsignedByte() != 111
                || buffer.readUnsignedByte() != 114
                || buffer.readUnsignedByte() != 98
                || buffer.readUnsignedByte() != 105
                || buffer.readUnsignedByte() != 115) {
            if (quiet)
                return false;

            throw new MediaParseException("expected characters 'vorbis'");
        }
        return true;
    }

    /**
     * On API 28 and later the precomputed framework text is set directly, and setText receives
     * null when the compat object holds any other Spannable. Earlier levels require the view's
     * current text parameters to equal those the text was precomputed with, or
     * IllegalArgumentException is thrown.
     */
    public static void setTextWithParams(TextView view, PrecomputedTextCompat precomputed) {
        if (Build.VERSION.SDK_INT >= 28) {
            Spannable text = precomputed.getPrecomputedText();
            PrecomputedText precomputedText;
            if (text instanceof PrecomputedText) {
                precomputedText = (PrecomputedText) text;
            } else {
                precomputedText = null;
            }

            view.setText(precomputedText);
        } else {
            if (!getTextParams(view).equals(precomputed.getParams())) {
                throw new IllegalArgumentException("Given text can not be applied to TextView.");
            }

            view.setText(precomputed);
        }

    }

    /**
     * Decodes a resource at a reduced size in two passes: bounds only, then pixels. The sample is
     * the largest power of two keeping both sides at or above size, raised to the device's
     * configured sample if that is larger. A 2000×1500 image with target 400×300 gets sample 4,
     * decoding to 500×375. Without alpha, RGB_565 uses half the memory of ARGB_8888.
     */
    public static Bitmap decodeSampledBitmap(Context context, int id, Point size, boolean alpha) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), id, options);


        int inSampleSize = 1;

        while (options.outWidth / inSampleSize / 2 >= size.x && options.outHeight / inSampleSize / 2 >= size.y) {
            inSampleSize *= 2;
        }

        final int appSampleSize = AppComponents.getInstance().deviceInfo.sampleSize;
        int sampleSize = Math.max(inSampleSize, appSampleSize);

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;

        decodeOptions.inPreferredConfig = alpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        decodeOptions.inSampleSize = sampleSize;

        return BitmapFactory.decodeResource(context.getResources(), id, decodeOptions);
    }

    /**
     * The stream is read fully into memory because it is decoded twice, once for bounds and once
     * for pixels; it is not closed here. A read error gives null. downsample forces a sample of at
     * least 2 and at least the device's configured one.
     */
    @SuppressLint("NewApi")
    public static Bitmap decodeSampledStream(InputStream stream, int widthLimit, int heightLimit, boolean downsample, Bitmap reusable, boolean withAlpha) {

        byte[] byteArray = null;

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];

        try {
            int len;
            while ((len = stream.read(buffer, 0, buffer.length)) != -1)
                os.write(buffer, 0, len);

            os.flush();

            byteArray = os.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }


        BitmapFactory.Options options = new BitmapFactory.Options();

        byte[] array = byteArray;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(array, 0, byteArray.length, options);

        int sampleSize = 1;

        while (options.outWidth / sampleSize / 2 >= widthLimit && options.outHeight / sampleSize / 2 >= heightLimit)
            sampleSize *= 2;

        if (downsample) {
            final int appSampleSize = AppComponents.getInstance().deviceInfo.sampleSize;
            sampleSize = Math.max(sampleSize, Math.max(2, appSampleSize));
        }
        options = new BitmapFactory.Options();

        // A reused bitmap goes into inBitmap, where the decoder needs it mutable and large enough
        // for the result; without one the purgeable flags are set instead.
        if (reusable == null) {
            options.inPurgeable = true;
            options.inInputShareable = true;
        } else {
            options.inBitmap = reusable;
        }

        options.inSampleSize = sampleSize;
        options.inPreferredConfig = withAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

        return BitmapFactory.decodeByteArray(array, 0, byteArray.length, options);
    }

    /**
     * Copies until read returns 0 or -1, then flushes the output; neither stream is closed.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        int bytesRead;
        byte[] buffer = new byte[1024];
        while ((bytesRead = in.read(buffer)) > 0)
            out.write(buffer, 0, bytesRead);

        out.flush();
    }

    /**
     * The highest selected level wins, so advanced beats intermediate; with neither selected the
     * level becomes 1.
     */
    public static void updateStatus() {
        UserPreferences userPreferences = AppComponents.getInstance().preferences;
        if (userPreferences.isAdvancedLevelSelected()) userPreferences.setSelectedLevel(3);
        else if (userPreferences.isIntermediateLevelSelected()) userPreferences.setSelectedLevel(2);
        else userPreferences.setSelectedLevel(1);
    }

    /**
     * Reads to end of stream; both streams are closed only when closeStreams is set, and errors
     * while closing are ignored.
     */
    @Deprecated
    public static byte[] readAllBytes(InputStream streamSource, boolean closeStreams) throws IOException {

        InputStream in = streamSource;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        try {
            int len;
            while ((len = in.read(buffer, 0, 1024)) != -1)
                out.write(buffer, 0, len);

            return out.toByteArray();

        } finally {
            if (closeStreams) {
                if (in != null)
                    try {
                        in.close();
                    } catch (IOException e) {
                    }

                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Uses the decor view's resolved direction; below API 17 it always returns false.
     */
    public static boolean isRtlLayout(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            if (activity.getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
                return true;

        return false;
    }

    /**
     * Reads the direction from the resources' configuration rather than from the view itself.
     */
    public static boolean isRtlView(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            if (view.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
                return true;

        return false;
    }

    /**
     * Only right-to-left layouts get custom animations; left-to-right keeps the default.
     * overridePendingTransition takes effect only right after startActivity or finish.
     */
    public static void overrideOpenTransition(Activity activity) {
        if (isRtlLayout(activity))
            activity.overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_rtl);
    }

    /**
     * The right-to-left counterpart with the open and close roles swapped.
     */
    public static void overrideRtlOpenTransition(Activity activity) {
        if (isRtlLayout(activity))
            activity.overridePendingTransition(R.anim.activity_open_translate_rtl, R.anim.activity_close_scale);
    }

    /**
     * Software layers are applied only below API 18, and only when asked.
     */
    public static void setSoftwareLayerIfNeeded(View view, boolean softwareRendering) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && softwareRendering)
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Only fills a missing hint, taken from the nearest ancestor implementing WithHint. The
     * connection is returned unchanged, even when null.
     */
    public static InputConnection fillHintFromParent(InputConnection connection, EditorInfo info, View view) {
        if (connection != null && info.hintText == null) {
            // The walk stops at the first parent that is not a View, which is the view hierarchy's
            // root.
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                if (parent instanceof WithHint) {
                    info.hintText = ((WithHint) parent).getHint();
                    return connection;
                }
            }
            return connection;
        }
        return connection;
    }

    /**
     * Wraps only on API 26 and 27, and never a callback already wrapped, so repeated calls do not
     * stack wrappers.
     */
    public static ActionMode.Callback wrapActionModeCallback(TextView view, ActionMode.Callback callback) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 26 && sdkInt <= 27 && !(callback instanceof ActionModeCallbackWrapper)) {
            return new ActionModeCallbackWrapper(callback, view);
        }
        return callback;
    }

    /**
     * Verifies a SHA1withRSA signature of data against a Base64 X.509 public key. Empty inputs and
     * failed checks return false. A malformed key throws IllegalArgumentException and a missing
     * RSA implementation throws RuntimeException, so bad key material is not reported as an
     * invalid purchase.
     */
    public static boolean verifyPurchaseSignature(String publicKey, String data, String signature) {

        String logInfo = "IABUtil/Security";

        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signature)) {
            Log.e(logInfo, "Purchase verification failed: missing data.");
            return false;
        }

        PublicKey pubKey;

        try {
            byte[] decodedKey = Base64Codec.decode(publicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e(logInfo, "Invalid key specification.");
            throw new IllegalArgumentException(e);
        } catch (Base64DecodeException e) {
            Log.e(logInfo, "Base64 decoding failed.");
            throw new IllegalArgumentException(e);
        }

        try {
            Signature sign = Signature.getInstance("SHA1withRSA");
            sign.initVerify(pubKey);
            // getBytes uses the platform default charset, so data is hashed in that encoding.
            sign.update(data.getBytes());

            if (!sign.verify(Base64Codec.decode(signature))) {
                Log.e(logInfo, "Signature verification failed.");
                return false;
            }

            return true;
        } catch (NoSuchAlgorithmException e) {
            Log.e(logInfo, "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.e(logInfo, "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e(logInfo, "Signature exception.");
        } catch (Base64DecodeException e) {
            Log.e(logInfo, "Base64 decoding failed.");
        }

        return false;
    }

    /**
     * Two characters give a language-only locale. Longer input is read as language in 0–1 and
     * country in 3–4, ignoring the separator at 2 and anything after 5, so "pt_BR" gives pt/BR.
     * Input under 2 characters gives null, and 3 or 4 characters throw from substring.
     */
    public static Locale parseLocale(String locale) {
        if (locale.length() < 2)
            return null;

        if (locale.length() == 2)
            return new Locale(locale);

        String language = locale.substring(0, 2);
        String country = locale.substring(3, 5);
        return new Locale(language, country);
    }

    /**
     * From API 23 the context-free overload is used; earlier levels need the view's context.
     */
    public static void setTextAppearanceCompat(TextView view, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            view.setTextAppearance(id);
        else
            view.setTextAppearance(view.getContext(), id);
    }

    /**
     * Parses a pssh box: total size, type, full-atom version, 16-byte system UUID, key ids in
     * version 1, then a data size that must match the remaining bytes exactly. The 32-byte minimum
     * is 4 + 4 + 4 + 16 + 4, the smallest version 0 box with no data. Any mismatch or a version
     * above 1 gives null.
     */
    public static PsshData parsePsshBox(byte[] psshData) {
        ParsableBuffer pssh = new ParsableBuffer(psshData);
        if (pssh.limit < 32) {
            return null;
        }
        pssh.setPosition(0);
        int length = pssh.readInt();
        if (length != pssh.bytesLeft() + 4) {
            return null;
        }
        int boxType = pssh.readInt();
        if (boxType != AtomTypes.TYPE_PSSH) {
            return null;
        }
        int version = AtomTypes.parseFullAtomVersion(pssh.readInt());
        if (version > 1) {
            StringUtils.report("Unsupported pssh version: ", version);
            return null;
        }
        UUID uuid = new UUID(pssh.readLong(), pssh.readLong());
        if (version == 1) {
            // Version 1 carries a key id count; each id takes 16 bytes and is skipped.
            pssh.skipBytes(pssh.readUnsignedIntToInt() * 16);
        }
        int dataSize = pssh.readUnsignedIntToInt();
        if (dataSize != pssh.bytesLeft()) {
            return null;
        }
        byte[] schemeData = new byte[dataSize];
        System.arraycopy(pssh.data, pssh.position, schemeData, 0, dataSize);
        pssh.position += dataSize;
        return new PsshData(uuid, version, schemeData);
    }

    /**
     * Only the write permission is checked, compared with 0, the granted value; when it is missing
     * both storage permissions are requested with request code 1 and false is returned. The answer
     * arrives later through the activity's permission callback.
     */
    @TargetApi(16)
    public static boolean checkOrRequestStoragePermission(Activity context) {
        String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

        if (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            ActivityCompat.requestPermissions(context, permissions, 1);
            return false;
        }

        return true;
    }

    /**
     * Joins the selected levels with commas: beginner and advanced give "1,3", and none gives "".
     */
    public static String getEnabledFeatureCodes() {

        String result = "";
        UserPreferences p = AppComponents.getInstance().preferences;

        if (p.isBeginnerLevelSelected())
            result += "1,";
        if (p.isIntermediateLevelSelected())
            result += "2,";
        if (p.isAdvancedLevelSelected())
            result += "3,";

        if (result.endsWith(","))
            result = result.substring(0, result.length() - 1);

        return result;
    }

    /**
     * Uses the app-scheme page URL only when the app package is installed and enabled, otherwise
     * the web URL. Every failure is swallowed, including a missing package or no activity to open
     * the link.
     */
    public static void openFacebookPage(Context context) {
        try {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            String facebookUrl = "https://www.facebook.com/ExampleLanguagePage";

            try {
                context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                if (context.getPackageManager().getApplicationInfo("com.facebook.katana", 0).enabled) {
                    facebookUrl = "fb://page/000000000000000";
                }
            }
            catch (Exception e) {
            }

            intent.setData(Uri.parse(facebookUrl));

            context.startActivity(intent);
        }
        catch (Exception e) {
        }

    }

    /**
     * A null or empty link or a null context does nothing, and a failure to start the activity is
     * ignored.
     */
    public static void openUrl(String link, Context context) {

        if (link != null && !link.isEmpty() && context != null) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));

                context.startActivity(i);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uses the flag-taking overload from API 24, where the single-argument form is deprecated.
     */
    public static Spanned fromHtml(String html) {
        return Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(html, 0) : Html.fromHtml(html);
    }

    /**
     * Returns the first index whose code equals language; null entries are skipped, and no match
     * or null input gives -1.
     */
    public static int indexOfLanguage(List<LanguageInfo> list, String language) {
        if (list == null || language == null)
            return -1;

        for (int i = 0; i < list.size(); i++) {
            LanguageInfo info = list.get(i);
            if (info != null && info.code.equals(language))
                return i;
        }

        return -1;
    }

    /**
     * Returns the first index whose id matches, or -1 for a null list or no match.
     */
    public static int indexOfLanguageId(List<LanguageInfo> list, int id) {
        if (list == null)
            return -1;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id == id)
                return i;
        }

        return -1;
    }

    /**
     * Keeps the entries whose parentId equals category, in their original order; a null list gives
     * null and no match gives an empty list.
     */
    public static List<SnapshotEntry> filterByCategory(List<SnapshotEntry> list, int category) {
        if (list == null)
            return null;

        List<SnapshotEntry> result = new ArrayList<>();
        for (SnapshotEntry entry : list) {
            if (entry.parentId == category)
                result.add(entry);
        }

        return result;
    }

    /**
     * First entry whose key equals id, skipping null entries; null when none matches.
     */
    public static SnapshotEntry findByEntryId(List<SnapshotEntry> list, int id) {
        if (list == null)
            return null;

        for (SnapshotEntry entry : list) {
            if (entry != null && entry.key == id)
                return entry;
        }

        return null;
    }

    /**
     * Appends the index to the prefix, so ("level", 3) gives "level3". An index of 0 or below is
     * reported and gives "". The extra 11 characters cover any int with its sign.
     */
    public static String getIndexPrefix(String prefix, int index) {

        if (index <= 0) {
            ErrorLog.report("index out of range for prefix", prefix);
            return "";
        }

        StringBuilder builder = new StringBuilder(prefix.length() + 11);
        builder.append(prefix).append(index);
        return builder.toString();
    }

    /**
     * Levels other than 1 to 3 give "".
     */
    public static String getLevelName(int level) {
        switch (level) {
            case 1:
                return "Beginner";
            case 2:
                return "Intermediate";
            case 3:
                return "Advanced";
            default:
                return "";
        }

    }

    /**
     * Falls back to "en" when no native language is set. The mapped code is split into language
     * and country by parseLocale.
     */
    public static Locale getCurrentLocale() {
        String currentLang = AppComponents.getInstance().preferences.getNativeLanguage();
        if (currentLang == null)
            currentLang = "en";

        String currentLocale = mapLanguageToLocale(currentLang);

        return parseLocale(currentLocale);
    }

    /**
     * Only "zh", "tw" and "br" are rewritten, so "tw" becomes "zh_TW"; every other code passes
     * through unchanged.
     */
    public static String mapLanguageToLocale(String source) {
        if (source == null)
            return null;

        String result = source;
        if (source.equals("zh"))
            result = "zh_CN";
        if (source.equals("tw"))
            result = "zh_TW";
        if (source.equals("br"))
            result = "pt_BR";

        return result;
    }

    /**
     * Turns locale strings back into short codes: "pt_BR" gives "br", "zh_TW" gives "tw", and
     * others are cut to two lowercase letters, so "zh_CN" gives "zh". Input shorter than 2 gives
     * null.
     */
    public static String toShortLanguageCode(String locale) {
        if (locale != null && locale.length() >= 2) {
            if (locale.equals("pt_BR"))
                locale = "br";

            return (locale.equals("zh_TW") ? "tw" : locale).substring(0, 2).toLowerCase(Locale.US);
        }

        return null;
    }

    /**
     * The default is the list entry whose code is "fi", or null when the list lacks it.
     */
    public static LanguageInfo getDefaultLanguage() {
        return findLanguage(AppComponents.getInstance().languageData.languages, "fi");
    }

    /**
     * The first entry whose code equals language; the list's entries must not be null.
     */
    public static LanguageInfo findLanguage(List<LanguageInfo> languages, String language) {
        if (languages == null || language == null)
            return null;

        for (LanguageInfo info : languages) {
            if (info.code.equals(language))
                return info;
        }

        return null;
    }

    /**
     * Applies the stored native language to the activity's resources and layout direction, and
     * returns early when no language is stored or it is not in the language list. The direction
     * comes from the language's rtl flag. On API 17 exactly, the layout direction is forced to
     * English left-to-right, after the real locale was already set.
     */
    public static void applyLocale(Activity context) {
        Resources res;
        DisplayMetrics dm;
        Configuration conf;
        Locale locale;
        UserPreferences p = AppComponents.getInstance().preferences;
        String resDir = p.getNativeLanguage();

        LanguageInfo info = findLanguage(AppComponents.getInstance().languageData.languages, resDir);

        if (resDir == null || info == null)
            return;

        resDir = resDir.toLowerCase(Locale.US);

        res = context.getResources();
        dm = res.getDisplayMetrics();

        conf = res.getConfiguration();
        // current language
        String currentLocale = mapLanguageToLocale(resDir);
        locale = parseLocale(currentLocale);

        if (Build.VERSION.SDK_INT >= 17) {
            conf.setLocale(locale);

            boolean rtl = info.rtl;

            if (Build.VERSION.SDK_INT == 17) {
                locale = parseLocale("en");
                rtl = false;
            }

            context.getWindow().getDecorView().setLayoutDirection(rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
            conf.setLayoutDirection(locale);
        } else {
            conf.locale = locale;
        }

        // The configuration is pushed into the shared resources first, then onConfigurationChanged
        // is called directly so the activity sees the change at once.
        res.updateConfiguration(conf, dm);

        context.onConfigurationChanged(conf);
    }

    /**
     * Lowercasing is locale-sensitive, for example for dotted and dotless i, so the stored native
     * language is used, or "en" when none is stored.
     */
    public static String toLowerCaseForLocale(String string) {
        String language = AppComponents.getInstance().preferences.getNativeLanguage();
        if (language == null)
            language = "en";
        return string.toLowerCase(new Locale(mapLanguageToLocale(language)));
    }

    /**
     * Always lowercases by the "fi" rules, whatever the user's language.
     */
    public static String toLowerCaseFinnish(String string) {
        return string.toLowerCase(new Locale(mapLanguageToLocale("fi")));
    }

    /**
     * Reads a string as it reads under the "fi" locale, whatever the device or app locale. From
     * API 17 a configuration context is used; below it a Resources object is built by hand. Any
     * failure, including a null value, leaves "", which is then lowercased.
     */
    public static String getFinnishString(Context context, Integer value) {
        String resraw = "";

        try {
            String resDir = "fi";
            Configuration conf = new Configuration(context.getResources().getConfiguration());

            conf.locale = parseLocale(resDir);

            DisplayMetrics dm = new DisplayMetrics();

            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

            Resources res = Build.VERSION.SDK_INT >= 17 ? context.createConfigurationContext(conf).getResources() : new Resources(context.getAssets(), dm, conf);
            resraw = res.getString(value);
        } catch (Exception e) {

        }

        return toLowerCaseFinnish(resraw);
    }

    /**
     * Keeps everything before the last '(' including any trailing space, so "talo (house)" becomes
     * "talo ". Text without '(' makes lastIndexOf return -1 and substring throw.
     */
    public static String stripParentheses(String text) {
        String stripped = text.substring(0, text.lastIndexOf(40));
        return stripped;
    }

    /**
     * True only while the parser sits on a start tag whose name matches exactly.
     */
    public static boolean isStartTagNamed(XmlPullParser parser, String tagName) throws XmlPullParserException {
        return parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals(tagName);
    }

    /**
     * Case-sensitive search that returns the first matching attribute's value, or null when none
     * matches.
     */
    public static String getAttributeValue(XmlPullParser parser, String attName) {
        for (int i = 0; i < parser.getAttributeCount(); ++i) {
            if (parser.getAttributeName(i).equals(attName)) {
                return parser.getAttributeValue(i);
            }
        }

        return null;
    }

    /**
     * False for space and each punctuation mark in the list; letters, digits and other characters
     * pass.
     */
    public static boolean isAllowedChar(char c) {
        return !" /,-()[];!:°\"'".contains(String.valueOf(c));
    }

    // LEVEL

    public static int levelToIndex(int level) {
        // Maps levels 1 to 3 onto indices 0 to 2; any other level gives -1.
        int index = -1;

        switch (level) {
            case 1:
                index = 0;
                break;
            case 2:
                index = 1;
                break;
            case 3:
                index = 2;
                break;
            default:
                index = -1;
                break;
        }

        return index;
    }

    /**
     * Looks up a fixed package name. Not installed or any other failure gives false, as does a
     * null context.
     */
    public static boolean isAppEnabled(Context context) {

        boolean isEnabled = false;

        if (context != null) {
            try {

                ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.example.languages", 0);

                if (info != null)
                    isEnabled = info.enabled;
            } catch (Exception e) {
            }
        }

        return isEnabled;
    }

    /**
     * Opens the listing through the store chosen in AppConfig. When no activity handles the store
     * link, only the Google Play store type falls back to the web page; for other types the
     * failure is ignored.
     */
    public static void openStoreListing(Activity activity) {
        String appPackageName = activity.getApplicationContext().getPackageName();

        try {
            if (AppConfig.store == AppConfig.StoreType.P_GOOGLE)
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            else if (AppConfig.store == AppConfig.StoreType.P_AMAZON)
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + appPackageName)));

        } catch (ActivityNotFoundException anfe) {
            if (AppConfig.store == AppConfig.StoreType.P_GOOGLE)
                openUrl("https://play.google.com/store/apps/details?id=com.example.finnish", activity);
        }

    }

    /**
     * Tries the store app link for a fixed package and falls back to the web page on any
     * exception.
     */
    public static void openAppStoreListing(Context context) {
        if (context != null) {
            String appPackageName = "com.example.languages";
            String url = "https://play.google.com/store/apps/details?id=" + appPackageName;

            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));

            } catch (Exception e) {
                openUrl(url, context);
            }
        }
    }

    /**
     * Builds a plain-text support report and returns it as one custom field under a fixed id. The
     * 26 values must follow the format's placeholder order and types: %d takes the Long and
     * Integer entries, %b the booleans. RAM comes from the activity manager in MB, and storage is
     * measured on the system root directory.
     */
    public static List<CustomField> buildSupportCustomFields(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        Integer availableRamMb = Math.round(memoryInfo.availMem / 1048576L);
        Integer totalRamMb = Math.round(memoryInfo.totalMem / 1048576L);

        Object[] values = new Object[26];
        values[0] = context.getPackageName();
        values[1] = AppComponents.getInstance().versionName;
        values[2] = Runtime.getRuntime().freeMemory() / 1024L;
        values[3] = Runtime.getRuntime().totalMemory() / 1024L;
        values[4] = getLevelName(AppComponents.getInstance().preferences.getCurrentLevel());

        List<Integer> progress = AppComponents.getInstance().letterStatistics.getAvailableLevels();
        int unlockedLevel = 1;
        if (progress != null) {
            // The unlocked level climbs while the next level is available, stopping at the first
            // gap: available levels [2, 3] give 3, while [3] alone gives 1.
            while (unlockedLevel < 3 && progress.contains(unlockedLevel + 1))
                unlockedLevel++;
        }

        values[5] = getLevelName(unlockedLevel);
        values[6] = AppComponents.getInstance().letterStatistics.getLetterCount(1);
        values[7] = AppComponents.getInstance().letterStatistics.getLetterCount(2);
        values[8] = AppComponents.getInstance().letterStatistics.getLetterCount(3);
        values[9] = AppComponents.getInstance().preferences.getNativeLanguage();
        values[10] = AppComponents.getInstance().preferences.isFacebookLiked();
        values[11] = AppComponents.getInstance().preferences.isSoundEnabled();
        values[12] = !AppComponents.getInstance().preferences.isNotificationOptedOut();
        values[13] = AppComponents.getInstance().signInManager.statusText + " [" + AppComponents.getInstance().preferences.getLoginType() + "] ";
        values[14] = AppComponents.getInstance().purchaseState.premiumStatus == PurchaseState.PremiumStatus.IPS_PURCHASED;
        values[15] = AppComponents.getInstance().purchaseState.removeAdsStatus == PurchaseState.RemoveAdsStatus.IRS_PURCHASED;
        values[16] = Build.VERSION.RELEASE;
        values[17] = Build.VERSION.SDK_INT;
        values[18] = (Build.VERSION.SDK_INT >= 24 ? Resources.getSystem().getConfiguration().getLocales().get(0)
                : Resources.getSystem().getConfiguration().locale).toString();
        values[19] = Build.MANUFACTURER;
        values[20] = Build.MODEL;
        values[21] = Build.PRODUCT;
        values[22] = availableRamMb;
        values[23] = totalRamMb;
        values[24] = getAvailableStorageMb(Environment.getRootDirectory().getAbsolutePath());

        // Total storage uses the same API 18 split as getAvailableStorageMb, with a long product
        // so large partitions do not overflow.
        String rootPath = Environment.getRootDirectory().getAbsolutePath();
        long totalStorageMb;
        if (rootPath != null && !rootPath.isEmpty()) {
            StatFs stat = new StatFs(rootPath);
            if (Build.VERSION.SDK_INT >= 18) {
                long blockCount = stat.getBlockCountLong();
                totalStorageMb = stat.getBlockSizeLong() * blockCount / 1048576L;
            } else {
                totalStorageMb = (long) stat.getBlockCount() * stat.getBlockSize() / 1048576L;
            }
        } else {
            totalStorageMb = 0L;
        }
        values[25] = totalStorageMb;

        String report = String.format(Locale.US,
                "#Application\n-Identifier: %s\n-Version: %s\n-RAM: free %dKB, total %dKB\n\n#Games\n-Current Level: %s\n-Unlocked Level: %s\n-Flowers: [%d, %d, %d]\n\n#User\n-Native Language: %s\n-FB Like: %b\n-Sound: %b\n-Notifications: %b\n-Logged in: %s\n-Premium purchased: %b\n-Remove Ads purchased: %b\n\n#Device\n-OS: android %s \n-SDK: %d\n-Locale: %s\n-Manufacturer: %s\n-Model: %s (%s)\n-RAM: free %dMB, total %dMB\n-Storage: free %dMB, total %dMB",
                values);

        List<CustomField> fields = new ArrayList<>();
        fields.add(new CustomField(Long.valueOf(31125749L), report));
        return fields;
    }

}
