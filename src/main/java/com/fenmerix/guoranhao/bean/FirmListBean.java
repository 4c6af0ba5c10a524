/*
 * Wraps a store list as hasPage.objects; either level is null when absent from the response.
 */
package com.fenmerix.guoranhao.bean;

import java.util.List;

/**
 * 门店列表
 */
public class FirmListBean {

    private HasPageBean hasPage;

    public HasPageBean getHasPage() {
        return hasPage;
    }

    public static class HasPageBean {

        private List<FirmBean> objects;

        public List<FirmBean> getObjects() {
            return objects;
        }
    }
}
