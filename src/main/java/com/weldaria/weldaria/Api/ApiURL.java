package com.weldaria.weldaria.Api;

public  class ApiURL {
    /**
     * The trailing slash lets relative endpoint paths append after "api/".
     */
    public static final String SERVER_URL = "https://mailportal.example/api/";
    /**
     * These are URL prefixes. File names are appended directly, so each must end with '/'.
     */
    public static final String Customer_Profile_URL = "https://mailportal.example/uploads/customer_pro_pic/";

    public static final String Client_Profile_URL = "https://mailportal.example/uploads/client_pro_pic/";

    public static final String Client_to_customer_reply_mail_file = "https://mailportal.example/uploads/mail_file/direct_mail/";

    public static final String Customer_to_client_reply_mail_file = "https://mailportal.example/uploads/mail_file/reply_mail/";


}
