/*
 * Shows the player's invitable friends in a list. On create it wires the close button, then asks
 * the GSManager singleton for the invite friend list. When the callback arrives, a return code of
 * 10 fills the list view through a FriendListSnsAdapter. Any other code shows a dialog with the
 * response message, and closing that dialog finishes the activity.
 */
package com.veldevik.game.sns;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.veldevik.game.R;
import com.kreon.gemstore.sdk.GSManager;
import com.kreon.gemstore.sdk.OnGSResponseListener;
import com.kreon.gemstore.sdk.data.GSFriend;
import com.kreon.gemstore.sdk.data.GSResponse;

import java.util.ArrayList;

public class ActFriendListSns extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.act_friend_list_sns);
		
		
		
		Button btnClose = (Button)findViewById(R.id.btn_close_green);
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActFriendListSns.this.finish();
			}
		});
		
		// The request starts only after setContentView, so the callback's findViewById lookups can
		// find the progress bar and list view.
		getFriendList();
	}
	protected void getFriendList()
	{
		GSManager gsManager = GSManager.getInstance();
		gsManager.requestGetInviteFriendList(
				ActFriendListSns.this, 
				4096, 
				new OnGSResponseListener() {
					@Override
					public void onStartTask(int requestNo) {	}
					@SuppressWarnings("unchecked")
					@Override
					public void onFinishTask(int requestNo, GSResponse response) {
						// The spinner is hidden before the branch, so it stops whether the request
						// succeeded or failed.
						ProgressBar progressBar = (ProgressBar)findViewById(R.id.progress_bar_sns);
						progressBar.setVisibility(View.GONE); 
							
						if(response.returnCode == 10)
						{
							// The unchecked cast assumes that a code of 10 always carries an
							// ArrayList of GSFriend in value.
							ArrayList<GSFriend> friendList = (ArrayList<GSFriend>)response.value;
							ListView listView = (ListView) findViewById(R.id.friends_list_view);
							FriendListSnsAdapter adapter = new FriendListSnsAdapter(
									ActFriendListSns.this,
									R.layout.list_friends,
									friendList);
							listView.setAdapter(adapter);
							
							// The adapter is still set on an empty list, so the list is blank and
							// the no-friends text is shown on top of it.
							if(friendList.size() == 0){
								findViewById(R.id.text_no_friends).setVisibility(View.VISIBLE);
							}
						}
						else{
                        	AlertDialog.Builder alert = new AlertDialog.Builder(ActFriendListSns.this);
            	 		    alert.setTitle("Result");
            	 		    alert.setMessage(response.returnMessage);
            	 		    alert.setPositiveButton("close",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss(); 
                                            // On failure the activity has nothing else to show, so
                                            // dismissing the dialog also leaves the screen.
                                            ActFriendListSns.this.finish();
                                        }

            	 		    	});
            	 		    alert.show();					
						}
					}
				});
	}

}
