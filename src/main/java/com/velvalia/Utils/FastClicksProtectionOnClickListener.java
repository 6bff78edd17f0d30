/*
 * Passes a click on to click() only when more than 1500 ms have passed since the last accepted
 * click; each listener instance keeps its own timing.
 */
package com.velvalia.Utils;

import android.view.View;

public abstract class FastClicksProtectionOnClickListener implements View.OnClickListener
{
    private final long TIME_INTERVAL_MIN = 1500;

    private long currentTime;
    private long lastTime;

    @Override
    public void onClick(View v)
    {
        currentTime = System.currentTimeMillis();

        // A lastTime of 0 means no click has been accepted yet.
        if (0 == lastTime)
        {
            lastTime = System.currentTimeMillis();
            click();
        }
        else if (currentTime - lastTime > TIME_INTERVAL_MIN)
        {
            lastTime = currentTime;
            click();
        }
    }

    public abstract void click();
}
