/*
 * Resolves resource ids by name at runtime. The static getters call Resources.getIdentifier with a
 * fixed type name and the context's package, and return 0 when nothing matches. getInstance keeps
 * one instance behind a SoftReference and rebuilds it after the garbage collector clears it. That
 * instance remembers one package name and reads ids reflectively from a given R class through
 * getResField. Diagnostics go through LogUtils.logDebug, so they appear only while DEBUG is true.
 */
package com.daltanor.payment.util;

import android.content.Context;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;

/**
 * Runtime resource id lookup.
 */
public final class ResourceLookup {

	private static SoftReference cachedInstance;
	private static final String TAG = "ResUtils";

	private static final String ANIM_TYPE = "anim";
	private static final String COLOR = "color";
	private static final String DIMEN_TYPE = "dimen";

	private static final String DRAWABLE_TYPE = "drawable";
	private static final String ID = "id";
	private static final String INTEGER_TYPE = "integer";
	private static final String LAYOUT_TYPE = "layout";
	private static final String STRING_TYPE = "string";

	private static final String STYLE_TYPE = "style";
	private static final String STYLEABLE_TYPE = "styleable";
	private String packageName;

	private ResourceLookup(Context context) {
		// The package name comes from whichever Context triggers construction and is used only in
		// log text.
		this.packageName = context.getPackageName();
	}

	private static void LOG(String msg) {
		LogUtils.logDebug(TAG, msg);
	}

	private static int getAnimId(Context context, String id) {
		// A name such as "fade_in" with type "anim" resolves to the id of R.anim.fade_in in the
		// app's package, or 0 if none exists.
		return context.getResources().getIdentifier(id, ANIM_TYPE,
				context.getPackageName());
	}

	private static int getColorId(Context context, String id) {
		return context.getResources().getIdentifier(id, COLOR,
				context.getPackageName());
	}

	private static int getDimenId(Context context, String id) {
		return context.getResources().getIdentifier(id, DIMEN_TYPE,
				context.getPackageName());
	}

	private int getResField(Class resClass, String name) {
		// A failed reflective lookup returns -1, whereas the getIdentifier helpers signal a miss
		// with 0; callers must check for the matching value.
		int id = -1;
		if (resClass == null) {
			LOG("getRes(null," + name + ")");
			LOG("ResClass is not initialized. Please make sure you have added neccessary resources. Also make sure you have "
					+ this.packageName + ".R$* configured in obfuscation. field=" + name);
		} else {
			try {
				Field f = resClass.getField(name);
				// For a static field such as an R class constant, Field.getInt ignores the object
				// argument, so passing the name string still reads the constant.
				id = f.getInt(name);
			} catch (Exception e) {
				LOG("getRes(" + resClass.getName() + ", " + name + ")");
				LOG("Error getting resource. Make sure you have copied all resources (res/) from SDK to your project. ");
				LOG(e.getMessage());
			}
		}
		return id;
	}

	private static ResourceLookup getInstance(Context context) {
		ResourceLookup resourceLookup;
		// The instance is rebuilt on the first call and again whenever the soft reference has been
		// cleared under memory pressure.
		if (cachedInstance == null || cachedInstance.get() == null) {
			resourceLookup = new ResourceLookup(context);
			cachedInstance = new SoftReference(resourceLookup);
		} else {
			resourceLookup = (ResourceLookup) cachedInstance.get();
		}
		return resourceLookup;
	}

	private static int getDrawableId(Context context, String id) {
		return context.getResources().getIdentifier(id, DRAWABLE_TYPE,
				context.getPackageName());
	}

	private static int getViewId(Context context, String id) {
		return context.getResources().getIdentifier(id, ID,
				context.getPackageName());
	}

	private static int getIntegerId(Context context, String id) {
		return context.getResources().getIdentifier(id, INTEGER_TYPE,
				context.getPackageName());
	}

	private static int getLayoutId(Context context, String id) {
		return context.getResources().getIdentifier(id, LAYOUT_TYPE,
				context.getPackageName());
	}

	private static int getStringId(Context context, String id) {
		return context.getResources().getIdentifier(id, STRING_TYPE,
				context.getPackageName());
	}

	private static int getStyleId(Context context, String id) {
		return context.getResources().getIdentifier(id, STYLE_TYPE,
				context.getPackageName());
	}

	private static int getStyleableId(Context context, String id) {
		return context.getResources().getIdentifier(id, STYLEABLE_TYPE,
				context.getPackageName());
	}
}
