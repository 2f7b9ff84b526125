package com.ixveren.myav;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenResponse;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import app.discovery.XfinityDiscovery;

/**
 * Discovery helpers that live beside MyAV: the ARP-cache MAC lookup and the activity that receives
 * the cable-account sign-in result.
 */
public class DeviceDiscovery {

    /**
     * Looks an IP address up in the kernel's ARP cache.
     */
    public static class GetMacFromArpCache {

        /**
         * Returns the cached MAC of ip as "aa:bb:cc:dd:ee:ff", or null when the cache has no entry
         * for it. An incomplete entry gives "00:00:00:00:00:00", which callers treat as none.
         */
        public String getMacAddress(Context context, String ip) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader("/proc/net/arp"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // columns: IP address, HW type, Flags, HW address, Mask, Device
                    String[] parts = line.trim().split("\\s+");
                    if (parts.length >= 4 && parts[0].equals(ip) && parts[3].matches("..:..:..:..:..:..")) {
                        return parts[3];
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }

    /**
     * Receives the browser sign-in result started by XfinityDiscovery.startWebDiscovery, trades the
     * code for tokens and hands them to XfinityDiscovery.onLoginSuccess.
     */
    public static class XfinityActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            AuthorizationResponse response = AuthorizationResponse.fromIntent(getIntent());
            if (response != null) {
                final AuthorizationService service = new AuthorizationService(this);
                service.performTokenRequest(response.createTokenExchangeRequest(), new AuthorizationService.TokenResponseCallback() {
                    @Override
                    public void onTokenRequestCompleted(TokenResponse tokenResponse, AuthorizationException ex) {
                        if (tokenResponse != null) {
                            new XfinityDiscovery().onLoginSuccess(tokenResponse.accessToken, tokenResponse.refreshToken);
                        }
                    }
                });
            }
            finish();
        }
    }
}
