/*
 * Pulls lists from the Ccu XML API through one shared Parser and passes the parsed values to
 * DataBaseHelperSDK11. Each update method logs, points the parser at a list name and the
 * connection, passes getXmlApiValuesList() to a database method, then clears the parser. Program,
 * state and system variable updates forward a clean flag, while the other lists go to plain insert
 * methods. After close(), the update methods skip the parser and only log.
 */
package com.dalvitro.homematic.xml;

import android.content.Context;
import android.util.Log;

import com.dalvitro.connection.CcuConnection;
import com.dalvitro.homematic.Home24;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;

/**
 * Class for parsing XML API from Ccu
 * 
 */
public class XMLAPIUpdate 
{
	
	private Context context;
	private Parser parser = null;
	private CcuConnection ccuConnection = null;
	
	/**
	 * Constructor
	 * 
	 * @param context the activity context to parse and insert or update
	 * @param ccuConnection the Ccu connection
	 */
	public XMLAPIUpdate( Context context, CcuConnection ccuConnection )
	{
		super();
		
		this.context = context;
		this.ccuConnection = ccuConnection;
		// The field initializer leaves parser null here, so every new instance builds its own
		// Parser from the context.
		if( parser == null )
		{
			parser = new Parser( context );
		}
	}
	
	/**
	 * Update or insert all programs from Ccu XML API programlist
	 */
	public void updateProgramms(boolean clean)
	{
		// ccuConnection is used before the parser check, so it must be non-null even after
		// close().
		Log.d("Home24", "OnUpdate programlist " + this.ccuConnection.getCcuIp());
		
		if( this.parser != null )
		{
			// setParser must run before getXmlApiValuesList, since the list name it is given
			// decides what values the next line reads.
			this.parser.setParser("programlist", ccuConnection);
			Log.d("Home24", "OnUpdate programlist DB");
			// clean is passed through unchanged; how it affects stored rows is decided inside the
			// database helper.
			DataBaseHelperSDK11.insertAndUpdateProgram(context, clean, this.parser.getXmlApiValuesList() );
			// The parser is cleared only after the helper has returned, so it is reset before
			// another update method uses it.
			this.parser.clear();
		}
		Log.d("Home24", "OnUpdate programlist end");
	}
	
	/**
	 * Update or insert all state values from Ccu XML API statelist
	 */
	public void updateStatelist(boolean clean)
	{
		Log.d("Home24", "OnUpdate statelist " + this.ccuConnection.getCcuIp());

		if( this.parser != null )
		{
			this.parser.setParser("statelist", ccuConnection);
			Log.d("Home24", "OnUpdate statelist DB");
			DataBaseHelperSDK11.insertAndUpdateState(context, clean, this.parser.getXmlApiValuesList() );
			this.parser.clear();
		}
		Log.d("Home24", "OnUpdate statelist end");
	}
	
	/**
	 * Update or insert all system variables from Ccu XML API sysvarlist
	 */
	public void updateSysvarlist(boolean clean)
	{
		Log.d("Home24", "OnUpdate sysvarlist " + this.ccuConnection.getCcuIp() );
		if( this.parser != null )
		{
			this.parser.setParser("sysvarlist", ccuConnection );
			// Unlike the other updates, this one also gives the helper the log tag, package name
			// and Home24 class.
			DataBaseHelperSDK11.insertAndUpdateSysVar( context, clean, this.parser.getXmlApiValuesList(), "Home24", "com.dalvitro.homematic", Home24.class );
			this.parser.clear();
		}
		Log.d("Home24", "OnUpdate sysvarlist end");
	}
	
	public void updateFavoritelist()
	{
		Log.d("Home24", "OnUpdate favoritelist " + this.ccuConnection.getCcuIp() );
		if( this.parser != null )
		{
			this.parser.setParser("favoritelist", ccuConnection );
			DataBaseHelperSDK11.insertFavorite( context, this.parser.getXmlApiValuesList() );
			this.parser.clear();
		}
	}
	
	public void updateDevicelist()
	{
		Log.d("Home24", "OnUpdate devicelist " + this.ccuConnection.getCcuIp() );
		if( this.parser != null )
		{
			this.parser.setParser("devicelist", ccuConnection );
			DataBaseHelperSDK11.insertDevice( context, this.parser.getXmlApiValuesList() );
			this.parser.clear();
		}
	}
	
	public void updateRoomlist()
	{
		Log.d("Home24", "OnUpdate roomlist " + this.ccuConnection.getCcuIp() );
		if( this.parser != null )
		{
			this.parser.setParser("roomlist", ccuConnection );
			DataBaseHelperSDK11.insertRoom( context, this.parser.getXmlApiValuesList() );
			this.parser.clear();
		}
	}
	
	public void updateFunctionlist()
	{
		Log.d("Home24", "OnUpdate functionlist " + this.ccuConnection.getCcuIp() );
		if( this.parser != null )
		{
			this.parser.setParser("functionlist", ccuConnection );
			DataBaseHelperSDK11.insertFunction( context, this.parser.getXmlApiValuesList() );
			this.parser.clear();
		}
	}
	
	public void close()
	{
		if( this.parser != null )
		{
			// Setting the field to null afterwards makes later update calls skip the parser
			// instead of reaching a closed one.
			this.parser.close();
			this.parser = null;
		}
	}
	
}
