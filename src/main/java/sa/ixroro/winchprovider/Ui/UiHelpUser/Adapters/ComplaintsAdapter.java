/*
 * Shows a list of complaints as cards. Each row gets its date, number, status badge, title, body,
 * an optional admin comment and a grid of its images. Rows are bound from the list handed to
 * setComplaints. The happy and unhappy buttons report the tapped complaint and its position to the
 * listener set through setOnItemClickListener, and tapping an image opens a slider dialog.
 * mContext is captured from the parent in onCreateViewHolder and shared by binding and by every
 * holder, so holders have to be built through that method.
 */
package sa.ixroro.winchprovider.Ui.UiHelpUser.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.ComplaintModel;
import sa.ixroro.winchprovider.Model.ImageModel;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.ViewGalleryAdapter;
import sa.ixroro.winchprovider.Utils.Ui.VarColumnGridLayoutManager;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Widget.ImageSlider.ImageSliderDialog;

public class ComplaintsAdapter extends RecyclerView.Adapter<ComplaintsAdapter.ComplaintHolder> {

    /**
     * Replaced as a whole by setComplaints and emptied by clear. Because setComplaints keeps the
     * caller's list itself, clear empties that same list for the caller too.
     */
    List<ComplaintModel> complaintsList=new ArrayList<>();
    Context mContext;


    /**
     * Captured once when the adapter is built, and checkTime compares each complaint's date
     * against it. An adapter kept past midnight still treats the earlier day as today.
     */
    String todayDate =Utils.getDateToday();
    @NonNull
    @Override
    public ComplaintHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Assigned before the holder is built on the next line, because the ComplaintHolder
        // constructor reads mContext for its image grid and its dialog.
        mContext=parent.getContext();
        return new ComplaintHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_complaint,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ComplaintHolder holder, int position) {
        ComplaintModel complaint =complaintsList.get(position);
        // created_at goes through Long.valueOf and then checkTime, which shows only the time for a
        // complaint made today and the date plus time otherwise.
        holder.tvDateComplaint.setText(checkTime(Long.valueOf(complaint.getCreated_at())));
        holder.tvComplaintNo.setText(String.format(mContext.getString(R.string.dash_format),""+complaint.getId()));

        // Both branches set the text, background, colour and rating area, so a recycled row never
        // keeps the other status.
        if (complaint.isClosed()) {
            holder.tvStatus.setText(R.string.done);
            holder.tvStatus.setBackground(ContextCompat.getDrawable(mContext, R.drawable.green_background));
            holder.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            holder.rateComplaintContainer.setVisibility(View.VISIBLE);
        } else {
            holder.tvStatus.setText(R.string.processing);
            holder.tvStatus.setBackground(ContextCompat.getDrawable(mContext, R.drawable.yellow));
            holder.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.text_near_black));
            holder.rateComplaintContainer.setVisibility(View.GONE);
        }
        holder.tvCause.setText(complaint.getTitle());
        holder.tvNote.setText(complaint.getBody());


        // Without an admin comment the view is hidden, so the card keeps no empty gap.
        if (complaint.getComment()!=null) {
            holder.tvCommentAdmin.setText(complaint.getComment());
            holder.tvCommentAdmin.setVisibility(View.VISIBLE);
        } else {
            holder.tvCommentAdmin.setText(complaint.getComment());
            holder.tvCommentAdmin.setVisibility(View.GONE);

        }

        // For a closed complaint the buttons stay visible until it is marked done, then disappear.
        if (complaint.isDone()&&complaint.isClosed()) {
            holder.llButtons.setVisibility(View.GONE);
        } else if(!complaint.isDone()&&complaint.isClosed()){

            holder.llButtons.setVisibility(View.VISIBLE);
        }

        // Each row's own gallery adapter gets a fresh list built from the complaint's image paths.
        holder.mGalleryAdapter.setImagesList(convertStringToImageModel(complaint.getImages()));

    }


    /**
     * Wraps each path in an ImageModel whose name is a single space. An empty list gives an empty
     * list.
     */
    private List<ImageModel> convertStringToImageModel(List<String> images) {
        List<ImageModel> imagesModel=new ArrayList<>();
        for (String image:images) {
            imagesModel.add(new ImageModel(" ",image));
        }

        return imagesModel;
    }

    @Override
    public int getItemCount() {
        return complaintsList.size();
    }

    /**
     * Holds one card's views and its own image gallery. Click listeners are attached once here and
     * look up the complaint by the holder's current adapter position at click time, not the
     * position it was bound at.
     */
    public class ComplaintHolder extends RecyclerView.ViewHolder{


        TextView tvDateComplaint,tvComplaintNo,tvStatus,tvCause,tvNote,tvCommentAdmin;
        Button btnHappy,btnUnhappy;

        RelativeLayout rateComplaintContainer;
        LinearLayout llButtons;
        ViewGalleryAdapter mGalleryAdapter;


        public ComplaintHolder(@NonNull View itemView) {
            super(itemView);

            tvDateComplaint=itemView.findViewById(R.id.tvDateComplaint);
            tvComplaintNo=itemView.findViewById(R.id.tvComplaintNo);
            tvStatus=itemView.findViewById(R.id.tvStatus);
            tvCause=itemView.findViewById(R.id.tvCause);
            tvNote=itemView.findViewById(R.id.tvNote);
            tvCommentAdmin=itemView.findViewById(R.id.tvCommentAdmin);

            btnHappy=itemView.findViewById(R.id.btnHappy);
            btnUnhappy=itemView.findViewById(R.id.btnUnhappy);

            rateComplaintContainer=itemView.findViewById(R.id.rateComplaintContainer);
            llButtons=itemView.findViewById(R.id.llButtons);

            //listener: Button Happy
            btnHappy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION means the row is being removed or the data is reloading, so the
                    // tap is dropped. It is also dropped when no listener is set.
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onHappy(complaintsList.get(position),position);
                    }

                }
            });

            //listener: Button Unhappy
            btnUnhappy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onUnHappy(complaintsList.get(position),position);
                    }

                }
            });



            RecyclerView rvImages = itemView.findViewById(R.id.rvImages);
            // 70dp converted to pixels is the size handed to VarColumnGridLayoutManager. mContext
            // is already set because onCreateViewHolder assigns it before constructing the holder.
            rvImages.setLayoutManager(new VarColumnGridLayoutManager(mContext, Utils.dpToPx(70)));
            rvImages.setAdapter(mGalleryAdapter = new ViewGalleryAdapter());
            mGalleryAdapter.setOnItemClickListener(new ViewGalleryAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(List<ImageModel> imageList, int position) {

                    // The cast requires the list to live in an AppCompatActivity, whose fragment
                    // manager shows the slider opened at the tapped image.
                    ImageSliderDialog.newInstance(imageList, position, false)
                            .show(((AppCompatActivity) mContext).getSupportFragmentManager().beginTransaction(), "dialog");
                }
            });
        }
    }


    /**
     * Keeps the given list by reference and redraws every row.
     */
    public void setComplaints(List<ComplaintModel> complaintsList) {
        this.complaintsList = complaintsList;
        notifyDataSetChanged();
    }

    /**
     * A timestamp whose formatted date equals todayDate returns just the time. One from yesterday
     * returns date and time.
     */
    private String checkTime(Long date) {
        if ( Utils.timestampToDate((long) date).equals(todayDate)) {
            return Utils.timestampToTime((long) date);

        } else {
            return Utils.timestampToDateِAndTime(date);

        }

    }




    public void clear() {
        complaintsList.clear();
        notifyDataSetChanged();
    }


    public interface OnItemClickListener {
        void onUnHappy(ComplaintModel complaint,int position);
        void onHappy(ComplaintModel complaint,int position);

    }

    /**
     * Null until setOnItemClickListener is called, and both button handlers check for that.
     */
    private ComplaintsAdapter.OnItemClickListener listener;

    public void setOnItemClickListener(ComplaintsAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }


}
