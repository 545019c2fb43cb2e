/*
 * Fills the course introduction panel of a detail screen and lets the user open the course
 * location in one of several known map apps. The constructor stores the view, course id,
 * coordinates and name. InitActivity(FlingGallery) must run next: it binds the text views, loads
 * intro data through ReserveConnectServer.getCourtIntro, sends touches on the intro text to the
 * gallery, and scans installed packages for the apps in mapPackage. The scan fills installedmap
 * with display names and index with the matching MAP_ constants in the same order, so a dialog
 * choice maps back to a constant that launchMap turns into a geo: intent for that package.
 */
package com.lanletro.ui.reserve;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanletro.entity.reserve.ReserveConnectServer;
import com.lanletro.ui.R;
import com.lanletro.ui.view.CustomListDialog;
import com.lanletro.ui.view.FlingGallery;

import java.util.ArrayList;
import java.util.List;

public class DetailIntroView {

    /**
     * These constants are positions in mapPackage and mapName, so they must follow the order of
     * the add calls in the static block.
     */
    public static final int MAP_UNINSTALLED=0;

    public static final int MAP_GOOGLE=1;

    public static final int MAP_BRUT=2;

    public static final int MAP_BAIDU=3;

    public static final int MAP_BAR=4;

    public static final int MAP_AUTONAVI=5;

    private TextView textViewCourtBuildDate;

    private TextView textViewNameOfDate;

    private TextView textViewCourtBuildArea;

    private TextView textViewNameOfArea;

    private TextView textViewDetailIntroContent;

    private ReserveConnectServer.CourtIntroData courtIntroData;

    private View convertView;

    private String golfCourtID;

    private Context context;

    private String golfCourtName;

    private FlingGallery mGallery;

    /**
     * Display names of the map apps found, in the same order as the entries of index.
     */
    private ArrayList<String> installedmap = new ArrayList<String>();

    /**
     * index[k] holds the MAP_ constant for installedmap entry k; six slots, one per mapPackage
     * entry.
     */
    private int [] index = new int[6];

    private GeoPoint p;

    private static List<String> mapPackage = new ArrayList<String>();

    private static List<String> mapName = new ArrayList<String>();

    static {

        // Entry 0 is a placeholder that the scan never matches, because the scan starts at
        // MAP_GOOGLE.
        mapPackage.add("uninstalled");//0
        mapPackage.add("com.google.android.apps.maps");//1
        mapPackage.add("brut.googlemaps");//2
        mapPackage.add("com.baidu.BaiduMap");//3
        mapPackage.add("com.mapbar.android.mapbarmap");//4
        mapPackage.add("com.autonavi.minimap");//5

        mapName.add("未安装");
        mapName.add("谷歌地图");
        mapName.add("谷歌地图Brut");
        mapName.add("百度地图");
        mapName.add("图吧地图");
        mapName.add("高德地图");

    }


    /**
     * The coordinates are wrapped in p, which every launched map intent uses.
     */
    public DetailIntroView(View view, String golfCourtID, Context context, double latitudeD, double longitudeD, String golfname) {
        this.convertView = view;
        this.golfCourtID = golfCourtID;
        this.context = context;
        p = new GeoPoint(latitudeD, longitudeD);
        golfCourtName = golfname;
    }
    /**
     * Fields that are null or empty blank both the value and its label.
     */
    public void InitActivity(FlingGallery mGallery){
    	textViewCourtBuildDate = (TextView)convertView.findViewById(R.id.textViewCourtBuildDate);
        textViewNameOfDate = (TextView)convertView.findViewById(R.id.textViewNameOfDate);
        textViewCourtBuildArea = (TextView)convertView.findViewById(R.id.textViewCourtBuildArea);
        textViewNameOfArea = (TextView)convertView.findViewById(R.id.textViewNameOfArea);
        textViewDetailIntroContent = (TextView)convertView.findViewById(R.id.textViewCourtIntroContent);
        courtIntroData = ReserveConnectServer.getCourtIntro(golfCourtID);
        this.mGallery = mGallery;
        textViewDetailIntroContent.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The event goes to the gallery so swipes over the scrolling intro text still flip
				// pages; the gallery's return value decides whether the text view's own handling
				// is skipped.
				return DetailIntroView.this.mGallery.onGalleryTouchEvent(event);
			}
        });
        // With no intro data, an empty CourtIntroData is built (through a ReserveConnectServer
        // instance because it is an inner class), so the checks below work on an object rather
        // than null.
        if(courtIntroData == null){
        	ReserveConnectServer tmpRCS = new ReserveConnectServer();
        	courtIntroData = tmpRCS.new CourtIntroData();
        }
        if(courtIntroData.buildDate!=null&&!courtIntroData.buildDate.equals("")){
        	textViewCourtBuildDate.setText(courtIntroData.buildDate);
        }else{
        	textViewCourtBuildDate.setText("");
        	textViewNameOfDate.setText("");
        }
        if(courtIntroData.buildArea!=null&&!courtIntroData.buildArea.equals("")){
        	textViewCourtBuildArea.setText(courtIntroData.buildArea);
        }else{
        	textViewCourtBuildArea.setText("");
        	textViewNameOfArea.setText("");
        }
        if(courtIntroData.introduction!=null&&!courtIntroData.introduction.equals("")){
        	textViewDetailIntroContent.setText(courtIntroData.introduction);
        }else{
        	// Fallback text when the course has no introduction.
        	textViewDetailIntroContent.setText("非常抱歉暂时没有简介信息");
        }
        // Lets a long introduction scroll inside its text view.
        textViewDetailIntroContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        Button invokeButton = (Button) convertView.findViewById(R.id.invokemap);
        invokeButton.setOnClickListener(new MapChooserListener());
        List<ApplicationInfo> installedApplications = context .getPackageManager().getInstalledApplications(PackageManager.GET_ACTIVITIES);
        int k = 0;
        // Package names are distinct, so each installed app matches at most one entry. For
        // example, if Baidu and then AutoNavi are found, installedmap holds their two names and
        // index starts {3, 5}.
        for(ApplicationInfo info:installedApplications){
            for(int i = MAP_GOOGLE ; i <= MAP_AUTONAVI ; i++){
                if(mapPackage.get(i).equals(info.packageName)){
                    installedmap.add(mapName.get(i));
                    index[k] = i ;
                    k++;
                }
            }
        }
    }
    public void InitActivity(){

    }


    /**
     * Google and Brut use the coordinate-query form of getGMapIntent; Baidu, Bar and AutoNavi use
     * getCNMapIntent.
     */
    public Intent getGoogleIntent(GeoPoint g) {
        return getGMapIntent(mapPackage.get(MAP_GOOGLE),g);
    }
    public Intent getBrutIntent(GeoPoint g) {
        return getGMapIntent(mapPackage.get(MAP_BRUT),g);
    }

    public Intent getBaiduIntent(GeoPoint g) {
        return getCNMapIntent(mapPackage.get(MAP_BAIDU), g);
    }

    private Intent getBarIntent(GeoPoint g) {
        return getCNMapIntent(mapPackage.get(MAP_BAR), g);
    }

    private Intent getAutoNaviIntent(GeoPoint g) {
        return getCNMapIntent(mapPackage.get(MAP_AUTONAVI), g);
    }

    /**
     * Example: lat 31.2, lon 121.5 and name X give geo:31.2,121.5?q=X&z=15, with the name
     * URI-encoded. setPackage limits resolution to that one app, so startActivity throws
     * ActivityNotFoundException if the app is absent.
     */
    private Intent getCNMapIntent(String pck,GeoPoint g) {
        StringBuffer sb = new StringBuffer("geo:");
        sb.append(g.getLatitudeD());
        sb.append("," + g.getLongitudeD());
    	sb.append("?q=" + Uri.encode(golfCourtName) + "&z=15");
        Uri uri = Uri.parse(sb.toString());
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        i.setPackage(pck);
        return i;
    }

    /**
     * The address is appended without encoding, after a fixed 0,0 centre.
     */
    private Intent getGmapIntent(String pck,String address) {
        StringBuffer sb = new StringBuffer("geo:0,0?q=");
        sb.append(address);
        Uri guri = Uri.parse(sb.toString());
        Intent i = new Intent(Intent.ACTION_VIEW, guri);
        i.setPackage(pck);
        return i;
    }


    /**
     * The query carries the coordinates as text, e.g. geo:0,0?q=31.2,121.5, so the map searches
     * that point; the course name is not sent.
     */
    private Intent getGMapIntent(String pck,GeoPoint g){
        StringBuffer sb = new StringBuffer("geo:0,0?q=");
        sb.append(g.getLatitudeD());
        sb.append("," + g.getLongitudeD());
        Uri guri = Uri.parse(sb.toString());
        Intent i = new Intent(Intent.ACTION_VIEW, guri);
        i.setPackage(pck);
        return i;
    }


    /**
     * ps is a MAP_ constant, not a dialog position; MAP_UNINSTALLED and unknown values fall to
     * default and launch nothing.
     */
    private void launchMap(int ps,GeoPoint g) {
        switch (ps) {
            case MAP_GOOGLE:{
                Intent googleIntent = getGoogleIntent(g);
                context.startActivity(googleIntent);
                break;
            }
            case MAP_BRUT:{
                Intent googleIntent = getBrutIntent(g);
                context.startActivity(googleIntent);
                break;
            }
            case MAP_BAIDU:{
                Intent cnIntent = getBaiduIntent(g);
                context.startActivity(cnIntent);
                break;
            }
            case MAP_BAR:{
                Intent cnIntent = getBarIntent(g);
                context.startActivity(cnIntent);
                break;
            }
            case MAP_AUTONAVI:{
                Intent cnIntent = getAutoNaviIntent(g);
                context.startActivity(cnIntent);
                break;
            }
            default:break;
        }
    }


    /**
     * Holds one latitude/longitude pair; as a non-static inner class, each instance needs an
     * enclosing DetailIntroView.
     */
    final class GeoPoint {
        private double latitudeD;
        private double longitudeD;

        public double getLatitudeD() {
            return latitudeD;
        }

        public void setLatitudeD(double latitudeD) {
            this.latitudeD = latitudeD;
        }

        public double getLongitudeD() {
            return longitudeD;
        }

        public void setLongitudeD(double longitudeD) {
            this.longitudeD = longitudeD;
        }

        public GeoPoint(double latitudeD,double longitudeD) {
            this.latitudeD = latitudeD;
            this.longitudeD = longitudeD;
        }
    }


    /**
     * Opens a chooser listing installedmap; when the dialog closes, the chosen position is
     * translated through index into a map constant.
     */
    class MapChooserListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if(installedmap != null && installedmap.size()>0) {
                final CustomListDialog dlg = new CustomListDialog(context, R.style.custom_dlg,installedmap);
                dlg.setTitle("请选择地图");
                dlg.show();

                // The map is launched from the dismiss callback, using the position the dialog
                // recorded.
                dlg.setOnDismissListener(new android.content.DialogInterface.OnDismissListener(){
                    public void onDismiss(android.content.DialogInterface dialog) {
                        int ps = dlg.getPosition();
                        // Example: position 1 with index {3, 5} launches AutoNavi (5).
                        launchMap(index[ps], p);
                    }
                });
            }else{
                // Shown when the scan found none of the supported map apps.
                Toast.makeText(context,  "没有安装本地地图", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
