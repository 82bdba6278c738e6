/*
 * Contract for producing property animators for a given target view.
 */
package animation

import android.animation.Animator
import android.view.View

//一个animator基类，子类去实现给定目标view设置相关属性动画
interface AnimatorProvider {
    fun createAnimators(target: View): Array<Animator>
}
