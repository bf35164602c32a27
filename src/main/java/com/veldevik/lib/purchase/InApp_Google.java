/*
 * Runs one Google Play in-app purchase for the game and reports its outcome back to the game
 * engine. requestPurchase stores the buyer, item and reporting details on the instance and works
 * out the product number from the call code when none is given. It then gives the product ID to
 * the billing module and starts it. The callback built in the constructor later reads those same
 * fields: a consumed purchase is logged to the game server, whose JSON reply chooses server-side
 * or local delivery and triggers an Airbridge order event. Every outcome reaches the game through
 * safeUpdateGem or safePostDelivery, which move onto the Cocos2d-x GL thread when an activity
 * exists.
 */
package com.veldevik.lib.purchase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import co.ab180.airbridge.Airbridge;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams.Product;
import com.veldevik.lib.ActDragonVillage;
import com.veldevik.lib.VeldevikLog;
import com.veldevik.lib.manager.Manager_Net;
import com.veldevik.lib.object.Data_Request;
import com.veldevik.lib.purchase.util.BillingModule;
import com.veldevik.lib.purchase.util.BillingModuleCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields act as the state of the purchase in progress. requestPurchase writes them, and
 * the billing callbacks read them when the purchase finishes. The isPurchaseInProgress guard lets
 * only one purchase use them at a time.
 */
public class InApp_Google {
	// The helper object
	public BillingModule mBillingModule = null;

	public static final int RC_REQUEST = 10001;

	public static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	
	public String m_strItemId;
	public int m_nItemProduct = 0;
	public int m_nUserNo = 0;
	/**
	 * Stays -1 until the first requestPurchase call. It is passed unchanged to
	 * InAppPurchasePostDelivered when the server chooses post delivery.
	 */
	public int m_nCallCode = -1;
	public int m_nIgawPrice = 0;
	/**
	 * Sent to the server as the ownPurchase parameter. It keeps the default of 1 only until
	 * requestPurchase overwrites it.
	 */
	public int m_nOwnPurchase = 1;
	/**
	 * Only some call-code cases in requestPurchase assign this. Other cases, and a nonzero
	 * nItemProduct, leave it holding the value from an earlier request.
	 */
	public String m_strIgawAdbrix = "";
	public int m_nIsRelease = 1;
	/**
	 * Sent to the server as the version parameter, and also chosen by safeUpdateGem to decide on
	 * the thread hop. It is 0 before any request, so gem updates reported before the first
	 * purchase call the game directly.
	 */
	public int m_nVersion = 0;
	/**
	 * The script name "cash_log.php" is appended to this by plain string concatenation. The value
	 * must therefore already end with the separator that should come before the script name.
	 */
	public String m_strApiAddr = "";
	public double m_dPrice = 0.0;
	public boolean m_bIsWhiteListUser = false;
	public boolean m_bUsePostDelivery = false;
	
	Context mContext;
	
	/**
	 * Builds the billing callback first and then registers it. Any purchase or consume result
	 * delivered afterwards goes through the handlers below.
	 */
	public InApp_Google(Context context) {

		mContext = context;
		
		BillingModuleCallback billingCallback = new BillingModuleCallback() {
			@Override
			public void onStoreConnection(BillingModule billingModule, OpenStore openStore) {
			}

			@Override
			public void onCheckProduct(BillingModule BillingModule, CheckProduct checkProduct) {
			}

			@Override
			public void onPurchaseFinished(BillingModuleCallback.PurchaseProduct purchaseProduct, Purchase purchase) {
				// A user cancel is reported to the game as 0. This lets the game tell a cancel
				// apart from the negative failure codes.
				if (purchaseProduct == PurchaseProduct.PURCHASE_USER_CANCEL) {
					safeUpdateGem(0);
				} else {
					// Any other purchase result that arrives here is reported as -1.
					safeUpdateGem(-1);
				}
			}

			@Override
			public void onConsumeFinished(final BillingModuleCallback.ConsumeProduct consumeProduct, final String result, final String purchaseData) {
				String _url;
				if (consumeProduct == BillingModuleCallback.ConsumeProduct.CONSUME_OK) {
					VeldevikLog.d("result.isSuccess");

					// The parameters are gathered from the fields set by requestPurchase. If those
					// fields were changed between start and this callback, the server would
					// receive the new values.
					List<Data_Request> jsonParams = new ArrayList<Data_Request>();						
					jsonParams.add(new Data_Request("userNo", String.valueOf(m_nUserNo)));
					jsonParams.add(new Data_Request("itemCode", String.valueOf(m_nItemProduct)));
					jsonParams.add(new Data_Request("type", "MARKET"));
					jsonParams.add(new Data_Request("orderId", result));
					jsonParams.add(new Data_Request("receipt_data", purchaseData)); // receipt data
					jsonParams.add(new Data_Request("udid", ""));
					jsonParams.add(new Data_Request("ownPurchase", String.valueOf(m_nOwnPurchase)));
					jsonParams.add(new Data_Request("version", String.valueOf(m_nVersion)));
					// if server delivery is enabled, send "delivery: post" param to server
					if (m_bUsePostDelivery) {
						jsonParams.add(new Data_Request("delivery", "post"));
					}

					// The value returned by Connect_Server is treated as the raw response body and
					// parsed as JSON straight away.
					_url = Manager_Net.getInstance().Connect_Server(mContext, m_strApiAddr + "cash_log.php", jsonParams, "POST");

					try {	
						JSONObject json = new JSONObject(_url);

						// getInt throws JSONException when "r" is missing or not a number. That
						// case goes to the catch block and is reported as -2, the same as a server
						// refusal.
						if (json.getInt("r") == 1) {
							VeldevikLog.d("json.getInt(r) == 1");		
							// The product number itself is what gets delivered. For example, call
							// code 2 gives m_nItemProduct 70, so safeUpdateGem(70) runs when
							// delivery is local.
							final int gem = m_nItemProduct;
							// A reply without "delivery" defaults to "immediate". Any value other
							// than "post" also takes the local path through safeUpdateGem.
							final String code = json.optString("delivery", "immediate");
							if ("post".equals(code)) { // server delivery (post delivery)
								safePostDelivery(gem, m_nCallCode);
							} else { // client delivery (local delivery)
								safeUpdateGem(gem);
							}
							if(Cocos2dxActivity.getContext() != null)
							{
							}

							// Both this event and its one product entry use double-brace
							// initialisation, which creates anonymous HashMap subclasses. The
							// order value and the item price are both m_nIgawPrice, and the
							// currency is always KRW.
							Airbridge.trackEvent("airbridge.ecommerce.order.completed", new HashMap<String, Object>() {{
								put("value", m_nIgawPrice);
								put("currency", "KRW");
								put("inAppPurchased", true);

								// The product list always has exactly one entry, with quantity 1
								// and position 1. m_strItemId is used as both its product ID and
								// its name.
								HashMap<String, Object>[] eventItemHashArray = (HashMap<String, Object>[]) new HashMap[] {
									new HashMap<String, Object>() {{
										put("productID", m_strItemId);
										put("name", m_strItemId);
										put("quantity", 1);
										put("currency", "KRW");
										put("price", m_nIgawPrice);
										put("position", 1);
									}}
								};

								// Arrays.asList gives a fixed-size list view of the one-element
								// array.
								put("products", Arrays.asList(eventItemHashArray));
							}});
						} else {
							// A reply with r other than 1 reports -2. Nothing is delivered and no
							// Airbridge event is sent.
							VeldevikLog.d("json.getInt(r) != 1");                        
							safeUpdateGem(-2);
						}
					} catch (JSONException e) {
						VeldevikLog.d("json parsing error");
						// The parse error message is shown to the player as a short toast before
						// -2 is reported.
						Toast.makeText(mContext, e.getMessage(),Toast.LENGTH_SHORT).show();
						safeUpdateGem(-2);
					}

				} else {
					// When consumption did not succeed, the server is never contacted and the game
					// receives -2.
					VeldevikLog.d("!result.isSuccess()");
					safeUpdateGem(-2);
				}

				// Every consume outcome reaches this log line, whatever branch ran above.
				VeldevikLog.d("ends consumption flow");
			}
		};

		// Binds the shared BillingModule instance to the game activity and attaches this object's
		// callback. Without this step the handlers above would never be called.
		mBillingModule = BillingModule.getInstance().whereToUse(ActDragonVillage.GetActivity()).setBillingModuleCallback(billingCallback);

		// Extra billing log output is switched on only for debug builds of the game.
		if (ActDragonVillage.DEBUG) {
			BillingModule.getInstance().enableDebugLogging(true);
		}
	}

    /**
     * Reports a server-side delivery by queueing the call onto the Cocos2d-x GL thread, so the
     * game engine receives it on its own thread. With no activity, it falls back to calling
     * directly on the current thread.
     */
    final void safePostDelivery(final int gem, final int callCode) {

        Cocos2dxActivity activity = (Cocos2dxActivity)ActDragonVillage.GetActivity();
        if( activity != null ) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    ActDragonVillage.InAppPurchasePostDelivered(gem, callCode);
                }
            });
        }
        else {
            ActDragonVillage.InAppPurchasePostDelivered(gem, callCode);
        }
    }

	/**
	 * Reports a gem result to the game. A positive value is the delivered product number, 0 is a
	 * user cancel, -1 is another purchase failure, and -2 is a consume, server or parse failure.
	 */
	final void safeUpdateGem(final int gem) {

		Cocos2dxActivity activity = (Cocos2dxActivity)ActDragonVillage.GetActivity();
        // Clients older than version 2160 get the call at once on the callback's thread. For
        // example, version 2150 calls directly, while version 2160 or later goes through the GL
        // thread queue below.
        if(m_nVersion < 2160 ) {
            ActDragonVillage.InAppPurchaseUpdateGem(gem);
            return;
        }

		// This repeats the activity check in safePostDelivery, so newer clients without an
		// activity still receive the update directly.
		if( activity != null ) {
			activity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					ActDragonVillage.InAppPurchaseUpdateGem(gem);
				}
			});
		}
		else {
			ActDragonVillage.InAppPurchaseUpdateGem(gem);
		}
	}

	/**
	 * Shows a modal message with a single OK button whose null listener only dismisses the dialog.
	 * mContext must be able to host a dialog.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	/**
	 * Adds the "Error: " prefix and shows the message through alert.
	 */
	void complain(String message) {
		alert("Error: " + message);
	}

	/**
	 * Returns true for every request and result code without reading them or the Intent.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return true;
		
	}
	
	/**
	 * Synchronized, so concurrent callers check the in-progress flag and write the shared fields
	 * one at a time. The parameters stay in the fields until the callbacks finish reading them.
	 */
	public synchronized void requestPurchase(int nUserNo, int nCallCode, String strItemId, 
			int nIgawPrice, int nOwnPurchase, int nIsRelease, int nVersion, int nItemProduct, String strIgawAdbrix, 
			boolean bIsWhiteListUser, boolean bUsePostDelivery, String strApiAddr)
	{
		// already under purchase in progress
		// (to prevent accidental double-purchasing)
		if (mBillingModule.isPurchaseInProgress()) {
			// A call made while another purchase is running is dropped without any report to the
			// game. None of the fields change, and the running purchase keeps its data.
			return;
		}
		
		// These fields must be set before start below, because the billing callbacks read them
		// once the purchase completes.
		m_nUserNo = nUserNo;
		m_nCallCode = nCallCode;
		m_strItemId = strItemId;
		m_nIgawPrice = nIgawPrice;
		m_bIsWhiteListUser = bIsWhiteListUser;		
		m_bUsePostDelivery = bUsePostDelivery;
		int itemProduct = nItemProduct;

		// A nonzero nItemProduct is used as it is, and the call-code table is skipped. For
		// example, nItemProduct 1500 gives product 1500 whatever nCallCode is, and m_strIgawAdbrix
		// keeps its earlier value.
		if(itemProduct != 0) {
			m_nItemProduct = itemProduct;
		} else {
			// Runs only when nItemProduct is 0 and maps the call code to a product number. For
			// example, nCallCode 2 gives product 70 and the string "purchase_5000_krw".
			switch(nCallCode) {
				case 0 :
					m_nItemProduct = 10;
					m_strIgawAdbrix = "purchase_1000_krw";
					break;
				case 1 :
					m_nItemProduct = 25;
					m_strIgawAdbrix = "purchase_2000_krw";
					break;
				case 2 :
					m_nItemProduct = 70;				
					m_strIgawAdbrix = "purchase_5000_krw";
					break;
				case 3 :
					m_nItemProduct = 200;					
					m_strIgawAdbrix = "purchase_10000_krw";
					break;
				case 4 :
					m_nItemProduct = 400;				
					m_strIgawAdbrix = "purchase_20000_krw";
					break;
				case 5 :
					m_nItemProduct = 600;
					m_strIgawAdbrix = "purchase_30000_krw";
					break;
				case 6 :
					m_nItemProduct = 3000;					
					m_strIgawAdbrix = "scenario0_3000_krw";
					break;
				case 7 :
					// The literals 01, 02 and 03 are Java octal literals, equal to 1, 2 and 3.
					m_nItemProduct = 01;					
					m_strIgawAdbrix = "scenario1_3000_krw";
					break;
				case 8 :
					m_nItemProduct = 02;					
					m_strIgawAdbrix = "scenario2_3000_krw";
					break;
				case 9 :
					m_nItemProduct = 03;					
					m_strIgawAdbrix = "scenario3_5000_krw";
					break;
				case 10 :
					m_nItemProduct = 5000;					
					m_strIgawAdbrix = "monthly_5000_krw";
					break;
				case 11 :
					m_nItemProduct = 1000;	
					m_strIgawAdbrix = "dragon_1000_krw";
					break;
				case 12 :
					m_nItemProduct = 1050;					
					m_strIgawAdbrix = "purchase_50000_krw";
					break;
				case 13 :
					m_nItemProduct = 2250;					
					m_strIgawAdbrix = "purchase_100000_krw";
					break;
				case 14 :
					m_nItemProduct = 5001;					
					m_strIgawAdbrix = "monthlyR_5000_krw";
					break;
				case 15 :
					m_nItemProduct = 5002;					
					m_strIgawAdbrix = "monthlyP_10000_krw";
					break;
				case 16 :
					m_nItemProduct = 50001;					
					m_strIgawAdbrix = "dragon441_50000_krw";
					break;
				case 17 :
					m_nItemProduct = 50002;					
					m_strIgawAdbrix = "dragon442_50000_krw";
					break;
				case 18 :
					m_nItemProduct = 50003;					
					m_strIgawAdbrix = "dragon441_442_100000_krw";
					break;
				case 19 :
					m_nItemProduct = 10001;					
					m_strIgawAdbrix = "levelup_10000_krw";
					break;
				case 20 :
					m_nItemProduct = 10002;					
					m_strIgawAdbrix = "transcend_10000_krw";
					break;
				case 21 :
					m_nItemProduct = 10003;					
					m_strIgawAdbrix = "awaken_10000_krw";
					break;
				case 22 :
					m_nItemProduct = 4999;					
					m_strIgawAdbrix = "meta_5000_krw_dv";
					break;
				case 23 :
					m_nItemProduct = 9999;					
					m_strIgawAdbrix = "meta_10000_krw_dv";
					break;
				case 24 :
					m_nItemProduct = 49999;						
					m_strIgawAdbrix = "meta_50000_krw_dv";
					break;
				case 25 :
					m_nItemProduct = 99999;					
					m_strIgawAdbrix = "meta_100000_krw_dv";
					break;
				case 26 :
					m_nItemProduct = 1061;					
					m_strIgawAdbrix = "misteltein1_10000_krw";
					break;
				case 27 :
					m_nItemProduct = 1062;					
					m_strIgawAdbrix = "misteltein2_10000_krw";
					break;
				case 28 :
					m_nItemProduct = 1063;					
					m_strIgawAdbrix = "flagner_50000_krw";
					break;
				case 29 :
					m_nItemProduct = 1064;					
					m_strIgawAdbrix = "allin1_100000_krw";
					break;
				case 30 :
					m_nItemProduct = 1065;					
					m_strIgawAdbrix = "super_sale_3000_krw";
					break;
				case 31 :
					m_nItemProduct = 1066;					
					m_strIgawAdbrix = "mighty_att_10000_krw";
					break;
				case 32 :
					m_nItemProduct = 1067;					
					m_strIgawAdbrix = "strong_def_10000_krw";
					break;
				case 33 :
					m_nItemProduct = 1068;					
					m_strIgawAdbrix = "overwhelming_hp_10000_krw";
					break;
				case 34 :
					m_nItemProduct = 1069;					
					m_strIgawAdbrix = "trinity_100000_krw";
					break;
				case 35 :
					m_nItemProduct = 1070;					
					m_strIgawAdbrix = "lucky_july_3000_krw";
					break;
				case 36 :
					m_nItemProduct = 1071;					
					m_strIgawAdbrix = "starter_pkg_3000_krw";
					break;
				case 37 :
					m_nItemProduct = 1072;					
					m_strIgawAdbrix = "gem_pkg_5000_krw";
					break;
				case 38 :
					m_nItemProduct = 1073;					
					m_strIgawAdbrix = "awake_transc_30000_krw";
					break;
				case 39 :
					m_nItemProduct = 1074;					
					m_strIgawAdbrix = "leveling_10000_krw";
					break;
				case 40 :
					m_nItemProduct = 1075;					
					m_strIgawAdbrix = "eelos_pack";
					break;
				case 41 :
					m_nItemProduct = 1076;					
					m_strIgawAdbrix = "leveling_10000_krw";
					break;
				case 42 :
					m_nItemProduct = 1077;					
					m_strIgawAdbrix = "leveling_10000_krw";
					break;
				case 43 :
					m_nItemProduct = 5003;					
					m_strIgawAdbrix = "monthly_dia_5000_krw";
					break;
				case 44 :
					m_nItemProduct = 1078;					
					m_strIgawAdbrix = "premium_gem_30000_krw";
					break;
				case 45 :
					m_nItemProduct = 1079;					
					m_strIgawAdbrix = "champion_pack_50000_krw";
					break;
				case 46 :
					m_nItemProduct = 1080;					
					m_strIgawAdbrix = "new_friends_pack_10000_krw";
					break;
				case 47 :
					m_nItemProduct = 1081;					
					m_strIgawAdbrix = "enchant_pack_30000_krw";
					break;
				case 48 :
					m_nItemProduct = 1082;					
					m_strIgawAdbrix = "fashion_leader_pack_20000_krw";
					break;
				case 49 :
					m_nItemProduct = 1083;					
					m_strIgawAdbrix = "beginner_pack_30000_krw";
					break;
				case 50 :
					m_nItemProduct = 1084;					
					m_strIgawAdbrix = "diamond_pack_20000_krw";
					break;
				case 51 :
					m_nItemProduct = 1085;					
					m_strIgawAdbrix = "year_end_pack_30000_krw";
					break;	
				case 52 :
					m_nItemProduct = 1086;					
					m_strIgawAdbrix = "starter_v2_pack_3000_krw";
					break;	
				case 53 :
					m_nItemProduct = 1087;					
					m_strIgawAdbrix = "normal_gem_pack_10000_krw";
					break;	
				case 54 :
					m_nItemProduct = 1088;					
					m_strIgawAdbrix = "darkvain_pack_30000_krw";
					break;
				case 55 :
					m_nItemProduct = 1089;					
					m_strIgawAdbrix = "bloodytusk_pack_30000_krw";
					break;
				case 56 :
					m_nItemProduct = 1090;					
					m_strIgawAdbrix = "poisonriver_pack_30000_krw";
					break;
				case 57 :
					m_nItemProduct = 1091;					
					m_strIgawAdbrix = "rookie_pack_3000_krw";
					break;		
				case 58 :
					m_nItemProduct = 1092;					
					m_strIgawAdbrix = "master_pack_5000_krw";
					break;		
				case 59 :
					m_nItemProduct = 1093;					
					m_strIgawAdbrix = "umbra_pack_30000_krw";
					break;		
				case 60 :
					m_nItemProduct = 1094;					
					m_strIgawAdbrix = "speedwing_pack_20000_krw";
					break;		
				case 61 :
					m_nItemProduct = 1095;					
					m_strIgawAdbrix = "calmland_pack_20000_krw";
					break;		
				case 62 :
					m_nItemProduct = 1096;					
					m_strIgawAdbrix = "radiantsun_pack_20000_krw";
					break;		
				case 63 :
					m_nItemProduct = 1097;					
					m_strIgawAdbrix = "awake_pack_20000_krw";
					break;		
				case 64 :
					m_nItemProduct = 1098;					
					m_strIgawAdbrix = "transc_pack_20000_krw";
					break;		
				case 65 :
					m_nItemProduct = 1099;					
					m_strIgawAdbrix = "bilzzard_pack_20000_krw";
					break;		
				case 66 :
					m_nItemProduct = 1100;					
					m_strIgawAdbrix = "darkknight_pack_20000_krw";
					break;		
				case 67 :
					m_nItemProduct = 1101;					
					m_strIgawAdbrix = "ender_pack_20000_krw";
					break;		
				case 68 :
					m_nItemProduct = 1102;					
					m_strIgawAdbrix = "gust_pack_5000_krw";
					break;		
				case 69 :
					m_nItemProduct = 1103;					
					m_strIgawAdbrix = "sharptale_pack_5000_krw";
					break;		
				case 70 :
					m_nItemProduct = 1104;					
					m_strIgawAdbrix = "whitethunder_pack_5000_krw";
					break;		
				case 71 :
					m_nItemProduct = 1105;					
					m_strIgawAdbrix = "revenant_pack_20000_krw";
					break;		
				case 72 :
					m_nItemProduct = 1106;					
					m_strIgawAdbrix = "evildawn_pack_20000_krw";
					break;		
				case 73 :
					m_nItemProduct = 1107;					
					m_strIgawAdbrix = "igna_pack_20000_krw";
					break;		
				case 74 :
					m_nItemProduct = 1108;					
					m_strIgawAdbrix = "citael_pack_50000_krw";
					break;		
				case 75 :
					m_nItemProduct = 1109;					
					m_strIgawAdbrix = "phagos_pack_20000_krw";
					break;		
				case 76 :
					m_nItemProduct = 1110;					
					m_strIgawAdbrix = "galaxia_pack_20000_krw";
					break;		
				case 77 :
					m_nItemProduct = 1111;					
					m_strIgawAdbrix = "drink_package_10000_krw";
					break;		
				case 78 :
					m_nItemProduct = 1112;					
					m_strIgawAdbrix = "jinawakening_package_30000_krw";
					break;		
				case 79 :
					m_nItemProduct = 1113;					
					m_strIgawAdbrix = "hurricane_package_20000_krw";
					break;		
				case 80 :
					m_nItemProduct = 1114;					
					m_strIgawAdbrix = "enturath_package_30000_krw";
					break;		
				case 81 :
					m_nItemProduct = 1115;					
					m_strIgawAdbrix = "mneia_package_30000_krw";
					break;		
				case 82 :
					m_nItemProduct = 1116;					
					m_strIgawAdbrix = "asili_package_20000_krw";
					break;		
				case 83 :
					m_nItemProduct = 1117;					
					m_strIgawAdbrix = "withme_package_10000_krw";
					break;		
				case 84 :
					m_nItemProduct = 1118;					
					m_strIgawAdbrix = "gem_normal_package_4000_krw";
					break;		
				case 85 :
					m_nItemProduct = 1119;					
					m_strIgawAdbrix = "gem_advence_package_10000_krw";
					break;		
				case 86 :
					m_nItemProduct = 1120;					
					m_strIgawAdbrix = "gem_premium_package_20000_krw";
					break;		
				case 87 :
					m_nItemProduct = 1121;					
					m_strIgawAdbrix = "maldek_package_20000_krw";
					break;		
				case 88 :
					m_nItemProduct = 1122;					
					m_strIgawAdbrix = "stra_package_20000_krw";
					break;		
				case 89 :
					m_nItemProduct = 1123;					
					m_strIgawAdbrix = "animala_package_20000_krw";
					break;		
				case 90 :
					m_nItemProduct = 1124;					
					m_strIgawAdbrix = "sullivan_package_20000_krw";
					break;
				// From here on, many cases set only the product number. m_strIgawAdbrix keeps
				// whatever an earlier request assigned.
				case 91 :
				    m_nItemProduct = 1125;
				    break;
				case 92 :
				    m_nItemProduct = 1126;
				    break;
				case 93 :
				    m_nItemProduct = 1127;
				    break;
				case 94 :
				    m_nItemProduct = 1128;
				    break;
				case 95 :
				    m_nItemProduct = 1129;
				    break;
				case 96 :
				    m_nItemProduct = 1130;
				    break;
				case 97 :
				    m_nItemProduct = 1131;
				    break;
				case 98 :
				    m_nItemProduct = 1132;
				    break;
				case 99 :
				    m_nItemProduct = 1133;
				    break;
				case 100 :
				    m_nItemProduct = 1134;
				    break;
				case 101 :
				    m_nItemProduct = 1135;
				    break;
				case 102 :
				    m_nItemProduct = 1136;
				    break;
				case 103 :
				    m_nItemProduct = 1137;
				    break;
				case 104 :
				    m_nItemProduct = 1138;
				    break;
				case 105 :
				    m_nItemProduct = 1139;
				    break;
				case 106 :
				    m_nItemProduct = 1140;
				    break;
				case 107 :
				    m_nItemProduct = 1141;
				    break;
				case 108 :
				    m_nItemProduct = 1142;
				    break;
				case 109 :
				    m_nItemProduct = 1143;
				    break;
				case 110 :
				    m_nItemProduct = 1144;
				    break;
				case 111 :
				    m_nItemProduct = 1145;
				    break;
				case 112 :
				    m_nItemProduct = 1146;
				    break;
				case 113 :
				    m_nItemProduct = 1147;
					break;
				// The codes jump from 113 to 118. Call codes 114 to 117 therefore reach the
				// default branch.
				case 118 :
				    m_nItemProduct = 1152;
				    break;
				case 119 :
				    m_nItemProduct = 1153;
				    break;
				case 120 :
				    m_nItemProduct = 1154;
				    break;
				case 121 :
				    m_nItemProduct = 1155;
					break;
				case 122 :
					m_nItemProduct = 1156;
					break;
				case 123 :
					m_nItemProduct = 1157;
					break;
				case 124 :
					m_nItemProduct = 1158;
					break;
				case 125 :
					m_nItemProduct = 1159;
					break;
				case 126 :
					m_nItemProduct = 1160;
					m_strIgawAdbrix = "meta_6_3000_krw_dv";
					break;
				case 127 :
                    m_nItemProduct = 1161;
                    m_strIgawAdbrix = "meta_7_22000_krw_dv";
				    break;
				case 128 :
				    m_nItemProduct = 1162;
				    m_strIgawAdbrix = "meta_8_11000_krw_dv";
				    break;
				case 129 :
					m_nItemProduct = 1163;
					m_strIgawAdbrix = "leovector_33000_krw_dv";
				    break;
				case 130 :
					// Different call codes can share one product number. Case 130 gives 49999,
					// like case 24, and case 131 gives 9999, like case 23.
					m_nItemProduct = 49999;
					m_strIgawAdbrix = "meta_3_55000_krw_dv";
					break;
				case 131 :
					m_nItemProduct = 9999;
					m_strIgawAdbrix = "meta_2_12000_krw_dv";
					break;
				case 132 :
					m_nItemProduct = 1164;
					break;
				case 133 :
					m_nItemProduct = 1165;
					break;
				case 134 :
					m_nItemProduct = 1166;
					break;
				case 135 :
					m_nItemProduct = 1167;
					break;
				case 136 :
					m_nItemProduct = 1168;
					break;
				case 137 :
					m_nItemProduct = 1169;
					break;
				case 138 :
					m_nItemProduct = 1170;
					break;
				case 139 :
					m_nItemProduct = 1171;
					break;
				case 140 :
					m_nItemProduct = 1172;
					break;
				case 141 :
					m_nItemProduct = 1173;
					break;
				case 142 :
					m_nItemProduct = 1174;
					break;
				case 143 :
					m_nItemProduct = 1175;
					break;
				case 144 :
					m_nItemProduct = 1176;
					break;
				case 145 :
					m_nItemProduct = 1177;
					break;
				case 146 :
					m_nItemProduct = 1178;
					break;
				case 147 :
					m_nItemProduct = 1179;
					break;
				case 148 :
					m_nItemProduct = 1180;
					break;
				case 149 :
					m_nItemProduct = 1181;
					break;
				case 150 :
					m_nItemProduct = 1182;
					break;
				case 151 :
					m_nItemProduct = 1183;
					break;
				case 152 :
					m_nItemProduct = 1184;
					break;
				case 153 :
					m_nItemProduct = 1185;
					break;
				case 154 :
					m_nItemProduct = 1186;
					break;
				case 155 :
					m_nItemProduct = 1187;
					break;
				case 156 :
					m_nItemProduct = 1188;
					break;
				case 157 :
					m_nItemProduct = 1189;
					break;
				case 158 :
					m_nItemProduct = 1190;
					break;
				case 159 :
					m_nItemProduct = 1191;
					break;
				case 160 :
					m_nItemProduct = 1192;
					break;
				case 161 :
					m_nItemProduct = 1193;
					break;
				case 162 :
					m_nItemProduct = 1194;
					break;
				case 163 :
					m_nItemProduct = 1195;
					break;
				case 164 :
					m_nItemProduct = 1196;
					break;
				case 165 :
					m_nItemProduct = 1197;
					break;
				case 166 :
					m_nItemProduct = 1198;
					break;
				case 167 :
					m_nItemProduct = 1199;
					break;
				case 168 :
					m_nItemProduct = 1200;
					break;
				case 169 :
					m_nItemProduct = 1201;
					break;
				case 170 :
					m_nItemProduct = 1202;
					break;
				case 171 :
					m_nItemProduct = 1203;
					break;
				case 172 :
					m_nItemProduct = 4999;
					break;
				case 173 :
					m_nItemProduct = 9999;
					break;
				case 174 :
					m_nItemProduct = 49999;
					break;
				case 175 :
					m_nItemProduct = 99999;
					break;
				case 176 :
					m_nItemProduct = 1204;
					break;
				case 177 :
					m_nItemProduct = 1205;
					break;
				case 178 :
					m_nItemProduct = 1206;
					break;
				case 179 :
					m_nItemProduct = 1207;
					break;
				case 180 :
					m_nItemProduct = 1208;
					break;
				case 181 :
					m_nItemProduct = 1209;
					break;
				case 182 :
					m_nItemProduct = 1210;
					break;
				case 183 :
					m_nItemProduct = 1211;
					break;
				case 184 :
					m_nItemProduct = 1212;
					break;
				case 185 :
					m_nItemProduct = 1213;
					break;
				case 186 :
					m_nItemProduct = 1214;
					break;
				case 187 :
					m_nItemProduct = 1215;
					break;
				case 188 :
					m_nItemProduct = 1216;
					break;
				case 189 :
					m_nItemProduct = 1217;
					break;
				case 190 :
					m_nItemProduct = 1218;
					break;
				case 191 :
					m_nItemProduct = 1219;
					break;
				case 192 :
					m_nItemProduct = 1220;
					break;
				case 193 :
					m_nItemProduct = 1221;
					break;
				case 194 :
					m_nItemProduct = 1222;
					break;
				case 195 :
					m_nItemProduct = 1223;
					break;
				case 196 :
					m_nItemProduct = 1224;
					break;
				case 197 :
					m_nItemProduct = 1225;
					break;
				case 198 :
					m_nItemProduct = 1226;
					break;
				case 199 :
					m_nItemProduct = 1227;
					break;
				case 200 :
					m_nItemProduct = 1228;
					break;
				case 201 :
					m_nItemProduct = 1229;
					break;
				case 202 :
					m_nItemProduct = 1230;
					break;
				case 203 :
					m_nItemProduct = 1231;
					break;
				case 204 :
					m_nItemProduct = 1232;
					break;
				case 205 :
					// From this case on, each product number is 1030 higher than its call code.
					// For example, 205 maps to 1235.
					m_nItemProduct = 1235;
					break;
				case 206 :
					m_nItemProduct = 1236;
					break;
				case 207 :
					m_nItemProduct = 1237;
					break;
				case 208 :
					m_nItemProduct = 1238;
					break;
				case 209 :
					m_nItemProduct = 1239;
					break;
				case 210 :
					m_nItemProduct = 1240;
					break;
				case 211 :
					m_nItemProduct = 1241;
					break;
				case 212 :
					m_nItemProduct = 1242;
					break;
				case 213 :
					m_nItemProduct = 1243;
					break;
				case 214 :
					m_nItemProduct = 1244;
					break;
				case 215 :
					m_nItemProduct = 1245;
					break;
				case 216 :
					m_nItemProduct = 1246;
					break;
				case 217 :
					m_nItemProduct = 1247;
					break;
				case 218 :
					m_nItemProduct = 1248;
					break;
				case 219 :
					m_nItemProduct = 1249;
					break;
				case 220 :
					m_nItemProduct = 1250;
					break;
				case 221 :
					m_nItemProduct = 1251;
					break;
				case 222 :
					m_nItemProduct = 1252;
					break;
				case 223 :
					m_nItemProduct = 1253;
					break;
				case 224 :
					m_nItemProduct = 1254;
					break;
				case 225 :
					m_nItemProduct = 1255;
					break;
				case 226 :
					m_nItemProduct = 1256;
					break;
				case 227 :
					m_nItemProduct = 1257;
					break;
				case 228 :
					m_nItemProduct = 1258;
					break;
				case 229 :
					m_nItemProduct = 1259;
					break;
				case 230 :
					m_nItemProduct = 32999;
					m_strIgawAdbrix = "meta_9_33000_krw_dv";
					break;
				case 231 :
					m_nItemProduct = 1260;
					m_strIgawAdbrix = "speclevel_pack";
					break;
				case 232 :
					m_nItemProduct = 1261;
					m_strIgawAdbrix = "vaska_pack";
					break;
				// Call codes 301 to 303 and 5001 to 5006 form separate ranges outside the
				// numbering above them.
				case 301 :
					m_nItemProduct = 6001;
					m_strIgawAdbrix = "daily1000_pack_1000_krw";
					break;
				case 302 :
					m_nItemProduct = 6002;
					m_strIgawAdbrix = "daily2000_pack_2000_krw";
					break;
				case 303 :
					m_nItemProduct = 6003;
					m_strIgawAdbrix = "daily3000_pack_3000_krw";
					break;
				case 5001 :
					m_nItemProduct = 4998;
					m_strIgawAdbrix = "thxgiving_coin_5000_krw";
					break;
				case 5002 :
					m_nItemProduct = 29998;
					m_strIgawAdbrix = "thxgiving_coin_30000_krw";
					break;
				case 5003 :
					m_nItemProduct = 4999;
					m_strIgawAdbrix = "thxgiving_pouch_5000_krw";
					break;
				case 5004 :
					m_nItemProduct = 9999;
					m_strIgawAdbrix = "thxgiving_pouch_10000_krw";
					break;
				case 5005 :
					m_nItemProduct = 49999;
					m_strIgawAdbrix = "thxgiving_pouch_50000_krw";
					break;
				case 5006 :
					m_nItemProduct = 99999;
					m_strIgawAdbrix = "thxgiving_pouch_100000_krw";
					break;
				default :
					// In this branch itemProduct is always 0, so any call code without a case
					// gives product 0. That 0 is then sent to the server as itemCode.
					m_nItemProduct = itemProduct;
					break;
			}
		}

		// These fields are assigned after the lookup but still before start. This keeps m_nVersion
		// in place for safeUpdateGem and the server parameters before any callback can fire.
		m_nOwnPurchase = nOwnPurchase;
		m_nIsRelease = nIsRelease;
		m_strApiAddr = strApiAddr;
		m_nVersion = nVersion;

		ArrayList<Product> contentsList = new ArrayList<>();
		// Only one product is queried, using strItemId as the Play product ID and the one-time
		// in-app product type.
		contentsList.add(Product.newBuilder().setProductId(strItemId).setProductType(BillingClient.ProductType.INAPP).build());

		// The item ID is passed both inside the list and on its own. Both come from strItemId, so
		// they always match.
		BillingModule.getInstance().setContentsList(contentsList, strItemId);

		// Begins the billing flow. The outcome comes back later through onPurchaseFinished or
		// onConsumeFinished, not as a return value.
		mBillingModule.start();
	}

}
