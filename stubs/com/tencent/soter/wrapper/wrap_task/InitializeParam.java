// Stand-in for the Tencent Soter SDK, which no registry serves: only the members this app calls.
package com.tencent.soter.wrapper.wrap_task;

import com.tencent.soter.wrapper.wrap_net.IWrapGetSupportNet;

public class InitializeParam {
    private IWrapGetSupportNet getSupportNetWrapper;

    public IWrapGetSupportNet getGetSupportNetWrapper() {
        return getSupportNetWrapper;
    }

    public static class InitializeParamBuilder {
        private final InitializeParam param = new InitializeParam();

        public InitializeParamBuilder setGetSupportNetWrapper(IWrapGetSupportNet getSupportNetWrapper) {
            param.getSupportNetWrapper = getSupportNetWrapper;
            return this;
        }

        /** The stand-in prepares no keys per scene, so the scenes are not kept. */
        public InitializeParamBuilder setScenes(int... scenes) {
            return this;
        }

        public InitializeParam build() {
            return param;
        }
    }
}
