/*
 * Wraps a TypedArray with the Context it came from, so attribute reads can resolve referenced
 * resources through compat helpers. For drawables and color state lists, a resource reference is
 * loaded through CompatResources, and the TypedArray's own value is the fallback. Most other
 * getters pass straight through to the TypedArray. getFont turns a font resource reference into a
 * Typeface: it checks a cache, parses a font-family XML or loads a font file, and reports the
 * outcome to an optional callback.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class TypedArrayWrapper {

    public final TypedArray typedArray;

    public TypedArrayWrapper(Context context, TypedArray typedArray) {
        this.context = context;
        this.typedArray = typedArray;
    }

    /**
     * Reads the given attributes from a style resource rather than from an XML attribute set.
     */
    public static TypedArrayWrapper obtainFromResource(Context context, int resId, int[] attrs) {
        return new TypedArrayWrapper(context, context.obtainStyledAttributes(resId, attrs));
    }

    public static TypedArrayWrapper obtainFromSet(Context context, AttributeSet set, int[] attrs) {
        return new TypedArrayWrapper(context, context.obtainStyledAttributes(set, attrs));
    }

    /**
     * Attributes missing from the set take their defaults from the theme attribute defStyleAttr,
     * and then from the style resource defStyleRes.
     */
    public static TypedArrayWrapper obtainFromSetWithDefaults(Context context, AttributeSet set,
            int[] attrs, int defStyleAttr, int defStyleRes) {
        return new TypedArrayWrapper(context, context.obtainStyledAttributes(
                set, attrs, defStyleAttr, defStyleRes));
    }

    /**
     * Used for every resource lookup, including the drawable, color and font loading below.
     */
    public final Context context;

    public boolean hasValue(int id) {
        return typedArray.hasValue(id);
    }

    /**
     * A resource id of 0 means the attribute holds no reference, such as an inline color, so the
     * TypedArray builds the drawable itself.
     */
    public Drawable getDrawable(int id) {
        if (hasValue(id)) {
            final int resId = typedArray.getResourceId(id, 0);
            if (resId != 0) {
                return CompatResources.getDrawable(context, resId);
            }
        }
        return typedArray.getDrawable(id);
    }

    /**
     * Unlike getDrawable, this returns null when the attribute holds no resource reference, and it
     * loads the drawable through DrawableManager.
     */
    public Drawable getDrawableIfKnown(int id) {
        if (hasValue(id)) {
            final int resId = typedArray.getResourceId(id, 0);
            if (resId != 0) {
                return DrawableManager.get().getDrawable(context, resId, true);
            }
        }
        return null;
    }

    public String getString(int id) {
        return typedArray.getString(id);
    }

    public CharSequence getText(int id) {
        return typedArray.getText(id);
    }

    public float getFloat(int id, float defValue) {
        return typedArray.getFloat(id, defValue);
    }

    public ColorStateList getColorStateList(int id) {
        if (hasValue(id)) {
            final int resourceId = typedArray.getResourceId(id, 0);
            if (resourceId != 0) {
                final ColorStateList value =
                        CompatResources.getColorStateList(context, resourceId);
                // A null result from CompatResources also falls back to the TypedArray's own color
                // state list.
                if (value != null) {
                    return value;
                }
            }
        }
        return typedArray.getColorStateList(id);
    }


    public int getInt(int id, int defValue) {
        return typedArray.getInt(id, defValue);
    }

    public int getDimensionPixelSize(int id, int defValue) {
        return typedArray.getDimensionPixelSize(id, defValue);
    }

    public int getLayoutDimension(int id, int defValue) {
        return typedArray.getLayoutDimension(id, defValue);
    }

    public int getDimensionPixelOffset(int id, int defValue) {
        return typedArray.getDimensionPixelOffset(id, defValue);
    }

    public float getDimension(int id, float defValue) {
        return typedArray.getDimension(id, defValue);
    }

    public boolean getBoolean(int id, boolean defValue) {
        return typedArray.getBoolean(id, defValue);
    }

    public int getColor(int index, int defValue) {
        return typedArray.getColor(index, defValue);
    }

    public int getResourceId(int id, int defValue) {
        return typedArray.getResourceId(id, defValue);
    }

    /**
     * A scratch value created on the first getFont call and reused by every later call.
     */
    public TypedValue tmpValue;

    /**
     * With a null callback, any failure ends in a NotFoundException. With a callback, failures are
     * reported as code -3 and null is returned. An absent attribute or a restricted context
     * returns null either way.
     */
    public Typeface getFont(int id, int style, FontLoadCallback fontCallback) {

        int font = getResourceId(id, 0);
        Typeface typeface = null;
        // An id of 0 means the attribute is absent or not a reference; null is returned without
        // calling the callback.
        if (font == 0) {
            return null;
        }

        if (tmpValue == null) {
            tmpValue = new TypedValue();
        }

        // Restricted contexts return null without notifying the callback, even though tmpValue has
        // already been created.
        if (context.isRestricted()) {
            return typeface;
        }

        final Context c = context;
        final TypedValue value = tmpValue;
        final Resources resources = c.getResources();

        // Passing true resolves references, so value.string ends up as the font's file path.
        resources.getValue(font, value, true);

        CharSequence file = value.string;
        // A value with no string, such as a color or an integer, cannot be a font and throws at
        // once.
        if (file == null) {
            throw new Resources.NotFoundException(StringUtils.newBuilder("Resource \"")
                    .append(resources.getResourceName(font)).append("\" (").append(Integer.toHexString(font))
                    .append(") is not a Font: ").append(value).toString());
        }

        String str = file.toString();
        // Only paths under "res/" are loadable; any other path reports -3 and leaves the typeface
        // null.
        if (!str.startsWith("res/")) {
            if (fontCallback != null) {
                fontCallback.onFailed(-3, null);
            }
        } else {
            // The cache key combines the resources, the font id and the style, so one font in two
            // styles gets two entries.
            typeface = TypefaceHelper.cache.get(
                    TypefaceHelper.createResourceKey(resources, font, style));
            if (typeface != null) {
                if (fontCallback != null) {
                    fontCallback.onRetrieved(typeface, null);
                }
            } else {
                try {
                    // The check ignores case, so "res/font/Family.XML" is parsed as a font-family
                    // definition.
                    if (str.toLowerCase().endsWith(".xml")) {
                        final FontFamilyEntry familyEntry = LayoutDirections
                                .parseFontFamily(resources.getXml(font), resources);
                        if (familyEntry == null) {
                            Log.e("ResourcesCompat", "Failed to find font-family tag");
                            if (fontCallback != null) {
                                fontCallback.onFailed(-3, null);
                            }
                        } else {
                            // The callback is handed to createFromFamily, so this branch does not
                            // call it here.
                            typeface = TypefaceHelper.createFromFamily(context, familyEntry, resources, font,
                                    style, fontCallback, null, true);
                        }
                    } else {
                        typeface =
                                TypefaceHelper.createFromFontFile(context, resources, font, str, style);
                        // For a single font file, the callback is told about success or failure
                        // here.
                        if (fontCallback != null) {
                            if (typeface != null) {
                                fontCallback.onRetrieved(typeface, null);
                            } else {
                                fontCallback.onFailed(-3, null);
                            }
                        }
                    }
                } catch (XmlPullParserException e) {
                    // Parse and read failures are logged and reported as -3, and the typeface
                    // stays null.
                    Log.e("ResourcesCompat", "Failed to parse xml resource " + str, e);
                    if (fontCallback != null) {
                        fontCallback.onFailed(-3, null);
                    }
                } catch (IOException e) {
                    Log.e("ResourcesCompat", "Failed to read xml resource " + str, e);
                    if (fontCallback != null) {
                        fontCallback.onFailed(-3, null);
                    }
                }
            }
        }

        // With a callback, any failure has already been reported, so null is returned. Without
        // one, the exception is the only signal. For example, a path outside res/ with a null
        // callback ends up here.
        if (typeface == null && fontCallback == null) {
            throw new Resources.NotFoundException(StringUtils.newBuilder("Font resource ID #0x")
                    .append(Integer.toHexString(font)).append(" could not be retrieved.").toString());
        }

        return typeface;
    }
}
