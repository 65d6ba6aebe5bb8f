/*
 * Reports whether the device has a usable connection: it checks Wi-Fi, mobile, WiMAX and Ethernet,
 * and returns true when any one of them is both available and connected.
 */
package com.ixdavia.musicalizer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Reachability {

    public boolean IsInternetAvailable(Context cntx)
    {
        ConnectivityManager cm = (ConnectivityManager) cntx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null for a network type the device lacks, and that type then
        // counts as not connected.
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiAvail = false;
        boolean isWifiConn = false;
        if (wifi != null)
        {
	        isWifiAvail = wifi.isAvailable();
	        isWifiConn = wifi.isConnected();
        }
        
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isMobileAvail = false;
        boolean isMobileConn = false;
        if (mobile != null)
        {
	        isMobileAvail = mobile.isAvailable();
	        isMobileConn = mobile.isConnected();
        }
        
        NetworkInfo mobile4g = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        boolean isMobile4GAvail = false;
        boolean isMobile4GConn = false;
        if (mobile4g != null)
        {
	        isMobile4GAvail = mobile4g.isAvailable();
	        isMobile4GConn = mobile4g.isConnected();
        }
        
        NetworkInfo ethernet = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        boolean isEthernetAvail = false;
        boolean isEthernetConn = false;
        if (ethernet != null)
        {
	        isEthernetAvail = ethernet.isAvailable();
	        isEthernetConn = ethernet.isConnected();
        }
        
        // A type that is available but not connected (for example Wi-Fi switched on without an
        // association) does not count.
        if ((isWifiAvail && isWifiConn) || (isMobileAvail && isMobileConn) || (isMobile4GAvail && isMobile4GConn) || 
        		(isEthernetAvail && isEthernetConn)) 
        {
            return true;
        }
        else 
        {
            return false;
        }
    }
}
