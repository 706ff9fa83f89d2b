/*
 * Loads the province list from the city.json asset, and rewrites city names whose region is
 * written with the generic 省 suffix. loadCityList returns an empty list when reading or parsing
 * fails. normalizeCityName gives municipalities, autonomous regions and special administrative
 * regions their proper prefixes.
 */
package cn.valririo.www.util;

import android.content.Context;

import cn.valririo.www.mo.Province;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CityUtils {

    public static ArrayList<Province> loadCityList(Context context) {
        ArrayList<Province> list = new ArrayList<>();
        String text;
        try {
            text = AssetUtils.readAssetText(context, "city.json");
            Type type = new TypeToken<ArrayList<Province>>() {
            }.getType();
            // Any exception here, including addAll on a null parse result, is caught and the list
            // stays empty.
            list.addAll((ArrayList<Province>) JsonUtil.getInstance().fromJson(text, type));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * cityName must not be null. Each rule is checked in turn on the already rewritten string.
     */
    public static final String normalizeCityName(String cityName) {
        // 修正直辖市的名称
        if (cityName.contains("北京省")) {
            // For municipalities every 市 becomes 区 before the prefix is swapped, e.g. 北京省朝阳市
            // becomes 北京省朝阳区 and then 北京市朝阳区.
            cityName = cityName.replace("市", "区").replace("北京省", "北京市");
        }
        if (cityName.contains("天津省")) {
            cityName = cityName.replace("市", "区").replace("天津省", "天津市");
        }
        if (cityName.contains("上海省")) {
            cityName = cityName.replace("市", "区").replace("上海省", "上海市");
        }
        if (cityName.contains("重庆省")) {
            cityName = cityName.replace("市", "区").replace("重庆省", "重庆市");
        }
        // 兼容少数民族自治区
        if (cityName.contains("广西壮族省")) {
            cityName = cityName.replace("广西壮族省", "广西壮族自治区");
        }
        if (cityName.contains("西藏省")) {
            cityName = cityName.replace("西藏省", "西藏自治区");
        }
        if (cityName.contains("宁夏回族省")) {
            cityName = cityName.replace("宁夏回族省", "宁夏回族自治区");
        }
        if (cityName.contains("新疆维吾尔省")) {
            cityName = cityName.replace("新疆维吾尔省", "新疆维吾尔自治区");
        }
        if (cityName.contains("内蒙古省")) {
            cityName = cityName.replace("内蒙古省", "内蒙古自治区");
        }
        if (cityName.contains("澳门省")) {
            cityName = cityName.replace("市", "区").replace("澳门省", "澳门特别行政区");
        }
        if (cityName.contains("香港省")) {
            cityName = cityName.replace("市", "区").replace("香港省", "香港特别行政区");
        }

        if (cityName.contains("海外省")) {
            // After the prefix is dropped, only the first 市 is removed, e.g. 海外省纽约市 becomes 纽约.
            cityName = cityName.replace("海外省", "")
                    .replaceFirst("市", "");
        }

        return cityName;
    }
}
