/*
 * Each test writes Micro source to a temporary file, runs `Micro.main` on it with standard output
 * captured and standard error thrown away, and compares everything printed with the expected text.
 * The expected text is an `;IR code` listing, then a `;tiny code` listing that ends in `sys halt`,
 * or else only the error or warning lines. The last test skips `Micro` and reads tokens straight
 * from `MicroLexer`.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import antlr.Token;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MicroTest {
    /**
     * JUnit sets this field to a new temporary directory before each test method, so every compile
     * call can use the same file name.
     */
    @TempDir
    Path dir;

    /** Runs Micro.main on the source, as `Micro FILE` does, and returns what it printed. */
    private String compile(String source) throws Exception {
        Path file = dir.resolve("test.micro");
        // `writeString` truncates an existing file, so each of the three compile calls in the
        // error test sees only its own source.
        Files.writeString(file, source);
        // The real streams are kept here so the finally block can put them back.
        PrintStream stdout = System.out;
        PrintStream stderr = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on, so every `println` lands in the buffer before `toString` reads it.
        System.setOut(new PrintStream(printed, true));
        // Standard error is dropped, so only standard output is compared; the error test shows
        // that diagnostics are printed there too.
        System.setErr(new PrintStream(new ByteArrayOutputStream()));
        // The streams are restored even if `main` throws; otherwise later tests would print into
        // this test's buffer.
        try {
            Micro.main(new String[] { file.toString() });
        } finally {
            System.setOut(stdout);
            System.setErr(stderr);
        }
        return printed.toString();
    }

    @Test
    void globalDeclarationsBecomeVarAndStr() throws Exception {
        // With no statements, the IR section holds only its header. Each `INT` or `FLOAT` name
        // gets one `var` line, in declaration order, and the `STRING` gets a `str` line with its
        // initial value.
        assertEquals("""
                ;IR code
                ;tiny code
                var a
                var b
                var x
                str s "hi"
                sys halt
                """, compile("""
                PROGRAM decls
                BEGIN
                  INT a, b;
                  FLOAT x;
                  STRING s := "hi";
                END
                """));
    }

    @Test
    void assignmentsKeepPrecedenceAssociationAndParentheses() throws Exception {
        // In `b + c * 2`, the literal 2 first goes into `$T1`, then `MULTI c $T1 $T2` and `ADDI b
        // $T2 $T3`. `a - b - c` groups to the left: `SUBI a b $T4`, then `SUBI $T4 c $T5`. In tiny
        // code each temporary gets a new register (`$T1` becomes r0, `$T2` r1, `$T3` r2), and
        // `muli r0 r1` leaves its result in its second operand.
        assertEquals("""
                ;IR code
                ;STOREI 2 $T1
                ;MULTI c $T1 $T2
                ;ADDI b $T2 $T3
                ;STOREI $T3 a
                ;SUBI a b $T4
                ;SUBI $T4 c $T5
                ;STOREI $T5 a
                ;SUBI a b $T6
                ;DIVI $T6 c $T7
                ;STOREI $T7 a
                ;STOREF 1.5 $T8
                ;MULTF x $T8 $T9
                ;STOREF $T9 x
                ;tiny code
                var a
                var b
                var c
                var x
                move 2 r0
                move c r1
                muli r0 r1
                move b r2
                addi r1 r2
                move r2 a
                move a r3
                subi b r3
                subi c r3
                move r3 a
                move a r4
                subi b r4
                divi c r4
                move r4 a
                move 1.5 r5
                move x r6
                mulr r5 r6
                move r6 x
                sys halt
                """, compile("""
                PROGRAM calc
                BEGIN
                  INT a, b, c;
                  FLOAT x;
                  FUNCTION VOID main()
                  BEGIN
                    a := b + c * 2;
                    a := a - b - c;
                    a := (a - b) / c;
                    x := x * 1.5;
                  END
                END
                """));
    }

    @Test
    void readAndWriteFollowTheVariableType() throws Exception {
        // One `READ` or `WRITE` with three names gives three instructions. Each suffix follows the
        // declared type: I, F or S in IR, and i, r or s in tiny code.
        assertEquals("""
                ;IR code
                ;READI i
                ;READF f
                ;READS s
                ;WRITEI i
                ;WRITEF f
                ;WRITES s
                ;tiny code
                var i
                var f
                str s "text"
                sys readi i
                sys readr f
                sys reads s
                sys writei i
                sys writer f
                sys writes s
                sys halt
                """, compile("""
                PROGRAM io
                BEGIN
                  INT i;
                  FLOAT f;
                  STRING s := "text";
                  FUNCTION VOID main()
                  BEGIN
                    READ(i, f, s);
                    WRITE(i, f, s);
                  END
                END
                """));
    }

    @Test
    void ifBranchesOnTheNegatedComparison() throws Exception {
        // `a < b` is negated into `GE a b label1`, which jumps to the ELSE part; both branches end
        // with `JUMP label2`. The second IF has no ELSE but still gets its own pair of labels. Its
        // constant 2.5 goes into `$T1` before the `LT` test, which is the negation of `>=`.
        assertEquals("""
                ;IR code
                ;GE a b label1
                ;STOREI b a
                ;JUMP label2
                ;LABEL label1
                ;STOREI a b
                ;JUMP label2
                ;LABEL label2
                ;STOREF 2.5 $T1
                ;LT x $T1 label3
                ;WRITEF x
                ;JUMP label4
                ;LABEL label3
                ;LABEL label4
                ;tiny code
                var a
                var b
                var x
                move b r0
                cmpi a r0
                jge label1
                move b r0
                move r0 a
                jmp label2
                label label1
                move a r1
                move r1 b
                jmp label2
                label label2
                move 2.5 r2
                cmpr x r2
                jlt label3
                sys writer x
                jmp label4
                label label3
                label label4
                sys halt
                """, compile("""
                PROGRAM branch
                BEGIN
                  INT a, b;
                  FLOAT x;
                  FUNCTION VOID main()
                  BEGIN
                    IF (a < b)
                      a := b;
                    ELSE
                      b := a;
                    FI
                    IF (x >= 2.5)
                      WRITE(x);
                    FI
                  END
                END
                """));
    }

    @Test
    void forLoopWithBreakAndContinue() throws Exception {
        // Label numbers show the loop layout: label1 is the test, label2 comes right before the
        // increment and is what CONTINUE jumps to, and label3 is the exit that BREAK jumps to. The
        // increment uses `$T3`/`$T4`, lower numbers than the body's `$T5`/`$T6`, so it is
        // translated before the body even though it is printed after it.
        assertEquals("""
                ;IR code
                ;STOREI 0 $T1
                ;STOREI $T1 i
                ;LABEL label1
                ;STOREI 10 $T2
                ;GE i $T2 label3
                ;STOREI 3 $T5
                ;NE i $T5 label4
                ;JUMP label2
                ;JUMP label5
                ;LABEL label4
                ;LABEL label5
                ;STOREI 8 $T6
                ;NE i $T6 label6
                ;JUMP label3
                ;JUMP label7
                ;LABEL label6
                ;LABEL label7
                ;WRITEI i
                ;LABEL label2
                ;STOREI 1 $T3
                ;ADDI i $T3 $T4
                ;STOREI $T4 i
                ;JUMP label1
                ;LABEL label3
                ;tiny code
                var i
                move 0 r0
                move r0 i
                label label1
                move 10 r1
                cmpi i r1
                jge label3
                move 3 r2
                cmpi i r2
                jne label4
                jmp label2
                jmp label5
                label label4
                label label5
                move 8 r3
                cmpi i r3
                jne label6
                jmp label3
                jmp label7
                label label6
                label label7
                sys writei i
                label label2
                move 1 r4
                move i r5
                addi r4 r5
                move r5 i
                jmp label1
                label label3
                sys halt
                """, compile("""
                PROGRAM loop
                BEGIN
                  INT i;
                  FUNCTION VOID main()
                  BEGIN
                    FOR (i := 0; i < 10; i := i + 1)
                      IF (i = 3)
                        CONTINUE;
                      FI
                      IF (i = 8)
                        BREAK;
                      FI
                      WRITE(i);
                    ROF
                  END
                END
                """));
    }

    @Test
    void functionWithParametersLocalsReturnAndCall() throws Exception {
        // Only the global `n` gets a `var` line. The parameters `a`, `b` and the local `sum` show
        // up only as operands.
        assertEquals("""
                ;IR code
                ;ADDI a b $T1
                ;STOREI $T1 sum
                ;STOREI 1 $T2
                ;ADDI n $T2 $T3
                ;STOREI 2 $T4
                ;STOREI add n
                ;tiny code
                var n
                move a r0
                addi b r0
                move r0 sum
                move 1 r1
                move n r2
                addi r1 r2
                move 2 r3
                move add r4
                move r4 n
                sys halt
                """, compile("""
                PROGRAM fn
                BEGIN
                  INT n;
                  FUNCTION INT add(INT a, INT b)
                  BEGIN
                    INT sum;
                    sum := a + b;
                    RETURN sum;
                  END
                  FUNCTION VOID main()
                  BEGIN
                    n := add(n + 1, 2);
                  END
                END
                """));
    }

    @Test
    void errorsArePrintedOnStandardOutput() throws Exception {
        // Lines and columns count from 1. A missing `;` is reported at the next token, `INT` at
        // 4:3. `#` sits at column 10 of `  INT a, # b;`. Declaring the same name twice in one
        // scope prints only `DECLARATION ERROR a`, with no listing.
        assertEquals("line 4:3: unexpected token: INT\n", compile("PROGRAM p\nBEGIN\n  INT a\n  INT b;\nEND\n"));
        assertEquals("line 3:10: unexpected char: '#'\n", compile("PROGRAM p\nBEGIN\n  INT a, # b;\nEND\n"));
        assertEquals("DECLARATION ERROR a\n", compile("PROGRAM p\nBEGIN\n  INT a;\n  FLOAT a;\nEND\n"));
    }

    @Test
    void shadowedNamesWarnBeforeTheListing() throws Exception {
        // The warnings come before the `;IR code` header, one per line, three here for the name
        // `a`. `a > 0` is negated into `LE`. The IF body's declaration adds no `var` line; only
        // the global `a` is listed.
        assertEquals("""
                SHADOW WARNING a
                SHADOW WARNING a
                SHADOW WARNING a
                ;IR code
                ;STOREI 0 $T1
                ;LE a $T1 label1
                ;STOREI 2 $T2
                ;STOREI $T2 a
                ;JUMP label2
                ;LABEL label1
                ;LABEL label2
                ;tiny code
                var a
                move 0 r0
                cmpi a r0
                jle label1
                move 2 r1
                move r1 a
                jmp label2
                label label1
                label label2
                sys halt
                """, compile("""
                PROGRAM p
                BEGIN
                  INT a;
                  FUNCTION INT f(INT a)
                  BEGIN
                    IF (a > 0)
                      INT a;
                      a := 2;
                    FI
                    RETURN a;
                  END
                END
                """));
    }

    @Test
    void variablesNamedLikeRegistersStayInMemory() throws Exception {
        // `rate` starts with `r` like a register name, yet it keeps its `var` line and is loaded
        // with `move rate r0` like any other memory operand. The empty `IF (b < rate) FI` still
        // emits its compare and both labels.
        assertEquals("""
                ;IR code
                ;ADDI rate b $T1
                ;STOREI $T1 rate
                ;STOREI rate b
                ;GE b rate label1
                ;JUMP label2
                ;LABEL label1
                ;LABEL label2
                ;tiny code
                var rate
                var b
                move rate r0
                addi b r0
                move r0 rate
                move rate r1
                move r1 b
                move rate r1
                cmpi b r1
                jge label1
                jmp label2
                label label1
                label label2
                sys halt
                """, compile("""
                PROGRAM p
                BEGIN
                  INT rate, b;
                  FUNCTION VOID main()
                  BEGIN
                    rate := rate + b;
                    b := rate;
                    IF (b < rate) FI
                  END
                END
                """));
    }

    @Test
    void lexerRules() throws Exception {
        MicroLexer lexer = new MicroLexer(new ByteArrayInputStream(
                "READX READ -- READ 7\n.5 3.14 \"a  b\"".getBytes()));
        // This has to run before the first `nextToken`; it fills the table that gives `READ` type
        // 8 (4 plus its index 4 in `KEYWORDS`).
        lexer.initialize();
        List<String> tokens = new ArrayList<>();
        // The EOF token ends the loop and is never added to the list.
        for (Token token = lexer.nextToken(); token.getType() != Token.EOF_TYPE; token = lexer.nextToken())
            tokens.add(token.getType() + " " + token.getText() + " " + token.getLine() + ":" + token.getColumn());
        // IDENTIFIER is 24, READ 8, FLOATLITERAL 23 and STRINGLITERAL 27, as in MicroParser
        assertEquals(List.of("24 READX 1:1", "8 READ 1:7", "23 .5 2:1", "23 3.14 2:4", "27 \"a  b\" 2:9"), tokens);
    }
}
