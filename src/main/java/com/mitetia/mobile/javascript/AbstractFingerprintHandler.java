/*
 * Shared base for the fingerprint handlers, which share a scene number. It derives the preference
 * keys for the account and token saved for that scene and reads them. It checks for fingerprint
 * hardware with enrolled prints, and it runs at most one fingerprint check at a time behind a
 * dialog. verify opens the dialog and starts authentication only once the dialog reports it is
 * shown. Every outcome (success, error, cancel or pause) ends through finish, which uses the
 * current CancellationSignal as a token, so only the first outcome closes the dialog and reaches
 * the page. signal and dialog are set together and cleared together.
 */
package com.mitetia.mobile.javascript;

import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import com.mitetia.mobile.util.PreferencesUtils;
import com.mitetia.mobile.view.FingerprintDialog;

/**
 * 指纹接口的公共部分：场景（scene）的账号/令牌保存键、是否支持指纹、指纹验证
 */
public abstract class AbstractFingerprintHandler extends AbstractJavascriptHandler {
    protected final String accountKey;
    protected final String tokenKey;
    private CancellationSignal signal;
    private FingerprintDialog dialog;

    public AbstractFingerprintHandler(Context context, int scene) {
        super(context);
        // Scene 2, for example, gives the keys fingerprint_account_2 and fingerprint_token_2, so
        // each scene keeps its own saved login.
        accountKey = "fingerprint_account_" + scene;
        tokenKey = "fingerprint_token_" + scene;
    }

    protected static String get(String key) {
        // A null result means nothing is saved under the key, which the subclasses treat as
        // fingerprint login not being open.
        return PreferencesUtils.getInstance().getString(key, null);
    }

    //有指纹硬件且已录入指纹
    protected boolean isSupport() {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        return manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    /**
     * 显示指纹对话框并验证，成功时执行onSuccess；出错或取消时回调页面
     */
    protected void verify(final AbstractCallback callback, final Runnable onSuccess) {
        if (!isSupport()) {
            callback.call(error("设备不支持指纹识别"));
            return;
        }
        // Ends any check still running before the fields below are replaced by this one.
        onPause();
        final CancellationSignal signal = new CancellationSignal();
        final FingerprintDialog dialog = new FingerprintDialog(context);
        this.signal = signal;
        this.dialog = dialog;
        dialog.setOnDialogListener(new FingerprintDialog.FingerprintDialogListener() {
            @Override
            public void onShow() {
                FingerprintManagerCompat.from(context).authenticate(null, 0, signal, new FingerprintManagerCompat.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                        // finish returns false once this check has been ended, so a late result
                        // from an old check cannot run onSuccess.
                        if (finish(signal)) {
                            onSuccess.run();
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // A mismatch does not end the check, so the dialog stays open and the user
                        // can try again.
                        dialog.setText("指纹不匹配，请重试");
                    }

                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        if (finish(signal)) {
                            callback.call(error(String.valueOf(errString)));
                        }
                    }
                }, null);
            }

            @Override
            public void onCancel() {
                if (finish(signal)) {
                    // The signal is cancelled only after finish has cleared the fields, so any
                    // error callback raised by the cancellation finds a stale signal and is
                    // ignored.
                    signal.cancel();
                    callback.call("{flag:\"cancel\"}");
                }
            }
        });
        dialog.show();
    }

    //结束当前验证；signal已不是当前验证（已结束或被取消）时返回false
    private boolean finish(CancellationSignal signal) {
        if (this.signal != signal) {
            return false;
        }
        dialog.dismiss();
        this.signal = null;
        this.dialog = null;
        return true;
    }

    /**
     * 页面暂停时取消正在进行的验证（由JavascriptBridge.onPause反射调用）
     */
    public void onPause() {
        if (signal != null) {
            CancellationSignal s = signal;
            // The fields are cleared before cancel for the same reason as in onCancel: the page
            // gets no error reply for a check ended by pause.
            finish(s);
            s.cancel();
        }
    }
}
