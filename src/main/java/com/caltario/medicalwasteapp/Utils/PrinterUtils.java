/*
 * Prints a medical-waste label to a Bluetooth ZPL printer while a hint dialog is shown.
 * startPrinter either asks the system to turn Bluetooth on or calls checkBluetooth. checkBluetooth
 * shows the dialog through duhuakang, connects on a worker thread, and then runs underway on the
 * UI thread. underway prints on a second worker thread. The label is a 400x600 bitmap built by
 * getTitle1 and turned 90 degrees by rotateBitmap. The dialog, the ZPL connection and the Monitor
 * are fields shared across these threads, so the dialog must exist before the connect thread can
 * dismiss it.
 */
package com.caltario.medicalwasteapp.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.Entity.MwCodeEntity;
import com.caltario.medicalwasteapp.Interface.Monitor;
import com.caltario.medicalwasteapp.R;
import com.fendario.print.BluetoothUtils;
import com.fendario.print.ZPL;

public class PrinterUtils {

    private BluetoothUtils utils;
    private BluetoothAdapter adapter;
    private Activity mContext;
    private ToastUtils toastUtils;
    /**
     * Replaced after each successful connect; checkBluetooth closes the previous one first.
     */
    private ZPL zpl;
    private Dialog dialog;
    Monitor mMonitor;
    /**
     * Font sizes for MyUtils.drawTextToBitmap. getTitle1 raises them to 14 and 9 when the "mode"
     * preference is "2", and they stay raised for the rest of this instance's life.
     */
    private int bigTypeface = 10;
    private int littleTypeface = 7;
    private String reg_office_name;
    /**
     * 2 when the logged-in unit's nature is "01" and 1 otherwise. getTitle1 draws the department
     * line only for 1.
     */
    private int mw_source;
    View view = null;

    public PrinterUtils(Activity context, String reg_office_name) {
        this.mContext = context;
        toastUtils = new ToastUtils(mContext);
        this.reg_office_name = reg_office_name;
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (LoginEntity.getDataJson().getTsUnit().getUnitNature().equals("01")) {
            mw_source = 2;
        } else {
            mw_source = 1;
        }
    }

    public void startPrinter(MwCodeEntity mwCodeEntity, Monitor mMonitor) {
        this.mMonitor = mMonitor;
        // When Bluetooth is off, the system is only asked to enable it with request code 10, and
        // nothing prints during this call.
        if (adapter.isEnabled()) {
            checkBluetooth(mwCodeEntity);
        } else {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            mContext.startActivityForResult(intent, 10);
        }
    }

    private void checkBluetooth(final MwCodeEntity mwCodeEntity) {
        // The dialog is shown first so that the failure branch below always has a dialog to
        // dismiss.
        duhuakang(mwCodeEntity);
        if (zpl != null) {
            zpl.close();
        }
        if (utils == null) {
            utils = new BluetoothUtils(mContext);
            utils.openBluetooth(mContext, 200);
        }


        Log.d("hello", "----ok---");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Connects off the UI thread. The address comes from the "printer" preference,
                // with a built-in default when none is saved.
                BluetoothSocket socket = utils.connectRemoteDevice(UtilPreferences.getString(mContext, "printer", "00:15:83:EF:F4:45"));
                if (socket != null) {
                    zpl = new ZPL(socket);
                    // Posted to the UI thread because ToastUtils builds Toasts there. underway
                    // then starts its own thread for the blocking print.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //连接打印机成功
                            toastUtils.show2("已连接打印机 开始打印");
                            underway(mwCodeEntity);
                        }
                    });
                } else {
                    //连接打印机失败
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            toastUtils.show2("连接打印机失败");
                            BeeAndVibrateManager.playBeeAndVibrate(mContext);
                        }
                    });
                }
            }
        }).start();
    }

    private void underway(final MwCodeEntity mwCodeEntity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    zpl.setLabelStart();
                    // The 400x600 label, rotated 90 degrees, is sent as a 600-wide, 400-high
                    // bitmap between the label start and end calls.
                    final boolean printed = zpl.printBitmap2(0, 0, rotateBitmap(getTitle1(mwCodeEntity), 90));
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mMonitor != null) {
                                mMonitor.onClick();
                            }
                            toastUtils.show2("打印" + (printed ? "成功" : "失败"));
                        }
                    });
                    dialog.dismiss();
                    zpl.setLabelEnd();
                } catch (Exception e) {
                    // An exception is only logged, so every step after the call that throws is
                    // skipped.
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Rotates by alpha degrees with a matrix, and the result is sized to the rotated bounds. A
     * null input gives null.
     */
    private Bitmap rotateBitmap(Bitmap origin, float alpha) {
        //实现某一角度方向的图片旋转
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(alpha);
        //围绕原地进行旋转
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // createBitmap can return the source itself when no new bitmap is needed. Recycling it
        // then would free the returned bitmap, so origin is recycled only when a copy was made.
        if (newBM.equals(origin)) {
            return newBM;

        }
        origin.recycle();
        return newBM;
    }

    private Bitmap getTitle1(MwCodeEntity mwCodeEntity) {
        if (UtilPreferences.getString(mContext, "mode").equals("2")) {
            bigTypeface = 14;
            littleTypeface = 9;
        }
        Bitmap bg = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.title_logo);
        icon = Bitmap.createScaledBitmap(icon, 80, 80, true);
        Bitmap bg2 = MyUtils.toConformBitmap(bg, icon, 60, 40);
        bg2 = MyUtils.drawTextToBitmap(mContext, bg2, "医疗废物", bigTypeface, 170, 65);
        bg2 = MyUtils.drawTextToBitmap(mContext, bg2, "Medical waste", littleTypeface, 174, 110);
        int type_y = 170;
        String unitname = LoginEntity.getDataJson().getTsUnit().getUnitname();
        // Names longer than 11 characters are split, and the remainder goes on a second line
        // indented with spaces.
        if (unitname.length() <= 11) {
            //产生机构
            bg2 = MyUtils.drawTextToBitmap(mContext, bg2, "产生机构：" + unitname, littleTypeface, 40, 170);
        } else {
            String s1 = unitname.substring(0, 11);
            String s2 = unitname.substring(11);
            bg2 = MyUtils.drawTextToBitmap(mContext, bg2, "产生机构：" + s1, littleTypeface, 40, 170);
            type_y = 210;
            bg2 = MyUtils.drawTextToBitmap(mContext, bg2, "                   " + s2, littleTypeface, 40, type_y);
        }
        // 机构类型 1:科室  2:院内组织
        if (mw_source == 1) {
            //产生科室
            bg2 = MyUtils.drawTextToBitmap(mContext, bg2, "产生科室：" + reg_office_name, littleTypeface, 40, type_y + 40);
        } else {
            bg2 = MyUtils.drawTextToBitmap(mContext, bg2, "", littleTypeface, 40, type_y + 40);
            // Moves the following lines up by 40 to close the empty department slot. The QR code
            // then uses offset 240 instead of 210. For example, a short name puts waste type at
            // 210 and the QR code at 370.
            type_y = type_y - 40;
        }
        bg2 = MyUtils.drawTextToBitmap(mContext, bg2, "医废类型：" + MyUtils.getTypeName(mwCodeEntity.getReg_type_code()), littleTypeface, 40, type_y + 80);
        bg2 = MyUtils.drawTextToBitmap(mContext, bg2, "医废重量：" + mwCodeEntity.getReg_weight() + "kg", littleTypeface, 40, type_y + 120);
        bg2 = MyUtils.drawTextToBitmap(mContext, bg2, "登记人员：" + LoginEntity.getDataJson().getUserName(), littleTypeface, 40, type_y + 160);
        bg2 = MyUtils.drawTextToBitmap(mContext, bg2, "登记时间：" + mwCodeEntity.getReg_date(), littleTypeface, 40, type_y + 200);
        Bitmap qrImage = MyUtils.createQRImage(LoginEntity.getDataJson().getTraceabilityH5Link() + mwCodeEntity.getMw_code(), 200, 200);
        if (mw_source == 1) {
            bg2 = MyUtils.toConformBitmap(bg2, qrImage, 90, type_y + 210);
        } else {
            bg2 = MyUtils.toConformBitmap(bg2, qrImage, 90, type_y + 240);
        }
        return bg2;
    }


    /**
     * Reuses one inflated view and one Dialog across prints. When the "Hotupdate" preference is
     * false, it shows a 500x500 QR code of the trace link and allows closing by tapping outside.
     * Otherwise the image is left unchanged and outside taps do nothing.
     */
    public void duhuakang(final MwCodeEntity mwCodeEntity) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.dialog_print_hint, null);
        }
        if (dialog == null) {
            dialog = new Dialog(mContext);
        }
        dialog.setContentView(view);
        ImageView imageView = view.findViewById(R.id.iv_hint);
        if (!UtilPreferences.getBoolean(mContext, "Hotupdate", true)) {
            imageView.setImageBitmap(MyUtils.createQRImage(LoginEntity.getDataJson().getTraceabilityH5Link() + mwCodeEntity.getMw_code(), 500, 500));
            dialog.setCanceledOnTouchOutside(true);
        } else {
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.show();
    }


}
