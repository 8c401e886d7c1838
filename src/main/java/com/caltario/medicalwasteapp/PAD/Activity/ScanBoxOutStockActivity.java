/*
 * Only inflates its scan layout. It sends no requests and does nothing with network replies.
 */
package com.caltario.medicalwasteapp.PAD.Activity;

import com.caltario.medicalwasteapp.PAD.Base.BasePActivity;
import com.caltario.medicalwasteapp.R;

public class ScanBoxOutStockActivity extends BasePActivity {
    @Override
    public int setContentLayout() {
        return R.layout.activity_pad_scan_box_out_stock;
    }

    @Override
    public void Success(String GetNetIdentifier, String json) {

    }

    @Override
    protected void initData() {

    }
}
