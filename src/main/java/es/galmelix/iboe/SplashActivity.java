/*
 * Shows the splash layout and starts InitAsyncTask with this activity as soon as it is created, so
 * loading begins without waiting for the user. The activity also offers a connectivity check and a
 * way to replace the progress label text while loading runs.
 */
package es.galmelix.iboe;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import es.galmelix.iboe.conf.BoeUtils;
import es.galmelix.iboe.custom.InitAsyncTask;

public class SplashActivity extends Activity {
    private TextView progressTextView;
	
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
	    // Looked up before the task starts, so onProgressUpdate has a view to write to.
	    this.progressTextView = (TextView) findViewById(R.id.load_progress_text);
	    
	    //cargamos los datos asincronamente
        AsyncTask<Void,String,Void> initAsyncTask = new InitAsyncTask(this);
        // The single null argument matches the Void parameter type; the task gets its context from
        // its constructor instead.
        initAsyncTask.execute((Void) null);        
	}
    
    
	@Override
	protected void onStart() {
		super.onStart();
	}

	
    
	/**
     * Comprobamos si disponemos de una conexion a internet valida.
     */
    public boolean isOnline() {
    	return BoeUtils.isOnline((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE));
    }
    
    
    /**
     * Replaces the label text with the message. It touches a view, so it must be called on the
     * main thread.
     */
    public void onProgressUpdate(String message){
		this.progressTextView.setText(message);
	}
}
