/*
 * Parses a small block-structured language from a token stream, using one token of lookahead. In
 * the same pass it declares names into scopes and appends Instruction objects to a Program.
 * parseProgram is the single entry point: it creates the Program from the program name, then
 * descends through declarations, functions, statement lists and expressions, each a method that
 * matches tokens in order and leaves its piece of syntax tree in the inherited returnAST field.
 * Expression methods return an Instruction whose result names where the value lives; they either
 * append the instructions they build at once or, when given a Vector, collect them there for
 * later. The temporary, label and block counters, the warnings writer and program are shared by
 * every method, so generated names are unique only within one parser instance, and getProgram
 * returns the result once parseProgram has finished.
 */
import antlr.ASTFactory;
import antlr.ASTPair;
import antlr.LLkParser;
import antlr.MismatchedTokenException;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Vector;

/**
 * Every rule method follows one pattern: it clears returnAST, adds each matched token and each
 * sub-rule's tree to a local ASTPair, and finally stores that pair's root in returnAST. A caller
 * must read returnAST right after each sub-rule call and before calling another rule, because the
 * next rule overwrites it. Tokens are examined through LA(1) for the type and LT(1) for the token.
 * A wrong token ends the parse with MismatchedTokenException from match or NoViableAltException
 * from a switch default, and nothing here catches either.
 */
public final class MicroParser extends LLkParser {
    // token types, indices into _tokenNames
    private static final int PROGRAM = 4;
    /**
     * The values run from 4 to 40 and each equals the position of its name in _tokenNames; the
     * switches compare them with LA(1), so the token stream must use exactly these numbers.
     */
    private static final int BEGIN = 5;
    private static final int END = 6;
    private static final int FUNCTION = 7;
    private static final int READ = 8;
    private static final int WRITE = 9;
    private static final int IF = 10;
    private static final int ELSE = 11;
    private static final int FI = 12;
    private static final int FOR = 13;
    private static final int ROF = 14;
    private static final int CONTINUE = 15;
    private static final int BREAK = 16;
    private static final int RETURN = 17;
    private static final int INT = 18;
    private static final int VOID = 19;
    private static final int STRING = 20;
    private static final int FLOAT = 21;
    private static final int INTLITERAL = 22;
    private static final int FLOATLITERAL = 23;
    private static final int IDENTIFIER = 24;
    private static final int ASSIGN = 25;
    private static final int SEMICOLON = 26;
    private static final int STRINGLITERAL = 27;
    private static final int COMMA = 28;
    private static final int LPAREN = 29;
    private static final int RPAREN = 30;
    private static final int PLUS = 31;
    private static final int MINUS = 32;
    private static final int MULTIPLY = 33;
    private static final int DIVIDE = 34;
    private static final int LESS_THAN = 35;
    private static final int GREATER_THAN = 36;
    private static final int EQUAL_TO = 37;
    private static final int NOT_EQUAL_TO = 38;
    private static final int LESS_EQUAL = 39;
    private static final int GREATER_EQUAL = 40;

    /**
     * Created in parseProgram when the program name is matched; the rules below it append
     * instructions here and look names up through getSymbols, so they only work when reached from
     * parseProgram after that point.
     */
    private Program program;

    /**
     * Starts at 1 and newTemp post-increments it, so the first temporary is $T1 and the next $T2;
     * it is never reset, so temporaries are numbered across all functions of the program.
     */
    private int tempCount = 1;

    /**
     * Starts at 0 and newLabel pre-increments it, so the first label is label1; each IF statement
     * takes two labels and each FOR three.
     */
    private int labelCount = 0;

    /**
     * Gives each then, else and loop block its number when its BlockScope is created, in source
     * order, starting with BLOCK 1.
     */
    private int blockCount = 1;

    /**
     * Where declare prints its SHADOW WARNING lines; it flushes on each line, so the warnings come
     * before the listings that Micro prints.
     */
    private PrintWriter warnings = new PrintWriter(System.out, true);

    /**
     * Returns a fresh temporary name; it is the result of every literal load and every arithmetic
     * instruction.
     */
    private String newTemp() {
        return "$T" + tempCount++;
    }

    /**
     * Returns a fresh label name such as label1, unique within this parser.
     */
    private String newLabel() {
        return "label" + ++labelCount;
    }

    /**
     * Returns null until parseProgram has matched the program name; the Program has its functions
     * added only once parseProgram returns normally.
     */
    public final Program getProgram() {
        return program;
    }

    /**
     * Index i holds the display name of token type i, so PROGRAM, at 4, sits at index 4 and
     * GREATER_EQUAL, at 40, at index 40; the base parser reads it through tokenNames to name
     * tokens. The last three names have no constant in this class, and no rule here matches them.
     */
    private static final String _tokenNames[] = { "<0>", "EOF", "<2>", "NULL_TREE_LOOKAHEAD", "PROGRAM", "BEGIN", "END",
            "FUNCTION", "READ", "WRITE", "IF", "ELSE", "FI", "FOR", "ROF", "CONTINUE", "BREAK", "RETURN", "INT",
            "VOID", "STRING", "FLOAT", "INTLITERAL", "FLOATLITERAL", "IDENTIFIER", "ASSIGN", "SEMICOLON",
            "STRINGLITERAL", "COMMA", "LPAREN", "RPAREN", "PLUS", "MINUS", "MULTIPLY", "DIVIDE", "LESS_THAN",
            "GREATER_THAN", "EQUAL_TO", "NOT_EQUAL_TO", "LESS_EQUAL", "GREATER_EQUAL", "Whitespace", "NUM", "COMMENT" };

    /**
     * k is the lookahead depth handed to LLkParser, and every decision here looks only at LA(1).
     * The constructor installs the token names and the factory that every rule uses to turn tokens
     * into tree nodes.
     */
    private MicroParser(TokenStream lexer, int k) {
        super(lexer, k);
        tokenNames = _tokenNames;
        tokenTypeToASTClassMap = null;
        astFactory = new ASTFactory(null);
    }

    /**
     * Fixes lookahead at one token, which is all the rules below consult.
     */
    public MicroParser(TokenStream lexer) {
        this(lexer, 1);
    }

    /**
     * Matches PROGRAM, the identifier, BEGIN, the global declarations, the functions and END, in
     * that order. The Program has to exist before BEGIN, because parseDeclarations declares
     * globals into it and each function scope is built with it as parent.
     */
    public final void parseProgram() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST program_AST = null;
        AST id_AST = null;

        // The node is created from LT(1) before match is called, because match consumes that
        // token; this create-then-match order is repeated for every matched token in the file.
        AST tmp = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, tmp);
        match(PROGRAM);

        // BEGIN rule parseIdentifier
        parseIdentifier();
        // returnAST still holds the identifier node here, and its text becomes the Program's name
        // just below.
        id_AST = returnAST;
        astFactory.addASTChild(currentAST, returnAST);
        // END rule parseIdentifier

        // build program
        program = new Program(id_AST.getText());

        tmp = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, tmp);
        match(BEGIN);

        // BEGIN BLOCK rule parseProgramBody
        returnAST = null;
        // The declarations and functions are gathered in this separate pair, and its root is then
        // added to the program tree as a single child.
        ASTPair currentAST2 = new ASTPair();

        // BEGIN rule parseDeclarations
        parseDeclarations(program);
        // The Program is passed as the Scope, so global variables are declared into it, with any
        // shadow warnings, before any function header is read.
        astFactory.addASTChild(currentAST2, returnAST);
        // END rule parseDeclarations

        // functions are collected here and added to the program afterwards
        Vector functions = new Vector();

        // BEGIN rule parseFunctions
        parseFunctions(functions, program);
        // Each FunctionScope is added to the Program only after every function has parsed, in
        // source order; if any function throws, the exception leaves the Program with none of
        // them.
        astFactory.addASTChild(currentAST2, returnAST);
        // END rule parseFunctions

        for (int i = 0; i < functions.size(); i++)
            program.addFunction((FunctionScope) (functions.elementAt(i)));

        returnAST = currentAST2.root;
        astFactory.addASTChild(currentAST, returnAST);
        // END BLOCK rule parseProgramBody

        tmp = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, tmp);
        match(END);
        // The finished tree for the whole program is left in returnAST; callers get only the
        // Program object, through getProgram.
        program_AST = currentAST.root;
        returnAST = program_AST;
    }

    /**
     * Matches exactly one IDENTIFIER and leaves it as a one-node tree in returnAST; callers take
     * the name from that node's getText.
     */
    private void parseIdentifier() throws MismatchedTokenException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST id_AST = null;

        AST id = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, id);
        match(IDENTIFIER);
        id_AST = currentAST.root;
        returnAST = id_AST;
    }

    /**
     * Declares one run of INT/FLOAT or STRING declarations into scope, then recurses while the
     * lookahead is in _tokenSet_1, so several runs may follow one another. When the next token may
     * start a statement or a function, or may close a block, nothing is consumed and returnAST
     * ends null. Any other token throws NoViableAltException.
     */
    private void parseDeclarations(Scope scope) throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST decls_AST = null;

        switch (LA(1)) {
        case INT:
        case FLOAT: {

            // BEGIN rule parseVarDecl
            Vector vars = new Vector();
            // The Symbols of the whole run, up to the first token that is neither INT nor FLOAT,
            // are collected here first and declared only after the run has parsed.
            parseVarDecl(vars);
            // parseVarDecls is entered only if the lookahead is in _tokenSet_1; otherwise the
            // declaration just parsed is rejected before any of its names are declared.
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseVarDecl

            if (_tokenSet_1.member(LA(1))) {
                // BEGIN rule parseVarDecls
                parseVarDecls(vars);
                astFactory.addASTChild(currentAST, returnAST);
                // END rule parseVarDecls
            }
            else {
                throw new NoViableAltException(LT(1), getFilename());
            }

            // process vars
            for (int i = 0; i < vars.size(); i++)
                scope.declare((Symbol) (vars.elementAt(i)), warnings);

            // Every name of the finished run is now declared in scope, warning on standard output
            // of any enclosing declaration, before the next run or any statement is parsed.
            if (_tokenSet_1.member(LA(1))) {
                // BEGIN rule parseDeclarations
                parseDeclarations(scope);
                astFactory.addASTChild(currentAST, returnAST);
                // END rule parseDeclarations
            }
            else if (_tokenSet_2.member(LA(1))) {
            }
            else {
                // The lookahead neither continues the declarations nor belongs to _tokenSet_2, so
                // the names just declared stay in scope but the parse ends here.
                throw new NoViableAltException(LT(1), getFilename());
            }

            decls_AST = currentAST.root;
            break;
        }

        // None of these tokens is consumed, since they belong to whatever follows the
        // declarations; an empty declaration section leaves returnAST null and declares nothing.
        case END:
        case FI:
        case ELSE:
        case ROF:
        case IDENTIFIER:
        case READ:
        case WRITE:
        case FOR:
        case IF:
        case RETURN:
        case CONTINUE:
        case BREAK:
        case FUNCTION: {

            // BEGIN rule parseEpsilon
            parseEpsilon();
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseEpsilon

            decls_AST = currentAST.root;
            break;
        }
        // A STRING run is handled like the INT/FLOAT run: it is parsed whole into vars, then
        // declared in source order before the lookahead decides whether another run follows.
        case STRING: {

            // BEGIN rule parseStringDecl
            Vector vars = new Vector();
            parseStringDecl(vars);
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseStringDecl

            if (_tokenSet_1.member(LA(1))) {
                // BEGIN rule parseStringDecls
                parseStringDecls(vars);
                astFactory.addASTChild(currentAST, returnAST);
                // END rule parseStringDecls
            }
            else {
                throw new NoViableAltException(LT(1), getFilename());
            }

            // process vars
            for (int i = 0; i < vars.size(); i++)
                scope.declare((Symbol) (vars.elementAt(i)), warnings);

            // Same three-way choice as after an INT/FLOAT run: recurse for another run, stop on a
            // _tokenSet_2 token, or fail.
            if (_tokenSet_1.member(LA(1))) {
                // BEGIN rule parseDeclarations
                parseDeclarations(scope);
                astFactory.addASTChild(currentAST, returnAST);
                // END rule parseDeclarations
            }
            else if (_tokenSet_2.member(LA(1))) {
            }
            else {
                throw new NoViableAltException(LT(1), getFilename());
            }

            decls_AST = currentAST.root;
            break;
        }
        // Reached for any token that can neither start a declaration nor follow one.
        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        returnAST = decls_AST;
    }

    /**
     * Matches STRING, an identifier, := and a literal, then a semicolon, and adds one Symbol
     * holding the name, the type STRING and the literal's text as its value. The Symbol is added
     * only after the semicolon matches, so a declaration that fails partway adds nothing to vars.
     */
    private void parseStringDecl(Vector vars) throws MismatchedTokenException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST dcl_AST = null;
        AST id_AST = null;
        AST value_AST = null;

        AST tmp = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, tmp); // STRING
        match(STRING);

        // BEGIN rule parseIdentifier
        parseIdentifier();
        id_AST = returnAST;
        astFactory.addASTChild(currentAST, returnAST);
        // END rule parseIdentifier

        tmp = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, tmp); // :=
        match(ASSIGN);

        // The literal gets its own pair so that its node can be kept in value_AST, whose text
        // becomes the Symbol's value.
        ASTPair currentAST2 = new ASTPair();
        AST tmp2 = null;
        tmp2 = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST2, tmp2); // STRINGLITERAL
        match(STRINGLITERAL);
        value_AST = currentAST2.root;
        astFactory.addASTChild(currentAST, currentAST2.root);

        tmp = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, tmp); // ;
        match(SEMICOLON);

        // process string decl
        vars.addElement(new Symbol(id_AST.getText(), "STRING", value_AST.getText()));
        dcl_AST = currentAST.root;
        returnAST = dcl_AST;
    }

    /**
     * Continues a STRING run: each call either parses one more STRING declaration and recurses,
     * or, on a _tokenSet_1 token, consumes nothing and ends the run.
     */
    private void parseStringDecls(Vector vars) throws MismatchedTokenException, NoViableAltException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST dcls_AST = null;

        if (LA(1) == STRING) {
            // BEGIN rule parseStringDecl
            parseStringDecl(vars);
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseStringDecl

            if (_tokenSet_1.member(LA(1))) {
                // BEGIN rule parseStringDecls
                parseStringDecls(vars);
                astFactory.addASTChild(currentAST, returnAST);
                // END rule parseStringDecls
            }
            else {
                throw new NoViableAltException(LT(1), getFilename());
            }

            dcls_AST = currentAST.root;
        }
        else if (_tokenSet_1.member(LA(1))) {
            // BEGIN rule parseEpsilon
            parseEpsilon();
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseEpsilon

            dcls_AST = currentAST.root;
        }
        else {
            throw new NoViableAltException(LT(1), getFilename());
        }
        returnAST = dcls_AST;
    }

    /**
     * Parses one typed declaration such as INT a, b; and appends one Symbol per name to vars. The
     * type is read first into a placeholder Symbol, and parseIdList copies it into each name's
     * Symbol.
     */
    private void parseVarDecl(Vector vars) throws MismatchedTokenException, NoViableAltException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST dcl_AST = null;

        // Starts with an empty name and type; parseType fills in the type string.
        Symbol type = new Symbol("", "");

        // BEGIN rule parseType
        parseType(type);
        astFactory.addASTChild(currentAST, returnAST);
        // END rule parseType

        // BEGIN rule parseIdList
        parseIdList(type, vars);
        astFactory.addASTChild(currentAST, returnAST);
        // END rule parseIdList

        AST tmp = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, tmp); // ;
        match(SEMICOLON);

        dcl_AST = currentAST.root;
        returnAST = dcl_AST;
    }

    /**
     * Continues an INT/FLOAT run the same way parseStringDecls continues a STRING run. Only INT or
     * FLOAT extends it; any other token either ends the run through _tokenSet_1 or is rejected.
     */
    private void parseVarDecls(Vector vars) throws MismatchedTokenException, NoViableAltException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST dcls_AST = null;

        if (LA(1) == INT || LA(1) == FLOAT) {
            // BEGIN rule parseVarDecl
            parseVarDecl(vars);
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseVarDecl

            if (_tokenSet_1.member(LA(1))) {
                // BEGIN rule parseVarDecls
                parseVarDecls(vars);
                astFactory.addASTChild(currentAST, returnAST);
                // END rule parseVarDecls
            }
            else {
                throw new NoViableAltException(LT(1), getFilename());
            }

            dcls_AST = currentAST.root;
        }
        else if (_tokenSet_1.member(LA(1))) {
            // BEGIN rule parseEpsilon
            parseEpsilon();
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseEpsilon

            dcls_AST = currentAST.root;
        }
        else {
            throw new NoViableAltException(LT(1), getFilename());
        }
        returnAST = dcls_AST;
    }

    /**
     * Matches nothing and consumes no token; it only leaves returnAST null, which the caller then
     * passes to addASTChild like any other sub-rule result.
     */
    private void parseEpsilon() {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST epsilon_AST = null;
        epsilon_AST = currentAST.root;
        returnAST = epsilon_AST;
    }

    /**
     * Matches INT or FLOAT and writes the type name into the given Symbol, which serves as an
     * output parameter; any other token, VOID and STRING among them, throws NoViableAltException.
     */
    private void parseType(Symbol type) throws MismatchedTokenException, NoViableAltException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST type_AST = null;

        switch (LA(1)) {
        case INT: {
            AST tmp = astFactory.create(LT(1));
            astFactory.addASTChild(currentAST, tmp);
            match(INT);
            // The READ, WRITE and factor code later compares these exact strings against FLOAT and
            // STRING.
            type.setType("INT");
            type_AST = currentAST.root;
            break;
        }
        case FLOAT: {
            AST tmp = astFactory.create(LT(1));
            astFactory.addASTChild(currentAST, tmp);
            match(FLOAT);
            type.setType("FLOAT");
            type_AST = currentAST.root;
            break;
        }
        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        returnAST = type_AST;
    }

    /**
     * Matches a comma-separated list of identifiers and appends one Symbol per name, in source
     * order, each typed with type.getType(). READ and WRITE pass a placeholder with an empty type,
     * so only the names of their Symbols matter.
     */
    private void parseIdList(Symbol type, Vector vars) throws MismatchedTokenException, NoViableAltException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST idl_AST = null;
        AST id_AST = null;

        // BEGIN rule parseIdentifier
        parseIdentifier();
        // The first name is added before the tail is parsed, which keeps vars in the same order as
        // the source.
        id_AST = returnAST;
        astFactory.addASTChild(currentAST, returnAST);
        // END rule parseIdentifier

        vars.addElement(new Symbol(id_AST.getText(), type.getType()));

        // BEGIN rule parseIdListTail
        parseIdListTail(type, vars);
        astFactory.addASTChild(currentAST, returnAST);
        // END rule parseIdListTail

        idl_AST = currentAST.root;
        returnAST = idl_AST;
    }

    /**
     * Each comma adds one name and recurses. RPAREN or SEMICOLON ends the list without being
     * consumed, which covers both READ/WRITE lists and declarations. Example: a, b, c gives
     * Symbols a, b and c, and three tail calls, the last one empty.
     */
    private void parseIdListTail(Symbol type, Vector vars) throws MismatchedTokenException, NoViableAltException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST idl_AST = null;
        AST id_AST = null;

        switch (LA(1)) {
        case COMMA: {
            AST tmp = astFactory.create(LT(1));
            astFactory.addASTChild(currentAST, tmp);
            match(COMMA);

            // BEGIN rule parseIdentifier
            parseIdentifier();
            id_AST = returnAST;
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseIdentifier

            vars.addElement(new Symbol(id_AST.getText(), type.getType()));

            // BEGIN rule parseIdListTail
            parseIdListTail(type, vars);
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseIdListTail

            idl_AST = currentAST.root;
            break;
        }
        case RPAREN:
        case SEMICOLON: {
            // BEGIN rule parseEpsilon
            parseEpsilon();
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseEpsilon

            idl_AST = currentAST.root;
            break;
        }
        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        returnAST = idl_AST;
    }

    /**
     * Matches the type and name of one parameter and appends its Symbol to vars; unlike a
     * declaration, a parameter takes exactly one name.
     */
    private void parseParamDecl(Vector vars) throws MismatchedTokenException, NoViableAltException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST p_AST = null;
        AST id_AST = null;

        Symbol type = new Symbol("", "");

        // BEGIN rule parseType
        parseType(type);
        astFactory.addASTChild(currentAST, returnAST);
        // END rule parseType

        // BEGIN rule parseIdentifier
        parseIdentifier();
        id_AST = returnAST;
        astFactory.addASTChild(currentAST, returnAST);
        // END rule parseIdentifier

        // process parameter decl
        vars.addElement(new Symbol(id_AST.getText(), type.getType()));
        p_AST = currentAST.root;
        returnAST = p_AST;
    }

    /**
     * Each comma introduces one more parameter and recurses; RPAREN ends the list and is left for
     * parseFunction to match.
     */
    private void parseParamDeclTail(Vector vars) throws MismatchedTokenException, NoViableAltException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST pt_AST = null;

        switch (LA(1)) {
        case COMMA: {
            AST tmp = astFactory.create(LT(1));
            astFactory.addASTChild(currentAST, tmp);
            match(COMMA);

            // BEGIN rule parseParamDecl
            parseParamDecl(vars);
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseParamDecl

            // BEGIN rule parseParamDeclTail
            parseParamDeclTail(vars);
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseParamDeclTail

            pt_AST = currentAST.root;
            break;
        }
        case RPAREN: {
            // BEGIN rule parseEpsilon
            parseEpsilon();
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseEpsilon

            pt_AST = currentAST.root;
            break;
        }
        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        returnAST = pt_AST;
    }

    /**
     * Matches FUNCTION, a return type, the name and a parenthesized parameter list, then BEGIN,
     * declarations, statements and END. A FunctionScope named after the function, with program as
     * parent, is created once the header ends. The body's declarations and statements use that
     * scope, and it is appended to functions only after END matches.
     */
    private void parseFunction(Vector functions, Program program) throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST f_AST = null;
        AST id_AST = null;
        AST tmp = null;

        // Vector of parameter definitions
        Vector params = new Vector();

        // Parse function header

        tmp = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, tmp);
        match(FUNCTION);

        // BEGIN BLOCK rule parseFuncReturnType
        returnAST = null;
        ASTPair currentAST2 = new ASTPair();

        // INT, FLOAT or VOID is accepted as the return type; STRING and any other token throw
        // NoViableAltException.
        switch (LA(1)) {
        case INT:
        case FLOAT: {
            // BEGIN rule parseType
            parseType(new Symbol("", ""));
            astFactory.addASTChild(currentAST2, returnAST);
            // END rule parseType
            break;
        }
        // parseType has no VOID branch, so VOID is matched here directly.
        case VOID: {
            AST tmp2 = astFactory.create(LT(1));
            astFactory.addASTChild(currentAST2, tmp2);
            match(VOID);
            break;
        }
        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        returnAST = currentAST2.root;
        astFactory.addASTChild(currentAST, returnAST);
        // END BLOCK rule parseFuncReturnType

        // BEGIN rule parseIdentifier
        parseIdentifier();
        id_AST = returnAST;
        astFactory.addASTChild(currentAST, returnAST);
        // END rule parseIdentifier

        tmp = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, tmp);
        match(LPAREN);

        // An empty list goes straight to RPAREN; otherwise the first parameter must start with INT
        // or FLOAT.
        switch (LA(1)) {
        case INT:
        case FLOAT: {
            // BEGIN BLOCK rule parseParamDeclList
            returnAST = null;
            ASTPair currentAST4 = new ASTPair();

            // BEGIN rule parseParamDecl
            parseParamDecl(params);
            astFactory.addASTChild(currentAST4, returnAST);
            // END rule parseParamDecl

            // BEGIN rule parseParamDeclTail
            parseParamDeclTail(params);
            astFactory.addASTChild(currentAST4, returnAST);
            // END rule parseParamDeclTail

            returnAST = currentAST4.root;
            astFactory.addASTChild(currentAST, returnAST);
            // END BLOCK rule parseParamDeclList
            break;
        }
        case RPAREN: {
            break;
        }
        default:
            throw new NoViableAltException(LT(1), getFilename());
        }

        tmp = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, tmp);
        match(RPAREN);

        // Process header: build a new function scope

        FunctionScope scope = new FunctionScope(id_AST.getText(), program);

        // Parameters are declared in their written order before any body declaration, so a local
        // that reuses a parameter's name is declared into a scope that already holds it.
        for (int i = 0; i < params.size(); i++)
            scope.declare((Symbol) (params.elementAt(i)), warnings);

        tmp = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, tmp); // BEGIN
        match(BEGIN);

        // BEGIN BLOCK rule parseFunctionBody
        returnAST = null;
        // Local declarations go into the same FunctionScope as the parameters, and the statements
        // that follow are parsed with that scope, so the IF and FOR blocks inside the body become
        // its children.
        ASTPair currentAST5 = new ASTPair();

        // BEGIN rule parseDeclarations
        parseDeclarations(scope);
        astFactory.addASTChild(currentAST5, returnAST);
        // END rule parseDeclarations

        // BEGIN rule parseStatementList
        parseStatementList(scope);
        // The body's instructions are appended to program, not to the scope, so each function's
        // code follows that of the function before it in one sequence.
        astFactory.addASTChild(currentAST5, returnAST);
        // END rule parseStatementList

        returnAST = currentAST5.root;
        astFactory.addASTChild(currentAST, returnAST);
        // END BLOCK rule parseFunctionBody

        tmp = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, tmp); // END
        // If anything up to here throws, scope is never added to functions and the exception
        // propagates out of parseProgram.
        match(END);

        // we've just parsed the function body, now save it
        functions.addElement(scope);

        f_AST = currentAST.root;
        returnAST = f_AST;
    }

    /**
     * Parses zero or more functions, recursing after each one while the lookahead is FUNCTION or
     * END; the list ends when END is next, and END is left for parseProgram to match. Any other
     * token, before or after a function, throws NoViableAltException.
     */
    private void parseFunctions(Vector functions, Program program) throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST functions_AST = null;

        switch (LA(1)) {
        case FUNCTION: {

            // BEGIN rule parseFunction
            parseFunction(functions, program);
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseFunction

            if (LA(1) == END || LA(1) == FUNCTION) {
                // BEGIN rule parseFunctions
                parseFunctions(functions, program);
                astFactory.addASTChild(currentAST, returnAST);
                // END rule parseFunctions
            }
            else if (LA(1) == END) {
            }
            else {
                throw new NoViableAltException(LT(1), getFilename());
            }

            functions_AST = currentAST.root;
            break;
        }
        case END: {

            // BEGIN rule parseEpsilon
            parseEpsilon();
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseEpsilon

            functions_AST = currentAST.root;
            break;
        }
        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        returnAST = functions_AST;
    }

    /**
     * Parses a function body or an IF branch: one or more statements, or none when the lookahead
     * is END, ELSE or FI. The first statement goes to parseStatementBody and the rest to
     * parseStatementRest, which accepts the same tokens. CONTINUE, BREAK and ROF fall to the
     * default and throw.
     */
    private void parseStatementList(BlockScope scope) throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST s_AST = null;

        switch (LA(1)) {
        case IDENTIFIER:
        case READ:
        case WRITE:
        case IF:
        case FOR:
        case RETURN: {

            // BEGIN rule parseStatementBody
            parseStatementBody(scope);
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseStatementBody

            // BEGIN rule parseStatementRest
            parseStatementRest(scope);
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseStatementRest

            s_AST = currentAST.root;
            break;
        }
        case END:
        case ELSE:
        case FI: {

            // BEGIN rule parseEpsilon
            parseEpsilon();
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseEpsilon

            s_AST = currentAST.root;
            break;
        }
        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        returnAST = s_AST;
    }

    /**
     * One statement: a simple statement, an IF or a FOR. The IF is handled inline, and its
     * branches use parseStatementList, so BREAK and CONTINUE are rejected inside them.
     */
    private void parseStatementBody(BlockScope scope) throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST s_BODY_AST = null;

        // The simple forms share one entry, and parseSimpleStatement switches on the same token
        // again; IF is parsed right here and FOR goes to parseFor.
        switch (LA(1)) {
        case IDENTIFIER:
        case READ:
        case WRITE:
        case RETURN: {
            // BEGIN rule parseSimpleStatement
            parseSimpleStatement();
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseSimpleStatement

            s_BODY_AST = currentAST.root;
            break;
        }
        case IF: {
            // BEGIN BLOCK rule parseIf

            final BlockScope outer = scope;
            AST tmp;
            returnAST = null;
            ASTPair currentAST2 = new ASTPair();
            // outer is the enclosing scope; the then and else blocks both become its children
            // rather than nesting in each other.
            tmp = astFactory.create(LT(1)); // IF
            astFactory.addASTChild(currentAST2, tmp);
            match(IF);

            tmp = astFactory.create(LT(1)); // (
            astFactory.addASTChild(currentAST2, tmp);
            match(LPAREN);

            // BEGIN rule parseCondition
            Instruction instr = parseCondition();
            astFactory.addASTChild(currentAST2, returnAST);
            // END rule parseCondition

            tmp = astFactory.create(LT(1)); // )
            astFactory.addASTChild(currentAST2, tmp);
            match(RPAREN);

            // create a block scope for the then part
            final BlockScope thenBlock = new BlockScope("BLOCK " + blockCount++, outer);
            // The then block takes its number before its body is parsed, so any blocks nested in
            // it are numbered after it, and the else block after those.
            outer.addChild(thenBlock);

            // create two new labels for an "if" statement 
            // – ELSE label, and END IF label

            final String elselabel = newLabel();
            // The else label is taken first, so it always has the smaller number of the pair;
            // labels of nested statements come later.
            final String endlabel = newLabel();

            // parseCondition has already appended the condition's operand instructions, and the
            // branch follows them, aimed at the else label. Example, for the first IF of a parse,
            // IF (a < b): the labels are label1 and label2 and the op is GE with a and b, so
            // execution moves to label1 when a is not less than b.
            instr.setResult(elselabel);
            program.appendInstruction(instr);

            // Declarations are parsed into the then block only when the lookahead is in
            // _tokenSet_0; a _tokenSet_3 token goes straight to the statements, and any other
            // token throws.
            if (_tokenSet_0.member(LA(1))) {
                // BEGIN rule parseDeclarations
                parseDeclarations(thenBlock);
                astFactory.addASTChild(currentAST2, returnAST);
                // END rule parseDeclarations
            }
            else if (!_tokenSet_3.member(LA(1))) {
                throw new NoViableAltException(LT(1), getFilename());
            }

            // BEGIN rule parseStatementList
            parseStatementList(thenBlock);
            astFactory.addASTChild(currentAST2, returnAST);
            // END rule parseStatementList

            program.appendInstruction(new Instruction("JUMP", endlabel));

            // BEGIN BLOCK rule parseElse
            returnAST = null;
            AST tmp2;
            ASTPair currentAST3 = new ASTPair();

            // The else label is placed even when there is no ELSE, so the branch always has a
            // target. The layout is: branch, then part, JUMP end, LABEL else, the else part and
            // JUMP end when present, LABEL end.
            program.appendInstruction(new Instruction("LABEL", elselabel));

            switch (LA(1)) {
            case ELSE: {
                tmp2 = astFactory.create(LT(1));
                astFactory.addASTChild(currentAST3, tmp2); // else
                match(ELSE);

                // create a block scope for the else part
                final BlockScope elseBlock = new BlockScope("BLOCK " + blockCount++, outer);
                // The else block is another child of outer, not of the then block.
                outer.addChild(elseBlock);

                // The same optional-declarations test as in the then part, with its own pair of
                // lookahead sets.
                if (_tokenSet_4.member(LA(1))) {
                    // BEGIN rule parseDeclarations
                    parseDeclarations(elseBlock);
                    astFactory.addASTChild(currentAST3, returnAST);
                    // END rule parseDeclarations
                }
                else if (!_tokenSet_6.member(LA(1))) {
                    throw new NoViableAltException(LT(1), getFilename());
                }

                // BEGIN rule parseStatementList
                parseStatementList(elseBlock);
                astFactory.addASTChild(currentAST3, returnAST);
                // END rule parseStatementList

                program.appendInstruction(new Instruction("JUMP", endlabel));
                break;
            }
            // With no ELSE, nothing is consumed here and FI is matched below.
            case FI: {
                // BEGIN rule parseEpsilon
                parseEpsilon();
                astFactory.addASTChild(currentAST3, returnAST);
                // END rule parseEpsilon

                break;
            }
            default:
                throw new NoViableAltException(LT(1), getFilename());
            }
            returnAST = currentAST3.root;
            astFactory.addASTChild(currentAST2, returnAST);
            // END BLOCK rule parseElse

            tmp = astFactory.create(LT(1)); // FI
            astFactory.addASTChild(currentAST2, tmp);
            match(FI);

            // The end label is appended after FI matches, after everything either branch emitted.
            program.appendInstruction(new Instruction("LABEL", endlabel));

            returnAST = currentAST2.root;
            astFactory.addASTChild(currentAST, returnAST);
            // END BLOCK rule parseIf

            s_BODY_AST = currentAST.root;
            break;
        }
        // parseFor gets the current scope, which becomes the parent of the loop's block.
        case FOR: {
            // BEGIN rule parseFor
            parseFor(scope);
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseFor
            s_BODY_AST = currentAST.root;
            break;
        }
        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        returnAST = s_BODY_AST;
    }

    /**
     * Parses zero or more further statements after the first, using the same token choices as
     * parseStatementList; the recursion depth grows by one per statement.
     */
    private void parseStatementRest(BlockScope scope) throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST s_REST_AST = null;

        switch (LA(1)) {
        case IDENTIFIER:
        case READ:
        case WRITE:
        case FOR:
        case IF:
        case RETURN: {

            // BEGIN rule parseStatementBody
            parseStatementBody(scope);
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseStatementBody

            // BEGIN rule parseStatementRest
            parseStatementRest(scope);
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseStatementRest

            s_REST_AST = currentAST.root;
            break;
        }
        case END:
        case FI:
        case ELSE: {
            // BEGIN rule parseEpsilon
            parseEpsilon();
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseEpsilon

            s_REST_AST = currentAST.root;
            break;
        }
        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        returnAST = s_REST_AST;
    }

    /**
     * Handles assignment, READ, WRITE and RETURN, each ending with a semicolon. It takes no scope,
     * so names are looked up only through program's symbols.
     */
    private void parseSimpleStatement() throws MismatchedTokenException, NoViableAltException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST s_simple_AST = null;
        AST assign_AST = null;
        AST tmp2 = null;
        AST read_AST = null;
        AST s0_AST = null;

        switch (LA(1)) {
        case IDENTIFIER: {
            // BEGIN BLOCK rule parseAssign
            ASTPair currentAST2 = new ASTPair();
            Instruction instr = null;
            // With vars null, the operand instructions are appended as they are built, while the
            // store is only returned. It is appended after the semicolon matches, so it follows
            // its operands.
            instr = parseAssign(null);
            assign_AST = returnAST;
            astFactory.addASTChild(currentAST2, returnAST);

            tmp2 = astFactory.create(LT(1));
            astFactory.addASTChild(currentAST2, tmp2); // ;
            match(SEMICOLON);

            program.appendInstruction(instr);
            s0_AST = currentAST2.root;
            astFactory.addASTChild(currentAST, currentAST2.root);

            // END BLOCK rule parseAssign
            break;
        }
        case READ: {
            ASTPair currentAST3 = new ASTPair();
            AST tmp3;

            tmp3 = astFactory.create(LT(1)); // read
            astFactory.addASTChild(currentAST3, tmp3);
            match(READ);

            tmp3 = astFactory.create(LT(1)); // (
            astFactory.addASTChild(currentAST3, tmp3);
            match(LPAREN);

            // The READ list is parsed with a placeholder type, so vars holds names only, and each
            // name is then looked up.
            Vector vars = new Vector();
            // BEGIN rule parseIdList
            parseIdList(new Symbol("", ""), vars);
            read_AST = returnAST;
            astFactory.addASTChild(currentAST3, returnAST);
            // END rule parseIdList

            tmp3 = astFactory.create(LT(1)); // )
            astFactory.addASTChild(currentAST3, tmp3);
            match(RPAREN);

            tmp3 = astFactory.create(LT(1)); // ;
            astFactory.addASTChild(currentAST3, tmp3);
            match(SEMICOLON);

            // process read statement

            for (int i = 0; i < vars.size(); i++) {
                Symbol s = (Symbol) (vars.elementAt(i));
                // Each name is looked up in program's symbols. A FLOAT or STRING symbol sets the
                // matching flag, and a found symbol supplies the result name; an unknown name is
                // used as written, with no flag.
                Symbol var = program.getSymbols().findSymbol(s.getName());
                Instruction instr = new Instruction();
                if (var != null) {
                    if (var.getType().equals("FLOAT")) {
                        instr.setFloatFlag(true);
                    }
                    else if (var.getType().equals("STRING")) {
                        instr.setStringFlag(true);
                    }
                    instr.setResult(var.getName());
                }
                else
                    instr.setResult(s.getName());
                // selectRead runs after the flags are set, so it sees the variable's type; one
                // read instruction is appended per name, in list order.
                instr.selectRead();
                program.appendInstruction(instr);
            }

            s0_AST = currentAST3.root;
            astFactory.addASTChild(currentAST, currentAST3.root);
            break;
        }
        case WRITE: {
            // BEGIN rule parseWrite
            parseWrite();
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseWrite
            break;
        }
        case RETURN: {
            // BEGIN BLOCK rule parseReturn

            ASTPair currentAST5 = new ASTPair();
            AST tmp5;

            tmp5 = astFactory.create(LT(1)); // return
            astFactory.addASTChild(currentAST5, tmp5);
            match(RETURN);

            // BEGIN rule parseExpression
            parseExpression(null);
            // parseExpression(null) appends the expression's operand instructions right away.
            assign_AST = returnAST;
            astFactory.addASTChild(currentAST5, returnAST);
            // END rule parseExpression

            tmp5 = astFactory.create(LT(1)); // ;
            astFactory.addASTChild(currentAST5, tmp5);
            match(SEMICOLON);

            s0_AST = currentAST5.root;
            astFactory.addASTChild(currentAST, currentAST5.root);

            // END BLOCK rule parseReturn
            break;
        }
        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        s_simple_AST = currentAST.root;
        returnAST = s_simple_AST;
    }

    /**
     * Emits a loop in this order: init, LABEL start, the condition's branch to exit, body, LABEL
     * continue, the increment's collected instructions, the increment's store, JUMP start, LABEL
     * exit. The increment comes before the body in the source but must run after it, so
     * parseAssign is given vars for it and its pieces are appended only after ROF.
     */
    private void parseFor(BlockScope scope) throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        Vector vars = new Vector();
        AST f_AST = null;
        AST init_AST = null;
        AST assign_AST = null;

        AST tmp = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, tmp);
        match(FOR);

        tmp = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, tmp);
        match(LPAREN);

        // BEGIN BLOCK rule parseForInit
        returnAST = null;
        ASTPair currentAST2 = new ASTPair();
        Instruction instr = null;

        switch (LA(1)) {
        case IDENTIFIER: {
            // The init assignment is parsed with vars null, so its operand instructions are
            // appended now, before the start label, and run once.
            instr = parseAssign(null);
            astFactory.addASTChild(currentAST2, returnAST);
            break;
        }
        case SEMICOLON: {
            // BEGIN rule parseEpsilon
            parseEpsilon();
            astFactory.addASTChild(currentAST2, returnAST);
            // END rule parseEpsilon
            break;
        }
        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        init_AST = currentAST2.root;
        returnAST = init_AST;

        astFactory.addASTChild(currentAST, returnAST);
        // END BLOCK rule parseForInit

        // process for initialization
        program.appendInstruction(instr);

        // loop start, increment (continue target) and loop exit labels
        final String startLabel = newLabel();
        // The labels are taken in start, continue, exit order; the first FOR of a parse gets
        // label1, label2 and label3.
        final String continueLabel = newLabel();
        final String exitLabel = newLabel();

        // create a block scope for the for statement
        BlockScope forBlock = new BlockScope("BLOCK " + blockCount++, scope);
        // The loop block becomes a child of the enclosing scope and takes the next block number
        // before the body is parsed.
        scope.addChild(forBlock);

        // The start label comes before the condition's operand instructions, so they are
        // recomputed on every pass, not just once.
        program.appendInstruction(new Instruction("LABEL", startLabel));

        tmp = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, tmp);
        match(SEMICOLON);

        // BEGIN rule parseCondition
        Instruction condition = parseCondition();
        astFactory.addASTChild(currentAST, returnAST);
        // END rule parseCondition

        tmp = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, tmp);
        match(SEMICOLON);

        // process condition

        condition.setResult(exitLabel);
        // The branch leaves the loop, since its op is already the negated comparison: i < n is
        // stored as GE and jumps to the exit label once i reaches n.
        program.appendInstruction(condition);

        // BEGIN BLOCK rule parseForAssign
        returnAST = null;
        ASTPair currentAST3 = new ASTPair();
        Instruction increment = null;

        switch (LA(1)) {
        case IDENTIFIER: {
            // Because vars is given, each literal load and arithmetic instruction of the increment
            // goes into vars instead of program; only the returned store still needs appending.
            increment = parseAssign(vars);
            astFactory.addASTChild(currentAST3, returnAST);
            break;
        }
        case RPAREN: {
            // BEGIN rule parseEpsilon
            parseEpsilon();
            astFactory.addASTChild(currentAST3, returnAST);
            // END rule parseEpsilon
            break;
        }
        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        assign_AST = currentAST3.root;
        returnAST = assign_AST;

        astFactory.addASTChild(currentAST, returnAST);
        // END BLOCK rule parseForAssign

        tmp = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, tmp);
        match(RPAREN);

        // The body may start with declarations into forBlock when the lookahead is in _tokenSet_5;
        // a _tokenSet_8 token skips to the statements.
        if (_tokenSet_5.member(LA(1))) {
            // BEGIN rule parseDeclarations
            parseDeclarations(forBlock);
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseDeclarations
        }
        else if (!_tokenSet_8.member(LA(1))) {
            throw new NoViableAltException(LT(1), getFilename());
        }

        // BEGIN rule parseLoopStatementList
        parseLoopStatementList(forBlock, exitLabel, continueLabel);
        // The body receives the exit label for BREAK and the continue label for CONTINUE; IFs
        // inside pass them on, and a nested FOR makes its own.
        astFactory.addASTChild(currentAST, returnAST);
        // END rule parseLoopStatementList

        tmp = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, tmp); // ROF
        match(ROF);

        // CONTINUE jumps here, so it skips the rest of the body but still runs the increment.
        program.appendInstruction(new Instruction("LABEL", continueLabel));

        for (Iterator j = vars.iterator(); j.hasNext();) {
            // Example, FOR (i := 0; i < n; i := i + 1) in a fresh parser: the init appended STOREI
            // 0 $T1 and the store of $T1 into i. The increment collected STOREI 1 $T2 and the add
            // of i and $T2 into $T3. Those two are appended here after LABEL label2, then come the
            // store of $T3 into i, JUMP label1 and LABEL label3.
            program.appendInstruction((Instruction) j.next());
        }

        program.appendInstruction(increment);
        // The back jump re-enters at the start label, where the condition is tested again; BREAK
        // and a failed condition both land on the exit label just after it.
        program.appendInstruction(new Instruction("JUMP", startLabel));
        program.appendInstruction(new Instruction("LABEL", exitLabel));

        f_AST = currentAST.root;
        returnAST = f_AST;
    }

    /**
     * Matches WRITE, a parenthesized list of names and a semicolon, and appends one write
     * instruction per name, with flags and result chosen by the same lookup as READ.
     */
    private void parseWrite() throws MismatchedTokenException, NoViableAltException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST write_AST = null;

        AST tmp = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, tmp);
        match(WRITE);

        tmp = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, tmp); // (
        match(LPAREN);

        Vector vars = new Vector();
        // BEGIN rule parseIdList
        parseIdList(new Symbol("", ""), vars);
        astFactory.addASTChild(currentAST, returnAST);
        // END rule parseIdList

        tmp = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, tmp); // )
        match(RPAREN);

        tmp = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, tmp); // ;
        match(SEMICOLON);

        // process write statement

        for (int i = 0; i < vars.size(); i++) {
            Symbol s = (Symbol) (vars.elementAt(i));
            Symbol var = program.getSymbols().findSymbol(s.getName());
            Instruction instr = new Instruction();
            if (var != null) {
                if (var.getType().equals("FLOAT")) {
                    instr.setFloatFlag(true);
                }
                else if (var.getType().equals("STRING")) {
                    instr.setStringFlag(true);
                }
                instr.setResult(var.getName());
            }
            else
                instr.setResult(s.getName());
            // selectWrite runs after the flags are set, so it sees the variable's type.
            instr.selectWrite();
            program.appendInstruction(instr);
        }

        write_AST = currentAST.root;
        returnAST = write_AST;
    }

    /**
     * Matches an identifier, := and an expression, and returns, without appending, a store of the
     * expression's result into the name. Callers choose when to append it: right after the
     * semicolon for a statement, at once for a FOR init, after the body for a FOR increment. vars
     * is passed down to every factor and operator below.
     */
    private Instruction parseAssign(Vector vars) throws MismatchedTokenException, NoViableAltException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST assign_AST = null;
        AST id_AST = null;
        AST tmp = null;

        // BEGIN rule parseIdentifier
        parseIdentifier();
        id_AST = returnAST;
        astFactory.addASTChild(currentAST, returnAST);
        // END rule parseIdentifier

        tmp = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, tmp); // :=
        match(ASSIGN);

        // BEGIN rule parseExpression
        Instruction expr = parseExpression(vars);
        astFactory.addASTChild(currentAST, returnAST);
        // END rule parseExpression

        // process assign statement

        Instruction assign = new Instruction("STOREI", expr.getResult(), id_AST.getText());
        // The store takes the expression's float flag, which is set when any operand involved was
        // a FLOAT variable or literal; selectStore runs after that, so it sees the flag.
        assign.setFloatFlag(expr.getFloatFlag());
        assign.selectStore();
        assign_AST = currentAST.root;
        returnAST = assign_AST;
        return assign;
    }

    /**
     * An expression is a term followed by a tail. The returned Instruction is the one whose result
     * holds the value: the term's own when no + or - follows, otherwise the last add or subtract
     * built.
     */
    private Instruction parseExpression(Vector vars) throws MismatchedTokenException, NoViableAltException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST expr_AST = null;
        Instruction term = null;
        Instruction expr = null;
        Instruction expr_tail = null;

        // BEGIN rule parseTerm
        term = parseTerm(vars);
        astFactory.addASTChild(currentAST, returnAST);
        // END rule parseTerm

        // BEGIN rule parseExpressionTail
        expr_tail = parseExpressionTail(vars, term);
        astFactory.addASTChild(currentAST, returnAST);
        // END rule parseExpressionTail

        expr = expr_tail == null ? term : expr_tail;

        expr_AST = currentAST.root;
        returnAST = expr_AST;
        return expr;
    }

    /**
     * A term is a factor followed by a tail. Because a term is complete before parseExpressionTail
     * sees + or -, * and / bind tighter. Example, a + b * c with the temporary counter at 1: the
     * multiply of b and c into $T1 is built inside the right-hand term, then the add of a and $T1
     * into $T2.
     */
    private Instruction parseTerm(Vector vars) throws MismatchedTokenException, NoViableAltException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST term_AST = null;
        Instruction factor = null;
        Instruction term = null;
        Instruction term_tail = null;

        // BEGIN rule parseFactor
        factor = parseFactor(vars);
        astFactory.addASTChild(currentAST, returnAST);
        // END rule parseFactor

        // BEGIN rule parseTermTail
        term_tail = parseTermTail(vars, factor);
        astFactory.addASTChild(currentAST, returnAST);
        // END rule parseTermTail

        term = term_tail == null ? factor : term_tail;

        term_AST = currentAST.root;
        returnAST = term_AST;
        return term;
    }

    /**
     * left is the value so far. Each + or - builds one instruction from left and the next term
     * into a new temporary, then recurses with that instruction as the new left, so operators
     * group from the left. Example, a - b + c: subtract a and b into $T1, then add $T1 and c into
     * $T2, and the add is returned.
     */
    private Instruction parseExpressionTail(Vector vars, Instruction left) throws MismatchedTokenException, NoViableAltException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST expr_tail_AST = null;
        Instruction right = null;
        Instruction expr_tail = left;

        // Tokens that may follow an expression end the tail; nothing is consumed, and left is
        // returned unchanged.
        switch (LA(1)) {
        case SEMICOLON:
        case COMMA:
        case RPAREN:
        case NOT_EQUAL_TO:
        case EQUAL_TO:
        case GREATER_THAN:
        case LESS_THAN:
        case LESS_EQUAL:
        case GREATER_EQUAL: {
            // BEGIN rule parseEpsilon
            parseEpsilon();
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseEpsilon

            expr_tail_AST = currentAST.root;
            break;
        }
        case PLUS:
        case MINUS: {
            // BLOCK rule parseAddOp

            AST tmp7;
            returnAST = null;
            ASTPair currentAST2 = new ASTPair();
            boolean add = false;

            switch (LA(1)) {
            case PLUS: {
                tmp7 = astFactory.create(LT(1));
                astFactory.addASTChild(currentAST2, tmp7);
                match(PLUS);
                add = true;
                break;
            }
            case MINUS: {
                tmp7 = astFactory.create(LT(1));
                astFactory.addASTChild(currentAST2, tmp7);
                match(MINUS);
                break;
            }
            default:
                throw new NoViableAltException(LT(1), getFilename());
            }

            returnAST = currentAST2.root;
            astFactory.addASTChild(currentAST, returnAST);

            // END BLOCK rule parseAddOp
            // BEGIN rule parseTerm
            right = parseTerm(vars);
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseTerm

            Instruction addop = new Instruction("", left.getResult(), right.getResult(), newTemp());

            // The result is float if either side is; selectAddOrSub is then told whether the token
            // was PLUS, after the flag is set.
            if (left.getFloatFlag() || right.getFloatFlag())
                addop.setFloatFlag(true);
            addop.selectAddOrSub(add);
            // With vars null the instruction is appended now; with a Vector it is collected for
            // later, as for a FOR increment.
            if (vars==null) program.appendInstruction(addop);
            else{
            vars.add(addop);
            }
            expr_tail = addop;

            // BEGIN rule parseExpressionTail
            Instruction next = parseExpressionTail(vars, expr_tail);
            astFactory.addASTChild(currentAST, returnAST);
            // The recursive call returns its left argument when no operator follows, so expr_tail
            // ends as the last operator instruction.
            if (next != null)
                expr_tail = next;
            // END rule parseExpressionTail

            expr_tail_AST = currentAST.root;
            break;
        }
        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        returnAST = expr_tail_AST;

        return expr_tail;
    }

    /**
     * Returns an Instruction describing one operand. An identifier emits no instruction, only a
     * result naming the variable, with its type flags. A literal appends or collects a load into a
     * new temporary, and a parenthesized expression returns the inner expression's instruction.
     */
    private Instruction parseFactor(Vector vars) throws MismatchedTokenException, NoViableAltException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST factor_AST = null;
        AST id_AST = null;

        // Used as is for the identifier case; the literal and parenthesis cases replace it.
        Instruction expr = new Instruction();

        switch (LA(1)) {
        case IDENTIFIER: {
            // BEGIN rule parseIdentifier
            parseIdentifier();
            id_AST = returnAST;
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseIdentifier

            Symbol var = program.getSymbols().findSymbol(id_AST.getText());
            // The lookup goes through program's symbols only; a name not found there is used as
            // written, with neither flag.
            if (var != null) {
                if (var.getType().equals("FLOAT")) {
                    expr.setFloatFlag(true);
                }
                else if (var.getType().equals("STRING")) {
                    expr.setStringFlag(true);
                }
                expr.setResult(var.getName());
            }
            else
                expr.setResult(id_AST.getText());

            // An identifier may be followed by any token that can follow a factor, or by ( for a
            // call.
            switch (LA(1)) {
            case SEMICOLON:
            case COMMA:
            case RPAREN:
            case PLUS:
            case MINUS:
            case MULTIPLY:
            case DIVIDE:
            case LESS_THAN:
            case GREATER_THAN:
            case EQUAL_TO:
            case NOT_EQUAL_TO:
            case LESS_EQUAL:
            case GREATER_EQUAL: {
                break;
            }
            // Each argument is parsed as a full expression with the same vars, so its instructions
            // are appended or collected like any other operand's.
            case LPAREN: {
                // argument list of a call
                AST tmp = astFactory.create(LT(1));
                astFactory.addASTChild(currentAST, tmp);
                match(LPAREN);

                switch (LA(1)) {
                case INTLITERAL:
                case FLOATLITERAL:
                case IDENTIFIER:
                case LPAREN: {
                    // BEGIN BLOCK rule parseExprs
                    returnAST = null;
                    ASTPair currentAST2 = new ASTPair();

                    // BEGIN rule parseExpression
                    parseExpression(vars);
                    astFactory.addASTChild(currentAST2, returnAST);
                    // END rule parseExpression

                    // BEGIN rule parseExprList
                    parseExprList(vars);
                    astFactory.addASTChild(currentAST2, returnAST);
                    // END rule parseExprList

                    returnAST = currentAST2.root;
                    astFactory.addASTChild(currentAST, returnAST);
                    // END BLOCK rule parseExprs
                    break;
                }
                case RPAREN: {
                    break;
                }
                default:
                    throw new NoViableAltException(LT(1), getFilename());
                }

                tmp = astFactory.create(LT(1));
                astFactory.addASTChild(currentAST, tmp);
                match(RPAREN);
                break;
            }
            default:
                throw new NoViableAltException(LT(1), getFilename());
            }

            factor_AST = currentAST.root;
            break;
        }
        case INTLITERAL: {
            Token token = LT(1);
            AST tmp10 = astFactory.create(token);
            astFactory.addASTChild(currentAST, tmp10);
            match(INTLITERAL);

            // Loads the literal's text into a new temporary, for example 5 into $T1 in a fresh
            // parser, and the temporary becomes the operand.
            expr = new Instruction("STOREI", tmp10.getText(), newTemp());
            if (vars == null)
                program.appendInstruction(expr);
            else
                vars.add(expr);

            factor_AST = currentAST.root;
            break;
        }
        case FLOATLITERAL: {
            Token token = LT(1);
            AST tmp11 = astFactory.create(token);
            astFactory.addASTChild(currentAST, tmp11);
            match(FLOATLITERAL);

            // The same load, with STOREF; the float flag is set, so any operator that uses this
            // operand becomes float too.
            expr = new Instruction("STOREF", tmp11.getText(), newTemp());
            expr.setFloatFlag(true);
            if (vars == null)
                program.appendInstruction(expr);
            else
                vars.add(expr);

            factor_AST = currentAST.root;
            break;
        }
        // Parentheses only group: the inner expression's Instruction is returned as this factor,
        // and no extra instruction is emitted.
        case LPAREN: {
            AST tmp12 = astFactory.create(LT(1));
            astFactory.addASTChild(currentAST, tmp12);
            match(LPAREN);

            // BEGIN rule parseExpression
            expr = parseExpression(vars);
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseExpression

            tmp12 = astFactory.create(LT(1));
            astFactory.addASTChild(currentAST, tmp12);
            match(RPAREN);

            factor_AST = currentAST.root;
            break;
        }
        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        returnAST = factor_AST;

        return expr;
    }

    /**
     * Works like parseExpressionTail one level down: each * or / combines left with the next
     * factor into a new temporary and recurses, so a / b * c divides first and then multiplies.
     * Its end set also holds + and -, which is how a term ends inside a sum.
     */
    private Instruction parseTermTail(Vector vars, Instruction left) throws MismatchedTokenException, NoViableAltException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST term_tail_AST = null;
        Instruction right = null;
        Instruction term_tail = left;

        switch (LA(1)) {
        case SEMICOLON:
        case COMMA:
        case RPAREN:
        case PLUS:
        case MINUS:
        case NOT_EQUAL_TO:
        case EQUAL_TO:
        case GREATER_THAN:
        case LESS_THAN:
        case LESS_EQUAL:
        case GREATER_EQUAL: {
            // BEGIN rule parseEpsilon
            parseEpsilon();
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseEpsilon

            term_tail_AST = currentAST.root;
            break;
        }
        case MULTIPLY:
        case DIVIDE: {
            // BLOCK rule parseMulOp

            AST tmp8;
            returnAST = null;
            ASTPair currentAST2 = new ASTPair();
            boolean mul = false;

            switch (LA(1)) {
            case MULTIPLY: {
                tmp8 = astFactory.create(LT(1));
                astFactory.addASTChild(currentAST2, tmp8);
                match(MULTIPLY);
                mul = true;
                break;
            }
            case DIVIDE: {
                tmp8 = astFactory.create(LT(1));
                astFactory.addASTChild(currentAST2, tmp8);
                match(DIVIDE);
                break;
            }
            default:
                throw new NoViableAltException(LT(1), getFilename());
            }

            returnAST = currentAST2.root;
            astFactory.addASTChild(currentAST, returnAST);

            // END BLOCK rule parseMulOp
            // BEGIN rule parseFactor
            right = parseFactor(vars);
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseFactor

            Instruction mulop = new Instruction("", left.getResult(), right.getResult(), newTemp());
            // The result is float if either operand is; selectMulOrDiv is told whether the token
            // was MULTIPLY.
            if (left.getFloatFlag() || right.getFloatFlag())
                mulop.setFloatFlag(true);
            mulop.selectMulOrDiv(mul);

            if (vars == null)
                program.appendInstruction(mulop);

            else
                vars.add(mulop);

            term_tail = mulop;

            // BEGIN rule parseTermTail
            Instruction next = parseTermTail(vars, term_tail);
            astFactory.addASTChild(currentAST, returnAST);
            if (next != null)
                term_tail = next;
            // END rule parseTermTail

            term_tail_AST = currentAST.root;
            break;
        }
        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        returnAST = term_tail_AST;

        return term_tail;
    }

    /**
     * Each comma parses one more argument expression with the same vars and recurses; RPAREN ends
     * the list without being consumed, leaving it for parseFactor.
     */
    private void parseExprList(Vector vars) throws MismatchedTokenException, NoViableAltException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST exprl_AST = null;
        AST tmp9 = null;

        switch (LA(1)) {
        case COMMA: {
            tmp9 = astFactory.create(LT(1));
            astFactory.addASTChild(currentAST, tmp9);
            match(COMMA);

            // BEGIN rule parseExpression
            parseExpression(vars);
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseExpression

            // BEGIN rule parseExprList
            parseExprList(vars);
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseExprList

            exprl_AST = currentAST.root;
            break;
        }
        case RPAREN: {
            // BEGIN rule parseEpsilon
            parseEpsilon();
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseEpsilon

            exprl_AST = currentAST.root;
            break;
        }
        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        returnAST = exprl_AST;
    }

    /**
     * Parses an expression, a comparison and a second expression, and returns an unappended branch
     * instruction. Its op is the negation of the written comparison, arg1 and arg2 are the two
     * results, and the caller sets the target label later. Both sides are parsed with vars null,
     * so their loads and arithmetic are appended before the branch.
     */
    private Instruction parseCondition() throws MismatchedTokenException, NoViableAltException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST cond_AST = null;
        Instruction expr = null;
        Instruction expr2 = null;

        Instruction instr = new Instruction();

        // BEGIN rule parseExpression
        expr = parseExpression(null);
        astFactory.addASTChild(currentAST, returnAST);
        // END rule parseExpression

        // BEGIN BLOCK rule parseCmpOp
        // the stored op is the negated comparison: the branch skips the guarded code
        AST tmp;
        returnAST = null;
        ASTPair currentAST2 = new ASTPair();

        switch (LA(1)) {
        case LESS_THAN: {
            tmp = astFactory.create(LT(1));
            astFactory.addASTChild(currentAST2, tmp);
            match(LESS_THAN);
            // Each comparison maps to its opposite: less than to GE, greater than to LE, equal to
            // NE, not equal to EQ, less-or-equal to GT, greater-or-equal to LT.
            instr.setOp("GE");
            break;
        }
        case GREATER_THAN: {
            tmp = astFactory.create(LT(1));
            astFactory.addASTChild(currentAST2, tmp);
            match(GREATER_THAN);
            instr.setOp("LE");
            break;
        }
        case EQUAL_TO: {
            tmp = astFactory.create(LT(1));
            astFactory.addASTChild(currentAST2, tmp);
            match(EQUAL_TO);
            instr.setOp("NE");
            break;
        }
        case NOT_EQUAL_TO: {
            tmp = astFactory.create(LT(1));
            astFactory.addASTChild(currentAST2, tmp);
            match(NOT_EQUAL_TO);
            instr.setOp("EQ");
            break;
        }
        case LESS_EQUAL: {
            tmp = astFactory.create(LT(1));
            astFactory.addASTChild(currentAST2, tmp);
            match(LESS_EQUAL);
            instr.setOp("GT");
            break;
        }
        case GREATER_EQUAL: {
            tmp = astFactory.create(LT(1));
            astFactory.addASTChild(currentAST2, tmp);
            match(GREATER_EQUAL);
            instr.setOp("LT");
            break;
        }
        default:
            throw new NoViableAltException(LT(1), getFilename());
        }

        returnAST = currentAST2.root;
        astFactory.addASTChild(currentAST, returnAST);
        // END BLOCK rule parseCmpOp

        // BEGIN rule parseExpression
        expr2 = parseExpression(null);
        astFactory.addASTChild(currentAST, returnAST);
        // END rule parseExpression

        instr.setArg1(expr.getResult());
        instr.setArg2(expr2.getResult());
        
        // The branch compares as float when either side is float, for example an INT variable
        // against 2.5.
        if (expr.getFloatFlag() || expr2.getFloatFlag())
            instr.setFloatFlag(true);

        cond_AST = currentAST.root;
        returnAST = cond_AST;
        return instr;
    }

    // Statements of a loop body; breakLabel is the loop exit,
    // continueLabel the label before the increment.
    private void parseLoopStatementList(BlockScope scope, String breakLabel, String continueLabel) throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST loop_AST = null;

        // The statement list of a loop body. Unlike parseStatementList it also takes CONTINUE and
        // BREAK, and it may end at ROF as well as at FI or ELSE.
        switch (LA(1)) {
        case IDENTIFIER:
        case READ:
        case WRITE:
        case RETURN:
        case CONTINUE:
        case BREAK:
        case IF:
        case FOR: {

            // BEGIN BLOCK rule parseLoopStatementBody
            returnAST = null;
            ASTPair currentAST2 = new ASTPair();
            AST tmp;

            // These are the statement forms of a loop body. Simple statements and FOR work as they
            // do outside a loop; IF is repeated here so that its branches come back through this
            // method and keep accepting BREAK and CONTINUE.
            switch (LA(1)) {
            case IDENTIFIER:
            case READ:
            case WRITE:
            case RETURN: {
                // BEGIN rule parseSimpleStatement
                parseSimpleStatement();
                astFactory.addASTChild(currentAST2, returnAST);
                // END rule parseSimpleStatement
                break;
            }
            case IF: {
                // BEGIN BLOCK rule parseLoopIf
                returnAST = null;
                ASTPair currentAST3 = new ASTPair();

                tmp = astFactory.create(LT(1)); // IF
                astFactory.addASTChild(currentAST3, tmp);
                match(IF);

                tmp = astFactory.create(LT(1)); // (
                astFactory.addASTChild(currentAST3, tmp);
                match(LPAREN);

                // BEGIN rule parseCondition
                Instruction instr = parseCondition();
                astFactory.addASTChild(currentAST3, returnAST);
                // END rule parseCondition

                tmp = astFactory.create(LT(1)); // )
                astFactory.addASTChild(currentAST3, tmp);
                match(RPAREN);

                // create a block scope for the then part
                final BlockScope thenBlock = new BlockScope("BLOCK " + blockCount++, scope);
                scope.addChild(thenBlock);

                final String elselabel = newLabel();
                final String endlabel = newLabel();

                // The branch layout matches the IF in parseStatementBody: condition, then part,
                // JUMP end, LABEL else, the optional else part, LABEL end.
                instr.setResult(elselabel);
                program.appendInstruction(instr);

                // Declarations in the then part are optional here too, chosen by _tokenSet_7 and
                // _tokenSet_9.
                if (_tokenSet_7.member(LA(1))) {
                    // BEGIN rule parseDeclarations
                    parseDeclarations(thenBlock);
                    astFactory.addASTChild(currentAST3, returnAST);
                    // END rule parseDeclarations
                }
                else if (!_tokenSet_9.member(LA(1))) {
                    throw new NoViableAltException(LT(1), getFilename());
                }

                // BEGIN rule parseLoopStatementList
                parseLoopStatementList(thenBlock, breakLabel, continueLabel);
                // The enclosing loop's labels are passed on, so a BREAK inside this IF leaves the
                // loop and a CONTINUE goes to its increment.
                astFactory.addASTChild(currentAST3, returnAST);
                // END rule parseLoopStatementList

                program.appendInstruction(new Instruction("JUMP", endlabel));

                // BEGIN BLOCK rule parseLoopElse
                returnAST = null;
                ASTPair currentAST4 = new ASTPair();
                AST tmp2;

                // The else label is placed whether or not an ELSE follows, as it is outside loops.
                program.appendInstruction(new Instruction("LABEL", elselabel));

                switch (LA(1)) {
                case ELSE: {
                    tmp2 = astFactory.create(LT(1));
                    astFactory.addASTChild(currentAST4, tmp2); // else
                    match(ELSE);

                    // create a block scope for the else part
                    final BlockScope elseBlock = new BlockScope("BLOCK " + blockCount++, scope);
                    scope.addChild(elseBlock);

                    if (_tokenSet_10.member(LA(1))) {
                        // BEGIN rule parseDeclarations
                        parseDeclarations(elseBlock);
                        astFactory.addASTChild(currentAST4, returnAST);
                        // END rule parseDeclarations
                    }
                    else if (!_tokenSet_11.member(LA(1))) {
                        throw new NoViableAltException(LT(1), getFilename());
                    }

                    // BEGIN rule parseLoopStatementList
                    parseLoopStatementList(elseBlock, breakLabel, continueLabel);
                    astFactory.addASTChild(currentAST4, returnAST);
                    // END rule parseLoopStatementList

                    program.appendInstruction(new Instruction("JUMP", endlabel));
                    break;
                }
                case FI: {
                    // BEGIN rule parseEpsilon
                    parseEpsilon();
                    astFactory.addASTChild(currentAST4, returnAST);
                    // END rule parseEpsilon
                    break;
                }
                default:
                    throw new NoViableAltException(LT(1), getFilename());
                }
                returnAST = currentAST4.root;
                astFactory.addASTChild(currentAST3, returnAST);
                // END BLOCK rule parseLoopElse

                tmp = astFactory.create(LT(1)); // FI
                astFactory.addASTChild(currentAST3, tmp);
                match(FI);

                program.appendInstruction(new Instruction("LABEL", endlabel));

                returnAST = currentAST3.root;
                astFactory.addASTChild(currentAST2, returnAST);
                // END BLOCK rule parseLoopIf
                break;
            }
            // A nested FOR gets fresh labels from parseFor, so BREAK and CONTINUE inside it refer
            // only to the inner loop.
            case FOR: {
                // BEGIN rule parseFor
                parseFor(scope);
                astFactory.addASTChild(currentAST2, returnAST);
                // END rule parseFor
                break;
            }
            case CONTINUE: {
                tmp = astFactory.create(LT(1));
                astFactory.addASTChild(currentAST2, tmp);
                match(CONTINUE);

                // The jump goes to the label before the increment code, not to the start label, so
                // the increment still runs.
                program.appendInstruction(new Instruction("JUMP", continueLabel));

                tmp = astFactory.create(LT(1));
                astFactory.addASTChild(currentAST2, tmp); // ;
                match(SEMICOLON);
                break;
            }
            case BREAK: {
                tmp = astFactory.create(LT(1));
                astFactory.addASTChild(currentAST2, tmp);
                match(BREAK);

                tmp = astFactory.create(LT(1));
                astFactory.addASTChild(currentAST2, tmp); // ;
                match(SEMICOLON);

                // Leaves the innermost enclosing loop by jumping to its exit label, which follows
                // the back jump.
                program.appendInstruction(new Instruction("JUMP", breakLabel));
                break;
            }
            default:
                throw new NoViableAltException(LT(1), getFilename());
            }
            returnAST = currentAST2.root;
            astFactory.addASTChild(currentAST, returnAST);
            // END BLOCK rule parseLoopStatementBody

            // BEGIN rule parseLoopStatementList
            parseLoopStatementList(scope, breakLabel, continueLabel);
            // The recursion continues with the same scope and labels until FI, ELSE or ROF.
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseLoopStatementList

            loop_AST = currentAST.root;
            break;
        }
        // These tokens end the list without being consumed: FI or ELSE closes an IF inside a loop,
        // and ROF closes the loop itself.
        case FI:
        case ELSE:
        case ROF: {
            // BEGIN rule parseEpsilon
            parseEpsilon();
            astFactory.addASTChild(currentAST, returnAST);
            // END rule parseEpsilon

            loop_AST = currentAST.root;
            break;
        }
        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        returnAST = loop_AST;
    }

    /**
     * Lookahead sets that the declaration, IF and FOR rules test with member(LA(1)); each BitSet
     * is built once, when the class loads, from the word array of its mk_tokenSet method.
     */
    private static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());

    private static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());

    private static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());

    private static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());

    private static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());

    private static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());

    private static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());

    private static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());

    private static final BitSet _tokenSet_8 = new BitSet(mk_tokenSet_8());

    private static final BitSet _tokenSet_9 = new BitSet(mk_tokenSet_9());

    private static final BitSet _tokenSet_10 = new BitSet(mk_tokenSet_10());

    private static final BitSet _tokenSet_11 = new BitSet(mk_tokenSet_11());

    /**
     * Each of these builders returns a new two-word array that becomes the BitSet's storage; if a
     * token type number changes, these words must change with it.
     */
    private static long[] mk_tokenSet_0() {
        long[] data = { 20332288L, 0L };
        return data;
    }

    private static long[] mk_tokenSet_1() {
        long[] data = { 20447168L, 0L };
        return data;
    }

    private static long[] mk_tokenSet_2() {
        long[] data = { 17039296L, 0L };
        return data;
    }

    private static long[] mk_tokenSet_3() {
        long[] data = { 16924416L, 0L };
        return data;
    }

    private static long[] mk_tokenSet_4() {
        long[] data = { 20330240L, 0L };
        return data;
    }

    private static long[] mk_tokenSet_5() {
        long[] data = { 20440832L, 0L };
        return data;
    }

    private static long[] mk_tokenSet_6() {
        long[] data = { 16922368L, 0L };
        return data;
    }

    private static long[] mk_tokenSet_7() {
        long[] data = { 20430592L, 0L };
        return data;
    }

    private static long[] mk_tokenSet_8() {
        long[] data = { 17032960L, 0L };
        return data;
    }

    private static long[] mk_tokenSet_9() {
        long[] data = { 17022720L, 0L };
        return data;
    }

    private static long[] mk_tokenSet_10() {
        long[] data = { 20428544L, 0L };
        return data;
    }

    /**
     * The last of the builders; like the others, it is called only from its static field's
     * initializer.
     */
    private static long[] mk_tokenSet_11() {
        long[] data = { 17020672L, 0L };
        return data;
    }

}
