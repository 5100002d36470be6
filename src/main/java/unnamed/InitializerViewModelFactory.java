/*
 * Creates view models by finding the requested class among the initializer entries and running the
 * matching entry's provider with the creation extras. The create method without extras always
 * throws, so callers must use the two-argument form.
 */
package unnamed;

public final class InitializerViewModelFactory implements ViewModelFactory {
    public final ClassDefaultHolder[] initializers;

    public InitializerViewModelFactory(ClassDefaultHolder... initializers) {
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public ViewModel create(Class modelClass) {
        throw new UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.");
    }

    @Override
    public ViewModel create(Class modelClass, CreationExtras extras) {
        ViewModel viewModel = null;
        Object result = null;
        // Every entry is scanned with no early exit, so when several entries share the class the
        // last one wins. A matching provider that returns a non-ViewModel clears the result, which
        // leads to the IllegalArgumentException below.
        for (Object element : initializers) {
            if (Intrinsics.areEqual(((ClassDefaultHolder) element).type, modelClass)) {
                Object defaultResult = ((ClassDefaultHolder) element).defaultProvider.invoke(extras);
                if (defaultResult instanceof ViewModel) {
                    result = defaultResult;
                } else {
                    result = null;
                }
            }
        }
        viewModel = (ViewModel) result;
        if (viewModel == null) {
            String name = modelClass.getName();
            throw new IllegalArgumentException("No initializer set for given class ".concat(name));
        }
        return viewModel;
    }
}
