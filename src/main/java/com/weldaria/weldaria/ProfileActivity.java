/*
 * Lets the signed-in customer view their name, email and picture, and change their password. On
 * creation it binds the views, wires the save and back buttons, and starts loading the customer's
 * record by the stored user ID. The save button checks the three password fields locally before
 * sending one change request. Both requests share one waiting-dialog field, which each request
 * overwrites, each callback dismisses and onDestroy closes with the screen. A change the server
 * reports as done also updates the stored password and leaves the screen.
 */
package com.weldaria.weldaria;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.weldaria.weldaria.Api.ApiClient;
import com.weldaria.weldaria.Api.ApiService;
import com.weldaria.weldaria.Api.ApiURL;
import com.weldaria.weldaria.Helper.AppUtils;
import com.weldaria.weldaria.Helper.SessionManager;
import com.weldaria.weldaria.Model.Result;
import com.weldaria.weldaria.Model.User;

import dmax.dialog.SpotsDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AppCompatActivity {
    private static final String TAG = "Profile";
    private ImageView imageViewPropic;
    /**
     * The name and email fields are only filled from the server and never read back. Only the
     * three password fields feed the change request.
     */
    private TextInputEditText textInputEditTextName, textInputEditTextEmail, textInputEditTextOldPassword, textInputEditTextPassword, textInputEditTextConPassword;
    private Button saveChangesBtn;
    private SessionManager mSessionManager;
    private TextView backBtn;
    // The waiting dialog of the request that is out; it is closed with the screen.
    private AlertDialog waitingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        mSessionManager = new SessionManager(ProfileActivity.this);
        initViews();

        saveChangesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs in order: all three fields must be non-empty, then the new and
                // confirmation passwords must match exactly with case-sensitive equals, and only
                // then is a request sent. For example, "abc1" and "abc1" pass, while "abc1" and
                // "Abc1" show "Password doesn't match" and nothing is sent.
                if (!TextUtils.isEmpty(textInputEditTextOldPassword.getText()) &&
                        !TextUtils.isEmpty(textInputEditTextPassword.getText()) &&
                        !TextUtils.isEmpty(textInputEditTextConPassword.getText())){

                    if (textInputEditTextPassword.getText().toString().equals(textInputEditTextConPassword.getText().toString())){

                        waitingDialog = new SpotsDialog(ProfileActivity.this);
                        waitingDialog.show();
                        waitingDialog.setMessage("Please wait ...");
                        // The body carries the old, new and confirmation passwords, while the user
                        // ID travels as a separate call argument.
                        User user = new User();
                        user.setPassword(textInputEditTextOldPassword.getText().toString());
                        user.setNew_password(textInputEditTextPassword.getText().toString());
                        user.setConfirm_password(textInputEditTextConPassword.getText().toString());

                        ApiService apiService = ApiClient.getClientWeldaRia().create(ApiService.class);
                        // The try catches only exceptions thrown while the call is built and
                        // enqueued. Errors from the request itself arrive in onFailure instead.
                        try {
                            apiService.customer_pass_change(mSessionManager.getUserID(),user).enqueue(new Callback<Result>() {
                                @Override
                                public void onResponse(Call<Result> call, Response<Result> response) {
                                    waitingDialog.dismiss();
                                    if(response.isSuccessful()) {
                                        // Success is decided by the message text, compared
                                        // ignoring case. An HTTP success whose message is anything
                                        // other than "Password Changed" is shown as a toast and
                                        // the fields are kept, so the user can try again.
                                        if (response.body().getMessage().equalsIgnoreCase("Password Changed")) {
                                            // The new password is read from its field again here,
                                            // after the answer arrives. It is stored in the
                                            // session, and then all three fields are cleared
                                            // before leaving the screen.
                                            mSessionManager.setPassword(textInputEditTextPassword.getText().toString());
                                            Toast.makeText(getApplicationContext(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                                            textInputEditTextOldPassword.setText("");
                                            textInputEditTextPassword.setText("");
                                            textInputEditTextConPassword.setText("");
                                            onBackPressed();
                                        } else {
                                            Toast.makeText(ProfileActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                                        }

                                    } else {
                                        // A 400 status is taken as a wrong old password. Every
                                        // other non-success code gets the generic retry message.
                                        if (response.code()==400){
                                            AppUtils.errorToast(ProfileActivity.this,"Old Password doesn't matches", Toast.LENGTH_SHORT);
                                        } else {
                                            AppUtils.errorToast(ProfileActivity.this,"Something went wrong! Please try again", Toast.LENGTH_SHORT);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<Result> call, Throwable t) {
                                    waitingDialog.dismiss();
                                    t.printStackTrace();
                                    AppUtils.errorToast(ProfileActivity.this,"Something went wrong! Please try again", Toast.LENGTH_SHORT);
                                }
                            });
                        } catch (Exception e) {
                            Log.e(TAG, "updateUser: Exception: "+e.getLocalizedMessage() );
                            AppUtils.errorToast(ProfileActivity.this,"Something went wrong! Try again after sometime", Toast.LENGTH_SHORT);
                        }
                    }else {
                        Toast.makeText(getApplicationContext(), "Password doesn't match", Toast.LENGTH_LONG).show();
                    }
                }else {
                    AppUtils.errorToast(ProfileActivity.this,"Input Fields can't be empty", Toast.LENGTH_SHORT);
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the default back handling this already ends the screen, and finish() also
                // ends it directly.
                onBackPressed();
                finish();
            }
        });

        // Assigns waitingDialog during onCreate, which is what lets onDestroy dismiss it with no
        // null check.
        loadProfileData();
    }

    private void initViews() {
        imageViewPropic = findViewById(R.id.imageViewPropic);
        textInputEditTextName = findViewById(R.id.textInputEditTextName);
        textInputEditTextEmail = findViewById(R.id.textinputEditTextEmail);
        textInputEditTextOldPassword = findViewById(R.id.textInputEditTextOldPassword);
        textInputEditTextPassword = findViewById(R.id.textInputEditTextPassword);
        textInputEditTextConPassword = findViewById(R.id.textinputEditTextConPassword);
        saveChangesBtn = findViewById(R.id.saveProfileId);
        backBtn = findViewById(R.id.profileBackId);
    }

    /**
     * Fetches the customer record by the stored user ID and fills in the picture, full name and
     * email. An HTTP error and a network failure give the same toast and leave the fields empty.
     */
    private void loadProfileData() {
        waitingDialog = new SpotsDialog(this);
        waitingDialog.show();
        waitingDialog.setMessage("Please wait ...");

        ApiService apiService = ApiClient.getClientWeldaRia().create(ApiService.class);
        try {
            apiService.specific_customer(mSessionManager.getUserID()).enqueue(new Callback<Result>() {
                @Override
                public void onResponse(Call<Result> call, Response<Result> response) {
                    waitingDialog.dismiss();
                    if(response.isSuccessful()){
                        // The application context ties the Glide load to the app rather than this
                        // activity. The profile_picture value is appended as a file name to the
                        // customer picture folder URL.
                        Glide.with(getApplicationContext())
                                .load(ApiURL.Customer_Profile_URL+response.body().getProfile_picture())
                                .into(imageViewPropic);

                        // First and last name are joined with one space, so "Ana" and "Ruiz" give
                        // "Ana Ruiz".
                        textInputEditTextName.setText(response.body().getFirst_name()+" "+response.body().getLast_name());
                        textInputEditTextEmail.setText(response.body().getEmail());
                    }else {
                        AppUtils.errorToast(ProfileActivity.this,"Something went wrong! Please try again", Toast.LENGTH_SHORT);
                    }

                }

                @Override
                public void onFailure(Call<Result> call, Throwable t) {
                    waitingDialog.dismiss();
                    AppUtils.errorToast(ProfileActivity.this,"Something went wrong! Please try again", Toast.LENGTH_SHORT);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "loadProfileData: Exception: "+e.getLocalizedMessage() );
            AppUtils.errorToast(ProfileActivity.this,"Something went wrong! Try again after sometime", Toast.LENGTH_SHORT);
        }
    }

    /**
     * A screen left (or rotated) while a request is out takes its dialog's window with it; the
     * late answer's dismiss then finds the dialog closed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        waitingDialog.dismiss();
    }
}
