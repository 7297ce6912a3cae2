/*
 * Checks pinyin conversion of a Chinese name: a contact's full pinyin with a capital first letter,
 * initials only, and the full form followed by initials, each ended with the separator.
 */
package com.telvanex.core.model;

import static org.junit.Assert.assertEquals;

import com.telvanex.core.common.PinYinConverterUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WeContactPinYinTest {

    @Test
    public void pinyinIndexOfChineseName() {
        WeContact contact = new WeContact("zhangsanfeng@im.example");
        contact.setChName("张三丰");
        assertEquals("Zhangsanfeng", contact.getPinYin());
        // With false the result is initials only; with true it is full syllables.
        assertEquals("zsf", PinYinConverterUtil.getPin("张三丰", false));
        // traditional characters, which GB2312 lacks, are read too
        assertEquals("chenlong", PinYinConverterUtil.getPin("陳龍", true));
        assertEquals("chenlong,cl,", PinYinConverterUtil.getPing("陳龍", ","));
    }
}
