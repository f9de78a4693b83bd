/*
 * Checks HexUtil's hex encoding in both directions and its error messages. Also checks that
 * MethodUtils.findMethod finds public methods and private methods declared on a superclass, but
 * only when the parameter types match.
 */
package com.huawei.agconnect.config.a;

import com.mitetia.mobile.util.MethodUtils;

import org.junit.Test;

import static org.junit.Assert.*;

public class HexTest {
    /**
     * hidden is private to Base, so finding it through Sub requires a search up the class chain.
     */
    static class Base {
        private void hidden(int x) {
        }
    }

    static class Sub extends Base {
    }

    private static String err(String hex) {
        return assertThrows(IllegalArgumentException.class, () -> HexUtil.toByteArray(hex)).getMessage();
    }

    @Test
    public void hexRoundTripAndErrors() {
        byte[] bytes = {0x3F, 0, -1, -128, 127};
        // Encoding uses upper case with two digits per byte: -1 becomes FF and -128 becomes 80.
        assertEquals("3F00FF807F", HexUtil.toHexString(bytes));
        // Decoding accepts mixed case.
        assertArrayEquals(bytes, HexUtil.toByteArray("3f00Ff807F"));
        assertEquals("Odd number of characters.", err("ABC"));
        // The message names the first bad character: G at index 0 here, and Z at index 3 below.
        assertTrue(err("G0").endsWith("at index 0"));
        assertTrue(err("00AZ").endsWith("at index 3"));
    }

    @Test
    public void methodUtilsFindsPublicAndInheritedPrivateMethods() throws Exception {
        assertEquals(String.class.getMethod("length"), MethodUtils.findMethod(String.class, "length"));
        assertEquals(Base.class.getDeclaredMethod("hidden", int.class), MethodUtils.findMethod(Sub.class, "hidden", int.class));
        // Without the int parameter no method matches, and null is returned.
        assertNull(MethodUtils.findMethod(Sub.class, "hidden"));
    }
}
