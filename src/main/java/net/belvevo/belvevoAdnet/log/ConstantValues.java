/*
 * Exposes fixed int values through static accessors; each of the eleven returns zero and reads no
 * state. Only the first four are public, and the other seven can be called only from inside this
 * class.
 */
package net.belvevo.belvevoAdnet.log;

/**
 * 固定の定数値を返します。
 *
 */
public final class ConstantValues {

    public static int getConstantA() {
        return 0x00;
    }

    public static int getConstantB() {
        return 0x00;
    }

    public static int getConstantC() {
        return 0x00;
    }

    public static int getConstantD() {
        return 0x00;
    }

    private static int getConstantE() {
        return 0x00;
    }

    private static int getConstantF() {
        return 0x00;
    }

    private static int getConstantG() {
        return 0x00;
    }

    private static int getConstantH() {
        return 0x00;
    }

    private static int getConstantI() {
        return 0x00;
    }

    private static int getConstantJ() {
        return 0x00;
    }

    private static int getConstantK() {
        return 0x00;
    }
}
