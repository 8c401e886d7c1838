package com.caltario.medicalwasteapp;


import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import java.util.ArrayList;
import java.util.List;

/**
 * Prior state for the record/list job tests: posts to the server stand-in the requests that the earlier jobs'
 * screens send (mwCheckIn, mwTransfer, mwInStock, mwOutStock), as the given seed user.
 */
public abstract class PostingTestSupport extends JobTestSupport {

    /** mwCheckIn of bags "code:type:weight" by a user, for an office (hospital) or none (grassroots). */
    protected static void register(String user, String office, String... bags) {
        StringBuilder list = new StringBuilder();
        for (String bag : bags) {
            String[] b = bag.split(":");
            list.append(list.length() == 0 ? "" : ",").append(String.format(
                    "{\"mw_code\":\"%s\",\"reg_type_code\":\"%s\",\"reg_weight\":\"%s\",\"reg_date\":\"2026-12-01 08:05:00\"}", b[0], b[1], b[2]));
        }
        post("mwCheckIn", "tokenId", token(user), "dataJson", String.format("{\"reg_office_uid\":\"%s\",\"join_man_uid\":\"%s\",\"mw_source\":%s,"
                        + "\"reg_arrive_time\":\"2026-12-01 08:00:00\",\"reg_leave_time\":\"2026-12-01 08:10:00\",\"mw_list\":[%s]}",
                office, office.isEmpty() ? "" : "P1003", office.isEmpty() ? 2 : 1, list));
    }

    /** mwTransfer of the bags by the transfer clerk zhuanyun (P1001). */
    protected static void transfer(String... codes) {
        post("mwTransfer", "tokenId", token("zhuanyun"), "dataJson", String.format("{\"tf_manid\":\"P1001\",\"tf_connect_manid\":\"P1003\","
                + "\"tf_time\":\"2026-12-01 09:00:00\",\"mw_list\":[%s]}", codeList(codes)));
    }

    /** mwInStock by the storekeeper kuguan of the clerk P1001's bags into a bucket; his other bags become lost. */
    protected static void inStock(String bucket, String... codes) {
        post("mwInStock", "tokenId", token("kuguan"), "tf_manid", "P1001", "dataJson", String.format("{\"connect_uid\":\"P1001\",\"in_time\":\"2026-12-01 10:00:00\","
                + "\"total_num\":%d,\"actual_num\":\"%d\",\"instockbucket_list\":[{\"bucket_uid\":\"%s\",\"mw_list\":[%s]}]}",
                codes.length, codes.length, bucket, codeList(codes)));
    }

    /** mwOutStock by the storekeeper kuguan of all the buckets in stock to the recycler huishou (P9001). */
    protected static void outStock(String weight) {
        post("mwOutStock", "tokenId", token("kuguan"), "dataJson", String.format("{\"connect_uid\":\"P9001\",\"outstock_type\":\"0\","
                + "\"out_time\":\"2026-12-02 15:30:00\",\"actual_w\":\"%s\"}", weight));
    }

    private static String codeList(String... codes) {
        StringBuilder list = new StringBuilder();
        for (String code : codes) {
            list.append(list.length() == 0 ? "" : ",").append("{\"mw_code\":\"").append(code).append("\"}");
        }
        return list.toString();
    }

    /** Taps the phone home screen's item and opens the screen it starts. */
    protected static <T extends Activity> T tapHomeItem(MainActivity home, String name, Class<T> screen) {
        tap(home, name);
        return next(home, screen);
    }

    /** The texts of the TextViews under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The rows a list shows, each as its texts joined by "|". */
    protected static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(String.join("|", texts(list.getChildAt(i))));
        }
        return out;
    }
}
