/*
 * Registers this node with the ParentRegistry held as the dispatcher's target, preparing the node
 * before adding it to that registry's children.
 */
package unnamed;

public final class ChildRegistration extends RegistrationNode {
    public EventDispatcher holder;

    @Override
    public final void register() {
        ParentRegistry parent = (ParentRegistry) this.holder.target;
        parent.getClass();

        this.prepare();
        parent.children.add(this);
    }
}
