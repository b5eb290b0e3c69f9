/*
 * Keeps a local contact store in step with the server through one chain of asynchronous requests.
 * The chain runs group list, then VIP group, then contacts in pages of 50, then deleted contacts,
 * and each step starts the next only from inside its response handler. Each response is parsed as
 * XML and written through PersonalContactDBManager. The page offset, the query time and a
 * completion flag are saved in the "data" SharedPreferences, so an interrupted run resumes where
 * it stopped. Callers hear results through a listener that can be detached at any time, and a
 * separate request fetches and caches the user's own photo.
 */
package com.evledex.thinkmail.lib.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.EvtLogUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.data.contact.ContactGroupInfoBean;
import com.evledex.thinkmail.lib.data.contact.ContactGroupRelationShipBean;
import com.evledex.thinkmail.lib.data.contact.ContactInfoBean;
import com.evledex.thinkmail.lib.helper.AttachFileMaager;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/* 增量联系人的信息获取，主要包括：
 * 1、获取群组信息
 * 1.1、普通群组
 * 1.2、VIP组
 * 2、获取联系人
 * 3、获取已删除的联系人
 */

public class IncrementContactManager {
	/**
	 * Tag for both Log and EvtLogUtil file logging from every step of the chain.
	 */
	public static String TAG  = "IncrementContactManager";
	private Context context;
	private Account mAccount;
	/**
	 * Offset of the next contact page. getVipGroupInfo seeds it from preferences or resets it to
	 * 0, and getContact advances it by 50 per full page.
	 */
	private int mStart = 0;
	/**
	 * Failure is reported when any request in the chain gets a network error. Success is reported
	 * every 200 contacts, after the last contact page, after the deletion pass and after the photo
	 * is saved.
	 */
	public interface IncrementContactUpdateListener{
		public void onUpdateContactFailed();
		public void onUpdateContactSucceed();
	}
	/**
	 * May be set to null by clearManagerListener while requests are still in flight, so every
	 * callback reads it through getListener rather than directly.
	 */
	private IncrementContactUpdateListener mContactInfoUpdateListener;
	
	/**
	 * Only stores state. Nothing is sent until updateContactInfo or updateUserPhoto is called.
	 */
	public IncrementContactManager (Account account,IncrementContactUpdateListener listener,Context context){
		this.context = context;
		mAccount = account;
		mContactInfoUpdateListener = listener;
	}
	
	public void clearManagerListener(){
		mContactInfoUpdateListener = null;
	}
	
	/**
	 * Returns the stored listener, or else a fresh anonymous listener whose two methods only log.
	 * A new instance is built on each call when none is stored.
	 */
	public IncrementContactUpdateListener getListener(){
		if(mContactInfoUpdateListener !=null){
			return mContactInfoUpdateListener;
		}else{
			IncrementContactUpdateListener listener = new IncrementContactUpdateListener(){
				@Override
				public void onUpdateContactSucceed() {
					Log.i(TAG, "调用者已经销毁，不处理");
				}
				@Override
				public void onUpdateContactFailed() {
					Log.i(TAG, "调用者已经销毁，不处理");
				}
			};
			return listener;
		}
	}
	
	/**
	 * Starts the whole chain with an empty userId, AddDefaultGroup "false", AddrType "1" and an
	 * empty UIN. The listener passed down is captured now, but the callbacks below call
	 * getListener() again, so a later clear still takes effect.
	 */
	public void updateContactInfo() {
		getGroupInfo(mAccount,"",getListener(),"false","1","");
	}
	
	/**
	 * Runs apart from the contact chain; it can be called before, after or alongside
	 * updateContactInfo.
	 */
	public void updateUserPhoto(){
		getUserPhoto(mAccount,"",getListener());
	}
	
	/**
	 * First link of the chain: fetches the group list, stores it, then calls getVipGroupInfo. The
	 * four string arguments are forwarded to GroupInfoControl unchanged.
	 */
	public void getGroupInfo(final Account account,final String userId,final IncrementContactUpdateListener listener,
            String AddDefaultGroup,final String AddrType,final String UIN){
		// A session id is rebuilt from the context and the account email for every request rather
		// than shared between steps.
		final String sessionId = LibCommon.buildHttpSid(context,account.getEmail());
		GroupInfoControl control = new GroupInfoControl(context,account,sessionId,new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
	            // Set only when a ResultMsg element whose text contains "successful" is met.
	            // Elements are read in document order, so any GroupInfo that comes before that
	            // ResultMsg is skipped.
	            boolean isSuccess = false;
	            PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(context,account);
	            ArrayList<ContactGroupInfoBean> contactGroupInfoArray = new ArrayList<ContactGroupInfoBean>();
	            try {
	                // getBytes() encodes with the platform default charset before the DOM parser
	                // reads the stream.
	                InputStream inputStream = new ByteArrayInputStream(response.getBytes());
	                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	                DocumentBuilder builder = factory.newDocumentBuilder();
	                Document document = builder.parse(inputStream);
	                Element root = document.getDocumentElement();
	                NodeList nodelist = root.getChildNodes();
	                // Only direct children of the root element are examined; deeper nesting is
	                // read only inside GroupInfo.
	                for (int i=0; i<nodelist.getLength(); i++) {
	                      Node query = nodelist.item(i);
	                      String tagName = query.getNodeName();
	                      Node first = query.getFirstChild();
	                      if(tagName.equals("ResultMsg")){
	                          Node resultNode = query.getFirstChild();
	                          if(resultNode.getNodeType() == Node.TEXT_NODE) {
	                              String childNodeValue = resultNode.getNodeValue();
	                              if(childNodeValue.contains("successful")){
	                                  isSuccess = true;
	                              }
	                          }
	                      }else if(isSuccess && tagName.equals("GroupInfo")){
	                          // Each GroupInfo child is matched by name: GroupId goes to setGd,
	                          // GroupName to setGn and CntNum to setCn. Any other child is
	                          // ignored.
	                          NodeList gilist = query.getChildNodes();
	                          ContactGroupInfoBean cgib = new ContactGroupInfoBean();
	                          for(int j = 0;j < gilist.getLength();++j){
	                              Node ci = gilist.item(j);
	                              Node data = ci.getFirstChild();
	                              // Only a text first child is read. A CntNum that is not an
	                              // integer makes Integer.parseInt throw, and the catch below then
	                              // ends the chain without calling the listener.
	                              if(data.getNodeType() == Node.TEXT_NODE) {
	                                  if(ci.getNodeName().equals("GroupId")){
	                                      cgib.setGd(data.getNodeValue());
	                                  }else if(ci.getNodeName().equals("GroupName")){
	                                      cgib.setGn(data.getNodeValue());
	                                  }else if(ci.getNodeName().equals("CntNum")){
	                                      cgib.setCn(Integer.parseInt(data.getNodeValue()));
	                                  }
	                              }
	                          }
	                          // One bean is added per GroupInfo element even when some of its
	                          // fields were absent.
	                          contactGroupInfoArray.add(cgib);
	                      }
	                }
	                // The database is written only when at least one group was parsed; an empty
	                // list leaves stored groups untouched.
	                if(contactGroupInfoArray.size() > 0){
	                    personalContactDBManager.insertGroup(contactGroupInfoArray);
	                }
	                EvtLogUtil.writeLogToFile(TAG, "getGroupInfo","getGroupInfo Success");
	                // The next step runs whenever parsing threw nothing, even if no "successful"
	                // ResultMsg was found.
	                getVipGroupInfo(account,userId,listener);
	            } catch (Exception e) {
	                // Any parse or database exception stops the chain here, and neither listener
	                // method is called.
	                e.printStackTrace();
	            }
			}
		},new Response.CommonListener() {
			@Override
			public void onProccessPost(int totalSize, int size) {

			}
			@Override
			public void onProccessResponse(int size) {

			}
			@Override
			public void onErrorResponse(VolleyError error) {
				getListener().onUpdateContactFailed();
			}			
		}, userId, AddDefaultGroup, AddrType, UIN);
		control.sendRequest();
	}
	
	/**
	 * Second link: reads the VIP list, updates the account's VIP contacts and VIP group, then
	 * works out the start offset and time for getContact.
	 */
	public void getVipGroupInfo(final Account account,final String userId,final IncrementContactUpdateListener listener){
		final String sessionId = LibCommon.buildHttpSid(context,account.getEmail());
		QueryVipContactControl control = new QueryVipContactControl(context,account,sessionId,new Response.Listener<String>(){
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onResponse(String response) {
	            boolean isSuccess = false;
	            PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(context,account);
	            ArrayList<ContactGroupInfoBean> vipGroupInfoArray = new ArrayList<ContactGroupInfoBean>();
	            // A single bean for the VIP group, filled from the VipId element and later given
	            // the count of VipInfo entries.
	            ContactGroupInfoBean vipGroupInfo = new ContactGroupInfoBean();
	            try {
	                // Counts VipInfo elements met after a successful ResultMsg; it decides below
	                // both whether the VIP list is cleared and whether the VIP group row is
	                // written.
	                int vipcount= 0;
					InputStream inputStream = new ByteArrayInputStream(response.getBytes());
	                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	                DocumentBuilder builder = factory.newDocumentBuilder();
	                Document document = builder.parse(inputStream);
	                Element root = document.getDocumentElement();
	                NodeList nodelist = root.getChildNodes();
	                for (int i=0; i<nodelist.getLength(); i++) {
	                    Node query = nodelist.item(i);
	                    String tagName = query.getNodeName();
	                    Node first = query.getFirstChild();
	                    if(tagName.equals("ResultMsg")){
	                        Node resultNode = query.getFirstChild();
	                        if (resultNode.getNodeType() == Node.TEXT_NODE) {
	                            String childNodeValue = resultNode.getNodeValue();
	                            if(childNodeValue.contains("successful")){
	                                isSuccess = true;
	                            }
	                        }
	                    }else{                    
	                       // VipId is read whether or not the success message came first, unlike
	                       // VipInfo below.
	                       if (tagName.equals("VipId")){
	                           Node resultNode = query.getFirstChild();
	                           if (resultNode.getNodeType() == Node.TEXT_NODE) {
	                               String	vipId = resultNode.getNodeValue();
	                               vipGroupInfo.setGd(vipId);
	                               vipGroupInfo.setGn("VIP联系人");
	                               
	                               //紧紧保存139邮箱VIP联系人文件夹Id
	                               if(mAccount != null && !TextUtils.isEmpty(vipId)) {
	                                   // Uses the field mAccount rather than the account
	                                   // parameter; both come from the same updateContactInfo
	                                   // call.
	                                   mAccount.setVipFolderIdFor139Server(vipId,Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));
	                               }
	                           }
	                          
	                       }else if(isSuccess && tagName.equals("VipInfo")){
	                           // Only FamilyEmail children are used; each one is added to the
	                           // account's VIP contacts through addVipContact.
	                           NodeList cilist = query.getChildNodes();
	                           for(int j = 0;j < cilist.getLength();++j){
	                               Node ci = cilist.item(j);
	                               Node data = ci.getFirstChild();
	                               if(ci.getNodeName().equals("FamilyEmail")){
	                                   account.addVipContact(data.getNodeValue(),Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));
	                               }
	                           }
	                           // Counted once per VipInfo element, not once per email address
	                           // found in it.
	                           vipcount++;
	                       }     	
	                   }
	                }
	                // A successful reply with no VipInfo entries clears the stored VIP contacts by
	                // passing an empty list.
	                if(isSuccess && vipcount == 0){
	                    account.updateVipContact(new ArrayList<String>(),Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));
	                }
	                // The group row is written only when there are VIP entries and a VipId. For
	                // example, three VipInfo elements and a VipId give one group with Cn 3.
	                if(vipcount > 0 && !TextUtils.isEmpty(vipGroupInfo.getGd())){
		                vipGroupInfo.setCn(vipcount);
		                vipGroupInfoArray.add(vipGroupInfo);
		                personalContactDBManager.insertGroup(vipGroupInfoArray);
	                }
	                // Default lower bound for the contact query: the latest stored modify time for
	                // this account.
	                String time = personalContactDBManager.getModifyTime(mAccount.getEmail());
	                SharedPreferences sharedata = context.getSharedPreferences("data", Context.MODE_PRIVATE);
					// True means the last run reached the final page, so this run starts over at
					// offset 0 with the database time. False, which is also the default on a first
					// run, means resume from the saved getStart and getTime, falling back to 0 and
					// the database time when those keys are absent.
					Boolean isallcontacts = sharedata.getBoolean("Isallcontacts",false);
					if(!isallcontacts){
						mStart = sharedata.getInt("getStart", 0);
						time = sharedata.getString("getTime", time);
					}else{
						mStart = 0;
					}
					sharedata = context.getSharedPreferences("data", Context.MODE_PRIVATE);
					Editor timedata = sharedata.edit();
					// The flag is cleared before any page is requested, so if the app stops
					// mid-run the next run resumes. Only the last page in getContact sets it back
					// to true.
					timedata.putBoolean("Isallcontacts", false);
					timedata.putInt("getStart", mStart);
					// The base time is saved before the one-second step below, so a resumed run
					// adds that second to the same base and does not drift.
					timedata.putString("getTime", time);
					timedata.commit();
					// One second is added so contacts stamped exactly at the stored time are not
					// fetched again; for example "12:00:59" becomes "12:01:00". A string in any
					// other format makes parse throw, which ends the chain silently.
					if(time != null){
						if(!TextUtils.isEmpty(time)){
				            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				            Date date = sdf.parse(time);
				            Date date1 = new Date(date.getTime() + 1000);
					    	time = sdf.format(date1);							
						}
					}
	                // Requests the window mStart to mStart + 50 with type "2". A null time is sent
	                // as an empty string.
	                getContact(account,userId,listener,time != null ? time: "", "2", mStart, mStart + 50);
	                EvtLogUtil.writeLogToFile(TAG, "getVipGroupInfo","getVipGroupInfo Success");
	            } catch (Exception e) {
	                e.printStackTrace();
	            }

			}			
		},new Response.CommonListener() {
			@Override
			public void onProccessPost(int totalSize, int size) {

			}
			@Override
			public void onProccessResponse(int size) {

			}
			@Override
			public void onErrorResponse(VolleyError error) {
				getListener().onUpdateContactFailed();
			}			
		}, userId);
		control.sendRequest();
	}
	
	/**
	 * Third link: fetches one page of contacts changed since time, stores them, then either
	 * requests the next page recursively or moves on to getDelContact.
	 */
	public void getContact(final Account account,final String userId,final IncrementContactUpdateListener listener,
			String time,String type,final int start,final int end){
		final String sessionId = LibCommon.buildHttpSid(context,account.getEmail());
		new IncrementGetContactControl(context,account,sessionId,new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
	            // Here the success element is named "rm" and each contact is a "ci" element,
	            // unlike the longer names used by the other replies.
	            boolean isSuccess = false;
	            PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(context,account);
	            ArrayList<ContactInfoBean> addcontactInfoArray = new ArrayList<ContactInfoBean>();
	            ArrayList<ContactInfoBean> updatecontactInfoArray = new ArrayList<ContactInfoBean>();
	            ArrayList<ContactGroupRelationShipBean> contactGroupRelationShipInfoArray = new ArrayList<ContactGroupRelationShipBean>();
	            try {
					int count = 0;
	                InputStream inputStream = new ByteArrayInputStream(response.getBytes());
	                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	                DocumentBuilder builder = factory.newDocumentBuilder();
	                Document document = builder.parse(inputStream);
	                Element root = document.getDocumentElement();
	                NodeList nodelist = root.getChildNodes();
	                for (int i=0; i<nodelist.getLength(); i++) {
	                      Node query = nodelist.item(i);
	                      String tagName = query.getNodeName();
	                      Node first = query.getFirstChild();
	                      if(tagName.equals("rm")){
	                          Node resultNode = query.getFirstChild();
	                          if (resultNode.getNodeType() == Node.TEXT_NODE) {
	                              String childNodeValue = resultNode.getNodeValue();
	                              if(childNodeValue.contains("successful")){
	                                  isSuccess = true;
	                              }
	                          }
	                      }else if(isSuccess && tagName.equals("ci")){
	                          NodeList cilist = query.getChildNodes();
	                          ContactInfoBean cib = new ContactInfoBean();
	                          ContactGroupRelationShipBean cgrsb = new ContactGroupRelationShipBean();
	                          for(int j = 0;j < cilist.getLength();++j){
	                              Node ci = cilist.item(j);
	                              Node data = ci.getFirstChild();
	                              // Child elements with no text, such as empty tags, are skipped,
	                              // so those fields keep their bean defaults.
	                              if(data != null && data.getNodeType() == Node.TEXT_NODE) {
	                                  if(ci.getNodeName().equals("sd")){
	                                      cib.setSd(data.getNodeValue());
	                                      // The "sd" value serves both as the contact's id and as
	                                      // the user id of its group relation.
	                                      cgrsb.setUserId(data.getNodeValue());
	                                  }else if(ci.getNodeName().equals("a")){
	                                      cib.setA(data.getNodeValue());
	                                  }else if(ci.getNodeName().equals("b")){
	                                      cib.setB(data.getNodeValue());
	                                  }else if(ci.getNodeName().equals("c")){
	                                      cib.setC(data.getNodeValue());
	                                  }else if(ci.getNodeName().equals("f")){
	                                      cib.setF(data.getNodeValue());
	                                  }else if(ci.getNodeName().equals("y")){
	                                      cib.setY(data.getNodeValue());
	                                  }else if(ci.getNodeName().equals("a7")){
	                                      cib.setA7(data.getNodeValue());
	                                  }else if(ci.getNodeName().equals("a9")){
	                                      cib.setA9(data.getNodeValue());
	                                  }else if(ci.getNodeName().equals("b0")){
	                                      cib.setB0(data.getNodeValue());
	                                  }else if(ci.getNodeName().equals("b1")){
	                                      cib.setB1(data.getNodeValue());
	                                  }else if(ci.getNodeName().equals("cte")){
	                                      cib.setCte(data.getNodeValue());
	                                  }else if(ci.getNodeName().equals("mte")){
	                                      cib.setMte(data.getNodeValue());
	                                  }else if(ci.getNodeName().equals("b2")){
	                                      cib.setB2(data.getNodeValue());
	                                  }else if(ci.getNodeName().equals("b3")){
	                                      cib.setB3(data.getNodeValue());
	                                  }else if(ci.getNodeName().equals("b8")){
	                                      cib.setB8(data.getNodeValue());
	                                  }else if(ci.getNodeName().equals("d2")){
	                                      cib.setD2(data.getNodeValue());
	                                  }else if(ci.getNodeName().equals("d3")){
	                                      cib.setD3(data.getNodeValue());
	                                  }else if(ci.getNodeName().equals("gd")){
	                                      cib.setGd(data.getNodeValue());
	                                      // The "gd" value is kept both on the contact and as the
	                                      // raw group id string of the relation.
	                                      cgrsb.setGroupId(data.getNodeValue());
	                                  }
	                              }
	                          }
	                          // Decides insert or update by looking up the sd value in the
	                          // database for this account while parsing, before any row of this
	                          // page is written.
	                          if(personalContactDBManager.getContact(cib.getSd(), account.getEmail()) == null){
	                              addcontactInfoArray.add(cib);
	                          }else{
	                              updatecontactInfoArray.add(cib);
	                          }
	                          // A gd value may hold several ids separated by commas. "3,7" becomes
	                          // two relations, (3, user) and (7, user), while a single id reuses
	                          // cgrsb. A relation already stored is not queued again.
	                          if(cgrsb.getGroupId() != null){
	                              String[] gilist = cgrsb.getGroupId().split(",");
	                              if (gilist.length>1) {
	                                  for(int k = 0;k <gilist.length;++k){
	                                      ContactGroupRelationShipBean temp = new ContactGroupRelationShipBean();
	                                      temp.setGroupId(gilist[k]);
	                                      temp.setUserId(cgrsb.getUserId());
	                                      if(!personalContactDBManager.isRaletionExist(temp,account.getEmail())){
	                                          contactGroupRelationShipInfoArray.add(temp);
	                                      }
	                                  }
	                              }else{
	                                  if(!personalContactDBManager.isRaletionExist(cgrsb,account.getEmail())){
	                                      contactGroupRelationShipInfoArray.add(cgrsb);
	                                  }
	                              }
	                          }
	                          // Counts every contact element read after the success message,
	                          // whether it was queued for insert or for update.
	                          count++;
	                      }
	                }
	                // All rows are written in three batches after the whole page is parsed, so an
	                // exception during parsing leaves that page unwritten.
	                if(addcontactInfoArray.size() > 0){
		                personalContactDBManager.insert(addcontactInfoArray);
	                }
	                if(updatecontactInfoArray.size() > 0){
	                	personalContactDBManager.update(updatecontactInfoArray);
	                }
	                if(contactGroupRelationShipInfoArray.size() > 0){
	                    personalContactDBManager.insertGroupRelationShip(contactGroupRelationShipInfoArray);
	                }
	                // Exactly 50 contacts means more may follow. Any other count, including 0 or
	                // more than 50, is taken as the last page.
	                if(count == 50){
	                	mStart = start+50;
	                    EvtLogUtil.writeLogToFile(TAG, "getContact","getContact Success,But Not All");
	                	SharedPreferences sharedata = context.getSharedPreferences("data", Context.MODE_PRIVATE);
	                	Editor data = sharedata.edit();
	                	// The new offset is saved before the next request, so an interruption
	                	// resumes at the next page instead of repeating this one.
	                	data.putInt("getStart", mStart);
	                	data.commit();
	                    // The same time and type are reused for every page, so the query keeps one
	                    // lower bound for the whole run.
	                    getContact(account,userId,listener,time,type,mStart,mStart + 50);
	                    // For example, start 150 gives mStart 200 and 200 % 200 == 0, so the
	                    // caller is told to refresh. This happens after every fourth full page.
	                    if((mStart % 200) == 0){
	                        //当获取每获取200个联系人时 刷新Contact界面
	                        getListener().onUpdateContactSucceed();
	                    }
	                }else{
	                    EvtLogUtil.writeLogToFile(TAG, "getContact","getContact Success,Finish and getDelContact");
	                	SharedPreferences sharedata = context.getSharedPreferences("data", Context.MODE_PRIVATE);
	                	Editor data = sharedata.edit();
	                	// Marks the run complete, so the next updateContactInfo starts again from
	                	// offset 0 with a fresh database time.
	                	data.putBoolean("Isallcontacts", true);
	                	data.commit();
	                	// Deletions are queried with the same lower bound. Success is reported
	                	// here and again when the deletion pass ends.
	                	getDelContact(account,userId,listener,time,"");
	                    getListener().onUpdateContactSucceed();
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
			}			
		},new Response.CommonListener() {
			@Override
			public void onProccessPost(int totalSize, int size) {

			}
			@Override
			public void onProccessResponse(int size) {

			}
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed page stops paging; the saved getStart lets the next run retry from this
				// page.
				getListener().onUpdateContactFailed();
			}			
		}, userId, time, type, start+"", end+"").sendRequest();		
	}
	
	/**
	 * Last link: removes local contacts that the server lists as deleted since time.
	 */
	public void getDelContact(final Account account,final String userId,final IncrementContactUpdateListener listener,
            String time,String UIN){
        final String sessionId = LibCommon.buildHttpSid(context,account.getEmail());
        IncrementGetDelContactControl control = new IncrementGetDelContactControl(context,account,sessionId,new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
	            boolean isSuccess = false;
	            PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(context,account);
	            ArrayList<ContactInfoBean> delcontactInfoArray = new ArrayList<ContactInfoBean>();
	            try {
	                InputStream inputStream = new ByteArrayInputStream(response.getBytes());
	                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	                DocumentBuilder builder = factory.newDocumentBuilder();
	                Document document = builder.parse(inputStream);
	                Element root = document.getDocumentElement();
	                NodeList nodelist = root.getChildNodes();
	                for (int i=0; i<nodelist.getLength(); i++) {
	                  Node query = nodelist.item(i);
	                  String tagName = query.getNodeName();
	                  Node first = query.getFirstChild();
	                  if(tagName.equals("ResultMsg")){
	                      Node resultNode = query.getFirstChild();
	                      if (resultNode.getNodeType() == Node.TEXT_NODE) {
	                          String childNodeValue = resultNode.getNodeValue();
	                          if(childNodeValue.contains("successful")){
	                              isSuccess = true;
	                          }
	                      }
	                  }else if(isSuccess && tagName.equals("QueryDeletedContactsInfo")){
	                      // Each QueryDeletedContactsInfo holds a SerialId, read with
	                      // getTextContent so empty or nested text is still collected.
	                      NodeList dclist = query.getChildNodes();
	                      ContactInfoBean cib = new ContactInfoBean();
	                      for(int j = 0;j < dclist.getLength();++j){
	                          Node dc = dclist.item(j);
	                          if(dc.getNodeName().equals("SerialId")){
	                              cib.setSd(dc.getTextContent());
	                          }
	                      }
	                      // Only ids that exist locally for this account are queued, so deletions
	                      // of unknown contacts are ignored.
	                      if(!TextUtils.isEmpty(cib.getSd())){
	                          if(personalContactDBManager.getContact(cib.getSd(), account.getEmail()) != null){
	                              delcontactInfoArray.add(cib);
	                          }
	                      }
	                  }
	                }
	                if(delcontactInfoArray.size() > 0){
		                // The contacts and their group relations are removed together, so no
		                // relation rows are left pointing at a deleted contact.
		                personalContactDBManager.deleteContact(delcontactInfoArray);
		                personalContactDBManager.deleteGroupRelationShip(delcontactInfoArray);
	                }
	                // Reported even when nothing was deleted or no "successful" message was found;
	                // only an exception skips it.
	                getListener().onUpdateContactSucceed();
	                EvtLogUtil.writeLogToFile(TAG, "getDelContact","getDelContact Success");
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
			}			
		},new Response.CommonListener() {
			@Override
			public void onProccessPost(int totalSize, int size) {

			}
			@Override
			public void onProccessResponse(int size) {

			}
			@Override
			public void onErrorResponse(VolleyError error) {
				getListener().onUpdateContactFailed();
			}
			
		}, userId, time, UIN);
		control.sendRequest();
	}
	
	/**
	 * Fetches the account holder's profile as JSON, then downloads the picture it names and stores
	 * the picture's local path.
	 */
	public void getUserPhoto(final Account account,final String userId,final IncrementContactUpdateListener listener){
        final String sessionId = LibCommon.buildHttpSid(context,account.getEmail());
        // The phone number saved at login for this email is the only query argument. If the map
        // has no entry it is passed as null.
        String userNumber= LibCommon.getLoginStringValueMap(context, mAccount.getEmail()).get("phoneNumber");
        UserHeadPhoteControl control = new UserHeadPhoteControl(context,account,sessionId,new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
			    // The reply must contain the "QueryUserInfoResp=" prefix. What remains after
			    // removing that text is parsed as a JSON object.
			    if (response.equals("")||response.indexOf("QueryUserInfoResp=")==-1) {
			        return;
			    }
			    String str=response.replace("QueryUserInfoResp=", "");
				try {
					JSONObject jsonObject=new JSONObject(str);
					// Only the string "0" in ResultCode counts as success; a missing code or any
					// other value ends processing without notifying the listener.
					if (jsonObject.isNull("ResultCode")||!jsonObject.getString("ResultCode").equals("0")) {
						return;
					}
					if (!jsonObject.isNull("UserInfo")) {
						JSONArray jsArray=jsonObject.getJSONArray("UserInfo");
						// Only the first UserInfo entry is used; an empty array makes get(0) throw
						// JSONException, which is caught below.
						JSONObject jsObject = (JSONObject) jsArray.get(0);
						if (!jsObject.isNull("b8")&&!jsObject.getString("b8").equals("")) {
							// A non-empty b8 value is treated as a path and appended to the host
							// returned by LibCommon.getServerHost.
							String photoPath=jsObject.getString("b8");
							// The download goes through the shared Volley queue and asks for a
							// bitmap sized 90 dp square in pixels for this screen.
							VolleyConnectManager.addRequest(new ImageRequest("http://" + LibCommon.getServerHost("images.139cm.com")+photoPath,
									new Response.Listener<Bitmap>() {
								@Override
								public void onResponse(Bitmap response) {
									if (response!=null) {
										Log.e("获取图片成功", "---");
										try {
											// The bitmap is written as PNG to a new temporary
											// file; the quality argument has no effect on PNG
											// output.
											File mFile = AttachFileMaager.generateCameraTempFile();
											FileOutputStream out=new FileOutputStream(mFile);
											response.compress(Bitmap.CompressFormat.PNG, 90, out);
											out.flush();
											out.close();
											SharedPreferences sharedata = context.
													getSharedPreferences("data", Context.MODE_PRIVATE);
											Editor data = sharedata.edit();
											// The file path is saved in the same "data"
											// preferences that hold the sync keys, under the
											// account email as the key.
											data.putString(mAccount.getEmail(), mFile.getPath());
											data.commit();
											// Success is reported only after the file and its path
											// are both saved.
											getListener().onUpdateContactSucceed();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

								}
							}, dip2px(context, 90), dip2px(context, 90)
							, null, new Response.CommonListener() {
								@Override
								public void onProccessPost(int totalSize, int size) {

								}
								@Override
								public void onProccessResponse(int size) {

								}
								@Override
								public void onErrorResponse(VolleyError error) {
									// An image download failure is only logged; the listener is
									// not told.
									Log.e("获取图片成功", "--失败--");
								}
							}));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},new Response.CommonListener() {
			@Override
			public void onProccessPost(int totalSize, int size) {

			}
			@Override
			public void onProccessResponse(int size) {

			}
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only a failure of the profile request is reported through the listener.
				getListener().onUpdateContactFailed();
			}
			
		}, userNumber);
		control.sendRequest();
	}
	
	/**
	 * Converts dp to pixels by scaling with the display density and rounding half up. For 90 dp at
	 * density 2.75, 90 × 2.75 + 0.5 = 248 pixels.
	 */
	public static int dip2px(Context context, float dpValue){ 
        final float scale = context.getResources().getDisplayMetrics().density; 
        return (int) (dpValue * scale + 0.5f);
    }
}
