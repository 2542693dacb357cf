/*
 * The code and message that every Rp answer class inherits; each subclass adds its own payload
 * fields.
 */
package com.example.administrator.learningdrops.entity.response;

/** Every answer of the backend: code 0 is success, anything else comes with a message. */
public class BaseEntity {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
