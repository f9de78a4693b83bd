/*
 * Ties each reply to one task id and forwards it through JavascriptBridge.callbackJs with that id.
 */
package com.mitetia.mobile.javascript;

public class CommonCallback extends AbstractCallback {
    private JavascriptBridge bridge;
    private Integer taskId;

    public CommonCallback(JavascriptBridge bridge, Integer taskId) {
        this.bridge = bridge;
        this.taskId = taskId;
    }

    @Override
    public void call(String content) {
        bridge.callbackJs(taskId, content);
    }
}
