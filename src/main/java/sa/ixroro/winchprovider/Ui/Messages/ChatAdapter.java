/*
 * Renders a chat conversation in a RecyclerView by mapping each MessageChat's type string to one
 * of eleven view types, each with its own layout and ViewHolder that binds text, time, delivery
 * ticks, images, map snapshots or voice controls. Every holder shows a date header only when its
 * date differs from the previous item's, and most bubble holders hide the avatar and switch to a
 * "_meduim" background when the previous item has the same id. Voice items share one MediaPlayer,
 * one Handler and a set of adapter fields that point at the controls of the item being played.
 * Tapping play records that item's position and rebinds everything; the matching holder then
 * prepares and starts the audio, and a runnable polls progress every 50 ms until the clip ends or
 * pause is tapped. Tapping an image opens a slider over all image messages, and tapping a location
 * opens Google Maps at its coordinates.
 */
package sa.ixroro.winchprovider.Ui.Messages;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import sa.ixroro.winchprovider.Model.ImageModel;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Widget.ImageSlider.ImageSliderDialog;

/**
 * Declared as a raw RecyclerView.Adapter, so onBindViewHolder casts each holder back to its
 * concrete class, and the cast is chosen by the holder's view type.
 */
public class ChatAdapter extends RecyclerView.Adapter {
    /**
     * View type ids produced by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder. The values only need to be distinct, so a new type has to be added to all
     * three methods with a value no other constant uses.
     */
    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;
    private static final int VIEW_TYPE_MESSAGE_VOICE_SENT = 3;
    private static final int VIEW_TYPE_MESSAGE_VOICE_RECEIVED = 4;
    private static final int VIEW_TYPE_MESSAGE_LOCATION_RECEIVED = 8;
    /**
     * Also the fallback for any type string that getItemViewType does not recognise, so unknown
     * messages still render as a plain note.
     */
    private static final int VIEW_TYPE_MESSAGE_SYSTEM = 0;
    private static final int VIEW_TYPE_MESSAGE_RECEIVER_OPTION = 9;
    private static final int VIEW_TYPE_MESSAGE_IMAGE_SENT = 5;
    private static final int VIEW_TYPE_MESSAGE_IMAGE_RECEIVED = 6;
    private static final int VIEW_TYPE_MESSAGE_RED_HINT = 7;
    private static final int VIEW_TYPE_MESSAGE_LOCATION_BY_RECEIVER = 11;
    /**
     * Used for getResources, Glide, inflating the slider dialog and starting the maps activity.
     * Image clicks cast it to AppCompatActivity, so it must be one for those clicks to work.
     */
    private Context mContext;
    /**
     * The caller's list, held by reference. Holders read it live to compare each item with its
     * predecessor and to collect the image gallery, so the caller must notify the adapter after
     * changing it.
     */
    private List<MessageChat> mMessageList;

    /**
     * Set through setOnAcceptReceiverListener. Nothing else in this adapter assigns it, so it
     * stays null until that setter is called.
     */
    OnAcceptReceiverListener acceptReceiverListener;

    /**
     * Must run on a thread with a Looper, normally the main thread, because the no-argument
     * Handler created below binds to the current thread's Looper.
     */
    public ChatAdapter(Context context, List<MessageChat> messageList) {
        mContext = context;
        mMessageList = messageList;

        // A single player is shared by all voice items, so starting one clip always resets
        // whatever was playing before.
        mediaPlayer = new MediaPlayer();
        // The seek-bar runnable is posted here, so it runs on the constructing thread. That thread
        // must be the UI thread, since the runnable touches views.
        threadHandler = new Handler();
    }

    /**
     * Replaces any earlier listener; passing null clears it.
     */
    public void setOnAcceptReceiverListener(OnAcceptReceiverListener acceptReceiverListener) {
        this.acceptReceiverListener = acceptReceiverListener;
    }


    @Override
    public int getItemCount() {
        // Reads the live list size, so an item added to the caller's list only appears once the
        // adapter is notified.
        return mMessageList.size();
    }

    // Determines the appropriate ViewType according to the type of the message.
    @Override
    public int getItemViewType(int position) {
        // Holders use getType() strings in several places. A null type makes this switch on a
        // String throw NullPointerException, so every message must carry a non-null type.
        MessageChat message = (MessageChat) mMessageList.get(position);
        // For example "sender_voice" maps to 3, which onCreateViewHolder turns into
        // item_message_voice_sent and a VoiceSentMessageHolder.
        switch (message.getType()) {
            case "sender":
                return VIEW_TYPE_MESSAGE_SENT;
            case "receiver":
                return VIEW_TYPE_MESSAGE_RECEIVED;
            case "sender_voice":
                return VIEW_TYPE_MESSAGE_VOICE_SENT;
            case "receiver_voice":
                return VIEW_TYPE_MESSAGE_VOICE_RECEIVED;
            case "sender_image":
                return VIEW_TYPE_MESSAGE_IMAGE_SENT;
            case "receiver_image":
                return VIEW_TYPE_MESSAGE_IMAGE_RECEIVED;
            case "location_received":
                return VIEW_TYPE_MESSAGE_LOCATION_RECEIVED;
            case "receiver_location":
                return VIEW_TYPE_MESSAGE_LOCATION_BY_RECEIVER;
            // These three types share one layout. SystemMessageHolder tells them apart by the type
            // string when choosing its text and avatar.
            case "system":
            case "receiver_added":
            case "hello_message":
                return VIEW_TYPE_MESSAGE_SYSTEM;
            // Both option types use the same holder, which shows the receiver-name container only
            // for "receiver_added_to_chat".
            case "add_receiver_to_chat":
            case "receiver_added_to_chat":
                return VIEW_TYPE_MESSAGE_RECEIVER_OPTION;
            case "report":
                return VIEW_TYPE_MESSAGE_RED_HINT;
            // Any type string not listed above, such as a new server type, falls back to the
            // system note layout instead of failing.
            default:
                return VIEW_TYPE_MESSAGE_SYSTEM;
        }
    }

    // Inflates the appropriate layout according to the ViewType.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            // attachToRoot is false because RecyclerView attaches the item view itself. Passing
            // the parent still lets the layout's own size parameters apply.
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_text_sent, parent, false);
            return new SentMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_text_received, parent, false);
            return new ReceivedMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_VOICE_SENT) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_voice_sent, parent, false);
            return new VoiceSentMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_VOICE_RECEIVED) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_voice_received, parent, false);
            return new VoiceReceivedMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_LOCATION_RECEIVED) {
            // Location messages reuse the received-image layout, so LocationMessageHolder looks up
            // the same view ids as ImageReceivedMessageHolder.
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_image_received, parent, false);
            return new LocationMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_LOCATION_BY_RECEIVER) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_location, parent, false);
            return new LocationByReceiverHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_IMAGE_SENT) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_image_sent, parent, false);
            return new ImageSentMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_IMAGE_RECEIVED) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_image_received, parent, false);
            return new ImageReceivedMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_SYSTEM) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_note_written, parent, false);
            return new SystemMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_RED_HINT) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_hint_red, parent, false);
            return new RedHintMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVER_OPTION) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_option_receiver, parent, false);
            return new OptionReceiverMessageHolder(view);
        }
        // Reached only for an id outside the constants above. getItemViewType returns one of those
        // eleven constants in every case, and each of them is handled.
        return null;
    }

    // Passes the message object to a ViewHolder so that the contents can be bound to UI.
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The item is read by position from the live list, while the holder's own type decides
        // which bind runs.
        MessageChat message = mMessageList.get(position);
        // The holder's view type is the one it was created with in onCreateViewHolder, which
        // guarantees that each cast below matches the holder's class.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MESSAGE_SENT:
                ((SentMessageHolder) holder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_RECEIVED:
                ((ReceivedMessageHolder) holder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_VOICE_SENT:
                ((VoiceSentMessageHolder) holder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_VOICE_RECEIVED:
                ((VoiceReceivedMessageHolder) holder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_SYSTEM:
                ((SystemMessageHolder) holder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_RECEIVER_OPTION:
                ((OptionReceiverMessageHolder) holder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_RED_HINT:
                ((RedHintMessageHolder) holder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_IMAGE_SENT:
                ((ImageSentMessageHolder) holder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_IMAGE_RECEIVED:
                ((ImageReceivedMessageHolder) holder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_LOCATION_RECEIVED:
                ((LocationMessageHolder) holder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_LOCATION_BY_RECEIVER:
                ((LocationByReceiverHolder) holder).bind(message);
                break;
        }
    }

    /**
     * Adapter position of the voice item that should be playing, or -1 for none. Play clicks set
     * it, while pause and end of playback reset it to -1.
     */
    int positionLastClicked = -1;
    /**
     * The currently scheduled progress poller. Each new playback removes it from the handler
     * before retargeting the shared views, and then replaces it.
     */
    UpdateSeekBarThread updateSeekBarThread;
    /**
     * Set in the constructor. It schedules the poller every 50 ms on the constructing thread.
     */
    Handler threadHandler;
    /**
     * The play button of the item currently playing. This field and the four after it are
     * repointed at the active holder's views in bind, so the poller and the pause click update
     * that row.
     */
    ImageView playButton;
    ImageView pauseButton;
    SeekBar seekBar;
    ProgressBar bar;
    TextView duration;
    MediaPlayer mediaPlayer;
    /**
     * finished stops the poller from rescheduling itself once set. isPrepared is set when the
     * player reports it is prepared.
     */
    Boolean isPrepared = false, finished = false;

    /**
     * Update Seek bar
     */
    class UpdateSeekBarThread implements Runnable {
        /**
         * Runs on the handler's thread, not a separate thread, because it is only posted with
         * postDelayed. Each run updates the shared seek bar and duration text, then either
         * schedules itself again 50 ms later or stops.
         */
        public void run() {
            try {
                if (mediaPlayer != null) {
                    // The position is in milliseconds, matching the seek-bar max set from
                    // getDuration in onPrepared. For example, 3,000 ms into a 12,500 ms clip gives
                    // a progress of 3000 out of 12500.
                    int mCurrentPosition = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress(mCurrentPosition);
                    duration.setText(Utils.millisecondsToString(mCurrentPosition));
                    // The end is detected by comparing both values after formatting with
                    // Utils.millisecondsToString, not by comparing raw milliseconds, so the clip
                    // counts as finished as soon as the two formatted strings are equal.
                    if (Utils.millisecondsToString(mCurrentPosition).equals(Utils.millisecondsToString(mediaPlayer.getDuration()))) {
                        // Resets the shared controls to the idle state and clears
                        // positionLastClicked, so a later rebind draws this row as not playing.
                        mediaPlayer.reset();
                        mediaPlayer.stop();
                        playButton.setEnabled(true);
                        pauseButton.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                        seekBar.setProgress(0);
                        threadHandler.removeCallbacks(this);
                        // Setting finished, together with removeCallbacks above, keeps the check
                        // below from scheduling another run.
                        finished = true;
                        positionLastClicked = -1;
                    }
                }

                // Keeps polling every 50 ms while the clip plays. The pause click also sets
                // finished, which ends the loop on its next tick.
                if (!finished) {
                    threadHandler.postDelayed(this, 50);
                }
            } catch (IllegalStateException e) {
                // If any player call throws IllegalStateException, the runnable unschedules itself
                // and progress updates stop.
                threadHandler.removeCallbacks(this);
            }
        }
    }

    /**
     * Image Recievied Message Holder
     */
    private class ImageReceivedMessageHolder extends RecyclerView.ViewHolder {
        TextView timeText, dateText;
        ImageView image;
        ProgressBar progressBar;
        ImageView imageMessageProfile;
        RelativeLayout rlImage;


        /**
         * Looks up view ids from item_message_image_received.
         */
        ImageReceivedMessageHolder(View itemView) {
            super(itemView);

            timeText = itemView.findViewById(R.id.text_message_time);
            dateText = itemView.findViewById(R.id.text_message_date);
            image = itemView.findViewById(R.id.imageCustom);
            progressBar = itemView.findViewById(R.id.progressBar);
            imageMessageProfile = itemView.findViewById(R.id.image_message_profile);
            rlImage = itemView.findViewById(R.id.rl_image);

        }

        /**
         * Binds a received image: the time, the date header, grouping with the previous item, the
         * avatar, the image from getMediaUrl, and a click that opens the gallery.
         */
        void bind(final MessageChat message) {

            Format formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String s = formatter.format(new Date());

            timeText.setText(message.getTime());

            // The header is shown when this is the first item or its date differs from the
            // previous one. For dates D1, D1, D2 at positions 0 to 2, positions 0 and 2 show a
            // header and position 1 hides it. The size check and the position-zero check run
            // first, so get(position - 1) is never called with index -1.
            if (mMessageList.size() == 0 || getAdapterPosition() == 0 || !(mMessageList.get(getAdapterPosition()).getDate().equals(mMessageList.get(getAdapterPosition() - 1).getDate()))) {
                dateText.setVisibility(View.VISIBLE);
                dateText.setText(message.getDate());
            } else {
                dateText.setVisibility(View.GONE);
            }

            // Two consecutive items are grouped when their getId() values are equal. For ids X, X,
            // Y, position 1 is grouped and position 2 starts a new group with a visible avatar.
            if (mMessageList.size() != 0 && getAdapterPosition() != 0 && (mMessageList.get(getAdapterPosition()).getId().equals(mMessageList.get(getAdapterPosition() - 1).getId()))) {
                //same user, change background
                if (message.isThirdParty() || message.isOwnerOrder()) {
                    // Third-party or owner-order messages use the "third" background variants, and
                    // grouped items use the "_meduim" variants.
                    rlImage.setBackground(mContext.getResources().getDrawable(R.drawable.rectangle_rounded_receive_third_message_meduim));
                } else {
                    rlImage.setBackground(mContext.getResources().getDrawable(R.drawable.rectangle_rounded_receive_message_meduim));
                }

                // INVISIBLE rather than GONE keeps the avatar's space, so grouped bubbles stay
                // aligned with the first one in the group.
                imageMessageProfile.setVisibility(View.INVISIBLE);
            } else {

                if (message.isThirdParty() || message.isOwnerOrder()) {
                    rlImage.setBackground(mContext.getResources().getDrawable(R.drawable.rectangle_rounded_receive_third_message));
                } else {
                    rlImage.setBackground(mContext.getResources().getDrawable(R.drawable.rectangle_rounded_receive_message));
                }

                imageMessageProfile.setVisibility(View.VISIBLE);
                // The avatar comes from getImageUrl and is cropped to a circle, while the message
                // content itself comes from getMediaUrl below.
                Glide.with(mContext).load(message.getImageUrl()).transform(new CircleCrop()).into(imageMessageProfile);

            }

            // The content image gets a corner radius of 4 dp converted to pixels. The listener
            // hides the progress bar and shows the time whether the load succeeds or fails.
            Glide.with(mContext).load(message.getMediaUrl()).transform(new RoundedCorners(Utils.dpToPx(4)))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            timeText.setVisibility(View.VISIBLE);
                            // Returning false lets Glide go on to place the result or error into
                            // the target as usual; the listener only updates the surrounding
                            // views.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            progressBar.setVisibility(View.GONE);
                            timeText.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(image);

            // The listener is replaced on every bind, and the bound message is captured so that
            // the click uses this row's item even after the holder is recycled.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery is rebuilt from the live list on each click, so it includes
                    // images added since the row was bound.
                    List<ImageModel> images = getImagesInChat();
                    // The start index is found by matching this message's media URL within the
                    // gallery list.
                    ImageSliderDialog fragment = ImageSliderDialog.newInstance(images, getPositionImage(images, message), false);
                    // Requires mContext to be an AppCompatActivity; any other context makes this
                    // cast throw ClassCastException.
                    FragmentManager ft = ((AppCompatActivity) mContext).getSupportFragmentManager();
                    fragment.show(ft.beginTransaction(), "dialog");
                }
            });
        }
    }

    // Get index image in array images of dialog
    private int getPositionImage(List<ImageModel> images, MessageChat message) {
        // A linear search by URL equality that returns the first match. If two images share a URL,
        // the earlier one is selected.
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).getUrl().equals(message.getMediaUrl())) {
                return i;
            }
        }
        // When no URL matches, the dialog opens on the first image.
        return 0;
    }


    // Get all image in chat to show it in dialog
    private List<ImageModel> getImagesInChat() {
        // Builds the gallery in list order from "sender_image" and "receiver_image" messages only.
        // Location messages are left out even though they use an image layout.
        List<ImageModel> images = new ArrayList<>();

        for (MessageChat message : mMessageList) {
            if (message.getType().equals("sender_image") || message.getType().equals("receiver_image")) {
                // Each entry pairs the message id with its media URL. getPositionImage later
                // matches on that URL.
                images.add(new ImageModel(message.getId(), message.getMediaUrl()));
            }
        }

        return images;
    }

    /**
     * Image Sent Message Holder
     */
    private class ImageSentMessageHolder extends RecyclerView.ViewHolder {
        TextView timeText, dateText;
        ImageView image;
        ProgressBar progressBar;
        ImageView imageMessageProfile, imageStatus;

        /**
         * Besides the image views, this holder finds the status icon view used for the delivery
         * ticks.
         */
        ImageSentMessageHolder(View itemView) {
            super(itemView);

            timeText = itemView.findViewById(R.id.text_message_time);
            dateText = itemView.findViewById(R.id.text_message_date);
            image = itemView.findViewById(R.id.imageCustom);
            progressBar = itemView.findViewById(R.id.progressBar);
            imageMessageProfile = itemView.findViewById(R.id.image_message_profile);
            imageStatus = itemView.findViewById(R.id.status);


        }

        /**
         * Binds a sent image. It follows the same steps as the received one, except that the
         * background is not changed, a status icon is shown, and a progress bar is shown while the
         * id is "temp".
         */
        void bind(final MessageChat message) {

            timeText.setText(message.getTime());

            // When the previous item has the same id, only the avatar is hidden; no background is
            // swapped here.
            if (mMessageList.size() != 0 && getAdapterPosition() != 0 && (mMessageList.get(getAdapterPosition()).getId().equals(mMessageList.get(getAdapterPosition() - 1).getId()))) {
                imageMessageProfile.setVisibility(View.INVISIBLE);
            } else {
                //different user, show profile image
                imageMessageProfile.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(message.getImageUrl()).transform(new CircleCrop()).into(imageMessageProfile);
            }

            if (mMessageList.size() == 0 || getAdapterPosition() == 0 || !(mMessageList.get(getAdapterPosition()).getDate().equals(mMessageList.get(getAdapterPosition() - 1).getDate()))) {
                dateText.setVisibility(View.VISIBLE);
                dateText.setText(message.getDate());
            } else {
                dateText.setVisibility(View.GONE);
            }

            // Show status icon for item message
            if (message.getStatus() != null) {
                // Maps the delivery status to an icon. A null status skips this block, so the icon
                // keeps whatever image it already had.
                switch (message.getStatus()) {
                    case WAITING:
                        imageStatus.setImageResource(R.drawable.ic_clock_chat);
                        break;
                    // SENT and DELIVERED share the plain double tick; only READ uses the coloured
                    // one.
                    case SENT:
                        imageStatus.setImageResource(R.drawable.ic_double_tick_chat);
                        break;
                    case DELIVERED:
                        imageStatus.setImageResource(R.drawable.ic_double_tick_chat);
                        break;
                    case READ:
                        imageStatus.setImageResource(R.drawable.ic_double_tick_chat_color);
                        break;
                }
            }

            Glide.with(mContext).load(message.getMediaUrl()).transform(new RoundedCorners(Utils.dpToPx(4)))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            timeText.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            timeText.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(image);

            // if message id is temp, we show progress bar
            if (message.getId().equals("temp")) {
                // An id of "temp" shows the spinner. The Glide listener above hides it once the
                // load finishes or fails.
                progressBar.setVisibility(View.VISIBLE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<ImageModel> images = getImagesInChat();
                    ImageSliderDialog fragment = ImageSliderDialog.newInstance(images, getPositionImage(images, message), false);
                    FragmentManager ft = ((AppCompatActivity) mContext).getSupportFragmentManager();
                    fragment.show(ft.beginTransaction(), "dialog");
                }
            });
        }
    }

    /**
     * Voice Sent Message Holder
     */
    private class VoiceSentMessageHolder extends RecyclerView.ViewHolder {
        TextView timeText, dateText;
        TextView tvDuration;
        ImageView mplayButton;
        ImageView mpauseButton;
        RelativeLayout text_message_body;
        ImageView imageMessageProfile, imageStatus;
        ProgressBar mbar;
        SeekBar mseekBar;

        /**
         * The seek bar and progress bar found here become the shared controls while this row is
         * the one playing.
         */
        VoiceSentMessageHolder(View itemView) {
            super(itemView);

            mplayButton = itemView.findViewById(R.id.play_button);
            mpauseButton = itemView.findViewById(R.id.pause_button);
            text_message_body = itemView.findViewById(R.id.text_message_body);
            imageMessageProfile = itemView.findViewById(R.id.image_message_profile);
            imageStatus = itemView.findViewById(R.id.status);
            mbar = itemView.findViewById(R.id.progress);
            mseekBar = itemView.findViewById(R.id.seekBar);
            // The seek bar only reports progress; the poller sets its position.
            mseekBar.setClickable(false);
            timeText = itemView.findViewById(R.id.text_message_time);
            tvDuration = itemView.findViewById(R.id.tv_duration);
            dateText = itemView.findViewById(R.id.text_message_date);
        }

        /**
         * Binds a sent voice message and either starts playback, when this row's position equals
         * positionLastClicked, or resets the row to idle. Playback starts through this rebind,
         * because a play click only records the position and refreshes the list.
         */
        void bind(final MessageChat message) {
            timeText.setText(message.getTime());

            tvDuration.setText(message.getDuration());

            // Grouping works as in the text holders: the sent "_meduim" background and a hidden
            // avatar when the previous id matches.
            if (mMessageList.size() != 0 && getAdapterPosition() != 0 && (mMessageList.get(getAdapterPosition()).getId().equals(mMessageList.get(getAdapterPosition() - 1).getId()))) {
                //same user, change background and remove profile image
                text_message_body.setBackground(mContext.getResources().getDrawable(R.drawable.rectangle_rounded_sent_message_meduim));
                imageMessageProfile.setVisibility(View.INVISIBLE);
            } else {
                //different user, show profile image
                text_message_body.setBackground(mContext.getResources().getDrawable(R.drawable.rectangle_rounded_sent_message));
                imageMessageProfile.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(message.getImageUrl()).transform(new CircleCrop()).into(imageMessageProfile);
            }

            if (mMessageList.size() == 0 || getAdapterPosition() == 0 || !(mMessageList.get(getAdapterPosition()).getDate().equals(mMessageList.get(getAdapterPosition() - 1).getDate()))) {
                dateText.setVisibility(View.VISIBLE);
                dateText.setText(message.getDate());
            } else {
                dateText.setVisibility(View.GONE);
            }

            if (message.getStatus() != null) {
                switch (message.getStatus()) {
                    case WAITING:
                        imageStatus.setImageResource(R.drawable.ic_clock_chat);
                        break;
                    case SENT:
                        imageStatus.setImageResource(R.drawable.ic_double_tick_chat);
                        break;
                    case DELIVERED:
                        imageStatus.setImageResource(R.drawable.ic_double_tick_chat);
                        break;
                    case READ:
                        imageStatus.setImageResource(R.drawable.ic_double_tick_chat_color);
                        break;
                }
            }

            // The row chosen by the last play click becomes the active one. Playback starts from
            // inside bind because the click triggers notifyDataSetChanged, which rebinds every
            // visible row.
            if (getAdapterPosition() == positionLastClicked) {
                // Cancels the poller from any earlier playback before the shared fields are
                // repointed. Otherwise the old runnable would keep moving this row's seek bar
                // using the new clip's position.
                threadHandler.removeCallbacks(updateSeekBarThread);
                // From here on, the poller, the prepared callback and the pause click all act on
                // this row's views through the shared fields.
                playButton = mplayButton;
                pauseButton = mpauseButton;
                seekBar = mseekBar;
                duration = tvDuration;
                bar = mbar;

                // Disables play and shows the loading bar until the player is prepared.
                playButton.setEnabled(false);
                playButton.setVisibility(View.INVISIBLE);
                bar.setVisibility(View.VISIBLE);
                seekBar.setProgress(0);

                // Must be cleared before the poller is scheduled in onPrepared. A true value left
                // over from an earlier playback would stop polling after its first tick.
                finished = false;

                try {
                    // Resetting returns the shared player to its idle state, so a new data source
                    // can be set even if another clip was playing.
                    mediaPlayer.reset();
                    mediaPlayer.stop();
                    mediaPlayer.setDataSource(message.getMediaUrl());
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // Prepares without blocking the UI thread. Playback begins in the listener
                    // below once preparation completes.
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    // If setDataSource throws IOException, prepareAsync is skipped and the
                    // prepared listener never fires. The row then stays in its loading state until
                    // it is rebound.
                    e.printStackTrace();
                }

                // Set on every active bind, so the callback always updates the shared fields,
                // which now point at this row.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        playButton.setEnabled(true);
                        isPrepared = true;
                        bar.setVisibility(View.GONE);
                        pauseButton.setVisibility(View.VISIBLE);
                        // The duration is in milliseconds, so the poller's positions map straight
                        // onto the bar. For example, a 12,500 ms clip gives a max of 12500.
                        seekBar.setMax(mp.getDuration());

                        // A fresh poller is created for each playback, and its reference is kept
                        // so the next active bind can cancel it.
                        updateSeekBarThread = new UpdateSeekBarThread();
                        threadHandler.postDelayed(updateSeekBarThread, 50);

                        // Playback starts after the poller is scheduled; the first progress update
                        // runs 50 ms later.
                        mp.start();

                    }
                });
            } else {
                // Rows that are not active stop the shared player if it is currently playing. Then
                // they restore their own controls to idle.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.reset();
                    mediaPlayer.stop();
                }
                mplayButton.setVisibility(View.VISIBLE);
                mplayButton.setEnabled(true);
                mpauseButton.setVisibility(View.INVISIBLE);
                mbar.setVisibility(View.GONE);
                mseekBar.setProgress(0);
                // Clearing the max removes any range left on a recycled seek bar from an earlier
                // clip.
                mseekBar.setMax(0);
            }

            mplayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only records which row to play. The notifyDataSetChanged call then rebinds
                    // all rows, which starts this row's playback and resets the others.
                    positionLastClicked = getAdapterPosition();
                    notifyDataSetChanged();
                }
            });

            // Acts on the shared fields, which point at the controls of whichever row last started
            // playback. That is this row whenever its pause button is visible.
            mpauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pauseButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setEnabled(true);
                    // Stops the audio without rebinding. Setting finished makes the poller stop on
                    // its next tick, and resetting the position keeps later rebinds from
                    // restarting the clip.
                    mediaPlayer.reset();
                    mediaPlayer.stop();
                    finished = true;
                    positionLastClicked = -1;
                }
            });
        }
    }

    /**
     * Voice Received Message Holder
     */
    private class VoiceReceivedMessageHolder extends RecyclerView.ViewHolder {
        TextView timeText, dateText;
        ImageView mplayButton;
        ImageView mpauseButton;
        TextView tvDuration;
        ProgressBar mbar;
        SeekBar mseekBar;
        RelativeLayout text_message_body;
        ImageView imageMessageProfile;

        /**
         * Looks up the same view ids as the sent voice holder, except that there is no status
         * icon.
         */
        VoiceReceivedMessageHolder(View itemView) {
            super(itemView);

            mplayButton = itemView.findViewById(R.id.play_button);
            mpauseButton = itemView.findViewById(R.id.pause_button);
            mbar = itemView.findViewById(R.id.progress);
            mseekBar = itemView.findViewById(R.id.seekBar);
            mseekBar.setClickable(false);
            text_message_body = itemView.findViewById(R.id.text_message_body);
            imageMessageProfile = itemView.findViewById(R.id.image_message_profile);
            timeText = itemView.findViewById(R.id.text_message_time);
            dateText = itemView.findViewById(R.id.text_message_date);
            tvDuration = itemView.findViewById(R.id.tv_duration);
        }

        /**
         * Binds a received voice message. Playback follows the same steps as the sent voice
         * holder; only the backgrounds differ, and no delivery status is shown.
         */
        void bind(final MessageChat message) {
            timeText.setText(message.getTime());

            tvDuration.setText(message.getDuration());

            // Uses the received backgrounds, with the "third" variants for third-party or
            // owner-order messages, and hides the avatar when the previous id matches.
            if (mMessageList.size() != 0 && getAdapterPosition() != 0 && (mMessageList.get(getAdapterPosition()).getId().equals(mMessageList.get(getAdapterPosition() - 1).getId()))) {
                //same user, change background and remove profile image
                if (message.isThirdParty() || message.isOwnerOrder()) {
                    text_message_body.setBackground(mContext.getResources().getDrawable(R.drawable.rectangle_rounded_receive_third_message_meduim));
                } else {
                    text_message_body.setBackground(mContext.getResources().getDrawable(R.drawable.rectangle_rounded_receive_message_meduim));
                }

                imageMessageProfile.setVisibility(View.INVISIBLE);
            } else {

                //different user, show profile image
                if (message.isThirdParty() || message.isOwnerOrder()) {
                    text_message_body.setBackground(mContext.getResources().getDrawable(R.drawable.rectangle_rounded_receive_third_message));
                } else {
                    text_message_body.setBackground(mContext.getResources().getDrawable(R.drawable.rectangle_rounded_receive_message));
                }
                imageMessageProfile.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(message.getImageUrl()).transform(new CircleCrop()).into(imageMessageProfile);
            }

            if (mMessageList.size() == 0 || getAdapterPosition() == 0 || !(mMessageList.get(getAdapterPosition()).getDate().equals(mMessageList.get(getAdapterPosition() - 1).getDate()))) {
                dateText.setVisibility(View.VISIBLE);
                dateText.setText(message.getDate());
            } else {
                dateText.setVisibility(View.GONE);
            }

            // The same start-playback sequence as the sent voice holder, run when this row's
            // position equals positionLastClicked.
            if (getAdapterPosition() == positionLastClicked) {
                // Cancels any earlier poller before the shared fields are repointed at this row's
                // views.
                threadHandler.removeCallbacks(updateSeekBarThread);
                playButton = mplayButton;
                pauseButton = mpauseButton;
                seekBar = mseekBar;
                duration = tvDuration;
                bar = mbar;

                playButton.setEnabled(false);
                playButton.setVisibility(View.INVISIBLE);
                bar.setVisibility(View.VISIBLE);
                seekBar.setProgress(0);

                // Cleared before the poller starts, so the 50 ms loop keeps rescheduling itself.
                finished = false;

                try {
                    mediaPlayer.reset();
                    mediaPlayer.stop();
                    mediaPlayer.setDataSource(message.getMediaUrl());
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // Prepares asynchronously; the listener below starts playback once the player
                    // is ready.
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        playButton.setEnabled(true);
                        isPrepared = true;
                        bar.setVisibility(View.GONE);
                        pauseButton.setVisibility(View.VISIBLE);
                        seekBar.setMax(mp.getDuration());

                        updateSeekBarThread = new UpdateSeekBarThread();
                        threadHandler.postDelayed(updateSeekBarThread, 50);

                        mp.start();

                    }
                });
            } else {
                // A row that is not active stops the shared player only if it is playing, then
                // shows its own idle controls.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.reset();
                    mediaPlayer.stop();
                }
                mplayButton.setVisibility(View.VISIBLE);
                mplayButton.setEnabled(true);
                mpauseButton.setVisibility(View.INVISIBLE);
                mbar.setVisibility(View.GONE);
                mseekBar.setProgress(0);
                mseekBar.setMax(0);
            }

            mplayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Records this row as the active one and rebinds all rows, so its bind starts
                    // the clip and the other rows reset.
                    positionLastClicked = getAdapterPosition();
                    notifyDataSetChanged();

                }
            });

            // Uses the shared controls of the playing row; finished and the -1 position stop the
            // poller and prevent the clip restarting on a rebind.
            mpauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pauseButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setEnabled(true);
                    mediaPlayer.reset();
                    mediaPlayer.stop();
                    finished = true;
                    positionLastClicked = -1;
                }
            });
        }
    }


    /**
     * Sent Message Holder
     */
    private class SentMessageHolder extends RecyclerView.ViewHolder {
        TextView messageText, timeText, dateText;
        ImageView imageMessageProfile, imageStatus;

        /**
         * Binds to item_message_text_sent; the status view shows the delivery ticks.
         */
        SentMessageHolder(View itemView) {
            super(itemView);

            messageText = itemView.findViewById(R.id.text_message_body);
            timeText = itemView.findViewById(R.id.text_message_time);
            dateText = itemView.findViewById(R.id.text_message_date);
            imageMessageProfile = itemView.findViewById(R.id.image_message_profile);
            imageStatus = itemView.findViewById(R.id.status);
        }

        /**
         * Sets the text and time, applies grouping and the date header, and then the status icon.
         */
        void bind(final MessageChat message) {
            messageText.setText(message.getMessage());
            timeText.setText(message.getTime());

            // A grouped item gets the sent "_meduim" background and a hidden avatar; the first
            // item in a run gets the full background and a loaded avatar.
            if (mMessageList.size() != 0 && getAdapterPosition() != 0 && (mMessageList.get(getAdapterPosition()).getId().equals(mMessageList.get(getAdapterPosition() - 1).getId()))) {
                //same user, change background and remove profile image
                messageText.setBackground(mContext.getResources().getDrawable(R.drawable.rectangle_rounded_sent_message_meduim));
                imageMessageProfile.setVisibility(View.INVISIBLE);
            } else {
                //different user, show profile image
                messageText.setBackground(mContext.getResources().getDrawable(R.drawable.rectangle_rounded_sent_message));
                imageMessageProfile.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(message.getImageUrl()).transform(new CircleCrop()).into(imageMessageProfile);
            }

            if (mMessageList.size() == 0 || getAdapterPosition() == 0 || !(mMessageList.get(getAdapterPosition()).getDate().equals(mMessageList.get(getAdapterPosition() - 1).getDate()))) {
                dateText.setVisibility(View.VISIBLE);
                dateText.setText(message.getDate());
            } else {
                dateText.setVisibility(View.GONE);
            }

            // Show status icon for item message
            if (message.getStatus() != null) {
                // Same icon mapping as the sent image holder: a clock for WAITING, the plain
                // double tick for SENT and DELIVERED, and the coloured tick for READ.
                switch (message.getStatus()) {
                    case WAITING:
                        imageStatus.setImageResource(R.drawable.ic_clock_chat);
                        break;
                    case SENT:
                        imageStatus.setImageResource(R.drawable.ic_double_tick_chat);
                        break;
                    case DELIVERED:
                        imageStatus.setImageResource(R.drawable.ic_double_tick_chat);
                        break;
                    case READ:
                        imageStatus.setImageResource(R.drawable.ic_double_tick_chat_color);
                        break;
                }
            }
        }
    }


    /**
     * Received Message Holder
     */
    private class ReceivedMessageHolder extends RecyclerView.ViewHolder {
        TextView messageText, timeText, dateText;
        ImageView imageMessageProfile;

        /**
         * Binds to item_message_text_received; there is no status icon for incoming text.
         */
        ReceivedMessageHolder(View itemView) {
            super(itemView);

            messageText = itemView.findViewById(R.id.text_message_body);
            timeText = itemView.findViewById(R.id.text_message_time);
            dateText = itemView.findViewById(R.id.text_message_date);
            imageMessageProfile = itemView.findViewById(R.id.image_message_profile);
        }

        /**
         * Sets the text and time, picks one of four backgrounds from the third-party flags and
         * grouping, and then applies the date header.
         */
        void bind(MessageChat message) {
            messageText.setText(message.getMessage());
            timeText.setText(message.getTime());

            //do logic for change background for received user and remove profile image
            if (mMessageList.size() != 0 && getAdapterPosition() != 0 && (mMessageList.get(getAdapterPosition()).getId().equals(mMessageList.get(getAdapterPosition() - 1).getId()))) {
                //same user, change background and remove profile image
                if (message.isThirdParty() || message.isOwnerOrder()) {
                    messageText.setBackground(mContext.getResources().getDrawable(R.drawable.rectangle_rounded_receive_third_message_meduim));
                } else {
                    messageText.setBackground(mContext.getResources().getDrawable(R.drawable.rectangle_rounded_receive_message_meduim));
                }

                imageMessageProfile.setVisibility(View.INVISIBLE);
            } else {

                //different user, show profile image
                if (message.isThirdParty() || message.isOwnerOrder()) {
                    messageText.setBackground(mContext.getResources().getDrawable(R.drawable.rectangle_rounded_receive_third_message));
                } else {
                    messageText.setBackground(mContext.getResources().getDrawable(R.drawable.rectangle_rounded_receive_message));
                }
                imageMessageProfile.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(message.getImageUrl()).transform(new CircleCrop()).into(imageMessageProfile);
            }

            // The header is shown for the first item and whenever the date changes from the
            // previous item.
            if (mMessageList.size() == 0 || getAdapterPosition() == 0 || !(mMessageList.get(getAdapterPosition()).getDate().equals(mMessageList.get(getAdapterPosition() - 1).getDate()))) {
                dateText.setVisibility(View.VISIBLE);
                dateText.setText(message.getDate());
            } else {
                dateText.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Location Message Holder
     */

    private class LocationMessageHolder extends RecyclerView.ViewHolder {
        TextView timeText, dateText;
        ImageView image;
        ProgressBar progressBar;
        ImageView imageMessageProfile;
        RelativeLayout rlImage;


        /**
         * Uses the received-image layout, so its ids are the same as ImageReceivedMessageHolder's.
         */
        LocationMessageHolder(View itemView) {
            super(itemView);

            timeText = itemView.findViewById(R.id.text_message_time);
            dateText = itemView.findViewById(R.id.text_message_date);
            image = itemView.findViewById(R.id.imageCustom);
            progressBar = itemView.findViewById(R.id.progressBar);
            imageMessageProfile = itemView.findViewById(R.id.image_message_profile);
            rlImage = itemView.findViewById(R.id.rl_image);

        }

        /**
         * Binds like a received image, showing the snapshot from getMediaUrl, but a click opens
         * the coordinates in Google Maps instead of the gallery.
         */
        void bind(final MessageChat message) {

            Format formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String s = formatter.format(new Date());

            timeText.setText(message.getTime());

            if (mMessageList.size() == 0 || getAdapterPosition() == 0 || !(mMessageList.get(getAdapterPosition()).getDate().equals(mMessageList.get(getAdapterPosition() - 1).getDate()))) {
                dateText.setVisibility(View.VISIBLE);
                dateText.setText(message.getDate());
            } else {
                dateText.setVisibility(View.GONE);
            }

            // Grouping and background selection match the received image holder, including the
            // "third" variants.
            if (mMessageList.size() != 0 && getAdapterPosition() != 0 && (mMessageList.get(getAdapterPosition()).getId().equals(mMessageList.get(getAdapterPosition() - 1).getId()))) {
                //same user, change background
                if (message.isThirdParty() || message.isOwnerOrder()) {
                    rlImage.setBackground(mContext.getResources().getDrawable(R.drawable.rectangle_rounded_receive_third_message_meduim));
                } else {
                    rlImage.setBackground(mContext.getResources().getDrawable(R.drawable.rectangle_rounded_receive_message_meduim));
                }

                imageMessageProfile.setVisibility(View.INVISIBLE);
            } else {

                if (message.isThirdParty() || message.isOwnerOrder()) {
                    rlImage.setBackground(mContext.getResources().getDrawable(R.drawable.rectangle_rounded_receive_third_message));
                } else {
                    rlImage.setBackground(mContext.getResources().getDrawable(R.drawable.rectangle_rounded_receive_message));
                }

                imageMessageProfile.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(message.getImageUrl()).transform(new CircleCrop()).into(imageMessageProfile);

            }

            // The snapshot gets a 4 dp corner radius. The listener hides the spinner and shows the
            // time on both success and failure.
            Glide.with(mContext).load(message.getMediaUrl()).transform(new RoundedCorners(Utils.dpToPx(4)))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            timeText.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            timeText.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Locale.ENGLISH guarantees a dot as the decimal separator, and %f gives six
                    // decimals. For example, a latitude of 12.5 and a longitude of 45.25 become
                    // "12.500000,45.250000". getCoordinate must be non-null here.
                    Uri gmmIntentUri = Uri.parse(String.format(Locale.ENGLISH, "http://maps.google.com/maps?q=loc:%f,%f", message.getCoordinate().getLat(), message.getCoordinate().getLng()));
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // Restricts the intent to the Google Maps app. If that package is not
                    // installed, startActivity throws ActivityNotFoundException.
                    mapIntent.setPackage("com.google.android.apps.maps");
                    mContext.startActivity(mapIntent);
                }
            });
        }
    }

    /**
     * Location by receiver Message Holder
     */

    private class LocationByReceiverHolder extends RecyclerView.ViewHolder {
        TextView timeText, dateText;
        ImageView image;
        ProgressBar progressBar;
        RelativeLayout rlImage;


        /**
         * This layout has no avatar view, so this holder does no grouping and loads no profile
         * image.
         */
        LocationByReceiverHolder(View itemView) {
            super(itemView);

            timeText = itemView.findViewById(R.id.text_message_time);
            dateText = itemView.findViewById(R.id.text_message_date);
            image = itemView.findViewById(R.id.imageCustom);
            progressBar = itemView.findViewById(R.id.progressBar);
            rlImage = itemView.findViewById(R.id.rl_image);

        }

        /**
         * Binds only the time, the date header and the snapshot; there is no grouping or
         * background change.
         */
        void bind(final MessageChat message) {

            timeText.setText(message.getTime());

            if (mMessageList.size() == 0 || getAdapterPosition() == 0 || !(mMessageList.get(getAdapterPosition()).getDate().equals(mMessageList.get(getAdapterPosition() - 1).getDate()))) {
                dateText.setVisibility(View.VISIBLE);
                dateText.setText(message.getDate());
            } else {
                dateText.setVisibility(View.GONE);
            }

            // Uses a larger 8 dp corner radius than the other image holders.
            Glide.with(mContext).load(message.getMediaUrl()).transform(new RoundedCorners(Utils.dpToPx(8)))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            timeText.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            timeText.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same coordinate formatting and Maps intent as LocationMessageHolder,
                    // built from this row's message coordinate.
                    Uri gmmIntentUri = Uri.parse(String.format(Locale.ENGLISH, "http://maps.google.com/maps?q=loc:%f,%f", message.getCoordinate().getLat(), message.getCoordinate().getLng()));
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    mContext.startActivity(mapIntent);
                }
            });
        }
    }


    /**
     * Red hint Message Holder
     */
    private class RedHintMessageHolder extends RecyclerView.ViewHolder {
        TextView messageText, dateText;

        /**
         * The layout exposes only the note text and the date header.
         */
        RedHintMessageHolder(View itemView) {
            super(itemView);

            messageText = itemView.findViewById(R.id.tv_note);
            dateText = itemView.findViewById(R.id.text_message_date);

        }

        /**
         * Shows the message text in the red note layout used for "report" messages, plus the usual
         * date header.
         */
        void bind(MessageChat message) {

            messageText.setText(message.getMessage());

            if (mMessageList.size() == 0 || getAdapterPosition() == 0 || !(mMessageList.get(getAdapterPosition()).getDate().equals(mMessageList.get(getAdapterPosition() - 1).getDate()))) {
                dateText.setVisibility(View.VISIBLE);
                dateText.setText(message.getDate());
            } else {
                dateText.setVisibility(View.GONE);
            }

        }
    }

    private class OptionReceiverMessageHolder extends RecyclerView.ViewHolder {
        LinearLayout containerLoggedReceiver;
        TextView receiverName, dateText, timeText;

        /**
         * Binds the receiver-name container, the name text, the date and the time from
         * item_message_option_receiver.
         */
        OptionReceiverMessageHolder(View itemView) {
            super(itemView);

            containerLoggedReceiver = itemView.findViewById(R.id.containerLoggedReceiver);
            receiverName = itemView.findViewById(R.id.receiverName);
            dateText = itemView.findViewById(R.id.text_message_date);
            timeText = itemView.findViewById(R.id.text_message_time);
        }

        /**
         * Serves both "add_receiver_to_chat" and "receiver_added_to_chat"; only the second shows
         * the receiver's name.
         */
        void bind(MessageChat message) {
            timeText.setText(message.getTime());

            // Only "receiver_added_to_chat" reaches the first branch, and it reads the name from
            // getTrans_attributes, which must be non-null for that type.
            if (!message.getType().equals("add_receiver_to_chat") && message.getType().equals("receiver_added_to_chat")) {
                containerLoggedReceiver.setVisibility(View.VISIBLE);
                receiverName.setText(message.getTrans_attributes().getName());
            } else {
                containerLoggedReceiver.setVisibility(View.GONE);
            }

            if (mMessageList.size() == 0 || getAdapterPosition() == 0 || !(mMessageList.get(getAdapterPosition()).getDate().equals(mMessageList.get(getAdapterPosition() - 1).getDate()))) {
                dateText.setVisibility(View.VISIBLE);
                dateText.setText(message.getDate());
            } else {
                dateText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * System Message Holder
     */
    private class SystemMessageHolder extends RecyclerView.ViewHolder {
        /**
         * Shared by "system", "receiver_added", "hello_message" and every unrecognised type.
         */
        TextView messageText, dateText;
        ImageView imageMessageProfile;

        SystemMessageHolder(View itemView) {
            super(itemView);

            messageText = itemView.findViewById(R.id.tv_note);
            dateText = itemView.findViewById(R.id.text_message_date);
            imageMessageProfile = itemView.findViewById(R.id.image_message_profile);
        }

        /**
         * Chooses the note text and avatar by type string, then applies the date header.
         */
        void bind(MessageChat message) {
            if (message.getType().equals("hello_message")) {
                // Fills the label_text_hello format with the provider name and loads the message's
                // own image as the avatar. Unlike the receiver_added branch, this one does not
                // check getTrans_attributes for null first.
                messageText.setText(String.format(mContext.getString(R.string.label_text_hello), message.getTrans_attributes().getProvider_name()));
                Glide.with(mContext).load(message.getImageUrl()).transform(new CircleCrop()).into(imageMessageProfile);
            } else if (message.getType().equals("receiver_added")) {
                // The text is set only when attributes are present. The winch avatar below is
                // loaded in either case.
                if (message.getTrans_attributes() != null) {
                    // These unbraced if/else statements nest as follows: each inner else binds to
                    // the nearest if. Roadside-assistance messages use the needy_help formats, and
                    // all others use the receiver formats. In both pairs, a name equal to "Temp
                    // User" selects the format that shows only the mobile number.
                    if (message.isRoadsideAssistance())
                        if (message.getTrans_attributes().getName().equals("Temp User"))
                            messageText.setText(String.format(mContext.getString(R.string.needy_help_info_format_without_name), message.getTrans_attributes().getMobile()));
                        else
                            messageText.setText(String.format(mContext.getString(R.string.needy_help_info_format), message.getTrans_attributes().getName(), message.getTrans_attributes().getMobile()));
                    else if (message.getTrans_attributes().getName().equals("Temp User"))
                        messageText.setText(String.format(mContext.getString(R.string.receiver_info_format_without_name), message.getTrans_attributes().getMobile()));
                    else
                        messageText.setText(String.format(mContext.getString(R.string.receiver_info_format), message.getTrans_attributes().getName(), message.getTrans_attributes().getMobile()));
                }

                // Receiver-added notes always show the bundled winch drawable rather than a remote
                // avatar.
                Glide.with(mContext).load(R.drawable.winch_message).transform(new CircleCrop()).into(imageMessageProfile);
            } else {
                // Plain system notes and unknown types show the raw message text with the bundled
                // avatar.
                messageText.setText(message.getMessage());
                Glide.with(mContext).load(R.drawable.winch_message).transform(new CircleCrop()).into(imageMessageProfile);
            }

            // Applies the same date-header rule as every other holder.
            if (mMessageList.size() == 0 || getAdapterPosition() == 0 || !(mMessageList.get(getAdapterPosition()).getDate().equals(mMessageList.get(getAdapterPosition() - 1).getDate()))) {
                dateText.setVisibility(View.VISIBLE);
                dateText.setText(message.getDate());
            } else {
                dateText.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Callback contract that receives the MessageChat concerned. The adapter keeps one instance,
     * supplied through setOnAcceptReceiverListener.
     */
    public interface OnAcceptReceiverListener {
        void onAcceptReceiver(MessageChat messageChat);
    }
}
