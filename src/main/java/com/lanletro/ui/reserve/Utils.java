/*
 * Turns a city list into a sectioned list by inserting a marker CityData, whose cityName is "-"
 * plus a letter, before each run of cities whose English names share a first letter.
 */
package com.lanletro.ui.reserve;

import com.lanletro.entity.reserve.ReserveConnectServer;

import java.util.ArrayList;
import java.util.List;

public class Utils
{
	public static ArrayList<ReserveConnectServer.CityData> rebuildList(List<ReserveConnectServer.CityData> mList)
    {
		//按城市英文名的首字母插入“A-Z”索引栏
		String indexPinyin="0";
		ArrayList<ReserveConnectServer.CityData> buildList = new ArrayList<ReserveConnectServer.CityData>(); 
        for(ReserveConnectServer.CityData city: mList)
        {
        	// The input must already be sorted by this letter, or a letter gets several markers;
        	// for example, Beijing, Shanghai, Shenzhen becomes -B, Beijing, -S, Shanghai,
        	// Shenzhen.
        	String cityPinyin=city.cityName_EN.substring(0,1);
            if(!cityPinyin.equals(indexPinyin))
            { 
            	//如果是新的城市名字首字母，插入相应的“A-Z”
        		indexPinyin=cityPinyin;      		
        		buildList.add(addCityIndex(indexPinyin));
        		buildList.add(city);
            }
            else
            {
            	//否则，直接加入这个city
            	buildList.add(city);
            }
        }
        return buildList;
    }
    public static ReserveConnectServer.CityData addCityIndex(String str)
    {
    	//增加一个新的城市索引栏（“A-Z”），故意把cityName加上“-”来区分真正的城市
    	ReserveConnectServer tmpRCS = new ReserveConnectServer();
        // CityData is an inner class, so a new outer instance is needed to create it.
        ReserveConnectServer.CityData tmpCity=tmpRCS.new CityData();
        tmpCity.cityName="-"+str;
        return tmpCity;
    }

}
