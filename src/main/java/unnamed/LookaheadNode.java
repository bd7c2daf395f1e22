/*
 * A modifier node that records whether it has been placed and maps lookahead results into its own
 * coordinates. resolveLookaheadResult works only after onLayoutChanged has set placed, and no code
 * here ever clears that flag.
 */
package unnamed;

public final class LookaheadNode extends LayoutModifierNode implements Measurable, Placed {
    public LookaheadScope scope;
    public boolean placed;

   /**
    * Runs the wrapped callback inside coroutineScope, returning the suspension marker when
    * suspended and Unit otherwise, so the scope's own result is discarded.
    */
   @Override
   public final Object awaitLookahead(NodeCoordinator coordinator, Block onLookaheadAvailable, BaseContinuation $completion) {
      ProviderLambda wrappedLookaheadAvailable = new ProviderLambda(this, coordinator, onLookaheadAvailable, 1);
      Object result = ComposeLambdas.coroutineScope(new ResponderCoroutine(this, coordinator, onLookaheadAvailable, wrappedLookaheadAvailable, (BaseContinuation)null, 0), $completion);
      return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
   }

   @Override
   public final void onLayoutChanged(Coordinates nodeCoordinator) {
      this.placed = true;
   }

   /**
    * Returns null unless this node is attached and placed, the scope's tail is attached and the
    * block yields a result; that result is then shifted by the top-left of the scope's bounding
    * box in this node's coordinator.
    */
   public static final Result resolveLookaheadResult(LookaheadNode thisNode, NodeCoordinator currentPlacementScope, Block block) {
      if (thisNode.isAttached && thisNode.placed) {
         NodeCoordinator lookaheadCoordinator = PlatformKeyEvents.findCoordinator((LayoutModifierNode)thisNode);
         NodeCoordinator node = currentPlacementScope.getTail().isAttached ? currentPlacementScope : null;
         if (node != null) {
            Result lookaheadResult = (Result)block.invoke();
            if (lookaheadResult != null) {
               return lookaheadResult.translate(lookaheadCoordinator.localBoundingBoxOf(node, false).topLeft());
            }
         }
      }

      return null;
   }


   @Override
   public final boolean isTransparent() {
      return false;
   }


}
