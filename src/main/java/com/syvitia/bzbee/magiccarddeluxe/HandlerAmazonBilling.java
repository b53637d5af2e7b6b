/*
 * Handles Amazon in-app purchases: it takes billing requests from the message manager, calls
 * PurchasingService, has a payment server verify each receipt, and reports the outcome as a
 * MsgLocBillingResponse. initialize registers onRequestBilling for message 10015 and a purchasing
 * observer built around the AmazonIapManager that tracks receipts and their states. A request
 * reuses an unfulfilled receipt for the same SKU if one is held; otherwise it starts a new
 * purchase. Verification runs on a worker thread, which posts the server's JSON code to
 * IABHandler. IABHandler sets the receipt state, sends the response and notifies Amazon of
 * fulfillment.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.syvitia.bzbee.magiccarddeluxe.AmazonIapManager.PurchaseStatus;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocBillingRequest;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocBillingResponse;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocRoleInfo;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgMgr;
import com.syvitia.bzbee.magiccarddeluxe.utils.DeviceUtil;
import com.syvitia.bzbee.magiccarddeluxe.utils.NetTool;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HandlerAmazonBilling extends HandlerBilling {
		
	/**
	 * These values are matched against the "code" field the payment server returns, inside
	 * IABHandler.handleMessage. Any other value falls to the default branch.
	 */
	public static final int AMAZON_USER_ID_NULL = -1;
	public static final int PURCHASE_TOKEN_NULL = -2; 
	public static final int IGG_ID_NULL = -3;
	public static final int DATA_VALIDATION_FAILS = -4;
	
	public static final int INVALID_SKU = -7;
	public static final int RECEIPT_BLOCK = -97;
	public static final int FULFILLED_RECEIPT = -99;
	
	public static final int SUCCESS = 0;
	public static final int PURCHASE_TOKEN_ERR = 1;

	
	public static final String TAG = "HandlerAmazonBilling";	
	private static HandlerAmazonBilling s_Instance = new HandlerAmazonBilling();

	private MagicCardDeluxe m_Activity = null;

	private IABHandler iabHandler = null;
	private AmazonIapManager iapManager = null;
		
        public HandlerAmazonBilling()
        {
        // The no-argument Handler constructor binds to the looper of the thread that builds it,
        // here whichever thread first loads this class. That thread needs a looper, and
        // handleMessage later runs on it.
        iabHandler = new IABHandler();   
        }
		
	public static HandlerAmazonBilling getInstance() {
		return s_Instance;
	}

	/**
	 * Always returns true. iapManager is created only here, so onRequestBilling and
	 * purchaseAsyncTask depend on initialize having run first.
	 */
	public boolean initialize(MagicCardDeluxe activity)
	{				
		MsgMgr.getInstance().registerMessage(10015,
				this, "onRequestBilling");		
				
		m_Activity = activity;
		
		setupIAPOnCreate();
		
		return true;
	}
	
		
	private void setupIAPOnCreate() {
	     iapManager = new AmazonIapManager();
	     // The observer is constructed with the same manager instance that onRequestBilling and
	     // purchaseAsyncTask read receipts from.
	     final AmazonPurchasingObserver purchasingObserver = new AmazonPurchasingObserver(iapManager);
	 
	     Log.i(TAG, "onCreate: registering AppPurchasingObserver");
	     PurchasingService.registerListener(m_Activity.getApplicationContext(), purchasingObserver);
	}
	
	@Override
	public void onMsgLocRoleInfo(MsgLocRoleInfo msg)
	{	    
	    Log.i(TAG, "getAmazonPurchaseUpdates: call initiatePurchaseUpdatesRequest");
	    
	    // Purchase updates are requested only when environment check 4 passes; user data is
	    // requested on every role info message. With false, Amazon returns only updates since the
	    // previous call.
	    if(HandlerMisc.isEnvironment(4)){
	    	PurchasingService.getPurchaseUpdates(false);
	    }	    
	    PurchasingService.getUserData();
	}
		
	
	@Override
	public void onStart() {
	  }

	@Override
	public void onResume() {
		Log.i(TAG, "onResume: call initiateGetUserIdRequest");
	}
		
	@Override
	public void onRequestBilling(int msgId, RawDataInputStream dataReader) {
		
		MsgLocBillingRequest msg = new MsgLocBillingRequest(dataReader);
		Log.d(TAG, "onRequestBilling: itemid (" + msg.itemId + ")");		
		
		// If an unfulfilled receipt for this SKU is already held, it is resubmitted for
		// verification instead of opening a second purchase.
		Receipt receipt = iapManager.getUnfulfillReceipt(msg.itemId);		
		if(receipt != null)
		{
			purchaseAsyncTask(receipt, iapManager.getAmazonUserId());			
		}
		else
		{
			RequestId requestId = PurchasingService.purchase(msg.itemId);
			Log.d(TAG, "onRequestBilling: requestId (" + requestId.toString() + ")");
		}
			
	}
        
        /**
         * A null receipt returns silently. The post runs only while the manager still has an
         * unfulfilled receipt for the SKU. That receipt is marked FULFILLED before the thread
         * starts, and the handler later overwrites the state with whatever the server's code maps
         * to.
         */
        public void purchaseAsyncTask(Receipt receipt ,String amazonUserId) {	
    	    if (receipt == null) {
    	      return;
    	    }
    	    
    	    Receipt unfulfilledReceipt = iapManager.getUnfulfillReceipt(receipt.getSku());
    	    if(unfulfilledReceipt != null){
    	    	iapManager.setReceiptState(receipt.getReceiptId(), PurchaseStatus.FULFILLED);    	    	 
    	    	new Thread(new PurchaseAsyncTask(receipt, amazonUserId, DeviceUtil.getLocalMacAddress(m_Activity), DeviceUtil.getApkVersionName(m_Activity))).start();
    	    }
    	  }
	
	
	@Override
	public void terminate() {

	}
	
	

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
		
	
	/**
	 * Runs on a plain thread started by purchaseAsyncTask and hands its result to iabHandler, so
	 * state changes and responses happen on the handler's thread.
	 */
	private class PurchaseAsyncTask implements Runnable
        {
                Receipt receipt; 
                String amazonUserId;
                String deviceId;
                String clientVer;
                
                public PurchaseAsyncTask(Receipt receipt ,String amazonUserId, String deviceId, String clientVer){
                       this.receipt = receipt;
                       this.amazonUserId = amazonUserId;
                       this.deviceId = deviceId;
                       this.clientVer = clientVer;
                }
                
                public void run() {
                HashMap<String, String> paramMap = new HashMap<String, String>();
                // The SKU is sent under both sku and product_id, and the receipt id under both
                // receipt_id and purchase_token.
                paramMap.put("sku", receipt.getSku());
                paramMap.put("product_id", receipt.getSku());
                paramMap.put("amazon_user_id", amazonUserId);
                paramMap.put("receipt_id", receipt.getReceiptId() );
                paramMap.put("purchase_token", receipt.getReceiptId()  );
                paramMap.put("u_id", HandlerMisc.getInstance().getCurrentIggId());
                paramMap.put("device_id",  deviceId);
                paramMap.put("client_ver", clientVer);
                paramMap.put("v", "2");
                
                String strRef = "https://pay.example/amazon_mobile/callback.php?gameid=%s";
                String gameId = HandlerMisc.getGameId();
                // The game id fills the %s query parameter of the callback address.
                String strUrl = String.format(strRef, gameId);
                String result = NetTool.httpPost(strUrl, paramMap);
                
                try
                {
			 // If the response is not JSON or lacks "code" or "sn", the exception is only printed.
			 // No message reaches the handler, so there is no billing response and no fulfillment
			 // notice, and the receipt keeps the FULFILLED state set before the thread started.
			 JSONObject jsonObject = new  JSONObject(result);
			 String strCode = jsonObject.getString("code"); 
			 String purchaseToken = jsonObject.getString("sn");
			 
			 Message msg = new Message();
     			 Bundle data = new Bundle();
    			data.putString("code", strCode);
    			// The server's "sn" travels as receipt_id and becomes the token used both for
    			// setReceiptState and for notifyFulfillment.
    			data.putString("receipt_id", purchaseToken);
    			msg.setData(data);
                         iabHandler.sendMessage(msg);
                
                } catch (JSONException e)
               {
		  e.printStackTrace();
		}  
        }
        }
   
        @SuppressLint("HandlerLeak")
        class IABHandler extends Handler 
        {
        @Override
         public void handleMessage(Message msg)
        {
           super.handleMessage(msg);

             Bundle data = msg.getData();
             // The code arrives as a string; Integer.valueOf turns it back into one of the server
             // codes declared at the top.
             int intCode = Integer.valueOf(data.getString("code"));
             String purchaseToken = data.getString("receipt_id");
             // SUCCESS and FULFILLED_RECEIPT set FULFILLED, DATA_VALIDATION_FAILS sets UNKNOWN,
             // and every other case, the default included, sets UNAVAILABLE. Only SUCCESS responds
             // with status 0; each other branch responds with 1 and a message.
             switch (intCode) {
             case AMAZON_USER_ID_NULL:
             {
              String message = "amazon user id is null";
            Log.d(TAG, "handleMessage: " + message);
            iapManager.setReceiptState(purchaseToken, PurchaseStatus.UNAVAILABLE);    	    	
            MsgLocBillingResponse msgResponse = new MsgLocBillingResponse(1, message);
            MsgMgr.getInstance().sendMessage(msgResponse);          
        	 break;  
        	 }
            case INVALID_SKU:
            {
              String message = "invalid sku";
              iapManager.setReceiptState(purchaseToken, PurchaseStatus.UNAVAILABLE);    	    	
              MsgLocBillingResponse msgResponse = new MsgLocBillingResponse(1, message);
              MsgMgr.getInstance().sendMessage(msgResponse);          
              break;
            }

            case RECEIPT_BLOCK:
            {
               String message = "receipt block";
               iapManager.setReceiptState(purchaseToken, PurchaseStatus.UNAVAILABLE);    	    	
               MsgLocBillingResponse msgResponse = new MsgLocBillingResponse(1, message);
               MsgMgr.getInstance().sendMessage(msgResponse);          
               break;
            }

            case FULFILLED_RECEIPT:
            {
               String message = "receipt is fuliffed";
               iapManager.setReceiptState(purchaseToken, PurchaseStatus.FULFILLED);    	    	
               MsgLocBillingResponse msgResponse = new MsgLocBillingResponse(1, message);
               MsgMgr.getInstance().sendMessage(msgResponse);          
               break;
            }
        	
            case DATA_VALIDATION_FAILS:
            {
              String message = "data validation fails";
              iapManager.setReceiptState(purchaseToken, PurchaseStatus.UNKNOWN);    	    	
              MsgLocBillingResponse msgResponse = new MsgLocBillingResponse(1, message);
              MsgMgr.getInstance().sendMessage(msgResponse);          
              break;
            }
            
            case PURCHASE_TOKEN_NULL:
            { String message = "purchase token is null";
            Log.d(TAG, "handleMessage: " + message);
            iapManager.setReceiptState(purchaseToken, PurchaseStatus.UNAVAILABLE);    	    	
            MsgLocBillingResponse msgResponse = new MsgLocBillingResponse(1, message);
            MsgMgr.getInstance().sendMessage(msgResponse);          
        	 break;
            
            }
        	
            case  IGG_ID_NULL:
            {		
            	String message = "igg is null";
                Log.d(TAG, "handleMessage: " + message);
            	iapManager.setReceiptState(purchaseToken, PurchaseStatus.UNAVAILABLE);    	    	
            	MsgLocBillingResponse msgResponse = new MsgLocBillingResponse(1, message);
        		MsgMgr.getInstance().sendMessage(msgResponse);
            	break;
        	}

        	case  SUCCESS:
            {
            	iapManager.setReceiptState(purchaseToken, PurchaseStatus.FULFILLED);  
        		MsgLocBillingResponse msgResponse = new MsgLocBillingResponse(0, "");
        		MsgMgr.getInstance().sendMessage(msgResponse);
            	break;
        	}
            
            case   PURCHASE_TOKEN_ERR:
        	{
            	iapManager.setReceiptState(purchaseToken, PurchaseStatus.UNAVAILABLE);  
        		MsgLocBillingResponse msgResponse = new MsgLocBillingResponse(1, "Failed to parse token");
        		MsgMgr.getInstance().sendMessage(msgResponse);
        		break;
            }
            // Any unlisted code lands here. For example, a server code of 2 gives the message
            // "failed code=2".
            default:
           {
           } 
        	iapManager.setReceiptState(purchaseToken, PurchaseStatus.UNAVAILABLE);  
        	MsgLocBillingResponse msgResponse = new MsgLocBillingResponse(1, "failed code=" + intCode);
        	MsgMgr.getInstance().sendMessage(msgResponse);
        	break;
        }
        // Fulfillment is reported to Amazon after every branch, failures included, whenever the
        // token is non-empty. An empty sn skips the notice.
        if( purchaseToken.length() > 0)
            PurchasingService.notifyFulfillment(purchaseToken, FulfillmentResult.FULFILLED);
        	
       }
}

}
