package cn.valririo.www.cart;

/**
 * 收银页的结账辅助。PayFragment 只声明了这个类型的字段，没有用到它的成员。
 */
public class CheckoutHelper {
}
