/*
 * Turns the server's XML replies into lists of ReserveConnectServer inner data objects that
 * callers read from the public fields after parsing. The type string given to the constructor
 * chooses which element names matter. startElement clears a text buffer and characters fills it.
 * endElement then passes any non-empty text to elementText, which dispatches on the type and the
 * tag name. Most record types are opened by one key tag that appends a new object to a list, and
 * later tags fill in fields of the last object in that list. A field tag that arrives before any
 * key tag therefore looks up index -1 and throws.
 */
package com.lanletro.entity.reserve;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ReserveXMLHandler extends DefaultHandler 
{
	/**
	 * Outer instance used only so the non-static inner classes (CityData, CourtBriefData and the
	 * rest) can be created with tmpRCS.new.
	 */
	ReserveConnectServer tmpRCS = new ReserveConnectServer();
	public ArrayList<ReserveConnectServer.CityData> cityData 
		= new ArrayList<ReserveConnectServer.CityData>();
	public ArrayList<ReserveConnectServer.NewsData> newsData 
		= new ArrayList<ReserveConnectServer.NewsData>();
	public ArrayList<ReserveConnectServer.CourtBriefData> courtBriefData 
		= new ArrayList<ReserveConnectServer.CourtBriefData>();
	/**
	 * A single object rather than a list, filled only for the GetCourtDetailed type; its fields
	 * start unset until a "t" element arrives.
	 */
	public ReserveConnectServer.CourtIntroData courtIntroData = tmpRCS.new CourtIntroData();
	public ArrayList<ReserveConnectServer.CourtDatePrice> courtDatePrice 
		= new ArrayList<ReserveConnectServer.CourtDatePrice>();
	public ArrayList<ReserveConnectServer.CourtTimePrice> courtTimePrice 
		= new ArrayList<ReserveConnectServer.CourtTimePrice>();
	/**
	 * Set only by the GetGolfMember type; if several "m" elements appear, the last one wins.
	 */
	public String userName = new String();
	public String result = new String();
	public ArrayList<String> courtImgUrl = new ArrayList<String>();
	public ArrayList<ReserveConnectServer.Reservation> currentOrders 
		= new ArrayList<ReserveConnectServer.Reservation>();
	public ArrayList<ReserveConnectServer.Reservation> previousOrders 
		= new ArrayList<ReserveConnectServer.Reservation>();
	public ArrayList<ReserveConnectServer.FairwayData> fairwayData
		= new ArrayList<ReserveConnectServer.FairwayData>();
	public ArrayList<String> fairwayImgUrl = new ArrayList<String>();
	public ArrayList<ReserveConnectServer.CourtBriefData> adminCourtList 
		= new ArrayList<ReserveConnectServer.CourtBriefData>();
	
	//***************************************      搜球場用
	public double theLatitude = -1;
	public double theLongitude = -1;
	
	/**
	 * Local name of the element whose text is being collected; endElement resets it to "", so a
	 * parent element's closing tag never matches any tag branch.
	 */
	private String tagName;
	/**
	 * Collects character chunks for the current element, because a parser may deliver one
	 * element's text across several characters calls.
	 */
	private StringBuilder text = new StringBuilder();
	/**
	 * Chooses the branch in elementText. It is matched exactly, except for the "getFairwayData:"
	 * prefix form, which also carries a court ID.
	 */
	private String xmlType;
	/**
	 * Used only by the "getFairwayData:<id>" type; it stays set across elements until the next
	 * "gi" element is read.
	 */
	private boolean isMatched = false;
	
	public ReserveXMLHandler(String type)
	{
		xmlType = type;
		cityData.clear();
	}
	
	/**
	 * Adds eight cities and eight courts without parsing. For example, i = 0 gives ID 1 and price
	 * 200 + 1*20 = 220, and i = 7 gives ID 8 and price 360.
	 */
	public void FillTestData()
	{
		for( int i = 0; i < 8; ++i )
		{
			ReserveConnectServer.CityData tmpCD = tmpRCS.new CityData();
			tmpCD.cityID = i + 1;
			tmpCD.cityName = "城市" + tmpCD.cityID;
			cityData.add(tmpCD);
			
			ReserveConnectServer.CourtBriefData tmpCBD = tmpRCS.new CourtBriefData();
			tmpCBD.courtID = i + 1;			
			tmpCBD.courtName = "球场" + tmpCBD.courtID;
			tmpCBD.bottomPrice = 200 + (i + 1) * 20;			
			courtBriefData.add(tmpCBD);
		}
	}
	
	/**
	 * Keys on localName rather than qName, so tag matching depends on the parser reporting local
	 * names.
	 */
	public void startElement(String uri, String localName, 
			String qName, Attributes attributes) throws SAXException 
	{
		tagName = localName;
		// Clearing here means that, in mixed content, text written before a child element is
		// dropped; only text after the last child reaches the parent's endElement.
		text.setLength(0);
	}
	
	public void endElement(String uri, String localName, 
			String qName) throws SAXException
	{
		// Empty elements are skipped. A container's leftover whitespace still gets through, but it
		// matches nothing because tagName was reset by the child's end.
		if( text.length() > 0 )
			elementText(text.toString().toCharArray(), 0, text.length());
		tagName = "";
		text.setLength(0);
	}	
	
	public void characters(char[] ch, int start, int length) throws SAXException 
	{
		text.append(ch, start, length);
	}
	
	/**
	 * All values arrive as raw text. Integer.parseInt or Double.parseDouble throw
	 * NumberFormatException on malformed or padded numbers, which aborts the parse.
	 */
	private void elementText(char[] ch, int start, int length) throws SAXException 
	{
		if( xmlType.equals("GetCityList") )
		{
			// "c" opens a city with empty names; the following "n" and "e" fill the Chinese and
			// English names of the most recent city.
			if( tagName.equals("c") )
			{
				String strID = new String(ch, start, length);
				ReserveConnectServer.CityData tmpCity = tmpRCS.new CityData();
				tmpCity.cityID = Integer.parseInt(strID);
				tmpCity.cityName = "";
				tmpCity.cityName_EN = "";			
				cityData.add(tmpCity);		
			}
			else if( tagName.equals("n") )
			{
				String strName = new String(ch, start, length);
				int num = cityData.size() - 1;
				cityData.get(num).cityName = strName;
			}
			else if( tagName.equals("e") )
			{
				String strName = new String(ch, start, length);
				int num = cityData.size() - 1;
				cityData.get(num).cityName_EN = strName;
			}		
		}
		
		if( xmlType.equals("GetNewsList") )
		{
			// "n" opens a news item keyed by its node ID string; "s" and "t" then set the subject
			// and issue time of the last item.
			if( tagName.equals("n") )
			{
				String strID = new String(ch, start, length);
				ReserveConnectServer.NewsData news = tmpRCS.new NewsData();
				news.nodeID = strID;
				news.subject = "";
				news.issuetime = "";
				newsData.add(news);			
			}
			else if( tagName.equals("s") )
			{
				String strName = new String(ch, start, length);
				int num = newsData.size() - 1;
				newsData.get(num).subject = strName;
			}
			else if( tagName.equals("t") )
			{
				String strName = new String(ch, start, length);
				int num = newsData.size() - 1;
				newsData.get(num).issuetime = strName;
			}			
		}
		else if( xmlType.equals("GetCourtRelated") )
		{
			// "g" opens a court brief with price 0 and empty schedule strings; "n", "p", "i" and
			// "t" overwrite fields on the last court.
			if( tagName.equals("g") )
			{
				String strID = new String(ch, start, length);
				ReserveConnectServer.CourtBriefData tmpCourt = tmpRCS.new CourtBriefData();
				tmpCourt.courtID = Integer.parseInt(strID);
				tmpCourt.courtName = "";
				tmpCourt.bottomPrice = 0;
				tmpCourt.isScheduled = "";
				tmpCourt.txtScheduled = "";
				courtBriefData.add(tmpCourt);
			}
			else if( tagName.equals("n") )
			{
				String strName = new String(ch, start, length);
				int num = courtBriefData.size() - 1;
				courtBriefData.get(num).courtName = strName;
			}
			else if( tagName.equals("p") )
			{
				String strPrice = new String(ch, start, length);
				int num = courtBriefData.size() - 1;
				courtBriefData.get(num).bottomPrice = Double.parseDouble(strPrice);
			}
			else if( tagName.equals("i") )
			{
				String isScheduled = new String(ch, start, length);
				int num = courtBriefData.size() - 1;
				courtBriefData.get(num).isScheduled = isScheduled;
			}
			else if( tagName.equals("t") )
			{
				String txtScheduled = new String(ch, start, length);
				int num = courtBriefData.size() - 1;
				courtBriefData.get(num).txtScheduled = txtScheduled;
			}						
		}
		else if( xmlType.equals("GetCourtRelatedLocal") )
		{
			if( tagName.equals("gi") )
			{
				// Unset numeric fields use -1 here, unlike GetCourtRelated, which uses 0 for
				// price. Readers can test for -1 to see that a field never arrived.
				String strID = new String(ch, start, length);
				ReserveConnectServer.CourtBriefData tmpCourt = tmpRCS.new CourtBriefData();
				tmpCourt.courtID = Integer.parseInt(strID);
				tmpCourt.courtName = "";
				tmpCourt.shortName = "";
				tmpCourt.bottomPrice = -1;
				tmpCourt.firstFairwayID = -1;
				
				//***************************************      搜球場用
				tmpCourt.latitude = -1;
				tmpCourt.longitude = -1;
				tmpCourt.distance = -1;
				
				courtBriefData.add(tmpCourt);
				
			}
			else if( tagName.equals("n") )
			{
				String strName = new String(ch, start, length);
				int num = courtBriefData.size() - 1;
				courtBriefData.get(num).courtName = strName;
			}
			else if( tagName.equals("r") )
			{
				String strName = new String(ch, start, length);
				int num = courtBriefData.size() - 1;
				courtBriefData.get(num).shortName = strName;
				System.out.println();
			}
			else if( tagName.equals("g") )
			{
				// The fairway ID must be an integer string, or parsing stops with an exception.
				String strFairway = new String(ch, start, length);
				int num = courtBriefData.size() - 1;
				courtBriefData.get(num).firstFairwayID = Integer.parseInt(strFairway);
			}
			//***************************************      搜球場用
			else if( tagName.equals("map") )
			{
				// Expects "latitude,longitude". For example, "25.03,121.56" gives latitude 25.03
				// and longitude 121.56. With no comma, split returns one part and both stay -1;
				// parts beyond the second are ignored.
				String strLoc = new String(ch, start, length);
				String[] temp = strLoc.split(",");
				int num = courtBriefData.size() - 1;
				if( temp.length > 1 )
				{
					courtBriefData.get(num).latitude = Double.parseDouble(temp[0]);
					courtBriefData.get(num).longitude = Double.parseDouble(temp[1]);
				}
			}		
		}
		//***************************************      搜球場用
		else if( xmlType.equals("getLocationData") )
		{
			if( tagName.equals("lo") )
			{
				// Same "lat,lng" format as the court "map" tag, but the values go to the
				// handler-level fields instead of a court.
				String strLoc = new String(ch, start, length);
				String[] temp = strLoc.split(",");
				if( temp.length > 1 )
				{
					theLatitude = Double.parseDouble(temp[0]);
					theLongitude = Double.parseDouble(temp[1]);
				}
			}
		}		
		else if( xmlType.equals("GetCourtDetailed") )
		{
			// "t" also blanks the area, introduction and schedule fields, so it must come before
			// them, or their values are wiped.
			if( tagName.equals("t") )
			{
				String strDate = new String(ch, start, length);
				courtIntroData.buildDate = strDate;	
				courtIntroData.buildArea = "";
				courtIntroData.introduction = "";
				courtIntroData.isScheduled = "";
				courtIntroData.txtScheduled = "";
			}
			else if( tagName.equals("i") )
			{
				String isScheduled = new String(ch, start, length);
				courtIntroData.isScheduled = isScheduled;	
			}
			else if( tagName.equals("r") )
			{
				String txtScheduled = new String(ch, start, length);
				courtIntroData.txtScheduled = txtScheduled;
			}	
			else if( tagName.equals("a") )
			{
				String strArea = new String(ch, start, length);
				courtIntroData.buildArea = strArea;
			}
			else if( tagName.equals("c") )
			{
				String strIntro = new String(ch, start, length);
				courtIntroData.introduction = strIntro;
			}	
			else if( tagName.equals("br") )
			{
				String strIntro = new String(ch, start, length);
				// Each "br" adds a line to the introduction. For example, "c" = "A" then "br" =
				// "B" gives "A\nB".
				courtIntroData.introduction += "\n" + strIntro;
			}					
		}
		else if( xmlType.equals("GetCourtDate") )
		{
			// "t" opens a date entry with bottom price 0; topPrice and maxP are left as the class
			// leaves them until "m" and "h" arrive.
			if( tagName.equals("t") )
			{
				String strDate = new String(ch, start, length);
				ReserveConnectServer.CourtDatePrice tmpDate = tmpRCS.new CourtDatePrice(); 
				tmpDate.priceDate = strDate;
				tmpDate.bottomPrice = 0;			
				courtDatePrice.add(tmpDate);
			}
			else if( tagName.equals("p") )
			{
				String strPrice = new String(ch, start, length);
				int num = courtDatePrice.size() - 1;
				courtDatePrice.get(num).bottomPrice = Double.parseDouble(strPrice);
			}
			else if( tagName.equals("m") )
			{
				String strPrice = new String(ch, start, length);
				int num = courtDatePrice.size() - 1;
				courtDatePrice.get(num).topPrice = Double.parseDouble(strPrice);
			}
			else if( tagName.equals("h") )
			{
				String strPrice = new String(ch, start, length);
				int num = courtDatePrice.size() - 1;
				courtDatePrice.get(num).maxP = Integer.parseInt(strPrice);
			}
		}
		else if( xmlType.equals("GetCourtSpecificDate") )
		{
			// Each "p" opens a time slot; the people count stays -1 unless an "n" follows it.
			if( tagName.equals("p") )
			{
				String strPrice = new String(ch, start, length);
				ReserveConnectServer.CourtTimePrice tmpTime = tmpRCS.new CourtTimePrice();
				tmpTime.price = Double.parseDouble(strPrice);
				tmpTime.peopleNumber = -1;			
				courtTimePrice.add(tmpTime);
			}
			else if( tagName.equals("n") )
			{
				String strNumber = new String(ch, start, length);
				int num = courtTimePrice.size() - 1;
				courtTimePrice.get(num).peopleNumber = Integer.parseInt(strNumber);
			}		
		}	
		else if( xmlType.equals("GetGolfMember") )
		{
			if( tagName.equals("m") )
			{
				userName = new String(ch, start, length);
			}		
		}	
		else if( xmlType.equals("GetGolfImgurl") )
		{
			if( tagName.equals("i") )
			{
				courtImgUrl.add(new String(ch, start, length));
			}		
		}
		else if( xmlType.equals("GetMyScheduled") )
		{
			// "gid" opens a current order; every other field starts as -1 or "" and ispay as "0"
			// until its own tag arrives.
			if( tagName.equals("gid") )
			{
				String strID = new String(ch, start, length);
				ReserveConnectServer.Reservation tmpR = tmpRCS.new Reservation();
				tmpR.orderID = Integer.parseInt(strID);
				tmpR.courtID = -1;			
				tmpR.price = -1;			
				tmpR.date = "";			
				tmpR.time = "";			
				tmpR.peopleNumber = -1;			
				tmpR.totalPrice = -1;			
				tmpR.name = "";			
				tmpR.message = "";
				tmpR.ispay="0";
				currentOrders.add(tmpR);
			}	
			else if( tagName.equals("n") )
			{
				String strID = new String(ch, start, length);
				int num = currentOrders.size() - 1;
				currentOrders.get(num).courtID = Integer.parseInt(strID);
			}	
			else if( tagName.equals("p") )
			{
				String strPrice = new String(ch, start, length);
				int num = currentOrders.size() - 1;
				currentOrders.get(num).price = Double.parseDouble(strPrice);
			}	
			else if( tagName.equals("u") )
			{
				String strDate = new String(ch, start, length);
				int num = currentOrders.size() - 1;
				currentOrders.get(num).date = strDate;
			}	
			else if( tagName.equals("ud") )
			{
				String strTime = new String(ch, start, length);
				int num = currentOrders.size() - 1;
				currentOrders.get(num).time = strTime;
			}	
			else if( tagName.equals("un") )
			{
				String strNumber = new String(ch, start, length);
				int num = currentOrders.size() - 1;
				currentOrders.get(num).peopleNumber = Integer.parseInt(strNumber);
			}
			else if( tagName.equals("t") )
			{
				String strTotalPrice = new String(ch, start, length);
				int num = currentOrders.size() - 1;
				currentOrders.get(num).totalPrice = Double.parseDouble(strTotalPrice);
			}				
			else if( tagName.equals("m") )
			{
				String strName = new String(ch, start, length);
				int num = currentOrders.size() - 1;
				currentOrders.get(num).name = strName;
			}	
			else if( tagName.equals("me") )
			{
				String strMessage = new String(ch, start, length);
				int num = currentOrders.size() - 1;
				currentOrders.get(num).message = strMessage;
			}
			else if( tagName.equals("py") )
			{
				String strPay = new String(ch, start, length);
				int num = currentOrders.size() - 1;
				currentOrders.get(num).ispay = strPay;
			}
		}
		else if( xmlType.equals("GetMyHistoryScheduled") )
		{
			// History records are opened by "n" (the court ID) rather than an order ID, so orderID
			// stays -1. A "py" tag is not read for this type.
			if( tagName.equals("n") )
			{
				String strID = new String(ch, start, length);
				ReserveConnectServer.Reservation tmpR = tmpRCS.new Reservation();
				tmpR.orderID = -1;
				tmpR.courtID = Integer.parseInt(strID);			
				tmpR.price = -1;			
				tmpR.date = "";			
				tmpR.time = "";			
				tmpR.peopleNumber = -1;			
				tmpR.totalPrice = -1;			
				tmpR.name = "";			
				tmpR.message = "";
				previousOrders.add(tmpR);
			}	
			else if( tagName.equals("p") )
			{
				String strPrice = new String(ch, start, length);
				int num = previousOrders.size() - 1;
				previousOrders.get(num).price = Double.parseDouble(strPrice);
			}	
			else if( tagName.equals("u") )
			{
				String strDate = new String(ch, start, length);
				int num = previousOrders.size() - 1;
				previousOrders.get(num).date = strDate;
			}	
			else if( tagName.equals("ud") )
			{
				String strTime = new String(ch, start, length);
				int num = previousOrders.size() - 1;
				previousOrders.get(num).time = strTime;
			}	
			else if( tagName.equals("un") )
			{
				String strNumber = new String(ch, start, length);
				int num = previousOrders.size() - 1;
				previousOrders.get(num).peopleNumber = Integer.parseInt(strNumber);
			}
			else if( tagName.equals("t") )
			{
				String strTotalPrice = new String(ch, start, length);
				int num = previousOrders.size() - 1;
				previousOrders.get(num).totalPrice = Double.parseDouble(strTotalPrice);
			}				
			else if( tagName.equals("m") )
			{
				String strName = new String(ch, start, length);
				int num = previousOrders.size() - 1;
				previousOrders.get(num).name = strName;
			}	
			else if( tagName.equals("me") )
			{
				String strMessage = new String(ch, start, length);
				int num = previousOrders.size() - 1;
				previousOrders.get(num).message = strMessage;
			}		
		}
		else if( xmlType.indexOf("getFairwayData:") >= 0 )
		{
			// The court ID comes from the type suffix. For example, "getFairwayData:12" gives 12.
			// The suffix is re-parsed on every element, and a non-numeric suffix throws.
			int courtID = Integer.parseInt( xmlType.replace("getFairwayData:", "") );
			if( tagName.equals("gi") )
			{
				// Each "gi" decides whether the following "g" and "gn" belong to the requested
				// court; fairways under any other court ID are skipped until the next matching
				// "gi".
				int tmpID = Integer.parseInt( new String(ch, start, length) );
				if( tmpID != courtID )
					isMatched = false;
				else
					isMatched = true;
			}
			else if( isMatched && tagName.equals("g") )
			{			
				String strID = new String(ch, start, length);
				ReserveConnectServer.FairwayData tmpFD = tmpRCS.new FairwayData();
				// The court ID comes from the type string, not from the XML, since only matching
				// courts reach this point.
				tmpFD.courtID = courtID;				
				tmpFD.fairwayID = Integer.parseInt(strID);
				tmpFD.fairwayName = "";
				tmpFD.parList = new ArrayList<Integer>();
				tmpFD.yardageList = new ArrayList<Integer>();
				fairwayData.add(tmpFD);						
			}
			else if( isMatched && tagName.equals("gn") )
			{
				String strName = new String(ch, start, length);
				int num = fairwayData.size() - 1;
				fairwayData.get(num).fairwayName = strName;			
			}				
		}
		else if( xmlType.equals("getFairwayData") )
		{
			// The plain type adds par values to the last fairway in the list. If the list is
			// empty, it first adds a placeholder with IDs -1, so pars can be read into a new
			// handler.
			if( tagName.equals("p") )
			{
				String strPar = new String(ch, start, length);
				if( fairwayData.size() <= 0 )
				{
					ReserveConnectServer.FairwayData tmpFD = tmpRCS.new FairwayData();
					tmpFD.courtID = -1;
					tmpFD.fairwayID = -1;
					tmpFD.fairwayName = "";
					tmpFD.parList = new ArrayList<Integer>();
					tmpFD.yardageList = new ArrayList<Integer>();
					fairwayData.add(tmpFD);			
				}
				int num = fairwayData.size() - 1;
				fairwayData.get(num).parList.add( Integer.parseInt(strPar) );			
			}
			else if( tagName.equals("d") )
			{
				// Unlike "p", no placeholder is made here, so a "d" before any "p" or fairway
				// finds no entry.
				String strYardage = new String(ch, start, length);
				int num = fairwayData.size() - 1;
				fairwayData.get(num).yardageList.add( Integer.parseInt(strYardage) );							
			}	
		}
		else if( xmlType.equals("GetGolfSiteImg") )
		{
			if( tagName.equals("u") )
			{
				// Image URLs are stored in document order, with no deduplication.
				fairwayImgUrl.add( new String(ch, start, length) );							
			}	
		}
		else if( xmlType.equals("GetAdminGolf") )
		{
			// "n" opens an admin court with isScheduled "0"; "ns" sets both the full and short
			// name to the same text.
			if( tagName.equals("n") )
			{
				String strID = new String(ch, start, length);
				ReserveConnectServer.CourtBriefData tmpCourt = tmpRCS.new CourtBriefData();
				tmpCourt.courtID = Integer.parseInt(strID);
				tmpCourt.courtName = "";
				tmpCourt.bottomPrice = -1;
				tmpCourt.firstFairwayID = -1;
				tmpCourt.isScheduled = "0";
				adminCourtList.add(tmpCourt);
			}
			else if( tagName.equals("ns") )
			{
				String strName = new String(ch, start, length);
				int num = adminCourtList.size() - 1;
				adminCourtList.get(num).courtName = strName;
				adminCourtList.get(num).shortName = strName;
			}
			else if( tagName.equals("p") )
			{
				String strPrice = new String(ch, start, length);
				int num = adminCourtList.size() - 1;
				adminCourtList.get(num).bottomPrice = Double.parseDouble(strPrice);
			}			
		}
	}
}
