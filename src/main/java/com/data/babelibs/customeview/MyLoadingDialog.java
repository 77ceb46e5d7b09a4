/*
 * Full-screen translucent dialog without a title bar that shows a caller-supplied layout and lets
 * callers replace its loading message text.
 */
package com.data.babelibs.customeview;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.newupdate.adobeflash.playerswf.incs.R;

public class MyLoadingDialog extends Dialog {
    TextView txtLoadingMessage;
    public MyLoadingDialog(Context context, int idlayout) {
        super(context, android.R.style.Theme_Translucent);
        this.setCanceledOnTouchOutside(false);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(true);
        this.setContentView(idlayout);
        // Replaces the false set above, so touching outside does dismiss it.
        this.setCanceledOnTouchOutside(true);
       // The layout passed in must contain this id.
       txtLoadingMessage = findViewById(R.id.txtLoadingMessage);
    }

    public void setTextLoadingMessage(String message)
    {
        txtLoadingMessage.setText(message);
    }

}
