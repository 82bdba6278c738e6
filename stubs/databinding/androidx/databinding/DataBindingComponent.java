// Stand-in for the DataBindingComponent interface that the data binding compiler generates per app; this
// app binds no adapters through a component, so it declares none.
package androidx.databinding;

public interface DataBindingComponent {
}
