package com.ralnoro.zalvovex.iwawainstant.bean;

import java.util.List;

/**
 * One page of an app list; pagination's next_page_url is null on the last page.
 */
public class ApplistItemsBean {
    private List<AppBean> items;
    private Pagination pagination;

    public List<AppBean> getItems() {
        return items;
    }

    public void setItems(List<AppBean> items) {
        this.items = items;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    public static class Pagination {
        private String next_page_url;

        public String getNext_page_url() {
            return next_page_url;
        }
    }
}
