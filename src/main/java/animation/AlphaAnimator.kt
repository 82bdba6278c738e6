/*
 * Fades a view in by animating its alpha property linearly from startAlpha to fully opaque in 300
 * ms, returned as one unstarted animator.
 */
package animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

//渐显动画,初始startAlpha为0，动画过程中逐渐显现，到1结束
class AlphaAnimator(private val startAlpha: Float = 0f): AnimatorProvider {
    companion object {
        const val PROPERTY_NAME = "alpha"
        private const val ANIMATOR_DURATION = 300L
    }

    override fun createAnimators(target: View): Array<Animator> {
        return arrayOf(
                ObjectAnimator.ofFloat(target, PROPERTY_NAME, startAlpha, 1f)
                        .apply {
                            duration = ANIMATOR_DURATION
                            interpolator = LinearInterpolator()
                        }
                )
    }
}
