/*
 * A scope that keeps each child scope at most once and makes itself the parent of any child added
 * to it.
 */
import java.util.Vector;

public class BlockScope extends Scope {
    private Vector children;

    public BlockScope(String scopeName, Scope parent) {
        super(scopeName, parent);
        children = new Vector();
    }

    final public void addChild(Scope child) {
        if (!children.contains(child)) {
            children.add(child);
            // Vector.contains checks with equals. Scope does not override equals, so only the same
            // object counts as already added.
            if (!child.getParent().equals(this)) {
                child.setParent(this);
            }
        }
    }

    public Object clone() {
        return super.clone();
    }
}
