/*
 * Builds and shows standard Android dialogs for one activity. The dialogs are alerts, item lists,
 * single- and multi-choice lists, yes/no prompts, a text-input dialog, a blocking wait spinner and
 * a horizontal progress bar. Each list or alert call builds a new AlertDialog that is shown at
 * once and not kept. The wait and progress dialogs share the progressDialog field. canWait and
 * showProgressDialog(int) therefore act on whichever of the two was opened last.
 */
package com.caltario.baselibrary.base.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * 描述：Dialog 通用弹框
 */
public class BaseDialog implements IDialog {

    /**
     * Replaced by each showWait or showProgressDialog(String, String, int) call. An earlier dialog
     * still on screen is no longer reachable through this field.
     */
    private ProgressDialog progressDialog;
    private Activity activity;

    public BaseDialog(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void alert(String title, String msg) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        // A null or empty title is skipped, so the dialog shows no title area.
        if (title != null && !"".equals(title)) {
            alertBuilder.setTitle(title);
        }
        alertBuilder.setMessage(msg);
        // Not cancelable, so it can be closed only with the confirm button. That button has a null
        // listener, so it only dismisses.
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton("确定", null);
        alertBuilder.show();
    }

    @Override
    public void showWait(String title, String msg) {
        // The arguments are indeterminate = false and cancelable = false, so the user cannot
        // dismiss it. It stays open until canWait is called.
        progressDialog = ProgressDialog.show(activity, title, msg, false, false);
    }

    @Override
    public void canWait() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void showSingleDialog(String title, CharSequence[] items, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder singleBuilder = new AlertDialog.Builder(activity);
        if (title != null && !"".equals(title)) {
            singleBuilder.setTitle(title);
        }
        // setItems closes the dialog on a tap and passes the tapped index to listener.
        singleBuilder.setItems(items, listener);
        singleBuilder.show();
    }

    @Override
    public void showSingleDialog(String title, CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener listenerYes, DialogInterface.OnClickListener listenerNo) {
        AlertDialog.Builder singleBuilder = new AlertDialog.Builder(activity);
        if (title != null && !"".equals(title)) {
            singleBuilder.setTitle(title);
        }
        // checkedItem is the index preselected in the list. listener fires on each selection,
        // separately from the confirm and cancel buttons.
        singleBuilder.setSingleChoiceItems(items, checkedItem, listener);
        singleBuilder.setPositiveButton("确定", listenerYes);
        singleBuilder.setNegativeButton("取消", listenerNo);
        singleBuilder.show();
    }

    @Override
    public void showYesNoDialog(String title, String msg, DialogInterface.OnClickListener listenerYes, DialogInterface.OnClickListener listenerNo) {
        AlertDialog.Builder ynBuilder = new AlertDialog.Builder(activity);
        // Unlike the other builders, the title is set even when null or empty.
        ynBuilder.setTitle(title);
        ynBuilder.setMessage(msg);
        ynBuilder.setPositiveButton("是", listenerYes);
        ynBuilder.setNegativeButton("否", listenerNo);
        ynBuilder.show();
    }

    @Override
    public void showMultiDialog(String title, CharSequence[] items, boolean[] checkedItems,
                                DialogInterface.OnMultiChoiceClickListener listener, DialogInterface.OnClickListener listenerYes,
                                DialogInterface.OnClickListener listenerNo) {
        AlertDialog.Builder multiBuilder = new AlertDialog.Builder(activity);
        if (title != null && !"".equals(title)) {
            multiBuilder.setTitle(title);
        }
        // checkedItems gives the starting checked state of each entry in items, and listener is
        // told of every toggle.
        multiBuilder.setMultiChoiceItems(items, checkedItems, listener);
        multiBuilder.setPositiveButton("确定", listenerYes);
        multiBuilder.setNegativeButton("取消", listenerNo);
        multiBuilder.show();
    }

    @Override
    public void showProgressDialog(String title, String msg, int maxCount) {
        progressDialog = new ProgressDialog(activity);
        if (title != null && !"".equals(title)) {
            progressDialog.setTitle(title);
        }
        if (msg != null && !"".equals(msg)) {
            progressDialog.setMessage(msg);
        }
        progressDialog.setMax(maxCount);
        // Each new progress dialog starts at 0 and cannot be cancelled by the user. It closes only
        // through showProgressDialog(int).
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    @Override
    public void showProgressDialog(int progress) {
        if (progressDialog != null) {
            // A progress at or above the maximum closes the dialog instead of filling the bar.
            // Example: with max 10, progress 9 draws 9/10, and progress 10 dismisses it, so a full
            // bar is never shown.
            if (progressDialog.getMax() > progress) {
                progressDialog.setProgress(progress);
            } else {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void showConfigDialog(String title, EditText et, DialogInterface.OnClickListener listenerYes, DialogInterface.OnClickListener listenerNo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null && !"".equals(title)) {
            builder.setTitle(title);
        }
        et.setFocusable(true);
        // The EditText is placed into the dialog as its view, so one EditText cannot be reused
        // while it still belongs to an earlier dialog.
        builder.setView(et);
        builder.setPositiveButton("确定", listenerYes);
        builder.setNegativeButton("取消", listenerNo);
        builder.show();
    }
}
