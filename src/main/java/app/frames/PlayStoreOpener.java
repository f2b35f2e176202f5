/*
 * Opens a link, preferring the Play Store app. The constructor shows a progress dialog right away,
 * and execute must get the URL as its first argument. In the background, the package manager lists
 * activities that handle ACTION_VIEW for the URL, and the intent is pinned to the Play Store
 * component when that package is among them. onPostExecute then dismisses the dialog and starts
 * either the pinned intent or a plain view intent that the system resolves.
 */
package app.frames;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.List;

public class PlayStoreOpener extends AsyncTask {

    private ProgressDialog progressDialog;
    private Context context;
    Intent intent;
    String url;
    boolean marketFound=false;

    public PlayStoreOpener(Context context){
        this.context=context;
        progressDialog =new ProgressDialog(this.context);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
    }

    @Override
    protected void onPreExecute() {


    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // objects[0] must be a String, or the cast throws.
        return resolveMarketIntent((String) objects[0]);
    }

    @Override
    protected void onPostExecute(Object o) {

        // o is null, because resolveMarketIntent returns null on every path; the outcome travels
        // through the marketFound and intent fields.
        openResult((String) o);

    }


    protected String  resolveMarketIntent(String...strings) {
        url=strings[0];
        final PackageManager pm = context.getPackageManager();
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        List<ResolveInfo> handlers = pm.queryIntentActivities(intent, 0);
        // prefer the Play Store app when it can handle the link
        for (ResolveInfo rInfo : handlers) {
            // The first handler from the Play Store package wins, and the loop stops there.
            String packageName = rInfo.activityInfo.applicationInfo.packageName;
            if (packageName.equals("com.android.vending")) {
                final ActivityInfo aInfo = rInfo.activityInfo;
                final ComponentName componentName = new ComponentName(aInfo.applicationInfo.packageName, aInfo.name);
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                intent.setComponent(componentName);
                marketFound=true;
                break;
            }
        }
        return null;
    }

    protected void openResult(String s){
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        // Without a Play Store handler, a fresh intent is built from the saved url, so the system
        // chooses the target.
        if(!marketFound){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        }else{
            context.startActivity(intent);
        }

    }
}
