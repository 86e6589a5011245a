package android.arch.lifecycle;

/**
 * Stand-in for the class of the same name in android.arch.lifecycle:viewmodel 1.1.1, which Maven
 * Central does not serve: support-fragment 28.0.0's FragmentActivity, Fragment and
 * FragmentManagerImpl create one per owner and clear it when the owner is destroyed. Nothing in
 * this build puts view models into it (the loader's ViewModelProvider is not part of this
 * stand-in), so there is nothing to clear.
 */
public class ViewModelStore {
	public final void clear() {
	}
}
