/*
 * Function that casts its input to ChainInput and returns whatever ChainBuilder.build makes from
 * that input, the three stored functions and step objects picked by kind.
 */
package unnamed;

import java.util.function.Function;

public final class ChainedFunction implements Function {
   public final int kind;
   public final Function first;
   public final Function second;
   public final Function third;

   public ChainedFunction(Function first, Function second, Function third, int kind) {
      this.kind = kind;
      this.first = first;
      this.second = second;
      this.third = third;
   }

   @Override
   public final Object apply(Object input) {
      int kind = this.kind;
      Function first = this.first;
      Function second = this.second;
      Function third = this.third;
      ChainInput chainInput;
      // Any non-zero kind uses step tag 2, a ChainStepC over second and no final step; zero uses
      // tag 1, a ChainStepA over first and second, and a ChainStepB(0) as the last argument.
      if (kind != 0) {
         chainInput = (ChainInput) input;
         return ChainBuilder.build(chainInput, first, new ChainStep(chainInput, 2), new ChainStepC(second, chainInput), second, third, null, null);
      } else {
         chainInput = (ChainInput) input;
         return ChainBuilder.build(chainInput, first, new ChainStep(chainInput, 1), new ChainStepA(first, chainInput, second), second, third, null, new ChainStepB(0));
      }
   }
}
