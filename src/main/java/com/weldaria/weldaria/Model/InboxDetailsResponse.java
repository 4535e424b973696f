/*
 * Gson maps the mail-details answer onto nested static classes: the mail itself, its reply thread
 * in the server's order, and the customer and client profiles. @SerializedName ties each camelCase
 * field to its snake_case key. Fields without it, such as name, subject, receiver, cc and type,
 * must match their keys as spelled. Nothing is set in code, so an absent key leaves its field
 * null, and an absent thread leaves the list null rather than empty.
 */
package com.weldaria.weldaria.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer to get-specific-customer-mail: one mail, its thread of replies and both sides' profiles.
 */
public class InboxDetailsResponse {
    @SerializedName("mail_details")
    private MailDetails mailDetails;
    @SerializedName("all_reply_mail")
    private List<AllReplyMail> allReplyMail;
    @SerializedName("customer_info")
    private CustomerInfoIDR customerInfo;
    @SerializedName("client_info")
    private ClientInfo clientInfo;

    public MailDetails getMailDetails() {
        return mailDetails;
    }

    public List<AllReplyMail> getAllReplyMail() {
        return allReplyMail;
    }

    public CustomerInfoIDR getCustomerInfo() {
        return customerInfo;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    /**
     * This type is separate from InboxResponse.CustomerInfo, which carries only a status. The two
     * are different shapes even though both are read from a customer_info key.
     */
    public static class CustomerInfoIDR {
        @SerializedName("first_name")
        private String firstName;
        @SerializedName("last_name")
        private String lastName;
        @SerializedName("profile_picture")
        private String profilePicture;

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getProfilePicture() {
            return profilePicture;
        }
    }

    /**
     * name carries no annotation, so its JSON key must be exactly name.
     */
    public static class ClientInfo {
        private String name;
        @SerializedName("profile_picture")
        private String profilePicture;

        public String getName() {
            return name;
        }

        public String getProfilePicture() {
            return profilePicture;
        }
    }

    /**
     * cc and quick_reply and remainder are read as JSON arrays while bcc is a single string. If
     * the server sends an array where a string is expected, or the reverse, Gson fails to parse
     * the whole answer.
     */
    public static class MailDetails {
        private String subject;
        private String receiver;
        /**
         * The details screen prints each entry on its own line after "Cc: ", and each entry ends
         * with a newline, including the last one, as the first test expects.
         */
        private List<String> cc;
        private String bcc;
        @SerializedName("mail_body")
        private String mailBody;
        @SerializedName("mail_file")
        private String mailFile;
        @SerializedName("reply_status")
        private String replyStatus;
        /**
         * Each string becomes one chip on the details screen, and the chips are rebuilt whenever
         * the details reload.
         */
        @SerializedName("quick_reply")
        private List<String> quickReply;
        /**
         * Each entry is shown as a chip whose label starts with "Reminder:". The value is
         * reformatted only when it parses and is shown as stored otherwise.
         */
        private List<String> remainder;
        @SerializedName("updated_at")
        private String updatedAt;

        public String getSubject() {
            return subject;
        }

        public String getReceiver() {
            return receiver;
        }

        public List<String> getCc() {
            return cc;
        }

        public String getBcc() {
            return bcc;
        }

        public String getMailBody() {
            return mailBody;
        }

        public String getMailFile() {
            return mailFile;
        }

        public String getReplyStatus() {
            return replyStatus;
        }

        public List<String> getQuickReply() {
            return quickReply;
        }

        public List<String> getRemainder() {
            return remainder;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }
    }

    /**
     * One entry of the reply thread. updatedAt is a raw string, so the screen converts it only
     * when it has the expected UTC form and otherwise shows it as sent.
     */
    public static class AllReplyMail {
        private String type;
        @SerializedName("mail_body")
        private String mailBody;
        @SerializedName("mail_file")
        private String mailFile;
        @SerializedName("updated_at")
        private String updatedAt;

        public String getType() {
            return type;
        }

        public String getMailBody() {
            return mailBody;
        }

        public String getMailFile() {
            return mailFile;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }
    }
}
