/*
 * Keeps a component, module and request together in final fields, storing the main component and
 * module as their base types.
 */
package unnamed;

public final class ComponentHolder {
	public final ComponentBase component;
	public final ModuleBase module;
	public final RequestHolder request;

	public ComponentHolder(MainComponent mainComponent, MainModule mainModule, RequestHolder requestHolder) {
		this.component = mainComponent;
		this.module = mainModule;
		this.request = requestHolder;
	}
}
