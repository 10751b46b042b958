package ng.catchup.android.services

import android.app.Service
import android.content.Intent
import android.os.IBinder

class ServiceMain : Service() {

    override fun onBind(intent: Intent): IBinder? {
        return null;
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent is then
     * null.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // If we get killed, after returning from here, restart
        return START_STICKY
    }
}
