/*
 * Shows the signed-in customer's inbox. Each time the screen comes to the front, it checks the
 * stored user ID, fetches that customer's mail list and verification status from the server, and
 * shows either the list or an empty or failure message. A user with no ID is sent back to
 * registration. A drawer menu leads to the profile screen or to a logout confirmation. Views are
 * bound once at creation so the request callbacks can change their text and visibility, and the
 * waiting-dialog field ties the request to the screen's teardown.
 */
package com.weldaria.weldaria;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.weldaria.weldaria.Adapter.InboxAdapter;
import com.weldaria.weldaria.Api.ApiClient;
import com.weldaria.weldaria.Api.ApiService;
import com.weldaria.weldaria.Helper.AppUtils;
import com.weldaria.weldaria.Helper.NetWorkConfig;
import com.weldaria.weldaria.Helper.SessionManager;
import com.weldaria.weldaria.Model.AllMailTemp;
import com.weldaria.weldaria.Model.InboxResponse;
import com.weldaria.weldaria.register.RegisterActivity;

import dmax.dialog.SpotsDialog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "INBOX";
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ImageButton navBtn;
    private TextInputLayout searchText;
    private RecyclerView recyclerviewInbox;
    private SessionManager mSessionManager;
    private NetWorkConfig netWorkConfig;
    private TextView failedTV;
    private TextView verifiedTV;
    private LinearLayout detailsCheck;
    private InboxAdapter adapter;
    // The waiting dialog of the inbox request that is out; it is closed with the screen.
    private AlertDialog waitingDialog;

    /**
     * Holds the mail of the latest successful load. Each load replaces it rather than merging into
     * it, and the adapter is built around this list.
     */
    private List<AllMailTemp> allMailTempList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mSessionManager = new SessionManager(this);
        netWorkConfig = new NetWorkConfig(this);
        initViews();
    }

    /**
     * Runs on every return to the foreground, not just at creation, so the inbox is fetched again
     * each time, for example after coming back from the profile screen. A null user ID counts as
     * an expired session: stored session data is cleared, registration opens, and finishAffinity
     * closes this screen and those below it in the task. With an ID but no network, only the
     * network error dialog is shown and the list keeps whatever the last load left.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(mSessionManager.getUserID()==null){
            mSessionManager.clearSessions();
            AppUtils.errorToast(MainActivity.this,"Session Expired! Please login again to continue", Toast.LENGTH_LONG);
            startActivity(new Intent(this, RegisterActivity.class));
            finishAffinity();
        }else {
            if (netWorkConfig.isNetworkAvailable()){
                loadInboxData(mSessionManager.getUserID());
            }else {
                netWorkConfig.createNetErrorDialog();
            }
        }
    }

    /**
     * Sends one asynchronous inbox request for userid and shows a waiting dialog until either
     * callback closes it. Each load builds a new service from the shared client. An empty mail
     * list and a non-success code both hide the list and put a message in failedTV, with different
     * texts. A network failure shows the same text as a non-success code.
     */
    private void loadInboxData(String userid) {
        waitingDialog = new SpotsDialog(this);
        waitingDialog.show();
        waitingDialog.setMessage("Please wait ...");
        ApiService mApiService = ApiClient.getClientWeldaRia().create(ApiService.class);
        mApiService.get_customer_mail(userid).enqueue(new Callback<InboxResponse>() {
            @Override
            public void onResponse(Call<InboxResponse> call, Response<InboxResponse> response) {
                Log.d(TAG, "onResponse: Response Code: "+response.code());
                // The dialog is closed before the response is examined, so it goes away on every
                // answer, successful or not.
                waitingDialog.dismiss();
                if(response.isSuccessful()){
                    // A "Pending" status reveals verifiedTV and any other status hides it, so the
                    // notice follows the status of the latest load.
                    if (response.body().getCustomerInfo().getStatus().equals("Pending")){
                        verifiedTV.setVisibility(View.VISIBLE);
                    } else {
                        verifiedTV.setVisibility(View.GONE);
                    }
                    allMailTempList = response.body().getAllMail();
                    Log.d(TAG, "onResponse: MailList Size: "+allMailTempList.size());
                    // A size is never negative, so this branch is the zero-mail case: the list is
                    // hidden and "No items to show" takes its place.
                    if (allMailTempList.size()<=0){
                        recyclerviewInbox.setVisibility(View.GONE);
                        failedTV.setVisibility(View.VISIBLE);
                        failedTV.setText("No items to show");
                    }else {
                        // A fresh adapter is made on each load rather than updating the old one,
                        // so the list is redrawn from this response's mails alone.
                        adapter = new InboxAdapter(allMailTempList,MainActivity.this);
                        recyclerviewInbox.setVisibility(View.VISIBLE);
                        failedTV.setVisibility(View.GONE);
                        recyclerviewInbox.setAdapter(adapter);
                    }
                } else {
                    recyclerviewInbox.setVisibility(View.GONE);
                    failedTV.setVisibility(View.VISIBLE);
                    failedTV.setText("Failed to load inbox items");
                }
            }

            @Override
            public void onFailure(Call<InboxResponse> call, Throwable t) {
                recyclerviewInbox.setVisibility(View.GONE);
                failedTV.setVisibility(View.VISIBLE);
                failedTV.setText("Failed to load inbox items");
                waitingDialog.dismiss();
            }
        });
    }

    /**
     * A screen left (or rotated) while the inbox request is out takes its dialog's window with it;
     * the late answer's dismiss then finds the dialog closed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is still null if no load was ever started, as when onStart sent the user to
        // registration or found no network.
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
    }

    /**
     * Binds the views the inbox callbacks write to and sets up the list and drawer. It runs from
     * onCreate, which comes before onStart starts any load, so failedTV, verifiedTV and
     * recyclerviewInbox are bound before a callback can touch them.
     */
    private void initViews() {
        drawerLayout = findViewById(R.id.drawerLayoutId);
        searchText = findViewById(R.id.searchId);
        navBtn = findViewById(R.id.navigationBtnId);
        failedTV = findViewById(R.id.tv_inbox_empty);
        verifiedTV = findViewById(R.id.tv_verification);

        navBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        recyclerviewInbox = findViewById(R.id.recyclerviewInbox);
        recyclerviewInbox.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Tells RecyclerView its own size does not depend on the adapter's contents, so item
        // changes need not resize the list itself.
        recyclerviewInbox.setHasFixedSize(true);
        recyclerviewInbox.setItemAnimator(new DefaultItemAnimator());
        recyclerviewInbox.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        navigationView = findViewById(R.id.navViewId);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // Mailbox only closes the drawer, since this screen is the mailbox. Profile opens
                // on top of this screen, so going back returns here and onStart reloads the inbox.
                // Logout closes the drawer before asking for confirmation. Unknown items return
                // false so they are not treated as handled.
                switch (item.getItemId()){
                    case R.id.logOutId:
                        drawerLayout.closeDrawers();
                        LogOut();
                        return true;
                    case R.id.mailboxId:
                        drawerLayout.closeDrawers();
                        return true;
                    case R.id.profileId:
                        startActivity(new Intent(MainActivity.this, ProfileActivity.class));
                        drawerLayout.closeDrawers();
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Asks for confirmation before ending the session. The positive slot carries the "CANCEL"
     * label and only cancels. The negative slot carries "YES" and logs out: it clears the session,
     * opens registration with FLAG_ACTIVITY_CLEAR_TOP, shows a toast, and finishAffinity closes
     * this screen and those below it in the task.
     */
    private void LogOut() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
        alertDialog.setTitle("Log out Application");
        alertDialog.setMessage("Do you really want to log out from "+getResources().getString(R.string.app_name)+"?");
        alertDialog.setPositiveButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.setNegativeButton("YES",new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which){
                mSessionManager.clearSessions();
                Intent mintent = new Intent(MainActivity.this, RegisterActivity.class);
                mintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mintent);
                Toast.makeText(MainActivity.this, "Successfully logged out!", Toast.LENGTH_LONG).show();
                finishAffinity();
            }
        });
        AlertDialog alertDialog1 = alertDialog.create();
        alertDialog1.show();

        // Buttons are looked up only after show(), since an AlertDialog creates its button views
        // then. Both labels get black text.
        Button nbutton = alertDialog1.getButton(DialogInterface.BUTTON_POSITIVE);
        if (nbutton != null) {
            nbutton.setTextColor(Color.parseColor("#000000"));
        }
        Button pbutton = alertDialog1.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (pbutton != null) {
            pbutton.setTextColor(Color.parseColor("#000000"));
        }
    }
}
