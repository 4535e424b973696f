/*
 * Every field is a plain string that Gson fills from a key of the same snake_case name. An answer
 * that omits a key leaves that field null, so each caller should read only what its own request
 * returns.
 */
package com.weldaria.weldaria.Model;

/**
 * The portal's answer to login, profile, password, update and reply requests; each request fills
 * the fields it needs.
 */
public class Result {
    private String status;
    private String message;
    private String session;
    /**
     * The id arrives here as a String, while RegistrationResponse reads its id as an Integer.
     */
    private String customer_id;
    private String email;
    private String first_name;
    private String last_name;
    private String profile_picture;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getSession() {
        return session;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getProfile_picture() {
        return profile_picture;
    }
}
