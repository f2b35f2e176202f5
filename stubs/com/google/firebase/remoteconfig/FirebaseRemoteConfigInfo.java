// Stand-in for Firebase Remote Config's FirebaseRemoteConfigInfo.
package com.google.firebase.remoteconfig;

/**
 * What FirebaseRemoteConfig.getInfo() reports: the settings in force.
 */
public class FirebaseRemoteConfigInfo {
    private final FirebaseRemoteConfigSettings configSettings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings configSettings) {
        this.configSettings = configSettings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return configSettings;
    }
}
