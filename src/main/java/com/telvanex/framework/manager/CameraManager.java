/*
 * Owns a single device camera. openDriver opens the default camera if none is held and reads its
 * configuration once. It then applies the desired parameters, and if the camera rejects them, it
 * restores a snapshot and retries with the fallback flag. closeDriver releases the camera so that
 * it can be opened again.
 */
package com.telvanex.framework.manager;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;

import java.io.IOException;

public final class CameraManager {
	  private static final String TAG = CameraManager.class.getSimpleName();
	  private Camera camera;
	  private final CameraConfigurationManager configManager;
	  /**
	   * Stays true after closeDriver, so a reopened camera is not read for configuration again.
	   */
	  private boolean parametersInitialized;

	  public CameraManager(Context context) {
	    this.configManager = new CameraConfigurationManager(context);
	  }
	  
	  public final synchronized void closeDriver() {
		    if (camera != null) {
		      camera.release();
		      camera = null;
		    }
	  }
	  
	  public final Camera getCamera()
	  {
	    return this.camera;
	  }
	  
	  public final Point getCameraResolution()
	  {
	    return this.configManager.getCameraResolution();
	  }
	  
	  public final synchronized boolean isOpen()
	  {
	    return this.camera != null;
	  }
	  
	  public final synchronized void openDriver()
	    throws IOException
	  {
	    Camera localCamera = this.camera;
	    if (localCamera == null)
	    {
	      // Camera.open returns null when the device has no back-facing camera; that case becomes
	      // an IOException.
	      localCamera = Camera.open();
	      if (localCamera == null) {
	        throw new IOException();
	      }
	      this.camera = localCamera;
	    }
	    if (!this.parametersInitialized)
	    {
	      this.parametersInitialized = true;
	      this.configManager.initFromCameraParameters(localCamera);
	    }
	    // The parameters are flattened before the desired settings are applied, so they can be
	    // restored if the camera rejects those settings.
	    Camera.Parameters parameters = localCamera.getParameters();
	    String savedParameters;
	    if (parameters == null) {
	    	savedParameters = null;
	    } else {
	    	savedParameters = parameters.flatten();
	    }
	    try
	    {
	      this.configManager.setDesiredCameraParameters(localCamera, false);
	    }
	    catch (RuntimeException localRuntimeException)
	    {
	      Log.w(TAG, "Camera rejected parameters. Setting only minimal safe-mode parameters");
	      Log.i(TAG, "Resetting to saved camera params: " + savedParameters);
	      if (savedParameters != null)
	      {
	    	Camera.Parameters restoredParameters = localCamera.getParameters();
	        restoredParameters.unflatten(savedParameters);
	        try
	        {
	          localCamera.setParameters(restoredParameters);
	          // The retry passes true, matching the safe-mode path named in the log message above.
	          this.configManager.setDesiredCameraParameters(localCamera, true);
	        }
	        catch (RuntimeException localRuntimeException2)
	        {
	          // This failure is only logged, so openDriver still returns normally with the camera
	          // open and unconfigured.
	          Log.w(TAG, "Camera rejected even safe-mode parameters! No configuration");
	        }
	      }
	    }
	  }
	  
}
