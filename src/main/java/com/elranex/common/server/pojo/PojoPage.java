/*
 * A generic holder for a single list of T. It carries no total, size or index numbers of its own.
 */
package com.elranex.common.server.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * One page of items.
 */
public class PojoPage<T> implements Serializable {

    private static final long serialVersionUID = 2079512370468361823L;

    private List<T> items;

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

}
