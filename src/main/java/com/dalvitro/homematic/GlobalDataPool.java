/*
 * Gathers the constants shared across the app: app name and info texts, preference keys, XML-API
 * list names, screen identifiers, intent extra keys and intent action names. A block of mutable
 * static flags and counters sits at the end. Everything is static and read directly, as Function
 * and Room do with APP_PACKAGE_NAME, EXTRA_USER_SELECT, EXTRA_USER_CLICK, ROOM and FUNCTION. The
 * final String, int and boolean fields are compile-time constants that Java copies into each class
 * that uses them, so a changed value reaches a class only when that class is recompiled. The
 * non-final fields at the bottom are process-wide state shared by every reader and writer.
 */
package com.dalvitro.homematic;

/**
 * Stores common global values. Can be used from all classes in this package.
 */
public class GlobalDataPool{
	
    
	/*****************************************************************************************
	   App STRINGS
	 ****************************************************************************************/
	public static final String		APP_NAME                  = "Home24";
	/**
	 * Function and Room pass this to the AppBackground constructor along with their shared
	 * preferences.
	 */
	public static final String		APP_PACKAGE_NAME          = "com.dalvitro.homematic";
	public static final String		APP_SHARED_PREF           = "HOME24_SHARED_PREF";
	/**
	 * Spliced into APP_INFO_TEXT. Both are constant expressions, so the combined text is fixed at
	 * compile time, and editing this value also changes the info text.
	 */
	public static final String      APP_MIN_XMLAPI            = "1.16 Addon";
	public static final String		APPS                      = "Apps";
	/**
	 * User-facing German text that starts with two newlines, the same leading pair that
	 * APP_INFO_TEXT uses.
	 */
	public static final String		APP_VERSIONS_INFO_TEXT    = "\n" +
															    "\n" +
															    "Neue Funktionen oder Anpassungen:\n" +
																"- HMIPS.. und Gas/Energiezähler Bugfix";
	
	/*****************************************************************************************
	   APP INFO
	 ****************************************************************************************/
	public static final String		APP_INFO_TEXT             = "\n" +
																"\n" +
																"Versions Voraussetzung:\n" +
																"Es muss min. das XML-API "+ APP_MIN_XMLAPI + " auf der CCU installiert sein!\n" +
																"\n" +
															    "Support\n" +
																"www.appsupport.example\n" +
																"support@appsupport.example\n" +
																"WIKI: www.appsupport.example/wiki\n" +
																"Youtube: www.youtube.com/appsupportchannel";
	
	/*****************************************************************************************
	   APP PREFERENCE KEYS
	 ****************************************************************************************/
	public static final String		CCU_IP                    = "CcuIp";
	
	//Interface name: XML-API
	public static final String		CCU_INTERFACE             = "XML-API";
	
	//DIALOG ITEM STRINGS
	public static final String		APP_UNLOCKER  			  = "APP_UNLOCKER";
	/**
	 * Differs from APP_PACKAGE_NAME only by the trailing ".unlocker" segment.
	 */
	public static final String		APP_UNLOCKER_PACKAGE      = "com.dalvitro.homematic.unlocker";
	
	//Unlocked by password
	public static final String		UNLOCK_SETTINGS_ACTIVE    = "UNLOCK_SETTINGS_ACTIVE";
	/**
	 * This and UNLOCK_SETTINGS_ACTIVE form one pair of preference keys: an on/off flag and its
	 * password entry.
	 */
	public static final String		UNLOCK_SETTINGS_PASSWORD  = "UNLOCK_SETTINGS_PASSWORD";
	
	//PREFERENCES KEYS Kidsmode
	public static final String		KIDSMODE_ACTIVE          = "KIDSMODE_ACTIVE";
	/**
	 * Kidsmode uses three keys, an active flag, a password and a favorite. Only the key strings
	 * are defined here.
	 */
	public static final String		KIDSMODE_PREF_PASSWORD   = "KIDSMODE_PREF_PASSWORD";
	public static final String		KIDSMODE_PREF_FAVORITE   = "KIDSMODE_PREF_FAVORITE";
	
	//System Protcol and Notification
	public static final String		SYSTEM_NOTIFICATION      = "SYSTEM_NOTIFICATION";
	/**
	 * The stored value ends in "PROTOCOLS" while the field name is singular, so code must refer to
	 * the field rather than retype the string.
	 */
	public static final String		SYSTEM_PROTOCOL          = "SYSTEM_PROTOCOLS";
	
	//Dummy Type
	public static final String      DUMMY                    = "DUMMY";
	
	/*****************************************************************************************
	   GENERAL IMPORTANT STRINGS
	 ****************************************************************************************/
	public final static String		EXIT 	                  = "EXIT";
	public final static String		VPN                       = "VPN";
	
	/**
	 * These plain uppercase or capitalized words are identifiers, not package-qualified like the
	 * intent extras further down.
	 */
	public final static String		SYNC_BUTTON               = "SYNC_BUTTON";
	public final static String		VIRTUAL_BUTTON            = "VIRTUAL_BUTTON";
	public final static String		VARIABLES                 = "Variables";
	public final static String		ACTUATORS                 = "Actuators";
	/**
	 * An int in milliseconds. A 10-second timeout would be 10000.
	 */
	public static final int         CONNECT_TIMEOUT           = 6000; //ms (z.B. 6000 entspricht 6sec)
	
	/**
	 * DEBUG, HOME and TEST_USER_API are constant false. Branches that test them are settled at
	 * compile time, so switching one on means rebuilding, not changing anything at runtime.
	 */
	public static final boolean     DEBUG                     = false;
	public static final boolean     HOME                      = false;
	public static final boolean     TEST_USER_API             = false;
	
	/*****************************************************************************************
	   XML-Compact STRINGS
	 ****************************************************************************************/
		//XML Roomlist
		public final static String		ROOMLIST                  = "Roomlist";
			/**
			 * Each capitalized list name is paired with a lowercase XML_ value. The lowercase
			 * forms sit under the XML heading as the list names used with the XML-API.
			 */
			public final static String      XML_ROOMLIST              = "roomlist";
		
		//XML Favoritelist
		public final static String		FAVORITELIST              = "Favoritelist";	
			public final static String      XML_FAVORITELIST          = "favoritelist";
			
		//XML Programlist
			public final static String      XML_PROGRAMLIST           = "programlist";
		
		//XML StateDevice	
		public final static String		XML_STATELIST             = "statelist";
					
		//XML Devicelist
		public final static String		DEVICELIST                = "Devicelist";	
			public final static String      XML_DEVICELIST            = "devicelist";
			/**
			 * "state" is distinct from XML_STATELIST ("statelist") even though both concern device
			 * state.
			 */
			public final static String      XML_STATEDEVICELIST       = "state";	
		
		//XML Sysvarlist
			public final static String      XML_SYSVARLIST            = "sysvarlist";

		//XML Functionlist
		public final static String		FUNCTIONLIST              = "Functionlist";	
			/**
			 * Function's list comes from the database through DataBaseHelperSDK11, not from this
			 * string directly in the code shown.
			 */
			public final static String      XML_FUNCTIONLIST          = "functionlist";
			
		    //XML systemNotification
			public final static String      XML_SYSTEMNOTIFICATIONLIST  = "systemNotification";
			
			//XML Protocol
			public final static String      XML_SYSTEM_PROTCOL        = "protocol";
			
			//Classen STRINGS
			public final static String		ROOM 	                  = "Room";
			/**
			 * Room and Function put ROOM and FUNCTION into EXTRA_USER_CLICK, which tells Device
			 * whether the name in EXTRA_USER_SELECT is a room or a function.
			 */
			public final static String		FUNCTION                  = "Function";
			public final static String		DEVICE                    = "Device";
			public final static String		FAVORITE                  = "Favorite";
			public final static String		PROGRAM                   = "Program";
			public final static String		WEBCAM                    = "WebCam";
			public final static String		HTML                      = "HTML";
			
			/*****************************************************************************************
			   INTENDS
			 ****************************************************************************************/
			//Sync Button Intends
			public static final String		EXTRA_SYNC                = "com.dalvitro.homematic.EXTRA_SYNC";
			
			//Virtual Button Intends
			public static final String      EXTRA_VALUE               = "com.dalvitro.homematic.EXTRA_VALUE";
			/**
			 * Extra keys in this block carry the package name as a prefix, unlike the short keys
			 * such as EXTRA_UPDATE and EXTRA_USER_SELECT below.
			 */
			public static final String      EXTRA_DEVICE_TYPE         = "com.dalvitro.homematic.EXTRA_DEVICE_TYPE";
			public static final String      EXTRA_CHANNEL_ID          = "com.dalvitro.homematic.EXTRA_CHANNEL_ID";
			public static final String      EXTRA_ISE_ID              = "com.dalvitro.homematic.EXTRA_ISE_ID";
			public static final String      EXTRA_WIDGET_OBJ          = "com.dalvitro.homematic.EXTRA_WIDGET_OBJ";
			public static final String      EXTRA_WIDGET_TYPE         = "com.dalvitro.homematic.EXTRA_WIDGET_TYPE";
			
			//WiDGET STATE Intends 
			public static final String      EXTRA_STATE_TYPE          = "com.dalvitro.homematic.EXTRA_STATE_TYPE";
			public static final String      EXTRA_STATE_UNIT          = "com.dalvitro.homematic.EXTRA_STATE_UNIT";
			public static final String      EXTRA_STATE_VALUE_NAME    = "com.dalvitro.homematic.EXTRA_STATE_VALUE_NAME";
			public static final String      EXTRA_STATE_VALUE_LIST    = "com.dalvitro.homematic.EXTRA_STATE_VALUE_LIST";
			public static final String      EXTRA_STATE_VALUE_INVERT  = "com.dalvitro.homematic.EXTRA_STATE_VALUE_INVERT";
			/**
			 * The value reads "APPWIDGET_ID" after the package prefix, without the "EXTRA_" that
			 * the field name has.
			 */
			public static final String      EXTRA_APPWIDGET_ID		= "com.dalvitro.homematic.APPWIDGET_ID";
			
			/*****************************************************************************************
			   ONTOUCH DIALOG
			 ****************************************************************************************/
			//dialog obj
			public static final String EXTRA_ACTION_CLICK_DIALOG = "com.dalvitro.homematic.EXTRA_ACTION_CLICK_DIALOG";
			
			/************************************************************
			* Intends Virtual Button short/long click
			************************************************************/
			public static final String EXTRA_ACTION_CLICK = "com.dalvitro.homematic.EXTRA_ACTION_CLICK";
			
			/*****************************************************************************************
			   UPDATE STATE OBJECT STRINGS
			 ****************************************************************************************/
			public static final String      SERVICE_UPDATE_STATE       = "com.dalvitro.homematic.service.ServiceUpdateState";
			/**
			 * An action name paired with EXTRA_UPDATE, whose value is the bare word with no
			 * package prefix.
			 */
			public static final String      VIEW_UPDATE_RECEIVER       = "com.dalvitro.homematic.VIEW_UPDATE_RECEIVER";
			public static final String      EXTRA_UPDATE               = "EXTRA_UPDATE";
			
			/*****************************************************************************************
			   XML-RPC STRINGS
			 ****************************************************************************************/
			// name for intent action of message used to start xml-rpc server service
			public static final String      SERVICE_XMLRPC_SERVER      = "com.dalvitro.homematic.service.ServiceXMLRPCServer";
			
			/*****************************************************************************************
			   GONG und VIEW PAGER 
			 ****************************************************************************************/	
			//GONG if comming from Home
			public static final String       EXTRA_COMING_FROM_HOME = "EXTRA_COMING_FROM_HOME";
			//View Pager observ broadcast receiver Strings 
			// update receiver string
			public static final String      GONG_CAM_RECEIVER                  = "com.dalvitro.homematic.GONG_CAM_RECEIVER";
			public static final String      VIEW_UPDATE_SETTINGS_CCU_RECEIVER       = "com.dalvitro.homematicVIEW_UPDATE_SETTINGS_CCU_RECEIVER";
			public static final String      VIEW_UPDATE_SETTINGS_CAM_RECEIVER               = "com.dalvitro.homematic.VIEW_UPDATE_SETTINGS_CAM_RECEIVER";
			// name for intent action of message used to start gong camera service
			public static final String      SERVICE_GONG_CAM       = "com.dalvitro.homematic.service.ServiceGongCamera"; // GongService
			/**
			 * Short, unprefixed extra keys. A key read on the receiving side must match the
			 * sender's string exactly, so both sides should use these fields.
			 */
			public static final String      EXTRA_NEW_CAM          = "EXTRA_NEW_CAM";
			public static final String      EXTRA_URL              = "EXTRA_URL";
			public static final String      EXTRA_NAME             = "EXTRA_NAME";
			public static final String      EXTRA_CAM_ID           = "EXTRA_CAM_ID";
			/**
			 * Carries the name the user tapped in Room or Function, taken from the row's "Name"
			 * entry.
			 */
			public static final String      EXTRA_USER_SELECT      = "EXTRA_USER_SELECT";
			public static final String      EXTRA_USER_SELECT_VIEW = "EXTRA_USER_SELECT_VIEW";
			/**
			 * Carries ROOM or FUNCTION, the source of the selection.
			 */
			public static final String      EXTRA_USER_CLICK       = "EXTRA_USER_CLICK";
			public static final String      EXTRA_STATE_ID         = "EXTRA_STATE_ID";
			public static final String      EXTRA_BUTTON_ID        = "EXTRA_BUTTON_ID";
			
			
			
			
		/**
		 * The class holds only static members, so an instance carries no state of its own.
		 */
		public GlobalDataPool()
		{
			super();
		}

	/**
	 * Unlike the constants above, these fields are mutable and static. They are shared by every
	 * class in the process and start again from these initial values whenever the process is
	 * recreated.
	 */
	public static String lastUpdateTime = "";
	public static boolean runJUnit = false;
	public static boolean SET_TEST_DEVICES = false;
	public static boolean SET_TEST_SERVICE_START = false;
	/**
	 * Null until some code assigns it.
	 */
	public static Class<?> mainClass;
	/**
	 * The two counters start at 0 for each new process.
	 */
	public static int countCcu = 0;
	public static int countCam = 0;
	
	/**
	 * Plain booleans with no synchronization shown here, so any code may change them at any time.
	 */
	public static boolean runUpdateService = false;
	public static boolean runManualUpdateService = false;
	public static boolean userIsInPreferences = false;
	public static boolean runDeviceView = false;
	public static int characterLength = 5;
}
