// Stand-in for the generated bindings' click listener, ButterKnife's DebouncingOnClickListener under the
// name some *_ViewBinding classes import.
package binding;

import butterknife.internal.DebouncingOnClickListener;

public abstract class ClickListener extends DebouncingOnClickListener {
}
