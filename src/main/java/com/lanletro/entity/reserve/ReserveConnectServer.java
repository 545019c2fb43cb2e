/*
 * Static helpers that fetch golf-course, price, order and member data, either from XML files in a
 * local data directory or from HTTP requests to the booking server's GolfSynchronous servlet under
 * Config.bookingServer. Each reading method hands the text to a SAX parser with a
 * ReserveXMLHandler built from a mode string, then takes the matching list or field from the
 * handler. The inner classes are plain data holders that the handler fills. The network and file
 * methods catch every exception, print it, and return the value they started with: an empty list,
 * an empty string or null. getCourtBriefData merges local and server lists, and getFairwayData
 * chains several local files and keeps its result in a shared static list.
 */
package com.lanletro.entity.reserve;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;

import com.lanletro.common.Common;
import com.lanletro.update.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ReserveConnectServer {
	private Bundle bundle = new Bundle();
	/**
	 * Base for every server request here except postFindPassword and getBitmap; the "type" query
	 * parameter picks the servlet operation.
	 */
	private static final String headUrl = Config.bookingServer + "/servlet/GolfSynchronous";
	public String userName;

	/**
	 * Non-static inner class, so an instance needs an enclosing ReserveConnectServer.
	 * getCourtBriefData overwrites isScheduled, bottomPrice and txtScheduled from the server, and
	 * getLocationData sets distance in kilometres.
	 */
	public final class CourtBriefData {
		public int courtID;
		public String courtName;
		public String shortName;
		public int firstFairwayID;
		public String isScheduled;
		public double bottomPrice;
		public double distance;
		public String txtScheduled;
		public double latitude, longitude;
	}

	/**
	 * Result of getCourtIntro; stays a blank instance when the request fails or does not return
	 * 200.
	 */
	public final class CourtIntroData {
		public String introduction;
		public String isScheduled;
		public String txtScheduled;
		public String buildDate;
		public String buildArea;
	}

	/**
	 * One entry per bookable date as parsed from the GetCourtDate response.
	 */
	public final class CourtDatePrice {
		public String priceDate;
		public int maxP;
		public double topPrice;
		public double bottomPrice;
	}

	/**
	 * One price and party size pair for a single date, parsed from the GetCourtSpecificDate
	 * response.
	 */
	public final class CourtTimePrice {
		public double price;
		public int peopleNumber;
	}

	/**
	 * yardageList and parList come from a per-fairway GetSite file, while fairwayID, courtID and
	 * fairwayName are copied in from the course list by getFairwayData.
	 */
	public final class FairwayData {
		public int fairwayID;
		public int courtID;
		public String fairwayName;
		public ArrayList<Integer> yardageList;
		public ArrayList<Integer> parList;
	}

	/**
	 * Used both as the input of postReservation, where price and totalPrice are cut to int, and as
	 * the element type of the order queries.
	 */
	public final class Reservation {
		public int orderID,courtID,	peopleNumber;
		public String courtName,date,time, name, mobilePhone, message,ispay;
		public double price, totalPrice;
	}

	/**
	 * postNewPrice writes peopleList and priceList as numbered tags starting at 1; the code does
	 * not require the two lists to have the same length.
	 */
	public final class CourtNewPrice {
		public int courtID;
		public String date;
		public ArrayList<Integer> peopleList;
		public ArrayList<Integer> priceList;
	}

	/**
	 * cityID is used to build the course-list file name read by getCourtBriefData and
	 * getFairwayData.
	 */
	public final class CityData{
		public int cityID;
		public String cityName;
		public String cityName_EN = "";
	}
	/**
	 * One news item parsed from the GetLastNews response.
	 */
	public final class NewsData{
		public String nodeID;
		public String subject = "";
		public String issuetime;
	}

	// Picks the "_1" (Chinese) or "_0" local data file by locale, falling back to the other one if missing.
	public static String getFilename(String filename_old){
		String filename_new;
		// Only the language code is checked. For example, "Citylist" under a Chinese locale gives
		// "Citylist_1.xml" if that file exists, else "Citylist_0.xml". The fallback's own
		// existence is not checked, so the returned name may not exist and the caller's read then
		// fails.
		if(Locale.getDefault().getLanguage().startsWith("zh")){
			filename_new = filename_old + "_1.xml";
			File f_1 = new File("/sdcard/fashiongolf/localdata/" + filename_new);
			if(!f_1.exists()){
				filename_new = filename_old + "_0.xml";
			}
		}else{
			filename_new = filename_old + "_0.xml";
			File f_0 = new File("/sdcard/fashiongolf/localdata/" + filename_new);
			if(!f_0.exists()){
				filename_new = filename_old + "_1.xml";
			}
		}
		return filename_new;
	}

	/**
	 * Reads the locale-chosen city list file and parses it in GetCityList mode; returns an empty
	 * list if the file is missing or unparsable.
	 */
	public static ArrayList<CityData> getCityData(Context context) {
		ArrayList<CityData> cityData = new ArrayList<CityData>();
		String filename = getFilename("Citylist");
		try {
			FileInputStream fin = new FileInputStream("/sdcard/fashiongolf/localdata/" + filename);
			// available() is taken as the whole file size, and one read call is expected to fill
			// the buffer.
			int length = fin.available();
			byte[] bufferArr = new byte[length];
			fin.read(bufferArr);
			fin.close();
			String localData = EncodingUtils.getString(bufferArr, "UTF-8");

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			ReserveXMLHandler xmlHandler = new ReserveXMLHandler("GetCityList");
			xr.setContentHandler(xmlHandler);
			xr.parse(new InputSource(new StringReader(localData)));

			cityData = xmlHandler.cityData;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cityData;
	}

	public static ArrayList<NewsData> getNewsData(Context context) {
		ArrayList<NewsData> newsData = new ArrayList<NewsData>();
		// The node number is fixed in the query; a non-200 status leaves the empty list.
		String url = headUrl + "?type=GetLastNews&node=" + 1724 + "&xmlpassword=YOUR_XML_PASSWORD&xmlcontent=area";
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200) {
				String localData = EntityUtils.toString(response.getEntity(), "UTF-8");
				System.out.println(localData);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				ReserveXMLHandler xmlHandler = new ReserveXMLHandler("GetNewsList");
				xr.setContentHandler(xmlHandler);
				xr.parse(new InputSource(new StringReader(localData)));

				newsData = xmlHandler.newsData;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newsData;
	}

	/**
	 * The local course file is the base list. The server only refreshes booking status and bottom
	 * price for courts already in it, so a court known only to the server is never returned.
	 */
	public static ArrayList<CourtBriefData> getCourtBriefData(int cityID, Context context) {
		ArrayList<CourtBriefData> courtBriefData_ser = new ArrayList<CourtBriefData>();
		ArrayList<CourtBriefData> courtBriefData_loc = new ArrayList<CourtBriefData>();
		String tmp1 = String.valueOf(cityID);
		// Pads IDs below 1000 with one leading zero to match the file and server naming: 25
		// becomes "025", 999 becomes "0999", and 1200 stays "1200".
		if(cityID<1000){
			tmp1 = "0" + tmp1;
		}
		String filename = getFilename("GetCourseList_" + tmp1);
		System.out.println("filename:" + filename);
		try {
			FileInputStream fin = new FileInputStream("/sdcard/fashiongolf/localdata/" + filename);
			int length = fin.available();
			byte[] bufferArr = new byte[length];
			fin.read(bufferArr);
			fin.close();
			String localData = EncodingUtils.getString(bufferArr, "UTF-8");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			ReserveXMLHandler xmlHandler = new ReserveXMLHandler(
					"GetCourtRelatedLocal");
			xr.setContentHandler(xmlHandler);
			xr.parse(new InputSource(new StringReader(localData)));
			// If the local file fails to load, this stays an empty list and the method returns
			// empty even when the server answers.
			courtBriefData_loc = xmlHandler.courtBriefData;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The server request uses the same padded city ID as the file name.
		String url = headUrl + "?type=GetCourtRelated&xmlpassword=YOUR_XML_PASSWORD&xmlcontent=area" + "&cityid=" + tmp1;
		System.out.println("url:" + url);
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200) {
				String xmlData = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				ReserveXMLHandler xmlHandler = new ReserveXMLHandler(
						"GetCourtRelated");
				xr.setContentHandler(xmlHandler);
				xr.parse(new InputSource(new StringReader(xmlData)));

				courtBriefData_ser = xmlHandler.courtBriefData;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Merge booking status and price from the server into the local court list
		if (courtBriefData_ser != null && courtBriefData_ser.size() >= 1) {
			// Nested linear search, costing local size times server size comparisons. The break
			// keeps the first server entry when IDs repeat. If the server list is empty, the local
			// values pass through unchanged.
			for (int i = 0; i < courtBriefData_loc.size(); i++) {
				for (int j = 0; j < courtBriefData_ser.size(); j++) {
					if (courtBriefData_loc.get(i).courtID == courtBriefData_ser
							.get(j).courtID) {
						courtBriefData_loc.get(i).isScheduled = courtBriefData_ser
								.get(j).isScheduled;
						courtBriefData_loc.get(i).bottomPrice = courtBriefData_ser
								.get(j).bottomPrice;
						courtBriefData_loc.get(i).txtScheduled = courtBriefData_ser
								.get(j).txtScheduled;
						break;
					}
				}
			}
		}
		return courtBriefData_loc;
	}
	
	/**
	 * Updates the given list in place and returns that same list. Both coordinates must be above
	 * zero, so a court with a zero (unset) or negative coordinate keeps its previous distance.
	 */
	public static ArrayList<CourtBriefData> getLocationData(ArrayList<CourtBriefData> courtBriefData, double myLatitude, double myLongitude, Context context) {		
		for(int i=0;i<courtBriefData.size();i++){
			if(courtBriefData.get(i).latitude>0 && courtBriefData.get(i).longitude>0){
				float [] results = new float[1];
				Location.distanceBetween(myLatitude, myLongitude, courtBriefData.get(i).latitude, courtBriefData.get(i).longitude, results);
				// distanceBetween gives metres in results[0]; dividing by 1000 gives kilometres,
				// so 2500 m becomes 2.5.
				courtBriefData.get(i).distance = results[0]/1000;
			}
		}
		return courtBriefData;
	}

	public static CourtIntroData getCourtIntro(String courtID) {
		// CourtIntroData is an inner class, so a throwaway outer instance is created only to
		// construct the default result.
		CourtIntroData courtIntroData = new ReserveConnectServer(). new CourtIntroData();
		String url = headUrl
				+ "?type=GetCourtDetailed&xmlpassword=YOUR_XML_PASSWORD&xmlcontent=area"
				+ "&golfid=" + courtID;

		HttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200) {
				String localData = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				System.out.println(localData);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				ReserveXMLHandler xmlHandler = new ReserveXMLHandler(
						"GetCourtDetailed");
				xr.setContentHandler(xmlHandler);
				xr.parse(new InputSource(new StringReader(localData)));

				courtIntroData = xmlHandler.courtIntroData;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return courtIntroData;
	}

	/**
	 * courtID is put into the query as given, without encoding.
	 */
	public static ArrayList<CourtDatePrice> getCourtDatePrice(String courtID) {
		ArrayList<CourtDatePrice> courtDatePrice = new ArrayList<CourtDatePrice>();
		String url = headUrl
				+ "?type=GetCourtDate&xmlpassword=YOUR_XML_PASSWORD&xmlcontent=area"
				+ "&golfid=" + courtID;

		HttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200) {
				String xmlData = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				ReserveXMLHandler xmlHandler = new ReserveXMLHandler(
						"GetCourtDate");
				xr.setContentHandler(xmlHandler);
				xr.parse(new InputSource(new StringReader(xmlData)));

				courtDatePrice = xmlHandler.courtDatePrice;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return courtDatePrice;
	}

	public static ArrayList<CourtTimePrice> getCourtTimePrice(String courtID, String date) {
		ArrayList<CourtTimePrice> courtTimePrice = new ArrayList<CourtTimePrice>();
		// date goes into the "time" parameter unencoded, so it must already be URL-safe.
		String url = headUrl
				+ "?type=GetCourtSpecificDate&xmlpassword=YOUR_XML_PASSWORD&xmlcontent=area"
				+ "&time=" + date + "&golfid=" + courtID;
		System.out.println(url);
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200) {
				String xmlData = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				ReserveXMLHandler xmlHandler = new ReserveXMLHandler(
						"GetCourtSpecificDate");
				xr.setContentHandler(xmlHandler);
				xr.parse(new InputSource(new StringReader(xmlData)));

				courtTimePrice = xmlHandler.courtTimePrice;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return courtTimePrice;
	}

	/**
	 * Returns an empty string when the request fails or the handler finds no name.
	 */
	public static String getUserName(int member) {
		String userName = new String();
		String url = headUrl
				+ "?type=GetGolfMember&xmlpassword=YOUR_XML_PASSWORD&xmlcontent=area"
				+ "&member=" + Integer.toString(member);

		HttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200) {
				String xmlData = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				ReserveXMLHandler xmlHandler = new ReserveXMLHandler(
						"GetGolfMember");
				xr.setContentHandler(xmlHandler);
				xr.parse(new InputSource(new StringReader(xmlData)));

				userName = xmlHandler.userName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userName;
	}

	public static String postFindPassword(String member) {
		String result = new String();
		// Uses a different servlet from headUrl, and the member value is passed through
		// Common.enc.
		String url = Config.bookingServer + "/servlet/RetrieveMobilePassword?"
				+ "member=" + Common.enc(member);
		System.out.println(url);

		try {
			HttpClient httpClient = new DefaultHttpClient();
			// new HttpPost(String) parses the text as a java.net.URI, which rejects raw angle
			// brackets, so they are percent-encoded first.
			url = url.replace("<", "%3C").replace(">", "%3E");
			HttpPost request = new HttpPost(url);
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200) {
				String xmlData = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				result = xmlData.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sends the order as a tag string in the xmlcontent query parameter of a POST with no body. It
	 * returns the trimmed response body, or an empty string on a non-200 status or error.
	 */
	public static String postReservation(Reservation reservation) {
		String result = new String();

		String url = headUrl
				+ "?type=SetGolfOrder&xmlpassword=YOUR_XML_PASSWORD&xmlcontent=";

		url += "<l>";
		url += "<g>" + reservation.courtID + "</g>";
		// Casting to int drops the fraction: a price of 358.9 is sent as 358, and totalPrice is
		// treated the same way.
		url += "<p>" + (int) reservation.price + "</p>";
		// date and time are inserted as given; only the name, phone and message fields go through
		// Common.enc.
		url += "<d>" + reservation.date + "</d>";
		url += "<t>" + reservation.time + "</t>";
		url += "<n>" + reservation.peopleNumber + "</n>";
		url += "<z>" + (int) reservation.totalPrice + "</z>";
		url += "<f>" + Common.enc(reservation.name) + "</f>";
		url += "<m>" + Common.enc(reservation.mobilePhone) + "</m>";
		url += "<r>" + Common.enc(reservation.message) + "</r>";
		url += "</l>";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			// Must run after all tags are appended so that every angle bracket in the payload is
			// escaped.
			url = url.replace("<", "%3C").replace(">", "%3E");
			HttpPost request = new HttpPost(url);
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200) {
				String xmlData = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				result = xmlData.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the image URL list parsed in GetGolfImgurl mode, or an empty list on failure.
	 */
	public static ArrayList<String> getCourtImgUrl(String courtID) {
		ArrayList<String> result = new ArrayList<String>();
		String url = headUrl
				+ "?type=GetGolfImgurl&xmlpassword=YOUR_XML_PASSWORD&xmlcontent=area"
				+ "&golfid=" + courtID;

		HttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200) {
				String localData = EntityUtils.toString(response.getEntity(),
						"UTF-8");

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				ReserveXMLHandler xmlHandler = new ReserveXMLHandler(
						"GetGolfImgurl");
				xr.setContentHandler(xmlHandler);
				xr.parse(new InputSource(new StringReader(localData)));

				result = xmlHandler.courtImgUrl;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null on any failure, including when BitmapFactory cannot decode the stream.
	 */
	public static Bitmap getBitmap(String imgUrl) {
		URL url;
		Bitmap bitmap = null;
		try {
			url = new URL(imgUrl);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			try {
				urlConn.setDoInput(true);
				urlConn.connect();
				InputStream is = urlConn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} finally {
				// The finally block disconnects even when reading or decoding throws, before the
				// outer catch runs.
				urlConn.disconnect();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Orders for the given mobile number, parsed into the handler's currentOrders list.
	 */
	public static ArrayList<Reservation> getCurrentOrders(String mobile) {
		ArrayList<Reservation> result = new ArrayList<Reservation>();
		String url = headUrl
				+ "?type=GetMyScheduled&xmlpassword=YOUR_XML_PASSWORD&xmlcontent=area"
				+ "&mobile=" + Common.enc(mobile);

		HttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200) {
				String localData = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				ReserveXMLHandler xmlHandler = new ReserveXMLHandler("GetMyScheduled");
				xr.setContentHandler(xmlHandler);
				xr.parse(new InputSource(new StringReader(localData)));

				result = xmlHandler.currentOrders;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same request shape as getCurrentOrders, but with the history operation and the handler's
	 * previousOrders list.
	 */
	public static ArrayList<Reservation> getPreviousOrders(String mobile) {
		ArrayList<Reservation> result = new ArrayList<Reservation>();
		String url = headUrl
				+ "?type=GetMyHistoryScheduled&xmlpassword=YOUR_XML_PASSWORD&xmlcontent=area"
				+ "&mobile=" + Common.enc(mobile);
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200) {
				String localData = EntityUtils.toString(response.getEntity(),
						"UTF-8");

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				ReserveXMLHandler xmlHandler = new ReserveXMLHandler(
						"GetMyHistoryScheduled");
				xr.setContentHandler(xmlHandler);
				xr.parse(new InputSource(new StringReader(localData)));

				result = xmlHandler.previousOrders;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Unlike the post methods, returns null rather than an empty string when the call fails or the
	 * status is not 200; callers must check for null.
	 */
	public static String deleteOrder(int orderID) {
		String deleteInfo = null;
		String url = headUrl
				+ "?type=DeleteGolfOrder&xmlpassword=YOUR_XML_PASSWORD&xmlcontent=area"
				+ "&goid=" + Integer.toString(orderID);
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200) {
				deleteInfo = EntityUtils.toString(response.getEntity(), "UTF-8");
				deleteInfo = deleteInfo.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deleteInfo;
	}

	/**
	 * Shared static holding the result of the latest getFairwayData call. Each call replaces it,
	 * so concurrent callers can see each other's results.
	 */
	public static ArrayList<FairwayData> fairwayData_all;
	/**
	 * Works in two stages. First it finds this court's fairways in some city's course list, then
	 * it reads each fairway's GetSite file for yardage and par. Fairways whose site file is
	 * missing or unparsable are skipped, so the result can be shorter than the first stage's list.
	 */
	public static ArrayList<FairwayData> getFairwayData(int courtID, Context context) {
		ArrayList<FairwayData> fairwayData_ser = new ArrayList<FairwayData>();
		ArrayList<FairwayData> fairwayData_new = new ArrayList<FairwayData>();
		// Depends on the city list file; if it is missing, no course file is searched and the
		// result is empty.
		ArrayList<CityData> cityListData = getCityData(context);
		// Search each city's local course list until one contains the fairways of this court
		for(int i=0; i<cityListData.size(); i++){
			int cityID = cityListData.get(i).cityID;
			String tmp1 = String.valueOf(cityID);
			if(cityID<1000){
				tmp1 = "0" + tmp1;
			}
			String filename = getFilename("GetCourseList_" + tmp1);
			try {
				FileInputStream fin = new FileInputStream("/sdcard/fashiongolf/localdata/" + filename);
				int length = fin.available();
				byte[] bufferArr = new byte[length];
				fin.read(bufferArr);
				fin.close();
				String localData = EncodingUtils.getString(bufferArr, "UTF-8");
	
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// The mode string carries the court ID after the colon, so the handler can limit
				// its output to that court.
				ReserveXMLHandler xmlHandler = new ReserveXMLHandler("getFairwayData:"+Integer.toString(courtID));
				xr.setContentHandler(xmlHandler);
				xr.parse(new InputSource(new StringReader(localData)));
				fairwayData_ser = xmlHandler.fairwayData;
				// Stops at the first city whose file yields fairways. A city whose file throws is
				// skipped and the search continues.
				if (fairwayData_ser.size() >0) {
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for(int i=0; i<fairwayData_ser.size(); i++){
			// Site files have no locale suffix and are not resolved through getFilename.
			String filename = "GetSite_" + fairwayData_ser.get(i).fairwayID + ".xml";
			try {
				FileInputStream fin = new FileInputStream(
						"/sdcard/fashiongolf/localdata/" + filename);
				int length = fin.available();
				byte[] bufferArr = new byte[length];
				fin.read(bufferArr);
				fin.close();
				String localData = EncodingUtils.getString(bufferArr, "UTF-8");

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				ReserveXMLHandler xmlHandler = new ReserveXMLHandler("getFairwayData");
				xr.setContentHandler(xmlHandler);
				xr.parse(new InputSource(new StringReader(localData)));
				if (xmlHandler.fairwayData != null && xmlHandler.fairwayData.size() > 0) {
					// Only the first parsed entry is used. Its ID, court and name are overwritten
					// from the course list, so the site file contributes just the yardage and par
					// lists.
					xmlHandler.fairwayData.get(0).courtID = fairwayData_ser.get(i).courtID;
					xmlHandler.fairwayData.get(0).fairwayID = fairwayData_ser.get(i).fairwayID;
					xmlHandler.fairwayData.get(0).fairwayName = fairwayData_ser.get(i).fairwayName;
					fairwayData_new.add(xmlHandler.fairwayData.get(0));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(fairwayData_new==null || fairwayData_new.size()==0){
			fairwayData_new = new ArrayList<FairwayData>();
		}
		fairwayData_all = fairwayData_new;
		return fairwayData_new;
	}

	/**
	 * picNum is a zero-based index into the parsed URL list. An index out of range throws, the
	 * exception is caught, and null is returned; for example, three URLs with picNum 3 gives null.
	 */
	public static String getFairwayImgUrl(String fairwayID,int picNum) {
		ArrayList<String> result = new ArrayList<String>();
		String result_fin = null;
		String url = headUrl
				+ "?type=GetGolfSiteImg&xmlpassword=YOUR_XML_PASSWORD&xmlcontent=area"
				+ "&gsid=" + fairwayID;

		HttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200) {
				String localData = EntityUtils.toString(response.getEntity(),
						"UTF-8");

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				ReserveXMLHandler xmlHandler = new ReserveXMLHandler(
						"GetGolfSiteImg");
				xr.setContentHandler(xmlHandler);
				xr.parse(new InputSource(new StringReader(localData)));

				result = xmlHandler.fairwayImgUrl;
			
				result_fin = result.get(picNum);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result_fin;
	}

	/**
	 * Courts managed by the given admin phone, parsed in GetAdminGolf mode into CourtBriefData
	 * entries.
	 */
	public static ArrayList<CourtBriefData> getAdminCourt(String adminPhone) {
		ArrayList<CourtBriefData> courtList = new ArrayList<CourtBriefData>();
		String url = headUrl
				+ "?type=GetAdminGolf&xmlpassword=YOUR_XML_PASSWORD&xmlcontent=area"
				+ "&mobile=" + Common.enc(adminPhone);
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200) {
				String localData = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				ReserveXMLHandler xmlHandler = new ReserveXMLHandler("GetAdminGolf");
				xr.setContentHandler(xmlHandler);
				xr.parse(new InputSource(new StringReader(localData)));

				courtList = xmlHandler.adminCourtList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return courtList;
	}

	/**
	 * Example: peopleList [2, 4] and priceList [500, 800] produce
	 * <nm1>2</nm1><nm2>4</nm2><p1>500</p1><p2>800</p2> inside the l element.
	 */
	public static String postNewPrice(CourtNewPrice courtNewPrice) {
		String result = new String();

		String url = headUrl
				+ "?type=SetAdminGolfPrices&xmlpassword=YOUR_XML_PASSWORD&xmlcontent=";

		url += "<l>";
		url += "<gid>" + courtNewPrice.courtID + "</gid>";
		url += "<t>" + courtNewPrice.date + "</t>";
		String tmp = "";
		for (int i = 0; i < courtNewPrice.peopleList.size(); i++) {
			tmp += "<nm";
			tmp += i + 1;
			tmp += ">";
			tmp += courtNewPrice.peopleList.get(i).toString();
			tmp += "</nm";
			tmp += (i + 1);
			tmp += ">";
		}
		url += tmp;
		// Reset so that the price tags do not repeat the party-size tags already appended.
		tmp = "";
		for (int i = 0; i < courtNewPrice.priceList.size(); i++) {
			tmp += "<p";
			tmp += i + 1;
			tmp += ">";
			tmp += courtNewPrice.priceList.get(i).toString();
			tmp += "</p";
			tmp += (i + 1);
			tmp += ">";
		}
		url += tmp;
		url += "</l>";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			url = url.replace("<", "%3C").replace(">", "%3E");
			HttpPost request = new HttpPost(url);
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200) {
				String xmlData = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				result = xmlData.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * uds is inserted into the payload as given, unencoded, alongside the single people and price
	 * values.
	 */
	public static String postSinglePrice(int courtID, String date, String uds, int people, int price) {
		String result = new String();

		String url = headUrl
				+ "?type=SetSingleAdminGolfPrices&xmlpassword=YOUR_XML_PASSWORD&xmlcontent=";

		url += "<l>";
		url += "<gid>" + courtID + "</gid>";
		url += "<t>" + date + "</t>";
		url += "<uds>" + uds + "</uds>";
		url += "<nm>" + people + "</nm>";
		url += "<p>" + price + "</p>";
		url += "</l>";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			url = url.replace("<", "%3C").replace(">", "%3E");
			HttpPost request = new HttpPost(url);
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200) {
				String xmlData = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				result = xmlData.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Uses the same SetAdminGolfPrices operation as postNewPrice, but sends one unnumbered nm and
	 * p pair instead of numbered lists.
	 */
	public static String postDayPrice(int courtID, String date, int people, int price) {
		String result = new String();
		String url = headUrl
				+ "?type=SetAdminGolfPrices&xmlpassword=YOUR_XML_PASSWORD&xmlcontent=";
		url += "<l>";
		url += "<gid>" + courtID + "</gid>";
		url += "<t>" + date + "</t>";
		url += "<nm>" + people + "</nm>";
		url += "<p>" + price + "</p>";
		url += "</l>";
		System.out.println(url);
		try {
			HttpClient httpClient = new DefaultHttpClient();
			url = url.replace("<", "%3C").replace(">", "%3E");
			HttpPost request = new HttpPost(url);
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200) {
				String xmlData = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				result = xmlData.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Unlike the other posts, the credentials travel in a form-encoded request body instead of the
	 * query string.
	 */
	public static String postNewPassword(String mobile, String oldPwd, String newPwd) {
		String result = new String();
		String url = headUrl
				+ "?type=SetMemberPassword&xmlpassword=YOUR_XML_PASSWORD&xmlcontent=a";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("password", oldPwd));
		params.add(new BasicNameValuePair("newpassword", newPwd));
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(url);
			// UTF-8 form encoding lets non-ASCII passwords be sent correctly.
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200) {
				String xmlData = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				result = xmlData.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
