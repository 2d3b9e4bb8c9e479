/*
 * Fetches the data of the latest published BOE and the diarios for its date. It then either opens
 * SumarioActivity for a single diario or deploys a submenu that lists them all. Results are stored
 * on the home activity's lastBoeData and diarios fields, which the intent and the menu read
 * afterwards.
 */
package es.galmelix.iboe.custom;

import android.content.Intent;
import android.os.AsyncTask;

import es.galmelix.iboe.BoeHomeActivity;
import es.galmelix.iboe.R;
import es.galmelix.iboe.SumarioActivity;
import es.galmelix.iboe.conf.BoeConstants;
import es.galmelix.iboe.conf.BoeUtils;
import es.galmelix.iboe.conf.NavigationMenu;
import es.galmelix.iboe.exception.BoeException;

public class DownloadUltimosDiariosAsynctask extends AsyncTask<Void, Void, BoeException> {

    private BoeHomeActivity boeHomeActivity;
    private boolean variosDiarios;

    public DownloadUltimosDiariosAsynctask(BoeHomeActivity activity) {
        boeHomeActivity = activity;
    }

    @Override
    protected void onPreExecute() {
        boeHomeActivity.showDialog(BoeHomeActivity.LOADING_DIARIOS_DIALOG_ID);
    }

    @Override
    protected BoeException doInBackground(Void... params) {
        BoeException exception = null;
        try {
            boeHomeActivity.lastBoeData = BoeUtils.getUltimoBoeData();
            // Depends on the previous call: the diarios are looked up for the date it returned, so
            // if that call throws, this step is skipped.
            boeHomeActivity.diarios = BoeUtils.getDiarios(boeHomeActivity.lastBoeData.getDate());
        } catch (BoeException e) {
            exception = e;
        }
        return exception;
    }

    @Override
    protected void onPostExecute(BoeException exception) {
        if (exception == null) {
            // One diario opens the summary straight away with both the BOE data and the diario;
            // any other count, zero included, goes to the submenu.
            if (boeHomeActivity.diarios.size() == 1) {
                Intent intent = new Intent(boeHomeActivity, SumarioActivity.class);
                intent.putExtra(BoeConstants.PARAM_DIARIO_BOE_DATA, boeHomeActivity.lastBoeData);
                intent.putExtra(BoeConstants.PARAM_DIARIO_BOE, boeHomeActivity.diarios.get(0));
                boeHomeActivity.startActivity(intent);
                boeHomeActivity.overridePendingTransition(R.anim.slide_from_right,
                        R.anim.slide_from_left_reverse);
                variosDiarios = false;
            } else {
                boeHomeActivity.subMenuDiarios = new NavigationMenu(boeHomeActivity.diarios,
                        BoeConstants.TIPO_ITEM_DIARIO);
                variosDiarios = true;
            }
            // The slide sound plays only after a successful load.
            boeHomeActivity.playSound(boeHomeActivity.idSlideSound);
        }
        boeHomeActivity.dismissDialog(BoeHomeActivity.LOADING_DIARIOS_DIALOG_ID);

        // variosDiarios keeps its default false on error, so no submenu is deployed then.
        if (variosDiarios) {
            boeHomeActivity.deploySubmenu(boeHomeActivity.subMenuDiarios);
        }

        // clear reference to the running task
        boeHomeActivity.asyncTaskInExecution = null;

        if (exception != null) {
            boeHomeActivity.onError(exception);
        }
    }

}
