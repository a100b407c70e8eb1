/*
 * Shows the splash layout and starts ShootingActivity 2000 ms after each resume. onCreate also
 * starts Crashlytics and initializes Pushe. A Flurry session begins in onStart and ends in
 * onDestroy.
 */
package adib.khan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import co.ronash.pushe.Pushe;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

public class SplashScreenActivity extends Activity {

    /**
     * Created in onCreate on the main thread, so the delayed launch also runs on the main thread.
     */
    private Handler mHandler;

    /**
     * Delay in milliseconds before ShootingActivity opens.
     */
    private final int SPLASH_SCREEN_DELAY = 2000;

    private Runnable mRunnableOpenShooter = new Runnable() {

        @Override
        public void run() {
            // The splash activity is not finished here, so it remains below ShootingActivity.
            Intent intent = new Intent(SplashScreenActivity.this, ShootingActivity.class);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.start(this);
        setContentView(R.layout.activity_splash_screen);
        Pushe.initialize(this, true);
        mHandler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHandler.postDelayed(mRunnableOpenShooter, SPLASH_SCREEN_DELAY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending launch, so leaving the splash screen within 2000 ms does not open
        // ShootingActivity. onResume schedules it again.
        mHandler.removeCallbacks(mRunnableOpenShooter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FlurryAgent.onEndSession(this);
    }
}
