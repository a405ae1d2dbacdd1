package unnamed;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

/**
 * Switches a two-page ViewAnimator to its other page with a horizontal slide.
 */
public class FlipAnimator
{
  public enum AnimationDirection { LEFT_RIGHT, RIGHT_LEFT }

  /**
   * LEFT_RIGHT brings the new page in from the left while the old one leaves to the right;
   * RIGHT_LEFT does the opposite.
   */
  public static void flip(ViewAnimator animator, AnimationDirection direction) {
    float from = direction == AnimationDirection.LEFT_RIGHT ? -1f : 1f;
    animator.setInAnimation(slide(from, 0f));
    animator.setOutAnimation(slide(0f, -from));
    animator.showNext();
  }

  private static Animation slide(float fromX, float toX) {
    Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
    animation.setDuration(300);
    return animation;
  }
}
