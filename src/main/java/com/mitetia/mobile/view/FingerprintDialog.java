/*
 * Fingerprint prompt dialog sized to 70% of the screen width and 22% of its height, with its
 * content built inside show(). setOnDialogListener and setShowCancel must be called before show(),
 * which reads both and calls the listener. setText works only after show(), which finds the text
 * view, and it may be called from any thread.
 */
package com.mitetia.mobile.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitetia.mobile.R;
import com.mitetia.mobile.util.MainThreadExecutor;
import com.mitetia.mobile.util.UIUtils;

public class FingerprintDialog extends Dialog {

	public interface FingerprintDialogListener {
		void onShow();
		void onCancel();
	}

	// 标志：是否显示取消按钮
	private boolean showCancel = true;
	private TextView textView;
	private FingerprintDialogListener listener;
	private Activity activity;

	public FingerprintDialog(Context context) {
		super(context, R.style.CustomDialog);
		// The context must be an Activity, because its layout inflater and screen size are used in
		// show().
		this.activity = (Activity)context;
	}

	public void setOnDialogListener(FingerprintDialogListener listener){
		this.listener=listener;
	}

	public void setShowCancel(boolean showCancel) {
		this.showCancel = showCancel;
	}

	@Override
	public void show(){
		int[] wh = UIUtils.getScreenWH(activity);
		int width = wh[0];
		int height = wh[1];

		int layoutWidth = (int) (width * 0.7);
		int layoutHeight = (int) (height * 0.22);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = layoutWidth;
		lp.height = layoutHeight;
		getWindow().setAttributes(lp);

		LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.fingerprint_dialog, null);

		LinearLayout fpLayout = layout.findViewById(R.id.fingerprint_dialog_layout);
		ViewGroup.LayoutParams fpLp = fpLayout.getLayoutParams();
		// Leaves 44 dp for the cancel button when it is shown. For example, on a 2000 px tall
		// screen the dialog is 440 px; at density 3 the button takes 132 px, leaving 308 px for
		// the inner area.
		fpLp.height = layoutHeight - (showCancel ? UIUtils.dip2px(activity,44) : 0);
		fpLayout.setLayoutParams(fpLp);

		textView = fpLayout.findViewById(R.id.fingerprint_dialog_text);

		Button cancelButton = layout.findViewById(R.id.fingerprint_dialog_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FingerprintDialog.this.cancel();
				listener.onCancel();
			}
		});
		if (!showCancel) {
			cancelButton.setVisibility(View.GONE);
		}

		setContentView(layout);
		// With cancelable off and the key listener below returning false, back and outside touches
		// never close the dialog; only the cancel button does.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		this.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				listener.onShow();
			}
		});
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return false;
			}
		});

		getWindow().setLayout(layoutWidth, layoutHeight);
		super.show();
	}

	public void setText(final String text){
		// The update is posted to the main thread, so callers on background threads can change the
		// text.
		MainThreadExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				textView.setText(text);
			}
		});
	}
}
