/*
 * The top-level scope, holding the function scopes and one instruction list for the whole program.
 * appendInstruction adds to the end of a list that hangs off an empty sentinel head, and both
 * printers start after that head. printIntermediate prints each instruction as a ";" comment line.
 * printTiny first declares every symbol in the program's own table, then translates each
 * instruction into Tiny, mapping names that start with "$T" to registers through a fresh
 * RegisterAllocator, and ends with "sys halt".
 */
import java.io.PrintWriter;
import java.util.Vector;

final public class Program extends Scope {
    private Vector functions;
    private Instruction firstInstruction;
    private Instruction lastInstruction;

    public Program(String scopeName) {
        super(scopeName, null);
        functions = new Vector();
        // The sentinel head lets append link onto lastInstruction without checking for an empty
        // list. Printing skips it through getNext.
        firstInstruction = new Instruction("","","","");
        lastInstruction = firstInstruction;
    }

    final public void addFunction(FunctionScope newFunction) {
        if (!functions.contains(newFunction)) {
            functions.addElement(newFunction);
            if (!newFunction.getParent().equals(this))
                newFunction.setParent(this);
        }
    }

    /**
     * The copy gets copied symbols and cloned functions but starts with an empty instruction list.
     * The cloned functions keep the parent they had, because Scope.clone copies the parent link.
     */
    final public Object clone() {
        Program program = new Program(getName());
        program.setSymbols(getSymbols().copy());
        program.functions = new Vector();
        for (int i = 0; i < functions.size(); i++)
            program.functions.addElement(((FunctionScope)functions.elementAt(i)).clone());
        return program;
    }

    /**
     * A null instruction is ignored and leaves the list as it was.
     */
    final public void appendInstruction(Instruction newInstruction) {
        if (newInstruction != null) {
            lastInstruction.setNext(newInstruction);
            lastInstruction = newInstruction;
        }
    }

    final public void printIntermediate(PrintWriter out) {        
        Instruction currentInstruction  = firstInstruction.getNext();
        while (currentInstruction != null) {
            out.println(";" + currentInstruction);
            currentInstruction = currentInstruction.getNext();
        }
    }

    final public void printTiny(PrintWriter out) {
        Instruction inst = firstInstruction.getNext();
        // listSymbols returns copies of this scope's symbols only. A STRING symbol becomes a str
        // line carrying its value, and every other type becomes a var line.
        Symbol[] syms = listSymbols();
        for (Symbol sym : syms) {
            if (sym.getType().equals("STRING"))
                out.println("str " + sym.getName() + " " + sym.getValue());
            else
                out.println("var " + sym.getName());
        }
        // A new allocator is made for each call, so register numbering restarts at r0 every time
        // the code is printed.
        RegisterAllocator allocator = new RegisterAllocator(this);
        while (inst != null) {
            String op = inst.getOp();
            String arg1 = inst.getArg1();
            String arg2 = inst.getArg2();
            String result = inst.getResult();
            if (op.startsWith("STORE")) {
                String srcLoc = arg1;
                String dstLoc = result;
                // Temporaries map to registers, while named variables and literals are used as
                // written.
                if (arg1.startsWith("$T"))
                    srcLoc = allocator.getRegister(arg1);
                if (result.startsWith("$T"))
                    dstLoc = allocator.getRegister(result);
                if (arg1.startsWith("$T") || result.startsWith("$T"))
                    out.println("move " + srcLoc + " " + dstLoc);
                else {
                    // Neither side is a register, so the move goes through one
                    String temp = allocator.getRegister(srcLoc);
                    out.println("move " + srcLoc + " " + temp);
                    out.println("move " + temp + " " + dstLoc);
                }
            }
            else if (op.equals("WRITEI") || op.equals("WRITES"))
                out.println("sys " + op.toLowerCase() + " " + result);
            else if (op.equals("WRITEF"))
                out.println("sys writer " + result);
            else if (op.equals("READI") || op.equals("READS"))
                out.println("sys " + op.toLowerCase() + " " + result);
            else if (op.equals("READF"))
                out.println("sys readr " + result);
            else if (op.equals("ADDI") || op.equals("ADDF") || op.equals("SUBI") || op.equals("SUBF") ||
                     op.equals("MULTI") || op.equals("MULTF") || op.equals("DIVI") || op.equals("DIVF")) {
                // The Tiny opcode comes from the lowercased IR opcode. MULTI becomes muli, MULTF
                // becomes mulr, and any other float opcode ends in "f", which becomes "r": "addf"
                // becomes "addr" and "divf" becomes "divr".
                String tinyOp = op.toLowerCase();
                if (tinyOp.equals("multi"))
                    tinyOp = "muli";
                if (tinyOp.equals("multf"))
                    tinyOp = "mulr";
                if (tinyOp.endsWith("f"))
                    tinyOp = tinyOp.replace('f', 'r');
                String term1 = arg1;
                String term2 = arg2;
                if (arg1.startsWith("$T"))
                    term1 = allocator.getRegister(arg1);
                if (arg2.startsWith("$T"))
                    term2 = allocator.getRegister(arg2);
                // Tiny arithmetic overwrites its second operand. For example, ADDI $T1 b $T2 with
                // $T1 in r0 emits "addi b r0" and then binds $T2 to r0; a named result is stored.
                if (arg1.startsWith("$T")) {
                    // Compute in place and let the result temporary reuse the register
                    out.println(tinyOp + " " + term2 + " " + term1);
                    if (result.startsWith("$T"))
                        allocator.bindRegister(result, term1);
                    else
                        out.println("move " + term1 + " " + result);
                }
                else if (result.startsWith("$T")) {
                    String temp = allocator.getRegister(result);
                    out.println("move " + term1 + " " + temp);
                    out.println(tinyOp + " " + term2 + " " + temp);

                }
                else {
                    out.println("move " + term1 + " " + result);
                    out.println(tinyOp + " " + term2 + " " + result);
                }

            }
            else if (op.equals("GE") || op.equals("LE") || op.equals("NE") || op.equals("EQ") || op.equals("GT") || op.equals("LT")) {
                // The float flag on the comparison instruction picks a real compare over an
                // integer one.
                String comp = "cmpi";
                if (inst.getFloatFlag())
                    comp = "cmpr";
                String term1 = arg1;
                String term2 = arg2;
                if (arg1.startsWith("$T"))
                    term1 = allocator.getRegister(arg1);
                if (arg2.startsWith("$T"))
                    term2 = allocator.getRegister(arg2);
                if (arg2.startsWith("$T"))
                    out.println(comp + " " + term1 + " " + term2);
                else {
                    // The second compare operand has to be a register
                    String temp = allocator.getRegister(term2);
                    out.println("move " + term2 + " " + temp);
                    out.println(comp + " " + term1 + " " + temp);
                }
                // The conditional jump has the same name as the IR comparison, and its target
                // label is in the result field.
                if (op.equals("GE"))
                    out.println("jge " + result);
                else if (op.equals("LE"))
                    out.println("jle " + result);
                else if (op.equals("GT"))
                    out.println("jgt " + result);
                else if (op.equals("LT"))
                    out.println("jlt " + result);
                else if (op.equals("EQ"))
                    out.println("jeq " + result);
                else if (op.equals("NE"))
                    out.println("jne " + result);
            }
            else if (op.equals("JUMP"))
                out.println("jmp " + result);
            else if (op.equals("LABEL"))
                out.println("label " + result);
            // An opcode with no matching branch produces no Tiny output and is skipped.
            inst = inst.getNext();
        }
        // The halt comes after every instruction, so it is always the last line.
        out.println("sys halt");
    }
}
