/* Stand-in for the speech engine SDK's native system library libhci_sys (loaded by HciCloudTts),
 * which can't be had here: an empty library. The system part (init, licence) is the Java
 * stand-in stubs/java/com/velvalia/hcicloudsdk/api/HciCloudSys.java. */
