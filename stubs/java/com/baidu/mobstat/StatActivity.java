/*
 * Stand-in for the statistics SDK's base activity (com.baidu.mobstat.StatActivity), which can't be
 * had here. The game only extends it; it counts nothing and is a plain Activity.
 */
package com.baidu.mobstat;

import android.app.Activity;

public class StatActivity extends Activity {
}
