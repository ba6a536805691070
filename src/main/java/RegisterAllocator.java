/*
 * Maps each temporary name to a Tiny register name. Registers are handed out as r0, r1 and so on,
 * in the order they are first requested, and are never released. bindRegister makes a temporary
 * share a register already in use.
 */
import java.util.HashMap;

final class RegisterAllocator{
    HashMap registers;
    int nextRegister;

    RegisterAllocator(Program program) {
        registers = new HashMap();
        nextRegister = 0;
    }

    String getRegister(String temp) {
        if (registers.containsKey(temp))
            return (String) registers.get(temp);
        else {
            // The counter only grows, so each newly requested name gets a register no earlier name
            // received.
            String nextRegName = "r" + nextRegister++;
            registers.put(temp, nextRegName);
            return nextRegName;
        }
    }

    void bindRegister(String temp, String reg) {
        // Replaces any earlier mapping for this temporary without advancing the counter.
        registers.put(temp, reg);
    }
}
