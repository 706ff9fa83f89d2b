/*
 * Converts JSON into plain Java values for Gson targets typed Object: null, Boolean, String,
 * Integer, Long or Double, Object[] for arrays and HashMap for objects. Arrays and objects send
 * each child back through the context as Object, so nested values reach this same deserializer
 * again when it is registered for Object, as JsonUtils does.
 */
package cn.valririo.www.util.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class ObjectDeserializer implements JsonDeserializer<Object> {

	@Override
	public Object deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) {
		if (json.isJsonNull()) return null;
		else if (json.isJsonPrimitive()) return parsePrimitive(json.getAsJsonPrimitive());
		else if (json.isJsonArray()) return parseArray(json.getAsJsonArray(), context);
		else return parseJsonObject(json.getAsJsonObject(), context);
	}

	private Object parsePrimitive(JsonPrimitive prim) {
		if (prim.isBoolean()) {
			return prim.getAsBoolean();
		} else if (prim.isString()) {
			return prim.getAsString();
		} else {
			// Whole numbers become Integer if they fit and Long otherwise, so 5 gives Integer 5
			// and 3000000000 gives a Long; 2.5 fails toBigIntegerExact and becomes Double.
			BigDecimal bigDec = prim.getAsBigDecimal();
			// Find out if it is an int type
			try {
				bigDec.toBigIntegerExact();
				try { return bigDec.intValueExact(); } catch (ArithmeticException e) {}
				return bigDec.longValue();
			} catch (ArithmeticException e) {}
			// Just return it as a double
			return bigDec.doubleValue();
		}
	}
	
	private Object parseArray(JsonArray array, JsonDeserializationContext context) {
		Object[] valArr = new Object[array.size()];
		for (int i=0; i<valArr.length; i++)
			valArr[i] = context.deserialize(array.get(i), Object.class);
		return valArr;
	}

	private Object parseJsonObject(JsonObject object, JsonDeserializationContext context) {
		Map<String, Object> map = new HashMap<>();

		for (Map.Entry<String, JsonElement> entry : object.entrySet())
			map.put(entry.getKey(), context.deserialize(entry.getValue(), Object.class));
		return map;
	}
}
