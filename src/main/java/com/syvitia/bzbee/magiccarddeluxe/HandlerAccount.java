/*
 * Signs the user in with a Google account for the message layer. The singleton registers for login
 * request messages; each request records the account and starts a background token fetch, whose
 * outcome goes back through MsgMgr as a MsgLocPlatformLoginResponse. When the fetch needs user
 * action, a recovery activity is launched and no response is sent until onActivityResult either
 * retries with the recorded account or reports failure. initialize must run first, since both the
 * fetch and the recovery launch use the stored activity.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.syvitia.bzbee.magiccarddeluxe.msgs.IMsgHandler;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocPlatformLoginRequest;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocPlatformLoginResponse;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgMgr;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;

import java.io.IOException;

public class HandlerAccount extends IMsgHandler {

	 public static final int ACCOUNT_PICKER_REQUEST_CODE = 384763892;
	/**
	 * OAuth2 scope passed to getToken, so the token returned is for user profile access.
	 */
	private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";

	public static final String TAG = "HandlerAccount";

	/**
	 * Built when the class loads, so the singleton registers its handler once; any other instance
	 * made through the public constructor would call registerMessage again.
	 */
	private static HandlerAccount s_Instance = new HandlerAccount();

	private MagicCardDeluxe m_Activity = null;



	private String m_strAccountType = null;

	/**
	 * Account of the latest login request, reused when the recovery activity returns.
	 */
	private String m_LastLoginAccount;


	public HandlerAccount(){
		// The handler is given as a method-name string, which must match onLoginAccountRequest
		// below.
		MsgMgr.getInstance().registerMessage(10036, this, "onLoginAccountRequest");
	}

	public static HandlerAccount getInstance() {
		return s_Instance;
	}


	public boolean initialize(MagicCardDeluxe activity) {
		// The activity is stored for the token fetch and for launching the recovery screen.
		m_Activity = activity;
		String strAccounts = getAccounts(activity);
		DataLayer.setAccounts(strAccounts);
		return true;
	}

	public void terminate() {


	}


	public void onLoginAccountRequest(int msgId, RawDataInputStream dataReader)
	{
		MsgLocPlatformLoginRequest msg = new MsgLocPlatformLoginRequest(dataReader);

		// Stored before the task starts, so a later onActivityResult can retry the same account.
		m_LastLoginAccount = msg.m_account;
		doBackgroundLogin(msg.m_account);


	}

	public void onActivityResult(final int requestCode, final int resultCode,  final Intent data) {

		// requestCode is not checked, so any result routed here ends auth recovery: OK retries the
		// recorded account, and anything else sends a failure with null account and token.
		if(resultCode == Activity.RESULT_OK) {
			doBackgroundLogin(m_LastLoginAccount);
		}
		else {
			MsgLocPlatformLoginResponse msg = new MsgLocPlatformLoginResponse(MsgLocPlatformLoginResponse.RESULT_FAILED, null, null, "activity result failed");
	    	MsgMgr.getInstance().sendMessage(msg);
		}
	}

	public String getAccounts(Activity activity) {
		Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
		String strAccounts = new String();
		String strSpliter = new String();

		// Joins names with |, with no separator before the first: accounts a and b give a|b, and
		// no accounts give an empty string.
		for(int i=0;i<accounts.length;i++) {
			strAccounts += strSpliter;
			strAccounts += accounts[i].name;
			strSpliter = "|";
		}
		return strAccounts;
	}



	private void doBackgroundLogin(final String accountName) {

		// getToken blocks, so it runs on the AsyncTask's background thread, and the response
		// message is sent from that thread too.
		AsyncTask<Void, Void, Void> backgroundLoginTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				int result = MsgLocPlatformLoginResponse.RESULT_FAILED;
				String errorString  = "unknown";
				String token = "";

				boolean bUserCancel = false;
				try {
					// An empty name fails at once without calling getToken; only the exact empty
					// string is caught here.
					if ( "".equals(accountName)){
						result = MsgLocPlatformLoginResponse.RESULT_FAILED;
						errorString = "empty account name";
					}
					else{

						 token = GoogleAuthUtil.getToken(
								m_Activity,accountName, SCOPE);
						 result = MsgLocPlatformLoginResponse.RESULT_OK;
						 errorString = "success";
					}
		        }catch (GooglePlayServicesAvailabilityException playEx) {
		            // This exception is a kind of UserRecoverableAuthException and is caught
		            // first, so a Play services problem reports failure instead of launching a
		            // recovery screen.
		            Log.d(TAG, "GooglePlayServicesAvailabilityException error " + playEx.getMessage());
		            playEx.printStackTrace();

		            errorString = playEx.getMessage();
		            result = MsgLocPlatformLoginResponse.RESULT_FAILED;
		        } catch (UserRecoverableAuthException userAuthEx) {
		        	// Marks the fetch as waiting on the user, so the finally block sends nothing;
		        	// the answer comes after onActivityResult retries or fails.
		        	bUserCancel = true;
		            // Start the user recoverable action using the intent returned by
		            // getIntent()

		            m_Activity.startActivityForResult(
		            		userAuthEx.getIntent(),
		            		MagicCardDeluxe.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
		            userAuthEx.printStackTrace();
		            result = MsgLocPlatformLoginResponse.RESULT_FAILED;
		        } catch (GoogleAuthException authEx) {
		            // This is likely unrecoverable.
		            Log.d(TAG, "GoogleAuthException error " + authEx.getMessage());

		            authEx.printStackTrace();

		            errorString = authEx.getMessage();
		            result = MsgLocPlatformLoginResponse.RESULT_FAILED;
		        } catch (IllegalArgumentException argument) {
		        	Log.d(TAG, "IllegalArgumentException error ");
		            argument.printStackTrace();
		            errorString = argument.getMessage();
		            result = MsgLocPlatformLoginResponse.RESULT_FAILED;
		        } catch (IOException e) {
		        	Log.d(TAG, "IOException");
		            e.printStackTrace();

		            errorString = e.getMessage();
		            result = MsgLocPlatformLoginResponse.RESULT_FAILED;
		        } finally {
        			Log.d(TAG, "GooglePlusLoginActivity finish result=" + result);

		            // On the recovery path no response is sent here; every other outcome sends
		            // exactly one.
		            if(bUserCancel) {
		            	Log.d(TAG, "GooglePlusLoginActivity finish, user cancel");
		            	//do nothing
		            }
		            else {

		        		// An unexpected runtime exception still reaches this point and sends
		        		// RESULT_FAILED with errorString unknown and an empty token before it
		        		// propagates.
		        		MsgLocPlatformLoginResponse msg = new MsgLocPlatformLoginResponse(result, accountName, token, errorString);
		            	MsgMgr.getInstance().sendMessage(msg);
		            }

		        }
				return null;
			}
		};

		backgroundLoginTask.execute((Void) null);

	}


}
