/*
 * Fetches one listing from the CCU XML-API and turns it into a value list the rest of the app
 * reads. setParser maps a request name to a CGI path and a matching SAX content handler, and wires
 * that handler to a shared XmlApiValuesQueue. It hands the reader and path to a CcuConnection,
 * then moves the queue's contents into the XmlApiValuesList. The queue and list are owned by the
 * Parser and reused across calls, so each call first clears both; close() drops them entirely.
 * convertStreamToString is a standalone helper for reading a response body as ISO-8859-1 text.
 */
package com.dalvitro.homematic.xml;

import android.content.Context;
import android.util.Log;

import com.dalvitro.connection.CcuConnection;
import com.dalvitro.homematic.Home24;
import com.dalvitro.homematic.StatusMeldung;
import com.dalvitro.xmlapi.handler.DeviceXMLHandler;
import com.dalvitro.xmlapi.handler.FavoriteXMLHandler;
import com.dalvitro.xmlapi.handler.FunctionXMLHandler;
import com.dalvitro.xmlapi.handler.ProgramXMLHandler;
import com.dalvitro.xmlapi.handler.RoomXMLHandler;
import com.dalvitro.xmlapi.handler.StateXMLHandler;
import com.dalvitro.xmlapi.handler.SystemNotificationXMLHandler;
import com.dalvitro.xmlapi.handler.SystemProtocolXMLHandler;
import com.dalvitro.xmlapi.handler.SysvarXMLHandler;
import com.dalvitro.xmlapi.model.XmlApiValuesList;
import com.dalvitro.xmlapi.model.XmlApiValuesQueue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Parser{
	
	/**
	 * Device ise_id used only when the request is "state"; it must be set through setChannelId
	 * before that call to target the right device.
	 */
	private String channelId = "";
	/**
	 * Status notification object; it is used here only to raise an update error when the SAX
	 * parser cannot be built or parsing setup fails.
	 */
	private StatusMeldung meldung;
	/**
	 * Result list that callers read through getXmlApiValuesList; setParser refills it from the
	 * queue at the end of each call.
	 */
	private XmlApiValuesList xmlApiValuesList;
	/**
	 * Collection shared with every XML handler created in setParser; handlers receive this same
	 * instance, so it is the hand-off point between parsing and the result list.
	 */
	private XmlApiValuesQueue xmlApiValuesQueue;

	public Parser(Context context){
		
		// Both containers are created once here and reused for every request until close() sets
		// them to null.
		this.xmlApiValuesList = new XmlApiValuesList();
		this.xmlApiValuesQueue = new XmlApiValuesQueue();
		// The notification is tied to the given Context and to the Home24 class, so the Context
		// must be valid when the Parser is built.
		meldung = new StatusMeldung(context, "Home24","com.dalvitro.homematic", Home24.class);
		
	}
	
	/**
	 * Returns the live list instance, not a snapshot; after close() this is null.
	 */
	public XmlApiValuesList getXmlApiValuesList() {
		return xmlApiValuesList;
	}

	/**
	 * Replacing the list means the next setParser call clears and fills the new instance instead
	 * of the old one.
	 */
	public void setXmlApiValuesList(XmlApiValuesList xmlApiValuesList) {
		this.xmlApiValuesList = xmlApiValuesList;
	}
	
	/**
	 * Setzt die Geraete ise_id, nach der die "state" Anfrage fragt.
	 */
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	
	/**
	 * Holt XML von URL und befüllt gleichzeitig die devicelist.
	 * 
	 * @param request	Name des XML Req.
	 */
	public void setParser(String request, CcuConnection ccuConnection) {

		// Empties the queue and list first so entries from an earlier request do not mix into this
		// one's results.
		clear();
		
		String xmlUrl = null;
		String interf = "XML-API";
		if (interf.equals( "XML-API" )) {

			// Only "state" carries a query parameter; e.g. with channelId "1234" the path becomes
			// "/addons/xmlapi/state.cgi?device_id=1234".
			if (request.equals( "state" )) {
				xmlUrl ="/addons/xmlapi/state.cgi?device_id="+channelId;
			}else{
				// Every other request name is used verbatim as the script name, e.g. "roomlist"
				// gives "/addons/xmlapi/roomlist.cgi", so the name must match a CGI on the CCU.
				xmlUrl = "/addons/xmlapi/" + request + ".cgi";
			}
		}

		try {

			String tclrequest = "";
			// A new factory and SAXParser are made on each call, so nothing parser-related is kept
			// between requests.
			SAXParserFactory mySPF = SAXParserFactory.newInstance();
			SAXParser mySP = mySPF.newSAXParser();

			// The XMLReader is the object that gets the content handler and is passed on to the
			// connection; the SAXParser itself is not used further.
			XMLReader myXR = mySP.getXMLReader();

			// The request name picks the handler; each handler is built over xmlApiValuesQueue so
			// whatever it collects ends up in the shared queue.
			if(request.equals( "devicelist" )){
				DeviceXMLHandler myXMLHandler = new DeviceXMLHandler(xmlApiValuesQueue);
				// Create the proper XML handler
				myXR.setContentHandler(myXMLHandler);
				
				if (interf.equals( "Script" )) {
					tclrequest = "WriteLine(\"<deviceList>\");"
							+ "integer DIR_SENDER = 1;"
							+ "integer DIR_RECEIVER    = 2;"
							+ "string  PARTNER_INVALID = \"65535\";"
							+ "string sDevId;"
							+ "string sChnId;"
							+ "string sDPId;"
							+ "foreach (sDevId, root.Devices().EnumUsedIDs())"
									+ "{"
									+ "object  oDevice   = dom.GetObject(sDevId);"
									+ "boolean bDevReady = oDevice.ReadyConfig();"
									+ "if( (bDevReady == true) && (\"HMW-RCV-50\" != oDevice.HssType()) && (\"HM-RCV-50\" != oDevice.HssType()) ) {"
									+ "string sDevInterfaceId = oDevice.Interface();"
									+ "\tstring sDevInterface = dom.GetObject(sDevInterfaceId).Name();"
									+ "string sDevType= oDevice.HssType();"
									+ "Write(\"<device\");"
									+ "Write(\" name='\");"
									+ "WriteXML( oDevice.Name() );"
									+ "Write(\"'\");"
									+ "Write(\" address='\");"
									+ "WriteXML( oDevice.Address() );"
									+ "Write(\"'\");"
									+ "Write(\" ise_id='\" # sDevId # \"'\");"
									+ "\tWrite(\" interface='\" # sDevInterface # \"'\");"
									+ "\tWrite(\" device_type='\");"
									+ "WriteXML(sDevType);"
									+ "Write(\"'\");"
									+ "Write(\" ready_config='\" # bDevReady # \"'\");"
									+ "WriteLine(\">\");"
									+ "foreach(sChnId, oDevice.Channels())"
											+ "\t{"
											+ "object oChannel = dom.GetObject(sChnId);"
											+ "\tif (false == oChannel.Internal())"
											+ "\t{"
											+ "integer iChnDir = oChannel.ChnDirection();"
											+ "\tstring  sChnDir = \"UNKNOWN\";"
											+ "\tif (DIR_SENDER == iChnDir) { sChnDir = \"SENDER\"; }"
											+ "if (DIR_RECEIVER == iChnDir) { sChnDir = \"RECEIVER\"; }"
											+ "string  sChnPartnerId = oChannel.ChnGroupPartnerId();"
											+ "if (PARTNER_INVALID == sChnPartnerId) { sChnPartnerId = \"\"; }"
											+ "boolean bChnAESAvailable = false;"
											+ "if (0 != oChannel.ChnAESOperation()) { bChnAESAvailable = true; }"
											+ "string sChnMode = \"DEFAULT\";"
											+ "if (true == oChannel.ChnAESActive()) { sChnMode = \"AES\"; }"
											+ "\tWrite(\"<channel name='\");"
											+ "WriteXML( oChannel.Name() );"
											+ "Write(\"'\");"
											+ "Write(\" type='\");"
											+ "WriteXML( oChannel.ChannelType() );"
											+ "Write(\"'\");"
											+ "Write(\" address='\");"
											+ "WriteXML( oChannel.Address() );"
											+ "Write(\"'\");"
											+ "Write(\" ise_id='\" # sChnId # \"'\");"
											+ "Write(\" direction='\" # sChnDir # \"'\");"
											+ "Write(\" parent_device='\" # oChannel.Device() # \"'\");"
											+ "Write(\" index='\" # oChannel.ChnNumber() # \"'\");"
											+ "Write(\" group_partner='\" # sChnPartnerId # \"'\");"
											+ "Write(\" aes_available='\" # bChnAESAvailable # \"'\");"
											+ "Write(\" transmission_mode='\" # sChnMode # \"'\");"
											+ "Write(\" visible='\" # oChannel.Visible() # \"'\");"
											+ "Write(\" ready_config='\" # oChannel.ReadyConfig() # \"'\");"
											+ "WriteLine(\" />\");"
											+ "}"
											+ "}"
											+ "WriteLine(\"</device>\");"
											+ "}"
											+ "}"
											+ "}"
											+ "Write(\"</deviceList>\");";
				}
				
			}else if (request.equals( "roomlist" )) {
				
				// Room entries go into the same queue as devices would, since only one request's
				// results are held at a time.
				RoomXMLHandler myXMLHandler = new RoomXMLHandler(xmlApiValuesQueue);
				myXR.setContentHandler(myXMLHandler);
				
				if (interf.equals( "Script" )) {

					tclrequest = "Write(\"<roomList>\");" +
							"object oRoom;" +
							"string sRoomId;" +
							"string sRoomName;" +
							"string sChannelId;" +
							"foreach (sRoomId, dom.GetObject(ID_ROOMS).EnumUsedIDs()) {" +
							"oRoom = dom.GetObject(sRoomId);" +
							"if (oRoom != null ) {" +
							"Write(\"<room name='\");" +
							"    WriteXML( oRoom.Name() );" +
							"Write(\"' ise_id='\" # sRoomId # \"'>\");" +
							"foreach(sChannelId, oRoom.EnumUsedIDs()) {" +
							"Write(\"<channel ise_id='\" # sChannelId # \"'/>\");" +
							"}" +
							"Write(\"</room>\");" +
							"}" +
							"}" +
							"Write(\"</roomList>\");";
				}

			}
			else if (request.equals( "functionlist" )){
				
				FunctionXMLHandler myXMLHandler = new FunctionXMLHandler(xmlApiValuesQueue);
				myXR.setContentHandler(myXMLHandler);
				
				if (interf.equals( "Script" )) {
					
					tclrequest =
							"WriteLine('<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>')" +
							"WriteLine(\"<functionList>\");" +
							"object oFunction;" +
							"string sFunctionId;" +
							"string sChannelId;" +
							"foreach (sFunctionId, dom.GetObject(ID_FUNCTIONS).EnumUsedIDs()) {" +
							"oFunction = dom.GetObject(sFunctionId);" +
							"if (oFunction != null ) {" +
							"Write(\"<function name='\");" +
							"WriteXML( oFunction.Name() );" +
							"Write(\"' description='\");" +
							"WriteXML( oFunction.EnumInfo() );" +
							"WriteLine(\"' ise_id='\" # sFunctionId # \"'>\");" +
							"foreach(sChannelId, oFunction.EnumUsedIDs()) {"+
							"Write(\"<channel address='\"); "+
							"WriteXML( dom.GetObject(sChannelId).Address() );"+
							"WriteLine(\"' ise_id='\" # sChannelId # \"'/>\");"+
							"}"+
							"WriteLine(\"</function>\");" +
							"}" +
							"}" +
							"Write(\"</functionList>\");";
				}
				
			}
			else if (request.equals( "systemNotification" )){
				
				// Debug trace under the "Home24" tag marking that the notification handler was
				// chosen.
				Log.d("Home24", "sysNot");
				// Unlike the other branches, this handler is paired with script text that emits a
				// functionList, but only the handler decides how the returned XML is read.
				SystemNotificationXMLHandler myXMLHandler = new SystemNotificationXMLHandler(xmlApiValuesQueue);
				myXR.setContentHandler(myXMLHandler);
				
				if (interf.equals( "Script" )) {
					
					tclrequest =
							"WriteLine('<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>')" +
							"WriteLine(\"<functionList>\");" +
							"object oFunction;" +
							"string sFunctionId;" +
							"string sChannelId;" +
							"foreach (sFunctionId, dom.GetObject(ID_FUNCTIONS).EnumUsedIDs()) {" +
							"oFunction = dom.GetObject(sFunctionId);" +
							"if (oFunction != null ) {" +
							"Write(\"<function name='\");" +
							"WriteXML( oFunction.Name() );" +
							"Write(\"' description='\");" +
							"WriteXML( oFunction.EnumInfo() );" +
							"WriteLine(\"' ise_id='\" # sFunctionId # \"'>\");" +
							"foreach(sChannelId, oFunction.EnumUsedIDs()) {"+
							"Write(\"<channel address='\"); "+
							"WriteXML( dom.GetObject(sChannelId).Address() );"+
							"WriteLine(\"' ise_id='\" # sChannelId # \"'/>\");"+
							"}"+
							"WriteLine(\"</function>\");" +
							"}" +
							"}" +
							"Write(\"</functionList>\");";
					
				}
			}
			else if (request.equals( "protocol" )){
				// Debug trace marking the protocol request; this branch sets no script text at
				// all.
				Log.d("Home24", "sysProtocol");
				// The protocol branch has no Script alternative, so only the URL form is ever
				// prepared for it.
				SystemProtocolXMLHandler xmlHandler = new SystemProtocolXMLHandler(xmlApiValuesQueue);
				myXR.setContentHandler(xmlHandler);
			}
			else if (request.equals( "favoritelist" )) {
				// Favorites are parsed by their own handler over the shared queue; the favorite
				// type is derived on the CCU side when the script form is used.
				FavoriteXMLHandler myXMLHandler = new FavoriteXMLHandler(xmlApiValuesQueue);
				myXR.setContentHandler(myXMLHandler);
				
				if (interf.equals( "Script" )) {
					
					tclrequest =
							"WriteLine(\"<favoriteList>\");" +
							"object oFavorite;" +
							"string sFavoriteId;" +
							"string sFavoriteName;" +
							"string sChannelId;" +
							"foreach (sFavoriteId, dom.GetObject(ID_FAVORITES).EnumUsedIDs()) {" +
							"oFavorite = dom.GetObject(sFavoriteId);" +
							"if(oFavorite != null){" +
							"Write(\"<favorite name='\"); WriteXML( oFavorite.Name() );" +
							"WriteLine(\"' ise_id='\" # sFavoriteId # \"'>\");" +
							"foreach(sChannelId, oFavorite.EnumUsedIDs()) {" +
							"object fav = dom.GetObject(sChannelId);" +
							"Write(\"<channel ise_id='\" # sChannelId # \"' name='\"); WriteXML(fav.Name());" +
							"var favType = \"UNKNOWN\";" +
							"if (fav.IsTypeOf(OT_PROGRAM)) { favType = \"PROGRAM\"; }" +
							"if (fav.IsTypeOf(OT_DP))      { favType = \"SYSVAR\";  }" +
							"if (fav.IsTypeOf(OT_CHANNEL)) { favType = \"CHANNEL\"; }" +
							"Write( \"' type='\" # favType);" +
							"string canUse = \"false\";" +
							"string id;" +
							"foreach (id, oFavorite.FavControlIDs().EnumIDs())" +
							"{" +
							"if (id == sChannelId) { canUse = \"true\"; }" +
							"}" +
							"Write( \"' not_can_use='\" # canUse);" +
							"WriteLine(\"'/>\");" +
							"}" +
							"WriteLine(\"</favorite>\");" +
							"}" +
							"}" +
							"Write(\"</favoriteList>\");";
					
				}
			
				
			}
			else if (request.equals( "sysvarlist" )){
				
				// System variables use a dedicated handler; the script form writes value_name_0
				// and value_name_1 only for value type 2.
				SysvarXMLHandler myXMLHandler = new SysvarXMLHandler(xmlApiValuesQueue);
				myXR.setContentHandler(myXMLHandler);
				
				if (interf.equals( "Script" )) {
					
					tclrequest = "WriteLine(\"<systemVariables>\");" +
							"object oSysVar;" +
							"string sSysVarId;" +
							"foreach (sSysVarId, dom.GetObject(ID_SYSTEM_VARIABLES).EnumUsedIDs()) {" +
							"oSysVar = dom.GetObject(sSysVarId);" +
							"if(oSysVar != null){" +
							"Write(\"<systemVariable\");" +
							"Write(\" name='\"); WriteXML( oSysVar.Name() );" +
							"Write(\"' variable='\"); WriteXML( oSysVar.Variable());"+
							"Write(\"' value='\"); WriteXML( oSysVar.Value());" +
							"Write(\"' value_list='\"); WriteXML( oSysVar.ValueList());" +
							"Write(\"' value_text='\"); WriteXML( oSysVar.ValueList().StrValueByIndex(';', oSysVar.Value()));" +
							"Write(\"' ise_id='\"); WriteXML( oSysVar.ID());" +
							"Write(\"' min='\"); WriteXML( oSysVar.ValueMin());" +
							"Write(\"' max='\"); WriteXML( oSysVar.ValueMax());" +
							"Write(\"' unit='\"); WriteXML( oSysVar.ValueUnit());" +
							"Write(\"' type='\" # oSysVar.ValueType() # \"' subtype='\" # oSysVar.ValueSubType());" +
							"Write(\"' logged='\"); WriteXML( oSysVar.DPArchive());" +
							"Write(\"' visible='\"); WriteXML( oSysVar.Visible());" +
							"if(oSysVar.ValueType() == 2){" +
							"Write(\"' value_name_0='\"); WriteXML( oSysVar.ValueName0());" +
							"Write(\"' value_name_1='\"); WriteXML( oSysVar.ValueName1());" +
							"}" +
							"Write(\"' timestamp='\"); WriteXML( oSysVar.Timestamp().ToInteger());" +
							"WriteLine(\"'/>\");" +
							"}" +
							"}" +
							"Write(\"</systemVariables>\");";
					
				}
				

			}
			else if (request.equals( "programlist" )) {
				
				// Programs are read into the same queue; nothing here filters inactive programs,
				// that is left to the handler or caller.
				ProgramXMLHandler myXMLHandler = new ProgramXMLHandler(xmlApiValuesQueue);
				myXR.setContentHandler(myXMLHandler);
				
				if (interf.equals( "Script" )) {

					tclrequest = "WriteLine(\"<programList>\");" +
							"string sProgramId;" +
							"object oProgram;" +
							"foreach (sProgramId, dom.GetObject(ID_PROGRAMS).EnumUsedIDs()){" +
							"oProgram = dom.GetObject(sProgramId);" +
							"if(oProgram != null){" +
							"Write(\"<program id='\" # sProgramId #" +
							"\"' active='\" # oProgram.Active() # \"'\");" +
							"Write(\" timestamp='\" # oProgram.ProgramLastExecuteTime().ToInteger() #" +
							"\"' name='\");" +
							"WriteXML( oProgram.Name() );" +
							"Write(\"' description='\");" +
							"WriteXML(oProgram.PrgInfo());" +
							"WriteLine(\"'/>\");" +
							"}" +
							"}" +
							"Write(\"</programList>\");";
				}
				
			}
			else{

				// Fallback for "state" and for any name not matched above, so an unknown request
				// name is parsed as a state list.
				StateXMLHandler myXMLHandler = new StateXMLHandler(xmlApiValuesQueue);
				myXR.setContentHandler(myXMLHandler);
				
				if (interf.equals( "Script" )) {
					
					tclrequest =
							"WriteLine(\"<stateList>\");" +
						"string sDevId;" +
						"string sChnId;" +
						"string sDPId;" +

						"foreach (sDevId, root.Devices().EnumUsedIDs())" +
						"{" +
						"object oDevice = dom.GetObject(sDevId);" +
						"if( oDevice.ReadyConfig() && (oDevice.Name() != 'Zentrale') && (oDevice.Name() != 'HMW-RCV-50 BidCoS-Wir') ){" +
								"Write(\"<device\");" +
								"Write(\" name='\" # oDevice.Name() # \"'\");" +
								"Write(\" ise_id='\" # sDevId # \"'\");" +
								"string interfaceid = oDevice.Interface();" +
								"string servicechan = \"\" # dom.GetObject(interfaceid).Name() #\".\"#oDevice.Address()#\":0\";" +
								
											"object schan = dom.GetObject(servicechan#\".UNREACH\");" +
											"if(schan) { Write(\" unreach='\" # schan.Value() #\"'\"); }" +
											"object schan = dom.GetObject(servicechan#\".STICKY_UNREACH\");" +
											"if(schan) { Write(\" sticky_unreach='\" # schan.Value() #\"'\"); }" +
											"object schan = dom.GetObject(servicechan#\".CONFIG_PENDING\");" +
											"if(schan) { Write(\" config_pending='\" # schan.Value() #\"'\"); }" +
						
								"Write(\" >\");" +
								"foreach(sChnId, oDevice.Channels())" +
								"{" +
									"object oChannel = dom.GetObject(sChnId);" +
									"if ( (! oChannel.Internal()) ||  oChannel.Internal()  ){" +
									"Write(\"<channel name='\");" +
									"WriteXML( oChannel.Name() );" +
									"Write(\"' ise_id='\" # sChnId # \"'>\");" +
						
									"foreach(sDPId, oChannel.DPs().EnumUsedIDs()){" +
									"object oDP = dom.GetObject(sDPId);" +
										"if(oDP){" +
										"string dp = oDP.Name().StrValueByIndex(\".\", 2);" +
												"if( (dp != \"ON_TIME\") && (dp != \"INHIBIT\") && (dp != \"CMD_RETS\") && (dp != \"CMD_RETL\") && (dp != \"CMD_SETS\") && (dp != \"CMD_SETL\") ){" +
									
												"Write(\"<datapoint\");" +
												"Write(\" name='\"); WriteXML(oDP.Name());" +
												"Write(\"' type='\"); WriteXML(oDP.Name().StrValueByIndex(\".\", 2));" +
												"Write(\"' ise_id='\" # sDPId );" +
												"Write(\"' value='\"); WriteXML(oDP.Value());" +
												"Write(\"' valuetype='\" # oDP.ValueType());" +
												"Write(\"' valueunit='\" # oDP.ValueUnit());" +
												"Write(\"' timestamp='\" # oDP.Timestamp().ToInteger());" +
												"Write(\"' />\");" +
									
												"}" +
									
											"}" +
									"}" +
						
											"Write(\"</channel>\");" +
											"}" +
									
								"}" +
						
									"Write(\"</device>\");" +
									"}" +
										"}" +
										"Write(\"</stateList>\");";
				
				}
				

			}
			
			// The reader goes out with its handler already attached, together with the script text
			// and the URL path; this call is where the connection side takes over.
			ccuConnection.isParserConnection(myXR, tclrequest, xmlUrl);
		    
		} catch (ParserConfigurationException e) {
			
			// On a parser setup failure the user gets an update-error notification; execution then
			// falls through to the list refresh below.
			meldung.createUpdateError();
			e.printStackTrace();
			
		} catch (SAXException e) {
			
			// SAX errors are handled the same way as configuration errors, and the method still
			// continues to refill the list.
			meldung.createUpdateError();
			e.printStackTrace();
		}
					
		// Both null checks matter after close(), when the fields are null and the refresh must be
		// skipped.
		if (xmlApiValuesList != null) {
			// Clearing again before setList makes the list reflect only what this request put into
			// the queue.
			xmlApiValuesList.clearDeviceList();
			if (xmlApiValuesQueue != null) {
				// The list is handed the queue's ArrayList, so its contents are whatever the
				// handler collected during this call.
				xmlApiValuesList.setList(xmlApiValuesQueue.getArrayList());
			}
		}
		
	}	
	
	/**
	 * 
	 * Konvertiert InputStream in String
	 * 
	 * @param is InputStream
	 * @return Inhalt des Streams als String
	 * @throws IOException 
	 * 
	 */
	public static String convertStreamToString(InputStream is) throws IOException {

		
		// A null stream yields the empty result without touching any reader.
		String s ="";
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String line;

			try {
				// ISO-8859-1 is used as a fixed charset, so each byte maps to one character
				// regardless of the device locale.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
				
				// readLine strips any line terminator and the loop adds "\n" back, so "a\r\nb"
				// becomes "a\nb\n" and the result always ends with a newline when any line was
				// read.
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			} finally {
				// The stream is closed in finally even if reading throws; the IOException still
				// propagates to the caller.
				is.close();
			}
			s = sb.toString();
		}
		return s;

	}
	
	/**
	 * Safe to call before or after close(), since each container is checked for null before it is
	 * emptied.
	 */
	public void clear(){
		if (xmlApiValuesQueue != null) {
			xmlApiValuesQueue.clear();
		}
		if (xmlApiValuesList != null) {
			xmlApiValuesList.clearDeviceList();
		}
	}

	/**
	 * After this call both containers are null, so getXmlApiValuesList returns null and a Parser
	 * must be rebuilt before it can collect results again.
	 */
	public void close(){
		// Contents are cleared before the references are dropped, so any holder of the old list
		// instance also sees it emptied.
		clear();
		if (xmlApiValuesList != null) {
			xmlApiValuesList = null;
		}
		if (xmlApiValuesQueue != null) {
			xmlApiValuesQueue = null;
		}
	}

}
