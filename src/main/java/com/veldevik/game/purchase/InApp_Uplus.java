/*
 * Runs an in-app purchase through the LguIAPLib base class and reports the outcome to
 * ActDragonVillage.InAppPurchaseUpdateGem. The constructor builds an IAPLibSetting around
 * mClientListener and initialises the library. requestPurchase maps an item name to a product ID
 * and an amount, and requestPayment then opens the library's purchase dialog. When the purchase
 * completes, the listener calls returnConfirmResult, which posts it to the game server on a
 * background thread. An error reports -1, and the other callbacks only show toasts or log.
 */
package com.veldevik.game.purchase;

import android.content.Context;
import android.widget.Toast;

import com.feelingk.lguiab.LguIAPLib;
import com.feelingk.lguiab.util.Logger;
import com.feelingk.lguiab.vo.IAPLibSetting;
import com.feelingk.lguiab.vo.ProductItemInfo;
import com.feelingk.lguiab.vo.UseItemInfo;
import com.veldevik.game.ActDragonVillage;
import com.veldevik.game.manager.Manager_Net;
import com.veldevik.game.object.Data_Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InApp_Uplus extends LguIAPLib
{
	private IAPLibSetting setting = null;
	
    private boolean serverType = true;													//True이면 운영(Real)/False 검수(SandBox)로 선택됨.
    /**
     * mBpIP stays null and mBpPort stays "0"; both are passed unchanged into IAPLibSetting.
     */
    private String mBpIP = null;
    private String mBpPort = "0";
        
	private Context mContext = null;
	
	private String AppID = "YOUR_UPLUS_APP_ID";
	private String PID = "";
	
	public int m_nItemProduct = 0;
	public int m_nUserNo = 0;
	
	public InApp_Uplus (Context nContext) 
	{
		mContext = nContext;
		
		// mClientListener is assigned by its field initializer, which runs before this constructor
		// body, so it is already non-null here. setting is kept because requestPayment passes it
		// again.
		setting = new IAPLibSetting(nContext, AppID, mBpIP, mBpPort, serverType, mClientListener);
		LguIAPLibInit(setting);
	}
	
	/**
	 * 구매요청
	 * param nUserNo : 유저 넘버
	 * param strItemId : 구입 아이템 명
	 */
	public void requestPurchase(int nUserNo, String strItemId)
	{
		m_nUserNo = nUserNo;
		
		// Uses the same item names and amounts as the other store's table, but a different set of
		// product IDs. An unmatched name leaves PID and m_nItemProduct at their previous values.
		if(strItemId.equals("gem10_3"))
		{
			PID = "Q02D10632911";
			m_nItemProduct = 10;
		} 
		else if(strItemId.equals("gem25_3"))
		{
			PID = "Q02D10632912";
			m_nItemProduct = 25;
		} 
		else if(strItemId.equals("gem70_3"))
		{
			PID = "Q02D10632913";
			m_nItemProduct = 70;
		} 
		else if(strItemId.equals("gem200_3"))
		{
			PID = "Q02D10632914";
			m_nItemProduct = 200;
		} 
		else if(strItemId.equals("gem400_3"))
		{
			PID = "Q02D10632915";
			m_nItemProduct = 400;
		} 
		else if(strItemId.equals("gem600_3"))
		{
			PID = "Q02D10632916";
			m_nItemProduct = 600;
		} 
		else if(strItemId.equals("gold100000_3"))
		{
			PID = "Q02D11251760";
			m_nItemProduct = 3000;
		} 
		else if(strItemId.equals("scenario1_3"))
		{
			PID = "Q02D11251761";
			m_nItemProduct = 1;
		} 
		else if(strItemId.equals("scenario2_3"))
		{
			PID = "Q02D11251762";
			m_nItemProduct = 2;
		} 
		else if(strItemId.equals("scenario3_3"))
		{
			PID = "Q02D11251763";
			m_nItemProduct = 3;
		} 
		
		// Opens the payment dialog at once. The result comes back only through mClientListener.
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
				
				// orderId and udid are always sent empty, and verify is always 1, so the UKEY and
				// TXID from the store never reach the server.
				List<Data_Request> requestList = new ArrayList<Data_Request>();
				requestList.add(new Data_Request("userNo", String.valueOf(m_nUserNo)));
				requestList.add(new Data_Request("itemCode", String.valueOf(m_nItemProduct)));
				requestList.add(new Data_Request("type", "MARKET"));
				requestList.add(new Data_Request("orderId", ""));
				requestList.add(new Data_Request("udid", strUDID));
				requestList.add(new Data_Request("verify", String.valueOf(1)));
				
				// Runs off the caller's thread because this call waits for the server's reply.
				strResult = Manager_Net.getInstance().Connect_Server(mContext, "http://api.shop.example/cash_log.php", requestList, "POST");
				
				try 
	    		{
	    			JSONObject jRecv = new JSONObject(strResult);
	    			int res = jRecv.getInt("r");
	    			
	    			// A reply of r == 1 credits m_nItemProduct, and any other value passes -2. A
	    			// reply that cannot be parsed, or has no "r" key, makes no update call.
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
		
		// As a daemon, the thread does not hold the process open.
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
		runOnUiThread(new Runnable()
        {
        	@Override
        	public void run() 
        	{
        		// Uses the AppID and PID from the latest requestPurchase and the setting built in
        		// the constructor. The two nulls are passed as they stand.
        		lguIABpopPurchaseDlg(mContext, AppID, PID, null, null, setting);
        	}
        });
    }
	
	/**
	 * Receives every library event. Only the purchase-complete and error callbacks change game
	 * state; the rest display or log.
	 */
	private LguIAPLib.OnClientListener mClientListener = new LguIAPLib.OnClientListener()
    {
		//구매 완료 이후 CallBack 메소드
        @Override
        public void lguIABonItemPurchaseComplete(String UKEY, String TXID)
        {
    	    // The server post starts on its own thread, and the toast with UKEY and TXID shows
    	    // while that post may still be running.
    	    returnConfirmResult();
    	    Toast toast = Toast.makeText(mContext, "onItemPurchase Complete!!! \n\nUKEY : "+ UKEY+"\nTXID : "+TXID, Toast.LENGTH_LONG);
            toast.show();
        }
        
        //구매 완료 또는 구현 결과를 확인 할 수 있는 단말의 정당한 사용자인지 확인 요청 CallBack 메소드
        @Override
        public void lguIABonBuyVerifyComplete(String UKEY, String TXID){
    	    // Verification only shows a toast and triggers no server post or amount update.
    	    Toast toast = Toast.makeText(mContext, "onBuyVerify Complete!!! \n\nUKEY : "+ UKEY+"TXID : "+TXID, Toast.LENGTH_LONG);
            toast.show();
        }
        
        //onError CallBack 메소드
        @Override
        public void lguIABonError(int ResultCode, int Status)
        {
            String temp= String.format("onError ResultCode=%d Status=%d",ResultCode,Status);
            Toast toast = Toast.makeText(mContext, temp, Toast.LENGTH_SHORT);
            toast.show();
    		// Reports -1 after showing the ResultCode and Status values.
    		ActDragonVillage.InAppPurchaseUpdateGem(-1);
        }
        
        //로그인 윈도 클릭 CallBack 메소드
        @Override
        public void lguIABonDlgClick()
        {
            Toast.makeText(mContext, "on click!",Toast.LENGTH_SHORT).show();
        }
        
        //아이템 조회 완료 CallBack 메소드
        @Override
        public boolean lguIABonItemQueryComplete()
        {
            Logger.i("onItemQuery Complete!!");
            // Always returns true, whatever the query found.
            return true;
        }
        
        //구매 취소 CallBack 메소드
        @Override
        public void lguIABonDlgPurchaseCancel() 
        {
            // A cancelled dialog only shows a toast and calls neither returnCancelResult nor
            // InAppPurchaseUpdateGem.
            String temp= "onDlgPurchaseCancel..!!";
            Toast toast = Toast.makeText(mContext, temp, Toast.LENGTH_SHORT);
            toast.show();
        }

        //단품 아이템 조회 CallBack 메소드
        @Override
        public void lguIABonItemUseQuery(UseItemInfo uinfo)
        {
        	String strOut = "";	
        	strOut = "value : ";
        	strOut += "ID :" + uinfo.getPid() + "\n" + "NAME: "+ uinfo.getProductName() + "\n"+ "COUNT: "+ uinfo.getCnt();
        	
            Toast toast = Toast.makeText(mContext, strOut, Toast.LENGTH_SHORT);
            toast.show();
        }
        
        //정기 아이템 권한 체크 CallBack 메소드
        @Override
        public void lguIABonItemAuthInfo(ProductItemInfo pinfo)
        {
        	String strOut = "";
        	strOut = "[endDate]\n";
        	// The end date is split by position: characters 0 to 3 form the year, 4 and 5 the
        	// month, and 6 and 7 the day. A string shorter than 8 characters throws
        	// StringIndexOutOfBoundsException.
        	strOut += ("year : " + pinfo.getEndDate().substring(0,4) + "\n");
        	strOut += ("month : " + pinfo.getEndDate().substring(4,6) + "\n");
        	strOut += ("day : " + pinfo.getEndDate().substring(6,8));
        	
        	
            Toast toast = Toast.makeText(mContext, strOut, Toast.LENGTH_SHORT);
            toast.show();
        }
        
        //정기 아이템 전체 조회 CallBack 메소드
        @Override
        public void lguIABonWholeQuery(List<ProductItemInfo> vec)
        {
            Logger.i("onWholeQuery!!");
            
        	String strOut = "";	
        	strOut = "value : ";
        	
        	// An empty list leaves the toast text as just "value : ".
        	for(ProductItemInfo data : vec)
        	{
        		strOut += (data.getPid() + " : "+ data.getProductName() + "\n");
        	}
        	
            Toast toast = Toast.makeText(mContext, strOut, Toast.LENGTH_SHORT);
            toast.show();
        }
    };
}
