/*
 * Shows a modal loading dialog in the CustomDialog style with a changeable message; back press and
 * outside touches do not close it. The inflated layout is attached and centered each time show
 * runs.
 */
package com.mitetia.mobile.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mitetia.mobile.R;

public class LoadingDialog extends Dialog {

    private Context context;

    private View dialogView;

    private TextView loadingText;

    public LoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
        init();
    }

    private void init() {
        // Inflated once and kept, so setText works even before the first show.
        dialogView = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        loadingText = dialogView.findViewById(R.id.loading_text);

        //返回键和触摸屏幕不消失
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

    }

    public void setText(String text) {
        loadingText.setText(text);
    }


    public void showLoading(String text) {
        loadingText.setText(text);
        this.show();
    }

    @Override
    public void show() {
        // Setting the content here, rather than in init, means each show reattaches the same view
        // and reapplies center gravity.
        setContentView(dialogView);
        getWindow().setGravity(Gravity.CENTER);
        super.show();
    }
}
