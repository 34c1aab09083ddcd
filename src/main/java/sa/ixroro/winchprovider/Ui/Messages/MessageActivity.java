/*
 * Runs the provider's chat screen for one order: it shows the conversation with the customer,
 * sends text, images and voice notes, and reacts to the order's status. onCreate takes the order
 * id from an "order" parcel or from the extras, wires the MessageViewModel observers and asks for
 * the order details. The order observer then fills the header, sets the provider's sender id and
 * avatar, and requests the message status, messages and typing state. The first message-status
 * delivery creates the chat observer, which rebuilds messageList from the chat list on every
 * change. Outgoing items are added locally as WAITING before the view model sends them.
 */
package sa.ixroro.winchprovider.Ui.Messages;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import sa.ixroro.winchprovider.AudioRecorder.AudioListener;
import sa.ixroro.winchprovider.AudioRecorder.AudioRecording;
import sa.ixroro.winchprovider.AudioRecorder.RecordingItem;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.LocaleManager;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.Customer;
import sa.ixroro.winchprovider.Model.MessageStatus;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.TempActivity;
import sa.ixroro.winchprovider.Ui.Messages.Fragments.OptionOrderChatFragment;
import sa.ixroro.winchprovider.Ui.Messages.ViewModel.MessageViewModel;
import sa.ixroro.winchprovider.Ui.TripReport.TripReportActivity;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.MyApplication;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.AudioRecordView;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

/**
 * Screen for one order's chat. It is also the click listener for the header and banner views bound
 * in initView.
 */
public class MessageActivity extends AppCompatActivity implements View.OnClickListener {
    MessageViewModel mViewModel;
    ImageView back, ivUser;
    ChatAdapter mChatAdapter;
    TextView tvUserName, tvRating, tvOrderNumber;
    RatingBar ratingBar;
    RecyclerView rvMessage;
    ImageView icCall, icInformation, icX;
    /**
     * orderId and winchId are set in onCreate. mySenderId and myImage come first from the stored
     * user and are replaced by the order's provider in observeOrder. receiverId and customerPhone
     * come from the order's customer, so they are null until the order arrives.
     */
    String orderId, receiverId, winchId, mySenderId, myImage, customerPhone;
    ImageView icRecordSend;
    CustomProgressBar progressBar;
    /**
     * The other side's unread count from the message-status observer, raised by one for each text
     * or image sent here. The chat rebuild uses it to split its own messages into READ and SENT.
     */
    int numberOfUnreadMessages;
    /**
     * Stays null until the first message-status delivery, so chats are not observed or drawn
     * before the unread count is known.
     */
    Observer<List<ChatModelFireBase>> chatsObserver;
    RelativeLayout rlRecordSend, rlSettings, seeTransportationDoc;
    EditText editTextChatBox;
    MessageStatus messageStatusTime;
    /**
     * A raw list that is the same instance given to ChatAdapter. Changes made here show in the
     * list after notifyDataSetChanged.
     */
    List messageList;
    LinearLayout rating, typing;
    /**
     * False until the first chat delivery has been drawn, so the initial load plays no sound.
     */
    boolean needTurnSound;
    MediaPlayer mMediaPlayerSender, mMediaPlayer;
    /**
     * Set from the sound setting only when the stored user type is "provider"; otherwise it keeps
     * the default false and no message sound plays.
     */
    boolean openSoundMessage;
    AudioRecordView audioRecordView;

    /*
     * This for audio
     * */
    private AudioRecording mAudioRecording;
    AudioListener audioListener;
    Boolean isSend = false;
    /**
     * The order status key, passed to the options fragment. It is null until the order observer
     * runs.
     */
    String keyStatus;
    OrderDetails mMyorder;
    /**
     * The request code used by all three RECORD_AUDIO permission requests and checked in
     * onRequestPermissionsResult.
     */
    int REQUEST_PERMISSION_AUDIO = 60;

    /**
     * Handles the order-cancelled broadcast. observeOrder registers it only for the "active_now",
     * "provider_accept" and "arrive" statuses. Any exception, including one from a missing action,
     * is caught and printed.
     */
    public BroadcastReceiver mReceiverCanceledOrder = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                if (intent.getAction().equalsIgnoreCase(Constant.BROADCAST_CANCELED_ORDER)) {
                    startActivity(new Intent(MessageActivity.this, MainActivity.class));
                    // Unregistering right after the first match stops later cancel broadcasts from
                    // starting MainActivity again.
                    Utils.unRegisterBroadcast(MessageActivity.this, mReceiverCanceledOrder);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleManager.setLocale(this);

        setContentView(R.layout.activity_message);
        // The view model is scoped to this activity, so every observer below shares the same
        // LiveData instances.
        mViewModel = new ViewModelProvider(this).get(MessageViewModel.class);
        // initView has to run first, because every later setup step uses the views it finds.
        initView();

        // When the intent has no order parcel, ids come from the extras with the default "0", and
        // mMyorder stays null until the order observer sets it.
        OrderDetails orderDetails = getIntent().getParcelableExtra("order");
        if (orderDetails == null) {
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            orderId = extras.getString("orderId", "0");
            winchId = extras.getString("winchId", "0");
        } else {
            mMyorder = orderDetails;
            orderId = "" + orderDetails.getId();
            winchId = "" + orderDetails.getWinchId();
        }
        textWatcherInput();
        // Shows winchId in the header before the order loads. With neither a parcel nor a
        // "winchId" extra this is "0".
        setDataOrder();
        observeOrder();
        observeTyping();
        observeMessageStatus();
        setMediaPlayerSound();
        observeImage();
        setOnRecordVoice();

        // If the user type is not "provider", mySenderId stays null until the order observer sets
        // it from the order's provider.
        if (SharedPreferenceManager.getInstance().getUser(this).getUser_type().
                equals("provider")) {
            mySenderId = "" + SharedPreferenceManager.getInstance().getUser(this).getId();
            myImage = "" + SharedPreferenceManager.getInstance().getUser(this).getAvatar();
            openSoundMessage = SharedPreferenceManager.getInstance().getSettings(this).isEnableSound();
        }
        // The spinner stays visible until the order observer or the error observer hides it.
        progressBar.setVisibility(View.VISIBLE);
        // Starts the chain: the order result triggers the status and message requests in
        // observeOrder.
        mViewModel.getOrderDetails(orderId);
    }

    /**
     * Builds two one-shot players: "stairs" for a message from the other side and "pop" for the
     * user's own. onDestroy releases both.
     */
    private void setMediaPlayerSound() {
        mMediaPlayer = MediaPlayer.create(this, R.raw.stairs);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setLooping(false);
        mMediaPlayerSender = MediaPlayer.create(this, R.raw.pop);
        mMediaPlayerSender.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayerSender.setLooping(false);
        mMediaPlayerSender.setVolume(50, 50);
    }

    private void setDataOrder() {
        // Fills the dash_format string with winchId.
        tvOrderNumber.setText(String.format(getString(R.string.dash_format), winchId));
    }

    /**
     * Binds the layout's views, routes the header and banner clicks to onClick, and connects
     * messageList to the RecyclerView through ChatAdapter.
     */
    private void initView() {
        back = findViewById(R.id.ic_arrow_back);
        audioRecordView = findViewById(R.id.recordingView);
        typing = findViewById(R.id.typing);
        progressBar = findViewById(R.id.bar);
        tvUserName = findViewById(R.id.tv_user_name);
        ratingBar = findViewById(R.id.ratingBar);
        tvRating = findViewById(R.id.tv_rating);
        tvOrderNumber = findViewById(R.id.tv_order_number);
        ivUser = findViewById(R.id.iv_user);
        icCall = findViewById(R.id.ic_call);
        icInformation = findViewById(R.id.ic_information);
        icRecordSend = findViewById(R.id.ic_record_send);
        icX = findViewById(R.id.icX);
        editTextChatBox = findViewById(R.id.edittext_chatbox);
        rlSettings = findViewById(R.id.rl_settings);
        rlRecordSend = findViewById(R.id.rl_record_send);
        rating = findViewById(R.id.rating);
        seeTransportationDoc = findViewById(R.id.seeTransportationDoc);
        rating.setOnClickListener(this);
        seeTransportationDoc.setOnClickListener(this);
        icX.setOnClickListener(this);
        rlSettings.setOnClickListener(this);
        icCall.setOnClickListener(this);
        icInformation.setOnClickListener(this);
        back.setOnClickListener(this);
        rvMessage = findViewById(R.id.reyclerview_message_list);
        messageList = new ArrayList();
        mChatAdapter = new ChatAdapter(this, (ArrayList) messageList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvMessage.setLayoutManager(layoutManager);
        rvMessage.setAdapter(mChatAdapter);
        // Touching the list hides the keyboard. Returning false leaves the touch to the
        // RecyclerView, so scrolling still works.
        rvMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideSoftKeyboard(MessageActivity.this);
                return false;
            }
        });
        smoothPositionMessage();
        listenerTyping();
    }

    /**
     * When a layout pass leaves the list shorter than before (its bottom moves up), the list
     * scrolls to the last message after 100 ms. The delay lets the new layout settle first.
     */
    private void smoothPositionMessage() {
        rvMessage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom < oldBottom) {
                    rvMessage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (messageList != null && messageList.size() > 0) {
                                rvMessage.scrollToPosition(messageList.size() - 1);
                            }
                        }
                    }, 100);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Utils.hideSoftKeyboard(MessageActivity.this);
        return true;
    }

    /**
     * Builds the chat observer. Each delivery clears messageList and rebuilds it from the whole
     * chat list, so local WAITING entries are replaced by what the chat list holds. A message
     * counts as the user's own when its sender id equals mySenderId.
     */
    private void listenerToFireBase() {
        chatsObserver = new Observer<List<ChatModelFireBase>>() {
            @Override
            public void onChanged(List<ChatModelFireBase> chatModelFireBases) {

                messageList.clear();
                for (ChatModelFireBase chatModelFireBase : chatModelFireBases) {
                    MessageChat messageChat = new MessageChat();
                    messageChat.setMessage(chatModelFireBase.getMsg_text());
                    messageChat.setId(chatModelFireBase.getSender_id());
                    messageChat.setDate(Utils.timestampToDate(chatModelFireBase.getTimestamp()));
                    messageChat.setTime(Utils.timestampToTime(chatModelFireBase.getTimestamp()));

                    if (chatModelFireBase.getSender_id().equals(mySenderId)) {
                        messageChat.setImageUrl(myImage);
                        // The split uses the number of entries already added. For example, with 10
                        // messages delivered, 3 unread and none skipped, entries added when the
                        // list holds 0 to 6 items are READ, and those at sizes 7 to 9 are SENT.
                        // Skipped types shift the split.
                        if ((messageList.size()) < chatModelFireBases.size() - numberOfUnreadMessages) {
                            messageChat.setStatus(MessageChat.MessageStatus.READ);
                        } else {
                            messageChat.setStatus(MessageChat.MessageStatus.SENT);
                        }
                        // Each message type maps to an adapter type on the "sender" side.
                        // System-style entries get id "-1", so the sound check below never treats
                        // them as the user's own.
                        switch (chatModelFireBase.getMsg_type()) {
                            case "system":
                                messageChat.setType("system");
                                messageChat.setId("-1");
                                break;
                            case "hello_message":
                                messageChat.setType("hello_message");
                                messageChat.setId("-1");
                                messageChat.setTrans_attributes(chatModelFireBase.getTrans_attributes());
                                break;
                            case "receiver_location":
                                messageChat.setType("receiver_location");
                                messageChat.setId("-1");
                                break;
                            case "receiver_changed":
                            case "receiver_added":
                                messageChat.setType("receiver_added");
                                messageChat.setId("-1");
                                messageChat.setTrans_attributes(chatModelFireBase.getTrans_attributes());
                                // Relies on mMyorder being set. That holds when the order came as
                                // a parcel, or when observeOrder set it before requesting the
                                // messages.
                                messageChat.setRoadsideAssistance(mMyorder.getCategory().isRoadsideAssistance());
                                break;
                            case "text":
                                messageChat.setType("sender");

                                break;
                            case "voice":
                                messageChat.setType("sender_voice");
                                messageChat.setMediaUrl(chatModelFireBase.getMedia_url());
                                messageChat.setDuration(chatModelFireBase.getDuration());
                                break;
                            case "image":
                                messageChat.setType("sender_image");
                                messageChat.setMediaUrl(chatModelFireBase.getMedia_url());

                                break;

                            // "continue" skips adding the entry at all, so these types never
                            // appear in the list.
                            case "add_receiver_to_chat":
                                continue;

                            case "receiver_added_to_chat":
                                messageChat.setType(chatModelFireBase.getMsg_type());
                                messageChat.setTrans_attributes(chatModelFireBase.getTrans_attributes());
                                messageChat.setId("-1");
                                break;
                            case "pay_warning":
                                continue;
                            case "location":
                                messageChat.setType("location_received");
                                messageChat.setMediaUrl(chatModelFireBase.getMedia_url());
                                messageChat.setCoordinate(chatModelFireBase.getCoordinate());
                                break;
                            default:
                                messageChat.setType("sender");
                                break;
                        }
                    } else {
                        // Messages from others show the sender's own profile picture.
                        messageChat.setImageUrl(chatModelFireBase.getProfile_picture());

                        // A sender is marked as a third party only when the order's owner is not
                        // its receiver, the order has a receiver, and that receiver's numeric id
                        // equals the sender id.
                        if (!mMyorder.is_order_owner_receiver() && mMyorder.getReceiver() != null &&
                                !chatModelFireBase.getSender_id().isEmpty() &&
                                mMyorder.getReceiver().getId() ==
                                        Integer.valueOf(chatModelFireBase.getSender_id())) {
                            messageChat.setThirdParty(true);
                        } else {
                            messageChat.setThirdParty(false);
                        }

                        // Mirrors the own-message mapping with "receiver" adapter types. "report"
                        // is handled only on this side, and its text is replaced by the
                        // report_send_hint string.
                        switch (chatModelFireBase.getMsg_type()) {
                            case "system":
                                messageChat.setType("system");
                                messageChat.setId("-1");
                                break;
                            case "hello_message":
                                messageChat.setType("hello_message");
                                messageChat.setId("-1");
                                messageChat.setTrans_attributes(chatModelFireBase.getTrans_attributes());
                                break;
                            case "receiver_location":
                                messageChat.setType("receiver_location");
                                messageChat.setId("-1");
                                break;
                            case "receiver_changed":
                            case "receiver_added":
                                messageChat.setType("receiver_added");
                                messageChat.setId("-1");
                                messageChat.setTrans_attributes(chatModelFireBase.getTrans_attributes());
                                messageChat.setRoadsideAssistance(mMyorder.getCategory().isRoadsideAssistance());
                                break;
                            case "text":
                                messageChat.setType("receiver");
                                break;
                            case "voice":
                                messageChat.setType("receiver_voice");
                                messageChat.setMediaUrl(chatModelFireBase.getMedia_url());
                                messageChat.setDuration(chatModelFireBase.getDuration());
                                break;
                            case "image":
                                messageChat.setType("receiver_image");
                                messageChat.setMediaUrl(chatModelFireBase.getMedia_url());

                                break;

                            case "add_receiver_to_chat":
                                continue;

                            case "receiver_added_to_chat":
                                messageChat.setType(chatModelFireBase.getMsg_type());
                                messageChat.setTrans_attributes(chatModelFireBase.getTrans_attributes());
                                messageChat.setId("-1");
                                break;
                            case "pay_warning":
                                continue;
                            case "report":
                                messageChat.setType("report");
                                messageChat.setMessage(getString(R.string.report_send_hint));
                                break;
                            case "location":
                                messageChat.setType("location_received");
                                messageChat.setMediaUrl(chatModelFireBase.getMedia_url());
                                messageChat.setCoordinate(chatModelFireBase.getCoordinate());
                                break;
                            default:
                                messageChat.setType("receiver");
                                break;
                        }
                    }
                    messageList.add(messageChat);
                }

                // The last entry picks the sound. Its own id plays "pop"; any other id, including
                // "-1", plays "stairs".
                if (openSoundMessage && needTurnSound) {
                    if (!((MessageChat) messageList.get(messageList.size() - 1)).getId().
                            equals(mySenderId)) {
                        mMediaPlayer.start();
                    } else {
                        mMediaPlayerSender.start();
                    }
                }

                // This is set after the check, so only the first delivery and the rebuilds for a
                // new unread count are silent.
                needTurnSound = true;
                mChatAdapter.notifyDataSetChanged();
                rvMessage.smoothScrollToPosition(mChatAdapter.getItemCount());
            }
        };
        // Observation is tied to this activity's lifecycle, so delivery stops once the activity is
        // destroyed.
        mViewModel.getChats().observe(this, chatsObserver);
    }

    /**
     * Wires the input bar's buttons. The attachment button opens the options sheet, send posts the
     * typed text, and the record button only asks for the microphone permission.
     */
    private void textWatcherInput() {
        audioRecordView.getAttachmentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionOrderChatFragment optionOrderChatFragment = OptionOrderChatFragment.newInstance();

                Bundle bundleOpenFragment = new Bundle();
                // The id is parsed as an integer here. keyStatus may still be null if the order
                // has not loaded yet.
                bundleOpenFragment.putInt("orderId", Integer.valueOf(orderId));
                bundleOpenFragment.putString("where", "chat");
                bundleOpenFragment.putString("orderStatus", keyStatus);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                optionOrderChatFragment.setArguments(bundleOpenFragment);
                optionOrderChatFragment.show(transaction, null);
            }
        });

        audioRecordView.getSendView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendMessage();

            }
        });
        // Tapping the record button starts no recording. Recording begins from the recording
        // listener set in setOnRecordVoice.
        audioRecordView.getRecordView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime permission checks apply only from API 23 on. Older versions grant the
                // permission at install.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(MessageActivity.this,
                            Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MessageActivity.this,
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                REQUEST_PERMISSION_AUDIO);
                    }
                }
            }
        });
    }

    /**
     * Sends the trimmed box text and ignores blank input. It adds a local WAITING entry, raises
     * the unread count so the next rebuild shows the message as SENT (for example, 2 becomes 3),
     * and then sends it as type "text" with empty media arguments.
     */
    private void sendMessage() {

        String message = audioRecordView.getMessageView().getText().toString().trim();

        if (!message.isEmpty()) {
            // Clearing the box fires the typing watcher with empty text, which sends no new typing
            // signal.
            audioRecordView.getMessageView().setText("");
            MessageChat messageChat = new MessageChat();
            messageChat.setId(mySenderId);
            messageChat.setStatus(MessageChat.MessageStatus.WAITING);
            messageChat.setType("sender");
            messageChat.setMessage(message);
            messageChat.setImageUrl(myImage);
            messageChat.setTime(Utils.getTimestamp());
            messageChat.setDate(Utils.timestampToDate(Utils.getTimestampLong()));
            messageChat.setTime(Utils.timestampToTime(Utils.getTimestampLong()));
            messageList.add(messageChat);

            mChatAdapter.notifyDataSetChanged();
            rvMessage.smoothScrollToPosition(mChatAdapter.getItemCount());
            numberOfUnreadMessages++;
            mViewModel.sendMessage(orderId, message, "text", mySenderId, receiverId, myImage, "", "");
        }
    }

    /**
     * Debounces typing signals. Each edit that leaves text sends typing=true and restarts a 900 ms
     * timer that sends typing=false. With edits at 0, 500 and 1200 ms, only one false is sent, at
     * 2100 ms.
     */
    private void listenerTyping() {

        TextWatcher textWatcher = new TextWatcher() {

            private final long TYPING_DELAY = 900;
            private Timer timer = new Timer();

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    mViewModel.makeTyping(true, orderId);
                    // A cancelled java.util.Timer cannot schedule again, so a fresh Timer replaces
                    // it. The false signal runs on the Timer's background thread.
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mViewModel.makeTyping(false, orderId);
                        }
                    }, TYPING_DELAY);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        audioRecordView.getMessageView().addTextChangedListener(textWatcher);
    }

    /**
     * Shows or hides the typing indicator row as the customer's typing state changes.
     */
    private void observeTyping() {
        mViewModel.isCustomerTyping().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                typing.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * A null status counts as 0 unread. The first delivery creates and attaches the chat observer.
     * Later deliveries re-run it on the current chats, because a new count changes which entries
     * show READ.
     */
    private void observeMessageStatus() {
        mViewModel.messageStatus().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer aInteger) {
                if (aInteger == null) {
                    aInteger = 0;
                }
                numberOfUnreadMessages = aInteger;
                if (chatsObserver == null) {
                    listenerToFireBase();
                } else if (mViewModel.getChats().getValue() != null) {
                    // The count decides which own messages show READ, so the shown chat is
                    // rebuilt with it, silently, as no new message came.
                    needTurnSound = false;
                    chatsObserver.onChanged(mViewModel.getChats().getValue());
                }
            }
        });
    }

    /**
     * Hands the path to whichever app handles ACTION_VIEW for that URI.
     */
    public void openPDF(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                .parse(path));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_call:
                // The phone number is known only after the order observer has run, so taps made
                // earlier do nothing.
                if (customerPhone != null) {
                    openDialPad(customerPhone);
                }
                break;
            case R.id.ic_arrow_back:
                onBackPressed();
                break;
            case R.id.icX:
                seeTransportationDoc.setVisibility(View.GONE);
                break;
            case R.id.ic_information:
                openOrderDetails();
                break;
            case R.id.rating:

                // The rating screen opens only when the order is loaded and its status key is not
                // "trip_end".
                if (mMyorder == null || mMyorder.getStatus().
                        getKey().equals("trip_end")) {
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("where", "rating");
                bundle.putString("userId", "" + mMyorder.getUser().getId());
                Intent intent = new Intent(MessageActivity.this, TempActivity.class);
                intent.putExtras(bundle);
                // SINGLE_TOP reuses the TempActivity instance if it is already on top, instead of
                // stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            case R.id.seeTransportationDoc:
                // The document link needs the loaded order. observeOrder hides this banner when
                // the order has no document.
                if (mMyorder == null) {
                    return;
                }
                openPDF(mMyorder.getTransportationDoc());
                break;
        }
    }

    /**
     * Opens TripReportActivity with both ids as strings and "where" set to "openOrderFromChat".
     */
    private void openOrderDetails() {
        Bundle bundle = new Bundle();
        bundle.putString("where", "openOrderFromChat");
        bundle.putString("orderId", orderId);
        bundle.putString("winchId", winchId);
        Intent intent = new Intent(MessageActivity.this, TripReportActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed.
     */
    public void openDialPad(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        // Tells MyApplication the screen is hidden. onResume sets it back to visible.
        MyApplication.activityInVisible();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Ignores a receiver that the order's status never registered.
        Utils.unRegisterBroadcast(MessageActivity.this, mReceiverCanceledOrder);
        // Both players come from onCreate, so their release belongs to the end of the activity's
        // life.
        mMediaPlayer.release();
        mMediaPlayerSender.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        MyApplication.activityVisible();
        if (mViewModel != null && orderId != null) {
            // Each return to the screen marks the order's messages as read through the view model,
            // with 0 as the second argument.
            mViewModel.readMessage(orderId, 0);
        }
        super.onResume();
    }

    /**
     * Handles each order result. It stores the order and status, takes the provider as the sender,
     * and asks for the message status before the messages, so the status delivery can create the
     * chat observer. It then fills the customer header, the document banner and the typing watch,
     * and applies the status rules.
     */
    private void observeOrder() {
        mViewModel.orderData().observe(this, new Observer<OrderDetails>() {
            @Override
            public void onChanged(OrderDetails orderDetails) {

                mMyorder = orderDetails;
                // The status key is read from each new order result and used by the options sheet
                // and the switch below.
                keyStatus = mMyorder.getStatus().getKey();

                // These replace the ids taken from stored preferences, so the order's provider
                // decides which messages count as the user's own.
                mySenderId = "" + mMyorder.getProvider().getId();
                myImage = "" + mMyorder.getProvider().getAvatar();

                mViewModel.getMessageStatus(mMyorder.getUser().getId(), orderId);
                mViewModel.getMessages(orderId);
                progressBar.setVisibility(View.GONE);

                Customer customer = orderDetails.getUser();

                receiverId = "" + customer.getId();
                tvUserName.setText(customer.getName());
                ratingBar.setRating(customer.getRate());

                customerPhone = customer.getFullMobileWithPlus();
                // Loads the customer avatar with 4 dp rounded corners.
                Glide.with(MessageActivity.this).
                        load(customer.getAvatar()).
                        transform(new RoundedCorners(Utils.dpToPx(4))).
                        into(ivUser);
                // The transportation banner shows only when the order has a non-empty document
                // path.
                if (mMyorder.getTransportationDoc() == null ||
                        mMyorder.getTransportationDoc().isEmpty()) {
                    seeTransportationDoc.setVisibility(View.GONE);
                } else {
                    seeTransportationDoc.setVisibility(View.VISIBLE);
                }

                mViewModel.getCustomerIsTyping(mMyorder.getUser().getId(), orderId);

                // "active_now" and "provider_accept" register the cancel receiver and request the
                // provider location. "arrive" only registers the receiver. "completed" and
                // "trip_end" hide the input bar and the call and info icons. Any other status
                // changes nothing here.
                switch (orderDetails.getStatus().getKey()) {

                    case "active_now":
                        Utils.registerBroadcast(MessageActivity.this, mReceiverCanceledOrder, Constant.BROADCAST_CANCELED_ORDER);
                        mViewModel.getLocationProvider(orderId);
                        break;
                    case "completed":
                    case "trip_end":

                        audioRecordView.setVisibility(View.GONE);
                        icCall.setVisibility(View.INVISIBLE);
                        icInformation.setVisibility(View.INVISIBLE);

                        break;
                    case "provider_accept":
                        Utils.registerBroadcast(MessageActivity.this, mReceiverCanceledOrder, Constant.BROADCAST_CANCELED_ORDER);
                        mViewModel.getLocationProvider(orderId);
                        break;
                    case "arrive":
                        Utils.registerBroadcast(MessageActivity.this, mReceiverCanceledOrder, Constant.BROADCAST_CANCELED_ORDER);
                        break;

                }
            }
        });

        // Each error hides the spinner. Only NO_INTERNET_REQUEST shows a message; other error
        // types pass silently.
        mViewModel.onError().observe(this, new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);
                switch (errorModel.getType()) {
                    case NO_INTERNET_REQUEST:
                        Toast.makeText(MessageActivity.this, getString(R.string.no_internet), Toast.LENGTH_LONG)
                                .show();
                        break;
                }
            }
        });
    }

    /**
     * Connects the record view's gestures to the recorder. Start goes to onRecordingStartedMethod.
     * Completion calls stop(false) and cancelling calls stop(true), and both drop the reference so
     * the next start builds a new recorder. Sending happens in the AudioListener's onStop.
     */
    private void setOnRecordVoice() {
        audioRecordView.setRecordingListener(new AudioRecordView.RecordingListener() {
            @Override
            public void onRecordingStarted() {
                onRecordingStartedMethod();
            }

            @Override
            public void onRecordingLocked() {
            }

            @Override
            public void onRecordingCompleted() {
                if (mAudioRecording != null) {
                    mAudioRecording.stop(false);
                    mAudioRecording = null;
                }

            }

            @Override
            public void onRequestPermission() {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(MessageActivity.this,
                            Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MessageActivity.this,
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                REQUEST_PERMISSION_AUDIO);
                    }
                }
            }

            @Override
            public void onRecordingCanceled() {
                if (mAudioRecording != null) {
                    mAudioRecording.stop(true);
                    mAudioRecording = null;
                }
            }

        });
    }

    /**
     * For each picked image, the observer resolves a file path and falls back to the URI's own
     * path when Utils.getPath returns null or empty. It raises the unread count, uploads the
     * image, and shows a local WAITING placeholder with id "temp".
     */
    private void observeImage() {
        mViewModel.getImage().observe(this, new Observer<Uri>() {
            @Override
            public void onChanged(Uri uri) {
                String path = Utils.getPath(uri);
                if (path == null || path.isEmpty()) {
                    path = uri.getPath();
                }
                numberOfUnreadMessages++;
                mViewModel.sendMedia(path, "image", orderId, mySenderId, receiverId, myImage, "");
                MessageChat messageChat = new MessageChat();
                messageChat.setMediaUrl(path);
                messageChat.setId("temp");
                messageChat.setStatus(MessageChat.MessageStatus.WAITING);
                messageChat.setType("sender_image");
                messageChat.setImageUrl(myImage);
                messageChat.setTime(Utils.getTimestamp());
                messageChat.setDate(Utils.timestampToDate(Utils.getTimestampLong()));
                messageChat.setTime(Utils.timestampToTime(Utils.getTimestampLong()));
                messageList.add(messageChat);
                mChatAdapter.notifyDataSetChanged();
                rvMessage.smoothScrollToPosition(mChatAdapter.getItemCount());
            }
        });
    }

    /**
     * Starts a voice recording, or asks for the permission and returns. No recording is started
     * after a grant, so the user starts the gesture again. The listener sends each finished
     * recording and adds a local WAITING voice entry.
     */
    private void onRecordingStartedMethod() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(MessageActivity.this,
                    Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MessageActivity.this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        REQUEST_PERMISSION_AUDIO);
                return;
            }
        }
        audioListener = new AudioListener() {
            @Override
            public void onStop(RecordingItem recordingItem) {

                String urlPath = recordingItem.getFilePath();

                long millis = recordingItem.getLength();
                // Formats the minutes within the hour and the seconds within the minute, with the
                // minutes space-padded to two places. 125,000 ms gives " 2:05". Hours are dropped,
                // so 3,725,000 ms also gives " 2:05".
                String time = String.format(Locale.ENGLISH, "%2d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millis) -
                                TimeUnit.HOURS.toMinutes(
                                        TimeUnit.MILLISECONDS.toHours(millis)),
                        TimeUnit.MILLISECONDS.toSeconds(millis) -
                                TimeUnit.MINUTES.toSeconds(
                                        TimeUnit.MILLISECONDS.toMinutes(millis))
                );

                // The formatted duration goes to the server with the file, and the local entry
                // shows it too.
                mViewModel.sendMedia(urlPath, "voice", orderId, mySenderId, receiverId, myImage, time);
                MessageChat messageChat = new MessageChat();
                messageChat.setMediaUrl(urlPath);
                messageChat.setId(mySenderId);
                messageChat.setStatus(MessageChat.MessageStatus.WAITING);
                messageChat.setType("sender_voice");
                messageChat.setDuration(time);
                messageChat.setDate(Utils.timestampToDate(Utils.getTimestampLong()));
                messageChat.setTime(Utils.timestampToTime(Utils.getTimestampLong()));
                messageList.add(messageChat);
                mChatAdapter.notifyDataSetChanged();
                rvMessage.smoothScrollToPosition(mChatAdapter.getItemCount());
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(Exception e) {

            }
        };

        try {

            // A random UUID gives each recording its own file name, so new recordings do not reuse
            // an earlier name.
            mAudioRecording = new AudioRecording(this)
                    .setNameFile("/" + UUID.randomUUID() + "-audio.ogg")
                    .start(audioListener);

        } catch (Exception e) {
            // If the recorder fails to start, its reference is cleared and the exception message
            // is shown, so a later completion or cancel does nothing.
            e.printStackTrace();
            mAudioRecording = null;
            Toast.makeText(MessageActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only results for REQUEST_PERMISSION_AUDIO are looked at, and nothing here starts a recording
     * after a grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSION_AUDIO) {

            if (grantResults.length > 0) {
                int cameraPermission = grantResults[0];
            }
        }
    }
}
