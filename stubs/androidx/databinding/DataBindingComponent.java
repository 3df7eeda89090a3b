// Stand-in for the data-binding runtime's DataBindingComponent (androidx.databinding); the app passes none.
package androidx.databinding;

public interface DataBindingComponent {
}
