package unnamed

class ViewModelOwnerLambda(private val fragment: HostFragment, private val variant: Int) : Function0<Any> {
    // Variant 0 supplies the view model store, the other the default creation extras.
    override fun invoke(): Any = when (variant) {
        // Both values come from the host activity, so view models share its scope.
        0 -> fragment.requireHostActivity().viewModelStore
        else -> fragment.requireHostActivity().defaultViewModelCreationExtras
    }
}
