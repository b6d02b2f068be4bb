package com.elvalin.common;

/**
 * A screen that owns a BillingManager, through which Payment consumes purchases.
 */
public interface BillingProvider {
    /**
     * Payment gets the manager through this rather than building its own client.
     */
    BillingManager getBillingManager();
}
