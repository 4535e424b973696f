/*
 * Registers a new customer. The button copies the five fields into instance fields, checks that
 * none is empty and that the passwords match, and then signUpUser sends the trimmed values to the
 * create-customer endpoint. A 2xx reply is saved to SessionManager and Common with the login flag
 * set, and the host switches to the verification screen. The waitingDialog field is shared by
 * signUpUser, the callbacks and onDestroy, so whichever runs first closes the dialog.
 */
package com.weldaria.weldaria.register;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;
import com.weldaria.weldaria.Api.ApiClient;
import com.weldaria.weldaria.Api.ApiService;
import com.weldaria.weldaria.Common.Common;
import com.weldaria.weldaria.Helper.AppUtils;
import com.weldaria.weldaria.Helper.NetWorkConfig;
import com.weldaria.weldaria.Helper.SessionManager;
import com.weldaria.weldaria.Model.RegistrationResponse;
import com.weldaria.weldaria.R;

import dmax.dialog.SpotsDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpFragment extends Fragment {

    private static final String TAG = "SIGN_UP";
    private View mainView;
    private TextView toSignIn;
    private SignInFragment signInFragment;
    private VerifyFragment verifyFragment;
    private SessionManager mSessionManager;
    private NetWorkConfig netWorkConfig;

    private TextInputEditText textInputEditTextFName;
    private TextInputEditText textInputEditTextLName;
    private TextInputEditText textInputEditTextEmail;
    private TextInputEditText textInputEditTextPassword;
    private TextInputEditText textInputEditTextConPassword;

    private Button signUpBtn;
    /**
     * Copies of the field text taken at the click; signUpUser reads these, not the views.
     */
    private String firstName,lastName,email,pass,conPass;
    // The waiting dialog of the sign-up request that is out.
    private AlertDialog waitingDialog;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        netWorkConfig = new NetWorkConfig(getActivity());
        mSessionManager = new SessionManager(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_sign_up, container, false);

        initViews();

        if (!netWorkConfig.isNetworkAvailable()) {
            netWorkConfig.createNetErrorDialog();
        }

        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taken on every click before validation, so even a click that fails the checks
                // overwrites the previous values.
                firstName=textInputEditTextFName.getText().toString();
                lastName=textInputEditTextLName.getText().toString();
                email=textInputEditTextEmail.getText().toString();
                pass=textInputEditTextPassword.getText().toString();
                conPass=textInputEditTextConPassword.getText().toString();
                //check fields are not empty
                if (TextUtils.isEmpty(textInputEditTextFName.getText().toString()) || TextUtils.isEmpty(textInputEditTextLName.getText().toString())||
                        TextUtils.isEmpty(textInputEditTextEmail.getText().toString()) || TextUtils.isEmpty(textInputEditTextPassword.getText().toString()) ||
                        TextUtils.isEmpty(textInputEditTextConPassword.getText().toString())) {
                    Toast.makeText(getActivity(), "Input fields can't be empty", Toast.LENGTH_LONG).show();
                } else {
                    // Compared exactly and before trimming, so "abc " against "abc" is a mismatch;
                    // a field of only spaces passes the empty check above, yet it is sent as an
                    // empty string after trim.
                    if (!pass.equals(conPass)) {
                        Toast.makeText(getActivity(), "Password doesn't match", Toast.LENGTH_LONG).show();
                    } else {
                        signUpUser();
                    }
                }
            }
        });

        toSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RegisterActivity) getActivity()).setRightFragment(signInFragment);
            }
        });

        return mainView;
    }

    private void initViews() {
        // New sibling fragments are made each time the view is created, so switching to one shows
        // a fresh form.
        signInFragment = new SignInFragment();
        verifyFragment = new VerifyFragment();

        textInputEditTextFName = mainView.findViewById(R.id.textinputEditTextFName);
        textInputEditTextLName = mainView.findViewById(R.id.textinputEditTextLName);
        textInputEditTextEmail = mainView.findViewById(R.id.textinputEditTextEmail);
        textInputEditTextPassword = mainView.findViewById(R.id.textinputEditTextPassword);
        textInputEditTextConPassword = mainView.findViewById(R.id.textinputEditTextConPassword);

        toSignIn = mainView.findViewById(R.id.toSignInId);
        signUpBtn = mainView.findViewById(R.id.signUpBtnId);
    }

    /**
     * Shows the waiting dialog and enqueues the request; the reply comes back on the main thread
     * through the callbacks below.
     */
    private void signUpUser() {
        //display a progress dialog
        waitingDialog = new SpotsDialog(getActivity());
        waitingDialog.show();
        waitingDialog.setMessage("Please wait ...");

        // initialize retrofit api
        ApiService apiService = ApiClient.getClientWeldaRia().create(ApiService.class);
        // The catch sees only exceptions thrown while building or enqueueing the call; network and
        // parse errors arrive in onFailure instead.
        try {
            // Arguments go in the order email, first name, last name, password, confirmation, and
            // must stay aligned with create_customer's declared parameters because they are
            // positional.
            apiService.create_customer(email.trim(),firstName.trim(),lastName.trim(),pass.trim(),conPass.trim()).enqueue(new Callback<RegistrationResponse>() {
                @Override
                public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response) {
                    // A screen left before the answer came has no activity to show it on.
                    if (!isAdded()) {
                        return;
                    }
                    waitingDialog.dismiss();

                    // Any 2xx reply counts as registered; the login flag is set before
                    // verification, so a later SignInFragment.onStart sends the user straight to
                    // MainActivity.
                    if (response.isSuccessful()) {
                        //set credentials to SessionManager
                        mSessionManager.setPassword(textInputEditTextPassword.getText().toString());
                        // The password stored just above is the untrimmed field text while the
                        // request sent pass.trim(): for " abc" the request carried "abc" and the
                        // stored value is " abc".
                        mSessionManager.setUserID(response.body().getCustomerInfo().getId().toString());
                        mSessionManager.setUsername(response.body().getCustomerInfo().getEmail());
                        mSessionManager.setIsLoggedIn(true);
                        Common.User_ID=response.body().getCustomerInfo().getId().toString();
                        // The names come from the values captured at the click, untrimmed, and are
                        // also kept in preferences for later launches.
                        Common.User_FName=firstName;
                        Common.User_LName=lastName;
                        mSessionManager.setFirstName(firstName);
                        mSessionManager.setLastName(lastName);
                        ((RegisterActivity) getActivity()).setRightFragment(verifyFragment);
                    } else {
                        // A non-2xx reply, such as a 4xx rejection, gets only the generic message,
                        // without the status code.
                        AppUtils.errorToast(getActivity(),"Sorry something went wrong! Please try again",Toast.LENGTH_LONG);
                    }
                }
                @Override
                public void onFailure(Call<RegistrationResponse> call, Throwable t) {
                    // Same guard as in onResponse: a detached fragment has no activity for the
                    // toast.
                    if (!isAdded()) {
                        return;
                    }
                    waitingDialog.dismiss();
                    t.printStackTrace();
                    Log.e(TAG, "onFailure: "+t.getLocalizedMessage() );
                    // Checked in this order, so only a throwable that is not a JsonSyntaxException
                    // can reach the MalformedJsonException branch, which reports the email as
                    // already registered.
                    if(t instanceof JsonSyntaxException){
                        AppUtils.errorToast(getActivity(),"Response not matched",Toast.LENGTH_LONG);
                    }
                    else if (t instanceof MalformedJsonException){
                        AppUtils.errorToast(getActivity(),"Malformed Response: This Email already exists",Toast.LENGTH_SHORT);
                    }
                    else
                        AppUtils.errorToast(getActivity(),"Sorry something went wrong! Please try again",Toast.LENGTH_LONG);
                }
            });
        } catch (Exception e) {
            // Logs the error and shows a short generic message when the call could not be sent.
            Log.e(TAG, "signUpUser: Exception: "+e.getLocalizedMessage() );
            AppUtils.errorToast(getActivity(),"Something went wrong! Try again after sometime",Toast.LENGTH_SHORT);
        }
    }

    /**
     * The waiting dialog belongs to the activity's window, so it is closed with this screen when
     * the screen is left (or rotated) while the request is out.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when signUpUser never ran on this instance.
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
    }
}
