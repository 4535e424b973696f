/*
 * Collects a profile photo and an identity image from the device gallery and sends them as a
 * multipart update of the signed-in customer, together with the first name, last name and email
 * taken from the session. Each browse button records which of the two images the next pick is for.
 * It then opens the picker at once if storage permissions are held, or after the permission
 * request returns. onActivityResult hands the picked Uri to processFile, which resolves a
 * filesystem path, shows a preview and yields the File kept in finalProFile or finalNFile. Submit
 * needs a non-blank address and both files before updateUser posts them. Every answer or failure
 * that arrives while the screen is attached ends by opening MainActivity and finishing the current
 * activity.
 */
package com.weldaria.weldaria.register;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.content.CursorLoader;

import com.google.android.material.textfield.TextInputEditText;
import com.weldaria.weldaria.Api.ApiClient;
import com.weldaria.weldaria.Api.ApiService;
import com.weldaria.weldaria.Api.ApiURL;
import com.weldaria.weldaria.Helper.AppUtils;
import com.weldaria.weldaria.Helper.SessionManager;
import com.weldaria.weldaria.MainActivity;
import com.weldaria.weldaria.Model.Result;
import com.weldaria.weldaria.R;

import dmax.dialog.SpotsDialog;

import es.dmoral.toasty.Toasty;

import id.zelory.compressor.Compressor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyFragment extends Fragment {


    private View mainView;
    private TextInputEditText textInputEditTextAddress,textInputEditTextPhone;
    private Button submitBtn;
    private ImageView imageViewPropic,imageViewNIDPic;
    private Button browsePhoto,browserIdentity;
    private SimpleDateFormat dateFormatter;
    /**
     * Set by the browse buttons just before the picker opens. onActivityResult reads only
     * isProfilePick, so false there means the pick is the identity image.
     */
    private boolean isProfilePick,isIdentityPick;
    private Uri imageCaptureUri,resultUri,imageUri;
    /**
     * Request code passed to the gallery picker and matched again in onActivityResult.
     */
    private static final int PICK_GALLERY_IMAGE = 1;
    private File shopDirectory;
    private static final int PICK_CAMERA_IMAGE = 2;
    private File sourceFile;
    /**
     * Both stay null until a pick resolves to a filesystem path, and submit refuses to send while
     * either is null. A later pick that cannot be resolved leaves the previous File in place.
     */
    private File finalProFile;
    private File finalNFile;
    private File compressedImageFile;
    private File compressedImageFile1;
    public static final String DATE_FORMAT = "yyyyMMdd_HHmmss";
    /**
     * Name of the folder created under the external storage root when the view is built.
     */
    public static final String IMAGE_DIRECTORY = "Shop_Management";

    private String pathNid,pathPic;




    /**
     * Request code for the storage permission request, matched in onRequestPermissionsResult.
     */
    private static final int STORAGE_REQUEST = 1000;
    /**
     * Source of the customer id used in the URL and of the name and email parts sent by
     * updateUser.
     */
    private SessionManager mSessionManager;
    private static final String TAG = "VERIFICATION";
    // The waiting dialog of the update request that is out.
    private AlertDialog waitingDialog;


    private static final int GALLERY = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //GET SESSION
        mSessionManager = new SessionManager(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_verify, container, false);
        // Must run before the listeners below are attached, since they are set on the buttons it
        // looks up.
        initViews();
        // Installs a VM policy built from a builder with nothing enabled, replacing whatever
        // process-wide VM policy was set before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // mkdirs also creates missing parent folders; a folder that already exists is left as is.
        shopDirectory = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_DIRECTORY);
        if (!shopDirectory.exists()) {
            shopDirectory.mkdirs();
        }
        dateFormatter = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is checked first, so when both the address and the attachments are
                // missing, only the address toast shows.
                if (TextUtils.isEmpty(textInputEditTextAddress.getText().toString())) {
                    Toast.makeText(getActivity(), "Input fields can't be empty", Toast.LENGTH_LONG).show();
                } else {
                    // Both images are required; one pick alone is not enough to send.
                    if ((finalProFile != null) && (finalNFile != null)) {
                        updateUser();
                    } else {
                        Toast.makeText(getActivity(), "Attachment can't be empty", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        browsePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flags must be set before the picker opens, because the result arrives later
                // in onActivityResult with no other hint of which image it is for.
                isProfilePick = true;
                isIdentityPick = false;
                // With both permissions held, the picker opens now; otherwise the request is made
                // and onRequestPermissionsResult opens the picker.
                if (isPermissionsGranted()) {
                    selectImageFromGallery();
                } else {
                    if (shouldShowRequestPermissionRationale()) {

                        requestStoragePermission();
                    } else {
                        requestStoragePermission();
                    }
                }
            }
        });

        browserIdentity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the profile button, with the flags pointing the result at the
                // identity image.
                isProfilePick = false;
                isIdentityPick = true;
                if (isPermissionsGranted()) {
                    selectImageFromGallery();
                } else {
                    if (shouldShowRequestPermissionRationale()) {

                        requestStoragePermission();
                    } else {
                        requestStoragePermission();
                    }
                }

            }
        });

        return mainView;
    }

    private void updateUser() {

        String customer_id = mSessionManager.getUserID();

        RequestBody propic = RequestBody.create(MediaType.parse("image/*"), finalProFile);
        MultipartBody.Part profile_picture = MultipartBody.Part.createFormData("profile_picture",finalProFile.getName(), propic);

        RequestBody nid = RequestBody.create(MediaType.parse("image/*"), finalNFile);
        MultipartBody.Part nid_pic = MultipartBody.Part.createFormData("nid",finalNFile.getName(), nid);

        // Name and email come from the session, not from the form fields on this screen.
        MultipartBody.Part fName = MultipartBody.Part.createFormData("first_name", mSessionManager.getFirstName());
        MultipartBody.Part lName = MultipartBody.Part.createFormData("last_name", mSessionManager.getLastName());
        MultipartBody.Part email = MultipartBody.Part.createFormData("email", mSessionManager.getUsername());

        // Sent as a plain form field with the value PUT, alongside the other parts of the same
        // request.
        MultipartBody.Part UPDATEMethod = MultipartBody.Part.createFormData("_method", "PUT");

        // Shown before the call is enqueued and dismissed in each callback, or in onDestroy if the
        // screen goes first.
        waitingDialog = new SpotsDialog(getActivity());
        waitingDialog.show();
        waitingDialog.setMessage("Please wait ...");
        ApiService service = ApiClient.getClientWeldaRia().create(ApiService.class);
        try {

            // The target URL is SERVER_URL followed by "update-customer/" and the session's
            // customer id; for an id of 42 it ends in update-customer/42.
            Call<Result> userCall = service.update_customer(ApiURL.SERVER_URL + "update-customer/" + customer_id, fName,lName,profile_picture,nid_pic,email,UPDATEMethod);
            // enqueue returns at once; Retrofit on Android delivers the callbacks on the main
            // thread, so they may touch views and start activities.
            userCall.enqueue(new Callback<Result>() {
                @Override
                public void onResponse(Call<Result> call, Response<Result> response) {
                    // A screen left before the answer came has no activity to show it on.
                    if (!isAdded()) {
                        return;
                    }

                    // isSuccessful means an HTTP status in the 200–299 range. Both branches go on
                    // to MainActivity; only the toast differs.
                    if (response.isSuccessful()) {
                        waitingDialog.dismiss();
                        Toasty.success(getActivity(), "Profile info updated", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(mainView.getContext(), MainActivity.class));
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.enter_right, R.anim.exit_right);
                    } else {
                        waitingDialog.dismiss();
                        // response.message() is the HTTP status message of the reply.
                        AppUtils.errorToast(getActivity(), "Verification Failed due to: " + response.message(), Toast.LENGTH_SHORT);
                        startActivity(new Intent(mainView.getContext(), MainActivity.class));
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.enter_right, R.anim.exit_right);
                    }
                }

                @Override
                public void onFailure(Call<Result> call, Throwable t) {
                    // Same guard as in onResponse: without an attached activity, the calls to
                    // getActivity() below would return null.
                    if (!isAdded()) {
                        return;
                    }
                    Log.e("Message: ", String.valueOf(t.getMessage()));
                    t.printStackTrace();
                    waitingDialog.dismiss();
                    AppUtils.errorToast(getActivity(), "Verification Failed", Toast.LENGTH_SHORT);
                    startActivity(new Intent(mainView.getContext(), MainActivity.class));
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.enter_right, R.anim.exit_right);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "updateUser: Exception: " + ex.getLocalizedMessage());
            AppUtils.errorToast(getActivity(), "Something went wrong! Try again after sometime", Toast.LENGTH_SHORT);
        }

    }

    private void initViews() {
        // The ids come from fragment_verify, so this must run after mainView is inflated.
        textInputEditTextAddress = mainView.findViewById(R.id.textinputEditTextAddress);
        textInputEditTextPhone = mainView.findViewById(R.id.textinputEditTextPhone);
        submitBtn = mainView.findViewById(R.id.submitVerifyId);
        imageViewPropic = mainView.findViewById(R.id.imageViewPropic);
        imageViewNIDPic  = mainView.findViewById(R.id.imageViewNIDPic);
        browsePhoto = mainView.findViewById(R.id.browsePhotoId);
        browserIdentity = mainView.findViewById(R.id.browseIdentityId);
    }

    private void selectImageFromGallery() {
        // Picks from the shared (external) image collection, where the user's photos are. The
        // chosen Uri comes back to onActivityResult under PICK_GALLERY_IMAGE.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, PICK_GALLERY_IMAGE);
    }

    private void requestStoragePermission() {
        // Asks for read and write together; the answer comes back to onRequestPermissionsResult
        // under STORAGE_REQUEST.
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST);
    }

    private boolean isPermissionsGranted() {
        // True only when both the read and the write permission are granted; one of them alone
        // gives false.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private boolean shouldShowRequestPermissionRationale() {
        // True only when the system advises showing a rationale for both permissions.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_REQUEST) {
            selectImageFromGallery();
        } else {
            AppUtils.errorToast(getActivity(), "Permission Denied", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns something other than RESULT_OK and changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            Uri source_options_uri;
            if (data.getData() != null) {
                if (requestCode == PICK_GALLERY_IMAGE) {
                    source_options_uri = data.getData();

                    // Routes the pick by the flag set on the button press, so each preview view
                    // and its File are always updated together.
                    if (isProfilePick){
                        // The current File goes in as the fallback, so a pick whose path cannot be
                        // resolved keeps the earlier image.
                        finalProFile = processFile(source_options_uri, imageViewPropic, finalProFile, pathPic);
                    } else {
                        finalNFile = processFile(source_options_uri, imageViewNIDPic, finalNFile, pathNid);
                    }

                }
            }

        }
    }

    private void compressImageWithZetbaitsuLibrary(File compressImage) {
        new Compressor(getActivity())
                .setMaxWidth(1024)
                .setMaxHeight(1024)
                .setQuality(80)
                .setCompressFormat(Bitmap.CompressFormat.WEBP)
                .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES + "/" + IMAGE_DIRECTORY).getAbsolutePath())
                .compressToFileAsFlowable(compressImage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) {
                        if (isProfilePick){
                            compressedImageFile = file;
                        } else {
                            compressedImageFile1 = file;
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                        throwable.printStackTrace();

                    }
                });

    }


    /**
     * Reads the picked image's filesystem path from the MediaStore DATA column, shows a
     * 512-px-wide preview in the given view, and returns a File for that path. If the image has no
     * path, or decoding throws FileNotFoundException or IOException, the imageFile argument comes
     * back unchanged, so the caller keeps its earlier pick.
     */
    private File processFile(Uri uri, ImageView view, File imageFile, String filePath) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor. A null cursor or a missing column throws inside
        // the block and is caught, leaving filePath as it was passed in.
        try (Cursor cursor = getActivity().getContentResolver().query(uri, proj, null, null, null)) {
            cursor.moveToFirst();
            filePath = cursor.getString(cursor.getColumnIndex(proj[0]));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Without a path there is nothing to upload, so the caller's previous File comes back
        // unchanged.
        if (filePath == null) {
            return imageFile;
        }

        Bitmap bitmap;
        try {
            // The view is made visible before decoding, so it stays visible even if the decode
            // below throws.
            view.setVisibility(View.VISIBLE);
            bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
            // scale the preview to a width of 512 px, keeping the aspect ratio
            double ratio = bitmap.getHeight() * (512.0 / bitmap.getWidth());
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 512, (int) Math.round(ratio), true);
            // Assigned only after a successful decode; if getBitmap throws, the earlier File is
            // what gets returned.
            imageFile = new File(filePath);
            Log.e("AAF", "galary path-> " + imageFile);
            view.setImageBitmap(scaled);
            // Integer division rounds down: 10,485,759 bytes gives 9 and no warning, while
            // 10,485,760 bytes gives 10 and shows it. The warning does not reject the file; it is
            // still returned.
            long imageSize = imageFile.length() / 1024 / 1024;
            if (imageSize >= 10) {
                Toasty.info(getActivity(), "Image size is more than 10MB.. Please upload a smaller image", Toast.LENGTH_LONG).show();
            }
        } catch (FileNotFoundException fnf) {
            fnf.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return imageFile;
    }

    /**
     * The waiting dialog belongs to the activity's window, so it is closed with this screen when
     * the screen is left (or rotated) while the request is out.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no update has been sent from this screen yet; dismissing a dialog that is
        // already closed has no effect.
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
    }

    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = new String[]{MediaStore.Images.Media.DATA};
        CursorLoader cursorLoader = new CursorLoader(getActivity(),
                contentUri, proj, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();
        int column_index =
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }
}
