// What the data-binding compiler generates for the app: the component holding instance binding
// adapters; the app's layouts use none, so it is empty and the app passes none.
package androidx.databinding;

/**
 * Binding classes take this type as a parameter, so it must exist even when empty.
 */
public interface DataBindingComponent {
}
