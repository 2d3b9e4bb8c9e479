/*
 * Loads the thematic channel structure and shows it as a submenu on the home activity. The
 * structure is cached on the activity's estructuraItems field, so later runs skip the download and
 * only rebuild and deploy the menu.
 */
package es.galmelix.iboe.custom;

import android.os.AsyncTask;

import es.galmelix.iboe.BoeHomeActivity;
import es.galmelix.iboe.conf.BoeUtils;
import es.galmelix.iboe.conf.NavigationMenu;
import es.galmelix.iboe.exception.BoeException;

public class DownloadCanalesAsynctask extends AsyncTask<Void, Void, BoeException> {
    private final static String URL_RSS = "http://www.galmelix.es/rss/canales_rss.xml";
    private BoeHomeActivity boeHomeActivity;

    public DownloadCanalesAsynctask(BoeHomeActivity activityContext) {
        boeHomeActivity = activityContext;
    }

    @Override
    protected void onPreExecute() {
        boeHomeActivity.showDialog(BoeHomeActivity.LOADING_CANALES_TEMATICOS_DIALOG_ID);
    }

    @Override
    protected BoeException doInBackground(Void... params) {
        BoeException ex = null;
        try {
            // Downloads only while nothing is cached; a failed build leaves the field null, so the
            // next run tries again.
            if (boeHomeActivity.estructuraItems == null) {
                boeHomeActivity.estructuraItems = BoeUtils.buildCanalesItemsObject(URL_RSS);
            }
        } catch (BoeException e) {
            ex = e;
        }
        return ex;
    }

    @Override
    protected void onPostExecute(BoeException ex) {
        // Cleared on success and on error alike, so no finished task stays recorded as running.
        boeHomeActivity.asyncTaskInExecution = null;
        if (ex == null) {
            boeHomeActivity.subMenuCanales = new NavigationMenu(boeHomeActivity.estructuraItems,
                    Integer.MAX_VALUE);
            boeHomeActivity.deploySubmenu(boeHomeActivity.subMenuCanales);
        } else {
            boeHomeActivity.onError(ex);
        }
        // Dismissed last, after the submenu is deployed or the error is reported.
        boeHomeActivity.dismissDialog(BoeHomeActivity.LOADING_CANALES_TEMATICOS_DIALOG_ID);
    }

}
