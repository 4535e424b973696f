/*
 * Signs a customer in by email and password. The button checks that both fields are filled,
 * loginUser sends them to the login endpoint, and a success reply is saved to SessionManager and
 * Common.User_ID before MainActivity replaces this screen. onStart skips the form when the saved
 * login flag is already set, so a signed-in user goes straight to MainActivity. The waitingDialog
 * field is shared by loginUser, the request callbacks and onDestroy, and whichever of them runs
 * first closes it.
 */
package com.weldaria.weldaria.register;

import android.app.AlertDialog;
import android.content.Intent;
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
import com.weldaria.weldaria.Api.ApiClient;
import com.weldaria.weldaria.Api.ApiService;
import com.weldaria.weldaria.Common.Common;
import com.weldaria.weldaria.Helper.AppUtils;
import com.weldaria.weldaria.Helper.NetWorkConfig;
import com.weldaria.weldaria.Helper.SessionManager;
import com.weldaria.weldaria.MainActivity;
import com.weldaria.weldaria.Model.Result;
import com.weldaria.weldaria.R;

import dmax.dialog.SpotsDialog;

import es.dmoral.toasty.Toasty;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignInFragment extends Fragment {
    private static final String TAG = "SIGN_IN";
    private View mainView;
    private TextView toSignUp;
    private SignUpFragment signUpFragment;

    private SessionManager mSessionManager;
    private NetWorkConfig netWorkConfig;

    private TextInputEditText textInputEditTextEmail;
    private TextInputEditText textInputEditTextPassword;
    private Button signInBtn;
    // The waiting dialog of the sign-in request that is out.
    private AlertDialog waitingDialog;

    /**
     * The helpers are built once per fragment instance, before any view exists, because
     * onCreateView and onStart both use them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        netWorkConfig = new NetWorkConfig(getActivity());
        mSessionManager = new SessionManager(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_sign_in, container, false);

        initViews();

        // A missing network only raises a dialog; the sign-in button stays usable, and a request
        // made offline ends in onFailure.
        if (!netWorkConfig.isNetworkAvailable()) {
            netWorkConfig.createNetErrorDialog();
        }

        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty strings are refused; a field holding just spaces passes and is sent
                // as typed.
                if (TextUtils.isEmpty(textInputEditTextEmail.getText().toString()) || TextUtils.isEmpty(textInputEditTextPassword.getText().toString())) {
                    Toast.makeText(getActivity(), "Input fields can't be empty", Toast.LENGTH_LONG).show();
                } else {
                    loginUser();
                }
            }
        });

        // Assumes the host activity is RegisterActivity; the cast fails in any other host.
        toSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RegisterActivity) getActivity()).setRightFragment(signUpFragment);
            }
        });
        return mainView;
    }

    private void initViews() {
        signInBtn = mainView.findViewById(R.id.signInBtnId);
        toSignUp = mainView.findViewById(R.id.toSignUpTextId);
        textInputEditTextEmail = mainView.findViewById(R.id.textinputEditTextEmail);
        textInputEditTextPassword = mainView.findViewById(R.id.textinputEditTextPassword);

        // A new SignUpFragment is made each time this view is created, so switching to it always
        // shows a fresh form.
        signUpFragment = new SignUpFragment();
    }

    /**
     * Shows the waiting dialog, then sends the raw field text asynchronously; Retrofit delivers
     * the reply on the main thread, where onResponse or onFailure closes the dialog and reports
     * the result.
     */
    private void loginUser() {
        waitingDialog = new SpotsDialog(getActivity());
        waitingDialog.show();
        waitingDialog.setMessage("Please wait ...");

        // initialize retrofit api
        ApiService apiService = ApiClient.getClientWeldaRia().create(ApiService.class);

        Call<Result> signInCall = apiService.customer_login(textInputEditTextEmail.getText().toString(), textInputEditTextPassword.getText().toString());

        signInCall.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                // A screen left before the answer came has no activity to show it on.
                if (!isAdded()) {
                    return;
                }
                waitingDialog.dismiss();
                Log.d(TAG, "onResponse: Response code: "+response.code());
                if (response.isSuccessful()) {

                    // Success is decided by the body's status text, compared ignoring case, and
                    // not by the HTTP code; a 2xx reply with any other status shows the server's
                    // message instead.
                    if (response.body().getStatus().equalsIgnoreCase("login success")) {
                        mSessionManager.setIsLoggedIn(true);
                        // The password is read from the field again here, after the reply, and
                        // stored with the id and email so onStart can restore the session on a
                        // later launch.
                        mSessionManager.setPassword(textInputEditTextPassword.getText().toString());
                        mSessionManager.setUserID(response.body().getCustomer_id());
                        mSessionManager.setUsername(response.body().getEmail());
                        Common.User_ID=response.body().getCustomer_id();
                        Toasty.success(getActivity(), "Welcome back " + response.body().getEmail(), Toast.LENGTH_SHORT, true).show();

                        // finish() removes the register screen so Back from MainActivity does not
                        // return to the form; the transition override is called right after finish
                        // so it animates this switch.
                        startActivity(new Intent(mainView.getContext(), MainActivity.class));
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.enter_right, R.anim.exit_right);
                    } else {
                        Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else if (response.code()==400){
                    AppUtils.errorToast(getActivity(),"Wrong email or password!",Toast.LENGTH_LONG);
                } else
                    AppUtils.errorToast(getActivity(),response.code()+": Sorry something went wrong! Please try again",Toast.LENGTH_LONG);
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                waitingDialog.dismiss();
                t.printStackTrace();
                // A reply body that Gson cannot parse is reported as wrong credentials; every
                // other failure, such as no network, gets the generic message.
                if(t instanceof JsonSyntaxException){
                    AppUtils.errorToast(getActivity(),"Wrong email or password",Toast.LENGTH_LONG);
                }
                else
                    AppUtils.errorToast(getActivity(), "Sorry something went wrong! Please try again", Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start of this fragment; when the saved flag is set it copies the stored id
        // into Common.User_ID and opens MainActivity with NEW_TASK and CLEAR_TASK, which discards
        // the register activity and its back stack.
        if (mSessionManager.getIsLoggedIn()) {
            Common.User_ID=mSessionManager.getUserID();
            Intent mainIntent = new Intent(getActivity(), MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
        }
    }

    /**
     * The waiting dialog belongs to the activity's window, so it is closed with this screen when
     * the screen is left (or rotated) while the request is out.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no request was ever made from this instance.
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
    }
}
