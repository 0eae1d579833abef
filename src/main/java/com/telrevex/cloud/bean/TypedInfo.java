/*
 * Pairs an int type with an info string; both fields are public and mutable.
 */
package com.telrevex.cloud.bean;

public class TypedInfo {

    public int type;
    public String info;

    public TypedInfo(int type, String info){
        this.type = type;
        this.info = info;
    }


}
