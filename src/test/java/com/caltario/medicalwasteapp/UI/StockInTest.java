package com.caltario.medicalwasteapp.UI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.caltario.medicalwasteapp.InStockTestSupport;
import com.caltario.medicalwasteapp.MainActivity;
import com.caltario.medicalwasteapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StockInTest extends InStockTestSupport {

    /** H12, H13, H15, H16 in bucket mode (H01): clerk scanned, gross from the floor scale, bags into a bucket, anomaly 05. */
    @Test
    public void bucketModeInStock() {
        transferred("zhuanyun", "P1001", "D101", "K1:02:1.5", "K2:02:2");
        MainActivity main = login("kuguan");
        waitFor("appIndex", () -> "2".equals(((TextView) main.findViewById(R.id.index_to_week)).getText().toString()));
        tap(main, "入库暂存");
        RegisterScanOfficeActivity clerk = next(main, RegisterScanOfficeActivity.class);
        clerk.result("PERSON_P1001");
        waitFor("getInStockInfo", () -> "扫码成功".equals(((TextView) clerk.findViewById(R.id.tv_bottom_hint)).getText().toString()));
        idle(1300);
        StockWeightActivity weigh = awaitNext(clerk, StockWeightActivity.class);
        waitFor("the backlog", () -> "2袋".equals(((TextView) weigh.findViewById(R.id.tv_backlog_sum)).getText().toString()));
        scale("20:20:01:15:32:46", "ST,GS,+0019.00kg");
        assertEquals("4.00kg", ((TextView) weigh.findViewById(R.id.et_suttle)).getText().toString());
        weigh.findViewById(R.id.public_btn_sure).performClick();
        StockScanActivity scan = next(weigh, StockScanActivity.class);
        scan.result("BUCKET_B001");
        waitFor("getBucketInfo", () -> "已成功扫描医废桶".equals(((TextView) scan.findViewById(R.id.tv_bottom_bucket)).getText().toString()));
        scan.result(label("K1"));
        waitFor("bag K1", () -> bags(scan) == 1);
        scan.result(label("K2"));
        waitFor("bag K2", () -> bags(scan) == 2);
        scan.findViewById(R.id.public_btn_sure).performClick();
        StockHandoverActivity handover = next(scan, StockHandoverActivity.class);
        handover.findViewById(R.id.public_btn_sure).performClick();
        confirm("医废入库异常");
        waitFor("mwInStock", () -> "入库成功".equals(dialogTitle()));
        JSONObject b001 = bucket("kuguan", "B001");
        assertEquals(2, b001.getIntValue("in_total_num"));
        assertEquals("02", b001.getString("reg_type_code"));
    }

    private static int bags(StockScanActivity scan) {
        return ((RecyclerView) scan.findViewById(R.id.rv_stock)).getAdapter().getItemCount();
    }

    /** Confirms the open dialog, which must have this title. */
    private static void confirm(String title) {
        assertEquals(title, dialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        idle(0);
    }

    private static String dialogTitle() {
        return ShadowDialog.getLatestDialog() == null ? null
                : ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString();
    }
}
