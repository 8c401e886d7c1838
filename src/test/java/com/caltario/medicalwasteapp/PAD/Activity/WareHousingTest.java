/*
 * Walks the tablet in-stock flow as the storekeeper. Bags transferred by a clerk are fetched after
 * that clerk's person code is scanned, and the net weight is a scale reading less a tare. Boxes
 * and bag labels are then scanned into WareHousingScanBoxActivity. The final confirm raises an
 * anomaly dialog when the scanned bags or the net weight differ from what was registered. After
 * confirming, the tests read buckets, out-stock totals and the bag's anomaly record back from the
 * server.
 */
package com.caltario.medicalwasteapp.PAD.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltario.medicalwasteapp.InStockTestSupport;
import com.caltario.medicalwasteapp.PAD.View.WareHousingErrorDialog;
import com.caltario.medicalwasteapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WareHousingTest extends InStockTestSupport {

    /** P6, P7, P8: clerk scanned, floor-scale weight less tare, boxes and bags (a wrong-type bag warned), anomaly 05 confirmed. */
    @Test
    public void padInStock() {
        // P1, P2 and P3 weigh 1.5 + 2 + 1 = 4.5 kg as registered, the figure the anomaly text
        // quotes later.
        transferred("zhuanyun", "P1001", "D101", "P1:02:1.5", "P2:02:2");
        transferred("zhuanyun", "P1001", "D102", "P3:01:1");
        PadMainActivity main = padLogin("kuguan");
        main.findViewById(R.id.tv_stock).performClick();
        WarehousingScanClerkActivity clerk = next(main, WarehousingScanClerkActivity.class);
        keyScan(clerk, "P1001");
        // The clerk code must carry the PERSON_ prefix; the bare number only produces this toast.
        assertEquals("请扫描正确的二维码", toastText());
        keyScan(clerk, "PERSON_P1001");
        WareHousingActivity weigh = awaitNext(clerk, WareHousingActivity.class);
        waitFor("getInStockInfo", () -> "3袋".equals(text(weigh, R.id.tv_no_bag)));
        shown(weigh, "【感染性】");
        weigh.findViewById(R.id.btn_connect).performClick();
        assertEquals("请先称重", toastText());
        // Confirming before any scale reading starts no screen.
        assertNull(shadowOf(weigh).getNextStartedActivity());
        scale("20:20:01:15:32:46", "ST,GS,+0020.00kg");
        // A gross reading of 20 kg shows 5.00, so 15 kg of tare is subtracted before any tare is
        // typed.
        assertEquals("5.00", text(weigh, R.id.tv_in_weight));
        EditText tare = weigh.findViewById(R.id.tv_car_weight);
        tare.setText("."); // the tare retyped, the decimal point first
        tare.setText("14");
        // 20 − 14 = 6.00: the typed tare replaces the 15, and a lone "." typed first must not
        // break the sum.
        assertEquals("6.00", text(weigh, R.id.tv_in_weight));
        scale("20:20:01:15:32:46", "ST,GS,+0019.00kg"); // the typed tare stays
        // With the new reading, 19 − 14 = 5.00.
        assertEquals("5.00", text(weigh, R.id.tv_in_weight));
        weigh.findViewById(R.id.btn_connect).performClick();
        WareHousingScanBoxActivity box = next(weigh, WareHousingScanBoxActivity.class);
        keyScan(box, "BUCKET_B001");
        waitFor("box B001", () -> boxes(box) == 1);
        keyScan(box, label("P1"));
        waitFor("bag P1", () -> "1".equals(text(box, R.id.tv_bga)));
        // P3 is type 01 while B001 already holds type 02 from P1, so the type check warns and the
        // bag count stays at 1.
        keyScan(box, label("P3"));
        waitFor("the type check", () -> ShadowDialog.getLatestDialog() instanceof WareHousingErrorDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("请勿将【化学性】医废\n 扔进【感染性】医废箱", ((TextView) warning.findViewById(R.id.tv_dialog_content)).getText().toString());
        warning.findViewById(R.id.btn_connect).performClick();
        keyScan(box, label("P2"));
        waitFor("bag P2", () -> "2".equals(text(box, R.id.tv_bga)));
        // After a second box is scanned, later bags go into it, so P3 is accepted there.
        keyScan(box, "BUCKET_B002");
        waitFor("box B002", () -> boxes(box) == 2);
        keyScan(box, label("P3"));
        waitFor("bag P3", () -> "3".equals(text(box, R.id.tv_bga)));
        box.findViewById(R.id.btn_connect).performClick();
        Dialog anomaly = ShadowDialog.getLatestDialog();
        assertTrue(anomaly.isShowing());
        // 4.5 is the registered sum and 5.00 the net scale weight; because they differ, confirming
        // records an anomaly.
        assertEquals("应入库重量4.5kg，实际入库重量5.00kg，将生成异常记录，请确认",
                ((TextView) anomaly.findViewById(R.id.tv_dialog_content)).getText().toString());
        anomaly.findViewById(R.id.btn_connect).performClick();
        waitFor("mwInStock", () -> "入库成功".equals(toastText()));
        assertTrue(box.isFinishing() && weigh.isFinishing());
        JSONObject b001 = bucket("kuguan", "B001"), b002 = bucket("kuguan", "B002");
        // Each box takes the type of the bags put into it: B001 holds two bags of 02, and B002
        // holds one bag of 01.
        assertEquals(2, b001.getIntValue("in_total_num"));
        assertEquals("02", b001.getString("reg_type_code"));
        assertEquals(1, b002.getIntValue("in_total_num"));
        assertEquals("01", b002.getString("reg_type_code"));
        JSONObject out = post("getOutStockInfo", "tokenId", token("kuguan")).getJSONObject("dataJson");
        assertEquals(2, out.getIntValue("actout_bucket_sum"));
        // The out-stock totals use the registered 4.5 kg, not the 5.00 kg weighed.
        assertEquals("4.5", out.getString("actout_weight_sum"));
        JSONObject unus = post("getMwDetails", "tokenId", token("kuguan"), "mw_qrcode", "P1").getJSONObject("dataJson").getJSONArray("unus_list").getJSONObject(0);
        // Every bag was scanned, so only the weight differs and the anomaly type is 05.
        assertEquals("05", unus.getString("unusual_type_code"));
        assertEquals("应入库重量4.5kg，实际入库重量5.00kg", unus.getString("unusual_remark"));
    }

    /** A bag short and the weight off too, at the second hospital (its own stock): both go into the anomaly's remark. */
    @Test
    public void padInStockShortOfABagRemarksTheWeightToo() {
        // This case uses the second hospital's clerk P4001 and box B201; S1 and S2 weigh 1 + 1 =
        // 2.0 kg as registered.
        transferred("zhuanyun2", "P4001", "D201", "S1:02:1", "S2:02:1");
        PadMainActivity main = padLogin("kuguan2");
        main.findViewById(R.id.tv_stock).performClick();
        WarehousingScanClerkActivity clerk = next(main, WarehousingScanClerkActivity.class);
        keyScan(clerk, "PERSON_P4001");
        WareHousingActivity weigh = awaitNext(clerk, WareHousingActivity.class);
        waitFor("getInStockInfo", () -> "2袋".equals(text(weigh, R.id.tv_no_bag)));
        // The same 20 kg reading gives a net of 5.00 again.
        scale("20:20:01:15:32:46", "ST,GS,+0020.00kg");
        weigh.findViewById(R.id.btn_connect).performClick();
        WareHousingScanBoxActivity box = next(weigh, WareHousingScanBoxActivity.class);
        keyScan(box, "BUCKET_B201");
        waitFor("box B201", () -> boxes(box) == 1);
        keyScan(box, label("S1"));
        waitFor("bag S1", () -> "1".equals(text(box, R.id.tv_bga)));
        // Only S1 is scanned, one bag short of the two transferred.
        box.findViewById(R.id.btn_connect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_connect).performClick();
        waitFor("mwInStock", () -> "入库成功".equals(toastText()));
        JSONObject unus = post("getMwDetails", "tokenId", token("kuguan2"), "mw_qrcode", "S1").getJSONObject("dataJson").getJSONArray("unus_list").getJSONObject(0);
        // A missing bag makes the anomaly type 01, and the remark joins the count part and the
        // weight part with ";".
        assertEquals("01", unus.getString("unusual_type_code"));
        assertEquals("应入库2，袋实际入库1袋;应入库重量2.0kg，实际入库重量5.00kg", unus.getString("unusual_remark"));
    }

    /**
     * Each scanned box is one group of the expandable list.
     */
    private static int boxes(WareHousingScanBoxActivity box) {
        return ((ExpandableListView) box.findViewById(R.id.epd_lv)).getExpandableListAdapter().getGroupCount();
    }
}
