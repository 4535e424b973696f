/*
 * Derives every server address the app uses from one base: the API root and the upload folders for
 * profile pictures and mail files.
 */
package com.weldaria.weldaria.Api;

public  class ApiURL {
    /**
     * The mail portal's address, from the system property weldaria.server (ending in '/').
     */
    private static final String BASE_URL = System.getProperty("weldaria.server", "https://mailportal.example/");
    /**
     * Plain concatenation, so the base needs its trailing slash.
     */
    public static final String SERVER_URL = BASE_URL + "api/";
    public static final String Customer_Profile_URL = BASE_URL + "uploads/customer_pro_pic/";

    public static final String Client_Profile_URL = BASE_URL + "uploads/client_pro_pic/";

    public static final String Client_to_customer_reply_mail_file = BASE_URL + "uploads/mail_file/direct_mail/";

    public static final String Customer_to_client_reply_mail_file = BASE_URL + "uploads/mail_file/reply_mail/";


}
