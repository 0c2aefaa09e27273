// Stand-in for Carbon's carbon.animation.AnimatedColorStateList (tk.zielony:carbon, not served): a ColorStateList
// that, when given a new state, fades from the current color to that state's color.
package carbon.animation;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;

public class AnimatedColorStateList extends ColorStateList {
    private final ValueAnimator.AnimatorUpdateListener listener;
    private ValueAnimator animator;
    private int[] currentState;
    private int animatedColor;

    public AnimatedColorStateList(int[][] states, int[] colors, ValueAnimator.AnimatorUpdateListener listener) {
        super(states, colors);
        this.listener = listener;
        this.animatedColor = getDefaultColor();
    }

    public void setState(int[] newState) {
        if (currentState != null && java.util.Arrays.equals(currentState, newState)) return;
        int target = super.getColorForState(newState, getDefaultColor());
        if (animator != null) animator.cancel();
        if (currentState == null) {
            animatedColor = target;
            currentState = newState;
            return;
        }
        currentState = newState;
        animator = ValueAnimator.ofObject(new ArgbEvaluator(), animatedColor, target);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> {
            animatedColor = (Integer) animation.getAnimatedValue();
            if (listener != null) listener.onAnimationUpdate(animation);
        });
        animator.start();
    }

    @Override
    public int getColorForState(int[] stateSet, int defaultColor) {
        if (currentState != null && java.util.Arrays.equals(currentState, stateSet)) return animatedColor;
        return super.getColorForState(stateSet, defaultColor);
    }
}
