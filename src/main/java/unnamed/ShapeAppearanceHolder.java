/*
 * Declares one setter that hands a ShapeModelBuilder to an implementing object.
 */
package unnamed;

public interface ShapeAppearanceHolder
{
    void setShapeAppearanceModel(final ShapeModelBuilder shapeAppearanceModel);
}
