/* Stand-in for the billing SDK's native library libmegjb, which can't be had here:
 * an empty library, so that GameApplication's System.loadLibrary("megjb") succeeds. */
