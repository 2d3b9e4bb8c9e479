/*
 * Loads the diarios published on a given date in the background, then either opens the summary
 * screen directly or shows them as a submenu on the home activity. The loading dialog is shown
 * before the work and removed after it. The list is stored on the activity's diariosAnteriores
 * field. When the task finishes, whatever the outcome, it clears the activity's
 * asyncTaskInExecution reference.
 */
package es.galmelix.iboe.custom;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import es.galmelix.iboe.BoeHomeActivity;
import es.galmelix.iboe.R;
import es.galmelix.iboe.SumarioActivity;
import es.galmelix.iboe.conf.BoeConstants;
import es.galmelix.iboe.conf.BoeUtils;
import es.galmelix.iboe.conf.NavigationMenu;
import es.galmelix.iboe.exception.BoeException;

import java.util.Date;

public class BoeAnteriorAsyncTask extends AsyncTask<Date, Void, BoeException> {

    private BoeHomeActivity boeHomeActivity;
    /**
     * Stays false unless several diarios were loaded, so on error no submenu is deployed.
     */
    private boolean variosDiarios;

    public BoeAnteriorAsyncTask(BoeHomeActivity activity) {
        this.boeHomeActivity = activity;
    }

    @Override
    protected void onPreExecute() {
        boeHomeActivity.showDialog(BoeHomeActivity.LOADING_DIARIOS_DIALOG_ID);
    }

    @Override
    protected BoeException doInBackground(Date... params) {
        BoeException exception = null;
        try {
            // Only the first date passed to execute is used.
            Date date = params[0];
            boeHomeActivity.diariosAnteriores = BoeUtils.getDiarios(date);
        } catch (BoeException e) {
            exception = e;
        }
        return exception;
    }

    @Override
    protected void onPostExecute(BoeException exception) {
        if (exception == null) {
            // Exactly one diario opens SumarioActivity at once; any other count, zero included,
            // builds a submenu from the list.
            if (boeHomeActivity.diariosAnteriores.size() == 1) {
                Intent intent = new Intent(boeHomeActivity, SumarioActivity.class);
                intent.putExtra(BoeConstants.PARAM_DIARIO_BOE, boeHomeActivity.diariosAnteriores.get(0));
                boeHomeActivity.startActivity(intent);
                boeHomeActivity.overridePendingTransition(R.anim.slide_from_right,
                        R.anim.slide_from_left_reverse);
                variosDiarios = false;
                Log.i("BoeAnteriorAsyncTask", "Lanzo una nueva actividad!!!!!");
            } else {
                boeHomeActivity.subMenuDiarios = new NavigationMenu(boeHomeActivity.diariosAnteriores,
                        BoeConstants.TIPO_ITEM_DIARIO_ANTERIOR);
                variosDiarios = true;
            }
        }
        // The dialog is removed before the submenu is deployed and before any error is reported.
        boeHomeActivity.removeDialog(BoeHomeActivity.LOADING_DIARIOS_DIALOG_ID);
        if (variosDiarios) {
            boeHomeActivity.deploySubmenu(boeHomeActivity.subMenuDiarios);
        }
        boeHomeActivity.asyncTaskInExecution = null;

        if (exception != null) {
            boeHomeActivity.onError(exception);
        }
    }

}
