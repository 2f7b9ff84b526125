/*
 * Runs on the UI thread and sets the downloaded drawable as the target layout's background,
 * skipping the update if either is null.
 */
package app.ui;

class IconDrawTask implements Runnable {
	final IconDownloadThread downloadThread;

	IconDrawTask(IconDownloadThread downloadThread) {
		this.downloadThread = downloadThread;
	}

	@Override
	public void run() {
		System.out.println("IMGLOAD==drawIcon" + downloadThread.iconLoader.d);
		if (downloadThread.iconLoader.d != null) {
			System.out.println("IMGLOAD==imgView1" + downloadThread.layout);
			if (downloadThread.layout != null) {
				downloadThread.layout.setBackground(downloadThread.iconLoader.d);
			}
		}
	}
}
