/*
 * Declares the mail portal's HTTP endpoints for Retrofit, with paths resolved against the base URL
 * the Retrofit instance is built with. Form posts send url-encoded fields, multipart posts send
 * parts the caller builds, and the password change sends a User as a JSON body. Ids go into the
 * URL through path placeholders, and each method returns a Call that the caller executes or
 * enqueues.
 */
package com.weldaria.weldaria.Api;

import com.weldaria.weldaria.Model.InboxDetailsResponse;
import com.weldaria.weldaria.Model.InboxResponse;
import com.weldaria.weldaria.Model.RegistrationResponse;
import com.weldaria.weldaria.Model.Result;
import com.weldaria.weldaria.Model.User;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface ApiService {

    //Customer apis
    @FormUrlEncoded
    @POST("create-customer")
    Call<RegistrationResponse> create_customer(
            @Field("email") String email,
            @Field("first_name") String firstName,
            @Field("last_name") String lastName,
            @Field("password") String password,
            @Field("confirm_password") String confirmPassword
    );

    /**
     * Credentials go as url-encoded form fields; the reply is parsed into a Result.
     */
    @FormUrlEncoded
    @POST("customer-login")
    Call<Result> customer_login(
            @Field("email") String email,
            @Field("password") String password);

    /**
     * Retrofit URL-encodes the id before placing it in the path.
     */
    @GET("get-customer-mail/{customer_id}")
    Call<InboxResponse> get_customer_mail(
            @Path("customer_id") String customer_id
    );


    @GET("specific-customer/{customer_id}")
    Call<Result> specific_customer(
            @Path("customer_id") String customer_id
    );

    @FormUrlEncoded
    @POST("resetPassword")
    Call<Result> resetPassword(
            @Field("phone") String phone,
            @Field("password") String password);

    /**
     * The User is turned into the request body by the Retrofit instance's converter, and the
     * header marks it as JSON.
     */
    @Headers("Content-Type: application/json")
    @PUT("customer-pass-change/{customer_id}")
    Call<Result> customer_pass_change(
            @Path("customer_id") String customer_id,
            @Body User user
    );

    @Multipart
    @POST
    Call<Result> update_customer(
            @Url String url,
            @Part MultipartBody.Part email,
            @Part MultipartBody.Part firstName,
            @Part MultipartBody.Part lastName,
            @Part MultipartBody.Part profileId,
            @Part MultipartBody.Part profilePicture,
            @Part MultipartBody.Part customerId);

    /**
     * The direct mail id is placed in the path.
     */
    @GET("get-specific-customer-mail/{direct_mail_id}")
    Call<InboxDetailsResponse> get_specific_customer_mail(
            @Path("direct_mail_id") String direct_mail_id
    );


    //With multipart if have any file and withoud multipart have not any file
    @Multipart
    @POST("reply-mail-to-client")
    Call<Result> reply_mail_to_client_with_file(
            @Part MultipartBody.Part direct_mail_id,
            @Part MultipartBody.Part mail_body,
            @Part MultipartBody.Part mail_file

    );

    /**
     * Same endpoint as the multipart call, used when the reply has no file; fields are sent
     * url-encoded.
     */
    @FormUrlEncoded
    @POST("reply-mail-to-client")
    Call<Result> reply_mail_to_client_without_file(
            @Field("direct_mail_id") String direct_mail_id,
            @Field("mail_body") String mail_body

    );


}
