/*
 * Public-field holder for a shopping card's name, its category list and its rule uid.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkCategory;

import java.util.List;

/**
 * 购物卡准备数据
 */
public class ShoppingCardData {
    public String name;//购物卡名字
    public List<SdkCategory> sdkCategories;//分类列表
    public long shoppingCardRuleUid;
}
