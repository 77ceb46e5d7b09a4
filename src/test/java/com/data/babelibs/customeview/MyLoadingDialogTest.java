/*
 * Checks that MyLoadingDialog, built on a real activity with the dialog_loading layout, shows the
 * message set before show() in its txtLoadingMessage view and can be cancelled by a touch outside
 * it.
 */
package com.data.babelibs.customeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.newupdate.adobeflash.playerswf.incs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyLoadingDialogTest {
    @Test
    public void showsItsMessageAndCancelsOnTouchOutside() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyLoadingDialog dialog = new MyLoadingDialog(activity, R.layout.dialog_loading);
        dialog.setTextLoadingMessage("Please wait");
        dialog.show();

        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.txtLoadingMessage);
        assertEquals("Please wait", message.getText().toString());
        // shadowOf exposes the cancel-on-touch-outside flag, which the Dialog API gives no getter
        // for.
        assertTrue(shadowOf(dialog).isCancelableOnTouchOutside());
    }
}
