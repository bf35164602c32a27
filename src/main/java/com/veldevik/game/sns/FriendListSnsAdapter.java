/*
 * Renders one row per friend, with a thumbnail, a nickname and a send button that dispatches an
 * invitation. A click shows a modal progress dialog. If the shared Gemstore_Static.userInfo is
 * still null, it first requests user information, but only when agreement info exists, and caches
 * the result before calling sendMessage. A successful send adds the nickname to mInvitedFriendList
 * and hides the button, and getView checks that list so rebound rows keep the button hidden.
 */
package com.veldevik.game.sns;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldevik.game.R;
import com.veldevik.lib.manager.Gemstore_Static;
import com.kreon.gemstore.sdk.GSManager;
import com.kreon.gemstore.sdk.OnGSResponseListener;
import com.kreon.gemstore.sdk.data.GSFriend;
import com.kreon.gemstore.sdk.data.GSResponse;
import com.kreon.gemstore.sdk.data.GSUserInformation;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FriendListSnsAdapter extends BaseAdapter {
	LayoutInflater mInflater;
	int mLayoutId;
	Context mContext;
	ArrayList<GSFriend> mFriendList;
	/**
	 * A single dialog field is shared by all rows, and each click replaces it. sendMessage
	 * dismisses whichever dialog it holds when the response arrives.
	 */
	ProgressDialog mProgressDialog;
	/**
	 * Invitations are tracked by nickname, so two friends with the same nickname share the
	 * hidden-button state.
	 */
	ArrayList<String> mInvitedFriendList;
	
	public FriendListSnsAdapter(Context context, int layoutId, ArrayList<GSFriend> friendList)
	{
		mInvitedFriendList = new ArrayList<String>();
		mContext = context;
		mLayoutId = layoutId;
		mFriendList = friendList;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mFriendList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the nickname string rather than the GSFriend object.
		return mFriendList.get(position).getNickName();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Friends List Item
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GSFriend friend = mFriendList.get(position);
		if(convertView == null)
		{
			convertView = mInflater.inflate(mLayoutId, parent, false);
		}
		ImageView profileImg = (ImageView)convertView.findViewById(R.id.profile_thumb);
		// A recycled view may still have a load pending for an earlier row, so it is cancelled and
		// cleared to transparent before any new load.
		ImageLoader.getInstance().cancelDisplayTask(profileImg);
		profileImg.setImageResource(android.R.color.transparent);
		// An empty path skips loading and leaves the transparent placeholder.
		if(!friend.getProfileImagePath().equals(""))
			ImageLoader.getInstance().displayImage(friend.getProfileImagePath(), profileImg);
		
		//FriendName
		TextView nickname = (TextView)convertView.findViewById(R.id.friend_name);
		nickname.setText(friend.getNickName());

		//Button send
		Button sendBtn = (Button)convertView.findViewById(R.id.btn_send);
		// Both branches set visibility and enabled state because convertView may come from a row
		// in the opposite state.
		if(	this.mInvitedFriendList.contains(friend.getNickName()) == true ) {
			sendBtn.setEnabled(false);
			sendBtn.setVisibility(View.GONE);
		}
		else  {
			sendBtn.setEnabled(true);
			sendBtn.setVisibility(View.VISIBLE);
		}
		// The listener is replaced on every bind so that it captures this position's friend.
		sendBtn.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(final View v) {
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setMessage("Mengirimkan pesan game invitation "+ friend.getNickName() + " melalui GemStore.");
				mProgressDialog.setCancelable(false);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.show();
				
				GSManager gsManager = GSManager.getInstance();
				// Because userInfo is cached statically, only the first send in the process
				// performs the user lookup.
				if(Gemstore_Static.userInfo == null)
				{				
					if(gsManager.hasUserAgreementInfo(mContext))
					{
						gsManager.requestUserInformation(mContext, 4096, 
								new OnGSResponseListener() {
								@Override
								public void onStartTask(int requestNo) {	}
								@Override
								public void onFinishTask(int requestNo, GSResponse response) {
									if(response.returnCode == 10)
									{
										Gemstore_Static.userInfo = (GSUserInformation) response.value;
										// The cast to Button holds because this listener is
										// attached only to sendBtn.
										sendMessage(friend.getNickName(), (Button)v);
									}
									else {
										// On a failed lookup the dialog is dismissed without any
										// message, and the button stays available.
										mProgressDialog.dismiss();
									}
								}
							});
					}
					else {
						mProgressDialog.dismiss();
					}
				}
				else {
					sendMessage(friend.getNickName(), (Button)v);
				}
			}
		});
		return convertView;
	}
	
	protected void sendMessage(final String friendNickname, final Button btn) {
		GSManager gsManager = GSManager.getInstance();
		// The message text begins with Gemstore_Static.userInfo.id, so userInfo must be set before
		// this call; both callers ensure that it is.
		gsManager.requestSendMessage(
				mContext, 
				4096, 
				"Dragon Village", 
				friendNickname, 
				Gemstore_Static.userInfo.id + " ingin bermain \u2018Dragon Village\u2019 bersama kamu.",  
				"dragonvillage://startApp", 
				new OnGSResponseListener() {
					@Override
					public void onStartTask(int requestNo) {
					}
					@Override
					public void onFinishTask(int requestNo, GSResponse response) {
						// The dialog is dismissed for every outcome, but only a code of 10 changes
						// the row.
						mProgressDialog.dismiss();

						if (response.returnCode == 10) {
							Toast.makeText(mContext, 
									"Pengiriman invitation ke " + friendNickname + " berhasil.", 
									Toast.LENGTH_SHORT
									).show();
							
							// The nickname is recorded before the button is hidden, so later
							// getView calls for this friend keep it hidden after recycling.
							mInvitedFriendList.add(friendNickname);
							btn.setEnabled(false);
							btn.setVisibility(View.GONE);
						}
					}
		});	
	}
}
