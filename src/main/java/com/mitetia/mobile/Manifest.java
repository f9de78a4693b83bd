/*
 * Holds permission-name strings for push messaging and push providers as constants in the nested
 * permission class, so code can refer to these names without retyping them.
 */
package com.mitetia.mobile;

public final class Manifest {
    public static final class permission {
        public static final String PUSH_PROVIDER = "com.mitetia.mobile.bjsw.permission.PUSH_PROVIDER";

        public static final String PUSH_WRITE_PROVIDER = "com.mitetia.mobile.bjsw.permission.PUSH_WRITE_PROVIDER";

        public static final String MIPUSH_RECEIVE = "com.mitetia.mobile.bjsw.permission.MIPUSH_RECEIVE";

        public static final String PROCESS_PUSH_MSG = "com.mitetia.mobile.bjsw.permission.PROCESS_PUSH_MSG";

        public static final String XGPUSH_RECEIVE = "com.mitetia.mobile.bjsw.permission.XGPUSH_RECEIVE";
    }
}
