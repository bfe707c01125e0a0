package com.privolor.keyboard.theme.utils;

public class Assertions {
    /**
     * Ensures that an expression is true.
     *
     * @param expression The expression to check.
     * @throws RuntimeException With message {@code m} if {@code expression} is false.
     */
    public static void checkState(boolean expression, String m) {
        if (!expression) {
            // Unchecked, so callers need no throws clause and the failure propagates up the stack.
            throw new RuntimeException(m);
        }
    }
}
