/*
 * Holds one chosen spec group from SpecBean together with one chosen value of it.
 */
package com.teldetix.chain.response;

import java.io.Serializable;

public class SelSpec implements Serializable{
    public SpecBean.SpecsItem specsItem;

    public SpecBean.SpecsChild specsChild;
}
