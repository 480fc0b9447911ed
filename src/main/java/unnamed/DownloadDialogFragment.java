/*
 * Confirmation dialog that downloads, for one tag, every resource loader entry whose getSizeAt
 * value equals that tag, each together with a companion ".md5" file, through the shared file
 * download manager. show builds the fragment with tag and type arguments. onCreate builds parallel
 * url and path lists, then restores or initialises per-file progress. startDownloads subscribes to
 * the manager and queues every pair, and the manager calls back onProgress, onComplete and
 * onFailed. The host activity gets status 1 when done or when there is nothing to download, 2 on
 * cancel and 3 on failure.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvotix.base.global.FileDownload;
import com.norvotix.finnish.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DownloadDialogFragment extends DialogFragment implements FileDownload.Listener
{
	/**
	 * Read from the arguments; it selects the loader entries to download and is passed back in
	 * every onResult call.
	 */
	public int tag;
	public DownloadType downloadType;
	public ProgressBar progressBar;
	/**
	 * Saved under "downloading", but onCreate takes it from the manager's hasActiveDownloads
	 * rather than from the bundle.
	 */
	public boolean downloading;
	/**
	 * True from onStart until onSaveInstanceState; onComplete only dismisses while it is true, so
	 * the dialog is not dismissed after its state was saved.
	 */
	public boolean resumed;
	public DownloadClickListener clickListener;
	/**
	 * urls and paths stay parallel: index i of one belongs to index i of the other.
	 */
	public List<String> urls;
	public List<String> paths;
	/**
	 * Percent per url index; -1 marks an entry that has no progress yet.
	 */
	public ArrayList<Integer> progressList;
	public boolean[] downloadedFlags;
	public DownloadResultHandler resultHandler;
	public View buttonLayout;
	/**
	 * Sum of the loader's indexes values over the matching entries; it is shown in the size prompt
	 * and kept across recreation.
	 */
	public int totalSize = 0;

	public enum DownloadType
	{
		DDT_NORMAL,
		DDT_IAB,
		DDT_PATCH,
	}

	public static ProgressBar getProgressBar(DownloadDialogFragment fragment)
	{
		return fragment.progressBar;
	}

	public static void beginDownloads(DownloadDialogFragment fragment)
	{
		fragment.startDownloads();
	}

	@SuppressLint("CommitTransaction")
	public static void show(FragmentActivity fa, int tag, DownloadType downloadTyp)
	{
		// A dialog already shown under the same tag is removed in the same transaction, so only
		// one is shown.
		FragmentTransaction ft = fa.getSupportFragmentManager().beginTransaction();
		Fragment prev = fa.getSupportFragmentManager().findFragmentByTag("DownloadDialogFragment");

		if (prev != null)
		{
			ft.remove(prev);
		}

		ft.addToBackStack((String) null);

		DownloadDialogFragment ddf = new DownloadDialogFragment();
		// A freshly constructed fragment has no arguments, so this normally creates a new Bundle.
		Bundle args = ddf.getArguments();
		if (args == null)
		{
			args = new Bundle();
		}
		args.putInt("tag", tag);
		// The type is stored as its ordinal and read back through values() in onCreate, so the
		// enum order must not change.
		args.putInt("type", downloadTyp.ordinal());
		ddf.setArguments(args);

		ddf.show(ft, "DownloadDialogFragment");
	}

	@Override
	public void onAttach(Activity activity)
	{
		try
		{
			// The host activity must implement DownloadResultHandler; otherwise attaching fails
			// with a ClassCastException that names the activity.
			resultHandler = (DownloadResultHandler) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement IDDResultHandler");
		}

		super.onAttach(activity);
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// signal fdm to stop all downloads
		AppComponents.getInstance().fileDownload.cancelAll();

		// Cancelling the dialog, for example with the back key, stops every download in the shared
		// manager and reports status 2.
		resultHandler.onResult(2, tag, null);
	}

	/**
	 * Holds the fragment in a field that onDestroy clears, and forwards each click to handleClick.
	 */
	private static final class DownloadClickListener implements View.OnClickListener
	{
		public DownloadDialogFragment fragment;

		public DownloadClickListener(DownloadDialogFragment dialogFragment)
		{
			fragment = dialogFragment;
		}

		@Override
		public void onClick(View aView)
		{
			handleClick(fragment, (Button) aView);
		}
	}

	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		setStyle(1, R.style.Theme_AppTheme_Dialog);

		clickListener = new DownloadClickListener(this);

		// begin parse resul data
		tag = getArguments().getInt("tag");
		// Turns the ordinal that show stored back into the enum.
		downloadType = DownloadType.values()[getArguments().getInt("type")];

		// parse resource loader data
		ResourceLoader2 rl = AppComponents.getInstance().resourceLoader;
		ResourceLoader2.LoadResult rld = rl.getResult();

		// Without a loader result there is nothing to download, so the dialog closes and reports
		// status 1.
		if (rld == null)
		{
			dismiss();
			resultHandler.onResult(1, tag, null);
			return;
		}
		else
		{
			List<String> files = rld.names;
			int totalFiles = 0;

			if (files != null)
			{
				totalFiles = files.size();
			}

			urls = new ArrayList<>(totalFiles);
			paths = new ArrayList<>(totalFiles);

			// For each entry whose getSizeAt value equals the tag, the ".md5" url and path come
			// first and the file's own second. With two matching entries A and B, urls is A.md5,
			// A, B.md5, B.
			for (int i = 0; i < totalFiles; i++)
			{
				if (rld.getSizeAt(i) == tag)
				{
					// A missing or too short urls list gives a null url while the path is still
					// added, so both lists keep the same length.
					urls.add(rld.urls != null && i >= 0 && i < rld.urls.size() ? StringUtils.concat(new StringBuilder(), rld.urls.get(i), ".md5") : null);
					urls.add(rld.urls != null && i >= 0 && i < rld.urls.size() ? rld.urls.get(i) : null);

					paths.add(rld.getNameAt(i) + ".md5");
					paths.add(rld.getNameAt(i));
				}
			}

			// initialization code
			if (savedInstance == null)
			{
				// A fresh start gives every url a progress of -1 and a false downloaded flag.
				progressList = new ArrayList<>(Collections.nCopies(urls.size(), -1));
				downloadedFlags = new boolean[urls.size()];
				Arrays.fill(downloadedFlags, false);

				int size = 0;
				int totalDownloads = rld.names == null ? 0 : rld.names.size();
				for (int i = 0; i < totalDownloads; i++)
				{
					if (rld.getSizeAt(i) == tag)
					{
						// Entries past the end of the indexes list count as 0.
						size += rld.indexes == null || i < 0 || i >= rld.indexes.size() ? 0 : rld.indexes.get(i);
					}
				}

				this.totalSize = size;
			}
			else
			{
				// Recreation restores progress, flags and size, while urls and paths are rebuilt
				// above from the loader.
				progressList = savedInstance.getIntegerArrayList("progList");
				downloadedFlags = savedInstance.getBooleanArray("dlList");
				totalSize = savedInstance.getInt("size");
			}

			resumed = false;

			// No matching entries means nothing to download, which is reported as finished (status
			// 1).
			if (urls.size() <= 0)
			{
				dismiss();
				resultHandler.onResult(1, tag, null);
				return;
			}

			// begin fdm initialization
			downloading = AppComponents.getInstance().fileDownload.hasActiveDownloads();

			// If the manager is still busy, for example after recreation, the dialog subscribes
			// again and queues its pairs without waiting for confirmation.
			if (downloading == true)
			{
				startDownloads();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance)
	{
		View root = inflater.inflate(R.layout.dialog_download, container, false);

		// Touches outside do not close the dialog, so only the buttons or the back key end it.
		getDialog().setCanceledOnTouchOutside(false);

		buttonLayout = root.findViewById(R.id.l_dialog_buttons);

		Button bOk = (Button) root.findViewById(R.id.b_dialog_ok);
		Button bCancel = (Button) root.findViewById(R.id.b_dialog_cancel);

		// These tags drive handleButtonClick: 1 confirms, and any other tag cancels.
		bOk.setTag(1);
		bCancel.setTag(2);

		bOk.setText(R.string.download_confirm);

		bOk.setOnClickListener(clickListener);
		bCancel.setOnClickListener(clickListener);

		// if download was running before re-layouting, lose buttons
		boolean downloadRunning = AppComponents.getInstance().fileDownload.hasActiveDownloads();

		// While downloads run, the buttons are hidden so they cannot be pressed again.
		if (downloadRunning == true)
		{
			buttonLayout.setVisibility(View.INVISIBLE);
		}

		progressBar = (ProgressBar) root.findViewById(R.id.progressBar1);

		// The download_promt2 string takes totalSize as its format argument.
		String promtSizeTxt = String.format(getResources().getString(R.string.download_promt2), this.totalSize);
		TextView promtSize = (TextView) root.findViewById(R.id.textView2);
		promtSize.setText(promtSizeTxt);

		// fixed strings for alert
		String title = "", content = "";

		// DDT_NORMAL and DDT_PATCH share the same texts; only DDT_IAB has its own.
		switch (downloadType)
		{
		case DDT_NORMAL:
			content = getResources().getString(R.string.download_promt1);
			title = getResources().getString(R.string.download_title);
			break;

		case DDT_IAB:
			content = getResources().getString(R.string.dialog_dowload_body_iab);
			title = getResources().getString(R.string.dialog_title_iab);
			break;

		case DDT_PATCH:
			content = getResources().getString(R.string.download_promt1);
			title = getResources().getString(R.string.download_title);
			break;
		}

		TextView textView1 = (TextView) root.findViewById(R.id.textView1);
		textView1.setText(content);

		TextView textViewHeader = (TextView) root.findViewById(R.id.TextView01);
		textViewHeader.setText(title);


		// Shows the bar at once for a download that was still running when the view was rebuilt.
		if (downloadRunning == true)
		{
			buttonLayout.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		}

		return root;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Clearing the listener's fragment, the result handler and the manager subscription keeps
		// callbacks away from a destroyed fragment.
		if (clickListener != null)
		{
			clickListener.fragment = null;
			clickListener = null;
		}

		resultHandler = null;

		AppComponents.getInstance().fileDownload.removeListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean("downloading", downloading);
		outState.putIntegerArrayList("progList", progressList);
		outState.putBooleanArray("dlList", downloadedFlags);
		outState.putInt("size", totalSize);
		// Once state is saved, onComplete must not dismiss, so resumed stays false until the next
		// onStart.
		resumed = false;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		resumed = true;
	}

	@Override
	public void onFailed(String url, Exception causative)
	{
		try
		{
			// dismissAllowingStateLoss can close the dialog even after state was saved; any
			// exception, such as a null handler after onDestroy, is swallowed.
			dismissAllowingStateLoss();
			resultHandler.onResult(3, tag, causative);
		}
		catch (Exception ignored) { }
	}

	public static void handleClick(DownloadDialogFragment fragment, Button button)
	{
		fragment.handleButtonClick(button);
	}

	public final void handleButtonClick(Button button)
	{
		// Tag 1 hides the buttons and posts ShowProgressRunnable after 500 ms; any other tag
		// dismisses the dialog, cancels all downloads and reports status 2.
		switch (((Integer) button.getTag()).intValue())
		{
		case 1:
			buttonLayout.setVisibility(View.INVISIBLE);
			new Handler().postDelayed(new ShowProgressRunnable(this), 500);
			break;

		default:
			dismiss();
			AppComponents.getInstance().fileDownload.cancelAll();
			resultHandler.onResult(2, tag, null);
			break;
		}
	}

	@Override
	public void onComplete(String url, File path)
	{
		try
		{
			progressBar.setVisibility(View.VISIBLE);

			int index = urls.indexOf(url);

			if (progressList != null && progressList.size() > 0)
			{
				int totalFileSize = 100;
				// A finished file counts as 100/100, which is 100 percent.
				int currentProgress = 100;

				int relProgress = Math.max(0, Math.round(((float) currentProgress / (float) totalFileSize) * 100f));
				// The bar allows 100 per url. With 4 urls the maximum is 400, and each finished
				// file sets its own slot to 100.
				int relTotal = progressList.size() * 100;

				// An unknown url gives index -1, so set throws and the catch skips the bar update.
				progressList.set(index, relProgress);

				progressBar.setMax(relTotal);

				int progressSum = 0;
				for (Integer progress : progressList)
				{
					progressSum += progress;
				}
				progressBar.setProgress(Math.min(progressSum, relTotal));
			}
		}
		catch (Exception ignored) {}

		// Set file index as completed
		int index = 0;
		// The url is looked up again for its flag; an unknown url falls back to index 0.
		for (int i = 0; i < downloadedFlags.length; i++)
		{
			if (urls.get(i).equals(url))
			{
				index = i;
				break;
			}
		}

		downloadedFlags[index] = true;

		// Check for download end
		if (resultHandler != null && AppComponents.getInstance().fileDownload.isIdle() == true)
		{
			// Everything is done once the manager is idle. The dialog only dismisses itself while
			// started, but the handler gets status 1 either way.
			if (resumed == true)
			{
				dismiss();
			}

			resultHandler.onResult(1, tag, null);
		}
	}

	@Override
	public void onProgress(String url, int current, int total)
	{
		try
		{
			progressBar.setVisibility(View.VISIBLE);

			// totalFileSize starts as current and is replaced by total only when total is positive
			// and not below current. So 50 of 200 gives 25, 50 with a total of -1 gives 100, and 0
			// of 0 gives NaN, which Math.round turns into 0.
			int totalFileSize = Math.max(current, 0);
			int currentProgress = Math.max(0, current);

			if (total > 0 && total >= current)
			{
				totalFileSize = total;
			}

			int index = urls.indexOf(url);

			if (progressList == null || progressList.size() <= 0)
			{
				return;
			}

			currentProgress = Math.max(0, Math.round(((float) currentProgress / (float) totalFileSize) * 100f));
			int relTotal = progressList.size() * 100;

			// Each url index has its own slot, and the bar shows the sum of all slots, capped at
			// relTotal.
			progressList.set(index, currentProgress);

			progressBar.setMax(relTotal);

			int progressSum = 0;
			for (Integer progress : progressList)
			{
				progressSum += progress;
			}
			progressBar.setProgress(Math.min(progressSum, relTotal));
		}
		catch (Exception ignored) {}
	}

	public final void startDownloads()
	{
		// Subscribes before queueing so that early callbacks already reach this fragment.
		downloading = true;

		// Subscribe to receive updates
		AppComponents.getInstance().fileDownload.addListener(this);

		for (int i = 0; i < urls.size(); i++)
		{
			// Each url is queued with the path at the same index.
			AppComponents.getInstance().fileDownload.queueDownload(urls.get(i), paths.get(i));
		}
	}

	public interface DownloadResultHandler
	{
		/**
		 * @param status
		 *            1 when the downloads finished, 2 when they were
		 *            cancelled, 3 when a download failed
		 * @param dfTag
		 *            tag the dialog was started with
		 * @param exception
		 *            Exception that has caused the download fail or null
		 */
		void onResult(int status, int dfTag, Exception exception);
	}
}
