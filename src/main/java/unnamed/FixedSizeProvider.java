/*
 * Node factory that gives every ValueNode it creates the same stored int. Equality and hash depend
 * only on that int.
 */
package unnamed;

public final class FixedSizeProvider implements NodeFactory {
    public final int value;

    public FixedSizeProvider(int value) {
        this.value = value;
    }

    @Override
    public NodeBase createNode(NodeContext context) {
        ValueNode node = new ValueNode();
        node.value = this.value;
        return node;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FixedSizeProvider && ((FixedSizeProvider) other).value == this.value;
    }

    @Override
    public int hashCode() {
        // Returning the value itself keeps hashCode consistent with equals, which compares only
        // value.
        return this.value;
    }
}
