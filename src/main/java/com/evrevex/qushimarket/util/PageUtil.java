/*
 * Computes the page count by rounding totalCount / pageSize up, e.g. 21 items at 10 per page give
 * 30 / 10 = 3 pages; pageSize must be positive.
 */
package com.evrevex.qushimarket.util;

/**
 * 分页：由总条数和每页条数算出总页数
 */
public class PageUtil {

    // 总页数
    public int totalPage;

    public PageUtil(int pageIndex, int pageSize, int totalCount) {
        totalPage = (totalCount + pageSize - 1) / pageSize;
    }
}
