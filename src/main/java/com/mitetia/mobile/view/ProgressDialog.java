/*
 * Builds a download progress dialog from the progress_dialog layout that the back key and outside
 * touches cannot dismiss. Its width is set to 80% of the screen on every show. The owner registers
 * a ProgressDialogListener that receives the show event and the cancel button's clicks.
 * updateProgress may be called from any thread because it posts its view changes to the main
 * looper.
 */
package com.mitetia.mobile.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitetia.mobile.R;
import com.mitetia.mobile.util.MainThreadExecutor;
import com.mitetia.mobile.util.UIUtils;

/**
 * 下载进度对话框
 */
public class ProgressDialog extends Dialog {

	/**
	 * Callbacks for the dialog's owner; both are invoked from view and dialog events on the main
	 * thread.
	 */
	public interface ProgressDialogListener {
		void onShow();
		void onCancel();
	}

	private ProgressBar progressBar;
	private TextView textView;
	private Button cancelButton;
	/**
	 * Must be set before show() or any cancel click, because both callbacks call it without a null
	 * check.
	 */
	private ProgressDialogListener listener;

	public ProgressDialog(Context context) {
		super(context, R.style.CustomDialog);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
		progressBar = layout.findViewById(R.id.progress_dialog_bar);
		textView = layout.findViewById(R.id.progress_dialog_text);
		cancelButton = layout.findViewById(R.id.progress_dialog_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onCancel();
			}
		});
		setContentView(layout);
		// With these two settings the user can leave the dialog only through the cancel button,
		// and only while it is visible.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				listener.onShow();
			}
		});
	}

	public void setOnProgressDialogListener(ProgressDialogListener listener) {
		this.listener = listener;
	}

	public void setShowCancel(boolean showCancel) {
		// GONE also removes the button from the layout, so the dialog gets shorter.
		cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
	}

	@Override
	public void show() {
		// Example: a 1080-pixel-wide screen gives a width of 864 pixels, and the height wraps the
		// content.
		getWindow().setLayout((int) (UIUtils.getScreenWH(getContext())[0] * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT);
		super.show();
	}

	/**
	 * 更新进度(0-100)，可在任意线程调用
	 */
	public void updateProgress(final int progress) {
		MainThreadExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The bar and the label get the same value, for example 42 and "42%".
				progressBar.setProgress(progress);
				textView.setText(progress + "%");
			}
		});
	}
}
