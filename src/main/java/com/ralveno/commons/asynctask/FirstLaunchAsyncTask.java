/*
 * On first launch, copies the bundled asset tree "root" into the app's files directory. It then
 * copies each archive under the Installables assets folder into the cache directory, installs it,
 * and marks it installed in the shop database, advancing the progress bar after each archive.
 * Before any install, free internal storage is checked against the archives' total size plus 5
 * MiB. The result is null on success or a short message naming the failing stage, and it is passed
 * to the listener.
 */
package com.ralveno.commons.asynctask;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.util.Log;
import android.widget.ProgressBar;

import com.ralveno.copytodata.CopytoData;
import com.ralveno.shop.db.ShopDbPersister;
import com.ralveno.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FirstLaunchAsyncTask extends AsyncTask<String, String, String> {
	ProgressBar pb;
	Context context;
	AsyncTaskCompleteListener<String> listner;
	boolean dontUpdateDatabase = false;
	float count;

	public FirstLaunchAsyncTask(AsyncTaskCompleteListener<String> listner,
			ProgressBar objpb, Context context) {
		this.listner = listner;
		this.pb = objpb;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		CopytoData copydata = new CopytoData(context);
		// A failed tree copy returns "No Space" whatever the cause.
		boolean copyFlag = copydata.copyAssetFolder(context.getAssets(),
				"root", context.getFilesDir().getAbsolutePath());

		if (copyFlag) {
			String dir = "Installables";

			String contents[] = null;
			try {
				contents = context.getAssets().list(dir);
			} catch (IOException e) {
				e.printStackTrace();
				return "unable to get Installables";
			}
			long size = 0;

			for (String file : contents) {
				try {
					InputStream zipfile = context.getAssets().open(dir + "/" + file);
					// Each asset's available() count is taken as its size for the space check.
					size += zipfile.available();
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
					return "unable to get Installables";
				}
			}
			long freespace = getAvailableInternalStorage(context);

			// For example, archives totalling 20 MiB need at least 25 MiB (26214400 bytes) free.
			if (freespace < size + 5 * 1024 * 1024) {
				return "insufficient space";
			} else {
				count = contents.length;
				float i = 0;
				for (String file : contents) {

					boolean copyflag = copydata.copyAsset(context.getAssets(),
							dir + "/" + file, context.getCacheDir() + "/"
									+ file);

					// Now install those files
					if (copyflag) {
						// A non-null return from Install ends the whole run with "No Space",
						// leaving later archives uninstalled. The database key drops the last four
						// characters of the name.
						if (FileUtils.Install(context.getCacheDir() + "/"
								+ file, context) != null)

							return "No Space";

						try {
							ShopDbPersister dbPersister = new ShopDbPersister(
									context);
							dbPersister
									.UpdateInstalledStatus(file.substring(0, file.length()-4));
						} catch (RemoteException e) {
							e.printStackTrace();
							return "DB update failure";
						} catch (OperationApplicationException e) {
							e.printStackTrace();
							return "DB update failure";
						}

					} else
						return "No Space";
					i = i + 1;
					// i and count are floats so the fraction is not truncated. After 3 of 4
					// archives it sends "0.75", which onProgressUpdate turns into 75.
					publishProgress(Float.toString(i / count));
				}
			}
		} else
			return "No Space";
		return null;
	}

	protected void onProgressUpdate(String... progress) {
		int progressValue = (int) (Float.parseFloat(progress[0]) * 100);
		pb.setProgress(progressValue);
	}

	@Override
	protected void onPostExecute(String result) {

		if (listner != null)
			listner.onTaskComplete(result);

	}

	/**
	 * Free bytes are free blocks times block size on the data partition. The log shows the same
	 * value in MiB by dividing by 1048576.
	 */
	private long getAvailableInternalStorage(Context context) {

		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getFreeBlocks();

		Log.i("Install Tag",
				"available memory = "
						+ Long.toString((availableBlocks * blockSize) / 1048576));
		return availableBlocks * blockSize;
	}
}
