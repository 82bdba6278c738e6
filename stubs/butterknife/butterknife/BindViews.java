// Stand-in for ButterKnife's @BindViews. The ids live in the hand-written *_ViewBinding class, so the
// annotation only marks the field (no annotation processor runs here).
package butterknife;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface BindViews {
    int[] value() default {};
}
