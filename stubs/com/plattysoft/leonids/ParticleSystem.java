/*
 * Stand-in for the Leonids particle library, which no registry here serves: only what MainActivity
 * calls. oneShot really shows the particles, each an image of the given drawable, flying out from
 * the centre of the anchor view for the time to live, and then removes them.
 */
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Random;

public class ParticleSystem {

    private final Activity activity;
    private final int maxParticles, drawableRedId;
    private final long timeToLive;
    private final Random random = new Random();
    // Speeds are in dp per millisecond.
    private float speedMin, speedMax;

    public ParticleSystem(Activity activity, int maxParticles, int drawableRedId, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableRedId = drawableRedId;
        this.timeToLive = timeToLive;
    }

    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        return this;
    }

    public void oneShot(View emitter, int numParticles) {
        final ViewGroup parent = activity.findViewById(android.R.id.content);
        int[] parentAt = new int[2], emitterAt = new int[2];
        parent.getLocationInWindow(parentAt);
        emitter.getLocationInWindow(emitterAt);
        float x = emitterAt[0] - parentAt[0] + emitter.getWidth() / 2f;
        float y = emitterAt[1] - parentAt[1] + emitter.getHeight() / 2f;
        float density = activity.getResources().getDisplayMetrics().density;
        for (int i = 0; i < Math.min(numParticles, maxParticles); i++) {
            final ImageView particle = new ImageView(activity);
            particle.setImageResource(drawableRedId);
            parent.addView(particle, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            particle.setX(x);
            particle.setY(y);
            double angle = random.nextDouble() * 2 * Math.PI;
            float distance = (speedMin + random.nextFloat() * (speedMax - speedMin)) * density * timeToLive;
            particle.animate().translationXBy((float) Math.cos(angle) * distance)
                    .translationYBy((float) Math.sin(angle) * distance).alpha(0f)
                    .setDuration(timeToLive).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            parent.removeView(particle);
                        }
                    });
        }
    }
}
