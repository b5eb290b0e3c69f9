/*
 * Groups the app's custom permission names as string constants in a nested permission class, so
 * code can refer to each permission through a field instead of repeating its full string.
 */
package com.evledex.thinkmail;

public final class Manifest {

    public static final class permission {

        public static final String DELETE_MESSAGES="com.evledex.thinkmail.permission.DELETE_MESSAGES";

        public static final String READ_ATTACHMENT="com.evledex.thinkmail.permission.READ_ATTACHMENT";

        public static final String READ_MESSAGES="com.evledex.thinkmail.permission.READ_MESSAGES";

        public static final String REMOTE_CONTROL="com.evledex.thinkmail.permission.REMOTE_CONTROL";

        public static final String UPGRADE="com.evledex.thinkmail.permission.UPGRADE";
    }
}
