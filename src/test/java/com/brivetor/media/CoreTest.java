/*
 * Checks channel stepping in TvApplication against the test backend after login, and checks
 * LunarUtil's conversion of sample Gregorian dates.
 */
package com.brivetor.media;

import com.brivetor.media.application.TvApplication;
import com.brivetor.media.bean.PlayBean;
import com.brivetor.media.util.LunarUtil;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CoreTest extends AppTestBase {

    /**
     * Asks for the channel step places away from number num, using a query that carries only the
     * number.
     */
    private static PlayBean move(int num, int step) {
        PlayBean query = new PlayBean();
        query.setNum(num);
        return TvApplication.getInstance().getPlayBean(query, step);
    }

    @Test
    public void getPlayBeanStepsThroughChannelsAndMakesResultCurrent() throws Exception {
        login();
        TvApplication tv = TvApplication.getInstance();
        assertEquals(3, move(2, 1).getNum());
        assertEquals(3, tv.getNowPlayBean().getNum());
        assertEquals(1, move(2, -1).getNum());
        assertEquals(1, tv.getNowPlayBean().getNum());
        assertEquals("少儿频道", move(5, 0).getName());
        assertEquals(5, tv.getNowPlayBean().getNum());
        // An unknown number, or a step past either end, gives null; 6 + 1 and 1 - 1 show that the
        // list does not wrap.
        assertNull(move(9, 0));
        assertNull(move(6, 1));
        assertNull(move(1, -1));
    }

    @Test
    public void lunarUtilGivesYearNameMonthAndDay() {
        // The cases straddle two lunar new years, hit days 10, 20, 29 and 30, and include a leap
        // second month.
        String[][] cases = {
                {"2024-02-09", "癸卯", "腊月三十"}, {"2024-02-10", "甲辰", "正月初一"},
                {"2024-02-19", "甲辰", "正月初十"}, {"2024-02-29", "甲辰", "正月二十"},
                {"2026-02-16", "乙巳", "腊月廿九"}, {"2026-02-17", "丙午", "正月初一"},
                {"2023-03-22", "癸卯", "闰二月初一"}, {"2023-04-20", "癸卯", "三月初一"}};
        for (String[] c : cases) {
            String[] ymd = c[0].split("-");
            Calendar cal = Calendar.getInstance();
            // Calendar months are zero-based, hence the - 1.
            cal.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
            LunarUtil lunar = new LunarUtil(cal);
            assertEquals(c[0], c[1] + c[2], lunar.cyclical() + lunar);
        }
    }
}
