package com.alrabex.pharaon.gadget.entities;

/**
 * An activity sample recorded by a Mi Band.
 */
public class MiBandActivitySample extends AbstractActivitySample {

    private static final long serialVersionUID = 1L;
}
