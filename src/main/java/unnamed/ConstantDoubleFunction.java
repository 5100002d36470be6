/*
 * Function that returns its stored double whatever the input is; both kind branches behave the
 * same.
 */
package unnamed;

import java.util.function.Function;

public final class ConstantDoubleFunction implements Function {
   public final int kind;
   public final double value;

   public ConstantDoubleFunction(int kind, double value) {
      this.kind = kind;
      this.value = value;
   }

   @Override
   public final Object apply(Object input) {
      // The input is cast to Double, so non-Double input throws ClassCastException, while null
      // passes.
      switch(this.kind) {
      case 0:
         double result = this.value;
         Double ignored = (Double)input;
         return result;
      default:
         result = this.value;
         ignored = (Double)input;
         return result;
      }
   }
}
