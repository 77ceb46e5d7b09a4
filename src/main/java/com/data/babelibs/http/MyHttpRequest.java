/*
 * Runs one HTTP request per instance on an AsyncTask started from the constructor. The
 * constructors that take a parameter list send a POST with it, and the others send a GET. Both
 * tasks build an HttpRequest whose listener writes the response body or error message into the
 * shared result field, and doInBackground returns that field once execute() returns. When a
 * loadingText constructor is used, initDialog first creates a loading dialog that is shown before
 * and dismissed after the request. The result always reaches the caller through
 * OnGetResultInterface.gotResult in onPostExecute, on the UI thread.
 */
package com.data.babelibs.http;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.TextView;

import com.brixzen.request.HttpRequest;
import com.brixzen.request.Param;
import com.brixzen.request.RequesMode;
import com.brixzen.request.RequestListener;
import com.data.babelibs.customeview.MyLoadingDialog;
import com.newupdate.adobeflash.playerswf.incs.R;

import java.util.ArrayList;

public class MyHttpRequest {
    Context context;
    ArrayList<Param> listParam;
    String url;
    String result;
    OnGetResultInterface onGetResult;
    /**
     * Stays null for the two constructors without it; it is only read when the loading dialog is
     * shown.
     */
    String loadingText;
    private AlertDialog.Builder alertDialogBuilderLoading,alertDialogBuilderFailed;
    private AlertDialog alertDialogFailed;
    /**
     * Null unless initDialog ran; both tasks test it to decide whether to show and dismiss the
     * loading dialog.
     */
    private Dialog dialogLoading;
    private TextView txtLoading;


    public MyHttpRequest(Context context, ArrayList<Param> listParam, String url, OnGetResultInterface onGetResult) {
        this.context = context;
        this.listParam = listParam;
        this.url = url;
        this.onGetResult = onGetResult;
        // The task starts at once, so every field it reads must be set before this line; no dialog
        // is shown on this path.
        new MyHttpPost().execute();
    }

    public MyHttpRequest(Context context,ArrayList<Param> listParam,String url,String loadingText,OnGetResultInterface onGetResult) {
        this.context = context;
        this.listParam = listParam;
        this.url = url;
        this.loadingText = loadingText;
        this.onGetResult = onGetResult;
        // initDialog must run before execute so that onPreExecute finds dialogLoading set and
        // shows it.
        initDialog();
        new MyHttpPost().execute();
    }
//========================for get============================
    public MyHttpRequest(Context context,String url,String loadingText,OnGetResultInterface onGetResult){
        this.context = context;
        this.url = url;
        this.loadingText = loadingText;
        this.onGetResult = onGetResult;
        initDialog();
        new MyHttpGet().execute();
    }
    /**
     * GET without a dialog: dialogLoading stays null, so only the callback runs when the task
     * ends.
     */
    public MyHttpRequest(Context context,String url,OnGetResultInterface onGetResult){
        this.context = context;
        this.url = url;
        this.onGetResult = onGetResult;
        new MyHttpGet().execute();
    }

    /**
     * Builds the loading dialog and a retry dialog whose YES button starts the request again and
     * whose NO button closes it.
     */
    public void initDialog() {
        alertDialogBuilderLoading = new AlertDialog.Builder(context);
        dialogLoading = alertDialogBuilderLoading.create();
        // MyLoadingDialog sets its content view in its constructor, so the message TextView can be
        // looked up right away.
        dialogLoading = new MyLoadingDialog(context, R.layout.dialog_loading);
        txtLoading = dialogLoading.findViewById(R.id.txtLoadingMessage);
        alertDialogBuilderFailed = new AlertDialog.Builder(context);
        alertDialogBuilderFailed.setTitle("Loading data failed").setMessage("Retry").
                setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialogFailed.dismiss();
                        // Retry sends a POST with the stored url and listParam.
                        new MyHttpPost().execute();
                    }
                }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialogFailed.cancel();
            }
        });
        alertDialogFailed = alertDialogBuilderFailed.create();
        // Back presses cannot close it, so only the YES or NO buttons do.
        alertDialogFailed.setCancelable(false);
    }

    private class MyHttpGet extends AsyncTask<Object,Object,String>{
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the loadingText constructors create the dialog; the others go straight to the
            // request.
            if(dialogLoading != null){
                txtLoading.setText(loadingText);
                dialogLoading.show();
            }
        }

        @Override
        protected String doInBackground(Object[] params) {
            // The listener writes into the outer result field, and that field is what
            // doInBackground returns after execute().
            HttpRequest<String> instance = new HttpRequest<String>(true, url, RequesMode.Get, new RequestListener() {
                @Override
                public void onFinish(Object data) {
                    // data must be non-null here, since toString on null would throw inside the
                    // background task.
                    result = data.toString();
                }

                @Override
                public void onError(String message) {
                    result=message;
                }
            });
            instance.execute();
            // Returns whatever result holds once execute() returns; if neither callback has run by
            // then, this is its earlier value, initially null.
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (dialogLoading != null) {
                dialogLoading.dismiss();
                // s is the value doInBackground returned; writing it back keeps result equal to
                // what is passed on.
                result=s;
            }
            // Called in both branches, with either the response body or the error text as the same
            // String.
            onGetResult.gotResult(result);

        }
    }
    /**
     * Same flow as MyHttpGet, but sends listParam as POST parameters.
     */
    private class MyHttpPost extends AsyncTask<Object, Object, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(dialogLoading != null){
                txtLoading.setText(loadingText);
                dialogLoading.show();
            }

        }

        @Override
        protected String doInBackground(Object[] params) {
                        HttpRequest<String> request = new HttpRequest<String>(true, url, RequesMode.Post, new RequestListener() {
                @Override
                public void onFinish(Object data) {
                    result = data.toString();
                }

                @Override
                public void onError(String message) {
                        result = message;
                }
            });
                        // listParam is only set by the two POST constructors.
                        request.addParameterListParam(listParam);
                        request.execute();

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (dialogLoading != null) {
                dialogLoading.dismiss();
                result=s;
            }
            onGetResult.gotResult(result);
        }
    }
    /**
     * Callback that receives the final string, response body or error message, once the task
     * finishes.
     */
    public interface OnGetResultInterface{
        void gotResult(String message);
    }
}
