/*
 * Generic reply envelope: resultcode and resultinfo carry the status, and the payload of type T
 * sits in row or in data, so callers read whichever one the reply fills.
 */
package com.lornelio.player.bean;

public class HttpResultBean<T> {

    public String resultcode;
    public String resultinfo;

    public T row;
    /**
     * returnMessage and returnCode are private with getters only; nothing in this class writes
     * them.
     */
    private String returnMessage;
    private String returnCode;

    public T data;

    public String getResultcode() {
        return resultcode;
    }

    public String getResultinfo() {
        return resultinfo;
    }

    public T getRow() {
        return row;
    }

    public String getReturnMessage() {
        return returnMessage;
    }
    public String getReturnCode() {
        return returnCode;
    }

    public T getData() {
        return data;
    }

    /**
     * Reports only resultcode and resultinfo, leaving the payload out of log lines.
     */
    @Override
    public String toString() {
        return "HttpResult{" +
                "resultcode='" + resultcode + '\'' +
                ", resultinfo='" + resultinfo + '\'' +
                '}';
    }
}
