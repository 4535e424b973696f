/*
 * Binds a list of inbox mails to RecyclerView rows, each showing the mail's name, body, a
 * reformatted creation time and a profile picture that Glide loads from the client picture folder.
 * Tapping a row stores that mail's id in the static Common.Direct_Mail_ID, opens
 * InboxDetailsActivity and finishes the hosting activity. Each bind also restarts a half-second
 * fade-in on the row.
 */
package com.weldaria.weldaria.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.weldaria.weldaria.Api.ApiURL;
import com.weldaria.weldaria.Common.Common;
import com.weldaria.weldaria.InboxDetailsActivity;
import com.weldaria.weldaria.MainActivity;
import com.weldaria.weldaria.Model.AllMailTemp;
import com.weldaria.weldaria.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.ViewHolder> {

    private List<AllMailTemp> allMailTempList;
    private    Context mCtx;

    /**
     * Keeps the caller's list rather than a copy. setHasStableIds must run before the adapter gets
     * an observer, that is before it is set on a RecyclerView, or RecyclerView throws
     * IllegalStateException.
     */
    public InboxAdapter(List<AllMailTemp> allMailTempList, Context mCtx) {
        this.allMailTempList = allMailTempList;
        this.mCtx = mCtx;
        setHasStableIds(true);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while leaving the attaching to RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inbox_itemview, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final AllMailTemp allmail = allMailTempList.get(position);

        // Runs on every bind, so recycled rows also fade in again while scrolling.
        setFadeAnimation(holder.itemView);

        holder.textViewinboxSubjId.setText(allmail.getName());
        holder.textViewBody.setText(allmail.getMail_body());


        // A null time sets empty text, which also clears text left from the mail a recycled row
        // showed before.
        if (allmail.getCreated_at()==null){
            holder.textViewTime.setText("");
        }else {
            String orginal = allmail.getCreated_at();
// Your date format
            SimpleDateFormat currentDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Stays null when parsing fails, which is the case the fallback below relies on.
            Date DateObjct = null;
            try {
                // Parsed in the device's default time zone and formatted in that same zone, so the
                // clock time is not shifted: 14:07:00 becomes 02:07 PM.
                DateObjct = currentDateFormat.parse(orginal);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Desired date format; a time in another format is shown as the server sent it
            SimpleDateFormat desiredDateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
             String date = DateObjct == null ? orginal : desiredDateFormat.format(DateObjct);
            holder.textViewTime.setText(date);
        }





        // The URL is the client picture folder followed by the mail's picture file name; if
        // loading fails the default picture is shown.
        Glide.with(mCtx).load(ApiURL.Client_Profile_URL+allmail.getProfile_picture())
                .error(R.drawable.default_pro_pic)
                .into(holder.imageView);

        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  // Set before the activity starts, since the id is passed through this shared
                  // static field rather than through the Intent.
                  Common.Direct_Mail_ID =allmail.getId();

                 // mCtx must be a MainActivity, or the casts below throw ClassCastException;
                 // finishing it keeps it out of the back stack, and the transition override
                 // applies to this switch.
                 mCtx.startActivity(new Intent(mCtx, InboxDetailsActivity.class));
                 ((MainActivity)mCtx).finish();
                 ((MainActivity) mCtx).overridePendingTransition(R.anim.enter_right, R.anim.exit_right);

            }
        });

    }

    @Override
    public int getItemCount() {
        // The list must be non-null; its size is read on each layout pass.
        return allMailTempList.size();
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

            relativeLayout = itemView.findViewById(R.id.relativeLayout);

        }

    }
}
