package com.nordanix.android;

/** A product pack of ProductConfig: its amount and whether it is bought once only. */
public class PackInfo
{
    public final int amount;
    public final boolean oneTime;

    public PackInfo(int amount, boolean oneTime)
    {
        this.amount = amount;
        this.oneTime = oneTime;
    }
}
