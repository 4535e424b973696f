/*
 * Process-wide static fields holding the signed-in user's id and names plus customer and client
 * info, read and written by any screen.
 */
package com.weldaria.weldaria.Common;

import com.weldaria.weldaria.Model.InboxDetailsResponse;

public class Common  {

    public static String Direct_Mail_ID="", User_ID="",User_FName="",User_LName="",User_email="",first_name="",last_name="",customer_name="";
    public static InboxDetailsResponse.CustomerInfoIDR Customer_Info=null;
    public static InboxDetailsResponse.ClientInfo Client_Info=null;

}
