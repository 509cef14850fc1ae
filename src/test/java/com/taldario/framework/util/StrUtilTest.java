/*
 * Checks StrUtil.getDateTOAge on a yyyy-MM-dd birth date derived from today, so the result holds
 * on any run day: exactly 30 years back gives "30", and one day later gives "29" because that
 * birthday has not yet come.
 */
package com.taldario.framework.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.junit.Test;

public class StrUtilTest {
    @Test
    public void anAgeCountsWholeYearsUpToTheBirthday() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -30);
        assertEquals("30", StrUtil.getDateTOAge(day.format(birth.getTime()))); // the birthday is today
        birth.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("29", StrUtil.getDateTOAge(day.format(birth.getTime()))); // it is tomorrow
    }
}
