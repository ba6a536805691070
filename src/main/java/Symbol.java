/**
 * A named, typed entry with an optional value, which printTiny writes out for STRING symbols.
 * Equality looks only at the name, so two symbols with the same name and different types are
 * equal, and SymbolTable relies on this to find duplicates.
 */
final public class Symbol implements Cloneable {
    private String name;
    private String type;
    private String value;
    public Symbol(String symbolName, String symbolType) {
        name = symbolName;
        type = symbolType;
        // With no value given, the value is the empty string, never null.
        value = "";
    }

    public Symbol(String symbolName, String symbolType, String symbolValue) {
        this(symbolName, symbolType);
        value = symbolValue;
    }

    final public Object clone() {
        return new Symbol(name, type, value);
    }

    final public String getName() { return name;  }

    final public String getType() { return type; }

    final public void setType(String symbolType) { type = symbolType; }

    final public String getValue() { return value; }

    final public String toString() {
        // The type check ignores case, so "STRING" and "String" both show the value.
        if (type.equalsIgnoreCase("String"))
            return "name " + name + " type " + type + " value " + value;
        else
            return "name " + name + " type " + type;
    }

    final public boolean equals(Object other) {
        if (other != null && (other instanceof Symbol) && name.equals(((Symbol)other).name))
            return true;
        return false;
    }

}
