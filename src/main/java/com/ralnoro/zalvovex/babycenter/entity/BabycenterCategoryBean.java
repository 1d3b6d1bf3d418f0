/*
 * Serializable holder for a list of CategoryAppsBean groups; the list is kept as the same
 * reference passed in and is null until set.
 */
package com.ralnoro.zalvovex.babycenter.entity;

import java.io.Serializable;
import java.util.List;

public class BabycenterCategoryBean implements Serializable {
    private List<CategoryAppsBean> categoryApps;

    public List<CategoryAppsBean> getCategoryApps() {
        return categoryApps;
    }

    public void setCategoryApps(List<CategoryAppsBean> categoryApps) {
        this.categoryApps = categoryApps;
    }

}
