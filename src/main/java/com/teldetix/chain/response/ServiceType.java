/*
 * Serializable name and type pair; the constructor takes name first, then type.
 */
package com.teldetix.chain.response;

import java.io.Serializable;

public class ServiceType implements Serializable {
    public String name;
    public String type;

    public ServiceType(String name, String type) {
        this.name = name;
        this.type = type;
    }
}
