package com.ixdavia.rkinterface;

/**
 * One purchasable subscription option: a store id, name, description, icon file, PayPal type, a
 * numeric price with its currency, and a price text.
 */
public class SubscriptionEntry
{
    public String appleStoreID;
    public String strName;
    public String strDescription;
    public String strIconFile;
    public String strTypePaypal;
    public double dblPrice;
    public String strCurrency;
    public String strPricetxt;
}
