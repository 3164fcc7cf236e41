package com.ixtatra.models;

/** A stored cloud account: its provider and account name. */
public class CloudAccount {

    /**
     * Both fields are fixed at construction. Either may be null when read from the database.
     */
    private final String provider;
    private final String accountName;

    public CloudAccount(String provider, String accountName) {
        this.provider = provider;
        this.accountName = accountName;
    }

    public String getProvider() {
        return provider;
    }

    public String getAccountName() {
        return accountName;
    }
}
