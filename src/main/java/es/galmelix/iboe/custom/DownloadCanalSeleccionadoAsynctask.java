/*
 * Downloads one RSS channel in the background, turns its items into disposiciones and, on success,
 * opens DisposicionesRSSActivity with the list and the feed title. A click sound and a loading
 * dialog come before the download. Afterwards the dialog is dismissed and the activity's
 * running-task reference is cleared, and only then is the error reported or the new screen
 * started.
 */
package es.galmelix.iboe.custom;

import android.content.Intent;
import android.os.AsyncTask;

import es.galmelix.iboe.BoeHomeActivity;
import es.galmelix.iboe.DisposicionesRSSActivity;
import es.galmelix.iboe.R;
import es.galmelix.iboe.conf.BoeUtils;
import es.galmelix.iboe.data.Disposicion;
import es.galmelix.iboe.exception.BoeException;

import java.util.ArrayList;

import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSReader;
import org.mcsoxford.rss.RSSReaderException;

public class DownloadCanalSeleccionadoAsynctask extends AsyncTask<String, Void, BoeException> {
    private static final String RSS_URL = "http://galmelix.es";
    private BoeHomeActivity boeHomeActivity;
    private ArrayList<Disposicion> listaDisposiciones;
    private String tituloCanal;

    public DownloadCanalSeleccionadoAsynctask(BoeHomeActivity activity) {
        this.boeHomeActivity = activity;
    }

    @Override
    protected void onPreExecute() {
        boeHomeActivity.playSound(boeHomeActivity.idClickSound);
        boeHomeActivity.showDialog(BoeHomeActivity.LOADING_CANAL);
    }

    @Override
    protected BoeException doInBackground(String... params) {
        BoeException exception = null;
        try {
            RSSReader reader = new RSSReader();
            // The first parameter is appended to the base address to form the feed URL, so it must
            // be only the path part.
            RSSFeed feed = reader.load(RSS_URL + params[0]);
            listaDisposiciones = BoeUtils.translateFeed(feed);
            tituloCanal = BoeUtils.getTitleFromFeed(feed);
        } catch (RSSReaderException e) {
            exception = new BoeException(e, "Error descargando RSS url:" + params[0],
                    BoeException.CATEGORY_ERROR_DOWNLOADING_CONTENTS);
        }
        return exception;
    }

    @Override
    protected void onPostExecute(BoeException exception) {
        boeHomeActivity.dismissDialog(BoeHomeActivity.LOADING_CANAL);
        boeHomeActivity.asyncTaskInExecution = null;

        if (exception != null) {
            boeHomeActivity.onError(exception);
        } else {
            Intent intent = new Intent(boeHomeActivity, DisposicionesRSSActivity.class);
            // The ArrayList travels through the Serializable overload of putExtra.
            intent.putExtra("PARSED_FEED", listaDisposiciones);
            intent.putExtra("TITLE_FEED", tituloCanal);
            boeHomeActivity.startActivity(intent);
            boeHomeActivity.overridePendingTransition(R.anim.slide_from_right,
                    R.anim.slide_from_left_reverse);
        }
    }
}
