/*
 * Runs an in-app purchase through the IapPlugin billing SDK and reports the outcome to the game
 * engine in ActDragonVillage. requestPurchase stores the request context in public fields and
 * resolves the store product ID and item code, from the caller's arguments or from a fixed table
 * keyed by call code, then calls requestPayment. The payment listener parses the store's JSON
 * reply and either passes receipt and transaction ID to returnConfirmResult or ends in
 * returnCancelResult. returnConfirmResult checks the receipt with the game server on a background
 * thread, reports the result through safeUpdateGem or safePostDelivery, and on success sends an
 * Airbridge order event. The fields must be set before requestPayment runs, because the
 * asynchronous callbacks read them later.
 */
package com.veldevik.lib.purchase;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import co.ab180.airbridge.Airbridge;

import com.veldevik.lib.ActDragonVillage;
import com.veldevik.lib.manager.Manager_Net;
import com.veldevik.lib.manager.Manager_Util;
import com.veldevik.lib.object.Data_Request;

import iap.billing.IapPlugin;
import iap.billing.ResponseBody;

import payment.PaymentRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one purchase at a time: each requestPurchase call overwrites the fields the
 * earlier callbacks read, so overlapping purchases on one instance would share product, user and
 * call code values.
 */
public class InApp_Tstore {

	/**
	 * Application ID passed with PID to PaymentRequest.Builder in requestPayment; it is assigned
	 * once in the constructor.
	 */
	private String AppID;
	/**
	 * Store product ID for the current purchase; it starts empty and is set by requestPurchase
	 * before requestPayment builds the request from it.
	 */
	private String PID;
	/**
	 * Billing plugin made in release mode by the constructor; requestPurchase replaces it with a
	 * development-mode plugin when nIsRelease is below 1.
	 */
	private IapPlugin mPlugin;
	/**
	 * Context used to create plugins, show toasts and open the server connection in
	 * returnConfirmResult.
	 */
	Context mContext;

    /**
     * Sent to the server as "userNo" when the receipt is confirmed.
     */
    public int m_nUserNo;
    /**
     * Caller's product selector; it picks the table row in requestPurchase, goes to the server as
     * "nativeCode" and is passed to safePostDelivery. It is -1 until the first purchase.
     */
    public int m_nCallCode;
    /**
     * Used as both product ID and name in the Airbridge event sent after a confirmed purchase.
     */
    public String m_strItemId;
    /**
     * Price sent as "value" and as the product "price" in the Airbridge event, with currency fixed
     * to KRW.
     */
    public int m_nIgawPrice;
    /**
     * Label chosen by the call-code table; branches that set no label leave the previous value in
     * place.
     */
    public String m_strIgawAdbrix;
    /**
     * Filled from the first product entry in a successful store response.
     */
    public String m_strProductName;
    /**
     * Sent to the server as "ownPurchase"; the constructor default is 1.
     */
    public int m_nOwnPurchase;
    /**
     * Values below 1 make requestPurchase switch the plugin to development mode; the default is 1.
     */
    public int m_nIsRelease;
    /**
     * Client version: it goes to the server as "version" and decides in safeUpdateGem whether the
     * gem callback runs directly or on the GL thread.
     */
    public int m_nVersion;
    /**
     * Base URL of the game server; returnConfirmResult appends "cash_log.php" to it, so it must
     * end with whatever separator the path needs.
     */
    public String m_strApiAddr;
    /**
     * Stored from requestPurchase; nothing in this class reads it afterwards.
     */
    public boolean m_bIsWhiteListUser;
    /**
     * When true, the confirmation request asks the server for deferred delivery by adding
     * "delivery"="post".
     */
    public boolean m_bUsePostDelivery;
	
	/**
	 * Formats an int as lowercase hex through Integer.toHexString, which reads negatives as
	 * unsigned: 255 gives "ff" and -1 gives "ffffffff".
	 */
	public static String decToHex(int d) {
		
	    return Integer.toHexString(d);
	}

	/**
	 * Reports a confirmed purchase that the server marked for post delivery, passing the item code
	 * and the call code to the engine.
	 */
	final void safePostDelivery(final int nMoneyAdd, final int nCallCode) {
		// The activity is cast to Cocos2dxActivity so the callback can be queued on the engine's
		// GL thread, where engine state is handled.
		final Cocos2dxActivity activity = (Cocos2dxActivity) ActDragonVillage.GetActivity();

		if (activity != null) {
			activity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					ActDragonVillage.InAppPurchasePostDelivered(nMoneyAdd, nCallCode);
				}
			});
		} else {
			// Without an activity there is no GL thread to queue on, so the callback runs on the
			// current thread.
			ActDragonVillage.InAppPurchasePostDelivered(nMoneyAdd, nCallCode);
		}
	}

	/**
	 * Sends the purchase outcome to the engine as one integer: the item code on success, 0 on
	 * cancel or store error, -1 when the store response is empty, and -2 when the server rejects
	 * the receipt or its reply cannot be parsed.
	 */
	final void safeUpdateGem(final int nMoneyAdd) {
		final Cocos2dxActivity activity = (Cocos2dxActivity) ActDragonVillage.GetActivity();

		// Clients whose m_nVersion is below 2160 get the callback directly on the calling thread;
		// newer ones get it queued on the GL thread.
		if(m_nVersion < 2160) {
			ActDragonVillage.InAppPurchaseUpdateGem(nMoneyAdd);
		} else {
			if (activity != null) {
				activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						ActDragonVillage.InAppPurchaseUpdateGem(nMoneyAdd);
					}
				});
			} else {
				// Falls back to a direct call when no activity is available, in the same way
				// safePostDelivery does.
				ActDragonVillage.InAppPurchaseUpdateGem(nMoneyAdd);
			}
		}
	}
	/**
	 * Sets default request state and makes a release-mode plugin; requestPurchase overwrites most
	 * of these fields before each payment.
	 */
	public InApp_Tstore(Context context) {
		AppID= "OA00285367";
		PID = "";
		mContext = context;
		// The plugin is made at construction, so requestPayment can run on release builds without
		// further setup.
		mPlugin = IapPlugin.create(context, "release");
		m_nItemProduct=0;

        m_nUserNo=0;
        m_nCallCode=-1;
        m_nIgawPrice=0;
        m_nOwnPurchase=1;
        m_nIsRelease=1;
        m_nVersion=0;
        m_strApiAddr="";
        m_bIsWhiteListUser=false;
        m_bUsePostDelivery=false;
	}
	
	/**
	 * Called by the garbage collector before the object is reclaimed, and shuts down whichever
	 * plugin mPlugin holds at that time.
	 */
	public void finalize() {
		mPlugin.exit();
	}

	/**
	 * Item code reported to the engine on success and sent to the server as "itemCode";
	 * requestPurchase sets it from the caller or from the table.
	 */
	public int m_nItemProduct;
	/**
	 * Starts the store payment for the current PID and routes every result to one of the confirm
	 * or cancel paths; it relies on requestPurchase having set PID and the request fields first.
	 */
	public void requestPayment() {
		// The request is built from AppID and PID as they are at this moment, so a later change to
		// PID does not affect this payment.
		PaymentRequest request = new PaymentRequest.Builder(AppID, PID).build();
		// purchase returns a string at once, and the result arrives asynchronously through
		// onResponse or onError.
		String result = mPlugin.purchase(new IapPlugin.PaymentListener() {
			@Override
			public void onResponse(ResponseBody body) {
				// A missing or empty body skips parsing and reports -1, which the engine can tell
				// apart from the 0 of an ordinary cancel.
				if(body != null && body.getContentLength() > 0){
					try{
						// Expects a body shaped like
						// {"result":{"code":...,"receipt":...,"txid":...,"product":[{"name":...}]}};
						// a missing key throws JSONException and ends in the cancel path.
						JSONObject json = new JSONObject(body.getText());
						JSONObject resultObj = json.getJSONObject("result");
						String strCode = resultObj.getString("code");
						// Only the exact code "0000" leads to server confirmation; any other code
						// is treated as a failed purchase.
						if(strCode.equals("0000")) {		// 제품 구매 성공
							String receipt = resultObj.getString("receipt");
							String txid = resultObj.getString("txid");
							// Only the first entry of the "product" array is read; its name is
							// kept in m_strProductName.
							JSONObject product = (JSONObject)((JSONArray)resultObj.get("product")).get(0);
							m_strProductName = product.getString("name");
							// The return skips the returnCancelResult call below, so a successful
							// purchase never also reports a cancel.
							returnConfirmResult(receipt, txid);
							return;
						} else {
							// The store's message is shown as a short toast only when present and
							// not JSON null; either way the purchase then ends as cancelled.
							if(!resultObj.isNull("message")) {
								final String strMessage = resultObj.getString("message");
								Manager_Util.toastShort(mContext, strMessage);
							}
						}
					} catch(JSONException e) {
						// Parse errors are swallowed on purpose so that control falls through to
						// returnCancelResult and the engine still gets an answer.
						;
					}
					// Reached by every non-success code and every parse failure, so each failed
					// response reports 0 exactly once.
					returnCancelResult();
				} else {
					// 결제 응답 내용이 없음
					safeUpdateGem(-1);
				}
			}

			// SDK-level errors report 0, like a user cancel; code, message and other are not
			// passed on.
			@Override
			public void onError(String code, String message, String other) {
                returnCancelResult();
			}
		}, request);
		// A null or empty return from purchase is treated as a failed start and reported as a
		// cancel.
		if(result == null || result.length()==0) {
			returnCancelResult();
		}

    }	
	
	/**
	 * Stores the request context, resolves PID and m_nItemProduct, then starts payment. An
	 * explicit product wins: when nItemProduct is non-zero and item is non-empty, both are used
	 * directly and the call-code table is skipped. For example nItemProduct=0 with nCallCode=3
	 * takes the table row that gives m_nItemProduct=200 and label "purchase_10000_krw".
	 */
	public void requestPurchase(int nUserNo, int nCallCode, String itemId, int nIgawPrice, int nOwnPurchase, int nIsRelease, int nVersion, int nItemProduct, String item, boolean bIsWhiteListUser, boolean bUsePostDelivery, String strApiAddr) {
        // These fields are written before requestPayment because the asynchronous listener and the
        // confirmation thread read them.
        m_nUserNo=nUserNo;
        m_nCallCode=nCallCode;
        m_nIgawPrice=nIgawPrice;
        m_strItemId = itemId;
        m_bIsWhiteListUser = bIsWhiteListUser;
        m_bUsePostDelivery = bUsePostDelivery;

        // The caller's product takes priority; the table below is consulted only when either value
        // is missing.
        if(nItemProduct!=0 && item!=null && !item.isEmpty()) {
            PID = item;
            m_nItemProduct=nItemProduct;
        } else {
                // Each branch sets the store product ID and the item code reported on success.
                // Several call codes share one PID (for example 24, 130, 174 and 5005), so on the
                // client side only m_nItemProduct and the call code, both sent to the server, tell
                // those purchases apart.
                if (nCallCode == 0) {
                    PID = "0910048745";
                    m_nItemProduct = 10;
                    m_strIgawAdbrix = "purchase_1000_krw";
                } else if (nCallCode == 1) {
                    PID = "0910048746";
                    m_nItemProduct = 25;
                    m_strIgawAdbrix = "purchase_2000_krw";
                } else if (nCallCode == 2) {
                    PID = "0910048747";
                    m_nItemProduct = 70;
                    m_strIgawAdbrix = "purchase_5000_krw";
                } else if (nCallCode == 3) {
                    PID = "0910048748";
                    m_nItemProduct = 200;
                    m_strIgawAdbrix = "purchase_10000_krw";
                } else if (nCallCode == 4) {
                    PID = "0910048749";
                    m_nItemProduct = 400;
                    m_strIgawAdbrix = "purchase_20000_krw";
                } else if (nCallCode == 5) {
                    PID = "0910048750";
                    m_nItemProduct = 600;
                    m_strIgawAdbrix = "purchase_30000_krw";
                } else if (nCallCode == 6) {
                    PID = "0910048888";
                    m_nItemProduct = 3000;
                    m_strIgawAdbrix = "scenario0_3000_krw";
                } else if (nCallCode == 7) {
                    PID = "0910048753";
                    m_nItemProduct = 1;
                    m_strIgawAdbrix = "scenario1_3000_krw";
                } else if (nCallCode == 8) {
                    PID = "0910048754";
                    m_nItemProduct = 2;
                    m_strIgawAdbrix = "scenario2_3000_krw";
                } else if (nCallCode == 9) {
                    PID = "0910048758";
                    m_nItemProduct = 3;
                    m_strIgawAdbrix = "scenario3_5000_krw";
                } else if (nCallCode == 10) {
                    PID = "0910048889";
                    m_nItemProduct = 5000;
                    m_strIgawAdbrix = "monthly_5000_krw";
                } else if (nCallCode == 11) {
                    PID = "0910048890";
                    m_nItemProduct = 1000;
                    m_strIgawAdbrix = "dragon_1000_krw";
                } else if (nCallCode == 12) {
                    PID = "0910048751";
                    m_nItemProduct = 1050;
                    m_strIgawAdbrix = "purchase_50000_krw";
                } else if (nCallCode == 13) {
                    PID = "0910048752";
                    m_nItemProduct = 2250;
                    m_strIgawAdbrix = "purchase_100000_krw";
                } else if (nCallCode == 14) {
                    PID = "0910074232";
                    m_nItemProduct = 5001;
                    m_strIgawAdbrix = "monthlyR_5000_krw";
                } else if (nCallCode == 15) {
                    PID = "0910074233";
                    m_nItemProduct = 5002;
                    m_strIgawAdbrix = "monthlyP_10000_krw";
                } else if (nCallCode == 16) {
                    PID = "0910074260";
                    m_nItemProduct = 50001;
                    m_strIgawAdbrix = "dragon441_50000_krw";
                } else if (nCallCode == 17) {
                    PID = "0910074261";
                    m_nItemProduct = 50002;
                    m_strIgawAdbrix = "dragon442_50000_krw";
                } else if (nCallCode == 18) {
                    PID = "0910074262";
                    m_nItemProduct = 50003;
                    m_strIgawAdbrix = "dragon441_442_100000_krw";
                } else if (nCallCode == 19) {
                    PID = "0910075525";
                    m_nItemProduct = 10001;
                    m_strIgawAdbrix = "levelup_10000_krw";
                } else if (nCallCode == 20) {
                    PID = "0910075526";
                    m_nItemProduct = 10002;
                    m_strIgawAdbrix = "transcend_10000_krw";
                } else if (nCallCode == 21) {
                    PID = "0910075527";
                    m_nItemProduct = 10003;
                    m_strIgawAdbrix = "awaken_10000_krw";
                } else if (nCallCode == 22) {
                    PID = "0910076531";
                    m_nItemProduct = 4999;
                    m_strIgawAdbrix = "meta_5000_krw_dv";
                } else if (nCallCode == 23) {
                    PID = "0910076532";
                    m_nItemProduct = 9999;
                    m_strIgawAdbrix = "meta_10000_krw_dv";
                } else if (nCallCode == 24) {
                    PID = "0910076533";
                    m_nItemProduct = 49999;
                    m_strIgawAdbrix = "meta_50000_krw_dv";
                } else if (nCallCode == 25) {
                    PID = "0910076534";
                    m_nItemProduct = 99999;
                    m_strIgawAdbrix = "meta_100000_krw_dv";
                } else if (nCallCode == 26) {
                    PID = "0910078672";
                    m_nItemProduct = 1061;
                    m_strIgawAdbrix = "misteltein1_10000_krw";
                } else if (nCallCode == 27) {
                    PID = "0910078673";
                    m_nItemProduct = 1062;
                    m_strIgawAdbrix = "misteltein2_10000_krw";
                } else if (nCallCode == 28) {
                    PID = "0910078674";
                    m_nItemProduct = 1063;
                    m_strIgawAdbrix = "flagner_50000_krw";
                } else if (nCallCode == 29) {
                    PID = "0910078675";
                    m_nItemProduct = 1064;
                    m_strIgawAdbrix = "allin1_100000_krw";
                } else if (nCallCode == 30) {
                    PID = "0910078676";
                    m_nItemProduct = 1065;
                    m_strIgawAdbrix = "super_sale_3000_krw";
                } else if (nCallCode == 31) {
                    PID = "0910080423";
                    m_nItemProduct = 1066;
                    m_strIgawAdbrix = "mighty_att_10000_krw";
                } else if (nCallCode == 32) {
                    PID = "0910080424";
                    m_nItemProduct = 1067;
                    m_strIgawAdbrix = "strong_def_10000_krw";
                } else if (nCallCode == 33) {
                    PID = "0910080425";
                    m_nItemProduct = 1068;
                    m_strIgawAdbrix = "overwhelming_hp_10000_krw";
                } else if (nCallCode == 34) {
                    PID = "0910080426";
                    m_nItemProduct = 1069;
                    m_strIgawAdbrix = "trinity_100000_krw";
                } else if (nCallCode == 35) {
                    PID = "0910078676";
                    m_nItemProduct = 1070;
                    m_strIgawAdbrix = "lucky_july_3000_krw";
                } else if (nCallCode == 36) {
                    PID = "0910084784";
                    m_nItemProduct = 1071;
                    m_strIgawAdbrix = "starter_pkg_3000_krw";
                } else if (nCallCode == 37) {
                    PID = "0910084785";
                    m_nItemProduct = 1072;
                    m_strIgawAdbrix = "gem_pkg_5000_krw";
                } else if (nCallCode == 38) {
                    PID = "0910084786";
                    m_nItemProduct = 1073;
                    m_strIgawAdbrix = "awake_transc_30000_krw";
                } else if (nCallCode == 39) {
                    PID = "0910084787";
                    m_nItemProduct = 1074;
                    m_strIgawAdbrix = "leveling_10000_krw";
                } else if (nCallCode == 40) {
                    PID = "0910085411";
                    m_nItemProduct = 1075;
                    m_strIgawAdbrix = "eelos_pack";
                } else if (nCallCode == 41) {
                    PID = "0910085412";
                    m_nItemProduct = 1076;
                    m_strIgawAdbrix = "rexton_pack";
                } else if (nCallCode == 42) {
                    PID = "0910085413";
                    m_nItemProduct = 1077;
                    m_strIgawAdbrix = "pomekle_pack";
                } else if (nCallCode == 43) {
                    PID = "0910090108";
                    m_nItemProduct = 5003;
                    m_strIgawAdbrix = "monthly_dia_5000_krw";
                } else if (nCallCode == 44) {
                    PID = "0910090109";
                    m_nItemProduct = 1078;
                    m_strIgawAdbrix = "premium_gem_30000_krw";
                } else if (nCallCode == 45) {
                    PID = "0910090373";
                    m_nItemProduct = 1079;
                    m_strIgawAdbrix = "champion_pack_50000_krw";
                } else if (nCallCode == 46) {
                    PID = "0910093762";
                    m_nItemProduct = 1080;
                    m_strIgawAdbrix = "new_friends_pack_10000_krw";
                } else if (nCallCode == 47) {
                    PID = "0910094492";
                    m_nItemProduct = 1081;
                    m_strIgawAdbrix = "enchant_pack_30000_krw";
                } else if (nCallCode == 48) {
                    PID = "0910095292";
                    m_nItemProduct = 1082;
                    m_strIgawAdbrix = "fashion_leader_pack_20000_krw";
                } else if (nCallCode == 49) {
                    PID = "0910095293";
                    m_nItemProduct = 1083;
                    m_strIgawAdbrix = "beginner_pack_30000_krw";
                } else if (nCallCode == 50) {
                    PID = "0910095294";
                    m_nItemProduct = 1084;
                    m_strIgawAdbrix = "diamond_pack_20000_krw";
                } else if (nCallCode == 51) {
                    PID = "0910095295";
                    m_nItemProduct = 1085;
                    m_strIgawAdbrix = "year_end_pack_30000_krw";
                } else if (nCallCode == 52) {
                    PID = "0910095296";
                    m_nItemProduct = 1086;
                    m_strIgawAdbrix = "starter_v2_pack_3000_krw";
                } else if (nCallCode == 53) {
                    PID = "0910096241";
                    m_nItemProduct = 1087;
                    m_strIgawAdbrix = "normal_gem_pack_10000_krw";
                } else if (nCallCode == 54) {
                    PID = "0910098373";
                    m_nItemProduct = 1088;
                    m_strIgawAdbrix = "darkvain_pack_30000_krw";
                } else if (nCallCode == 55) {
                    PID = "0910098374";
                    m_nItemProduct = 1089;
                    m_strIgawAdbrix = "bloodytusk_pack_30000_krw";
                } else if (nCallCode == 56) {
                    PID = "0910099269";
                    m_nItemProduct = 1090;
                    m_strIgawAdbrix = "poisonriver_pack_30000_krw";
                } else if (nCallCode == 57) {
                    PID = "0910100362";
                    m_nItemProduct = 1091;
                    m_strIgawAdbrix = "rookie_pack_3000_krw";
                } else if (nCallCode == 58) {
                    PID = "0910100363";
                    m_nItemProduct = 1092;
                    m_strIgawAdbrix = "master_pack_5000_krw";
                } else if (nCallCode == 59) {
                    PID = "0910100880";
                    m_nItemProduct = 1093;
                    m_strIgawAdbrix = "umbra_pack_30000_krw";
                } else if (nCallCode == 60) {
                    PID = "0910102361";
                    m_nItemProduct = 1094;
                    m_strIgawAdbrix = "speedwing_pack_20000_krw";
                } else if (nCallCode == 61) {
                    PID = "0910102362";
                    m_nItemProduct = 1095;
                    m_strIgawAdbrix = "calmland_pack_20000_krw";
                } else if (nCallCode == 62) {
                    PID = "0910102363";
                    m_nItemProduct = 1096;
                    m_strIgawAdbrix = "radiantsun_pack_20000_krw";
                } else if (nCallCode == 63) {
                    PID = "0910102364";
                    m_nItemProduct = 1097;
                    m_strIgawAdbrix = "awake_pack_20000_krw";
                } else if (nCallCode == 64) {
                    PID = "0910102365";
                    m_nItemProduct = 1098;
                    m_strIgawAdbrix = "transc_pack_20000_krw";
                } else if (nCallCode == 65) {
                    PID = "0910107696";
                    m_nItemProduct = 1099;
                    m_strIgawAdbrix = "bilzzard_pack_20000_krw";
                } else if (nCallCode == 66) {
                    PID = "0910107698";
                    m_nItemProduct = 1100;
                    m_strIgawAdbrix = "darkknight_pack_20000_krw";
                } else if (nCallCode == 67) {
                    PID = "0910107699";
                    m_nItemProduct = 1101;
                    m_strIgawAdbrix = "ender_pack_20000_krw";
                } else if (nCallCode == 68) {
                    PID = "0910109287";
                    m_nItemProduct = 1102;
                    m_strIgawAdbrix = "gust_pack_5000_krw";
                } else if (nCallCode == 69) {
                    PID = "0910109288";
                    m_nItemProduct = 1103;
                    m_strIgawAdbrix = "sharptale_pack_5000_krw";
                } else if (nCallCode == 70) {
                    PID = "0910109289";
                    m_nItemProduct = 1104;
                    m_strIgawAdbrix = "whitethunder_pack_5000_krw";
                } else if (nCallCode == 71) {
                    PID = "0910111145";
                    m_nItemProduct = 1105;
                    m_strIgawAdbrix = "revenant_pack_20000_krw";
                } else if (nCallCode == 72) {
                    PID = "0910111146";
                    m_nItemProduct = 1106;
                    m_strIgawAdbrix = "evildawn_pack_20000_krw";
                } else if (nCallCode == 73) {
                    PID = "0910111147";
                    m_nItemProduct = 1107;
                    m_strIgawAdbrix = "igna_pack_20000_krw";
                } else if (nCallCode == 74) {
                    PID = "0910111148";
                    m_nItemProduct = 1108;
                    m_strIgawAdbrix = "citael_pack_50000_krw";
                } else if (nCallCode == 75) {
                    PID = "0910135356";
                    m_nItemProduct = 1109;
                    m_strIgawAdbrix = "phagos_pack_20000_krw";
                } else if (nCallCode == 76) {
                    PID = "0910135357";
                    m_nItemProduct = 1110;
                    m_strIgawAdbrix = "galaxia_pack_20000_krw";
                } else if (nCallCode == 77) {
                    PID = "0910142472";
                    m_nItemProduct = 1111;
                    m_strIgawAdbrix = "drink_package_10000_krw";
                } else if (nCallCode == 78) {
                    PID = "0910142499";
                    m_nItemProduct = 1112;
                    m_strIgawAdbrix = "jinawakening_package_30000_krw";
                } else if (nCallCode == 79) {
                    PID = "0910147777";
                    m_nItemProduct = 1113;
                    m_strIgawAdbrix = "hurricane_package_20000_krw";
                } else if (nCallCode == 80) {
                    PID = "0910150077";
                    m_nItemProduct = 1114;
                    m_strIgawAdbrix = "enturath_package_30000_krw";
                } else if (nCallCode == 81) {
                    PID = "0910150078";
                    m_nItemProduct = 1115;
                    m_strIgawAdbrix = "mneia_package_30000_krw";
                } else if (nCallCode == 82) {
                    PID = "0910150079";
                    m_nItemProduct = 1116;
                    m_strIgawAdbrix = "asili_package_20000_krw";
                } else if (nCallCode == 83) {
                    PID = "0910150080";
                    m_nItemProduct = 1117;
                    m_strIgawAdbrix = "withme_package_10000_krw";
                } else if (nCallCode == 84) {
                    PID = "0910151722";
                    m_nItemProduct = 1118;
                    m_strIgawAdbrix = "gem_normal_package_4000_krw";
                } else if (nCallCode == 85) {
                    PID = "0910151723";
                    m_nItemProduct = 1119;
                    m_strIgawAdbrix = "gem_advence_package_10000_krw";
                } else if (nCallCode == 86) {
                    PID = "0910151724";
                    m_nItemProduct = 1120;
                    m_strIgawAdbrix = "gem_premium_package_20000_krw";
                } else if (nCallCode == 87) {
                    PID = "0910152784";
                    m_nItemProduct = 1121;
                    m_strIgawAdbrix = "maldek_package_20000_krw";
                } else if (nCallCode == 88) {
                    PID = "0910152785";
                    m_nItemProduct = 1122;
                    m_strIgawAdbrix = "stra_package_20000_krw";
                } else if (nCallCode == 89) {
                    PID = "0910154692";
                    m_nItemProduct = 1123;
                    m_strIgawAdbrix = "animara_package_30000_krw";
                } else if (nCallCode == 90) {
                    PID = "0910154693";
                    m_nItemProduct = 1124;
                    m_strIgawAdbrix = "sullivan_package_20000_krw";
                } else if (nCallCode == 91) {
                    // From here on many branches set no label, so m_strIgawAdbrix keeps whatever
                    // an earlier purchase left in it.
                    PID = "0910158585";
                    m_nItemProduct = 1125;
                } else if (nCallCode == 92) {
                    PID = "0910158586";
                    m_nItemProduct = 1126;
                } else if (nCallCode == 93) {
                    PID = "0910158587";
                    m_nItemProduct = 1127;
                } else if (nCallCode == 94) {
                    PID = "0910160998";
                    m_nItemProduct = 1128;
                } else if (nCallCode == 95) {
                    PID = "0910160999";
                    m_nItemProduct = 1129;
                } else if (nCallCode == 96) {
                    PID = "0910161000";
                    m_nItemProduct = 1130;
                } else if (nCallCode == 97) {
                    PID = "0910161001";
                    m_nItemProduct = 1131;
                } else if (nCallCode == 98) {
                    PID = "0910161002";
                    m_nItemProduct = 1132;
                } else if (nCallCode == 99) {
                    PID = "0910161003";
                    m_nItemProduct = 1133;
                } else if (nCallCode == 100) {
                    PID = "0910161004";
                    m_nItemProduct = 1134;
                } else if (nCallCode == 101) {
                    PID = "0910161005";
                    m_nItemProduct = 1135;
                } else if (nCallCode == 102) {
                    PID = "0910164615";
                    m_nItemProduct = 1136;
                } else if (nCallCode == 103) {
                    PID = "0910165560";
                    m_nItemProduct = 1137;
                } else if (nCallCode == 104) {
                    PID = "0910165561";
                    m_nItemProduct = 1138;
                } else if (nCallCode == 105) {
                    PID = "0910165562";
                    m_nItemProduct = 1139;
                } else if (nCallCode == 106) {
                    PID = "0910165563";
                    m_nItemProduct = 1140;
                } else if (nCallCode == 107) {
                    PID = "0910165564";
                    m_nItemProduct = 1141;
                } else if (nCallCode == 108) {
                    PID = "0910165565";
                    m_nItemProduct = 1142;
                } else if (nCallCode == 109) {
                    PID = "0910165566";
                    m_nItemProduct = 1143;
                } else if (nCallCode == 110) {
                    PID = "0910165567";
                    m_nItemProduct = 1144;
                } else if (nCallCode == 111) {
                    PID = "0910165568";
                    m_nItemProduct = 1145;
                } else if (nCallCode == 112) {
                    PID = "0910165569";
                    m_nItemProduct = 1146;
                } else if (nCallCode == 113) {
                    PID = "0910165570";
                    m_nItemProduct = 1147;
                } else if (nCallCode == 118) {
                    PID = "0910165575";
                    m_nItemProduct = 1152;
                } else if (nCallCode == 119) {
                    PID = "0910165576";
                    m_nItemProduct = 1153;
                } else if (nCallCode == 120) {
                    PID = "0910165577";
                    m_nItemProduct = 1154;
                } else if (nCallCode == 121) {
                    PID = "0910167317";
                    m_nItemProduct = 1155;
                } else if (nCallCode == 122) {
                    PID = "0910168723";
                    m_nItemProduct = 1156;
                } else if (nCallCode == 123) {
                    PID = "0910170772";
                    m_nItemProduct = 1157;
                } else if (nCallCode == 124) {
                    PID = "0910182426";
                    m_nItemProduct = 1158;
                } else if (nCallCode == 125) {
                    PID = "0910182436";
                    m_nItemProduct = 1159;
                } else if (nCallCode == 126) {
                    PID = "0910186865";
                    m_nItemProduct = 1160;
                    m_strIgawAdbrix = "meta_6_3000_krw_dv";

                } else if (nCallCode == 127) {
                    PID = "0910186866";
                    m_nItemProduct = 1161;
                    m_strIgawAdbrix = "meta_7_22000_krw_dv";

                } else if (nCallCode == 128) {
                    PID = "0910186867";
                    m_nItemProduct = 1162;
                    m_strIgawAdbrix = "meta_8_11000_krw_dv";

                } else if (nCallCode == 129) {
                    PID = "0910186971";
                    m_nItemProduct = 1163;
                    m_strIgawAdbrix = "leovector_33000_krw_dv";

                } else if (nCallCode == 130) {
                    // Reuses the PID and item code of call code 24 but with a different label, so
                    // the server receives the same itemCode and tells the two apart only by
                    // nativeCode.
                    PID = "0910076533";
                    m_nItemProduct = 49999;
                    m_strIgawAdbrix = "meta_3_55000_krw_dv";

                } else if (nCallCode == 131) {
                    PID = "0910076532";
                    m_nItemProduct = 9999;
                    m_strIgawAdbrix = "meta_2_12000_krw_dv";

                } else if (nCallCode == 133) {
                    PID = "0910189878";
                    m_nItemProduct = 1165;

                } else if (nCallCode == 138) {
                    PID = "0910196343";
                    m_nItemProduct = 1170;

                } else if (nCallCode == 139) {
                    PID = "0910198339";
                    m_nItemProduct = 1171;

                } else if (nCallCode == 140) {
                    PID = "0910198340";
                    m_nItemProduct = 1172;

                } else if (nCallCode == 141) {
                    PID = "0910198341";
                    m_nItemProduct = 1173;

                } else if (nCallCode == 142) {
                    PID = "0910205296";
                    m_nItemProduct = 1174;

                } else if (nCallCode == 143) {
                    PID = "0910205299";
                    m_nItemProduct = 1175;

                } else if (nCallCode == 144) {
                    PID = "0910208555";
                    m_nItemProduct = 1176;

                } else if (nCallCode == 145) {
                    PID = "0910208554";
                    m_nItemProduct = 1177;

                } else if (nCallCode == 146) {
                    PID = "0910209504";
                    m_nItemProduct = 1178;

                } else if (nCallCode == 147) {
                    PID = "0910209505";
                    m_nItemProduct = 1179;

                } else if (nCallCode == 148) {
                    PID = "0910209506";
                    m_nItemProduct = 1180;

                } else if (nCallCode == 149) {
                    PID = "0910209507";
                    m_nItemProduct = 1181;

                } else if (nCallCode == 150) {
                    PID = "0910209508";
                    m_nItemProduct = 1182;

                } else if (nCallCode == 151) {
                    PID = "0910209509";
                    m_nItemProduct = 1183;

                } else if (nCallCode == 152) {
                    PID = "0910210610";
                    m_nItemProduct = 1184;

                } else if (nCallCode == 153) {
                    PID = "0910211089";
                    m_nItemProduct = 1185;

                } else if (nCallCode == 154) {
                    PID = "0910212536";
                    m_nItemProduct = 1186;

                } else if (nCallCode == 155) {
                    PID = "0910212558";
                    m_nItemProduct = 1187;

                } else if (nCallCode == 156) {
                    PID = "0910212671";
                    m_nItemProduct = 1188;

                } else if (nCallCode == 157) {
                    PID = "0910212672";
                    m_nItemProduct = 1189;

                } else if (nCallCode == 158) {
                    PID = "0910216657";
                    m_nItemProduct = 1190;

                } else if (nCallCode == 159) {
                    PID = "0910216658";
                    m_nItemProduct = 1191;

                } else if (nCallCode == 160) {
                    PID = "0910221780";
                    m_nItemProduct = 1192;

                } else if (nCallCode == 161) {
                    PID = "0910250595";
                    m_nItemProduct = 1193;
                } else if (nCallCode == 162) {
                    PID = "0910102361";
                    m_nItemProduct = 1194;
                } else if (nCallCode == 163) {
                    PID = "0910102362";
                    m_nItemProduct = 1195;
                } else if (nCallCode == 164) {
                    PID = "0910102363";
                    m_nItemProduct = 1196;
                } else if (nCallCode == 165) {
                    PID = "0910084784";
                    m_nItemProduct = 1197;
                } else if (nCallCode == 166) {
                    PID = "0910095293";
                    m_nItemProduct = 1198;
                } else if (nCallCode == 167) {
                    PID = "0910221780";
                    m_nItemProduct = 1199;
                } else if (nCallCode == 168) {
                    PID = "0910158585";
                    m_nItemProduct = 1200;
                } else if (nCallCode == 169) {
                    PID = "0910186971";
                    m_nItemProduct = 1201;
                } else if (nCallCode == 170) {
                    PID = "0910093762";
                    m_nItemProduct = 1202;
                } else if (nCallCode == 171) {
                    PID = "0910189877";
                    m_nItemProduct = 1203;
                } else if (nCallCode == 172) {
                    PID = "0910076531";
                    m_nItemProduct = 4999;

                } else if (nCallCode == 173) {
                    PID = "0910076532";
                    m_nItemProduct = 9999;
                } else if (nCallCode == 174) {
                    PID = "0910076533";
                    m_nItemProduct = 49999;
                } else if (nCallCode == 175) {
                    PID = "0910076534";
                    m_nItemProduct = 99999;
                } else if (nCallCode == 176) {
                    PID = "0910111148";
                    m_nItemProduct = 1204;

                } else if (nCallCode == 177) {
                    PID = "0910154692";
                    m_nItemProduct = 1205;

                } else if (nCallCode == 178) {
                    PID = "0910150078";
                    m_nItemProduct = 1206;

                } else if (nCallCode == 179) {
                    PID = "0910205299";
                    m_nItemProduct = 1207;

                } else if (nCallCode == 180) {
                    PID = "0910150077";
                    m_nItemProduct = 1208;

                } else if (nCallCode == 181) {
                    PID = "0910250595";
                    m_nItemProduct = 1209;

                } else if (nCallCode == 182) {
                    PID = "0910212672";
                    m_nItemProduct = 1210;

                } else if (nCallCode == 183) {
                    PID = "0910212536";
                    m_nItemProduct = 1211;

                } else if (nCallCode == 184) {
                    PID = "0910186971";
                    m_nItemProduct = 1212;

                } else if (nCallCode == 185) {
                    PID = "0910095293";
                    m_nItemProduct = 1213;

                } else if (nCallCode == 186) {
                    PID = "0910084784";
                    m_nItemProduct = 1214;

                } else if (nCallCode == 187) {
                    PID = "0910209504";
                    m_nItemProduct = 1215;

                } else if (nCallCode == 188) {
                    PID = "0910209505";
                    m_nItemProduct = 1216;

                } else if (nCallCode == 189) {
                    PID = "0910209506";
                    m_nItemProduct = 1217;

                } else if (nCallCode == 190) {
                    PID = "0910209507";
                    m_nItemProduct = 1218;

                } else if (nCallCode == 191) {
                    PID = "0910209508";
                    m_nItemProduct = 1219;

                } else if (nCallCode == 192) {
                    PID = "0910209509";
                    m_nItemProduct = 1220;

                } else if (nCallCode == 193) {
                    PID = "0910186867";
                    m_nItemProduct = 1221;
                } else if (nCallCode == 194) {
                    PID = "0910020789";
                    m_nItemProduct = 1222;
                } else if (nCallCode == 195) {
                    PID = "0910020790";
                    m_nItemProduct = 1223;
                } else if (nCallCode == 196) {
                    PID = "0910198341";
                    m_nItemProduct = 1224;
                } else if (nCallCode == 197) {
                    PID = "0910020791";
                    m_nItemProduct = 1225;
                } else if (nCallCode == 198) {
                    PID = "0910109287";
                    m_nItemProduct = 1226;
                } else if (nCallCode == 199) {
                    PID = "0910216657";
                    m_nItemProduct = 1227;
                }else if (nCallCode == 200) {
                    PID = "0910216658";
                    m_nItemProduct = 1228;
                }else if (nCallCode == 201) {
                    PID = "0910080424";
                    m_nItemProduct = 1229;
                } else if (nCallCode == 202) {
                    PID = "0910095293";
                    m_nItemProduct = 1230;
                } else if (nCallCode == 203) {
                    PID = "0910084784";
                    m_nItemProduct = 1231;
                } else if (nCallCode == 207) {
                    PID = "0910084784";
                    m_nItemProduct = 1237;
                } else if (nCallCode == 212) {
                    PID = "0910095293";
                    m_nItemProduct = 1242;
                } else if (nCallCode == 215) {
                    PID = "0910084784";
                    m_nItemProduct = 1245;
                } else if (nCallCode == 228) {
                    PID = "0910084784";
                    m_nItemProduct = 1258;
                } else if (nCallCode == 230) {
                    PID = "0920063301";
                    m_nItemProduct = 32999;
                    m_strIgawAdbrix = "meta_9_33000_krw_dv";

                } else if (nCallCode == 231) {
                    PID = "0920073242";
                    m_nItemProduct = 1260;
                    m_strIgawAdbrix = "speclevel_pack";
                } else if (nCallCode == 232) {
                    PID = "0920073248";
                    m_nItemProduct = 1261;
                    m_strIgawAdbrix = "vaska_pack";
                } else if (nCallCode == 301) {
                    PID = "0910098056";          // 1000팩
                    m_nItemProduct = 6001;
                    m_strIgawAdbrix = "daily1000_pack_1000_krw";
                } else if (nCallCode == 302) {
                    PID = "0910098057";          // 2000팩
                    m_nItemProduct = 6002;
                    m_strIgawAdbrix = "daily2000_pack_2000_krw";
                } else if (nCallCode == 303) {
                    PID = "0910098058";          // 3000팩
                    m_nItemProduct = 6003;
                    m_strIgawAdbrix = "daily3000_pack_3000_krw";
                } else if(nCallCode == 5001) {
                    PID = "0910076531";
                    m_nItemProduct = 4998;
                    m_strIgawAdbrix = "thxgiving_coin_5000_krw";
                } else if(nCallCode == 5002) {
                    PID = "0910090717";
                    m_nItemProduct = 29998;
                    m_strIgawAdbrix = "thxgiving_coin_30000_krw";
                } else if(nCallCode == 5003) {
                    PID = "0910076531";
                    m_nItemProduct = 4999;
                    m_strIgawAdbrix = "thxgiving_pouch_5000_krw";
                } else if(nCallCode == 5004) {
                    PID = "0910076532";
                    m_nItemProduct = 9999;
                    m_strIgawAdbrix = "thxgiving_pouch_10000_krw";
                } else if(nCallCode == 5005) {
                    PID = "0910076533";
                    m_nItemProduct = 49999;
                    m_strIgawAdbrix = "thxgiving_pouch_50000_krw";
                } else if(nCallCode == 5006) {
                    PID = "0910076534";
                    m_nItemProduct = 99999;
                    m_strIgawAdbrix = "thxgiving_pouch_100000_krw";
                } else {
                    // Call codes with no table row fall back to the caller's values, even when
                    // item is null or empty or nItemProduct is 0; in that last case a success
                    // would report 0, the same value as a cancel.
                    PID = item;
                    m_nItemProduct=nItemProduct;
                }
        }



		// These values are stored after product resolution but still before payment, since the
		// confirmation step sends m_nOwnPurchase and m_nVersion and posts to m_strApiAddr.
		m_nOwnPurchase=nOwnPurchase;
		m_nIsRelease=nIsRelease;
		m_strApiAddr = strApiAddr;
		m_nVersion = nVersion;

		// Any nIsRelease below 1 swaps in a development-mode plugin for this and all later
		// payments on this instance, because nothing switches it back to release.
		if(m_nIsRelease<1) {
			mPlugin = IapPlugin.create(mContext, "development");
		}
		
    	// Payment starts only after every field above is set; the result comes back asynchronously
    	// through the listener.
    	requestPayment();
    }
 
    /**
     * Reports 0 to the engine, the shared result for user cancel, store error codes, parse
     * failures and a failed purchase start.
     */
    public void returnCancelResult() {
        safeUpdateGem(0);
    }
    
    /**
     * Confirms a store receipt with the game server off the calling thread and reports the item
     * code, -2, or a post-delivery event depending on the reply. The Handler is bound to the
     * calling thread's Looper, so that thread must have one; it is only used to show the error
     * toast.
     */
    public void returnConfirmResult(final String strReceiptId, final String strTxId) {
            final Handler handler = new Handler();
            // Network work runs on a new thread so the billing callback thread is not blocked
            // while Connect_Server waits.
            Thread th = new Thread(new Runnable() {    
            	@Override    
            	public void run() {    
            		// Form fields sent to the server, built from the fields requestPurchase
            		// stored; the order of insertion is the order passed to Connect_Server.
            		final List<Data_Request> postData = new ArrayList<Data_Request>();
            		postData.add(new Data_Request("userNo", String.valueOf(m_nUserNo)));
            		postData.add(new Data_Request("itemCode", String.valueOf(m_nItemProduct)));
            		postData.add(new Data_Request("type", "MARKET"));
            		postData.add(new Data_Request("orderId", strTxId));
            		postData.add(new Data_Request("receipt_data", strReceiptId));
            		postData.add(new Data_Request("udid", ""));			// Client는 빈 문자열을 포함한다.
            		postData.add(new Data_Request("ownPurchase", String.valueOf(m_nOwnPurchase)));
            		postData.add(new Data_Request("version", String.valueOf(m_nVersion)));
            		// The "delivery" field is added only when post delivery is enabled; otherwise
            		// it is absent rather than sent with another value.
            		if(m_bUsePostDelivery) {
            		    postData.add(new Data_Request("delivery", "post"));
            		}
            		// The call code goes along so entries that share a PID and item code can still
            		// be told apart.
            		postData.add(new Data_Request("nativeCode", String.valueOf(m_nCallCode)));

            		String strResult = Manager_Net.getInstance().Connect_Server(mContext, m_strApiAddr + "cash_log.php", postData, "POST");
            		try {
            			JSONObject jsonResult = null;
						// An unparseable or non-object reply throws JSONException and lands in the
						// catch below, which reports -2.
						jsonResult = new JSONObject(strResult);
                        // getInt throws when "r" is missing, so a reply without it is handled as a
                        // parse error rather than as a rejection.
                        int nResult = jsonResult.getInt("r");
						if(nResult == 1) {
							// A reply without "delivery" defaults to "immediate", so only an
							// explicit "post" from the server selects deferred delivery, whatever
							// the client requested.
							String strDelivery = jsonResult.optString("delivery", "immediate");
							// Writing the literal first makes the comparison null-safe.
							if("post".equals(strDelivery)) {
								safePostDelivery(m_nItemProduct, m_nCallCode);
							} else {
								safeUpdateGem(m_nItemProduct);
							}

							// Airbridge 결제 완료 이벤트 전송
							Cocos2dxActivity.getContext();
							// Event payload for the completed order: a top-level value and
							// currency plus a one-item product list, all built from m_nIgawPrice
							// and m_strItemId.
							Map<String, Object> result = new HashMap<String, Object>() {
								{
									put("value", m_nIgawPrice);
									put("currency", "KRW");	// 통화
									put("inAppPurchased", true);

									// Arrays.asList wraps the single product map in a fixed-size
									// list, with quantity 1 and position 1.
									put("products", Arrays.asList(new HashMap<String, Object>() {
										{
											put("productID", m_strItemId);
											put("name", m_strItemId);
											put("quantity", 1);
											put("currency", "KRW");		// 통화
											put("price", m_nIgawPrice);									//금액
											put("position", 1);
										}
									}));
								}
							};

							// The analytics event is sent only after the server accepted the
							// receipt and the engine was notified, so rejected or failed
							// confirmations are never tracked.
							Airbridge.trackEvent("airbridge.ecommerce.order.completed", result);
						} else {
							// Any "r" other than 1 counts as a server rejection and reports -2,
							// with no toast.
							safeUpdateGem(-2);
						}
					} catch (final JSONException e) {
						// The toast must be shown on the Handler's thread, since Toast needs a
						// Looper that this worker thread lacks; the -2 report is sent from that
						// posted task too, so it happens after the toast is queued.
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();

								safeUpdateGem(-2);
							}
						});
					}
            	}    
            });
   
            // As a daemon thread it does not keep the process alive if the app shuts down while
            // the server request is pending.
            th.setDaemon(true);
            th.start();
    }
}
