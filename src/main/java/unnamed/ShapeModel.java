/*
 * Holds the four corner treatments, four edge treatments and four corner sizes of a shape. The
 * no-argument constructor fills every slot with rounded corners, zero-size fixed edges and fresh
 * corner-size objects from AppUtils.
 */
package unnamed;

public final class ShapeModel {
   public CornerTreatment topLeftCorner;
   public CornerTreatment topRightCorner;
   public CornerTreatment bottomLeftCorner;
   public CornerTreatment bottomRightCorner;
   public EdgeTreatment topEdge;
   public EdgeTreatment rightEdge;
   public EdgeTreatment bottomEdge;
   public EdgeTreatment leftEdge;
   public BaseSettings topLeftCornerSize;
   public BaseSettings topRightCornerSize;
   public BaseSettings bottomLeftCornerSize;
   public BaseSettings bottomRightCornerSize;

   public ShapeModel() {
      topLeftCorner = new RoundedCornerTreatment();
      topRightCorner = new RoundedCornerTreatment();
      bottomLeftCorner = new RoundedCornerTreatment();
      bottomRightCorner = new RoundedCornerTreatment();
      topEdge = new FixedEdgeTreatment(0.0F);
      rightEdge = new FixedEdgeTreatment(0.0F);
      bottomEdge = new FixedEdgeTreatment(0.0F);
      leftEdge = new FixedEdgeTreatment(0.0F);
      topLeftCornerSize = AppUtils.newBaseSettings();
      topRightCornerSize = AppUtils.newBaseSettings();
      bottomLeftCornerSize = AppUtils.newBaseSettings();
      bottomRightCornerSize = AppUtils.newBaseSettings();
   }

   public static void checkCorner(CornerTreatment corner) {
      if (corner instanceof RoundedCornerTreatment) {
         ((RoundedCornerTreatment)corner).getClass();
         return;
      }
      if (corner instanceof CutCornerTreatment) {
         ((CutCornerTreatment)corner).getClass();
      }
   }

   /**
    * Copies the twelve references into a new builder. The treatment and size objects themselves
    * are shared with this model, not duplicated.
    */
   public final ShapeModelBuilder toBuilder() {
      ShapeModelBuilder builder = new ShapeModelBuilder(0);
      CornerTreatment corner = this.topLeftCorner;
      builder.topLeftCorner = corner;
      corner = this.topRightCorner;
      builder.topRightCorner = corner;
      corner = this.bottomLeftCorner;
      builder.bottomLeftCorner = corner;
      corner = this.bottomRightCorner;
      builder.bottomRightCorner = corner;
      builder.topEdge = this.topEdge;
      builder.rightEdge = this.rightEdge;
      builder.bottomEdge = this.bottomEdge;
      builder.leftEdge = this.leftEdge;
      builder.topLeftCornerSize = this.topLeftCornerSize;
      builder.topRightCornerSize = this.topRightCornerSize;
      builder.bottomLeftCornerSize = this.bottomLeftCornerSize;
      builder.bottomRightCornerSize = this.bottomRightCornerSize;
      return builder;
   }

   /**
    * Replaces all four edges with new fixed treatments of the same size, and leaves the corners
    * untouched.
    */
   public final void setEdgeSize(float size) {
      this.topEdge = new FixedEdgeTreatment(size);
      this.rightEdge = new FixedEdgeTreatment(size);
      this.bottomEdge = new FixedEdgeTreatment(size);
      this.leftEdge = new FixedEdgeTreatment(size);
   }

   /**
    * Leaves all twelve fields null, so every slot must be assigned before the model is used.
    */
   public ShapeModel(int unused) {
   }
}
