/*
 * Started service that reads a package name from its start intent, launches that package's launch
 * activity and then stops itself; binding returns null.
 */
package org.zalrivan.morningdew.more.cleanAppData;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class KillSelfService extends Service {
	private String packageName;
	private CacheRemover cleaner = new CacheRemover();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The starter must supply the package under the "PackageName" extra.
		this.packageName = intent.getStringExtra("PackageName");
		Intent LaunchIntent = this.getPackageManager().getLaunchIntentForPackage(this.packageName);
		this.startActivity(LaunchIntent);
		this.stopSelf();
		return super.onStartCommand(intent, flags, startId);
	}
}
