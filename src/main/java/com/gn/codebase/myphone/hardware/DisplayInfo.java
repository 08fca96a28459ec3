/*
 * Collects display and GPU facts that need a live OpenGL context. attachView adds a 1×1
 * GLSurfaceView to the container, whose context must be an Activity. When the surface is created,
 * SurfaceRenderer reads display metrics, system features, GL strings and GPU clock files, builds
 * name/value rows and hands them to the callback. getSpecs and attachView both return null, so
 * results arrive only through the listener given to setCallback. pause and resume forward to the
 * view and do nothing before attachView.
 */
package com.gn.codebase.myphone.hardware;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.gn.codebase.myphone.AppResources.StringResources;
import com.gn.codebase.util.DisplayUtils;
import com.gn.codebase.util.FileSizeFormatter;

import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DisplayInfo extends SpecProvider {
	private ResultCallback callback;
	private Activity activity;
	private GLSurfaceView glView;
	
	/**
	 * Receives the finished rows. It is invoked from the renderer, so it runs on the GL thread
	 * rather than the UI thread.
	 */
	public interface ResultCallback {
		public void onItemsReady(ArrayList<HashMap<String, String>> items);
	}

	@Override
	public ArrayList<HashMap<String, String>> getSpecs(Context context) {
		return null;
	}

	public ArrayList<HashMap<String, String>> attachView(ViewGroup container) {
		activity = (Activity) container.getContext();
		
		glView = new GLSurfaceView(activity);
		glView.setRenderer(new SurfaceRenderer());
		// A 1×1 view is enough to obtain a GL surface and context. Rows are produced in
		// onSurfaceCreated, which runs again whenever the surface is recreated.
		container.addView(glView, new ViewGroup.LayoutParams(1,1));

		return null;
	}
	
	public void pause() {
		if(glView != null) {
			glView.onPause();
		}
	}
	
    public void setCallback(ResultCallback callback) {
		this.callback = callback;
	}

	public void resume() {
		if(glView != null) {
			glView.onResume();
		}
	}
	
	private class SurfaceRenderer implements GLSurfaceView.Renderer {
		
		@Override
		public void onDrawFrame(GL10 gl) {
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			DisplayMetrics metrics = new DisplayMetrics();
			// From API 17, getRealMetrics includes areas taken by system decorations. Older
			// releases fall back to getMetrics.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
			} else {
				activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			}
			
			float widthDpi = metrics.xdpi;
			float heightDpi = metrics.ydpi;
			// Read the non-compat dpi values through reflection
			if(widthDpi == heightDpi) {
				try {
					// If either hidden field is missing or inaccessible, the exception is
					// swallowed. widthDpi may then already hold the new x value while heightDpi
					// keeps ydpi.
					Field xField = metrics.getClass().getDeclaredField("noncompatXdpi");
					xField.setAccessible(true);
					widthDpi = xField.getFloat(metrics);
					
					xField = metrics.getClass().getDeclaredField("noncompatYdpi");
					xField.setAccessible(true);
					heightDpi = xField.getFloat(metrics);
				} catch(NoSuchFieldException e) {
				} catch(IllegalAccessException e) {
				} 
			}
			// densityDpi is the bucketed density, not the measured xdpi/ydpi used for the size
			// below.
			String dpi = metrics.densityDpi + " dip";
			
			Point screenSize = DisplayUtils.getScreenSize(activity);
			int screenWidth = screenSize.x;
			int screenHeight = screenSize.y;
			// Height comes first, for example 1920×1080.
			String resolution = screenHeight + "×" + screenWidth;
			// Diagonal in inches from pixels divided by dpi; the *10/10 factors cancel. Adding
			// 0.05 then truncating tenths rounds to one decimal. For example, 1920/480 = 4 and
			// 1080/480 = 2.25, so sqrt(21.0625) ≈ 4.589, plus 0.05 gives 4.639, ×10 gives 46,
			// shown as 4.6.
			String physicalSize = (int) ((Math.sqrt(
					Math.pow((double)screenHeight/heightDpi*10/10, 2) +
					Math.pow(10*((double)screenWidth/widthDpi)/10, 2)) + 0.05) * 10) / 10.0f + " " + activity.getString(StringResources.display_unit);
			
			WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			float refreshRate = wm.getDefaultDisplay().getRefreshRate();
			String refreshRates = refreshRate + " Hz";
			
			ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			ConfigurationInfo info = am.getDeviceConfigurationInfo();
			String glVersion = info.getGlEsVersion();
			
			String multiTouch = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)?activity.getString(StringResources.support_yes):activity.getString(StringResources.support_no);
			
			// GL_EXTENSIONS is space separated, and the names are re-joined one per line for
			// display.
			String[] rawExtensions = gl.glGetString(GL10.GL_EXTENSIONS).split(" ");
			String extensions = rawExtensions[0];
			for(int i=1; i < rawExtensions.length; i++) {
				extensions += "\n" + rawExtensions[i];
			}
			
			String gpuClkMin = "";
			String gpuClkMax = "";
			String gpuClkCurrent = "";

			// The list's two ends are the lowest and highest clocks; the file may list them in
			// either order, so the smaller end is min. Values are divided by 1000 before
			// formatting. On any failure all three stay empty.
			RandomAccessFile freqAvailFile = null;
			RandomAccessFile currFreqFile = null;
			try {
				freqAvailFile = new RandomAccessFile("/sys/class/kgsl/kgsl-3d0/gpu_available_frequencies", "r");
				currFreqFile = new RandomAccessFile("/sys/class/kgsl/kgsl-3d0/gpuclk", "r");
				
				String[] availFreqs = freqAvailFile.readLine().split(" ");
				
				// Only the list's first and last entries are parsed. For example, "450000000 …
				// 200000000" gives a min of 200000 and a max of 450000 after division.
				long firstFreq = Long.parseLong(availFreqs[0]), lastFreq = Long.parseLong(availFreqs[availFreqs.length-1]);
				gpuClkMin = FileSizeFormatter.formatFrequency(Math.min(firstFreq, lastFreq)/1000);
				gpuClkMax = FileSizeFormatter.formatFrequency(Math.max(firstFreq, lastFreq)/1000);
				gpuClkCurrent = FileSizeFormatter.formatFrequency(Long.parseLong(currFreqFile.readLine())/1000);
				
				freqAvailFile.close();
				currFreqFile.close();
			} catch(Exception e) {
			} finally {
				try {
					if(freqAvailFile != null) {
						freqAvailFile.close();
					}
				} catch(Exception e) {
				}
				try {
					if(currFreqFile != null) {
						currFreqFile.close();
					}
				} catch(Exception e) {
				}
			}
			
			// A row named "header" opens a section, and its value is the section title. headers
			// and data are parallel arrays of fifteen rows in two sections.
			String[] headers = new String[] {
				"header",
				activity.getString(StringResources.display_size),
				activity.getString(StringResources.resolution),
				activity.getString(StringResources.display_ppi),
				activity.getString(StringResources.display_refresh_rate),
				activity.getString(StringResources.display_multi_touch),
				activity.getString(StringResources.opengl_version),
				
				"header",
				activity.getString(StringResources.vendor),
				activity.getString(StringResources.gpu_renderer),
				activity.getString(StringResources.gpu_version),
				activity.getString(StringResources.cpu_clock_max),
				activity.getString(StringResources.cpu_clock_min),
				activity.getString(StringResources.gpu_clock),
				activity.getString(StringResources.gpu_extension)
			};
			// Order must match headers, so the max clock comes before the min here.
			String[] data = new String[] {
				activity.getString(StringResources.display_header),
				physicalSize,
				resolution,
				dpi,
				refreshRates,
				multiTouch,
				glVersion,
				
				activity.getString(StringResources.gpu_header),
				gl.glGetString(GL10.GL_VENDOR),
				gl.glGetString(GL10.GL_RENDERER),
				gl.glGetString(GL10.GL_VERSION),
				gpuClkMax,
				gpuClkMin,
				gpuClkCurrent,
				extensions
			};
			
			ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
				
			for(int i=0; i < headers.length; i++) {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("name", headers[i]);
				pairs.put("value", data[i]);
				items.add(pairs);
			}
			
			// callback is used without a null check, so setCallback must be called before the
			// surface is created.
			callback.onItemsReady(items);
		}

	}
}
