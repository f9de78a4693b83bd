// Stand-in for the Tencent Soter SDK, which no registry serves: only the members this app calls.
package com.tencent.soter.wrapper.wrap_callback;

import android.support.annotation.NonNull;

public interface SoterProcessCallback<T> {
    void onResult(@NonNull T result);
}
