/*
 * Loads game media through four resource fetchers and shows them as one source for each media
 * type. start builds a FetcherPipeline, which registers itself as the listener of every fetcher
 * and then has each one load. The pipeline passes progress and errors up to this loader, counts
 * finished fetchers, and reports null once all of them have reported. This loader treats null as
 * success, tells its callbacks, then empties the callback list.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLoader implements ResourceLoader.Listener {

	// fields
	public final Context context;
	/**
	 * Callbacks are held by weak reference, and the list is emptied after every success or error
	 * dispatch.
	 */
	public final List<WeakReference<Callback>> listeners = new ArrayList<>();
	/**
	 * Stays null until start runs, so getSource must not be called before start.
	 */
	public FetcherPipeline pipeline = null;

	public interface Callback {
		void onProgress(int loadedSize, int totalCount);
		void onError(Exception e);
		void onSuccess();
	}

	public DataLoader(Context context) {
		this.context = context;
	}


	/**
	 * Returns the PipelineSource built for this type in the pipeline constructor, which makes one
	 * for every MediaType value.
	 */
	public MediaResource getSource(GameData.MediaType type) {
		return pipeline.sources.get(type);
	}

	@Override
	public Context getContext() {
		return context;
	}

	/**
	 * Any earlier pipeline is replaced. Load runs on each fetcher in list order, after all of them
	 * already have the pipeline as their listener.
	 */
	public void start(int varia, ResourceLoader2.LoadResult result) {
		pipeline = new FetcherPipeline(this, result, varia);
		for (ResourceLoader yt1: pipeline.fetchers) yt1.load();
	}

	@Override
	public void onProgress(int loadedSize, int totalCount) {
		AppUtils.removeClearedReferences(listeners);
		int i = 0;
		while (i < listeners.size()) {
			listeners.get(i).get().onProgress(loadedSize, totalCount);
			i++;
		}
	}

	@Override
	public void onError(Exception e) {
		// A null exception is the pipeline's signal that every fetcher has reported.
		AppUtils.removeClearedReferences(listeners);
		// a null exception means every fetcher has finished
		if (e == null) {
			int i = 0;
			while (i < listeners.size()) {
				listeners.get(i).get().onSuccess();
				i++;
			}
		} else {
			int i = 0;
			while (i < listeners.size()) {
				listeners.get(i).get().onError(e);
				i++;
			}
		}
		listeners.clear();
	}

	private static class FetcherPipeline implements ResourceLoader.Listener {
		public final ResourceLoader.Listener parent;
		public final List<ResourceLoader<? extends MediaResource>> fetchers;
		public final Map<GameData.MediaType, PipelineSource> sources;
		/**
		 * Each report counts, whether it is an error or a clean finish.
		 */
		public int completedCount = 0;

		public FetcherPipeline(ResourceLoader.Listener parent, ResourceLoader2.LoadResult result, int var) {
			this.parent = parent;
			this.fetchers = new ArrayList<>();

			// List order sets lookup priority for PipelineSource: the asset source, then the local
			// source, then the two result sources.
			fetchers.add(new ResourceLoader<>(this, new AssetTileSource.AssetSourceFactory("data", 1)));
			fetchers.add(new ResourceLoader<>(this, new LocalTileSource.LocalSourceFactory(1)));
			fetchers.add(new ResourceLoader<>(this, new ResultTileSource.ResultSourceFactory(result, 2)));
			fetchers.add(new ResourceLoader<>(this, new ResultTileSource.ResultSourceFactory(result, 3)));

			sources = new HashMap<>();
			int i = 0;
			while (i < GameData.MediaType.values().length) {
				GameData.MediaType c2 = GameData.MediaType.values()[i];
				sources.put(c2, new PipelineSource(fetchers, c2));
				i++;
			}
		}

		@Override
		public void onProgress(int loadedSize, int totalCount) {
			this.parent.onProgress(loadedSize, totalCount);
		}

		@Override
		public Context getContext() {
			return this.parent.getContext();
		}

		@Override
		public void onError(Exception e) {
			// With four fetchers, the fourth report makes the count 4, which reaches
			// fetchers.size() and sends null. A fetcher that fails still adds to the count.
			this.completedCount++;
			if (e != null) {
				this.parent.onError(e);
			}

			// once all fetchers have reported, signal completion with null
			if (this.completedCount >= fetchers.size()) {
				this.parent.onError(null);
			}
		}

		// nested classes
		private static class PipelineSource extends MediaResource {
			public final List<ResourceLoader<? extends MediaResource>> fetchers;
			public final GameData.MediaType key;

			public PipelineSource(List<ResourceLoader<? extends MediaResource>> sources, GameData.MediaType key) {
				this.fetchers = sources;
				this.key = key;
			}

			@Override
			public MediaResource.Entry getEntry(int key) throws IOException {
				for (ResourceLoader<? extends MediaResource> yt1 : this.fetchers) {
					if (yt1.getForType(this.key).hasData(key)) {
						return yt1.getForType(this.key).getEntry(key);
					}
				}
				return null;
			}

			@Override
			public InputStream openStream(int key) throws IOException {
				for (ResourceLoader<? extends MediaResource> yt1 : this.fetchers) {
					if (yt1.getForType(this.key).hasData(key)) {
						return yt1.getForType(this.key).openStream(key);
					}
				}
				return null;
			}

			@Override
			public boolean hasData(int type) {
				for (ResourceLoader<? extends MediaResource> yt1 : this.fetchers) {
					if (yt1.getForType(this.key).hasData(type)) {
						return true;
					}
				}
				return false;
			}
		}
	}
}
