package com.garvelor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garvelor.patient.activity.YHJListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.server.Store;

/** J33: the coupons of a user (the new user's one from the seed's rule, a used one, an expired one) with their states. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

    @Test
    public void showsUnusedUsedAndExpiredCoupons() throws Exception {
        MineSteps s = new MineSteps();
        String u = s.user();
        s.row("coupons", "couponNumber", "C-used" + u, "userId", u, "type", "1", "priceType", "0", "price", "5",
                "highestCost", "0", "isuse", "1", "expireDate", Store.day(30), "isExpired", "0");
        // Expired by its date alone: the list works the state out from expireDate.
        s.row("coupons", "couponNumber", "C-old" + u, "userId", u, "type", "1", "priceType", "0", "price", "20",
                "highestCost", "0", "isuse", "0", "expireDate", Store.day(-1), "isExpired", "0");
        Activity list = s.open(R.id.r_layout_djq);
        assertTrue(list instanceof YHJListActivity);
        s.d.waitFor("three coupons", 10000, () -> ((YHJListActivity) list).yhjAdapter.getCount() == 3);
        s.d.idle(200);
        List<String> texts = s.d.texts();
        assertTrue(texts.contains("我的代金券"));
        for (String t : new String[] {"有效期至" + Store.day(30), "有效期至" + Store.day(30) + "（已使用）",
                "有效期至" + Store.day(-1) + "（已过期）", "10", "5", "20"}) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }
        assertEquals("有效期至" + Store.day(30), texts.get(texts.indexOf("10") + 1));
    }
}
