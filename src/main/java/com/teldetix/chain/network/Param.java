package com.teldetix.chain.network;

/** A plain form field sent beside uploaded files. */
public class Param {
    public String key;
    public String value;

    public Param(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
