// Stand-in for the Tencent TPNS push SDK, which no registry serves: only the members this app calls.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
