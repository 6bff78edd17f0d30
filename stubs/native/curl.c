/* Stand-in for libcurl as the speech engine SDK ships it (libcurl.so, loaded first by
 * HciCloudTts), which can't be had here: an empty library. The stand-in engine works offline. */
