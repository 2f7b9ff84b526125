/*
 * Copies discovered-product records between the productsfound SQLite table and the parallel static
 * lists in MyAV, where one index across all lists describes one device slot. loadProducts reads
 * rows in query order into slots 0, 1, 2…, starts a wake call for slots whose wol value begins
 * with "START", then sets MyAV flags from how many slots hold values. saveProducts deletes every
 * row and re-inserts one row per filled slot, with _id set to the slot index. Saves are serialized
 * through the static SAVINGPF flag, and clearPendingSlots nulls the channel and cookie entries.
 */
package app.data;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixveren.myav.MyAV;

import java.util.Collections;
import java.util.Locale;

import app.control.WakeOnLan;
import app.state.IrDatabaseHelper;
import app.state.NetworkState;

/**
 * Loads and persists discovered products to local SQLite storage.
 */
public class ProductFoundStore {
	
	/**
	 * Set while the products found table is being rewritten; static, as every caller saves through
	 * a new instance
	 */
	static volatile boolean SAVINGPF=false;

	/**
	 * Fills the MyAV lists with set(i, …), so each must already hold at least as many entries as
	 * there are rows or List.set throws IndexOutOfBoundsException; only selectedDeviceList is
	 * appended to.
	 */
	public void loadProducts(Activity myMainActivity, Context myMainContext) {
		int deviceCount=0; 
		
		// Open the products found database
		SQLiteOpenHelper irDatabaseHelper = new IrDatabaseHelper(myMainContext, "products_found", null, 1);			
		SQLiteDatabase db;
		Cursor c = null;
		try {
			db = irDatabaseHelper.getReadableDatabase();	
			c=db.rawQuery("SELECT _id,uuid,ip,xmlurl,type,modelname,make,friendlyname,modelnumber,iconurl,mac,upnptransport,upnpserver,foundmake,foundmodel,profilenumber,updatetime,isfixed,irpoweron,wol,powerondevice,serials,controlurls,username,password,linkedpfs,linkedavrinput FROM productsfound", null);
		}catch (SQLException e) {
			// If opening the database or running the query throws SQLException, the app's user
			// data is cleared through ActivityManager.
			ActivityManager activityManager= (ActivityManager) myMainContext.getSystemService(Context.ACTIVITY_SERVICE);			
			activityManager.clearApplicationUserData(); // note: it has a return value!
         }  

		// The row count sets how many slots are written: with 3 rows, slots 0, 1 and 2 are filled
		// and later slots keep their current values.
		int recCount = c.getCount();
		System.out.println("UPDATEPF==load product found dk=="+recCount);
		if (recCount > 0) {
			for (int i = 0; i < recCount; i++) {
				c.moveToPosition(i);
				String ipstr="";
				String typestr="";
				String modelnamestr="";
				String isfixedstr="";
				MyAV.selectedDeviceList.add(c.getString(1));
				ipstr=c.getString(2);
				typestr=c.getString(4);
				modelnamestr=c.getString(5);				
				isfixedstr=c.getString(17);
				// The isfixed column gates the IP: a slot whose isfixed is null gets a null IP
				// even when the ip column holds a value.
				MyAV.typeTagList.set(i,isfixedstr);
				if (isfixedstr!=null)MyAV.deviceIpList.set(i,ipstr);
				else MyAV.deviceIpList.set(i,null);
				MyAV.xmlUrlList.set(i,c.getString(3));
				MyAV.typeList.set(i, typestr);
				MyAV.modelList.set(i, modelnamestr);
				MyAV.makeList.set(i,c.getString(6));
				MyAV.friendlyNameList.set(i,c.getString(7));
				MyAV.modelNumberList.set(i,c.getString(8));
				MyAV.deviceIconList.set(i,c.getString(9));
				// The mac column is lowercased with Locale.ROOT so the result does not depend on
				// the device locale; a null value stays null.
				String YES=c.getString(10);
				if(YES!=null)YES = YES.toLowerCase(Locale.ROOT);
				MyAV.uniqueIdList.set(i,YES);
				
				MyAV.upnpTransportList.set(i,c.getString(11));
				MyAV.contentDirectoryList.set(i,c.getString(12));
				MyAV.foundMakeList.set(i,c.getString(13));
				MyAV.foundFlagList.set(i,c.getString(14));
				MyAV.channelNumList.set(i,c.getString(15));
				MyAV.deviceVersionList.set(i,c.getString(16));
				MyAV.deviceStateList.set(i,c.getString(18));
				String IRPO=c.getString(19);
				MyAV.deviceServiceList.set(i,c.getString(20));
				MyAV.deviceSerialList.set(i,c.getString(21));
				MyAV.deviceControlUrlList.set(i,c.getString(22));
				MyAV.deviceUsernameList.set(i,c.getString(23));
				MyAV.devicePasswordList.set(i,c.getString(24));
				MyAV.deviceLinkList.set(i,c.getString(25));

				MyAV.deviceNameList.set(i,c.getString(26));
				System.out.println("assign2======linkedAVRInput="+MyAV.deviceNameList.get(i));
				// A wol value starting with "START" triggers WakeOnLan.wake for this slot, with 7
				// and the slot index as arguments; the value is still stored in deviceOptionList
				// afterwards.
				if (IRPO!=null && IRPO.startsWith("START")){
					WakeOnLan wake=new WakeOnLan();
					wake.wake(myMainActivity,myMainContext, IRPO,7,null,i);
				}
				MyAV.deviceOptionList.set(i,IRPO);
			}					
		}					
		c.close();	
		irDatabaseHelper.close();
		// Counts non-null entries across the whole list, not only the loaded rows: size 10 with 8
		// nulls gives 2, so isPaused is set. Both flags are only ever set to true here, never
		// reset.
		int nulls = Collections.frequency(MyAV.deviceStateList, null);
		int sizes = MyAV.deviceStateList.size();
		deviceCount = sizes-nulls;
		if (deviceCount>0)	MyAV.isPaused = true;	
		nulls = Collections.frequency(MyAV.deviceOptionList, null);
		sizes = MyAV.deviceOptionList.size();
		deviceCount = sizes-nulls;
		if (deviceCount>0)	MyAV.isStarted = true;
	}
	
	/**
	 * Walks the length of deviceChannelList, so deviceCookieList must be at least as long.
	 */
	public void clearPendingSlots() {
		for (int i=0;i<MyAV.deviceChannelList.size();i++){
			MyAV.deviceChannelList.set(i, null);
			MyAV.deviceCookieList.set(i, null);
		}
	}

	// Doubles single quotes so a value can sit inside an SQL string literal
	private static String escape(String value) {
		// For example, it's becomes it''s; null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}

	// Checks and sets SAVINGPF in one step so two callers cannot both start a save
	private static synchronized boolean claimSave() {
		// Refuses only when a save is running and pendingCount is not 1; when pendingCount is 1
		// the claim succeeds even if SAVINGPF is already set.
		if (NetworkState.pendingCount!=1 && SAVINGPF==true) return false;
		SAVINGPF=true;
		return true;
	}

	public void saveProducts(Activity myMainActivity, Context myMainContext) {
		// Polls every 100 ms until the claim succeeds; an interruption is printed and the loop
		// keeps waiting.
		while(!claimSave()){
			try {
				      Thread.sleep(100);    
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
		String slot=null;
		SQLiteOpenHelper irDatabaseHelper = new IrDatabaseHelper(myMainContext, "products_found", null, 1);
		SQLiteDatabase db = irDatabaseHelper.getWritableDatabase();
		// All rows are deleted before any insert, so the table stays partly filled until the loop
		// below finishes.
		db.execSQL("DELETE FROM productsfound");				
		irDatabaseHelper.close();
		
		SQLiteOpenHelper irDatabaseHelper2 = new IrDatabaseHelper(myMainContext, "products_found", null, 1);		
		String cs = "";
		int sizes = MyAV.selectedDeviceList.size();
		for (int cnt=0; cnt<sizes;cnt++){
			slot = MyAV.selectedDeviceList.get(cnt);
			String MODELNAME = MyAV.modelList.get(cnt);
			// Slots without a uuid or a model name get no row.
			if (slot != null && MODELNAME != null) {
				String TYPE = MyAV.typeList.get(cnt);
				Boolean slotValid=true;
				// Timed-out devices are cleared and not stored
				if (MODELNAME.contains("TIMEOUT-")) {
					// Only these twelve lists are cleared, so the slot's other lists keep their
					// values.
					MyAV.selectedDeviceList.set(cnt, null);
					MyAV.deviceIpList.set(cnt, null);
					MyAV.channelNumList.set(cnt, null);
					MyAV.makeList.set(cnt, null);
					MyAV.typeList.set(cnt, null);
					MyAV.modelList.set(cnt, null);
					MyAV.uniqueIdList.set(cnt, null);
					MyAV.xmlUrlList.set(cnt, null);
					MyAV.deviceStateList.set(cnt, null);
					MyAV.deviceOptionList.set(cnt, null);
					MyAV.typeTagList.set(cnt, null);
					MyAV.deviceControlUrlList.set(cnt, null);
				} else {
				
					// A "TIMEOUTNC" slot is still stored, but its type keeps any "$" characters;
					// for other slots they are stripped, for example "$TV$" becomes "TV".
					if (MODELNAME.equals("TIMEOUTNC")) {slotValid=false;}
														
					if (TYPE!=null && slotValid){		
						TYPE=TYPE.replace("$", "");}		
					String Roomnamestr = MyAV.contentDirectoryList.get(cnt);				
					String Iconurlstr = MyAV.deviceIconList.get(cnt);
					String Makestr = MyAV.makeList.get(cnt);
					String Friendlynamestr = MyAV.friendlyNameList.get(cnt);

					if (Friendlynamestr != null)
						Friendlynamestr = Friendlynamestr.replace("'", "''"); 
					String Macstr = MyAV.uniqueIdList.get(cnt);
					String isfixedstr = MyAV.typeTagList.get(cnt);
					String ipstr = MyAV.deviceIpList.get(cnt);
					String Modelnumberstr = MyAV.modelNumberList.get(cnt);
					String Foundmakestr = MyAV.foundMakeList.get(cnt);
					String Foundmodelstr = MyAV.foundFlagList.get(cnt);
					String Upnptransportstr = MyAV.upnpTransportList.get(cnt);
					String Xmlurlstr = MyAV.xmlUrlList.get(cnt);
					String Profileindexstr = MyAV.channelNumList.get(cnt);
					String lastupdatestr = MyAV.deviceVersionList.get(cnt);
					String IRSTARTSTOP = MyAV.deviceStateList.get(cnt);
					String POWERONDEVICE = MyAV.deviceServiceList.get(cnt);
					String WAKEONLAN = MyAV.deviceOptionList.get(cnt);
					String Serialsstr = MyAV.deviceSerialList.get(cnt); 				
					String cUStr = MyAV.deviceControlUrlList.get(cnt);
					String Usernamestr = MyAV.deviceUsernameList.get(cnt);
					String Passwordstr = MyAV.devicePasswordList.get(cnt);
					String LINKEDPFS = MyAV.deviceLinkList.get(cnt);
					String LINKEDAVRINPUT = MyAV.deviceNameList.get(cnt);
					
	
					// BEACON rows are stored with a null xmlurl whatever the list holds.
					if (TYPE!=null && (TYPE.equals("BEACON")))Xmlurlstr=null;
					
					// The VALUES order must match the column list exactly. Each optional value is
					// appended either as an escaped quoted literal or as a bare null. _id is the
					// slot index, so slot 4 is written with _id 4.
					cs = 	"INSERT INTO productsfound (_id,uuid,ip,xmlurl,type,modelname,make,friendlyname,modelnumber,iconurl,mac,upnptransport,upnpserver,foundmake,foundmodel,profilenumber,updatetime,isfixed,irpoweron,wol,powerondevice,serials,controlurls,username,password,linkedpfs,linkedavrinput) VALUES ("					
									+ cnt
									+ ",'"
									+ escape(slot)
									+ "'";
					if(ipstr!=null)cs+=",'"+escape(ipstr)+"'";
					else cs+=",null";
					if (Xmlurlstr != null)cs+=",'"+escape(Xmlurlstr)+"'";
					else cs+=",null";					
					if (TYPE != null)cs+=",'"+ escape(TYPE)+"'";
					else cs+=",null";
					// MODELNAME was checked for null above, so no null branch is needed here.
					cs+=",'"+escape(MODELNAME)+"'";	
					if(Makestr!=null)cs+=",'"+escape(Makestr)+"'";
					else cs+=",null";
					// The friendly name already had its quotes doubled earlier, so it is not
					// passed through escape again, which would double them twice.
					if(Friendlynamestr!=null)cs+=",'"+Friendlynamestr+"'";
					else cs+=",null";
					if(Modelnumberstr!=null)cs+=",'"+escape(Modelnumberstr)+"'";
					else cs+=",null";
					if(Iconurlstr!=null)cs+=",'"+escape(Iconurlstr)+"'";
					else cs+=",null";
					if(Macstr!=null)cs+=",'"+escape(Macstr)+"'";
					else cs+=",null";
					if(Upnptransportstr!=null)cs+=",'"+escape(Upnptransportstr)+"'";
					else cs+=",null";
					if(Roomnamestr!=null)cs+=",'"+escape(Roomnamestr)+"'";
					else cs+=",null";
					if(Foundmakestr!=null)cs+=",'"+escape(Foundmakestr)+"'";
					else cs+=",null";
					if(Foundmodelstr!=null)cs+=",'"+escape(Foundmodelstr)+"'";
					else cs+=",null";
					if(Profileindexstr!=null)cs+=",'"+escape(Profileindexstr)+"'";
					else cs+=",null";
					if(lastupdatestr!=null)cs+=",'"+escape(lastupdatestr)+"'";
					else cs+=",null";
					if(isfixedstr!=null)cs+=",'"+escape(isfixedstr)+"'";
					else cs+=",null";
					if (IRSTARTSTOP!=null)cs+=",'"+escape(IRSTARTSTOP)+"'";
                    else cs+=",null";
					if (WAKEONLAN!=null)cs+=",'"+escape(WAKEONLAN)+"'";
                    else cs+=",null";
					if (POWERONDEVICE!=null)cs+=",'"+escape(POWERONDEVICE)+"'";
                    else cs+=",null";
					if(Serialsstr!=null)cs+=",'"+escape(Serialsstr)+"'";
					else cs+=",null";	
					if(cUStr!=null)cs+=",'"+escape(cUStr)+"'";
					else cs+=",null";
					if(Usernamestr!=null)cs+=",'"+escape(Usernamestr)+"'";
					else cs+=",null";
					if(Passwordstr!=null)cs+=",'"+escape(Passwordstr)+"'";
					else cs+=",null";

					if(LINKEDPFS!=null)cs+=",'"+escape(LINKEDPFS)+"'";
					else cs+=",null";	
					if(LINKEDAVRINPUT!=null)cs+=",'"+escape(LINKEDAVRINPUT)+"'";
					else cs+=",null";	
					
					
					cs += ");";	
					
					// The writable database is taken from the second helper for every insert.
					db = irDatabaseHelper2.getWritableDatabase();					
					db.execSQL(cs);    

				}
			}
		}		
		irDatabaseHelper2.close();
		// Cleared after the helper is closed, which lets a waiting caller's claimSave succeed.
		SAVINGPF=false;
	}    }
