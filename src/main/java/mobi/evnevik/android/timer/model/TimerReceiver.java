/*
 * Dispatches broadcasts by action to the service. A notification button click pauses a timer in
 * state 1 or resumes one in state 2, swaps the visible button and status text, then reposts
 * notification 1. Screen on/off sets the screenOn flag that gates view refreshes, and a ringer
 * change records whether the ringer is silent, showing a toast when sound is enabled and the timer
 * is in state 1.
 */
package mobi.evnevik.android.timer.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import mobi.evnevik.android.timer.R;

/**
 * 处理通知栏按钮点击、屏幕开关和铃声模式变化的广播
 */
final class TimerReceiver extends BroadcastReceiver {

    final TimerService service;
    TimerReceiver(TimerService timerService){
    	super();
    	this.service = timerService;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("mobi.evnevik.android.timer.click_button")) {
            // Any state other than 1 or 2 leaves the views unchanged but still reposts the
            // notification.
            switch (service.getTimerState()) {
                case 1:
                	service.pauseTimer();
                	service.settings.markPaused();
                    // The two buttons are swapped so that only one of them is visible at a time.
                    service.notificationViews.setViewVisibility(R.id.imageButton, View.VISIBLE);
                    service.notificationViews.setViewVisibility(R.id.imageButton2, View.INVISIBLE);
                    service.notificationViews.setTextViewText(R.id.textView,
                            service.getResources().getString(R.string.call_status_on));
                    break;

                case 2:
                	service.resumeTimer();
                    service.notificationViews.setViewVisibility(R.id.imageButton, View.INVISIBLE);
                    service.notificationViews.setViewVisibility(R.id.imageButton2, View.VISIBLE);
                    service.notificationViews.setTextViewText(R.id.textView,
                            service.getResources().getString(R.string.call_status_off));
                    
                    service.settings.markStarted();
            }
            // Reposting under the same id 1 replaces the shown notification with the updated
            // views.
            service.notificationManager.notify(1, service.notification);
        }
        
        if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
        	Log.e("---------", "ACTION_SCREEN_ON");
        	service.screenOn = true;
        	
        } else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
        	Log.e("---------", "ACTION_SCREEN_OFF");
        	service.screenOn = false;
        }
        
    	else if(intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
        	// The current mode is read back from AudioManager rather than from the intent.
        	int ringerMode = service.audioManager.getRingerMode();
        	Log.e("RINGER_MODE_CHANGED_ACTION", "RINGER_MODE_CHANGED_ACTION:"+ringerMode);
        	// Vibrate mode counts as not silent.
        	if(ringerMode == AudioManager.RINGER_MODE_SILENT){
        		service.ringerSilent = true;
        		
        		// The toast warns only when sound is enabled and the timer is in state 1, the
        		// state the click handler pauses.
        		if(service.settings.isSoundEnabled()){
	        		switch (service.getTimerState()) {
		            case 1:
		                Toast.makeText(service.getApplicationContext(), service.getResources().getString(R.string.TIMER_OFF_MSG), 
		                	Toast.LENGTH_SHORT).show();
		                break;
		            default:
		                break;
	        		}
        		}
        	}else{
        		service.ringerSilent = false;
        	}
        }
    }
}
