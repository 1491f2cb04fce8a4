package com.evrevex.qushimarket.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PageUtilTest {

    @Test
    public void totalPageRoundsUpAndIsZeroForNoItems() {
        assertEquals(0, new PageUtil(1, 10, 0).totalPage);
        assertEquals(2, new PageUtil(1, 10, 20).totalPage);
        assertEquals(3, new PageUtil(1, 10, 21).totalPage);
    }
}
