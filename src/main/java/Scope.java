/*
 * A named scope with its own symbol table and a link to the enclosing scope. declare rejects a
 * second symbol with the same name in this scope by throwing a parser RecognitionException. It
 * then walks every enclosing scope up to the root and prints a shadow warning for each one that
 * already holds that name. Clones get their own copy of the symbol table but share the parent.
 */
import antlr.RecognitionException;

import java.io.PrintWriter;

public abstract class Scope implements Cloneable {
    private SymbolTable symbols;
    private String name;
    private Scope parent;

    public Scope(String scopeName, Scope parent) {
        this.name = scopeName;
        // The table's name and its scope name are both set to the scope's name.
        symbols = new SymbolTable(scopeName, scopeName);
        this.parent = parent;
    }

    final public SymbolTable getSymbols() { return symbols; }

    final protected void setSymbols(SymbolTable table) { symbols = table; }

    /**
     * Symbols match by name only, so redeclaring a name with a different type still throws.
     */
    final public void declare(Symbol sym, PrintWriter out) throws RecognitionException {
        if (!symbols.addSymbol(sym))
            throw new RecognitionException("DECLARATION ERROR " + sym.getName());
        // Warn for every enclosing scope that already declares the same name
        Scope parentScope = parent;
        while (parentScope != null) {
            if (parentScope.symbols.containsSymbol(sym))
                out.println("SHADOW WARNING " + sym.getName());
            parentScope = parentScope.parent;
        }
    }

    final public Symbol[] listSymbols() { return symbols.getSymbols(); }

    final public String getName() { return name; }

    final public void setParent(Scope newParent) {
        parent = newParent;
    }

    final public Scope getParent() { return parent; }

    public Object clone() {
        Scope copy;
        try {
            copy = (Scope) super.clone();
        }
        catch (CloneNotSupportedException badClone) {
            // If cloning fails, the original object is returned, not a copy.
            return this;
        }
        copy.name = name;
        // The table is copied so that declaring into the clone does not change the original.
        copy.symbols = symbols.copy();
        copy.parent = parent;
        return copy;
    }
}
