/*
 * Holds an error's Code and Msg as strings; the setters assign without this, since parameter names
 * differ in case.
 */
package com.fenmerix.guoranhao.bean;

public class ResultsError {
    private String Code;
    private String Msg;

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }
}
