/*
 * Keeps the app's remote-content settings in one private SharedPreferences file, reached through a
 * singleton that is created on first use. The settings are a main URL, a second promo URL, a
 * restricted version code, and three pairs of root and file paths. Each setter writes one key with
 * apply(), which updates the in-memory map at once and writes to disk later, so a getter called
 * right after already sees the new value. Getters fall back to fixed defaults: "http:" for URLs, 0
 * for the version code, and the literal strings "rootpath" and "filepath" for paths.
 */
package app.frames;

import android.content.Context;
import android.content.SharedPreferences;

import com.solraria.photoframes.MyCustomApplication;

public class AppPrefs {
    SharedPreferences prefs;
    private static AppPrefs instance;


    /**
     * The constructor reads preferences through MyCustomApplication.getInstance(), so the
     * application object must already be set before the first call here.
     */
    public static AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs();
        }
        return instance;
    }


    private AppPrefs() {

        prefs = MyCustomApplication.getInstance().getSharedPreferences("beachghdphotofram", Context.MODE_PRIVATE);
    }

    public void setMainUrl(String value) {
        prefs.edit().putString("maiapprmurl",value).apply();
    }

    public String getMainUrl(){
        return  prefs.getString("maiapprmurl","http:");
    }

    public int getRestrictedVersionCode() {
        return prefs.getInt("rhesghtrictedversioncode", 0);
    }

    public void setVersionCode(int version){
        prefs.edit().putInt("rhesghtrictedversioncode",version).apply();
    }

    public void setSecondPromoUrl(String url){
        prefs.edit().putString("secondpromsvhsuel",url).apply();
    }

    public String getSecondPromoUrl(){
        return prefs.getString("secondpromsvhsuel","http:");
    }

    public void setFrameRootPath(String value){
        prefs.edit().putString("frmropatsh",value).apply();
    }

    public String getFrameRootPath(){
        // An unset root comes back as the placeholder "rootpath", not an empty string, so callers
        // that build URLs from it get that text as a prefix.
        return prefs.getString("frmropatsh","rootpath");
    }


    public void setFrameFilePath(String value){
        prefs.edit().putString("frafilsjhd",value).apply();
    }

    public String getFrameFilePath() {
        return prefs.getString("frafilsjhd","filepath");
    }

    public void setBgRootPath(String value){
        prefs.edit().putString("bgreopathdd",value).apply();
    }

    public String getBgRootPath(){
        return prefs.getString("bgreopathdd","rootpath");
    }


    public void setBgFilePath(String value){
        prefs.edit().putString("bgfilshatalol",value).apply();
    }
    public String getBgFilePath() {
        return prefs.getString("bgfilshatalol","filepath");
    }

    public void setAltRootPath(String value){
        prefs.edit().putString("strkrotsrend",value).apply();
    }
    public String getAltRootPath() {
        return prefs.getString("strkrotsrend","rootpath");
    }


    public void setAltFilePath(String value){
        prefs.edit().putString("stridksfiledww",value).apply();
    }

    public String getAltFilePath() {
        return prefs.getString("stridksfiledww","filepath");
    }

}
