/*
 * Loads the user's messages into a list and marks the unread ones as read on the server. onCreate
 * sets up the adapter over an empty list, then requests messageList with the stored number, token
 * and region. onSuccess turns each message into an MsgItem, collects the IDs of the unread ones
 * and sends them together in one readMessages request. The loading display stays up until that
 * second request answers, or it is hidden at once when nothing is unread or the list is empty.
 */
package com.dravara.hls.wish;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.MessageList;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.XmlHelper;
import com.dravara.hls.wish.ItemAdapter.MsgItem.MsgItem;
import com.dravara.hls.wish.ItemAdapter.MsgItem.MsgItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * use a Ajax api to get this info, and then use ListView clsss to show every message
 */

public class MailboxActivity extends ProgressAppCompatActivity {
    /**
     * This backing list is shared with itemAdapter and filled in place, so the adapter must be
     * notified after items are added.
     */
    private List<MsgItem> items;
    private MsgItemAdapter itemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mailbox);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.nav_mailbox);
        items = new ArrayList<>();
        itemAdapter = new MsgItemAdapter(this,R.layout.msg_item, items);
        ListView listView = (ListView) findViewById(R.id.mailList);
        listView.setAdapter(itemAdapter);
        Uri uri = AjaxApi.getInstance().getApiUriBuilder("messageList")
                .appendQueryParameter("numberOnly","false")
                .appendQueryParameter("mobileno",AjaxApi.getInstance().getMobileNo())
                .appendQueryParameter("token",AjaxApi.getInstance().getToken())
                .appendQueryParameter("areaCode",AjaxApi.getInstance().getArea())
                .build();
        AjaxApi.getInstance().getString(uri, "MSG", new AjaxApi.ResponseListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onResponse(String response) {
                Log.i("MSG", "Response -> " + response);
            }

            @Override
            public void onSuccess(Result re, XmlHelper helper) {
                MessageList msgList = helper.getMessageList();
                List<String >msgIDs = new ArrayList<>();
                // A null list in the response means an empty mailbox; a toast says so and no read
                // request is sent.
                if(msgList.getMessageList()!=null){
                    for (int i = 0; i<msgList.getMessageList().size();i++){
                        // Every message is shown, read or not; only unread ones add an ID to the
                        // read request.
                        MessageList.Messages pieceMsg = (MessageList.Messages) msgList.getMessageList().get(i);
                        MsgItem msgpieceItem = new MsgItem();
                        msgpieceItem.setMsgTitle(pieceMsg.getTitle());
                        msgpieceItem.setMsgText(pieceMsg.getDescription());
                        msgpieceItem.setDatetime(pieceMsg.getDateTime());
                        items.add(msgpieceItem);
                        if(!pieceMsg.isReaded()) {
                            msgIDs.add(pieceMsg.getMessageID());
                        }
                    }
                    // Mark the unread messages as read in one request
                    if(!msgIDs.isEmpty()) {
                        // The first ID is taken off the list so the loop can put a comma before
                        // each remaining one; for IDs a, b, c this yields "a,b,c".
                        StringBuilder builder = new StringBuilder();
                        builder.append(msgIDs.remove(0));
                        for (String id : msgIDs) {
                            builder.append(",");
                            builder.append(id);
                        }
                        Log.i("Msg", "unread -> " + builder.toString());
                        Uri uri = AjaxApi.getInstance().getApiUriBuilder("readMessages")
                                .appendQueryParameter("messageIDs", builder.toString())
                                .appendQueryParameter("mobileno", AjaxApi.getInstance().getMobileNo())
                                .appendQueryParameter("token", AjaxApi.getInstance().getToken())
                                .appendQueryParameter("areaCode",AjaxApi.getInstance().getArea())
                                .build();
                        // The loading display shown by the outer request is closed by this nested
                        // request's callbacks.
                        AjaxApi.getInstance().getString(uri, "MSG", new AjaxApi.ResponseListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onResponse(String response) {
                                Log.i("ReadMsgs", "response -> " + response);
                            }

                            @Override
                            public void onSuccess(Result re, XmlHelper helper) {
                                hideLoading();
                                // Loading speed is tracked only after a successful read request
                                // or, below, when nothing was unread; failures skip it.
                                track_loadingSpeed();
                            }

                            @Override
                            public void onFailed(String code, String msg, XmlHelper helper) {
                                hideLoadingImmediately();
                            }

                            @Override
                            public void onError(VolleyError error) {
                                hideLoadingImmediately();
                            }
                        });
                    }else{
                        hideLoading();
                        track_loadingSpeed();
                    }
                    // The list is refreshed once the read request has been sent, in either branch.
                    itemAdapter.notifyDataSetChanged();
                }else{
                    hideLoading();
                    Toast.makeText(getApplicationContext(), getString(R.string.emply_mailbox), Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onFailed(String code, String msg, XmlHelper helper) {
                hideLoadingImmediately();
                // On failure the toast shows the code, and the message text is not used.
                Toast.makeText(getApplicationContext(), code, Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onError(VolleyError error) {
                hideLoadingImmediately();
                Toast.makeText(getApplicationContext(), getString(R.string.app_network_fail), Toast.LENGTH_SHORT)
                        .show();
            }
        });
}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle the action bar home button
        int itemId = item.getItemId();
        Log.d("An", String.valueOf(itemId));
        if (itemId == android.R.id.home) {
            // The home button goes through onBackPressed, so it gets the same back animation.
            onBackPressed();
            Log.d("An", "action bar clicked");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super so it applies to the finish that the default back
        // handling performs.
        overridePendingTransition(R.anim.back, R.anim.gone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading display in case a request is still in flight when the screen goes
        // away.
        closeLoading();
    }

    @Override
    public String getScreenName() {
        return "mailBox";
    }
}
