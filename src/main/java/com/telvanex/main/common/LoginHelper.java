/*
 * Keeps account settings as rows keyed by jid in the account content provider, and rebuilds a
 * session by posting credentials to the SNS login check and then logging in to XMPP.
 * saveLoginSettings writes a row on a pooled thread and prunes older rows for the same account and
 * server. restoreInstanceState returns at once when AppManager already holds settings; otherwise
 * it rebuilds them from the stored row, logs in, saves the refreshed settings and reports the
 * outcome through IRestoreInstanceState.
 */
package com.telvanex.main.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.log.LogHelper;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.core.xmpp.IWeCoreService;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.main.WeApp;
import com.telvanex.main.data.AccountProvider;
import com.telvanex.main.data.GlobalDB;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.model.LoginSettings;
import com.telvanex.main.service.MainService;

import org.json.JSONObject;

public class LoginHelper {
	/**
	 * Outcome of restoreInstanceState; it may be invoked on the caller's thread when settings are
	 * already loaded, or later from background work.
	 */
	public static interface IRestoreInstanceState{
		public void onSuccess();
		public void onFailure();
	}
	
	public static interface ISaveCall{
		public void onSaved();
	}
	
	/**
	 * Builds the login-check form and posts it; the reply is delivered to httpResponse.
	 * clientdatetime is epoch milliseconds.
	 */
	public static void loginSNS(Context context, String loginAccount, String pwd, LoginSettings oldLoginSettings, IHttpResponse httpResponse){
		//登录SNS
		TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        DsParam.Factory factory = new DsParam.Factory();
		factory.add("login_account", loginAccount);
		factory.add("password", pwd);
		factory.add("comefrom", "01");
		factory.add("datascope", "all");
		factory.add("clientdatetime", String.valueOf(System.currentTimeMillis()));
		factory.add("ipaddress", WeUtils.getLocalIpAddress());
		factory.add("deviceid", mTelephonyMgr.getDeviceId());
		factory.add("devicemodel", Build.MODEL);
		factory.add("appid", ConstManager.getInstance(context).getConst("APPID"));
		if (oldLoginSettings != null) {
			
			// Portal id and version are sent, with rostercache "1", only when the old settings
			// have the roster cache flag "1" and still hold a portal config; e.g. flag "1" with an
			// empty config XML sends blanks and "0".
			if ("1".equals(oldLoginSettings.getRosterCache()) && !WeUtils.isEmptyOrNull(oldLoginSettings.getPortalConfigXml())) {
				factory.add("portalid", oldLoginSettings.getPortalId());
				factory.add("portalversion", oldLoginSettings.getPortalConfigVersion());
				factory.add("rostercache", "1");
			} else {
				factory.add("portalid", "");
				factory.add("portalversion", "");
				factory.add("rostercache", "0");
			}
				
		} else {
			factory.add("portalid", "");
			factory.add("portalversion", "");
			factory.add("rostercache", "0");
		}
		
		RestClientHelper.post(factory.create(), "/interface/logincheck", httpResponse);
	}
	
	/**
	 * With a null service nothing happens and nothing is reported; a RemoteException is printed
	 * and swallowed.
	 */
	public static void loginIM(IWeCoreService service, LoginSettings ls){
		//登录XMPP
		if(service != null){
			try {
				// The DES value is the preferred XMPP credential; the login password is used only
				// when it is empty or null.
				String s = WeUtils.isEmptyOrNull(ls.getDes()) ? ls.getLoginPassword() : ls.getDes();
				service.loginXmpp(ls.getJid(), s, ls.getImServerHost(), ls.getImServerPort());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The row is addressed by appending the jid to the account content URI.
	 */
	public static void deleteLoginSettings(String id){
		Uri uriId = Uri.withAppendedPath(AccountProvider.CONTENT_URI_ACCOUNT, id);
		GlobalDB.getInstance(WeApp.get()).delete(uriId, null, null, null);
	}

    /**
     * Upserts the settings as the row whose _id is the jid, on a cached pool thread, so it returns
     * before anything is written; saveCall, if non-null, fires only after older rows are pruned.
     */
    public static void saveLoginSettings(final LoginSettings ls, final ISaveCall saveCall){
		ThreadPoolHelper.getInstance().execInCached(new Runnable() {
			@Override
			public void run() {
				// 保存账号信息到本地
				ContentValues values = new ContentValues();
				values.put("_id", ls.getJid());
				values.put("login_account", ls.getLoginAccount());
				values.put("login_password", ls.getLoginPassword());
				values.put("account_data", ls.getLoginData());
				values.put("server", ls.getServer());

				// 自定义设置
				values.put("voice_prompt", ls.isVoicePrompt());
				values.put("vibrator_prompt", ls.isVibratorPrompt());
				values.put("msg_notice_prompt",
						ls.isMsgNoticePrompt() ? "1" : "0");
				values.put("msg_detail_prompt",
						ls.isMsgDetailPrompt() ? "1" : "0");
				values.put("last_time", System.currentTimeMillis());
				values.put("login_from", ls.isFaFaLogin() ? "1" : "0");
				values.put("frist_login", ls.isFristLoging() ? "1": "0");
				values.put("portal_id", ls.getPortalId());
				// Derived rather than copied: "1" exactly when a portal config XML is present.
				// Restore reads it back into the settings, and loginSNS uses it to decide whether
				// to send the cached portal id and version.
				values.put("rostercache", WeUtils.isEmptyOrNull(ls.getPortalConfigXml()) ? "0" : "1");
				final GlobalDB globalDB = GlobalDB.getInstance(WeApp.get());
				final Uri uriId = Uri.withAppendedPath(AccountProvider.CONTENT_URI_ACCOUNT, ls.getJid());

				// 保存登录信息到本地
				Cursor cursor = globalDB.query(uriId, null, null, null, null);
				// No row for this jid yet means insert, otherwise update in place; both callbacks
				// then run the same pruning and notification.
				if (cursor.getCount() == 0) {
					globalDB.insert(AccountProvider.CONTENT_URI_ACCOUNT, values, new GlobalDB.IAdd() {
						@Override
						public void insertSuccess(Uri insertUri) {
							//遍历，删除其它account记录
							Cursor c = globalDB.query(AccountProvider.CONTENT_URI_ACCOUNT, 
									AccountProvider.getAccountProjections(), 
									"login_account=?", 
									new String[]{ls.getLoginAccount()}, 
									null);
			            	// Removes other rows of the same login account on the same server and
			            	// keeps the current jid. E.g. account a saved as J1 on server S and
			            	// now as J2 on S: the J1 row is deleted, while a J3 row on server T is
			            	// kept.
			            	if(c.getCount() >= 1 && c.moveToFirst()){
			            		do{
			            			String jid = c.getString(c.getColumnIndex("_id"));
			            			String server = c.getString(c.getColumnIndex("server"));
			            			if(!ls.getJid().equals(jid) && ls.getServer().equals(server)){
			            				deleteLoginSettings(jid);
			            			}
			            		} while (c.moveToNext());
			            	}
			            	try {
								// The outer lookup cursor stays open until this callback runs and
								// is closed here with the pruning cursor.
								cursor.close();
								c.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
							if(ls.getPortalId() != null){
								
							}
							
							if(saveCall != null){
								saveCall.onSaved();
							}
						}
					});
				} else {
					globalDB.update(uriId, values, null, null, new GlobalDB.IChange() {
						
						@Override
						public void onFinish(int effectedCount) {
							//遍历，删除其它account记录
							Cursor c = globalDB.query(AccountProvider.CONTENT_URI_ACCOUNT, 
									AccountProvider.getAccountProjections(), 
									"login_account=?", 
									new String[]{ls.getLoginAccount()}, 
									null);
			            	if(c.getCount() >= 1 && c.moveToFirst()){
			            		do{
			            			String jid = c.getString(c.getColumnIndex("_id"));
			            			String server = c.getString(c.getColumnIndex("server"));
			            			if(!ls.getJid().equals(jid) && ls.getServer().equals(server)){
			            				deleteLoginSettings(jid);
			            			}
			            		} while (c.moveToNext());
			            	}
			            	try {
								cursor.close();
								c.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
							if(ls.getPortalId() != null){
								
							}
							
							if(saveCall != null){
								saveCall.onSaved();
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * If settings are already loaded, onSuccess runs at once on the calling thread; otherwise the
	 * work moves to a pooled thread. The class lock covers only this check and the hand-off, not
	 * the background restore.
	 */
	public synchronized static void restoreInstanceState(final Context context, final IRestoreInstanceState iRestoreInstanceState){
		LoginSettings ls = AppManager.getLoginSettings();
		if(ls != null){
			LogHelper.d("restoreInstanceState=", "success");
			if(iRestoreInstanceState != null){
				iRestoreInstanceState.onSuccess();
			}
			
		} else {
			ThreadPoolHelper.getInstance().execInCached(new Runnable() {
				
				@Override
				public void run() {
					// Checked again, since settings may have been set between scheduling and
					// running this task.
					if(AppManager.getLoginSettings() != null){
						LogHelper.d("restoreInstanceState=", "success");
						if(iRestoreInstanceState != null){
							iRestoreInstanceState.onSuccess();
						}
						
					} else {
						
						Cursor cursor = null;
						try {
							// The row to restore is the first one whose login_account matches the
							// account saved under KEY_ACCOUNT.
							String loginAccount = SettingsManager.getInstance(context).getString("KEY_ACCOUNT");
							cursor = GlobalDB.getInstance(context).query(
										AccountProvider.CONTENT_URI_ACCOUNT, 
										AccountProvider.getAccountProjections(), 
										"login_account=?", 
										new String[]{loginAccount}, 
										null);
			        		if(cursor != null){
			        			if(cursor.moveToFirst()){
			        				JSONObject js = new JSONObject(cursor.getString(cursor.getColumnIndex("account_data")));
			            			
			            			WeUtils.changeDB(js.optString("jid"), WeApp.getComponent().getSQLiteManager());
			            			
			        				final LoginSettings ls = new LoginSettings(js);
			            			ls.setLoginAccount(cursor.getString(cursor.getColumnIndex("login_account")));
			            			ls.setLoginPassword(cursor.getString(cursor.getColumnIndex("login_password")));
			            			ls.setServer(cursor.getString(cursor.getColumnIndex("server")));
			            			String vp = cursor.getString(cursor.getColumnIndex("voice_prompt"));
			    					// Any value other than "0", including null, restores as
			    					// enabled; login_from and frist_login below work the other way
			    					// and are true only for "1".
			    					ls.setVoicePrompt(!"0".equals(vp));
			    					String vp2 = cursor.getString(cursor.getColumnIndex("vibrator_prompt"));
			    					ls.setVibratorPrompt(!"0".equals(vp2));
			    					String vp3 = cursor.getString(cursor.getColumnIndex("msg_notice_prompt"));
			    					ls.setMsgNoticePrompt(!"0".equals(vp3));
			    					String vp4 = cursor.getString(cursor.getColumnIndex("msg_detail_prompt"));
			    					ls.setMsgDetailPrompt(!"0".equals(vp4));
			    					ls.setIsFaFaLogin("1".equals(cursor.getString(cursor.getColumnIndex("login_from"))));
			    					ls.setFristLoging("1".equals(cursor.getString(cursor.getColumnIndex("frist_login"))));
			    					ls.setRosterCache(cursor.getString(cursor.getColumnIndex("rostercache")));
			        				
			        				// Settings are published before the SNS login, so
			        				// getLoginSettings stays non-null even if the login that
			        				// follows fails.
			        				AppManager.setLoginSettings(ls);
			        				AppManager.getInstance(context);
			    					
			    					//注册常量
			        				WeUtils.registerConst(context, ls);
			    					
			    					//登录SNS
			    					loginSNS(context, ls.getLoginAccount(), ls.getLoginPassword(), ls, new IHttpResponse() {
										
									@Override
									public void onHttpSuccess(JSONObject response) {
										//更新LoginSettings
			    						ls.refreshData(response);
			    						
			    						try {
			    							ConstManager.getInstance(context).addConst("MEMBER_GRADE", response.optString("level_name"));
			    							ConstManager.getInstance(context).addConst("MEMBER_TIME", response.optString("expiration"));
			    							ConstManager.getInstance(context).addConst("MEMBER_EXPIRED", response.optString("expired"));

			    							// getJSONObject throws if the reply has no info
			    							// object; the catch below then reports failure after
			    							// the constants above were already added.
			    							SettingsManager.getInstance(context).setValue("KEY_USERSTATUS", response.getJSONObject("info").optString("status"));
			    							SettingsManager.getInstance(context).setValue("KEY_NEEDAUTH", response.getJSONObject("info").optString("needauth"));
			    							
			    							//重新注册常量
			    							WeUtils.registerConst(context, ls);
			    							
			    							// Saved with no callback on its own pooled thread, so
			    							// the XMPP login below does not wait for the write.
			    							saveLoginSettings(ls, null);
			    							//登录IM
			    							try {
			    								// The XMPP login is skipped when already connected,
			    								// and success is still reported; a RemoteException
			    								// reports failure and skips the success callback.
			    								if (!MainService.getService().isXmppConnected()) {
			                                    	String s = WeUtils.isEmptyOrNull(ls.getDes()) ? ls.getLoginPassword() : ls.getDes();
		    										MainService.getService().loginXmpp(ls.getJid(), s, ls.getImServerHost(), ls.getImServerPort());
		    									}	
		    				    			} catch (RemoteException e) {
		    				    				if(iRestoreInstanceState != null){
		        									iRestoreInstanceState.onFailure();
		        								}
		    				    				e.printStackTrace();
		    				    				return;
		    				    			}
			    						} catch (Exception e) {
			    							// Any other exception thrown in this block reports
			    							// failure instead of success.
			    							if(iRestoreInstanceState != null){
												iRestoreInstanceState.onFailure();
											}
			    							e.printStackTrace();
			    							return;
										}
			    						
			    						LogHelper.d("restoreInstanceState=", "success");
			    						if(iRestoreInstanceState != null){
											iRestoreInstanceState.onSuccess();
										}
									}
									
									@Override
									public void onHttpStart() {
									}
									
									@Override
									public void onHttpFinish() {
									}
									
									@Override
									public void onHttpFailure(JSONObject response) {
										// Only failure is reported; the restored settings stay in
										// AppManager.
										LogHelper.d("restoreInstanceState=", "failure");
										if(iRestoreInstanceState != null){
											iRestoreInstanceState.onFailure();
										}
									}
								});
			    					
			        			} else {
			        				LogHelper.d("restoreInstanceState=", "failure");
			        				if(iRestoreInstanceState != null){
										iRestoreInstanceState.onFailure();
									}
			        				
			        			}
			        		} else {
	        					LogHelper.d("restoreInstanceState=", "failure");
	        					if(iRestoreInstanceState != null){
									iRestoreInstanceState.onFailure();
								}
	        					
			        		}
			        		
						} catch (Exception e) {
							// Covers errors before the HTTP call, such as account_data that is not
							// valid JSON; the finally block still closes the cursor.
							e.printStackTrace();
							LogHelper.d("restoreInstanceState=", "failure e=" + e.getMessage());
							if(iRestoreInstanceState != null){
								iRestoreInstanceState.onFailure();
							}
							
						} finally {
							// The cursor is closed once the SNS request is sent, without waiting
							// for its reply; every value needed later has already been copied into
							// ls.
							if(cursor != null){
								cursor.close();
								cursor = null;
							}
						}
					}
				}
			});
		}
	}
}
