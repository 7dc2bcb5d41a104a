package com.teldetix.chain.network;

import java.io.Serializable;

/**
 * The envelope of every answer: sc "200" is success, "4011" an expired login, any other code a
 * business error explained by msg.
 */
public class Res implements Serializable {
    public String sc;
    public String msg;
}
