/**
 * A block scope for a function, created with the program scope as its parent and cloned the way
 * Scope clones.
 */
final public class FunctionScope extends BlockScope {
    public FunctionScope(String scopeName, Program parent) {
        super(scopeName, parent);
    }

    final public Object clone() {
        return super.clone();
    }
}
