/*
 * Draws the drawer icon in place of the superclass drawing, morphing three bars into an arrow as
 * progress goes from 0 to 1, then overlays a notification bitmap. draw reads sizes, direction and
 * progress from the superclass getters and blends each bar's length, angle and spacing with lerp.
 * It builds one reused path, then translates and rotates the canvas to place it. setVerticalMirror
 * keeps its own copy of the flag because draw needs it to choose the rotation sign.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;

import com.norvotix.finnish.R;

public class MenuNotificationDrawable extends DrawerArrowDrawable
{
    /**
     * This is the angle of the outer bars at full progress, and it also sets how far the bar ends
     * are cut back.
     */
    public static final float ARROW_HEAD_ANGLE = (float) Math.toRadians(45);
    /**
     * The path is reused across draws and rewound before each rebuild.
     */
    public final Path path = new Path();
    public boolean verticalMirror;
    public Context context;
    public MenuNotificationDrawable(Context context)
    {
        super(context);

        this.context = context;

        setColor(context.getResources().getColor(R.color.transparent_white));
    }

    @Override
    public void setVerticalMirror(boolean verticalMirror)
    {
        this.verticalMirror = verticalMirror;
        super.setVerticalMirror(verticalMirror);
    }

    public static float lerp(float a, float b, float t)
    {
        // This does not clamp: t=0 gives a, t=1 gives b, and lerp(0, 10, 0.25) gives 2.5.
        return a + (b - a) * t;
    }

    @Override
    public void draw(Canvas canvas)
    {
        Rect bounds = getBounds();
        int direction = getDirection();
        float arrowHeadLength = getArrowHeadLength();
        float arrowShaftLength = getArrowShaftLength();
        float barLength = getBarLength();
        float barGap = getGapSize();
        float progress = getProgress();
        // Half the bar thickness times cos 45°; a thickness of 4 gives about 1.41.
        float maxCutForBarSize = (float) (getBarThickness() / 2 * Math.cos(ARROW_HEAD_ANGLE));
        boolean spin = isSpinEnabled();
        Paint paint = getPaint();

        boolean rtl;
        // Direction 0 forces left-to-right and 1 forces right-to-left. Direction 3 is RTL when the
        // layout is LTR (0), and any other value follows the layout direction (1 is RTL).
        switch (direction)
        {
            case 0:
                rtl = false;
                break;
            case 1:
                rtl = true;
                break;
            case 3:
                rtl = DrawableCompat.getLayoutDirection(this) == 0;
                break;
            default:
                rtl = DrawableCompat.getLayoutDirection(this) == 1;
                break;
        }

        // Draw the arrow according to the progress
        float canvasWidth = (float) Math.sqrt(arrowHeadLength * arrowHeadLength * 2.0f);
        // This holds the outer bar length, which runs from barLength to arrowHeadLength·√2. With
        // barLength 18 and arrowHeadLength 8 (diagonal ≈11.3), progress 0.5 gives about 14.66.
        float barThickness = lerp(barLength, canvasWidth, progress);
        float midBarWidth = lerp(barLength, arrowShaftLength, progress);
        // This trim comes off both ends of the middle bar and is rounded to whole pixels.
        float gap = Math.round(lerp(0, maxCutForBarSize, progress));
        float rotation = lerp(0, ARROW_HEAD_ANGLE, progress);
        // The canvas angle runs from -180 to 0 degrees for LTR and from 0 to 180 degrees for RTL.
        float canvasRotate = lerp(rtl ? 0 : -180, rtl ? 180 : 0, progress);
        // These are the horizontal and vertical extents of each outer bar at the current angle: at
        // progress 0 the width is the full length and the height is 0.
        float arrowWidth = Math.round(barThickness * Math.cos(rotation));
        float arrowHeight = Math.round(barThickness * Math.sin(rotation));

        // Build path
        path.rewind();
        // The outer bars start one stroke width plus the gap from the middle bar and end at
        // -maxCutForBarSize at progress 1.
        float barOffset = lerp(paint.getStrokeWidth() + barGap, -maxCutForBarSize, progress);
        // The path origin is the centre of the middle bar, and all three strokes start from its
        // left edge.
        float arrowEdge = - midBarWidth / 2;

        path.moveTo(arrowEdge + gap, 0f);
        path.rLineTo(midBarWidth - gap * 2, 0);
        // The upper and lower bars use mirrored vertical offsets and directions.
        path.moveTo(arrowEdge, barOffset);
        path.rLineTo(arrowWidth, arrowHeight);
        path.moveTo(arrowEdge, -barOffset);
        path.rLineTo(arrowWidth, -arrowHeight);
        path.close();

        // Saving and restoring around the translate and rotate leaves the bitmap below in
        // untranslated canvas coordinates.
        canvas.save();

        // The height left after three strokes and two gaps is quartered with truncation, doubled,
        // and added to 1.5 strokes plus one gap. For height 48, stroke 4 and gap 6: 48-12-12=24,
        // the divisor is 6, and the offset is 6+6+12=24.
        float offset = bounds.height() - (3 * paint.getStrokeWidth()) - (2 * barGap);

        int divisor =(int) offset / 4;
        offset = (1.5f * paint.getStrokeWidth()) + barGap + ((divisor * 2));

        canvas.translate(bounds.centerX(),  offset);
        // With spin on, the angle's sign flips when exactly one of verticalMirror and rtl is true.
        // Without spin, RTL is simply turned 180 degrees.
        if (spin) {
            canvas.rotate((canvasRotate * (verticalMirror ^ rtl ? -1 : 1)));
        } else if (rtl) {
            canvas.rotate(180f);
        }
        canvas.drawPath(path, paint);

        canvas.restore();

        try
        {
            // The bitmap is decoded on every draw as RGB_565, which has no alpha, and drawn at
            // fixed pixel position (30, -5). A null result is skipped and any exception is
            // ignored, so the arrow stays drawn.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            int imageResource = R.drawable.menu_notification;
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), imageResource, options);
            if (bmp != null)
            {
                canvas.drawBitmap(bmp, 30, -5, null);
            }
        }
        catch (Exception ex){}
    }
}
