/*
 * Makes the activity's AppCompat delegate the LayoutInflater factory for the delegate's context.
 * It then consumes the restored state saved under "androidx:appcompat" and finally calls into the
 * delegate.
 */
package unnamed;

import android.view.LayoutInflater;

public final class AppCompatFactoryInstaller implements LayoutFactoryHost {
    public final AppCompatDelegateHolder host;

    public AppCompatFactoryInstaller(BaseActivity baseActivityHilt) {
        this.host = baseActivityHilt;
    }

    @Override
    public final void installFactory() {
        AppCompatDelegateHolder baseActivityHilt = this.host;
        y5 delegate = baseActivityHilt.getDelegate();
        // The delegate is cast to AppCompatLayoutFactory, so a delegate of any other type throws
        // ClassCastException before the factory is installed or the state is consumed.
        AppCompatLayoutFactory factory = (AppCompatLayoutFactory) delegate;
        LayoutInflater inflater = LayoutInflater.from(factory.context);
        // Only install our factory if the inflater has none yet
        if (inflater.getFactory() == null) {
            inflater.setFactory2(factory);
        } else {
            boolean alreadyInstalled = inflater.getFactory2() instanceof AppCompatLayoutFactory;
        }
        baseActivityHilt.stateController.registry.consumeRestoredState("androidx:appcompat");
        delegate.c();
    }
}
