/*
 * Gson reads the create-customer answer into a nested CustomerInfo. id is an Integer, so a missing
 * id reads as null, and unboxing that into an int would throw.
 */
package com.weldaria.weldaria.Model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to create-customer: the new customer's id and email.
 */
public class RegistrationResponse {
    @SerializedName("customer_info")
    private CustomerInfo customerInfo;

    public CustomerInfo getCustomerInfo() {
        return customerInfo;
    }

    public static class CustomerInfo {
        private Integer id;
        private String email;

        public Integer getId() {
            return id;
        }

        public String getEmail() {
            return email;
        }
    }
}
