/*
 * Gson fills these fields from the inbox JSON by field name, so the snake_case names must match
 * the server's keys exactly. Nothing sets them in code, so a key missing from an answer leaves its
 * field null.
 */
package com.weldaria.weldaria.Model;

/**
 * One inbox row: a mail and the client who sent it.
 */
public class AllMailTemp {
    private String id;
    private String name;
    private String profile_picture;
    private String mail_body;
    private String created_at;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public String getMail_body() {
        return mail_body;
    }

    public String getCreated_at() {
        return created_at;
    }
}
