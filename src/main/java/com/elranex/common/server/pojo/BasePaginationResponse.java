/*
 * Abstract base for paged responses: subclasses pass the total record count, page size and page
 * index, and the public constructor derives the page count, while the protected no-argument
 * constructor leaves all four at zero.
 */
package com.elranex.common.server.pojo;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public abstract class BasePaginationResponse extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 3647821173984550806L;
    
    private long totalRecords;
    
    private long pageSize;
    
    private long pageIndex;
    
    private long pageCount;

    protected BasePaginationResponse() {
    }

    public BasePaginationResponse(long totalRecords, long pageSize, long pageIndex) {
        this.totalRecords = totalRecords;
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
        // Page count is total divided by size, rounded up: 25 records at size 10 give 25/10 = 2,
        // and the remainder 5 adds one, so 3 pages; a pageSize of zero throws ArithmeticException.
        this.pageCount = totalRecords / pageSize;
        if((totalRecords % pageSize) > 0) {
            pageCount++;
        }
    }


    /**
     * @return the totalRecords
     */
    public long getTotalRecords() {
        return totalRecords;
    }


    
    /**
     * @return the pageCount
     */
    public long getPageCount() {
        return pageCount;
    }

    
    /**
     * @return the pageSize
     */
    public long getPageSize() {
        return pageSize;
    }

    /**
     * @return the pageIndex
     */
    public long getPageIndex() {
        return pageIndex;
    }

}
