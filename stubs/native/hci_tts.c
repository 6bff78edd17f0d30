/* Stand-in for the speech engine SDK's native synthesis library libhci_tts (loaded by
 * HciCloudTts), which can't be had here: an empty library. The synthesis is done by the JNI
 * stand-in hci_tts_jni.c. */
