package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class AttributeMap extends BaseEvent
{
	public final Map<String, Object> attributes;

	public AttributeMap()
	{
		attributes = new HashMap<String, Object>();
	}

	@Override
	public final void copyInto(BaseEvent target)
	{
		// The target must be an AttributeMap. Keys present in both maps take this map's values.
		AttributeMap attributeMap = (AttributeMap) target;
		AppUtils.requireNonNull(attributeMap);
		attributeMap.attributes.putAll(attributes);
	}

	@Override
	public final String toString()
	{
		return BaseEvent.mapToString(attributes);
	}

	/**
	 * put user defined attribute. A leading "&" is removed from the name.
	 *
	 * @param key
	 *            user defined attribute name.
	 * @param value
	 *            user defined attribute value.
	 */
	public final void put(String key, String value)
	{
		// A leading "&" is stripped once. The key "&" becomes empty and is rejected by the second
		// check.
		AppUtils.checkNotEmptyString(key);
		if (key != null && key.startsWith("&"))
		{
			key = key.substring(1);
		}
		AppUtils.checkNotEmptyWithMessage(key, (Object) "Name can not be empty or \"&\"");
		attributes.put(key, value);
	}
}
