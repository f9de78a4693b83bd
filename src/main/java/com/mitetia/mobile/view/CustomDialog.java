/*
 * Builds and shows modal dialogs from one layout, sized to 80% of the screen width with
 * wrap-content height. Both full show methods follow the same steps: inflate the layout, set the
 * title, message and button texts when they are non-empty, wire the buttons, then block outside
 * touches and handle the back key in a key listener. They differ in the listener they take: the
 * simple form reports only confirm, while the full form also reports show, cancel, the cancel
 * click and the back key.
 */
package com.mitetia.mobile.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitetia.mobile.R;
import com.mitetia.mobile.util.UIUtils;

public class CustomDialog {

	/**
	 * Only the confirm click is reported; cancel and back key close the dialog without telling the
	 * caller.
	 */
	public interface SimpleCustomDialogListener {
		void onClickConfirm();
	}

	/**
	 * onCancel fires for every cancel of the dialog, including the ones done by the confirm and
	 * cancel buttons, since both call dialog.cancel().
	 */
	public interface CustomDialogListener {
		void onShow();

		void onClickConfirm();

		void onClickCancel();

		void onCancel();

		void onBackKeyDown();
	}
	
	/**
	 * 自定义对话框
	 * @param activity 对话框所在的Activity
	 * @param title 对话框标题
	 * @param message 对话框消息
	 * @param gravity 消息的对齐方式
	 * @param showCancel 是否显示取消按钮
	 * @param cancelText 取消按钮显示的文字
	 * @param confirmText 确认按钮显示的文字
	 * @param isCancleOnBackDown 是否按了返回键就取消
	 * @param listener 对象包含的事件回调
	 */
	public static void show(final Activity activity, String title, String message, int gravity, boolean showCancel, String cancelText, String confirmText, final boolean isCancleOnBackDown, final SimpleCustomDialogListener listener) {
		final Dialog dialog = new Dialog(activity, R.style.CustomDialog);

		int[] wh = UIUtils.getScreenWH(activity);
		int width = wh[0];
		int height = wh[1];

		// For a screen 1080 px wide this gives 864 px; the height is measured unused.
		int layoutWidth = (int) (width * 0.8);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = layoutWidth;
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);

		LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.custom_dialog, null);
		TextView textView;

		textView = layout.findViewById(R.id.custom_dialog_title_textview);
		// With an empty title or message, the text from the layout stays in place.
		if (!TextUtils.isEmpty(title)) {
			textView.setText(title);
		}

		textView = layout.findViewById(R.id.custom_dialog_message_textview);
		// Only this overload sets the message alignment; the full-listener overload keeps the
		// layout's own alignment.
		textView.setGravity(gravity);
		if (!TextUtils.isEmpty(message)) {
			textView.setText(message);
		}

		Button confirmButton = layout.findViewById(R.id.custom_dialog_confirm_button);
		if (!TextUtils.isEmpty(confirmText)) {
			confirmButton.setText(confirmText);
		}
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog closes before the listener runs, so the listener acts on a dialog
				// that is already cancelled.
				dialog.cancel();
				listener.onClickConfirm();
			}
		});

		Button cancelButton = layout.findViewById(R.id.custom_dialog_cancel_button);
		if (showCancel) {
			cancelButton.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(cancelText)) {
				cancelButton.setText(cancelText);
			}

			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		} else {
			// With a single button, confirm gets a background made for standing alone.
			cancelButton.setVisibility(View.GONE);
			confirmButton.setBackgroundResource(R.drawable.custom_dialog_button_single_selector);
		}

		dialog.setContentView(layout);
		// Not cancelable, so the system's default back handling does nothing; the key listener
		// below decides instead.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only back events with repeat count 0 are handled, so holding the key does not
				// act again. They are consumed even when the dialog stays open, so with
				// isCancleOnBackDown false, back does nothing.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					if (isCancleOnBackDown) {
						dialog.cancel();
					}
					return true;
				}
				return false;
			}
		});

		dialog.getWindow().setLayout(layoutWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	/**
	 * Same build as the gravity overload, but it reports show, cancel click, cancel and back key
	 * as well as confirm.
	 */
	public static void show(final Activity activity, String title, String message, boolean showCancel, String cancelText, String confirmText, final boolean isCancleOnBackDown, final CustomDialogListener listener) {
		final Dialog dialog = new Dialog(activity, R.style.CustomDialog);

		int[] wh = UIUtils.getScreenWH(activity);
		int width = wh[0];
		int height = wh[1];

		int layoutWidth = (int) (width * 0.8);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = layoutWidth;
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);

		LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.custom_dialog, null);
		TextView textView;

		textView = layout.findViewById(R.id.custom_dialog_title_textview);
		if (!TextUtils.isEmpty(title)) {
			textView.setText(title);
		}

		textView = layout.findViewById(R.id.custom_dialog_message_textview);
		if (!TextUtils.isEmpty(message)) {
			textView.setText(message);
		}

		Button confirmButton = layout.findViewById(R.id.custom_dialog_confirm_button);
		if (!TextUtils.isEmpty(confirmText)) {
			confirmButton.setText(confirmText);
		}
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
				listener.onClickConfirm();
			}
		});

		Button cancelButton = layout.findViewById(R.id.custom_dialog_cancel_button);
		if (showCancel) {
			cancelButton.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(cancelText)) {
				cancelButton.setText(cancelText);
			}

			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.cancel();
					listener.onClickCancel();
				}
			});
		} else {
			cancelButton.setVisibility(View.GONE);
			confirmButton.setBackgroundResource(R.drawable.custom_dialog_button_single_selector);
		}

		dialog.setContentView(layout);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				listener.onShow();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					if (isCancleOnBackDown) {
						dialog.cancel();
					}
					// Reported whether or not the dialog was closed.
					listener.onBackKeyDown();

					return true;
				}
				return false;
			}
		});

		dialog.getWindow().setLayout(layoutWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	/**
	 * Delegates to the gravity overload with the message centred.
	 */
	public static void show(final Activity activity, String title, String message, boolean showCancel, String cancelText, String confirmText, final boolean isCancleOnBackDown, final SimpleCustomDialogListener listener) {
		show(activity, title, message, Gravity.CENTER, showCancel, cancelText, confirmText, isCancleOnBackDown, listener);
	}

}
