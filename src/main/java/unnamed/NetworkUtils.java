package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * The address under which a cast device on the same network reaches this phone's server.
 */
public class NetworkUtils {

    public static String getDeviceAddress(Context context) {
        String ip = null;
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null && wifi.getConnectionInfo() != null) {
            int address = wifi.getConnectionInfo().getIpAddress();
            // Zero means Wi-Fi reports no address, so the lookup falls through to the interfaces.
            if (address != 0) {
                ip = String.format(Locale.US, "%d.%d.%d.%d", address & 0xff, (address >> 8) & 0xff,
                        (address >> 16) & 0xff, (address >> 24) & 0xff);
            }
        }
        if (ip == null) {
            ip = findInterfaceAddress();
        }
        // No port or trailing slash is added.
        return "http://" + ip;
    }

    private static String findInterfaceAddress() {
        try {
            // The first match wins, in the order the platform lists interfaces and addresses; IPv6
            // addresses are skipped.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when nothing matched or any exception was thrown while listing.
        return "127.0.0.1";
    }
}
