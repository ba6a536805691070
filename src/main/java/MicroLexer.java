import antlr.ANTLRHashString;
import antlr.ByteBuffer;
import antlr.CharScanner;
import antlr.CharStreamException;
import antlr.NoViableAltForCharException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStreamException;
import antlr.TokenStreamRecognitionException;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * Hand-written scanner on ANTLR's CharScanner that feeds MicroParser. Its token types equal the
 * parser's constants. Each token carries its text and the line and column where it starts, both
 * counted from 1.
 */
public final class MicroLexer extends CharScanner {
    // token types, the same numbers as in MicroParser
    private static final int PROGRAM = 4;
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
     * The reserved words in token-type order, from PROGRAM (4) to FLOAT (21).
     */
    private static final String[] KEYWORDS = { "PROGRAM", "BEGIN", "END", "FUNCTION", "READ", "WRITE", "IF",
            "ELSE", "FI", "FOR", "ROF", "CONTINUE", "BREAK", "RETURN", "INT", "VOID", "STRING", "FLOAT" };

    public MicroLexer(InputStream in) {
        super(new ByteBuffer(in));
    }

    /**
     * Fills the keyword table, which must happen before the first token is read. Keywords are
     * matched case-sensitively, so `read` is an identifier.
     */
    final public void initialize() {
        caseSensitiveLiterals = true;
        setCaseSensitive(true);
        literals = new Hashtable();
        for (int i = 0; i < KEYWORDS.length; i++)
            literals.put(new ANTLRHashString(KEYWORDS[i], this), Integer.valueOf(PROGRAM + i));
    }

    /**
     * Skips white space and comments, then reads one token; at the end of the input it returns an
     * EOF token. A character outside the language ends the run with an exception that names it
     * and its line and column.
     */
    final public Token nextToken() throws TokenStreamException {
        try {
            skipWhitespaceAndComments();
            resetText();
            char c = LA(1);
            int type;
            if (c == EOF_CHAR)
                type = Token.EOF_TYPE;
            else if (isLetter(c)) {
                while (isLetter(LA(1)) || isDigit(LA(1)))
                    consume();
                type = testLiteralsTable(IDENTIFIER);
            }
            else if (isDigit(c) || c == '.') {
                // digits, or digits '.' digits, where the digits before the point may be left out
                while (isDigit(LA(1)))
                    consume();
                type = INTLITERAL;
                if (LA(1) == '.') {
                    consume();
                    matchRange('0', '9');
                    while (isDigit(LA(1)))
                        consume();
                    type = FLOATLITERAL;
                }
            }
            else if (c == '"') {
                // the text keeps its quotes
                consume();
                while (LA(1) != '"' && LA(1) != EOF_CHAR) {
                    char inside = LA(1);
                    consume();
                    if (inside == '\n')
                        newline();
                }
                match('"');
                type = STRINGLITERAL;
            }
            else
                type = matchOperator(c);
            Token token = makeToken(type);
            token.setText(getText());
            return token;
        }
        catch (RecognitionException e) {
            throw new TokenStreamRecognitionException(e);
        }
        catch (CharStreamException e) {
            throw new TokenStreamException(e.getMessage());
        }
    }

    /**
     * White space and `--` comments up to the end of the line.
     */
    private void skipWhitespaceAndComments() throws CharStreamException {
        while (true) {
            char c = LA(1);
            if (c == '-' && LA(2) == '-') {
                while (LA(1) != '\n' && LA(1) != EOF_CHAR)
                    consume();
            }
            else if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
                consume();
                if (c == '\n')
                    newline();
            }
            else
                return;
        }
    }

    /**
     * Operators and punctuation: `:=` `+` `-` `*` `/` `=` `!=` `<` `>` `<=` `>=` `(` `)` `;` `,`.
     */
    private int matchOperator(char c) throws RecognitionException, CharStreamException {
        int type;
        switch (c) {
        case ':': type = ASSIGN; break;
        case '!': type = NOT_EQUAL_TO; break;
        case '<': type = LESS_THAN; break;
        case '>': type = GREATER_THAN; break;
        case '=': type = EQUAL_TO; break;
        case '+': type = PLUS; break;
        case '-': type = MINUS; break;
        case '*': type = MULTIPLY; break;
        case '/': type = DIVIDE; break;
        case '(': type = LPAREN; break;
        case ')': type = RPAREN; break;
        case ';': type = SEMICOLON; break;
        case ',': type = COMMA; break;
        default:
            throw new NoViableAltForCharException(c, getFilename(), getLine(), getColumn());
        }
        consume();
        if (type == ASSIGN || type == NOT_EQUAL_TO)
            match('=');
        else if (type == LESS_THAN && LA(1) == '=') {
            consume();
            type = LESS_EQUAL;
        }
        else if (type == GREATER_THAN && LA(1) == '=') {
            consume();
            type = GREATER_EQUAL;
        }
        return type;
    }

    private static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }
}
