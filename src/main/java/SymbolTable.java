import java.util.Vector;

/**
 * An ordered list of symbols in which each name appears at most once. getSymbols, copy and
 * findSymbol hand out clones, so a caller changing a returned Symbol, for example through setType,
 * does not change the table.
 */
final public class SymbolTable {
    private String scopeName;
    private String name;
    private Vector symbols;

    public SymbolTable(String tableName, String scopeName) {
        symbols = new Vector();
        name = tableName;
        this.scopeName = scopeName;
    }

    final public boolean addSymbol(Symbol newSymbol) {
        // contains uses Symbol.equals, so a symbol whose name is already present is refused and
        // false is returned.
        if (!symbols.contains(newSymbol)) {
            symbols.addElement(newSymbol);
            return true;
        }
        return false;
    }

    final public Symbol[] getSymbols() {
        Symbol[] symbolArray = new Symbol[symbols.size()];
        for (int i = 0; i < symbols.size(); i++)
            symbolArray[i] = (Symbol)((Symbol)symbols.elementAt(i)).clone();
        return symbolArray;
    }

    final public SymbolTable copy() {
        SymbolTable table = new SymbolTable(scopeName, name);
        for (int i = 0; i < symbols.size(); i++)
            table.symbols.addElement(((Symbol)symbols.elementAt(i)).clone());
        return table;
    }

    final public boolean containsSymbol(Symbol searchSymbol) { return symbols.contains(searchSymbol); }

    /**
     * Returns a copy of the first symbol with this name, or null when there is none.
     */
    final public Symbol findSymbol(String name) {
        for (int i = 0; i < symbols.size(); i++) {
                if (((Symbol)symbols.elementAt(i)).getName().equals(name))
                    return (Symbol)((Symbol)symbols.elementAt(i)).clone();
        }
        return null;
    }

    final public Object clone() {
        return copy();
    }
}
