/*
 * Gson reads the inbox answer: the customer's status and the mails, each as an AllMailTemp row. A
 * missing all_mail key leaves the list null rather than empty.
 */
package com.weldaria.weldaria.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer to get-customer-mail: the customer's verification status and the mails sent to them.
 */
public class InboxResponse {
    @SerializedName("customer_info")
    private CustomerInfo customerInfo;
    @SerializedName("all_mail")
    private List<AllMailTemp> allMail;

    public CustomerInfo getCustomerInfo() {
        return customerInfo;
    }

    public List<AllMailTemp> getAllMail() {
        return allMail;
    }

    /**
     * status holds the customer's verification state. MainActivityTest shows the verification
     * notice for a pending customer and hides it for a verified one.
     */
    public static class CustomerInfo {
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
