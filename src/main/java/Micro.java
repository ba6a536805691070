/*
 * Compiles the source file named by the first command-line argument. The file is read through the
 * lexer, parsed into a Program, and the Program's intermediate listing is printed to standard
 * output, followed by its Tiny code. A parse failure prints the exception text and a stack trace
 * instead of the code.
 */
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

public class Micro {
    public static void main(String[] args) {
        try {
            PrintWriter out = new PrintWriter(System.out);
            // With no argument, args[0] throws, and the outer catch prints that exception.
            File inputFile = new File(args[0]);

            DataInputStream input = null;
            try {
                input = new DataInputStream(new FileInputStream(inputFile));
            } catch (FileNotFoundException e) {
                System.err.println("Fatal IO error:\n" + e);
                System.exit(1);
            }

            MicroLexer lexer = new MicroLexer(input);
            // The lexer is initialized before the parser is built on top of it.
            lexer.initialize();
            try {
                MicroParser parser = new MicroParser(lexer);
                parser.parseProgram();
                Program program = parser.getProgram();
                out.println(";IR code");
                program.printIntermediate(out);
                out.println(";tiny code");
                program.printTiny(out);
            } catch (Exception e) {
                // The message goes into the same buffered output as the code, while the stack
                // trace goes to standard error.
                out.println(e.toString().trim());
                e.printStackTrace();

            }
            // Closing the writer flushes its buffer. Without this call, nothing written to out
            // would reach standard output.
            out.close();
        } catch (Exception e) {
            System.out.println(e);
        }
    }
}
