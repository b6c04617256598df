/*
 * Small numeric helpers.
 */
package com.beldedor.playablead.exoplayer2.util;

/**
 * Miscellaneous utility methods.
 */
public final class Util {

    private Util() {
    }

    /**
     * E.g. min(3, 1, 2) is 1.
     */
    public static int min(int a, int b, int c) {
        return Math.min(a, Math.min(b, c));
    }

}
