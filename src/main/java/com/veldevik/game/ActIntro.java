/*
 * Runs the launch screen for the game. On the first start in the Indonesian market it asks the
 * launcher for a home-screen shortcut and records that in preferences, then picks a background
 * that depends on the market. After that it starts push registration and a client check, each on a
 * background thread. The check thread decides what happens next by posting delayed messages to
 * HANDLER_GAME, whose handler either swaps the logo or opens ActDragonVillage and finishes. The
 * ARM callback reaches the same handlerInit-then-varInit sequence only on a successful result;
 * otherwise it shows a blocking dialog whose button closes the activity.
 */
package com.veldevik.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.veldevik.lib.ActDragonVillage;
import com.veldevik.lib.manager.GCMRegistrar;
import com.veldevik.lib.manager.HackCheck;
import com.veldevik.lib.manager.Manager_Market;
import com.veldevik.lib.manager.Manager_Util;
import com.lgt.arm.LGUArmListener;
import com.lgt.arm.LGUArmManager;

public class ActIntro extends Activity implements LGUArmListener{
	/**
	 * Application id passed to ARM_Plugin_ExecuteARM in uplusARM.
	 */
	private String AID = "YOUR_ARM_APP_ID";
	private LGUArmManager arm;
    /**
     * Holds the text shown in the ARM result dialog; set in onArmResult before the dialog is
     * built.
     */
    private String Msg;
	/**
	 * Null until handlerInit runs, so it must be assigned before checkHack's thread posts to it.
	 */
	Handler HANDLER_GAME;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_intro); 
		
		// 인도네시아만 바로가기 생성
		if(Manager_Market.MARKET_TYPE.equalsIgnoreCase("INDONESIA")){
			SharedPreferences prefReferences = getSharedPreferences("com.veldevik.game", MODE_PRIVATE);
			String strKey = "shortCut";
			// Default 0 means no shortcut has been requested yet; 1 is stored after the broadcast,
			// so the request is sent once while the preferences last.
			int shortCut = prefReferences.getInt(strKey, 0);
			
			if(shortCut == 0){
				Intent shortcutIntent = new Intent(getApplicationContext(), ActIntro.class);
				// ACTION_MAIN on the target intent makes the shortcut launch this screen like a
				// launcher entry.
				shortcutIntent.setAction(Intent.ACTION_MAIN);
			
				Intent intent = new Intent();
				intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
				intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
				intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon));
				// Asks the launcher not to add a second icon if one with this name already exists.
				intent.putExtra("duplicate", false);
				intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			
				getApplicationContext().sendBroadcast(intent);
				
				// 바로가기를 만들었다면 값을 저장한다.
				SharedPreferences.Editor prefEditor = prefReferences.edit();
				// The flag is written as soon as the broadcast is sent; the code does not wait for
				// any reply from the launcher.
				prefEditor.putInt(strKey, 1);
				// commit writes synchronously on the UI thread before the intro continues.
				prefEditor.commit();
			}	
		}
		
		if("MARKET".equalsIgnoreCase("UPLUS")){
			uplusARM();	
		}else{
			if(Manager_Market.MARKET_TYPE.equalsIgnoreCase("INDONESIA")){
				LinearLayout introBg = (LinearLayout)findViewById(R.id.intro_bg);
				introBg.setBackgroundResource(R.drawable.intro_land);
			}else if(Manager_Market.MARKET_TYPE.equalsIgnoreCase("POLAND")){
				LinearLayout introBg = (LinearLayout)findViewById(R.id.intro_bg);
				introBg.setBackgroundResource(R.drawable.intro_microlizard);
			}else if(Manager_Market.MARKET_TYPE.equalsIgnoreCase("TAIWAN") || Manager_Market.MARKET_TYPE.equalsIgnoreCase("TAIWAN_GOOGLE") || Manager_Market.MARKET_TYPE.equalsIgnoreCase("HONGKONG")){
				LinearLayout introBg = (LinearLayout)findViewById(R.id.intro_bg);
				introBg.setBackgroundResource(R.drawable.logo_taiwan);
			}
			
			// The handler must exist before varInit starts the thread that posts to it.
			handlerInit();
			varInit();
		}
	}
	
	// Definition Handler
	private void handlerInit(){
		// Created on the UI thread, so messages posted from the check thread are handled there.
		// What 1 shows logo_veldevik, then queues 0 two seconds later. Any other what opens the
		// game and closes this screen. Example: regional markets show 3 s + 2 s = 5 s of logos.
		HANDLER_GAME = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				switch(msg.what){
					case 1:
						LinearLayout introBg = (LinearLayout)findViewById(R.id.intro_bg);
						introBg.setBackgroundResource(R.drawable.logo_veldevik);
						HANDLER_GAME.sendEmptyMessageDelayed(0, 2000);
						break;
					default:
						Intent i = new Intent(ActIntro.this, ActDragonVillage.class);
						startActivity(i);
						finish();
						break;
				}
			}
		};
	};

	// Definition Variable
	private void varInit(){
		// push 셋팅
		setPush();
		
		// check hack
		checkHack();
	};
	
	/**
	 * @info U+ ARM 실행
	 */
	private void uplusARM(){
		try{
			// Any exception during ARM setup is only printed, and no intro sequence is started
			// from here.
			arm = new LGUArmManager(this);
			// The listener is registered before execution so that onArmResult is delivered to this
			// activity.
			arm.setArmListener(this);
			
			arm.ARM_Plugin_ExecuteARM(AID);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * @info 해킹 체크
	 */
	private void checkHack(){
		
		Thread checkHackThread = new Thread(
				new Runnable(){
					public void run(){
						HackCheck pHack = new HackCheck(ActIntro.this);
						
						// On a detected client, the toast and finish run on the UI thread and
						// nothing is posted to the handler, so the game never opens.
						if(pHack.checkClient()){
							runOnUiThread(new Runnable(){
								public void run(){
									Manager_Util.toastShort(ActIntro.this, getResources().getString(R.string.system_hack));
									finish();
						        }
							});
						} else {
							// Regional markets keep their regional background for 3 s before
							// message 1; all others open the game after 2 s.
							if(Manager_Market.MARKET_TYPE.equalsIgnoreCase("INDONESIA") || Manager_Market.MARKET_TYPE.equalsIgnoreCase("POLAND") || Manager_Market.MARKET_TYPE.equalsIgnoreCase("TAIWAN") || Manager_Market.MARKET_TYPE.equalsIgnoreCase("TAIWAN_GOOGLE") || Manager_Market.MARKET_TYPE.equalsIgnoreCase("HONGKONG")){
								HANDLER_GAME.sendEmptyMessageDelayed(1, 3000);
							}else{
								HANDLER_GAME.sendEmptyMessageDelayed(0, 2000);
							}
						}
					}
				}
		);
		
		// As a daemon, the check thread does not keep the process alive by itself.
		checkHackThread.setDaemon(true);
		checkHackThread.start();
	}
	
	/**
	 * @info 푸시셋팅
	 */
	private void setPush(){
		// Push setup runs only on API levels above ECLAIR.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR){
			Thread pushThread = new Thread(
					new Runnable(){
						public void run(){
							try{
								GCMRegistrar.checkDevice(ActIntro.this);
								GCMRegistrar.checkManifest(ActIntro.this);
								
								final String regId = GCMRegistrar.getRegistrationId(ActIntro.this);
								
								// An empty id means no registration is stored yet, so the device
								// registers with PROJECT_ID; otherwise the id is only logged.
								// Exceptions are swallowed, so push failures never affect the
								// intro.
								if ("".equals(regId)){
									GCMRegistrar.register(ActIntro.this, Manager_Market.PROJECT_ID);
								}else{
									Manager_Util.DevLog("GCM - : "+regId);
								}
							}catch(Exception e){
							}
						}
					}
			);
			
			pushThread.setDaemon(true);
			pushThread.start();
		}
	}
	
	/*
	 * Uplus ARM Callback
	 */
	@Override
	public void onArmResult(){
		// A netState of 0 or any value outside 0–3 does nothing. A value of 1 checks resCode, and
		// 2 or 3 shows the ARM message.
		switch(arm.netState) {
			case 0:
				break;
			case 1:
				// A resCode of 1 starts the same handler and check sequence as the non-ARM path.
				if(arm.resCode == 1)
				{
					// 성공! 게임시작
					Msg = "정상(1)";
					
					// Definition Handler
					handlerInit();
					
					// Definition Variable
					varInit();
				} else {
					// 메시지 표시
					Msg = arm.resMsg;
					
					// The dialog is not cancelable, so back cannot dismiss it; only the button
					// closes the activity.
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);

					dialog.setTitle("알림");
					dialog.setMessage(Msg);
					dialog.setCancelable(false);

					dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					});

					dialog.show();
				}
				break;
			case 2:
			case 3:
				// 메시지 표시
				Msg = arm.resMsg;
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);

				dialog.setTitle("알림");
				dialog.setMessage(Msg);
				dialog.setCancelable(false);

				dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});

				dialog.show();
				break;
		}
	}
}
