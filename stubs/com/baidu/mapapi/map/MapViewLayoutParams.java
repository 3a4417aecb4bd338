package com.baidu.mapapi.map;

import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the map SDK's layout params for a view pinned to a map position: MapView lays the
 * child out with its bottom centre on that position.
 */
public class MapViewLayoutParams extends ViewGroup.LayoutParams {

	public enum ELayoutMode {
		mapMode
	}

	final LatLng position;

	MapViewLayoutParams(LatLng position) {
		super(WRAP_CONTENT, WRAP_CONTENT);
		this.position = position;
	}

	public static class Builder {

		private LatLng position;

		public Builder position(LatLng position) {
			this.position = position;
			return this;
		}

		/** mapMode is the only mode, so nothing is kept. */
		public Builder layoutMode(ELayoutMode mode) {
			return this;
		}

		public MapViewLayoutParams build() {
			return new MapViewLayoutParams(position);
		}
	}
}
