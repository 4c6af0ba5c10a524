/*
 * Holds one rule-description text, read through its getter.
 */
package com.fenmerix.guoranhao.bean;

/**
 * 规则说明
 */
public class RuleBean {

    private String desc;

    public String getDesc() {
        return desc;
    }
}
