/*
 * Dialog calls a screen offers to its presenter and to itself. The example calls showWait, then
 * canWait when work begins, then showProgressDialog with a title, message and maximum, followed by
 * showProgressDialog(progress) for each step. showConfigDialog takes an EditText the caller
 * creates and reads back in listenerYes.
 */
package com.caltario.baselibrary.base.core;

import android.content.DialogInterface;
import android.widget.EditText;

public interface IDialog {

    void alert(String title, String msg);

    void showWait(String title, String msg);

    void canWait();

    void showSingleDialog(String title, CharSequence[] items, DialogInterface.OnClickListener listener);

    void showSingleDialog(String title, CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener listenerYes, DialogInterface.OnClickListener listenerNo);

    void showYesNoDialog(String title, String msg, DialogInterface.OnClickListener listenerYes, DialogInterface.OnClickListener listenerNo);

    void showMultiDialog(String title, CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener, DialogInterface.OnClickListener listenerYes, DialogInterface.OnClickListener listenerNo);

    void showProgressDialog(String title, String msg, int maxCount);

    void showProgressDialog(int progress);

    void showConfigDialog(String title, EditText et, DialogInterface.OnClickListener listenerYes, DialogInterface.OnClickListener listenerNo);
}
