package com.bun.supplier;

/**
 * Stand-in for the MSA device-identifier SDK's identifier holder.
 */
public interface IdSupplier {
    String getOAID();
}
