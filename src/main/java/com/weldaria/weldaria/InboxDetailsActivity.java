/*
 * Shows one message fetched from the server by the shared Common.Direct_Mail_ID, with its replies,
 * and lets the user answer it with or without an attached gallery image. onCreate binds the views,
 * wires the buttons and calls loadMail, which fills the header, Cc and Bcc lines, time, body,
 * attachment button, reply list and two chip rows, and also writes client and customer data into
 * shared Common fields. The reply button or a quick-reply chip reveals the reply form, the file
 * button stores a picked image in finalFile, and the send button posts either a text-only or a
 * multipart reply. A successful send clears the form and chips and calls loadMail again so the
 * thread is drawn afresh. All requests share waitingDialog, and each onResponse returns early once
 * the screen is destroyed.
 */
package com.weldaria.weldaria;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.loader.content.CursorLoader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.weldaria.weldaria.Adapter.ReplyMailAdapter;
import com.weldaria.weldaria.Api.ApiClient;
import com.weldaria.weldaria.Api.ApiService;
import com.weldaria.weldaria.Api.ApiURL;
import com.weldaria.weldaria.Common.Common;
import com.weldaria.weldaria.Helper.AppUtils;
import com.weldaria.weldaria.Model.InboxDetailsResponse;
import com.weldaria.weldaria.Model.Result;

import dmax.dialog.SpotsDialog;

import es.dmoral.toasty.Toasty;

import id.zelory.compressor.Compressor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the screen's state between callbacks: the parts of the last fetched message, the image
 * picked for the reply, and the dialog of the request that is out.
 */
public class InboxDetailsActivity extends AppCompatActivity {


    /*******************************
     * Global section
     ********************************/

    private static final String TAG = "INBOX_DETAILS";

    private List<String> chips;
    private List<String> mailCC;
    /**
     * Message details from the latest successful loadMail; replaced on every successful load.
     */
    private InboxDetailsResponse.MailDetails allMail;
    private InboxDetailsResponse.CustomerInfoIDR customer_info;
    /**
     * Replies from the latest load; shown through adapter when the list is not empty.
     */
    private List<InboxDetailsResponse.AllReplyMail> allReplyMail;
    private ReplyMailAdapter adapter;
    private RecyclerView recyclerviewReplyMail;

    //image upload

    public static final String IMAGE_DIRECTORY = "Weldaria";

    /**
     * Request code for the storage permission prompt; compared in onRequestPermissionsResult.
     */
    private final static int STORAGE_REQUEST = 1000;
    /**
     * Request code sent with the gallery pick and matched in onActivityResult.
     */
    private static final int PICK_GALLERY_IMAGE = 1;
    private ImageView selectedImageView;

    /**
     * File system path of the last picked image, read from the DATA column; reset to null at the
     * start of each pick and left null when no path is found.
     */
    private String picturePath;
    private Button btnFileChoose;
    /**
     * Set once a gallery pick yields a path; decides whether the send button posts a multipart
     * reply. Only a successful file reply sets it back to false.
     */
    private boolean isSelected = false;
    private ImageButton btnUpload;
    private File file;
    private File sourceFile;
    /**
     * The picked image file itself, sent unchanged as the attachment; set in onActivityResult and
     * cleared after a successful file reply.
     */
    private File finalFile;
    private File compressedImageFile;



    private Uri imageCaptureUri;
    private static final int PICK_CAMERA_IMAGE = 2;
    public static final String DATE_FORMAT = "yyyyMMdd_HHmmss";
    private SimpleDateFormat dateFormatter;

    /*******************************
     * Local section
     ********************************/

    private TextView textViewCC;
    private TextView textViewBCC;
    private TextView textViewBody, textViewSubject;
    private TextView textViewSenderName;
    private TextView textViewtoEmailId;
    private TextView textViewTime;
    private ImageView imageViewPropic;
    private TextInputEditText textInputEditTextReply;
    private ImageButton backBtn;
    String mail_body;
    String filepath = "";
    private HorizontalScrollView chipScroll,chipScrollReminder;
    private ChipGroup chipGroup,chipGroupReminder;
    private Button buttonFileDownload;
    /**
     * Full download URL of the message's attachment, built in loadMail only when the message has a
     * file; fileDownload parses it.
     */
    String mail_file;
    /**
     * Reply form; hidden until the reply button or a quick-reply chip is used, and hidden again
     * after a successful send.
     */
    private LinearLayout replyMailLayout;
    private Button replyBtn;
    // The waiting dialog of the request that is out; it is closed with the screen.
    private AlertDialog waitingDialog;

    /*******************************
     * Default
     ********************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox_details);
        // initView must run before anything below, because the listeners and loadMail all use the
        // view fields it fills.
        initView();

        // Installing a VM policy built with no detections or penalties replaces any VM policy set
        // earlier, so the VM checks report nothing for this process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Folder named by IMAGE_DIRECTORY at the root of external storage, created together with
        // any missing parent folders when it is absent.
        file = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_DIRECTORY);
        if (!file.exists()) {
            file.mkdirs();
        }

        dateFormatter = new SimpleDateFormat(DATE_FORMAT, Locale.US);

        // Starts the first fetch; the dialog it creates is also the one onDestroy can close.
        loadMail();


        replyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the reply button for the reply form and shows the file chooser with it.
                replyBtn.setVisibility(View.GONE);
                replyMailLayout.setVisibility(View.VISIBLE);
                btnFileChoose.setVisibility(View.VISIBLE);
            }
        });

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a pick the text is sent alone. With one, finalFile must also be set; if
                // decoding failed before it was assigned, an error toast is shown and nothing is
                // sent.
                if (!isSelected) {

                    Log.d(TAG, "onClick: Without File");

                    sendReplyMail();

                }else {

                    Log.d(TAG, "onClick: With File");

                    if (finalFile != null){

                        sendReplyMailWithFile(finalFile);

                    }else {

                        AppUtils.errorToast(InboxDetailsActivity.this,"No File found to upload", Toast.LENGTH_SHORT);
                    }
                }

            }
        });

        buttonFileDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fileDownload();
            }
        });

        btnFileChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With both storage permissions already granted the gallery opens at once;
                // otherwise both are requested and the answer comes back in
                // onRequestPermissionsResult.
                if (isPermissionsGranted()) {
                    selectImageFromGallery();
                } else if (shouldShowRequestPermissionRationale()) {
                    requestStoragePermission();
                }else {
                    requestStoragePermission();
                }

            }
        });

        mail_body = textInputEditTextReply.getText().toString();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void selectImageFromGallery() {

        // This picks from the shared (external) images collection, where the user's photos are,
        // and returns to onActivityResult with PICK_GALLERY_IMAGE.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_GALLERY_IMAGE);
    }

    /**
     * Asks for read and write together under STORAGE_REQUEST, so a single answer covers both.
     */
    private void requestStoragePermission() {

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST);

    }

    private boolean isPermissionsGranted() {

        // True only when both READ and WRITE external storage are granted; one missing permission
        // sends the user through the request again.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
    private boolean shouldShowRequestPermissionRationale() {

        // True only when the system suggests explaining both permissions, not just one of them.
        return ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == STORAGE_REQUEST) {
            selectImageFromGallery();
        } else {
           AppUtils.errorToast(this,"Permission Denied",Toast.LENGTH_SHORT);
        }
    }

    private void sendReplyMailWithFile(File file){

       RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData("mail_file", file.getName(), requestFile);

        // add another part within the multipart request
        MultipartBody.Part direct_mail_id = MultipartBody.Part.createFormData("direct_mail_id", Common.Direct_Mail_ID);
        // The reply text is read at send time, so it includes any quick-reply text that chips
        // appended to the box.
        MultipartBody.Part mail_body_1 = MultipartBody.Part.createFormData("mail_body", textInputEditTextReply.getText().toString());


        // Replaces waitingDialog, so this callback and onDestroy close the dialog of the newest
        // request.
        waitingDialog = new SpotsDialog(InboxDetailsActivity.this);
        waitingDialog.show();
        waitingDialog.setMessage("Please wait ...");

        // A new ApiService proxy is created for each call from the client that ApiClient returns.
        ApiService apiService = ApiClient.getClientWeldaRia().create(ApiService.class);
        Call<Result> mail =
                apiService.reply_mail_to_client_with_file(direct_mail_id,mail_body_1,body);

        // finally, execute the request
        mail.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(@NonNull Call<Result> call, @NonNull Response<Result> response) {
                // A screen left before the answer came has nothing to show it on.
                if (isDestroyed()) {
                    return;
                }
                Log.d(TAG, "onResponse: Response code: "+response.code());
                waitingDialog.dismiss();

                if (response.isSuccessful()) {

                    // Success is signalled by the status text, compared ignoring case; any other
                    // status shows the response's session text as the error message.
                    if (response.body().getStatus().equalsIgnoreCase("Reply Sent")) {

                        // Resets the pick, so the next send goes out as text only unless a new
                        // image is chosen.
                        isSelected = false;

                        textInputEditTextReply.setText("");                                      //clear text
                        selectedImageView.setVisibility(View.GONE);                         //clear image
                        InboxDetailsActivity.this.finalFile = null;                         //clear file

                        // Both chip groups are emptied because loadMail only adds chips; without
                        // this the quick replies and reminders would appear twice.
                        chipGroup.removeAllViews();
                        chipGroupReminder.removeAllViews();

                        replyMailLayout.setVisibility(View.GONE);

                        loadMail();
                    } else {

                        AppUtils.errorToast(getApplicationContext(),response.body().getSession(),Toast.LENGTH_SHORT);

                    }
                } else {

                    // A response with a non-2xx HTTP status lands here.
                    AppUtils.errorToast(InboxDetailsActivity.this,"Something went wrong! Please try again",Toast.LENGTH_SHORT);

                }
            }

            @Override
            public void onFailure(@NonNull Call<Result> call, @NonNull Throwable t) {

                Log.e("Message: ", String.valueOf(t.getLocalizedMessage()));

                AppUtils.errorToast(InboxDetailsActivity.this,"Something went wrong! Please try again",Toast.LENGTH_SHORT);

                waitingDialog.dismiss();
            }
        });
    }

    private void sendReplyMail(){

        waitingDialog = new SpotsDialog(InboxDetailsActivity.this);
        waitingDialog.show();
        waitingDialog.setMessage("Please wait ...");

        ApiService service1 = ApiClient.getClientWeldaRia().create(ApiService.class);

        // The text-only reply passes the mail id and the current text as plain arguments instead
        // of multipart parts.
        retrofit2.Call<Result> reply = service1.reply_mail_to_client_without_file(Common.Direct_Mail_ID,textInputEditTextReply.getText().toString());

        reply.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(@NonNull Call<Result> call, @NonNull Response<Result> response) {

                if (isDestroyed()) {
                    return;
                }
                waitingDialog.dismiss();

                if (response.isSuccessful()) {

                    if (response.body().getStatus().equalsIgnoreCase("Reply Sent")) {

                        // loadMail only queues a request; its answer arrives later on the main
                        // thread, so the chip rows cleared just below are already empty when the
                        // new chips are added.
                        loadMail();

                        chipGroup.removeAllViews();
                        chipGroupReminder.removeAllViews();
                        textInputEditTextReply.setText("");
                        replyMailLayout.setVisibility(View.GONE);

                    } else {

                        Toast.makeText(getApplicationContext(),response.body().getSession(),Toast.LENGTH_SHORT).show();

                    }
                } else {

                    AppUtils.errorToast(InboxDetailsActivity.this,"Something went wrong! Please try again",Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Result> call, @NonNull Throwable t) {

                AppUtils.errorToast(InboxDetailsActivity.this,"Something went wrong! Please try again",Toast.LENGTH_SHORT);

                waitingDialog.dismiss();
            }
        });
    }


    private void fileDownload(){

        DownloadManager downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        // mail_file is assigned only when the message has an attachment, and the download button
        // is shown only in that case.
        Uri Download_Uri = Uri.parse(mail_file);
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

        //Restrict the types of networks over which this download may proceed.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        //Set the title of this download, to be displayed in notifications (if enabled).
        request.setTitle("Download");
        //Set a description of this download, to be displayed in notifications (if enabled)
        request.setDescription("Downloading file...");
        // Lets the media scanner index the saved file, so pictures can show up in gallery apps.
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The current time in milliseconds makes each saved name distinct. The file's own name
        // follows it, so its extension is kept.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,System.currentTimeMillis()+"_"+Download_Uri.getLastPathSegment());
        // The system service carries out the download after this returns; this screen keeps no
        // handle to follow its progress.
        downloadManager.enqueue(request);

    }

    /**
     * Fetches the current message and its replies, then rebuilds every part of the screen from the
     * response. Called from onCreate and after each successful reply.
     */
    private void loadMail() {

        waitingDialog = new SpotsDialog(InboxDetailsActivity.this);
        waitingDialog.show();
        waitingDialog.setMessage("Please wait ...");

        ApiService apiService = ApiClient.getClientWeldaRia().create(ApiService.class);

        // The message is chosen by the shared Common.Direct_Mail_ID, read at call time.
        retrofit2.Call<InboxDetailsResponse> mail = apiService.get_specific_customer_mail(Common.Direct_Mail_ID);

        mail.enqueue(new Callback<InboxDetailsResponse>() {
            @Override
            public void onResponse(@NonNull Call<InboxDetailsResponse> call, @NonNull Response<InboxDetailsResponse> response) {

                if (isDestroyed()) {
                    return;
                }
                waitingDialog.dismiss();

                if (response.isSuccessful()) {

                    allMail = response.body().getMailDetails();

                    allReplyMail = response.body().getAllReplyMail();

                    customer_info = response.body().getCustomerInfo();

                    // Client and customer details are kept in shared Common fields as well, so
                    // they outlive this screen's own fields.
                    Common.Client_Info = response.body().getClientInfo();

                    Common.Customer_Info = customer_info;

                    // Each chip row is filled only when its list is present and non-empty; a null
                    // or empty list leaves that group as it was.
                    if (allMail.getQuickReply() != null){

                        Log.d(TAG, "onResponse: Quick Replies: "+allMail.getQuickReply().size());
                        if (!allMail.getQuickReply().isEmpty()){
                            setCategoryChips(allMail.getQuickReply(), R.layout.item_chips,chipGroup,"QR");
                        }

                    }

                    if (allMail.getRemainder() != null){

                        Log.d(TAG, "onResponse: Reminders: "+allMail.getRemainder().size());
                        if (!allMail.getRemainder().isEmpty()){
                            setCategoryChips(allMail.getRemainder(), R.layout.item_chip_reminder,chipGroupReminder,"RE");
                        }

                    }


                    Common.customer_name = customer_info.getFirstName() + " " + customer_info.getLastName();

                    // The picture URL is the fixed base path plus the file name from the response;
                    // Glide loads it off the main thread and sets imageViewPropic when it is
                    // ready.
                    Glide.with(InboxDetailsActivity.this).load(ApiURL.Client_Profile_URL + response.body().getClientInfo().getProfilePicture()).into(imageViewPropic);


                    // Only a non-empty reply list installs a new adapter built on that list.
                    if (allReplyMail.size() > 0) {

                        adapter = new ReplyMailAdapter(allReplyMail, InboxDetailsActivity.this);

                        recyclerviewReplyMail.setAdapter(adapter);
                    }



                    // A null reply status hides the reply button; any other value shows it.
                    if (allMail.getReplyStatus() == null){

                        replyBtn.setVisibility(View.GONE);

                    }else {

                        replyBtn.setVisibility(View.VISIBLE);
                    }

                    if (allMail.getBcc() == null){

                        textViewBCC.setVisibility(View.GONE);
                    } else {

                        textViewBCC.setVisibility(View.VISIBLE);
                        // The Bcc value is printed as returned, after the "Bcc: " label.
                        textViewBCC.setText("Bcc: " + allMail.getBcc() + "");
                    }


                    mailCC = response.body().getMailDetails().getCc();

                    if (allMail.getCc() == null){

                        textViewCC.setVisibility(View.GONE);

                    }else {

                        textViewCC.setVisibility(View.VISIBLE);
                        String cc_mail = "";

                        // Each address is followed by a newline, so a list of first and second
                        // gives "Cc: first\nsecond\n", one address per line with a trailing break.
                        for (int i = 0; i < mailCC.size(); i++) {
                            cc_mail = cc_mail + mailCC.get(i) + "\n";

                        }

                        textViewCC.setText("Cc: " + cc_mail + "");

                    }

                    // The button text shows the attachment's file name, and the URL joins the
                    // attachment base path with that same name.
                    if (allMail.getMailFile() == null){

                        buttonFileDownload.setVisibility(View.GONE);
                    }else {

                        buttonFileDownload.setVisibility(View.VISIBLE);
                        mail_file = ApiURL.Client_to_customer_reply_mail_file+allMail.getMailFile();
                        buttonFileDownload.setText("Download file("+allMail.getMailFile()+")");
                    }

                    textViewSubject.setText(allMail.getSubject());
                    textViewSenderName.setText(response.body().getClientInfo().getName());

                    textViewtoEmailId.setText("To: " + allMail.getReceiver() + "");

                    // The time and the body are set only inside this check on the update time.
                    if (allMail.getUpdatedAt() != null) {

                        String dt = allMail.getUpdatedAt();

                        // The trailing 'Z' is matched as a literal and marks UTC, so the time is
                        // read as UTC and shown in the device's default zone.
                        String inputPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
                        String outputPattern = "MMM dd, yyyy hh:mm a";
                        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
                        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        // The output uses the device's default zone and locale, so month names and
                        // AM or PM follow the device settings, on a 12-hour clock.
                        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
                        Date date = null;

                        try {

                            date = inputFormat.parse(dt);

                        } catch (ParseException e) {

                            e.printStackTrace();
                        }

                        // A time in another format is shown as the server sent it.
                        String str = date == null ? dt : outputFormat.format(date);

                        textViewTime.setText(str);

                        textViewBody.setText(allMail.getMailBody());
                    }

                } else {

                    // Only the HTTP status is logged; the screen keeps whatever it showed before.
                    Log.e(TAG, "onResponse: Unsuccessful response: " + response.code());

                    AppUtils.errorToast(InboxDetailsActivity.this,"Something went wrong! Please try again",Toast.LENGTH_SHORT);

                }

            }

            @Override
            public void onFailure(@NonNull Call<InboxDetailsResponse> call, @NonNull Throwable t) {

                t.printStackTrace();

                Log.e(TAG, "onFailure: "+t.getLocalizedMessage());

                AppUtils.errorToast(InboxDetailsActivity.this,"Something went wrong! Please try again",Toast.LENGTH_SHORT);

                waitingDialog.dismiss();

            }
        });

    }

    /***************************************************
     * Category chips utility method
     * @param category => Lists of categories
     * @param rid => chip layout to inflate
     *            (item_chips for quick replies, item_chip_reminder for reminders)
     ************************************************/
    public void setCategoryChips(List<String> category, int rid, ChipGroup MchipGroup,String type) {

        // One chip per string, in list order; repeated strings give repeated chips.
        for (String item : category) {
            LayoutInflater inflater = getLayoutInflater();
            // Inflated without a parent, so the chip gets its layout params when it is added to
            // the group below.
            Chip mChip = (Chip) inflater.inflate(rid, null, false);


            if (type.equals("RE")){

                Date date_rem = null;
                // A reminder arrives as "yyyy-MM-dd HH:mm:ss" and is shown as "dd MMM, yyyy",
                // which drops the time of day; one in another format is shown as it came.
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    date_rem = format2.parse(item);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Parsing and formatting both use the default zone, so the calendar day is kept;
                // the month abbreviation follows the device language.
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy");

                mChip.setText("Reminder:" + (date_rem == null ? item : sdf.format(date_rem)));


            }else {

                mChip.setText(item);
            }

            /* horizontal padding of 10dp */
            int paddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            mChip.setPadding(paddingDp, 0, paddingDp, 0);

            // Only quick-reply chips react to taps; reminder chips only display their text.
            if (type.equals("QR")){

                mChip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // The chip hides itself after one use, opens the reply form, and adds its
                        // text to the box with a space between, so a box holding Thanks and a chip
                        // Noted give Thanks Noted.
                        mChip.setVisibility(View.GONE);
                        replyBtn.setVisibility(View.GONE);
                        replyMailLayout.setVisibility(View.VISIBLE);

                        if (TextUtils.isEmpty(textInputEditTextReply.getText())) {
                            textInputEditTextReply.setText(item);

                        } else {
                            textInputEditTextReply.setText(textInputEditTextReply.getText() + " " + item);

                        }
                    }
                });
            }
            MchipGroup.addView(mChip);

        }
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated layout.
     */
    private void initView() {

        textViewSubject = findViewById(R.id.textViewSubject);
        textViewSenderName = findViewById(R.id.textViewinboxSubjId);
        textViewtoEmailId = findViewById(R.id.textViewtoEmailId);
        textViewCC = findViewById(R.id.textViewCC);
        textViewBCC = findViewById(R.id.textViewBCC);
        textViewTime = findViewById(R.id.textViewTime);
        textViewBody = findViewById(R.id.textViewBody);
        textInputEditTextReply = findViewById(R.id.textInputEditTextReply);
        chipScroll = findViewById(R.id.chip_scroll);
        chipScrollReminder = findViewById(R.id.chip_scroll_reminder);
        chipGroup = findViewById(R.id.chipsPrograms);
        chipGroupReminder = findViewById(R.id.chipsProgramsReminder);
        buttonFileDownload = findViewById(R.id.buttonFileDownload);
        btnFileChoose = findViewById(R.id.btnFileChoose);
        btnUpload = findViewById(R.id.btnUpload);
        imageViewPropic = findViewById(R.id.imageViewPropic);
        selectedImageView = findViewById(R.id.iv_selected_image);
        recyclerviewReplyMail = findViewById(R.id.recyclerviewReplyMail);

        recyclerviewReplyMail =  findViewById(R.id.recyclerviewReplyMail);
        // Replies are listed top to bottom in a vertical list with a divider between items;
        // setHasFixedSize tells the list its own size does not depend on the adapter's contents.
        recyclerviewReplyMail .setLayoutManager(new LinearLayoutManager(InboxDetailsActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerviewReplyMail .setHasFixedSize(true);
        recyclerviewReplyMail .setItemAnimator(new DefaultItemAnimator());
        recyclerviewReplyMail .addItemDecoration(new DividerItemDecoration(InboxDetailsActivity.this, DividerItemDecoration.VERTICAL));



        // The reply form and the reply button are looked up here as well; the listeners in
        // onCreate and the chip callbacks show and hide both.
        replyMailLayout = findViewById(R.id.replyLayoutId);
        replyBtn = findViewById(R.id.replyMailId);
        backBtn = findViewById(R.id.detailsMailBackBtnId);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick returns another result code, so the previous selection is left as it
        // was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_GALLERY_IMAGE:

                    Uri selectedImageUri = data.getData();
                    Bitmap bitmap_image = null;
                    picturePath = null;
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // The DATA column gives a file system path that the upload needs as a
                    // File. Any failure here is caught and leaves picturePath null; the cursor
                    // is closed either way.
                    try (Cursor cursor2 = getContentResolver().query(data.getData(),
                                filePathColumn, null, null, null)) {
                        cursor2.moveToFirst();

                        int columnIndex = cursor2.getColumnIndex(filePathColumn[0]);
                        picturePath = cursor2.getString(columnIndex);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Without a path there is no file to send, so the pick is dropped and an
                    // earlier one stays selected.
                    if (picturePath == null) {
                        break;
                    }
                    isSelected = true;

                    try {

                        selectedImageView.setVisibility(View.VISIBLE);
                        // The full bitmap is decoded only to build the preview; the file that is
                        // sent is the original at picturePath.
                        bitmap_image = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                        double y = bitmap_image.getHeight(), x = bitmap_image.getWidth();

                        // Scales the preview to 512 pixels wide and keeps the aspect ratio; a 3000
                        // by 4000 image gives a ratio of 1.333 and a height of 682.67, rounded to
                        // 683.
                        double ratio = y / x;
                        int maxSize = 512;
                        double scaledHeight = maxSize * ratio;
                        Bitmap compressedBitmap = Bitmap.createScaledBitmap(bitmap_image, maxSize, (int) Math.round(scaledHeight), true);
                        // The file at picturePath is kept for the send; the 512-pixel preview
                        // bitmap is only shown in selectedImageView.
                        finalFile = new File(picturePath);
                        Log.e("AAF", "galary path-> $finalFile");
                        selectedImageView.setImageBitmap(compressedBitmap);
                        //warn when the picked file is 10MB or larger
                        if (finalFile.length() / 1024 / 1024 >= 10) {
                            Toasty.info(this,"Image size is more than 10MB.. Please upload a smaller image",Toast.LENGTH_LONG).show();
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    break;

                case PICK_CAMERA_IMAGE:

                    if (imageCaptureUri == null) {
                        Toast.makeText(getApplicationContext(), "Uri empty", Toast.LENGTH_LONG).show();
                        return;
                    }

                    compressImageWithZetbaitsuLibrary(sourceFile);
                    break;

            }
        }

    }

    private void compressImageWithZetbaitsuLibrary(File actualImage) {

        // The image is capped at 1024x1024, encoded as WEBP at quality 80, and written under
        // Pictures/Weldaria. The work runs on the io scheduler and the result is delivered on
        // the main thread.
        new Compressor(this)
                .setMaxWidth(1024)
                .setMaxHeight(1024)
                .setQuality(80)
                .setCompressFormat(Bitmap.CompressFormat.WEBP)
                .setDestinationDirectoryPath(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES).getAbsolutePath()+"/Weldaria"
                )
                .compressToFileAsFlowable(actualImage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<File>() {
                    @Override
                    public void accept(File file) {

                        compressedImageFile = file;

                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                        throwable.printStackTrace();

                    }
                });


    }

    /**
     * Runs the CursorLoader query on the calling thread, reads the DATA column of the first row
     * and closes the cursor before returning the path.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String [] proj={MediaStore.Images.Media.DATA};
        CursorLoader loader=new CursorLoader(this,contentUri,proj,null,null,null);
        Cursor cursor=loader.loadInBackground();
        int column_index=cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result=cursor.getString(column_index);
        cursor.close();
        return result;
    }

    /**
     * A screen left (or rotated) while a request is out takes its dialog's window with it; the
     * late answer finds the screen destroyed and is dropped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate calls loadMail, which assigns waitingDialog, so a dialog is set by the time the
        // screen is destroyed.
        waitingDialog.dismiss();
    }

    @Override
    public void onBackPressed() {

        // Back starts MainActivity and finishes this screen, so returning never lands here again;
        // the transition set after finish slides the screens to the right.
        Intent intent = new Intent(InboxDetailsActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.enter_right, R.anim.exit_right);
    }
}
