/*
 * Binds the replies of one mail thread to RecyclerView rows. A reply whose type equals "Client",
 * ignoring case, shows the customer's picture and name held in Common; any other type shows the
 * client's. The body is rendered from HTML, the UTC timestamp is shown in device local time, and a
 * download button appears only when the reply has a file. Pressing it enqueues a Wi-Fi-only
 * DownloadManager request into the public Downloads folder, choosing the upload folder by the same
 * type test.
 */
package com.weldaria.weldaria.Adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.weldaria.weldaria.Api.ApiURL;
import com.weldaria.weldaria.Common.Common;
import com.weldaria.weldaria.Model.InboxDetailsResponse;
import com.weldaria.weldaria.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ReplyMailAdapter extends RecyclerView.Adapter<ReplyMailAdapter.ViewHolder> {

    private List<InboxDetailsResponse.AllReplyMail> allReplyMailList;
    private    Context mCtx;

    /**
     * Keeps the caller's list; setHasStableIds must be called before the adapter is attached to a
     * RecyclerView, or it throws IllegalStateException.
     */
    public ReplyMailAdapter(List<InboxDetailsResponse.AllReplyMail> allReplyMailList, Context mCtx) {
        this.allReplyMailList = allReplyMailList;
        this.mCtx = mCtx;
        setHasStableIds(true);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reply_inbox_itemview, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Declared final so both click listeners below can capture this row's reply.
        final  InboxDetailsResponse.AllReplyMail allReplyMail =allReplyMailList.get(position);

        setFadeAnimation(holder.itemView);

        // getType must be non-null or this throws NullPointerException; Common.Customer_Info and
        // Common.Client_Info must also be set before binding.
        if (allReplyMail.getType().equalsIgnoreCase("Client")){
            Glide.with(mCtx).load(ApiURL.Customer_Profile_URL+Common.Customer_Info.getProfilePicture())
                    .error(R.drawable.default_pro_pic).into(holder.imageView);
             holder.textViewinboxSubjId.setText(Common.customer_name);
        }else {
            Glide.with(mCtx).load(ApiURL.Client_Profile_URL+Common.Client_Info.getProfilePicture())
                    .error(R.drawable.default_pro_pic).into(holder.imageView);
            holder.textViewinboxSubjId.setText(Common.Client_Info.getName());
        }


         // Visibility is set in both branches because rows are recycled, and a row without a file
         // would otherwise keep a previous row's visible button.
         if (allReplyMail.getMailFile()==null){
             holder.buttonFileDownload.setVisibility(View.GONE);
         }else {
             holder.buttonFileDownload.setVisibility(View.VISIBLE);
             // For a file named report.pdf the label reads "Download file(report.pdf)".
             holder.buttonFileDownload.setText("Download file("+allReplyMail.getMailFile()+")");
         }

         if (allReplyMail.getMailBody()==null){
             holder.textViewBody.setText("");
         }else {
             // fromHtml turns tags into styled spans, and SPANNABLE keeps the text as a Spannable
             // instead of plain characters.
             holder.textViewBody.setText(Html.fromHtml(allReplyMail.getMailBody()), TextView.BufferType.SPANNABLE);
         }


         if (allReplyMail.getUpdatedAt() != null){
             String orginal = allReplyMail.getUpdatedAt();
              // Your date format: the trailing 'Z' marks UTC
              SimpleDateFormat currentDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
              // The 'Z' is matched as a literal, so the pattern carries no zone; setting UTC makes
              // the parse read the time as UTC. The output format uses the device zone, so
              // T12:00:00.000Z on a UTC+2 device shows 02:00 PM.
              currentDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
              Date DateObjct = null;
              try {
                  DateObjct = currentDateFormat.parse(orginal);
              } catch (ParseException e) {
                  e.printStackTrace();
              }
              // Desired date format; a time in another format is shown as the server sent it
              SimpleDateFormat desiredDateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
              // A string in another format leaves DateObjct null after the caught exception, so
              // the raw text is shown.
              String date = DateObjct == null ? orginal : desiredDateFormat.format(DateObjct);
              holder.textViewTime.setText(date);
         } else {
             holder.textViewTime.setText("null date");
         }


        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        holder.buttonFileDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same type test as the picture: "Client" replies download from the reply_mail
                // folder, all others from the direct_mail folder.
                if (allReplyMail.getType().equalsIgnoreCase("Client")){
                    String url = ApiURL.Customer_to_client_reply_mail_file+allReplyMail.getMailFile();
                    DownloadManager downloadManager = (DownloadManager) mCtx.getSystemService(Context.DOWNLOAD_SERVICE);
                    // getLastPathSegment gives the part after the last '/', which is the reply's
                    // file name.
                    Uri uri = Uri.parse(url);
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    // Only Wi-Fi is allowed, so on mobile data the download waits in the queue
                    // until Wi-Fi is available.
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                    request.setTitle("Download");
                    request.setDescription("Downloading file...");
                    request.allowScanningByMediaScanner();
                    // The notification stays visible while downloading and after it completes.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // The saved name is the current time in milliseconds before the file's own
                    // name, so its extension is kept and repeated downloads do not overwrite each
                    // other.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, System.currentTimeMillis() + "_" + uri.getLastPathSegment());
                    // The system download service runs the transfer, so it continues after this
                    // screen closes.
                    downloadManager.enqueue(request);
                }else {
                    // Same request as the branch above; only the upload folder in the URL differs.
                    String url = ApiURL.Client_to_customer_reply_mail_file+allReplyMail.getMailFile();
                    DownloadManager downloadManager = (DownloadManager) mCtx.getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse(url);
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                    request.setTitle("Download");
                    request.setDescription("Downloading file...");
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, System.currentTimeMillis() + "_" + uri.getLastPathSegment());
                    downloadManager.enqueue(request);
               }
            }
        });

    }

    public void downloadClientReplyFile(){

        
    }

    @Override
    public int getItemCount() {
        // The list must be non-null.
        return allReplyMailList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    // Stops the fade animation when the row leaves the screen.
    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    /**
     * Alpha goes from fully transparent to opaque over 500 ms.
     */
    public void setFadeAnimation(View view) {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        view.startAnimation(anim);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textViewinboxSubjId,textViewBody,textViewTime;
        public ImageView imageView;
        public Button buttonFileDownload;
        public RelativeLayout relativeLayout;

        /**
         * Looks each child view up once per row so binding does not search the view tree again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            textViewinboxSubjId = itemView.findViewById(R.id.inboxSubjId);

            textViewBody= itemView.findViewById(R.id.textViewBody);
            textViewTime= itemView.findViewById(R.id.textViewTime);

            imageView = itemView.findViewById(R.id.imageView);

            buttonFileDownload = itemView.findViewById(R.id.buttonFileDownload);

            relativeLayout = itemView.findViewById(R.id.relativeLayout);

        }

    }
}
