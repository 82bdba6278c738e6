// Stand-in for ButterKnife's @OnClick. The listeners are set by the hand-written *_ViewBinding class, so
// the annotation only marks the method (no annotation processor runs here).
package butterknife;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface OnClick {
    int[] value() default {};
}
