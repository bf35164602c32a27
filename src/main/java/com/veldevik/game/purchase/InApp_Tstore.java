/*
 * Runs an in-app purchase through the store's IapPlugin and reports the outcome to
 * ActDragonVillage.InAppPurchaseUpdateGem. requestPurchase maps an item name to a store product ID
 * and an amount, keeps them in PID and m_nItemProduct, and then calls requestPayment. The plugin
 * callback then calls returnConfirmResult, which posts the purchase to the game server on a
 * background thread, or returnCancelResult. The callbacks read the instance fields, so they always
 * see whatever the latest requestPurchase stored.
 */
package com.veldevik.game.purchase;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.veldevik.game.ActDragonVillage;
import com.veldevik.game.manager.Manager_Net;
import com.veldevik.game.manager.Manager_Util;
import com.veldevik.game.object.Data_Request;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InApp_Tstore 
{
	private Context mContext = null;
	
	private String AppID = "YOUR_TSTORE_APP_ID";
	private String PID = "";
	/**
	 * Mode string handed to IapPlugin.getPlugin; it is read only once, in the constructor.
	 */
	private String pluginmonde = "release";
	
	/**
	 * Sent to the server as itemCode and passed to InAppPurchaseUpdateGem on success, e.g. gem70_3
	 * gives 70, gold100000_3 gives 3000 and scenario2_3 gives 2.
	 */
	public int m_nItemProduct = 0;
	public int m_nUserNo = 0;
	
	private IapPlugin	mPlugin;
	
	public InApp_Tstore (Context nContext) 
	{
		mContext = nContext;
		
		mPlugin = IapPlugin.getPlugin(mContext,pluginmonde);
	}
	
	/**
     * Free unused object 
     */
	@Override
	public void finalize() 
	{
		// Releases the plugin obtained in the constructor when the object is finalized.
		mPlugin.exit();
	}
	
	/**
	 * Purchase Request
	 * param nUserNo : 유저 넘버
	 * param strItemId : 구입 아이템 명
	 */
	public void requestPurchase(int nUserNo, String strItemId)
	{
		// Kept in a field because returnConfirmResult reads it later, after the asynchronous
		// payment callback.
		m_nUserNo = nUserNo;
		
		// An item name that matches none of these branches leaves PID and m_nItemProduct at their
		// previous values.
		if(strItemId.equals("gem10_3"))
		{
			PID = "0900525141";
			m_nItemProduct = 10;
		} 
		else if(strItemId.equals("gem25_3"))
		{
			PID = "0900525142";
			m_nItemProduct = 25;
		} 
		else if(strItemId.equals("gem70_3"))
		{
			PID = "0900525143";
			m_nItemProduct = 70;
		} 
		else if(strItemId.equals("gem200_3"))
		{
			PID = "0900525144";
			m_nItemProduct = 200;
		} 
		else if(strItemId.equals("gem400_3"))
		{
			PID = "0900635201";
			m_nItemProduct = 400;
		} 
		else if(strItemId.equals("gem600_3"))
		{
			PID = "0900635204";
			m_nItemProduct = 600;
		} 
		else if(strItemId.equals("gold100000_3"))
		{
			PID = "0910020788";
			m_nItemProduct = 3000;
		} 
		else if(strItemId.equals("scenario1_3"))
		{
			PID = "0910020789";
			m_nItemProduct = 1;
		} 
		else if(strItemId.equals("scenario2_3"))
		{
			PID = "0910020790";
			m_nItemProduct = 2;
		} 
		else if(strItemId.equals("scenario3_3"))
		{
			PID = "0910020791";
			m_nItemProduct = 3;
		} 
		
		requestPayment();
	}
	
	/**
	 * 구매가 성공적으로 끝났을 때 호출 되는 함수
	 * 서버에 구매 성공을 알리고 유저가 구입한 다이아 정보를 받음
	 */
	public void returnConfirmResult()
	{
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				String strResult = "";
				String strUDID = "";
				
				// orderId and udid are always sent empty, and verify is always 1.
				List<Data_Request> requestList = new ArrayList<Data_Request>();
				requestList.add(new Data_Request("userNo", String.valueOf(m_nUserNo)));
				requestList.add(new Data_Request("itemCode", String.valueOf(m_nItemProduct)));
				requestList.add(new Data_Request("type", "MARKET"));
				requestList.add(new Data_Request("orderId", ""));
				requestList.add(new Data_Request("udid", strUDID));
				requestList.add(new Data_Request("verify", String.valueOf(1)));
				
				// This is done on its own thread, so the network call does not block the thread
				// that received the payment callback.
				strResult = Manager_Net.getInstance().Connect_Server(mContext, "http://api.shop.example/cash_log.php", requestList, "POST");
				
				try 
	    		{
	    			JSONObject jRecv = new JSONObject(strResult);
	    			int res = jRecv.getInt("r");
	    			
	    			// A reply of r == 1 credits m_nItemProduct, and any other value passes -2. A
	    			// reply that is not JSON or has no "r" key lands in the catch block, which
	    			// makes no update call.
	    			if(res == 1)
	    			{
	    				ActDragonVillage.InAppPurchaseUpdateGem(m_nItemProduct);
	    			}
	    			else
	    			{
	    				ActDragonVillage.InAppPurchaseUpdateGem(-2);
	    			}
	    		} 
	    		catch (JSONException e) 
				{
					Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// As a daemon, the thread does not keep the process alive on its own.
		thread.setDaemon(true);
		thread.start();
    }
	
	
	/**
	 * 구매가 실패로 끝났을 때 호출 되는 함수
	 * 유저가 구입한 다이아수는 그대로 유지함
	 */
	public void returnCancelResult() 
	{
		// Passing 0 leaves the user's amounts unchanged.
		ActDragonVillage.InAppPurchaseUpdateGem(0);
	}
	
    
 	/**
 	 * 구매 결제 요청 함수
 	 */
	public void requestPayment()
    {
		String strParame = "";	
		// Builds the query "appid=<AppID>&product_id=<PID>" from the current fields.
		strParame = String.format("appid=%s&product_id=%s", AppID, PID);
		
		Bundle budle = mPlugin.sendPaymentRequest(strParame, 
                new IapPlugin.RequestCallback() {

					//결과값 정보를 받는 함수
                    @Override
                    public void onResponse(IapResponse data) {
                        // A null or empty response skips parsing and reports -1.
                        if (data != null && data.getContentLength() > 0) {
                        	Boolean bFlag = true;
                            try {
                                JSONObject r = new JSONObject(
                                        data.getContentToString());
                                JSONObject e = r.getJSONObject("result");
                                
                                // Only code "0000" confirms. The getString calls for receipt and
                                // txid throw a JSONException if either key is missing, which
                                // routes the purchase to cancel, and their values are not kept.
                                if ((e.getString("code")).equals("0000")) 
                                {
                                    e.getString("receipt");
                                    e.getString("txid");
                                    
                                    returnConfirmResult();
                                    return;
                                } 
                                else
                                {
                                	// Any other code shows the store's message if there is one,
                                	// then leaves the try with bFlag still true, so
                                	// returnCancelResult runs exactly once below.
                                	String strMsg = null;
                                	if (!e.isNull("message")) 
                                    {
										strMsg = e.getString("message");
										Manager_Util.toastShort(mContext, strMsg);
									}
                                }
                            } 
                            catch (JSONException e) 
                            {
                            	// Clearing bFlag stops the check after the catch from calling
                            	// returnCancelResult a second time.
                            	bFlag = false;
                            	returnCancelResult();
                            }
                            
                            if(bFlag) returnCancelResult();
                        } 
                        else 
                        {
                        	ActDragonVillage.InAppPurchaseUpdateGem(-1);
                        }
                        
                    }

					@Override
					public void onError(String paramString1, String paramString2,
							String paramString3) 
					{
						returnCancelResult();
					}
                });
        // A missing bundle or an empty "req.id" means the request was not started, so the purchase
        // is cancelled at once.
        String reqId = budle == null ? "" : budle.getString("req.id");
        if ((budle == null) || (reqId == null) || (reqId.length() == 0))
        {
        	returnCancelResult();
        }
    }
}
