package com.evrevex.qushimarket.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AbStrUtilTest {

    @Test
    public void isMobileNoAcceptsElevenDigitMobilesOnly() {
        assertTrue(AbStrUtil.isMobileNo("13800138000"));
        assertTrue(AbStrUtil.isMobileNo("19912345678"));
        assertFalse(AbStrUtil.isMobileNo(""));
        assertFalse(AbStrUtil.isMobileNo("1380013800"));
        assertFalse(AbStrUtil.isMobileNo("138001380001"));
        assertFalse(AbStrUtil.isMobileNo("12800138000"));
        assertFalse(AbStrUtil.isMobileNo("23800138000"));
        assertFalse(AbStrUtil.isMobileNo("1380013800a"));
    }
}
