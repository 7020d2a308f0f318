/*
 * Runs a support chat screen where the user talks to a remote ticket service and sees both sides
 * as a scrolling message list. On start it reads a stored token and asks the service for an
 * opening greeting with empty input. Each send appends the user's message, then posts the text
 * with the last intent and the conversation context, and the reply handler appends the service's
 * answer. State shared across turns lives in fields: the message list, the context object sent
 * back each turn and the last intent name. A reply carrying a ticket id, or the restart phrase,
 * clears that state and requests a fresh greeting.
 */
package com.app.paythrough.activity.support;

import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.app.paythrough.R;
import com.app.paythrough.adapter.SupportChatAdapter;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.BackKeyCaller;
import com.app.paythrough.helper.UncaughtAndANRCaller;
import com.app.paythrough.model.ChatModel;
import com.app.paythrough.url_list.UrlPaythroughApp;
import com.sandiplayek.customtoastlib.CustomToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.parser.RawDataParserObjectRequestUnCastHM;
import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;
import superloader.sandiplayek.com.quickloader.util.Util;

public class SupportTicketCreate extends AppCompatActivity implements View.OnClickListener {
    RecyclerView messages_view;
    /**
     * Every shown message in display order. Each new message rebuilds the adapter over this list,
     * and the restart reply swaps in a new empty list.
     */
    ArrayList<ChatModel> arrayListComment = new ArrayList<>();
    EditText editText;
    ImageView sendImg;
    ChatModel chatModel;
    LinearLayout ll_back_key;
    ImageView iv_reload;
    /**
     * Conversation context from the last reply, returned to the service on the next send. It
     * starts as an empty object, so the first send after a greeting carries {}.
     */
    JSONObject jsonObjectContext = new JSONObject();
    /**
     * Wraps the context for a request. At each point where firstChatList is called it is a fresh
     * empty array, so the greeting request always sends an empty context list.
     */
    JSONArray jsonArrayContext = new JSONArray();
    /**
     * Stored token passed to every request; it stays empty if the preference read throws.
     */
    String token = "";
    MediaPlayer userMessageSendSound,serverMessageIncomingSound;
    /**
     * Each sound gets its own player, which this releases once the sound has played.
     */
    MediaPlayer.OnCompletionListener releaseOnCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.release();
        }
    };
    /**
     * The keyboard listener added last; the next greeting replaces it instead of adding another.
     */
    ViewTreeObserver.OnGlobalLayoutListener keyBoardListener;
    /**
     * Code of the latest reply, compared as the string "200".
     */
    String responseCode="";
    /**
     * Timestamp shared by the message-building code; each message overwrites it before use.
     */
    String dateTime="";
    /**
     * Intent name taken from the last reply and sent with the next message; it is emptied when the
     * conversation restarts or a ticket is created.
     */
    String intent="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.support_create_ticket);
        findIds();
        try {
            // The token is read once here and reused for the greeting and every send.
            token=SharedHelper.fetchPreference(this, AppData.sharedPrefName,"JWTTOKEN");
            try {
                // With no connection only a toast appears and no greeting is requested, so the
                // list stays empty until reload.
                if (Util.isConnected(this))
                {
                    firstChatList(token);
                }
                else
                {
                    CustomToast.getErrorToast(this,"Check internet connectivity");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void findIds() {
        ll_back_key=findViewById(R.id.ll_back_key);
        messages_view=findViewById(R.id.messages_view);
        editText=findViewById(R.id.editText);
        sendImg=findViewById(R.id.send);
        iv_reload=findViewById(R.id.iv_reload);

        sendImg.setOnClickListener(this);
        iv_reload.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v==sendImg)
        {
            // Blank or whitespace-only input is ignored: nothing is shown and nothing is sent.
            if (!editText.getText().toString().trim().equals(""))
            {
                chatModel=new ChatModel();
                Calendar calendar = Calendar.getInstance();
                // Both the client and server timestamps are the 12-hour time with an upper-cased
                // AM/PM marker, a comma, then day-month-year, for example "09:05 PM," followed by
                // the dd-MM-yyyy date.
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd-MM-yyyy");
                String currentDate = simpleDateFormat1.format(calendar.getTime());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");
                String hourMinute = simpleDateFormat.format(new Date()).toUpperCase();
                dateTime = hourMinute + "," + currentDate;
                chatModel.setCmtCreatedAt(dateTime);
                chatModel.setCmtMessage(editText.getText().toString());
                // "client" and "server" are the two cmtId values set in this class, marking which
                // side wrote the message.
                chatModel.setCmtId("client");
                arrayListComment.add(chatModel);

                if (arrayListComment.size() > 0) {
                    // Every new message installs a fresh layout manager and adapter over the whole
                    // list, stacked from the end so the newest message sits at the bottom.
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    linearLayoutManager.setStackFromEnd(true);
                    messages_view.setLayoutManager(linearLayoutManager);
                    SupportChatAdapter supportChatAdapter = new SupportChatAdapter(this, arrayListComment,this);
                    messages_view.setAdapter(supportChatAdapter);
                    // A new player is created for each sound and released by releaseOnCompletion
                    // after it plays.
                    userMessageSendSound = MediaPlayer.create(this, R.raw.user_type);
                    userMessageSendSound.setOnCompletionListener(releaseOnCompletion);
                    userMessageSendSound.start();
                    messages_view.smoothScrollToPosition(messages_view.getAdapter().getItemCount());
                } else {
                    Toast.makeText(this, "No Data Found", Toast.LENGTH_SHORT).show();
                }

                // Built fresh on each send so the request holds exactly one element, the current
                // context object.
                jsonArrayContext = new JSONArray();
                jsonArrayContext.put(jsonObjectContext);
                try {
                    // The text is read again from the field, which still holds the message because
                    // it is cleared only after the request is queued.
                    String editText_text = editText.getText().toString();
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("input", editText_text);
                    params.put("intent", intent);
                    params.put("context", jsonArrayContext);
                    loadChatList(params,token);
                    editText.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else if (v==iv_reload)
        {
            // Starting a new instance of this screen and finishing the current one discards the
            // history, context and intent; the new onCreate then requests a new greeting.
            Intent intent = new Intent(SupportTicketCreate.this, SupportTicketCreate.class);
            startActivity(intent);
            overridePendingTransition(0, 0); //0 for no animation
            finish();
        }
        else if (v==ll_back_key)
        {
            // Both back routes, this button and the system back key, go through BackKeyCaller with
            // SupportDashboard as the target.
            BackKeyCaller.call(this, SupportDashboard.class);
        }

    }

    @Override
    public void onBackPressed() {
        BackKeyCaller.call(this, SupportDashboard.class);
    }





    /**
     * Asks the service for its opening message by posting empty input and intent. On a "200" reply
     * it installs the keyboard listener and appends the cleaned output as a server message. Any
     * other code shows an error toast. A reply lacking responseCode or output throws inside the
     * try and adds nothing.
     */
    private void firstChatList(String token) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("input", "");
        params.put("intent", "");
        params.put("context", jsonArrayContext);
        new RawDataParserObjectRequestUnCastHM(SupportTicketCreate.this, UrlPaythroughApp.ticket_url,
                params, token, true, new RawDataParserObjectRequestUnCastHM.OnGetObjectResponseListner() {
            @Override
            public void onGetObjectResponse(JSONObject jsonObject) {
                chatModel = new ChatModel();
                String output = "";
                try {
                    responseCode = jsonObject.getString("responseCode");
                    if (responseCode.equals("200"))
                    {
                        // Reinstalled on each greeting; initKeyBoardListener replaces the previous
                        // listener rather than stacking another.
                        initKeyBoardListener();
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd-MM-yyyy");
                        String currentDate = simpleDateFormat1.format(calendar.getTime());
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");
                        String hourMinute = simpleDateFormat.format(new Date()).toUpperCase();
                        dateTime = hourMinute + "," + currentDate;
                        chatModel.setCmtCreatedAt(dateTime);
                        output = jsonObject.getString("output");
                        // Only literal "<br>" tags are removed, with no line break put in their
                        // place: "Hi<br>there" becomes "Hithere".
                        output = output.replace("<br>", "");
                        chatModel.setCmtMessage(output);
                        chatModel.setCmtId("server");
                            arrayListComment.add(chatModel);
                            if (arrayListComment.size() > 0) {
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SupportTicketCreate.this);
                                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                linearLayoutManager.setStackFromEnd(true);
                                messages_view.setLayoutManager(linearLayoutManager);
                                SupportChatAdapter supportChatAdapter = new SupportChatAdapter(SupportTicketCreate.this, arrayListComment,SupportTicketCreate.this);
                                messages_view.setAdapter(supportChatAdapter);
                                messages_view.smoothScrollToPosition(messages_view.getAdapter().getItemCount());
                                serverMessageIncomingSound = MediaPlayer.create(SupportTicketCreate.this, R.raw.server_incoming);
                                serverMessageIncomingSound.setOnCompletionListener(releaseOnCompletion);
                                serverMessageIncomingSound.start();
                            } else {
                                Toast.makeText(SupportTicketCreate.this, "No Data Found", Toast.LENGTH_SHORT).show();
                            }

                    }
                    else
                    {
                        CustomToast.getErrorToast(SupportTicketCreate.this,"Something went wrong");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Scrolls to the latest message whenever the soft keyboard opens or closes
    private void initKeyBoardListener()
    {
        // The decor view's visible frame shrinks when the soft keyboard covers part of the window,
        // so its height change signals the keyboard opening or closing.
        final View decorView = getWindow().getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect windowVisibleDisplayFrame = new Rect();
            private int lastVisibleDecorViewHeight;

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();
                // The first layout pass only records a baseline height, because there is nothing
                // yet to compare against.
                if (lastVisibleDecorViewHeight != 0) {
                    // A change of more than 150 pixels either way counts as the keyboard moving: a
                    // drop from 1800 to 1000 satisfies 1800 > 1150 and scrolls, while a drop from
                    // 1800 to 1700 fails both tests.
                    if (lastVisibleDecorViewHeight > visibleDecorViewHeight + 150) {
                        final int currentItem = messages_view.getAdapter().getItemCount();
                        messages_view.smoothScrollToPosition(currentItem);

                    } else if (lastVisibleDecorViewHeight + 150 < visibleDecorViewHeight) {
                        final int currentItem = messages_view.getAdapter().getItemCount();
                        messages_view.smoothScrollToPosition(currentItem);
                    }
                }
                lastVisibleDecorViewHeight = visibleDecorViewHeight;
            }
        };
        // Removing the old listener before adding this one keeps at most one listener from this
        // method active, even though a greeting arrives after every restart or ticket.
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(keyBoardListener);
        keyBoardListener = listener;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    /**
     * Posts the user's message and handles the reply in one of two ways. A reply with a ticket id
     * shows the ticket details and restarts the conversation. Any other reply shows the service's
     * text and stores its intent and context for the next send. Replies whose code is not "200"
     * add nothing and show no message.
     */
    private void loadChatList(HashMap params, String token) {
        new RawDataParserObjectRequestUnCastHM(this, UrlPaythroughApp.ticket_url, params, token, false, new RawDataParserObjectRequestUnCastHM.OnGetObjectResponseListner() {
            @Override
            public void onGetObjectResponse(JSONObject jsonObject) {
                JSONObject jsonObjectResult = null;
                JSONArray jsonArrayTxt = null;
                JSONObject jsonObjectOutput = null;
                // The server message is stamped with the time the reply arrives, not the time the
                // user sent.
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd-MM-yyyy");
                String currentDate = simpleDateFormat1.format(calendar.getTime());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");
                String hourMinute = simpleDateFormat.format(new Date()).toUpperCase();
                dateTime = hourMinute + "," + currentDate;
                chatModel = new ChatModel();
                responseCode= Util.checkKeyPart(jsonObject,"responseCode");
                if (responseCode.equals("200"))
                {
                    String output = "";
                    String ticketId=Util.checkKeyPart(jsonObject,"ticketId");
                    // A non-empty ticketId means the service has created a ticket, so the reply is
                    // shown as a details card instead of chat text.
                    if (!ticketId.equals(""))
                    {
                        JSONObject jsonObject1=null;
                        String createdAt="",problemType="",status="",remarks="",messageShow="",csrId="",serviceType="",transId="",date="";
                        ticketId=Util.checkKeyPart(jsonObject,"ticketId");
                        try {
                            jsonObject1=jsonObject.getJSONObject("ticketDetails");
                            createdAt=Util.checkKeyPart(jsonObject1,"createdAt");
                            date=Util.checkKeyPart(jsonObject1,"date");
                            problemType=Util.checkKeyPart(jsonObject1,"problemType");
                            serviceType=Util.checkKeyPart(jsonObject1,"serviceType");
                            transId=Util.checkKeyPart(jsonObject1,"transId");
                            status=Util.checkKeyPart(jsonObject1,"status");
                            remarks=Util.checkKeyPart(jsonObject1,"remarks");
                            csrId=Util.checkKeyPart(jsonObject1,"csrId");

                            // The card has one "label : value" line per field, with the labels
                            // padded with spaces.
                            messageShow="Your Ticket id     : "+ticketId+"\nCreate at              : "+createdAt+"\nProblem Type      : "+problemType+"\nService type         : "+serviceType+"\nTransaction id     : "+transId+"\nCsr Id                    : "+csrId+"\nTicket status        : "+status+"\nTicket remarks       : "+remarks;
                            chatModel.setCmtMessage(messageShow);
                            chatModel.setCmtId("server");
                            chatModel.setCmtCreatedAt(dateTime);
                            arrayListComment.add(chatModel);
                            if (arrayListComment.size() > 0) {
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SupportTicketCreate.this);
                                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                linearLayoutManager.setStackFromEnd(true);
                                messages_view.setLayoutManager(linearLayoutManager);
                                SupportChatAdapter supportChatAdapter = new SupportChatAdapter(SupportTicketCreate.this, arrayListComment,SupportTicketCreate.this);
                                messages_view.setAdapter(supportChatAdapter);
                                serverMessageIncomingSound = MediaPlayer.create(SupportTicketCreate.this, R.raw.server_incoming);
                                serverMessageIncomingSound.setOnCompletionListener(releaseOnCompletion);
                                serverMessageIncomingSound.start();
                                messages_view.smoothScrollToPosition(messages_view.getAdapter().getItemCount());
                                // After a ticket is created the context, intent and array are
                                // reset and a new greeting is requested. Unlike the restart reply,
                                // this keeps the existing history list, so the greeting appears
                                // below the ticket card.
                                jsonObjectContext = new JSONObject();
                                intent="";
                                jsonArrayContext = new JSONArray();
                                firstChatList(token);
                            } else {
                                Toast.makeText(SupportTicketCreate.this, "No Data Found", Toast.LENGTH_SHORT).show();
                            }

                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                    }
                    else
                    {

                        // In the conversational branch the service's text is read from
                        // result.output.text, and the intents and context are read from result.
                        chatModel.setCmtCreatedAt(dateTime);
                        try {
                            jsonObjectResult = jsonObject.getJSONObject("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            jsonArrayTxt = jsonObjectResult.getJSONArray("intents");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Each entry overwrites intent, so the last one wins:
                        // [{intent:"a"},{intent:"b"}] leaves "b". An empty array leaves the
                        // previous intent unchanged.
                        for (int i = 0; i < jsonArrayTxt.length(); i++) {
                            JSONObject jsonObject1 = null;
                            try {
                                jsonObject1 = jsonArrayTxt.getJSONObject(i);
                                intent= Util.checkKeyPart(jsonObject1,"intent");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            jsonObjectOutput = jsonObjectResult.getJSONObject("output");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            jsonArrayTxt = jsonObjectOutput.getJSONArray("text");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            jsonArrayTxt = null;
                        }


                        if (jsonArrayTxt.length() > 0) {
                            for (int i = 0; i < jsonArrayTxt.length(); i++) {
                                try {
                                    output = output + jsonArrayTxt.getString(i).replace("<br>", "");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The test is made against the text built so far, so it matches
                                // only when the entries read so far together equal the restart
                                // phrase exactly. The break then stops any later entries from
                                // being added.
                                if (output.equals("Let's start again from here....")) {
                                    jsonObjectContext = new JSONObject();
                                    break;
                                }
                            }
                            chatModel.setCmtMessage(output);
                        } else {
                            // An empty text array is shown as this fixed prompt instead of an
                            // empty bubble.
                            output = "Can't understand you,please enter correct Command";
                            chatModel.setCmtMessage(output);
                        }

                        // The restart reply clears context, intent and context array and swaps in a
                        // new list before the greeting is re-requested. The request is
                        // asynchronous, so this reply is added to the new list at the bottom of
                        // this method before the greeting arrives.
                        if (output.equals("Let's start again from here....")) {
                            jsonObjectContext = new JSONObject();
                            intent="";
                            jsonArrayContext = new JSONArray();
                            arrayListComment = new ArrayList<>();
                            firstChatList(token);
                        }
                        // After this reply and the restart reply the context and intent are
                        // emptied, so the next send carries an empty context object. Every other
                        // reply replaces the context with the one the service returned.
                        if (output.equals("Let me create a ticket for you") || output.equals("Let's start again from here....")) {
                            jsonObjectContext = new JSONObject();
                            intent="";
                        } else {
                            try {
                                jsonObjectContext = jsonObjectResult.getJSONObject("context");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The "system" and "conversation_id" keys are removed from the
                            // returned context before it is sent back on the next turn.
                            jsonObjectContext.remove("system");
                            jsonObjectContext.remove("conversation_id");
                        }


                        chatModel.setCmtId("server");
                        arrayListComment.add(chatModel);
                        // The reply is appended to whichever list is current, which after a
                        // restart is the new empty list, so it becomes the first message shown.
                        if (arrayListComment.size() > 0) {
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SupportTicketCreate.this);
                            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            linearLayoutManager.setStackFromEnd(true);
                            messages_view.setLayoutManager(linearLayoutManager);
                            SupportChatAdapter supportChatAdapter = new SupportChatAdapter(SupportTicketCreate.this, arrayListComment,SupportTicketCreate.this);
                            messages_view.setAdapter(supportChatAdapter);
                            messages_view.smoothScrollToPosition(messages_view.getAdapter().getItemCount());
                            serverMessageIncomingSound = MediaPlayer.create(SupportTicketCreate.this, R.raw.server_incoming);
                            serverMessageIncomingSound.setOnCompletionListener(releaseOnCompletion);
                            serverMessageIncomingSound.start();
                        } else {
                            Toast.makeText(SupportTicketCreate.this, "No Data Found", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
        });

    }


}
