package com.alipay.mobile.common.transport.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.EnumMap;
import java.util.Map;

/** Stand-in for the outside SDK class of this name: just what MPRpc calls. */
public class TransportConfigureManager {

	private static final TransportConfigureManager INSTANCE = new TransportConfigureManager();

	private final Map<TransportConfigureItem, String> values = new EnumMap<TransportConfigureItem, String>(TransportConfigureItem.class);

	public static TransportConfigureManager getInstance() {
		return INSTANCE;
	}

	/** Null when the item was never set. */
	public synchronized String getStringValue(TransportConfigureItem item) {
		return values.get(item);
	}

	/** The value parsed, 0 when none is set. */
	public int getIntValue(TransportConfigureItem item) {
		String value = getStringValue(item);
		return value == null ? 0 : Integer.parseInt(value);
	}

	public synchronized void setValue(TransportConfigureItem item, String value) {
		values.put(item, value);
	}

	/** Persists the map in the SharedPreferences file called name. */
	public void updateConfig(Context context, Map<String, String> map, String name) {
		SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.apply();
	}
}
