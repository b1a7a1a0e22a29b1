/*
 * Turns resource names into ids at runtime for the package of the given context, with one wrapper
 * per resource type over a single reflective lookup. getColor and getDrawable go one step further
 * and load the value through the context's Resources.
 */
package com.android.wangcai.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceIds {

	/**
	 * Private so the class holds only static helpers.
	 */
	private ResourceIds() {
		
	}
	
	public static int getAttrId(Context context, String name) {
		return getResourceId(context, "attr", name);
	}

	public static int getColorId(Context context, String name) {
		return getResourceId(context, "color", name);
	}
	//通过context.getResources().getColor()取得颜色值
	public static int getColor(Context context, String name) {
		int colorId = getResourceId(context, "color", name);
		return context.getResources().getColor(colorId);
	}
	
	public static int getDimenId(Context context, String name) {
		return getResourceId(context, "dimen", name);
	}

	public static int getDrawableId(Context context, String name) {
		return getResourceId(context, "drawable", name);
	}
	//通过context.getResources().getDrawable()取得Drawable
	public static Drawable getDrawable(Context context, String name) {
		int drawableId = getResourceId(context, "drawable", name);
		return context.getResources().getDrawable(drawableId);
	}
	
	public static int getViewId(Context context, String name) {
		return getResourceId(context, "id", name);
	}

	public static int getLayoutId(Context context, String name) {
		return getResourceId(context, "layout", name);
	}

	public static int getStringId(Context context, String name) {
		return getResourceId(context, "string", name);
	}

	public static int getStyleId(Context context, String name) {
		return getResourceId(context, "style", name);
	}
	
	public static int getAnimId(Context context, String name) {
		return getResourceId(context, "anim", name);
	}
	
	// Looks the id up by reflection on the app's R class; -1 if not found
	public static int getResourceId(Context context, String resType, String name) {
		int retVal = -1;
		try {
			// Nested classes use $ in their binary name, e.g. package com.example and type
			// drawable give com.example.R$drawable.
			String rClassName = context.getPackageName() + ".R" + "$" + resType;

			Class<?> rClass = Class.forName(rClassName);
			// get(null) reads the static field; its value is turned into text and parsed back into
			// an int.
			retVal = Integer.valueOf(rClass.getField(name).get(null).toString());
		} catch (Exception e) {

		}
		// Any exception, such as a missing class or field, leaves this at -1.
		return retVal;
	}
}
