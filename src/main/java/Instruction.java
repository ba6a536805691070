/**
 * One three-address intermediate instruction, made of an opcode, up to two arguments and a result,
 * linked to the next instruction through a singly linked chain. The float and string flags decide
 * which typed opcode the select methods write: string variants win over float, and float variants
 * win over integer. toString gives the text used in the intermediate listing, and clone copies the
 * whole chain that starts at this instruction.
 */
final public class Instruction implements Cloneable {
    private String op = "";
    private String arg1 = "";
    private String arg2 = "";
    private String result = "";
    
    /**
     * Link to the following instruction. Program threads its whole instruction list through this
     * field.
     */
    private Instruction next;

    /**
     * Both flags start out false, so the select methods pick the integer variant until a flag is
     * set.
     */
    private boolean floatFlag;
    private boolean stringFlag;

    public Instruction() {
        op = "";
        arg1 = "";
        arg2 = "";
        result ="";
    }

    /**
     * Arguments that are not passed keep their empty-string defaults, so toString never prints
     * null.
     */
    public Instruction(String op, String result) {
        this.op = op;
        this.result = result;
    }


    public Instruction(String op, String arg1, String result) {
        this(op, result);
        this.arg1 = arg1;
    }

    public Instruction(String op, String arg1, String arg2, String result) {
        this(op, arg1, result);
        this.arg2 = arg2;
    }

    final public void setNext(Instruction next) { this.next = next; }

    final public Instruction getNext() { return next; }

    /**
     * The format depends on the opcode. JUMP, READ*, WRITE* and LABEL print only the result,
     * STORE* prints arg1 and then the result, and every other opcode prints all fields, e.g. "ADDI
     * a b $T1".
     */
    public final String toString() {
        if (op.equals("JUMP") || op.startsWith("READ") || op.startsWith("WRITE") || op.startsWith("LABEL"))
            return op + " " + result;
        if (op.startsWith("STORE"))
            return op + " " + arg1 + " " + result;
        return op + " " + arg1 + " " + arg2 + " " + result;
    }

    final public String getOp() {
        return op;
    }

    final public void setOp(String op) {
        this.op = op;
    }

    final public String getArg1() {
        return arg1;
    }

    final public void setArg1(String arg1) {
        this.arg1 = arg1;
    }

    final public String getArg2() {
        return arg2;
    }

    final public void setArg2(String arg2) {
        this.arg2 = arg2;
    }

    final public String getResult() {
        return result;
    }

    final public void setResult(String result) {
        this.result = result;
    }

    final public boolean getFloatFlag() {
        return floatFlag;
    }

    final public void setFloatFlag(boolean value) {
        floatFlag = value;
    }

    final public void setStringFlag(boolean value) {
        stringFlag = value;
    }

    /**
     * Only the opcode changes. The arguments and result stay as they are, so the caller sets the
     * float flag first.
     */
    final public void selectAddOrSub(boolean add) {
        if (add) {
            if (floatFlag)
                op = "ADDF";
            else
                op = "ADDI";
        }
        else {
            if (floatFlag)
                op = "SUBF";
            else
                op = "SUBI";
        }
    }

    final public void selectMulOrDiv(boolean mul) {
        if (mul) {
            if (floatFlag)
                op = "MULTF";
            else
                op = "MULTI";
        }
        else {
            if (floatFlag)
                op = "DIVF";
            else
                op = "DIVI";
        }        
    }

    final public void selectStore () {
        if (floatFlag)
            op = "STOREF";
        else
            op = "STOREI";
    }

    /**
     * The string flag is checked before the float flag, so an instruction with both flags set
     * becomes READS.
     */
    final public void selectRead () {
        if (stringFlag)
            op = "READS";
        else if (floatFlag)
            op = "READF";
        else
            op = "READI";
    }

    final public void selectWrite() {
        if (stringFlag)
            op = "WRITES";
        else if (floatFlag)
            op = "WRITEF";
        else
            op = "WRITEI";
    }

    /**
     * The copy is deep along the chain. The next instruction is cloned recursively, so cloning the
     * head copies every instruction after it, and the recursion depth grows with the length of the
     * chain.
     */
    final public Object clone() {
        Instruction clone = null;
        try {
            clone = (Instruction) super.clone();
        }
        catch (CloneNotSupportedException error) { }
        if (clone != null) {
            clone.setFloatFlag(floatFlag);
            clone.stringFlag = stringFlag;
            if (next != null)
                clone.next = (Instruction) next.clone();
            else
                clone.next = null;
            clone.op = op;
            clone.arg1 = arg1;
            clone.arg2 = arg2;
            clone.result = result;
        }
        return clone;
    }


}
