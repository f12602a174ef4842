package welledor.template.soy;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Singleton;
import com.google.template.soy.data.SoyData;
import com.google.template.soy.data.SoyListData;
import com.google.template.soy.data.SoyMapData;
import com.google.template.soy.data.restricted.FloatData;
import com.google.template.soy.data.restricted.IntegerData;

import welledor.common.WelledorException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Turns plain values, lists, maps and field holders into Soy data. A holder becomes a map of its
 * fields, private ones included, and fields that are null are left out.
 */
@Singleton
public class SoyDataConverter {

	public SoyData convert(Object value) {
		if (value instanceof Double || value instanceof Float) {
			return FloatData.forValue(((Number) value).doubleValue());
		}
		if (value instanceof Number) {
			return IntegerData.forValue(((Number) value).intValue());
		}
		if (value == null || value instanceof String || value instanceof Boolean || value instanceof SoyData) {
			return SoyData.createFromExistingData(value);
		}
		if (value instanceof Iterable) {
			SoyListData list = new SoyListData();
			for (Object item : (Iterable<?>) value) {
				list.add(convert(item));
			}
			return list;
		}
		SoyMapData map = new SoyMapData();
		if (value instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				map.putSingle(String.valueOf(e.getKey()), convert(e.getValue()));
			}
			return map;
		}
		for (Field f : fieldsOf(value)) {
			Object fieldValue = read(f, value);
			if (fieldValue != null) {
				map.putSingle(f.getName(), convert(fieldValue));
			}
		}
		return map;
	}

	/**
	 * Flattens the object into dotted names under prefix, such as "config.title", for use as Soy
	 * globals. Nested objects are flattened too; a name in excludes is skipped with all below it.
	 */
	public Map<String, Object> convertToMap(String prefix, Object object, String[] excludes) {
		Map<String, Object> result = Maps.newLinkedHashMap();
		putAll(result, prefix, object, Arrays.asList(excludes));
		return result;
	}

	private void putAll(Map<String, Object> result, String prefix, Object object, List<String> excludes) {
		for (Field f : fieldsOf(object)) {
			String name = prefix + "." + f.getName();
			Object value = read(f, object);
			if (value == null || excludes.contains(name)) {
				continue;
			}
			if (value instanceof String || value instanceof Number || value instanceof Boolean) {
				result.put(name, value);
			} else {
				putAll(result, name, value, excludes);
			}
		}
	}

	private List<Field> fieldsOf(Object object) {
		List<Field> fields = Lists.newArrayList();
		for (Class<?> c = object.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	private Object read(Field field, Object object) {
		try {
			return field.get(object);
		} catch (IllegalAccessException e) {
			throw new WelledorException("unable to read field : " + field, e);
		}
	}
}
