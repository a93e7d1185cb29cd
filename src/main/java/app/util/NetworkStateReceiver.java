/*
 * Watches connectivity broadcasts and toggles a tip layout. Each onReceive classifies the active
 * network with getNetworkType, then shows the tip only when the result is -1 and hides it
 * otherwise. bindTipView must run before the first broadcast, since showTip and hideTip use
 * tipLayout without a null check. Tapping the bound tip opens the Wi-Fi settings screen through
 * the context given to the constructor.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import xzd.xiaozhida.com.R;

public class NetworkStateReceiver extends BroadcastReceiver {

    private Context context;
    private RelativeLayout tipLayout;
    private ResIdResolver resIdResolver = ResIdResolver.getInstance();

    /**
     * Acts only for the view whose id is netLayout, which is the same view bindTipView finds and
     * attaches this listener to.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.netLayout) {
                context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        }
    };

    public NetworkStateReceiver(Context context) {
        this.context = context;
    }

    // -1 = no network, 1 = wifi, 3 = mobile on the "cmnet" APN, 2 = any other mobile network
    public int getNetworkType(Context context) {
        int netType = -1;
        ConnectivityManager connectivityManager = (ConnectivityManager)
        context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network at all yields -1 at once.
        if (networkInfo == null) {
            return netType;
        }
        // Types other than mobile and Wi-Fi keep netType at -1, so onReceive treats them like no
        // connection and shows the tip.
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            Log.e("networkInfo", "networkInfo.getExtraInfo() is " + networkInfo.getExtraInfo());
            // A null extra info, or any name other than cmnet in any letter case, gives 2.
            if (networkInfo.getExtraInfo() != null && networkInfo.getExtraInfo().toLowerCase().equals("cmnet")) {
                netType = 3;
            } else {
                netType = 2;
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        }
        return netType;
    }

    public void hideTip() {
        tipLayout.setVisibility(View.GONE);
    }

    public void bindTipView(View view) {
        tipLayout = view.findViewById(R.id.netLayout);
        tipLayout.setOnClickListener(clickListener);
    }

    public void showTip() {
        tipLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Uses the broadcast's context here, not the one stored by the constructor.
        int netWorkState = getNetworkType(context);
        if (netWorkState == -1)
            showTip();
        else
            hideTip();
    }
}
