package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.EdgeEffect;

/**
 * Draws the overscroll glow at the edge of scrollable widgets as an arc.
 */
public class ArcEdgeEffect extends EdgeEffect {
    // Time it will take the effect to fully recede in ms
    private static final int RECEDE_TIME = 600;
    // Time it will take before a pulled glow begins receding in ms
    private static final int PULL_TIME = 167;

    /**
     * In ms, how long a pulled arc fades out. New pulls are ignored during this time.
     */
    private static final int PULL_DECAY_TIME = 2000;

    private static final float MAX_ALPHA = 0.5f;
    private static final float GLOW_ALPHA_START = 0.3f;

    /**
     * Turns absorb velocity into alpha. For example, 10000 gives 0.6, which is capped to
     * MAX_ALPHA.
     */
    private static final int VELOCITY_GLOW_FACTOR = 6;

    /**
     * States run ABSORB to RECEDE to IDLE, and PULL to PULL_DECAY to RECEDE to IDLE.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_ABSORB = 2;
    private static final int STATE_RECEDE = 3;
    private static final int STATE_PULL_DECAY = 4;

    private static final float SIN_30 = (float) Math.sin(30*Math.PI/180);
    private static final float COS_30 = (float) Math.cos(30*Math.PI/180);

    private float radius;
    private float scaleY;

    private float edgeHeight;

    private float startAlpha;
    private float targetAlpha;
    private float currentAlpha;

    private float startHeight;
    private float targetHeight;

    private long startTime;
    private float duration;

    private float pullDistance;

    private final Rect bounds = new Rect();
    private final Paint paint = new Paint();

    private int state = STATE_IDLE;
    private float offset = 0.5f;
    private float targetOffset = offset;

    private RectF arcBounds = new RectF();

    private final Interpolator interpolator;

    public ArcEdgeEffect(Context context) {
        super(context);

        paint.setAntiAlias(true);
        paint.setColor(0x33FF0000);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        interpolator = new DecelerateInterpolator();
    }

    private void updateAnimation() {
        final long now = AnimationUtils.currentAnimationTimeMillis();
        // t is progress from 0 to 1. It is capped so later frames hold the target values.
        final float t = Math.min((now - startTime) / duration, 1.f);

        final float interp = interpolator.getInterpolation(t);

        currentAlpha = startAlpha + (targetAlpha - startAlpha) * interp;
        edgeHeight = startHeight + (targetHeight - startHeight) * interp;
        // Offset is not timed. Each frame halves the gap to targetOffset, so 0.5 heading to 1
        // gives 0.75, then 0.875.
        offset = (offset + targetOffset) / 2;

        if (t >= 0.999f) {
            switch (state) {
                case STATE_ABSORB:
                    state = STATE_RECEDE;
                    startTime = AnimationUtils.currentAnimationTimeMillis();
                    duration = RECEDE_TIME;

                    startAlpha = currentAlpha;
                    startHeight = edgeHeight;
                    targetAlpha = 0.f;
                    targetHeight = 0.f;
                    break;
                case STATE_PULL:
                    // A finished pull does not recede at once. It fades to zero over
                    // PULL_DECAY_TIME, and onPull is ignored during that time.
                    state = STATE_PULL_DECAY;
                    startTime = AnimationUtils.currentAnimationTimeMillis();
                    duration = PULL_DECAY_TIME;

                    startAlpha = currentAlpha;
                    startHeight = edgeHeight;
                    targetAlpha = 0.f;
                    targetHeight = 0.f;
                    break;
                case STATE_PULL_DECAY:
                    // The targets are already zero, so RECEDE lasts at most one more frame.
                    state = STATE_RECEDE;
                    break;
                case STATE_RECEDE:
                    state = STATE_IDLE;
                    break;
            }
        }
    }

    @Override
    public boolean draw(Canvas canvas) {
        updateAnimation();

        final int count = canvas.save();
        float centerX = bounds.centerX();
        // The circle's bottom touches the bottom of the bounds, so its center lies radius above
        // that edge.
        float originalCenterY = bounds.height() - radius;
        float centerY = originalCenterY;
        // An edgeHeight above 1 is capped, and scaleY from setSize flattens the arc further.
        float scale = Math.min(edgeHeight, 1) * scaleY;

        // Scales about y=0, so the arc grows downward from the top edge.
        canvas.scale(1, scale, centerX, 0);

        // offset is clamped to the range 0 to 1. 0 shifts the arc left by a quarter of the width,
        // and 1 shifts it right by a quarter.
        final float displacement = Math.max(0, Math.min(offset, 1)) - 0.5f;
        float translateX = bounds.width() * displacement / 2;

        // The clip is set before the translate, so shifting the arc never moves the clipped area.
        canvas.clipRect(bounds);
        canvas.translate(translateX, 0);

        // currentAlpha from 0 to 0.5 becomes paint alpha from 0 to 127, replacing the color's own
        // alpha.
        paint.setAlpha((int) (0xff * currentAlpha));

        // Half of the arc's sweep angle, in degrees
        float scaledCenterY = -centerY * scale;
        double degrees = Math.acos(scaledCenterY / (float) Math.sqrt(-scaledCenterY * scaledCenterY
                + scaledCenterY * scaledCenterY * scale * scale + radius * radius));
        float angle = (float) ((float) degrees * 180f / Math.PI);
        // The arc is centered on 90 degrees, which points straight down in canvas angles.
        float startAngle = 90 - angle;
        float sweepAngle = angle * 2;
        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);

        canvas.restoreToCount(count);

        // When a recede ends, true is still returned once so the empty state gets drawn.
        boolean oneLastFrame = false;
        if (state == STATE_RECEDE && edgeHeight == 0) {
            state = STATE_IDLE;
            oneLastFrame = true;
        }

        return state != STATE_IDLE || oneLastFrame;
    }

    /**
     * Stops the effect immediately.
     */
    @Override
    public void finish() {
        state = STATE_IDLE;
    }

    /**
     * @return The color (including alpha) of the glow effect
     */
    @Override
    public int getColor() {
        return paint.getColor();
    }

    @Override
    public int getMaxHeight() {
        // Twice the bounds height, rounded to the nearest pixel.
        return (int) (bounds.height() * 2 + 0.5f);
    }

    /**
     * @return true if no glow is visible and the animation has finished.
     */
    @Override
    public boolean isFinished() {
        return state == STATE_IDLE;
    }

    /**
     * An overscroll has occurred and we need to "glow" at the edge the user hit. The provided
     * velocity will be converted into an appropriate starting alpha and speed automatically.
     *
     * @param velocity The velocity at which the overscroll occurred
     */
    @Override
    public void onAbsorb(int velocity) {
        state = STATE_ABSORB;

        // Only the magnitude counts, clamped to the range 100 to 10000.
        velocity = Math.min(Math.max(100, Math.abs(velocity)), 10000);

        startTime = AnimationUtils.currentAnimationTimeMillis();
        // Grows with speed. For example, 100 gives 2.15 and 10000 gives 200.15.
        duration = 0.15f + (velocity * 0.02f);

        startAlpha = GLOW_ALPHA_START;
        startHeight = Math.max(edgeHeight, 0);
        // velocity / 100 is integer division. For example, 250 gives 2*250*0.000075 = 0.0375, plus
        // 0.025 makes 0.0625. At 10000 the result is 75.025, capped to 1.
        targetHeight = Math.min(0.025f + (velocity / 100 * velocity * 0.00015f / 2), 1.f);
        // Alpha is kept between GLOW_ALPHA_START and MAX_ALPHA. For example, velocity 100 gives
        // 0.006, which is raised to 0.3.
        targetAlpha = Math.max(GLOW_ALPHA_START, Math.min(velocity * VELOCITY_GLOW_FACTOR * .00001f, MAX_ALPHA));
        targetOffset = 0.5f;
    }

    /**
     * Called when the list is pulled beyond its edge; grows the arc by the pull amount.
     *
     * @param deltaDistance Change in distance since the last call
     */
    @Override
    public void onPull(float deltaDistance) {
        onPull(deltaDistance, 0.5f);
    }

    @Override
    public void onPull(float deltaDistance, float displacement) {
        final long now = AnimationUtils.currentAnimationTimeMillis();
        targetOffset = displacement;
        // Pulls during the decay window are dropped, but targetOffset still follows the new
        // displacement.
        if (state == STATE_PULL_DECAY && now - startTime < duration) {
            return;
        }

        if (state != STATE_PULL) {
            // A fresh pull never starts from a negative height.
            edgeHeight = Math.max(0, edgeHeight);
        }

        state = STATE_PULL;
        startTime = now;
        duration = PULL_TIME;

        // Summed until onRelease resets it. Only its magnitude sets the height.
        pullDistance += deltaDistance;

        // Each step adds 0.8 of its size to alpha, up to MAX_ALPHA. For example, a step of 0.1
        // from 0.2 gives 0.28.
        float alpha = Math.min(MAX_ALPHA, currentAlpha + (Math.abs(deltaDistance) * 0.8f));

        currentAlpha = startAlpha = alpha;

        float height;
        if (pullDistance == 0) {
            height = startHeight = 0.f;
        } else {
            // Scales the accumulated pull by the bounds height.
            float pullValue = (float) Math.abs(pullDistance) * bounds.height();
            // Height stays 0 until the pull value reaches about 2.04, where 1/sqrt equals 0.7. At
            // 100 it is (1 - 0.1 - 0.3) / 0.7, about 0.857.
            height = startHeight = (float) Math.max(0,(1 - (1 / Math.sqrt(pullValue)) -0.3f) / 0.7f);
        }
        edgeHeight = height;
        // Keep the current edgeHeight and alpha as targets, so that these will stay
        // if this is the final pull
        targetHeight = edgeHeight;
        targetAlpha = currentAlpha;
    }

    /**
     * Called when the object is released after being pulled; lets the glow recede.
     */
    @Override
    public void onRelease() {
        pullDistance = 0;

        // A release outside a pull only clears pullDistance, so an absorb animation keeps running.
        if (state != STATE_PULL && state != STATE_PULL_DECAY) {
            return;
        }

        state = STATE_RECEDE;
        startAlpha = currentAlpha;
        startHeight = edgeHeight;

        targetAlpha = 0.f;
        targetHeight = 0.f;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        duration = RECEDE_TIME;
    }

    /**
     * @param color The color (including alpha) to set for the glow effect
     */
    @Override
    public void setColor(int color) {
        paint.setColor(color);
    }

    /**
     * Set the size of this edge effect in pixels.
     *
     * @param width Effect width in pixels
     * @param height Effect height in pixels
     */
    @Override
    public void setSize(int width, int height) {
        // With r = 0.75w / sin30 = 1.5w, a 60 degree chord spans 1.5 times the width. For example,
        // width 400 gives radius 600.
        float r = width * 0.75f / SIN_30;
        float h = height * 0.75f / SIN_30;
        // This is the depth of that 60 degree arc, r(1 - cos30), about 0.134r. For example, radius
        // 600 gives about 80.4.
        float stretchRadius = r - (r * COS_30);
        radius = r;
        // scaleY makes the arc depth match the same depth computed from the height, and it never
        // goes above 1.
        if(stretchRadius > 0)
            scaleY = Math.min((h - h * COS_30) / stretchRadius, 1);
        else
            scaleY = 1;
        // The bounds height is capped at the arc depth. left and top are kept as they are.
        bounds.set(bounds.left, bounds.top, width, (int)Math.min(height, stretchRadius));
    }
}
