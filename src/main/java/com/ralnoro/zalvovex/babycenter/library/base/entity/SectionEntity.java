/*
 * Base item for a sectioned list, in which each instance is a header carrying a title, a
 * view-pager row carrying the list d, or a plain row carrying the single item t.
 */
package com.ralnoro.zalvovex.babycenter.library.base.entity;

import java.io.Serializable;
import java.util.List;

public abstract class SectionEntity<T> implements Serializable {

    public boolean isHeader;

    public boolean isViewPager;

    public String header;

    /**
     * the object  field
     */
    public T t;

    public List<T> d;

    /**
     * The list form sets d and leaves t null. The single-item form below sets t and leaves d null.
     */
    public SectionEntity(boolean isViewPager, List<T> t){
        this.isViewPager =isViewPager;
        this.isHeader=false;
        this.header=null;
        this.d=t;

    }

    public SectionEntity(boolean isViewPager, T t){
        this.isViewPager =isViewPager;
        this.isHeader=false;
        this.header=null;
        this.t=t;

    }

    /**
     * isHeader comes from the caller, so passing false yields a non-header row with a title and no
     * item.
     */
    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.isViewPager=false;
        this.header = header;
        this.t=null;
    }

    public SectionEntity(T t) {
        this.isHeader = false;
        this.header = null;
        this.isViewPager=false;
        this.t= t;
    }


}
