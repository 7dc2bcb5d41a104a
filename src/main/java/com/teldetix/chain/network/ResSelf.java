package com.teldetix.chain.network;

import java.io.Serializable;

/** An answer that parses its own body: OkHttpClientManager creates it and hands it the text. */
public abstract class ResSelf implements Serializable {
    public abstract void formJson(String json);
}
