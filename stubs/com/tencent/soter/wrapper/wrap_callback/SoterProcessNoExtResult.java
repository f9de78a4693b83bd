// Stand-in for the Tencent Soter SDK, which no registry serves: only the members this app calls.
package com.tencent.soter.wrapper.wrap_callback;

/**
 * The outcome of a Soter process: errCode 0 is success, anything else comes with a reason.
 */
public class SoterProcessNoExtResult {
    private final int errCode;
    private final String errMsg;

    public SoterProcessNoExtResult(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public boolean isSuccess() {
        return errCode == 0;
    }

    @Override
    public String toString() {
        return "SoterProcessNoExtResult{errCode=" + errCode + ", errMsg='" + errMsg + "'}";
    }
}
