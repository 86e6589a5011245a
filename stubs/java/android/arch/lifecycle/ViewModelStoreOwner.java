package android.arch.lifecycle;

/**
 * Stand-in for the interface of the same name in android.arch.lifecycle:viewmodel 1.1.1, which
 * Maven Central does not serve: support-fragment 28.0.0's FragmentActivity and Fragment implement
 * it, so an AppCompatActivity cannot compile or load without it. Only what those classes use.
 */
public interface ViewModelStoreOwner {
	ViewModelStore getViewModelStore();
}
