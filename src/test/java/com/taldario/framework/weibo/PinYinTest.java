/*
 * PinYin.getPinYin gives the upper-case pinyin of the first Chinese character, with ü written as
 * V, or the Latin letters up to the space; empty input gives an empty string.
 */
package com.taldario.framework.weibo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PinYinTest {
    @Test
    public void theFirstWordGivesItsPinyinOrItsLetters() {
        assertEquals("ZHANG", PinYin.getPinYin("张三"));
        assertEquals("LV", PinYin.getPinYin("吕布"));
        assertEquals("TOM", PinYin.getPinYin("tom 李"));
        assertEquals("", PinYin.getPinYin(""));
    }
}
