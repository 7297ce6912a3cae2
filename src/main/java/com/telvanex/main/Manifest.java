/*
 * Holds one custom permission name string as a constant.
 */
package com.telvanex.main;

public final class Manifest {
  public static final class permission {
    public static final String contextcloud = "com.mozillaonline.permission.SEND_DOWNLOAD_COMPLETED_INTENTS.contextcloud";
  }
}
