// Stand-in for androidx.databinding's DataBindingComponent (the data-binding runtime is not served as a jar):
// the per-binding component that generated code passes through; the app declares no binding adapters of its own.
package androidx.databinding;

public interface DataBindingComponent {
}
