package unnamed;

/**
 * Supplies a MenuModel on request.
 */
public interface ItemProvider {
    MenuModel getMenuModel();
}
