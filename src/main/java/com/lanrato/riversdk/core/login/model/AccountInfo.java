/*
 * An immutable pair of an account name and its password, set once by the constructor and read back
 * through the two getters.
 */
package com.lanrato.riversdk.core.login.model;

/**
 * A saved account name and password.
 */
public class AccountInfo {

    private final String account;
    private final String password;

    public AccountInfo(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
