/*
 * Checks the dialogs in CustomDialog, LoadingDialog and FingerprintDialog: the texts and buttons
 * they show, how they close, and which listener methods they call in what order. rec makes a
 * dynamic proxy of a listener interface that appends each called method's name to calls, so
 * calls.toString() shows the order of callbacks. view and press first run the looper and then act
 * on the newest dialog. press(0) sends the back key instead of clicking a view.
 */
package com.mitetia.mobile.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mitetia.mobile.R;
import com.mitetia.mobile.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static com.mitetia.mobile.TestSupport.idle;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final List<String> calls = new ArrayList<>();
    private final Activity activity = TestSupport.start(new Intent()).get();

    private <T> T rec(Class<T> type) {
        // The handler returns the result of List.add, which is true, so any listener method
        // returning boolean gets true.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, m, a) -> calls.add(m.getName()));
    }

    private static TextView view(int id) {
        idle();
        return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static Dialog press(int id) {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        if (id == 0) {
            // Action 0 is ACTION_DOWN, so this is a back-key press.
            d.dispatchKeyEvent(new KeyEvent(0, KeyEvent.KEYCODE_BACK));
        } else {
            view(id).performClick();
        }
        idle();
        return d;
    }

    @Test
    public void simpleAndGravityDialogs() {
        // With the flag after the message false, the cancel button is gone.
        CustomDialog.show(activity, "T", "M", false, null, null, false, rec(CustomDialog.SimpleCustomDialogListener.class));
        assertEquals("TM", "" + view(R.id.custom_dialog_title_textview).getText() + view(R.id.custom_dialog_message_textview).getText());
        assertEquals(View.GONE, view(R.id.custom_dialog_cancel_button).getVisibility());
        assertFalse(press(R.id.custom_dialog_confirm_button).isShowing());
        // Confirm dismisses the dialog and is the only simple-listener method called.
        assertEquals("[onClickConfirm]", calls.toString());

        // This overload also sets the message gravity. With the last flag true, back dismisses the
        // dialog.
        CustomDialog.show(activity, "T", "M", Gravity.BOTTOM | Gravity.RIGHT, true, null, null, true, null);
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, view(R.id.custom_dialog_message_textview).getGravity());
        assertFalse(press(0).isShowing());
    }

    @Test
    public void listenerDialog() {
        CustomDialog.show(activity, "T", "M", true, null, null, false, rec(CustomDialog.CustomDialogListener.class));
        // With the last flag false, back is reported but does not close the dialog.
        assertTrue(press(0).isShowing());
        assertFalse(press(R.id.custom_dialog_cancel_button).isShowing());
        CustomDialog.show(activity, "T", "M", true, null, null, true, rec(CustomDialog.CustomDialogListener.class));
        assertFalse(press(0).isShowing());
        // Back on a dialog that may not be cancelled gives only onBackKeyDown. The cancel button
        // gives onClickCancel, then onCancel. Back with the last flag true gives onBackKeyDown,
        // then onCancel.
        assertEquals("[onShow, onBackKeyDown, onClickCancel, onCancel, onShow, onBackKeyDown, onCancel]", calls.toString());
    }

    @Test
    public void loadingAndFingerprintDialogs() {
        new LoadingDialog(activity).showLoading("Wait");
        assertEquals("Wait", "" + view(R.id.loading_text).getText());

        FingerprintDialog fp = new FingerprintDialog(activity);
        fp.setOnDialogListener(rec(FingerprintDialog.FingerprintDialogListener.class));
        fp.show();
        // Text set after show still updates the shown view.
        fp.setText("Again");
        assertEquals("Again", "" + view(R.id.fingerprint_dialog_text).getText());
        assertFalse(press(R.id.fingerprint_dialog_cancel_button).isShowing());
        // The cancel button dismisses the dialog and calls only onCancel after onShow.
        assertEquals("[onShow, onCancel]", calls.toString());

        fp = new FingerprintDialog(activity);
        // Set before show, this hides the cancel button.
        fp.setShowCancel(false);
        fp.setOnDialogListener(rec(FingerprintDialog.FingerprintDialogListener.class));
        fp.show();
        assertEquals(View.GONE, view(R.id.fingerprint_dialog_cancel_button).getVisibility());
    }
}
