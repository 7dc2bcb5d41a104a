/*
 * Holds one custom permission name, JPUSH_MESSAGE, as a string constant.
 */
package com.teldetix.chain;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.teldetix.chain.permission.JPUSH_MESSAGE";
    }
}
