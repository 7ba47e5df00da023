/*
 * Resolves resource ids by name and type in the caller's package through Resources.getIdentifier,
 * and throws instead of returning an unusable id.
 */
package com.torrerio.ar.areffect.config;

import android.content.Context;

/**
 * 资源id获取
 */
class ResourceIdLookup {
	/**
	 * 获取layout资源id
	 */
	public static int getLayoutResId(Context context, String resourceName) {
		int resourceId = context.getResources().getIdentifier(resourceName, 
				"layout", context.getPackageName());
		return checkResourceId(resourceId);
	}

	/**
	 * 获取raw资源id
	 */
	public static int getRawResId(Context context, String resourceName) {
		int resourceId = context.getResources().getIdentifier(resourceName, 
				"raw", context.getPackageName());
		return checkResourceId(resourceId);
	}
	/**
	 * 获取drawable资源id
	 */
	public static int getDrawableResId(Context context, String resourceName) {
		int resourceId = context.getResources().getIdentifier(resourceName,
				"drawable", context.getPackageName());
		return checkResourceId(resourceId);
	}

	/**
	 * 获取id资源id
	 */
	public static int getViewResId(Context context, String resourceName) {
		int resourceId = context.getResources().getIdentifier(resourceName,
				"id", context.getPackageName());
		return checkResourceId(resourceId);
	}

	private static int checkResourceId(int resourceId) {
		// getIdentifier returns 0 when no resource of that name and type exists; that case becomes
		// a NullPointerException, which ResourceConfig catches only for the optional plane
		// texture.
		if (resourceId == 0) {
			throw new NullPointerException("ResourceFile is not exist.");
		}
		return resourceId;
	}
}
