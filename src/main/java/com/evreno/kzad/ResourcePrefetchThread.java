/*
 * Fills a fixed external-storage folder with PNG frames fetched from a resolved base URL. Each
 * file is saved as "<name><n>.png.dat". run() walks a list of frame names with fixed counts. For
 * each file that does not yet exist it starts an independent FileDownloader in mode 0 and waits 50
 * ms before the next one. Existing files are skipped, so repeated runs fetch only what is missing.
 * The thread does not wait for downloads to finish, so it may end while files are still being
 * written.
 */
package com.evreno.kzad;

import android.os.Environment;

import com.evreno.kzad.download.FileDownloader;
import com.evreno.url.UrlUtil;

import java.io.File;

class ResourcePrefetchThread extends Thread {

	final AdResourceManager adManager;
	
	ResourcePrefetchThread(AdResourceManager adManager) {
		this.adManager = adManager;
	}
	
	@Override
	public void run() {
		// The folder is the external storage root plus this fixed subpath. mkdirs failing is not
		// checked; later downloads would then target a missing folder.
		String path = Environment.getExternalStorageDirectory() + "/download/ads/kuzaipic3/";
		File resFile = new File(path);
		if (!resFile.exists()) {
			resFile.mkdirs();
		}
		// With every file missing, 103 distinct files are requested, costing at least 5.15 s of
		// sleeping (103 × 50 ms).
		String base = null;
		// This single-pass loop fetches "default.png", which has no index, unlike every other
		// name.
		for (int i = 1; i <= 1; i++) {
			resFile = new File(path + "default" + ".png.dat");
			if (!resFile.exists()) {
				// The base URL is resolved again for each missing file, never cached.
				base = AdUtil.resolveUrl(UrlUtil.getUrl2());
				new FileDownloader(base + "default" + ".png", resFile, 0)
						.start();
				// An interrupt here is printed and ignored, and sleep has already cleared the
				// interrupted flag, so the loop simply goes on.
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// One "blink_left" frame, index 1.
		for (int i = 1; i <= 1; i++) {
			resFile = new File(path + "blink_left" + i + ".png.dat");
			if (!resFile.exists()) {
				String baseUrl = AdUtil.resolveUrl(UrlUtil.getUrl2());
				new FileDownloader(baseUrl + "blink_left" + i + ".png", resFile, 0)
						.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// One "blink_right" frame, index 1.
		for (int i = 1; i <= 1; i++) {
			resFile = new File(path + "blink_right" + i + ".png.dat");
			if (!resFile.exists()) {
				String baseUrl = AdUtil.resolveUrl(UrlUtil.getUrl2());
				new FileDownloader(baseUrl + "blink_right" + i + ".png", resFile, 0)
						.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Frames brush1 to brush3.
		for (int i = 1; i <= 3; i++) {
			resFile = new File(path + "brush" + i + ".png.dat");
			if (!resFile.exists()) {
				String baseUrl = AdUtil.resolveUrl(UrlUtil.getUrl2());
				new FileDownloader(baseUrl + "brush" + i + ".png", resFile, 0)
						.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Frames download1 to download4.
		for (int i = 1; i <= 4; i++) {
			resFile = new File(path + "download" + i + ".png.dat");
			if (!resFile.exists()) {
				String baseUrl = AdUtil.resolveUrl(UrlUtil.getUrl2());
				new FileDownloader(baseUrl + "download" + i + ".png", resFile, 0)
						.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Frames early1 to early3.
		for (int i = 1; i <= 3; i++) {
			resFile = new File(path + "early" + i + ".png.dat");
			if (!resFile.exists()) {
				String baseUrl = AdUtil.resolveUrl(UrlUtil.getUrl2());
				new FileDownloader(baseUrl + "early" + i + ".png", resFile, 0)
						.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Frames eat1 to eat3.
		for (int i = 1; i <= 3; i++) {
			resFile = new File(path + "eat" + i + ".png.dat");
			if (!resFile.exists()) {
				String baseUrl = AdUtil.resolveUrl(UrlUtil.getUrl2());
				new FileDownloader(baseUrl + "eat" + i + ".png", resFile, 0)
						.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Checks eat1 to eat3 again; a download starts only for a file still absent at this
		// moment.
		for (int i = 1; i <= 3; i++) {
			resFile = new File(path + "eat" + i + ".png.dat");
			if (!resFile.exists()) {
				String baseUrl = AdUtil.resolveUrl(UrlUtil.getUrl2());
				new FileDownloader(baseUrl + "eat" + i + ".png", resFile, 0)
						.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Frames exit1 to exit6.
		for (int i = 1; i <= 6; i++) {
			resFile = new File(path + "exit" + i + ".png.dat");
			if (!resFile.exists()) {
				String baseUrl = AdUtil.resolveUrl(UrlUtil.getUrl2());
				new FileDownloader(baseUrl + "exit" + i + ".png", resFile, 0)
						.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Frames fri1 to fri3.
		for (int i = 1; i <= 3; i++) {
			resFile = new File(path + "fri" + i + ".png.dat");
			if (!resFile.exists()) {
				String baseUrl = AdUtil.resolveUrl(UrlUtil.getUrl2());
				new FileDownloader(baseUrl + "fri" + i + ".png", resFile, 0)
						.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Frames glass1 to glass5.
		for (int i = 1; i <= 5; i++) {
			resFile = new File(path + "glass" + i + ".png.dat");
			if (!resFile.exists()) {
				String baseUrl = AdUtil.resolveUrl(UrlUtil.getUrl2());
				new FileDownloader(baseUrl + "glass" + i + ".png", resFile, 0)
						.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Frames light1 and light2.
		for (int i = 1; i <= 2; i++) {
			resFile = new File(path + "light" + i + ".png.dat");
			if (!resFile.exists()) {
				String baseUrl = AdUtil.resolveUrl(UrlUtil.getUrl2());
				new FileDownloader(baseUrl + "light" + i + ".png", resFile, 0)
						.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Frames mon1 to mon3.
		for (int i = 1; i <= 3; i++) {
			resFile = new File(path + "mon" + i + ".png.dat");
			if (!resFile.exists()) {
				String baseUrl = AdUtil.resolveUrl(UrlUtil.getUrl2());
				new FileDownloader(baseUrl + "mon" + i + ".png", resFile, 0)
						.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Frames poor1 to poor3.
		for (int i = 1; i <= 3; i++) {
			resFile = new File(path + "poor" + i + ".png.dat");
			if (!resFile.exists()) {
				String baseUrl = AdUtil.resolveUrl(UrlUtil.getUrl2());
				new FileDownloader(baseUrl + "poor" + i + ".png", resFile, 0)
						.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Frames sat1 to sat3.
		for (int i = 1; i <= 3; i++) {
			resFile = new File(path + "sat" + i + ".png.dat");
			if (!resFile.exists()) {
				String baseUrl = AdUtil.resolveUrl(UrlUtil.getUrl2());
				new FileDownloader(baseUrl + "sat" + i + ".png", resFile, 0)
						.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Frames sleep1 to sleep5.
		for (int i = 1; i <= 5; i++) {
			resFile = new File(path + "sleep" + i + ".png.dat");
			if (!resFile.exists()) {
				String baseUrl = AdUtil.resolveUrl(UrlUtil.getUrl2());
				new FileDownloader(baseUrl + "sleep" + i + ".png", resFile, 0)
						.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Checks sleep1 to sleep5 again, starting downloads only for files still absent.
		for (int i = 1; i <= 5; i++) {
			resFile = new File(path + "sleep" + i + ".png.dat");
			if (!resFile.exists()) {
				String baseUrl = AdUtil.resolveUrl(UrlUtil.getUrl2());
				new FileDownloader(baseUrl + "sleep" + i + ".png", resFile, 0)
						.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Frames smile1 to smile4, using the same skip-if-present rule.
		for (int i = 1; i <= 4; i++) {
			resFile = new File(path + "smile" + i + ".png.dat");
			if (!resFile.exists()) {
				String baseUrl = AdUtil.resolveUrl(UrlUtil.getUrl2());
				new FileDownloader(baseUrl + "smile" + i + ".png", resFile, 0)
						.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Frames start1 to start11, the longest sequence; up to 550 ms of spacing on its own.
		for (int i = 1; i <= 11; i++) {
			resFile = new File(path + "start" + i + ".png.dat");
			if (!resFile.exists()) {
				String baseUrl = AdUtil.resolveUrl(UrlUtil.getUrl2());
				new FileDownloader(baseUrl + "start" + i + ".png", resFile, 0)
						.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Frames sun1 to sun3.
		for (int i = 1; i <= 3; i++) {
			resFile = new File(path + "sun" + i + ".png.dat");
			if (!resFile.exists()) {
				String baseUrl = AdUtil.resolveUrl(UrlUtil.getUrl2());
				new FileDownloader(baseUrl + "sun" + i + ".png", resFile, 0)
						.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Frames thur1 to thur3.
		for (int i = 1; i <= 3; i++) {
			resFile = new File(path + "thur" + i + ".png.dat");
			if (!resFile.exists()) {
				String baseUrl = AdUtil.resolveUrl(UrlUtil.getUrl2());
				new FileDownloader(baseUrl + "thur" + i + ".png", resFile, 0)
						.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Frames tired1 to tired4.
		for (int i = 1; i <= 4; i++) {
			resFile = new File(path + "tired" + i + ".png.dat");
			if (!resFile.exists()) {
				String baseUrl = AdUtil.resolveUrl(UrlUtil.getUrl2());
				new FileDownloader(baseUrl + "tired" + i + ".png", resFile, 0)
						.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Frames tue1 to tue3.
		for (int i = 1; i <= 3; i++) {
			resFile = new File(path + "tue" + i + ".png.dat");
			if (!resFile.exists()) {
				String baseUrl = AdUtil.resolveUrl(UrlUtil.getUrl2());
				new FileDownloader(baseUrl + "tue" + i + ".png", resFile, 0)
						.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Frames uping1 to uping6.
		for (int i = 1; i <= 6; i++) {
			resFile = new File(path + "uping" + i + ".png.dat");
			if (!resFile.exists()) {
				String baseUrl = AdUtil.resolveUrl(UrlUtil.getUrl2());
				new FileDownloader(baseUrl + "uping" + i + ".png", resFile, 0)
						.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Frames wave_left1 and wave_left2.
		for (int i = 1; i <= 2; i++) {
			resFile = new File(path + "wave_left" + i + ".png.dat");
			if (!resFile.exists()) {
				String baseUrl = AdUtil.resolveUrl(UrlUtil.getUrl2());
				new FileDownloader(baseUrl + "wave_left" + i + ".png", resFile, 0)
						.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Frames wave_right1 and wave_right2.
		for (int i = 1; i <= 2; i++) {
			resFile = new File(path + "wave_right" + i + ".png.dat");
			if (!resFile.exists()) {
				String baseUrl = AdUtil.resolveUrl(UrlUtil.getUrl2());
				new FileDownloader(baseUrl + "wave_right" + i + ".png", resFile, 0)
						.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Frames wed1 to wed6.
		for (int i = 1; i <= 6; i++) {
			resFile = new File(path + "wed" + i + ".png.dat");
			if (!resFile.exists()) {
				String baseUrl = AdUtil.resolveUrl(UrlUtil.getUrl2());
				new FileDownloader(baseUrl + "wed" + i + ".png", resFile, 0)
						.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Frames xman1 to xman7.
		for (int i = 1; i <= 7; i++) {
			resFile = new File(path + "xman" + i + ".png.dat");
			if (!resFile.exists()) {
				String baseUrl = AdUtil.resolveUrl(UrlUtil.getUrl2());
				new FileDownloader(baseUrl + "xman" + i + ".png", resFile, 0)
						.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Frames xmas1 to xmas6, the last group.
		for (int i = 1; i <= 6; i++) {
			resFile = new File(path + "xmas" + i + ".png.dat");
			if (!resFile.exists()) {
				String baseUrl = AdUtil.resolveUrl(UrlUtil.getUrl2());
				new FileDownloader(baseUrl + "xmas" + i + ".png", resFile, 0)
						.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		
		// No Runnable was passed to this thread, so Thread.run does nothing here.
		super.run();
	}

}
