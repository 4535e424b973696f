/*
 * There are only setters because Gson serializes the private fields directly under these exact
 * names. A field left unset is null, and Gson by default leaves null fields out of the JSON it
 * writes.
 */
package com.weldaria.weldaria.Model;

/**
 * JSON body of customer-pass-change: the old password and the new one twice.
 */
public class User {
    private String password;
    private String new_password;
    private String confirm_password;

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNew_password(String new_password) {
        this.new_password = new_password;
    }

    public void setConfirm_password(String confirm_password) {
        this.confirm_password = confirm_password;
    }
}
