/*
 * Serves as a NodeCoordinator for a layout node: it measures by running the node's measure policy
 * over its child measurables, draws and hit-tests the node's placed children, and answers
 * intrinsic sizes and alignment lines. Drawing walks the sorted children in list order, while hit
 * testing walks the same list from the end, so the last-drawn child is tried first. The lookahead
 * delegate is optional: it is created in the constructor only when the node has a lookahead root,
 * or later by ensureLookaheadDelegateCreated, and when present it answers alignment-line queries.
 */
package unnamed;

public final class LayoutBoundsWrapper extends NodeCoordinator {
    public final LayoutModifierDelegate layoutDelegate;
    public LayoutNodeDelegate nodeDelegate;
    /**
     * Built once and shared by every instance, with stroke width 1 and Colors.boundsColor; used
     * only when the owner shows layout bounds.
     */
    public static final Paint boundsPaint;

    static {
        Paint paint = Closeables.createPaint();
        paint.setColor(Colors.boundsColor);
        paint.setStrokeWidth(1.0F);
        paint.setStyle(1);
        boundsPaint = paint;
    }

    public LayoutBoundsWrapper(LayoutNodeModifier layoutNode) {
        super(layoutNode);
        LayoutModifierDelegate delegate = new LayoutModifierDelegate();
        delegate.aggregateChildKindSet = 0;
        this.layoutDelegate = delegate;
        delegate.coordinator = this;
        // Without a lookahead root the delegate stays null until ensureLookaheadDelegateCreated
        // builds it, so getLookaheadDelegate may return null.
        if (layoutNode.lookaheadRoot != null) {
            this.nodeDelegate = new LayoutNodeDelegate((NodeCoordinator)this);
        } else {
            this.nodeDelegate = null;
        }
    }

    @Override
    public final void ensureLookaheadDelegateCreated() {
        if (this.nodeDelegate == null) {
            this.nodeDelegate = new LayoutNodeDelegate((NodeCoordinator)this);
        }
    }

    @Override
    public final Delegate getLookaheadDelegate() {
        return this.nodeDelegate;
    }

    @Override
    public final LayoutModifierNode getTail() {
        return this.layoutDelegate;
    }

    @Override
    public final int minIntrinsicHeight(int width) {
        // Intrinsics come from the node's intrinsics policy, given the outer coordinator and child
        // measurables of the context's node; the other three intrinsic methods follow the same
        // steps.
        LayoutCtx ctx = layoutNode.intrinsicsPolicy();
        MeasureResult policy = ctx.measurePolicy();
        LayoutNodeModifier node = (LayoutNodeModifier)ctx.layoutNode;
        return policy.minIntrinsicHeight(node.nodes.outerCoordinator, node.childMeasurables(), width);
    }

    @Override
    public final void hitTestChild(HitTarget hitTestSource, long pointerPosition, HitResult hitTestResult, int pointerType, boolean isInLayer) {
        boolean shouldHitTest;
        LayoutNodeModifier layoutNode = this.layoutNode;
        // Pointer input always hit-tests; the semantics search (kind 12) skips this node's
        // children when its semantics config isClearing.
        switch (hitTestSource.kind) {
            case 12:
                Modifier config = (Modifier)layoutNode.semanticsConfig();
                shouldHitTest = config == null || !config.isClearing;
                break;
            default:
                shouldHitTest = true;
                break;
        }

        if (shouldHitTest) {
            boolean hitTestFilled;

            // Outside the bounds, only pointerType 1 can still hit, through the minimum touch
            // target, and such a hit clears isInLayer for the children's tests; any other type
            // outside the bounds tests no children.
            if (this.isPointerInBounds(pointerPosition)) {
                hitTestFilled = true;
            } else if (pointerType == 1) {
                float touchTargetDistance = this.distanceInMinimumTouchTarget(pointerPosition, this.minimumTouchTargetSize());
                // finite distance: absolute bits below those of infinity
                int distanceAbsBits = Float.floatToRawIntBits(touchTargetDistance) & Integer.MAX_VALUE;
                hitTestFilled = distanceAbsBits < 2139095040;
                if (hitTestFilled) {
                    isInLayer = false;
                }
            } else {
                hitTestFilled = false;
            }

            if (hitTestFilled) {
                // hitDepth is saved here and restored after the loop, so changes made while
                // testing children do not outlast this call.
                int savedHitDepth = hitTestResult.hitDepth;
                NodeArray children = layoutNode.sortedChildren();
                Object[] elements = children.content;
                int count = children.size;

                childLoop:
                for (int idx = count - 1; idx >= 0; idx--) {
                    LayoutNodeModifier child = (LayoutNodeModifier)elements[idx];
                    if (!child.isPlaced()) {
                        continue;
                    }

                    // A semantics search recurses through the child's hitTestSemantics; otherwise
                    // the position is mapped into the child's outer coordinator and tested as
                    // pointer input.
                    switch (hitTestSource.kind) {
                        case 12:
                            child.hitTestSemantics(pointerPosition, hitTestResult, pointerType, isInLayer);
                            break;
                        default:
                            NodeHolder holder = child.nodes;
                            long childPosition = holder.outerCoordinator.fromParentPosition(pointerPosition);
                            NodeCoordinator coordinator = holder.outerCoordinator;
                            coordinator.hitTest(NodeCoordinator.pointerInputSource, childPosition, hitTestResult, pointerType, isInLayer);
                            break;
                    }

                    long bestHitDistance = hitTestResult.findBestHitDistance();
                    float hitDistance = HitDistances.distance(bestHitDistance);
                    // After each child, a best hit with negative distance, inside the layer and
                    // outside the extended bounds ends the search over siblings. The only
                    // exception is a node matching mask 16 under that child that shares pointer
                    // input with its siblings.
                    if (hitDistance < 0.0F
                        && HitDistances.isInLayer(bestHitDistance)
                        && !HitDistances.isInExtendedBounds(bestHitDistance)) {
                        LayoutModifierNode head = child.nodes.outerCoordinator.headNode(NodeKinds.mask(16));
                        if (head == null || !head.isAttached) {
                            // With no attached head node matching mask 16, the sibling loop stops
                            // at this child.
                            break;
                        }
                        int filterMask;
                        if (head.node.isAttached) {
                            filterMask = 16;
                        } else {
                            Errors.illegalState("visitLocalDescendants called on an unattached node");
                            filterMask = 16;
                        }
                        LayoutModifierNode node = head.node;
                        if ((node.aggregateChildKindSet & 16) != 0) {
                            while (node != null) {
                                if ((node.kindSet & 16) != 0) {
                                    LayoutModifierNode current = node;
                                    NodeArray stack = null;

                                    // Depth-first walk over matching nodes. A DelegatingNode with
                                    // exactly one matching delegate moves current to it without
                                    // using the stack, while two or more matches are all pushed:
                                    // matches A and B push A, then B, and the walk continues from
                                    // whatever is popped.
                                    while (current != null) {
                                        if (current instanceof PointerInputNode) {
                                            boolean isLast = ((PointerInputNode)current).sharesPointerInputWithSiblings();
                                            if (isLast) {
                                                // The sibling search resumes with hitDepth set to
                                                // the last recorded hit index; the depth saved
                                                // before the loop is still restored at the end.
                                                hitTestResult.hitDepth = hitTestResult.values.size - 1;
                                                continue childLoop;
                                            }
                                        } else if ((current.kindSet & filterMask) != 0 && current instanceof DelegatingNode) {
                                            LayoutModifierNode inner = ((DelegatingNode)current).delegate;
                                            int matchCount = 0;

                                            while (inner != null) {
                                                if ((inner.kindSet & filterMask) != 0) {
                                                    matchCount++;

                                                    if (matchCount == 1) {
                                                        current = inner;
                                                    } else {
                                                        if (stack == null) {
                                                            stack = new NodeArray(new LayoutModifierNode[16]);
                                                        }

                                                        if (current != null) {
                                                            stack.add(current);
                                                            current = null;
                                                        }

                                                        stack.add(inner);
                                                    }
                                                }

                                                inner = inner.child;
                                            }

                                            if (matchCount == 1) {
                                                continue;
                                            }
                                        }

                                        // With no single match, or a node that does not delegate,
                                        // the next pending node is taken from the stack.
                                        current = PlatformKeyEvents.pop(stack);
                                    }
                                }

                                node = node.child;
                            }
                        }
                        break;
                    }
                }

                hitTestResult.hitDepth = savedHitDepth;
            }
        }
    }

    @Override
    public final int minIntrinsicWidth(int height) {
        LayoutCtx ctx = layoutNode.intrinsicsPolicy();
        MeasureResult policy = ctx.measurePolicy();
        LayoutNodeModifier node = (LayoutNodeModifier)ctx.layoutNode;
        return policy.minIntrinsicWidth(node.nodes.outerCoordinator, node.childMeasurables(), height);
    }

    @Override
    public final Placeable measure(long constraints) {
        // Constraints are recorded before measuring, and each child's measuredByParent is reset to
        // NotUsed before the policy runs; then the result is stored and onMeasured runs.
        this.setMeasurementConstraints(constraints);
        LayoutNodeModifier layoutNode = this.layoutNode;
        NodeArray children = layoutNode.childNodes();
        Object[] elements = children.content;
        int count = children.size;

        for (int idx = 0; idx < count; idx++) {
            ((LayoutNodeModifier)elements[idx]).layoutDelegate.measurePassDelegate.measuredByParent = NotUsed.NotUsed;
        }

        this.setMeasureResult(layoutNode.measurePolicy.measure(this, layoutNode.childMeasurables(), constraints));
        this.onMeasured();
        return this;
    }

    @Override
    public final int maxIntrinsicWidth(int height) {
        LayoutCtx ctx = layoutNode.intrinsicsPolicy();
        MeasureResult policy = ctx.measurePolicy();
        LayoutNodeModifier node = (LayoutNodeModifier)ctx.layoutNode;
        return policy.maxIntrinsicWidth(node.nodes.outerCoordinator, node.childMeasurables(), height);
    }

    @Override
    public final int maxIntrinsicHeight(int width) {
        LayoutCtx ctx = layoutNode.intrinsicsPolicy();
        MeasureResult policy = ctx.measurePolicy();
        LayoutNodeModifier node = (LayoutNodeModifier)ctx.layoutNode;
        return policy.maxIntrinsicHeight(node.nodes.outerCoordinator, node.childMeasurables(), width);
    }

    @Override
    public final void performDraw(Canvas canvas, GraphicsLayer graphicsLayer) {
        LayoutNodeModifier layoutNode = this.layoutNode;
        ParcelavbleNodeCreater owner = NodeOwners.requireOwner(layoutNode);
        NodeArray children = layoutNode.sortedChildren();
        Object[] elements = children.content;
        int count = children.size;

        // Placed children are drawn in sorted order before the bounds outline, so the outline lies
        // on top of them.
        for (int idx = 0; idx < count; idx++) {
            LayoutNodeModifier child = (LayoutNodeModifier)elements[idx];
            if (child.isPlaced()) {
                child.draw(canvas, graphicsLayer);
            }
        }

        if (owner.getShowLayoutBounds()) {
            // measuredSize packs the width in the upper 32 bits and the height in the lower 32;
            // the rectangle is inset by half a unit on each edge, so width 100 and height 40 give
            // (0.5, 0.5, 99.5, 39.5).
            long size = this.measuredSize;
            float left = 0.5F;
            float top = 0.5F;
            int widthInt = (int)(size >> 32);
            float right = (float)widthInt - 0.5F;
            int heightInt = (int)(size & 4294967295L);
            float bottom = (float)heightInt - 0.5F;
            canvas.drawRect(left, top, right, bottom, LayoutBoundsWrapper.boundsPaint);
        }
    }

    @Override
    public final void placeAt(long position, float zIndex, Observer layerBlock) {
        this.placeSelf(position, zIndex, layerBlock);
        // A shallow placement positions this coordinator without telling the measure-pass delegate
        // that the node was placed.
        if (this.isShallowPlacing) return;

        LayoutNodeModifier layoutNode = this.layoutNode;
        Owner delegate = layoutNode.layoutDelegate.measurePassDelegate;
        delegate.onNodePlaced();
    }

    @Override
    public final int calculateAlignmentLine(Key alignmentLine) {
        // When a lookahead delegate is present it answers alone; otherwise the line is computed
        // from this node's measure-pass delegate.
        LayoutNodeDelegate lookahead = this.nodeDelegate;
        if (lookahead != null) {
            return lookahead.calculateAlignmentLine(alignmentLine);
        }

        LayoutNodeModifier layoutNode = this.layoutNode;
        Owner measureDelegate = layoutNode.layoutDelegate.measurePassDelegate;
        Mode state = measureDelegate.nodeDelegate.layoutState;
        Measurement lines = measureDelegate.alignmentLines;

        // During measuring, the use is recorded against the parent's measurement, and dirty lines
        // also mark layout and alignment lines pending; in any other state, the use is recorded
        // against the parent's layout.
        if (state == Mode.Measuring) {
            lines.usedDuringParentMeasurement = true;
            if (lines.dirty) {
                measureDelegate.layoutPending = true;
                measureDelegate.alignmentLinesPending = true;
            }
        } else {
            lines.usedDuringParentLayout = true;
        }

        Placement inner = measureDelegate.innerCoordinator();
        // The flag is restored to its previous value rather than to false, so a nested query does
        // not end an outer query's alignment placement.
        boolean previous = inner.isPlacingForAlignment;
        inner.isPlacingForAlignment = true;
        measureDelegate.layoutChildren();
        inner.isPlacingForAlignment = previous;

        Integer result = (Integer)lines.lastCalculation.get(alignmentLine);
        if (result != null) {
            return result.intValue();
        }

        // A line the children did not provide yields Integer.MIN_VALUE.
        return Integer.MIN_VALUE;
    }
}
